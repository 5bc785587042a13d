// Replacement for the maker's wrapper library (not served by any registry): refreshes the stored
// cloud ID accounts from the cloud. The cloud ID service cannot be reached here, so there is
// nothing to refresh.
package com.lanmetro.base.wrapper.qid;

import android.content.Context;

import com.lanmetro.debugtools.DebugLog;

public final class QBW_QidHelper {

    private QBW_QidHelper() {
    }

    public static void updateAllQIDInfoByThread(Context context) {
        DebugLog.log("QBW_QidHelper: cloud ID service not available, accounts not refreshed");
    }
}

// Replacement for the maker's download-service client library (not served by any registry):
// one page of the task list with the number of all matching tasks and the total rates.
package com.zendavel.qdk.qtshttp.downloadstation;

import java.util.ArrayList;

public class DSTaskInfo {
    final ArrayList<DSTaskEntry> mList = new ArrayList<>();
    int mTotal;
    int mTotalDownloadRate;
    int mTotalUploadRate;

    public ArrayList<DSTaskEntry> getList() {
        return mList;
    }

    public int getTotal() {
        return mTotal;
    }

    public int getTotalDownloadRate() {
        return mTotalDownloadRate;
    }

    public int getTotalUploadRate() {
        return mTotalUploadRate;
    }
}

// Replacement for the maker's download-service client library (not served by any registry):
// the sub-folders of one folder on the box.
package com.zendavel.qdk.qtshttp.downloadstation;

import java.util.ArrayList;
import java.util.List;

public class DSFolderListInfo {
    final List<DSFolderEntry> mFolderList = new ArrayList<>();

    public List<DSFolderEntry> getFolderList() {
        return mFolderList;
    }
}

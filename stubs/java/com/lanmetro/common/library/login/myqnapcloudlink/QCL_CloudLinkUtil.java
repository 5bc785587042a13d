// Replacement for the maker's common library (not served by any registry): the label shown while
// connecting through the cloud relay.
package com.lanmetro.common.library.login.myqnapcloudlink;

public class QCL_CloudLinkUtil {

    public static String getConnectTypeDisplayString(int version, int connectType) {
        return "Cloud relay" + (version > 0 ? " v" + version : "") + (connectType > 0 ? " (" + connectType + ")" : "");
    }
}

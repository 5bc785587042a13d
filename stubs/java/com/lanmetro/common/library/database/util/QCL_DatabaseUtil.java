// Replacement for the maker's common library (not served by any registry): how passwords are kept
// in the server list database.
package com.lanmetro.common.library.database.util;

import com.lanmetro.common.library.util.QCL_PasswordEncode;

public class QCL_DatabaseUtil {

    /** Encoding type 0: the box login encoding (QCL_PasswordEncode.ezEncode). */
    public static final int ENCODE_TYPE_EZ = 0;

    public static String passwordEncode(String password, int type) {
        return QCL_PasswordEncode.ezEncode(password);
    }

    /** Inverse of passwordEncode. */
    public static String passwordDecode(String encoded, int type) {
        return QCL_PasswordEncode.ezDecode(encoded);
    }
}

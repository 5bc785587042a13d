// Replacement for the maker's common library (not served by any registry): the password encoding
// of the box's login request (pwd=...): Base64 of the UTF-8 bytes, the same encoding the
// download-service client and the box stand-in use.
package com.lanmetro.common.library.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class QCL_PasswordEncode {

    public static String ezEncode(String password) {
        if (password == null || password.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Inverse of ezEncode ("" when the text is not valid Base64). */
    public static String ezDecode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded.replace(' ', '+'), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}

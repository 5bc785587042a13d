// Replacement for the maker's common library (not served by any registry): AES decryption of the
// content of a pairing QR code (Base64 of AES/CBC/PKCS5 data).
package com.lanmetro.common.library.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QCL_AesEncryptionDecryption {

    /** A 16-byte key derived from the application's package name. */
    public static String getGenerateValue(Context context) {
        String seed = context != null ? context.getPackageName() : "";
        return QCL_MD5.getMD5(seed.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
    }

    /** Decrypts Base64 text with key and iv (16 characters each); "" when it cannot be decrypted. */
    public static String selfDecode(String key, String iv, String encrypted) {
        if (key == null || iv == null || encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}

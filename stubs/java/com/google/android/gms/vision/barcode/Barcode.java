// Replacement for Play Services Vision (not served by any registry here): a found barcode.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    /**
     * Only three of the real class's many fields exist here.
     */
    public int format;
    public String rawValue;
    public String displayValue;
}

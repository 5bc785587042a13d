// Replacement for the maker's common library (not served by any registry): byte counts as text.
package com.lanmetro.common.library.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class QCL_FileSizeConvert {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * For example 1572864 with 2 decimals gives "1.50 MB". binaryUnits: steps of 1024 (else 1000).
     */
    public static String convertToStringRepresentationWithFloat(Context context, long size, int decimals, boolean binaryUnits) {
        int step = binaryUnits ? 1024 : 1000;
        if (size < 0) {
            size = 0;
        }
        BigDecimal value = BigDecimal.valueOf(size);
        int unit = 0;
        BigDecimal stepValue = BigDecimal.valueOf(step);
        while (value.compareTo(stepValue) >= 0 && unit < UNITS.length - 1) {
            value = value.divide(stepValue, 10, RoundingMode.HALF_UP);
            unit++;
        }
        int scale = unit == 0 ? 0 : Math.max(0, decimals);
        return String.format(Locale.US, "%s %s", value.setScale(scale, RoundingMode.HALF_UP).toPlainString(), UNITS[unit]);
    }
}

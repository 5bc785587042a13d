// Replacement for the maker's common library (not served by any registry): firmware version
// comparison ("4.2.0", "4.3.6.0120", "5.0.1 build 20230101" ...), part by part as numbers.
package com.lanmetro.common.library.util;

public class QCL_FirmwareParserUtil {

    /**
     * Compares version against base: positive when version is newer, 0 when equal, negative when
     * older. An empty or unreadable version counts as older than any base.
     */
    public static int compareNASFWversion(String base, String version) {
        int[] a = parse(version);
        int[] b = parse(base);
        if (a.length == 0) {
            return b.length == 0 ? 0 : -1;
        }
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /** True when version is known and at least minVersion. */
    public static boolean validNASFWversion(String minVersion, String version) {
        return parse(version).length > 0 && compareNASFWversion(minVersion, version) >= 0;
    }

    private static int[] parse(String version) {
        if (version == null) {
            return new int[0];
        }
        String text = version.trim();
        int space = text.indexOf(' ');
        if (space > 0) {
            text = text.substring(0, space);
        }
        if (text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String digits = parts[i].replaceAll("[^0-9].*$", "");
            if (digits.isEmpty()) {
                if (i == 0) return new int[0];
                numbers[i] = 0;
            } else {
                try {
                    numbers[i] = Integer.parseInt(digits);
                } catch (NumberFormatException e) {
                    numbers[i] = Integer.MAX_VALUE;
                }
            }
        }
        return numbers;
    }
}

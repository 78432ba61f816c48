/*
 * Turns doubles into display strings with a fixed number of decimals and comma thousands grouping,
 * always with Locale.ENGLISH separators whatever the device locale.
 */
package com.lanmerix.cine.utils;

import java.util.Locale;

public class MathTools {
    public static String format2f(double value) {
        // Rounds half-up: 1234.567 gives "1,234.57".
        return String.format(Locale.ENGLISH, "%,.2f", value);
    }
    public static String format1f(double value) {
        return String.format(Locale.ENGLISH, "%,.1f", value);
    }
    public static String format0f(double value) {
        return String.format(Locale.ENGLISH, "%,.0f", value);
    }

    private static String invertirComasPuntos(String format2f) {
        return format2f.replaceAll("\\.", "zRR-FFz")
                .replaceAll(",", ".")
                .replaceAll("zRR-FFz", ",");
    }

}

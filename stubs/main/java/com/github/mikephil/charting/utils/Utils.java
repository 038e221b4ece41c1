// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.1.0, not served by any registry):
// holds only the members the app calls, keeps what it is given and hands it back. No drawing.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class Utils {

    private static DisplayMetrics mMetrics;

    public static void init(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /** dp -> px; the value is returned unchanged until {@link #init(Context)} was called. */
    public static float convertDpToPixel(float dp) {
        if (mMetrics == null) {
            return dp;
        }
        return dp * mMetrics.density;
    }

    /** '.' separates thousands, ',' the decimals: 1234 -> "1.234", 1234.5 (1 digit) -> "1.234,5". */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        int digits = Math.max(0, digitCount);
        long scaled = Math.round(Math.abs((double) number) * Math.pow(10, digits));
        StringBuilder all = new StringBuilder(Long.toString(scaled));
        while (all.length() <= digits) {
            all.insert(0, '0');
        }
        String whole = all.substring(0, all.length() - digits);
        String fraction = all.substring(all.length() - digits);

        StringBuilder out = new StringBuilder();
        if (number < 0f && scaled != 0) {
            out.append('-');
        }
        for (int i = 0; i < whole.length(); i++) {
            if (separateThousands && i > 0 && (whole.length() - i) % 3 == 0) {
                out.append('.');
            }
            out.append(whole.charAt(i));
        }
        if (digits > 0) {
            out.append(',').append(fraction);
        }
        return out.toString();
    }
}

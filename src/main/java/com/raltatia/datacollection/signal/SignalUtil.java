/*
 * Static mappings from an ASU-style value to bars (0 to 6) and to a percent, used by both
 * CellInfo2 implementations.
 */
package com.raltatia.datacollection.signal;

public class SignalUtil {
    /**
     * Negative input gives 0 and anything from 18 up gives 6; for example, 7 gives 3.
     */
    static int toBars(float asu) {
        int result;
        if (asu < 0.0F) {
            result = 0;
        } else if (asu > 90.0F) {
            result = 6;
        } else if (asu < 2.0F) {
            result = 0;
        } else if (asu < 3.0F) {
            result = 1;
        } else if (asu < 6.0F) {
            result = 2;
        } else if (asu < 8.0F) {
            result = 3;
        } else if (asu < 14.0F) {
            result = 4;
        } else if (asu < 18.0F) {
            result = 5;
        } else {
            result = 6;
        }

        return result;
    }

    static int toPercent(float asu) {
        // Computes 66.438561898 × log10(asu), clamped to 0..100 and rounded; 32 gives 100, and
        // anything below 1 gives 0.
        return asu < 1.0F ? 0 : (int)Math.round(Math.max(0.0D, Math.min(66.438561898D * Math.log10((double)asu), 100.0D)));
    }
}

/*
 * Screen-size check based on the layout bits of the configuration.
 */
package com.lantafen.utils;

import android.content.Context;
import android.content.res.Configuration;

public class Utils {

    /**
     * True for large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE compare at or above LARGE, while
        // SMALL and NORMAL fall below it.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

package com.cytezo.engshala.util;

import android.os.Build;

/**
 * Platform version checks used by the screens that show image grids.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Returns true on Honeycomb (API 11) and later.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Returns true on Jelly Bean (API 16) and later.
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}

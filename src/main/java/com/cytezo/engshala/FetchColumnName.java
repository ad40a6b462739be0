/*
 * Static helper that resolves a string resource id through a given context.
 */
package com.cytezo.engshala;

import android.content.Context;

public class FetchColumnName {

    public static String FetchTheName(Context context, int resourceid)
    {
        return context.getResources().getString(resourceid);
    }
}

/*
 * Holds one permission-name constant, C2D_MESSAGE, inside a nested permission class.
 */
package com.cytezo.engshala;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.android.cytezo.shoonya.permission.C2D_MESSAGE";
    }
}

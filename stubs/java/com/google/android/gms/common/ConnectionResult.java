// Stand-in for Google Play services' ConnectionResult, written for this project: only the
// SUCCESS status code that GooglePlayServicesUtil returns here.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {}
}

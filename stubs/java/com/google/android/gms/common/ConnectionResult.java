/*
 * Stand-in for the Play services client library (not served for this old API): plain stand-in
 * for the Play services app on a device. Only the members that vpcalc calls.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}

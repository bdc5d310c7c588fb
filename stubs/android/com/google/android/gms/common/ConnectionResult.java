// Stand-in for Google Play services' ConnectionResult (the device service doesn't run here).
package com.google.android.gms.common;

/**
 * Result codes of the Play services availability check.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}

/*
 * Stand-in for Play Services' ConnectionResult (push delivery is not rebuilt): the result codes the
 * app's code compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}

/*
 * Stand-in for Google Play services' connection failure report (not here).
 */
package com.google.android.gms.common;

public class ConnectionResult {
}

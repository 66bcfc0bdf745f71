/* Stand-in for Google Play services (not on this machine): thrown when they are missing. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

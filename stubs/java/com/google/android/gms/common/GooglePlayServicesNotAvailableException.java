// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: the service is
// missing on the device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(String p_strMessage) {
        super(p_strMessage);
    }
}

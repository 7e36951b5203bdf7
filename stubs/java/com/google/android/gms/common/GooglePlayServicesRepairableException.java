// Stand-in for Google Play services' GooglePlayServicesRepairableException: the service needs an
// update or repair by the user.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String p_strMessage) {
        super(p_strMessage);
    }
}

/*
 * Reads the position once, in the constructor, and the getters return those stored values without
 * any later update. The last network fix is preferred, and the GPS fix is used only when the
 * network gives none.
 */
package com.dalvolor.talk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The phone's last known position from the network or the GPS provider, read when made.
 * isGetLocation() is false when neither provider is on; showSettingsAlert() then offers the
 * location settings.
 */
public class GpsInfo {

    private final Context m_context;
    /**
     * Set once any provider is on, even when no fix is found, so true does not promise real
     * coordinates.
     */
    private boolean m_bGetLocation = false;
    /**
     * Both stay 0.0 when there is no fix or no permission.
     */
    private double m_fLatitude = 0.0;
    private double m_fLongitude = 0.0;

    public GpsInfo(Context p_context) {
        m_context = p_context;
        // Values reflect the moment of construction; a fresh reading needs a new instance.
        getLocation();
    }

    private void getLocation() {
        LocationManager w_locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
        if (w_locationManager == null)
            return;
        boolean w_bGpsEnabled = w_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean w_bNetworkEnabled = w_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, m_bGetLocation stays false.
        if (!w_bGpsEnabled && !w_bNetworkEnabled)
            return;

        m_bGetLocation = true;
        Location w_location = null;
        try {
            // getLastKnownLocation may return null when a provider has no stored fix, which lets
            // the GPS fallback run.
            if (w_bNetworkEnabled)
                w_location = w_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (w_bGpsEnabled && w_location == null)
                w_location = w_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // No location permission: the position stays unknown (0, 0).
        }
        if (w_location != null) {
            m_fLatitude = w_location.getLatitude();
            m_fLongitude = w_location.getLongitude();
        }
    }

    public boolean isGetLocation() {
        return m_bGetLocation;
    }

    public double getLatitude() {
        return m_fLatitude;
    }

    public double getLongitude() {
        return m_fLongitude;
    }

    /**
     * Builds the dialog with m_context, which therefore has to be able to show dialogs.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder w_builder = new AlertDialog.Builder(m_context);
        w_builder.setTitle("위치 서비스");
        w_builder.setMessage("위치 서비스가 꺼져 있습니다. 설정 화면으로 이동하시겠습니까?");
        w_builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface p_dialog, int p_nWhich) {
                m_context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        w_builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface p_dialog, int p_nWhich) {
                // Cancel only dismisses; m_bGetLocation is not changed.
                p_dialog.cancel();
            }
        });
        w_builder.show();
    }
}

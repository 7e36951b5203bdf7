// Stand-in for Google Play services' AdvertisingIdClient: gives each device an advertising id made
// from its device id (system property talk.device.id, else the platform's ANDROID_ID), with no
// service to ask.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context p_context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        String w_strDeviceId = System.getProperty("talk.device.id");
        if (w_strDeviceId == null) {
            w_strDeviceId = Settings.Secure.getString(p_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String w_strId = UUID.nameUUIDFromBytes(("adid:" + w_strDeviceId).getBytes(StandardCharsets.UTF_8)).toString();
        return new Info(w_strId);
    }

    public static final class Info {
        private final String m_strId;

        public Info(String p_strId) {
            m_strId = p_strId;
        }

        public String getId() {
            return m_strId;
        }
    }
}

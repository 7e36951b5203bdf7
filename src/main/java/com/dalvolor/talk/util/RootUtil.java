package com.dalvolor.talk.util;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the phone looks rooted: a test-keys build or an su binary / superuser app in
 * one of the usual places.
 */
public class RootUtil {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/data/local/su", "/su/bin/su"
    };

    public static boolean isDeviceRooted() {
        String w_strTags = Build.TAGS;
        if (w_strTags != null && w_strTags.contains("test-keys"))
            return true;
        for (String w_strPath : SU_PATHS) {
            if (new File(w_strPath).exists())
                return true;
        }
        return false;
    }
}

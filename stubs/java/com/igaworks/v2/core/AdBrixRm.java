// Stand-in for IGAWorks AdBrix's AdBrixRm: the ad SDK's settings. There is no ad service: the
// upload interval is only kept.
package com.igaworks.v2.core;

public class AdBrixRm {

    public enum AdBrixEventUploadCountInterval {
        MIN
    }

    private static AdBrixEventUploadCountInterval g_uploadCountInterval = null;

    public static void setEventUploadCountInterval(AdBrixEventUploadCountInterval p_interval) {
        g_uploadCountInterval = p_interval;
    }
}

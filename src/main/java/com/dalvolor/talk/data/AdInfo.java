package com.dalvolor.talk.data;

/**
 * Ad settings that the login answer hands on (exit_ad, zzal_ad_interval, zzal_ad_interval2,
 * banner_ad), and the count of photo board detail views.
 */
public class AdInfo {
	public static int EXIT_AD = 0;
	public static int BANNER_AD = 0;
	public static int ZZALBE_DETAIL_AD_INTERVAL = 0;
	public static int ZZALBE_DETAIL_AD_INTERVAL2 = 0;
	public static int ZZALBE_DETAIL_AD_COUNTER = 0;
}

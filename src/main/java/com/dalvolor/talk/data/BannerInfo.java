/*
 * A plain holder for one banner: image url, link url and photo height.
 */
package com.dalvolor.talk.data;

public class BannerInfo {
	public String imageUrl;
	public String LinkUrl;
	public int photoHeight;
}

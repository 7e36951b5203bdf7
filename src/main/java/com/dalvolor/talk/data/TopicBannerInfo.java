/*
 * A plain holder for one topic banner: its title, text, image url and link url.
 */
package com.dalvolor.talk.data;

public class TopicBannerInfo {
	public String title;
	public String content;
	public String imageUrl;
	public String linkUrl;
}

/*
 * Plain data holder for one topic: text, image url, two times, two int codes and the posting user.
 */
package com.dalvolor.talk.data;

import java.util.Date;

public class TopicInfo {
	public int TopicId;
	public String Text;
	public String ImageUrl;
	public Date RegTime;
	public Date ServerTime;
	public int Type;
	public int ImageCheck;
	public UserInfo UserInfo;
}

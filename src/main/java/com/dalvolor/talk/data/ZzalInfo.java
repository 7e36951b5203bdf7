/*
 * Serializable record for one posted item: counters, text, image URL, times and its author's
 * UserInfo; ImageCheck starts at 0.
 */
package com.dalvolor.talk.data;

import java.io.Serializable;
import java.util.Date;

public class ZzalInfo implements Serializable {
	public int ZzalbeId;
	public int Category;
	public int Best;
	public int Recommends;
	public int Hits;
	public int Comments;
	public String Title;
	public String Content;
	public String ImageUrl;
	public Date RegTime;
	public Date ServerTime;
	public UserInfo UserInfo; 
	public int ImageCheck = 0;
}

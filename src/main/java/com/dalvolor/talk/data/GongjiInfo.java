package com.dalvolor.talk.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One notice. Passed to the detail screen as the "gongji_info" extra.
 */
public class GongjiInfo implements Serializable {
	public int id;
	public String title;
	public String content;
	public String ImageUrl;
	public int type;
	public Date RegTime;
}

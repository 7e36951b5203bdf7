package com.dalvolor.talk.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One event. Passed to the detail screen as the "event_info" extra.
 */
public class EventInfo implements Serializable {
	public int id;
	public String title;
	public String content;
	public String ImageUrl;
	public String ImageDetailUrl;
	public Date StartDate;
	public Date EndDate;
	public Date RegTime;
}

/*
 * A plain holder for one in-app advertisement: its id, status, image, title and description, link,
 * display period and exposure value.
 */
package com.dalvolor.talk.data;

import java.util.Date;

public class InAppAdvertisementInfo {
	public int Id;
	public int Status;
	public String ImageUrl;
	public String Title;
	public String Description;
	public String LinkUrl;
	public Date StartDate;
	public Date EndDate;
	public int Exposure;
}

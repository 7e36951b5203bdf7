/*
 * A plain holder that pairs an area's numeric id with its name.
 */
package com.dalvolor.talk.data;

public class AreaInfo {
	public int AreaId;
	public String Name;
}

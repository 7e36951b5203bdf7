/*
 * A plain holder for one room: its id, its area, its name and its user count.
 */
package com.dalvolor.talk.data;

public class RoomInfo {
	public int RoomId;
	public int AreaId;
	public String Name;
	public int UserNumber;
}

package com.dalvolor.talk.data;

import java.util.Date;

public class LikeInfo {
	public int LikeId;
	public Date RegTime;
	/**
	 * The user who liked; the field shares its type's name.
	 */
	public UserInfo UserInfo;
}

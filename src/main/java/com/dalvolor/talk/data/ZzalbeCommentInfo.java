/*
 * Serializable record for one comment, with its times and author.
 */
package com.dalvolor.talk.data;

import java.io.Serializable;
import java.util.Date;

public class ZzalbeCommentInfo implements Serializable {
	public int CommentId;
	public String Comment;
	public Date RegTime;
	public Date ServerTime;
	public UserInfo UserInfo; 
}

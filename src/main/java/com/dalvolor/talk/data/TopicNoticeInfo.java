/*
 * Holds the text of one topic notice in a single field.
 */
package com.dalvolor.talk.data;

public class TopicNoticeInfo {
	public String content;
}

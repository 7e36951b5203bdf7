/*
 * A plain holder that pairs a topic category's id with its name.
 */
package com.dalvolor.talk.data;

public class TopicsCategory {
	public int id;
	public String name;
}

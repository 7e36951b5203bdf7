package com.dalvolor.talk.data;

/**
 * One point, cash or jewel log line. date stays the server's text.
 */
public class LogInfo {
	public String date;
	public String content;
	public int value;
}

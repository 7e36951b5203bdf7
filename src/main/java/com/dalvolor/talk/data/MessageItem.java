package com.dalvolor.talk.data;

import java.util.Date;

/**
 * One row of the chat list: Type 0 is a message (MessageInfo set), type 1 a date line (DateObj
 * set).
 */
public class MessageItem {
	public int Type;
	public MessageInfo MessageInfo;
	public Date DateObj;

	public MessageItem(int p_nType, MessageInfo p_messageInfo, Date p_dateObj) {
		Type = p_nType;
		MessageInfo = p_messageInfo;
		DateObj = p_dateObj;
	}
}

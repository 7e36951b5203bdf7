package com.dalvolor.talk.data;

import java.io.Serializable;

/**
 * The latest message with one peer and the number of unread messages from that peer.
 */
public class RecentMessageInfo implements Serializable {
	/**
	 * Field shares its type's name; in expressions it means this field.
	 */
	public MessageInfo MessageInfo;
	public int UnreadNumber;
}

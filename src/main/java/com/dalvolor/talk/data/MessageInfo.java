package com.dalvolor.talk.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One stored or shown message with a peer. DBManager stores Status as its ordinal, so the order
 * of MessageStatus must stay: 0 read, 1 unread.
 */
public class MessageInfo implements Serializable {

	public enum MessageStatus {
		MessageStatus_Read, MessageStatus_Unread
	}

	public int MessageId;
	public UserInfo PeerUser;
	public boolean IsSent;
	public String Message = "";
	public boolean IsImage;
	public Date Time = new Date();
	public MessageStatus Status = MessageStatus.MessageStatus_Read;

	public MessageInfo() {
	}

	public MessageInfo(UserInfo p_peerUser, boolean p_bIsSent, String p_strMessage, boolean p_bIsImage, Date p_time, MessageStatus p_status) {
		PeerUser = p_peerUser;
		IsSent = p_bIsSent;
		Message = p_strMessage;
		IsImage = p_bIsImage;
		Time = p_time;
		Status = p_status;
	}
}

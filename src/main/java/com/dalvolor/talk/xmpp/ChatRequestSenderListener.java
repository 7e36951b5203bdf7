/*
 * Callback contract for replies to a chat request; only onChatAccept carries a video flag besides
 * the UserInfo.
 */
package com.dalvolor.talk.xmpp;

import com.dalvolor.talk.data.UserInfo;

public interface ChatRequestSenderListener {
	public void onChatAccept(UserInfo p_userInfo, boolean p_bVideo);
	public void onChatRefuse(UserInfo p_userInfo);
	public void onChatBusy(UserInfo p_userInfo);
}

/*
 * Callback contract for chat events; text and image arrive as strings alongside a UserInfo.
 */
package com.dalvolor.talk.xmpp;

import com.dalvolor.talk.data.UserInfo;

public interface ChattingListener {
	public void onNewChatText(UserInfo p_userInfo, String p_strText);
	public void onNewChatImage(UserInfo p_userInfo, String p_strImagePath);
	public void onChatEnd(UserInfo p_userInfo);
}

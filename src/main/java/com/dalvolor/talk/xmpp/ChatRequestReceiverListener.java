/*
 * Callback contract of three methods, each given the UserInfo concerned; onChatStart also carries
 * a voice flag.
 */
package com.dalvolor.talk.xmpp;

import com.dalvolor.talk.data.UserInfo;

public interface ChatRequestReceiverListener {	
	public void onNewChatRequest(UserInfo p_userInfo);
	public void onChatStart(UserInfo p_userInfo, boolean p_bVoice);
	public void onChatBusy(UserInfo p_userInfo);
}

/*
 * Callback contract for incoming messages of four kinds; text arrives as the message string
 * itself, while image, voice and video arrive as path strings, each with a UserInfo.
 */
package com.dalvolor.talk.xmpp;

import com.dalvolor.talk.data.UserInfo;

public interface MessagingListener {
	public void onNewMessageText(UserInfo p_userInfo, String p_strMessage);
	public void onNewMessageImage(UserInfo p_userInfo, String p_strImagePath);
	public void onNewMessageVoice(UserInfo p_userInfo, String p_strVoicePath);
	public void onNewMessageVideo(UserInfo p_userInfo, String p_strVideoPath);
}

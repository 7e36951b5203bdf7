/*
 * Callback contract whose four methods each receive an int user count after a room change.
 */
package com.dalvolor.talk.xmpp;

public interface RoomUsersChangeListener {
	public void onRoomUserJoined(int p_nUserCount);
	public void onRoomUserLeaved(int p_nUserCount);
	public void onRoomUserChatStarted(int p_nUserCount);
	public void onRoomUserChatEnded(int p_nUserCount);
}

/*
 * Callback contract holding one no-argument method, onEndDirectVideo.
 */
package com.dalvolor.talk.xmpp;

public interface DirectVideoListener {
	public void onEndDirectVideo();
}

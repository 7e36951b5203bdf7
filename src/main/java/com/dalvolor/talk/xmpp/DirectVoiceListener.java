/*
 * Callback contract holding one no-argument method, onEndDirectVoice.
 */
package com.dalvolor.talk.xmpp;

public interface DirectVoiceListener {
	public void onEndDirectVoice();
}

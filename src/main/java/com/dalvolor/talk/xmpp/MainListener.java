/*
 * Callback contract with two no-argument ad callbacks and a tab setter taking an int.
 */
package com.dalvolor.talk.xmpp;

public interface MainListener {
	public void onReceiveAd();
	public void onFailedToReceiveAd();
	public void setTabhost(int p_nSel);
}

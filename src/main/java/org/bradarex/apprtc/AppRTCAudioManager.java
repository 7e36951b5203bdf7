/*
 * Switches the device audio into call mode for the length of a call and restores it afterwards.
 * init saves the current mode, speakerphone and mute state, takes transient voice-call focus,
 * switches to communication mode, unmutes the microphone and registers a headset-plug receiver
 * that runs the listener. close undoes these steps using the saved values. m_initialized guards
 * both methods, so repeated calls do nothing and close before init does nothing.
 */
package org.bradarex.apprtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

/**
 * Puts the phone's audio into call mode for the time of a call and gives it back afterwards;
 * tells the call screen when a headset comes or goes.
 */
public class AppRTCAudioManager {
	private static final String TAG = "AppRTCAudioManager";

	private final Context m_context;
	private final Runnable m_onStateChangeListener;
	private final AudioManager m_audioManager;
	/**
	 * True only between a completed init and the next close.
	 */
	private boolean m_initialized = false;
	/**
	 * These saved values are meaningful only while m_initialized is true, and close writes them
	 * back.
	 */
	private int m_savedAudioMode = AudioManager.MODE_INVALID;
	private boolean m_savedIsSpeakerPhoneOn = false;
	private boolean m_savedIsMicrophoneMute = false;
	private BroadcastReceiver m_headsetReceiver = null;

	private AppRTCAudioManager(Context p_context, Runnable p_deviceStateChangeListener) {
		m_context = p_context;
		m_onStateChangeListener = p_deviceStateChangeListener;
		m_audioManager = (AudioManager) p_context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** p_deviceStateChangeListener runs each time the audio devices change. */
	public static AppRTCAudioManager create(Context p_context, Runnable p_deviceStateChangeListener) {
		return new AppRTCAudioManager(p_context, p_deviceStateChangeListener);
	}

	public void init() {
		Log.d(TAG, "init");
		// Returning here keeps a second init from overwriting the saved values with the call-mode
		// values it set the first time.
		if (m_initialized) {
			return;
		}
		// The state is captured before any change below so that close can restore exactly what was
		// there before the call.
		m_savedAudioMode = m_audioManager.getMode();
		m_savedIsSpeakerPhoneOn = m_audioManager.isSpeakerphoneOn();
		m_savedIsMicrophoneMute = m_audioManager.isMicrophoneMute();

		// The focus listener is null, so focus changes from other apps are not observed.
		m_audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		m_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		setMicrophoneMute(false);

		m_headsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context p_context, Intent p_intent) {
				// The "state" extra is 1 when plugged. A missing extra defaults to 0 and is logged
				// as unplugged, and the listener runs either way.
				Log.d(TAG, "Wired headset " + (p_intent.getIntExtra("state", 0) == 1 ? "plugged" : "unplugged"));
				if (m_onStateChangeListener != null) {
					m_onStateChangeListener.run();
				}
			}
		};
		// Registered on the stored context, which is also the one close unregisters from.
		m_context.registerReceiver(m_headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		m_initialized = true;
	}

	public void close() {
		Log.d(TAG, "close");
		if (!m_initialized) {
			return;
		}
		// The receiver is removed first, so no headset callbacks arrive while the audio state is
		// being restored.
		m_context.unregisterReceiver(m_headsetReceiver);
		m_headsetReceiver = null;

		// Speakerphone and mute are restored first, then the saved mode, and focus is released
		// last, which mirrors init in reverse.
		setSpeakerphoneOn(m_savedIsSpeakerPhoneOn);
		setMicrophoneMute(m_savedIsMicrophoneMute);
		m_audioManager.setMode(m_savedAudioMode);
		m_audioManager.abandonAudioFocus(null);
		m_initialized = false;
	}

	public void setSpeakerphoneOn(boolean p_on) {
		// The setter is called only when the state actually differs. The same rule holds in
		// setMicrophoneMute.
		if (m_audioManager.isSpeakerphoneOn() != p_on) {
			m_audioManager.setSpeakerphoneOn(p_on);
		}
	}

	public void setMicrophoneMute(boolean p_on) {
		if (m_audioManager.isMicrophoneMute() != p_on) {
			m_audioManager.setMicrophoneMute(p_on);
		}
	}
}

package org.bradarex.apprtc;

import android.app.Activity;
import android.util.Log;

/**
 * Set as the default handler while a call screen runs: logs an exception that no thread caught,
 * closes the call screen, then hands the exception on to the handler that was there before.
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UnhandledException";

	private final Activity m_activity;
	private final Thread.UncaughtExceptionHandler m_previousHandler;

	public UnhandledExceptionHandler(final Activity p_activity) {
		m_activity = p_activity;
		Thread.UncaughtExceptionHandler w_previous = Thread.getDefaultUncaughtExceptionHandler();
		// A call screen opened before left its own handler: keep the one before that.
		if (w_previous instanceof UnhandledExceptionHandler) {
			w_previous = ((UnhandledExceptionHandler) w_previous).m_previousHandler;
		}
		m_previousHandler = w_previous;
	}

	@Override
	public void uncaughtException(Thread p_thread, final Throwable p_error) {
		Log.e(TAG, "Uncaught exception in thread " + p_thread.getName(), p_error);
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_activity.finish();
			}
		});
		if (m_previousHandler != null) {
			m_previousHandler.uncaughtException(p_thread, p_error);
		}
	}
}

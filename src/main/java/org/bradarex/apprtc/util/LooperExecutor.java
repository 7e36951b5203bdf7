package org.bradarex.apprtc.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Runs the tasks handed to it one after another on its own looper thread. The signalling client
 * and the peer connection client each keep one, so their callbacks never overlap.
 */
public class LooperExecutor implements Executor {
	private static final String TAG = "LooperExecutor";
	private static final long STOP_WAIT_MS = 2000;

	private final Object m_lock = new Object();
	private Thread m_thread = null;
	private Handler m_handler = null;
	private boolean m_running = false;

	/** Starts the looper thread; tasks handed over before this are dropped. */
	public void requestStart() {
		synchronized (m_lock) {
			if (m_running) {
				return;
			}
			m_running = true;
			m_handler = null;
			m_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					synchronized (m_lock) {
						m_handler = new Handler(Looper.myLooper());
						m_lock.notifyAll();
					}
					Looper.loop();
				}
			}, TAG);
			m_thread.start();
			while (m_handler == null) {
				try {
					m_lock.wait();
				} catch (InterruptedException e) {
					Log.e(TAG, "Interrupted while starting the looper thread");
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** Lets the tasks already handed over finish, then ends the looper thread. */
	public void requestStop() {
		Thread w_thread;
		synchronized (m_lock) {
			if (!m_running) {
				return;
			}
			m_running = false;
			w_thread = m_thread;
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			});
			m_handler = null;
			m_thread = null;
		}
		if (w_thread != Thread.currentThread()) {
			try {
				w_thread.join(STOP_WAIT_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void execute(Runnable p_runnable) {
		synchronized (m_lock) {
			if (!m_running) {
				Log.w(TAG, "Running looper executor without calling requestStart()");
				return;
			}
			if (Thread.currentThread() != m_thread) {
				m_handler.post(p_runnable);
				return;
			}
		}
		// Already on the looper thread: run in place, in order.
		p_runnable.run();
	}
}

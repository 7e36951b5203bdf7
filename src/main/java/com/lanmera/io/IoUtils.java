package com.lanmera.io;

import java.io.Closeable;

public final class IoUtils {

	private IoUtils() {
	}

	/** Closes p_closeable if it is not null, ignoring any exception from close. */
	public static void closeQuietly(Closeable p_closeable) {
		if (p_closeable != null) {
			try {
				p_closeable.close();
			} catch (Exception e) {
				// ignored: the caller has nothing left to do with it
			}
		}
	}
}

package com.lanmera.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Streams {

	private Streams() {
	}

	/** Reads p_is to its end and returns all its bytes; the stream is left open. */
	public static byte[] readFully(InputStream p_is) throws IOException {
		ByteArrayOutputStream w_bos = new ByteArrayOutputStream();
		byte[] w_buf = new byte[8192];
		int w_nRead;
		while ((w_nRead = p_is.read(w_buf)) != -1) {
			w_bos.write(w_buf, 0, w_nRead);
		}
		return w_bos.toByteArray();
	}
}

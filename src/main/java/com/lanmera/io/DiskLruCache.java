/*
 * Wraps the library disk cache, with each method forwarding to the wrapped instance. Its Snapshot
 * and Editor are wrapped in nested types of the same names, so callers use only this package's
 * types. A read goes get, getInputStream, then close on the Snapshot. A write goes edit,
 * newOutputStream, then commit. A null from get or edit is passed through unwrapped.
 */
package com.lanmera.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of GifCacheManager: a thin face over com.jakewharton.disklrucache.DiskLruCache,
 * with only the members GifCacheManager uses.
 */
public final class DiskLruCache implements Closeable {

	/**
	 * The library cache that every call forwards to. It is set once in the constructor.
	 */
	private final com.jakewharton.disklrucache.DiskLruCache m_cache;

	/**
	 * Private, so instances come only from open, which always wraps a successfully opened library
	 * cache.
	 */
	private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache p_cache) {
		m_cache = p_cache;
	}

	public static DiskLruCache open(File p_fDirectory, int p_nAppVersion, int p_nValueCount, long p_lMaxSize) throws IOException {
		// In the library, p_nValueCount is how many streams each entry holds and p_lMaxSize is the
		// size limit in bytes. Open failures propagate as IOException.
		return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(p_fDirectory, p_nAppVersion, p_nValueCount, p_lMaxSize));
	}

	/** Returns null when no readable entry is stored under the key. */
	public Snapshot get(String p_strKey) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Snapshot w_snapshot = m_cache.get(p_strKey);
		return w_snapshot == null ? null : new Snapshot(w_snapshot);
	}

	/** Returns null while another edit of the same key is in progress. */
	public Editor edit(String p_strKey) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Editor w_editor = m_cache.edit(p_strKey);
		return w_editor == null ? null : new Editor(w_editor);
	}

	public void flush() throws IOException {
		m_cache.flush();
	}

	@Override
	public void close() throws IOException {
		m_cache.close();
	}

	/**
	 * Holds the library snapshot's open input streams until close is called, so each Snapshot from
	 * get should be closed after reading.
	 */
	public static final class Snapshot implements Closeable {
		private final com.jakewharton.disklrucache.DiskLruCache.Snapshot m_snapshot;

		private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot p_snapshot) {
			m_snapshot = p_snapshot;
		}

		/**
		 * p_nIndex counts from 0 to the value count given to open, minus 1.
		 */
		public InputStream getInputStream(int p_nIndex) {
			return m_snapshot.getInputStream(p_nIndex);
		}

		@Override
		public void close() {
			m_snapshot.close();
		}
	}

	/**
	 * Wraps one edit of one key. Its values become visible to later get calls only through commit.
	 */
	public static final class Editor {
		private final com.jakewharton.disklrucache.DiskLruCache.Editor m_editor;

		private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor p_editor) {
			m_editor = p_editor;
		}

		/**
		 * Uses the same index range as Snapshot.getInputStream. Data written here is published by
		 * commit.
		 */
		public OutputStream newOutputStream(int p_nIndex) throws IOException {
			return m_editor.newOutputStream(p_nIndex);
		}

		public void commit() throws IOException {
			m_editor.commit();
		}
	}
}

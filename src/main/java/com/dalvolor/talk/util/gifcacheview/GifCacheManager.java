/*
 * Keeps one process-wide disk cache of GIF bytes and uses it to feed a GifImageView.
 * getGifCacheManager builds the single instance, and showGifWithUrl then looks up a key derived
 * from the URL. A hit decodes the stored bytes straight into the view. A miss asks the view to
 * download the GIF and passes it a Handler that writes the downloaded bytes back under the same
 * key. That Handler is bound to the calling thread's Looper, so showGifWithUrl must be called from
 * such a thread.
 */
package com.dalvolor.talk.util.gifcacheview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanmera.io.DiskLruCache;
import com.lanmera.io.IoUtils;
import com.lanmera.io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GifCacheManager {
	
	/**
	 * Shared instance; it stays null until a construction succeeds in opening the cache.
	 */
	private static GifCacheManager m_gifCacheManager = null;
	private DiskLruCache m_diskCache = null;	
	
	private GifCacheManager(Context p_context, String p_strCacheFolderName, int p_nMaxCacheSize) {
		File w_fCache = new File(p_context.getCacheDir(), p_strCacheFolderName);
		long w_lMaxCacheSize = p_nMaxCacheSize;
		try {
			// Version 1 and one value per entry, matching the index 0 used on read and write; on
			// failure m_diskCache stays null, which getGifCacheManager checks.
			m_diskCache = DiskLruCache.open(w_fCache, 1, 1, w_lMaxCacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Later calls return the existing instance and ignore their arguments; when opening fails it
	 * returns null and the next call tries again.
	 */
	public static GifCacheManager getGifCacheManager(Context p_context, String p_strCacheFolderName, int p_nMaxCacheSize) {
		if(m_gifCacheManager == null) {			
			m_gifCacheManager = new GifCacheManager(p_context, p_strCacheFolderName, p_nMaxCacheSize);
			if(m_gifCacheManager.m_diskCache == null) {
				m_gifCacheManager = null;
			}
		}
		return m_gifCacheManager;
	}
	
	public void closeCache() {
		if(m_diskCache != null) {
			IoUtils.closeQuietly(m_diskCache);
		}
	}
	
	public boolean showGifWithUrl(final GifImageView p_givTarget, final String p_strGifUrl) {
		boolean w_bResult = false;
		
		if(m_diskCache != null) {
			byte[] w_gifBuf = null;
	        final String w_strGifCacheKey = String.valueOf(p_strGifUrl.hashCode());
	        
			try {
				DiskLruCache.Snapshot w_snapshot = m_diskCache.get(w_strGifCacheKey);
				if(w_snapshot != null) {
					InputStream w_is = w_snapshot.getInputStream(0 /* we have only 1 file for each */);		
					w_gifBuf = Streams.readFully(w_is);
					w_is.close();
					IoUtils.closeQuietly(w_snapshot);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A cached entry that fails to decode returns false and does not fall back to
			// downloading.
			if(w_gifBuf != null) {
				w_bResult = p_givTarget.showGifWithData(w_gifBuf);
			}
			else {
				p_givTarget.showGifWithUrl(p_strGifUrl, "잠시만 기다려 주세요", new Handler(){
					@Override
					public void handleMessage(Message msg) {
						byte[] w_gifBuf = (byte[])msg.obj;
						
						try {							
							//save gif data to cache
							DiskLruCache.Editor w_editor = m_diskCache.edit(w_strGifCacheKey);
							OutputStream w_os = w_editor.newOutputStream(0 /* we have only 1 file for each */);
							w_os.write(w_gifBuf);
							w_os.close();
							w_editor.commit();
				            m_diskCache.flush();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				w_bResult = true;
			}
		}
        
        return w_bResult;
	}
}

/*
 * Draws an animated GIF decoded as a Movie, from bytes supplied directly or downloaded from a URL
 * on a background thread. The download thread reads the whole response into memory, then posts to
 * a Handler on the calling thread. That Handler decodes the bytes through showGifWithData and
 * forwards them to an optional caller Handler. showGifWithData stores the movie and its size,
 * onMeasure sizes the view from that size, and onDraw picks the frame from elapsed uptime and
 * redraws continuously.
 */
package com.dalvolor.talk.util.gifcacheview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URL;

public class GifImageView extends AppCompatImageView {
            /**
             * Uptime of the first onDraw; it is never reset, so a newly shown movie starts at the
             * frame matching the time since that first draw.
             */
            private long mMovieStart;
        Movie movie;

        public GifImageView(Context context) {
                super(context);
        }

    public GifImageView(Context context, AttributeSet attrs){
            super(context,attrs);
            setFocusable(true);
            movie = null;
    }
    public GifImageView(Context context, AttributeSet attrs, int defStyle){
            super(context,attrs,defStyle);
    }
    
    private int m_nMovieWidth = 0;
    private int m_nMovieHeight = 0;
    
    public void showGifWithUrl(final String p_strGifUrl) {
    	showGifWithUrl(p_strGifUrl, null);
    }
    
    public void showGifWithUrl(final String p_strGifUrl, final String p_strProgressMessage) {
    	showGifWithUrl(p_strGifUrl, p_strProgressMessage, null);
    }
    
    /**
     * Must be called on a thread with a Looper, since the dialog and w_uiHandler are created here;
     * a null message shows no dialog and a null handler gets no callback.
     */
    public void showGifWithUrl(final String p_strGifUrl, final String p_strProgressMessage, final Handler p_hDownloadFinished) {    	
    	ProgressDialog w_dlgProgress = null;
    	if(p_strProgressMessage != null) {
	    	w_dlgProgress = ProgressDialog.show(this.getContext(), null,  p_strProgressMessage);
	    }    	
    	
    	final Handler w_uiHandler = new Handler();
    	final ProgressDialog dialog = w_dlgProgress;
    	
    	Thread w_thdLoader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL w_urlGifFile = new URL(p_strGifUrl);
					DataInputStream w_dis = new DataInputStream(w_urlGifFile.openStream());					
					ByteArrayOutputStream w_os = new ByteArrayOutputStream();
					
					final byte[] w_barrData;
					try {
						byte[] buffer = new byte[65535];
						int len;
						while ((len = w_dis.read(buffer)) != -1) {
							w_os.write(buffer, 0, len);
						}
						w_os.flush();
						w_barrData = w_os.toByteArray();
					} finally {
						w_os.close();
						w_dis.close();
					}
					
					// This is written on the loader thread.
					// getGifData returns whichever download finished last.
					m_barrGifData = w_barrData;
					
					w_uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showGifWithData(w_barrData);
							
							if(p_hDownloadFinished != null) {
								// Sent with what 0 and the raw bytes even when decoding failed; on
								// a download error no message is sent at all.
								p_hDownloadFinished.obtainMessage(0, w_barrData).sendToTarget();
							}
							
							if(dialog != null) {
					    		dialog.hide();
					    	}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					
					w_uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if(dialog != null) {
					    		dialog.hide();
					    	}
						}
					});
				}
			}
    	});
    	w_thdLoader.start();
	}
    
    /**
     * p_barrGifData must be non-null; a failed decode sets movie to null so nothing is drawn,
     * while the previous width and height are kept.
     */
    public boolean showGifWithData(byte[] p_barrGifData) {
    	boolean w_bResult = false;
    	
    	movie = Movie.decodeByteArray(p_barrGifData, 0, p_barrGifData.length);
        
        if( movie != null ){
            m_nMovieWidth = movie.width();
            m_nMovieHeight = movie.height();
            
            requestLayout();
            invalidate();
            w_bResult = true;
        }
        
        return w_bResult;
    }
    
    private byte[] m_barrGifData = null;
    public byte[] getGifData() {
    	return m_barrGifData;
    }

    
    @Override
    protected void onMeasure(int p_nWidthMeasureSpec, int p_nHeightMeasureSpec) {    	
    	int w_nMeasuredWidth = p_nWidthMeasureSpec;
        int w_nMeasuredHeight = p_nHeightMeasureSpec;

        if (View.MeasureSpec.getMode(p_nWidthMeasureSpec) == View.MeasureSpec.EXACTLY) {
            w_nMeasuredWidth = View.MeasureSpec.getSize(p_nWidthMeasureSpec);
        }
        else if (View.MeasureSpec.getMode(p_nWidthMeasureSpec) == View.MeasureSpec.AT_MOST ||
            View.MeasureSpec.getMode(p_nWidthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
        	// AT_MOST takes the movie size without clamping to the spec's bound, e.g. AT_MOST 300
        	// with a 400-pixel-wide movie measures 400; before any decode the size is 0.
        	w_nMeasuredWidth = m_nMovieWidth;
        }

        if (View.MeasureSpec.getMode(p_nHeightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            w_nMeasuredHeight = View.MeasureSpec.getSize(p_nHeightMeasureSpec);
        }
        else if (View.MeasureSpec.getMode(p_nHeightMeasureSpec) == View.MeasureSpec.AT_MOST ||
            View.MeasureSpec.getMode(p_nHeightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
        	w_nMeasuredHeight = m_nMovieHeight;
        }    	

        setMeasuredDimension(w_nMeasuredWidth, w_nMeasuredHeight);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);    	
    }

    @Override 
    protected void onDraw(Canvas canvas) {
        
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if(mMovieStart == 0)
            mMovieStart = now;

        if( movie != null ) {
            int dur = movie.duration();
            // A zero duration is replaced by 3000 ms so the modulo below never divides by zero.
            if (dur == 0) {
                dur = 3000;
            }

            // E.g. 7500 ms since the first draw with a 2000 ms movie gives frame time 1500.
            int relTime = (int)((now - mMovieStart) % dur);
            movie.setTime(relTime);
            try{
                // Centres the movie: a 300-pixel view with a 200-pixel movie draws at offset 50.
                movie.draw(canvas, (this.getMeasuredWidth() - m_nMovieWidth)/2, (this.getMeasuredHeight() - m_nMovieHeight)/2); 
            }
            catch(Exception ex) {
            	ex.printStackTrace();
            }
            // Requests another draw at once, keeping the animation running as long as a movie is
            // set.
            invalidate();
        }
    } 
}

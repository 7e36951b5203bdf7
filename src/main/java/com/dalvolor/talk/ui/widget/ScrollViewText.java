package com.dalvolor.talk.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * One-line ticker: after startScroll the text enters at the right edge, moves left at a steady
 * speed until it has left the view, and starts over, for as long as the view exists.
 */
public class ScrollViewText extends AppCompatTextView {

	// Speed of the ticker in dp per second.
	private static final int SCROLL_SPEED_DP = 60;

	private Scroller m_scroller;
	private boolean m_bScrolling = false;

	public ScrollViewText(Context p_context) {
		super(p_context);
		init();
	}

	public ScrollViewText(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
		init();
	}

	public ScrollViewText(Context p_context, AttributeSet p_attrs, int p_nDefStyle) {
		super(p_context, p_attrs, p_nDefStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setHorizontallyScrolling(true);
		m_scroller = new Scroller(getContext(), new LinearInterpolator());
		setScroller(m_scroller);
	}

	/** Starts (or restarts with the current text) the scrolling from the right edge. */
	public void startScroll() {
		m_bScrolling = true;
		if (getWidth() == 0) {
			// Not laid out yet: the start position depends on the width.
			post(new Runnable() {
				@Override
				public void run() {
					if (m_bScrolling)
						scrollOnce();
				}
			});
			return;
		}
		scrollOnce();
	}

	private void scrollOnce() {
		int w_nViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int w_nTextWidth = (int) getPaint().measureText(getText().toString());
		int w_nStartX = -w_nViewWidth;
		int w_nDistance = w_nTextWidth + w_nViewWidth;
		float w_fPxPerSecond = SCROLL_SPEED_DP * getResources().getDisplayMetrics().density;
		int w_nDuration = (int) (w_nDistance * 1000 / w_fPxPerSecond);

		m_scroller.startScroll(w_nStartX, 0, w_nDistance, 0, Math.max(w_nDuration, 1));
		invalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (m_bScrolling && m_scroller.isFinished() && getWidth() > 0) {
			scrollOnce();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		m_bScrolling = false;
		m_scroller.abortAnimation();
		super.onDetachedFromWindow();
	}
}

/*
 * Sizes and places every visible child inside one sub-rectangle given as percentages of this
 * layout's own size. setPosition stores the four percentages and asks for a new layout pass.
 * onMeasure gives each non-GONE child an exact size from the width and height percentages, and
 * onLayout puts each such child at the offset from the x and y percentages. All children share
 * that rectangle, so they stack over one another.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children over a part of itself given in percent of its width and height. */
public class PercentFrameLayout extends ViewGroup {
	/**
	 * The defaults 0, 0, 100, 100 make children fill the whole layout until setPosition is called.
	 */
	private int m_xPercent = 0;
	private int m_yPercent = 0;
	private int m_widthPercent = 100;
	private int m_heightPercent = 100;

	public PercentFrameLayout(Context p_context) {
		super(p_context);
	}

	public PercentFrameLayout(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
	}

	public PercentFrameLayout(Context p_context, AttributeSet p_attrs, int p_defStyleAttr) {
		super(p_context, p_attrs, p_defStyleAttr);
	}

	/** Left, top, width and height of the children's area, each 0..100. */
	public void setPosition(int p_xPercent, int p_yPercent, int p_widthPercent, int p_heightPercent) {
		m_xPercent = p_xPercent;
		m_yPercent = p_yPercent;
		m_widthPercent = p_widthPercent;
		m_heightPercent = p_heightPercent;
		// The percentages are read only in onMeasure and onLayout, so a layout pass is requested
		// to apply them.
		requestLayout();
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onMeasure(int p_widthMeasureSpec, int p_heightMeasureSpec) {
		final int w_width = MeasureSpec.getSize(p_widthMeasureSpec);
		final int w_height = MeasureSpec.getSize(p_heightMeasureSpec);
		// MeasureSpec.getSize ignores the mode, so the layout always takes the size the parent
		// offers.
		setMeasuredDimension(w_width, w_height);

		// Integer arithmetic truncates: a 1080 px width at 33 percent gives 1080 * 33 / 100 = 356
		// px.
		final int w_childWidthSpec =
				MeasureSpec.makeMeasureSpec(w_width * m_widthPercent / 100, MeasureSpec.EXACTLY);
		final int w_childHeightSpec =
				MeasureSpec.makeMeasureSpec(w_height * m_heightPercent / 100, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); ++i) {
			final View w_child = getChildAt(i);
			if (w_child.getVisibility() != GONE) {
				w_child.measure(w_childWidthSpec, w_childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean p_changed, int p_left, int p_top, int p_right, int p_bottom) {
		final int w_width = p_right - p_left;
		final int w_height = p_bottom - p_top;
		// Offsets are relative to this view's own origin, so p_left and p_top serve only to get
		// the size; for example, a 1920 px tall layout with m_yPercent 75 puts the children's top
		// at 1440.
		final int w_subLeft = w_width * m_xPercent / 100;
		final int w_subTop = w_height * m_yPercent / 100;
		for (int i = 0; i < getChildCount(); ++i) {
			final View w_child = getChildAt(i);
			if (w_child.getVisibility() != GONE) {
				w_child.layout(w_subLeft, w_subTop, w_subLeft + w_child.getMeasuredWidth(),
						w_subTop + w_child.getMeasuredHeight());
			}
		}
	}
}

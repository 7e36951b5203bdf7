package com.dalvolor.talk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView drawn inside a circle: setImageUrl / setDefaultImageResId work as in
 * Volley, and every image (default, loaded or error) is clipped to the largest centred circle.
 */
public class CircledNetworkImageView extends NetworkImageView {

	private final Path m_pathCircle = new Path();

	public CircledNetworkImageView(Context p_context) {
		super(p_context);
		init();
	}

	public CircledNetworkImageView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
		init();
	}

	public CircledNetworkImageView(Context p_context, AttributeSet p_attrs, int p_nDefStyle) {
		super(p_context, p_attrs, p_nDefStyle);
		init();
	}

	private void init() {
		// The photo fills the circle; a fitted image would leave empty corners inside it.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onSizeChanged(int p_nWidth, int p_nHeight, int p_nOldWidth, int p_nOldHeight) {
		super.onSizeChanged(p_nWidth, p_nHeight, p_nOldWidth, p_nOldHeight);

		float w_fLeft = getPaddingLeft();
		float w_fTop = getPaddingTop();
		float w_fWidth = p_nWidth - getPaddingLeft() - getPaddingRight();
		float w_fHeight = p_nHeight - getPaddingTop() - getPaddingBottom();

		m_pathCircle.reset();
		m_pathCircle.addCircle(w_fLeft + w_fWidth / 2, w_fTop + w_fHeight / 2,
				Math.min(w_fWidth, w_fHeight) / 2, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas p_canvas) {
		int w_nSave = p_canvas.save();
		p_canvas.clipPath(m_pathCircle);
		super.onDraw(p_canvas);
		p_canvas.restoreToCount(w_nSave);
	}
}

/*
 * Pans and zooms the drawable by editing one Matrix and handing it to the view after each change.
 * Every touch event goes to the pinch detector and the double-tap detector first. The switch in
 * onTouchEvent then tracks the last finger position, which drives one-finger dragging. Each zoom
 * or drag passes through keepInBounds before setImageMatrix. fitImage rebuilds the matrix from
 * scratch whenever the drawable or the view size changes, and it also sets m_fFitScale, the
 * smallest zoom allowed.
 */
package com.dalvolor.talk.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image viewer: the image starts fitted and centred; two fingers zoom (up to MAX_SCALE times the
 * fitted size), one finger drags a zoomed image, a double tap returns to the fitted view. The image
 * is kept from leaving gaps at the edges while it is larger than the view.
 */
public class ViewTouchImage extends AppCompatImageView {

	/**
	 * Relative to the fitted scale: with m_fFitScale 0.5 the largest absolute scale is 2.0.
	 */
	private static final float MAX_SCALE = 4.0f;

	/**
	 * The only transform of the image; scale and translation build up in it through post* calls.
	 */
	private final Matrix m_matrix = new Matrix();
	/**
	 * Scale at which the whole image just fits; set by fitImage and used as the pinch lower bound.
	 */
	private float m_fFitScale = 1.0f;

	private ScaleGestureDetector m_scaleDetector;
	private GestureDetector m_gestureDetector;

	/**
	 * Position in view coordinates of the finger being tracked; each drag step moves the image by
	 * the distance from here.
	 */
	private float m_fLastX;
	private float m_fLastY;

	public ViewTouchImage(Context p_context) {
		super(p_context);
		init(p_context);
	}

	public ViewTouchImage(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
		init(p_context);
	}

	public ViewTouchImage(Context p_context, AttributeSet p_attrs, int p_nDefStyle) {
		super(p_context, p_attrs, p_nDefStyle);
		init(p_context);
	}

	private void init(Context p_context) {
		// MATRIX makes the view draw with setImageMatrix instead of its own scaling.
		setScaleType(ScaleType.MATRIX);

		m_scaleDetector = new ScaleGestureDetector(p_context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector p_detector) {
				float w_fCurrent = getCurrentScale();
				float w_fFactor = p_detector.getScaleFactor();
				// Example: fit 0.5, current 1.8, factor 1.25 gives 2.25, clamped to 2.0, so the
				// factor becomes 2.0 / 1.8 ≈ 1.11.
				float w_fTarget = Math.max(m_fFitScale, Math.min(w_fCurrent * w_fFactor, m_fFitScale * MAX_SCALE));
				w_fFactor = w_fTarget / w_fCurrent;
				// Scaling about the focus keeps the point between the fingers still.
				m_matrix.postScale(w_fFactor, w_fFactor, p_detector.getFocusX(), p_detector.getFocusY());
				keepInBounds();
				setImageMatrix(m_matrix);
				return true;
			}
		});

		m_gestureDetector = new GestureDetector(p_context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent p_event) {
				fitImage();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable p_drawable) {
		super.setImageDrawable(p_drawable);
		// fitImage does nothing before layout gives the view a size; onSizeChanged repeats it
		// then.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int p_nWidth, int p_nHeight, int p_nOldWidth, int p_nOldHeight) {
		super.onSizeChanged(p_nWidth, p_nHeight, p_nOldWidth, p_nOldHeight);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent p_event) {
		// Both detectors see every event so their own gesture state stays whole.
		m_scaleDetector.onTouchEvent(p_event);
		m_gestureDetector.onTouchEvent(p_event);

		switch (p_event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fLastX = p_event.getX();
			m_fLastY = p_event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			// The finger left over after a pinch drags from where it is, without a jump.
			int w_nIndex = p_event.getActionIndex() == 0 ? 1 : 0;
			// On ACTION_POINTER_UP the lifted finger is still in the event at getActionIndex, so
			// the other one is taken; on POINTER_DOWN the new finger is taken.
			if (p_event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
				w_nIndex = p_event.getActionIndex();
			m_fLastX = p_event.getX(w_nIndex);
			m_fLastY = p_event.getY(w_nIndex);
			break;
		case MotionEvent.ACTION_MOVE:
			// No drag while pinching, so a moving pinch focus does not also translate.
			if (!m_scaleDetector.isInProgress() && p_event.getPointerCount() == 1) {
				m_matrix.postTranslate(p_event.getX() - m_fLastX, p_event.getY() - m_fLastY);
				keepInBounds();
				setImageMatrix(m_matrix);
			}
			// Updated even when not dragging, so the first drag step after a pinch does not jump.
			m_fLastX = p_event.getX();
			m_fLastY = p_event.getY();
			break;
		}
		return true;
	}

	// Scales the image to fit inside the view and centres it.
	private void fitImage() {
		Drawable w_drawable = getDrawable();
		int w_nViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int w_nViewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Guards the division below against zero, for example a drawable with no intrinsic size.
		if (w_drawable == null || w_nViewWidth <= 0 || w_nViewHeight <= 0
				|| w_drawable.getIntrinsicWidth() <= 0 || w_drawable.getIntrinsicHeight() <= 0)
			return;

		float w_fImageWidth = w_drawable.getIntrinsicWidth();
		float w_fImageHeight = w_drawable.getIntrinsicHeight();
		// The tighter axis wins: view 1000x800, image 2000x1000 gives min(0.5, 0.8) = 0.5, a
		// 1000x500 image offset 150 from the top.
		m_fFitScale = Math.min(w_nViewWidth / w_fImageWidth, w_nViewHeight / w_fImageHeight);

		m_matrix.reset();
		m_matrix.postScale(m_fFitScale, m_fFitScale);
		m_matrix.postTranslate((w_nViewWidth - w_fImageWidth * m_fFitScale) / 2,
				(w_nViewHeight - w_fImageHeight * m_fFitScale) / 2);
		setImageMatrix(m_matrix);
	}

	/**
	 * MSCALE_X equals the current scale because only uniform scales and translations are applied.
	 */
	private float getCurrentScale() {
		float[] w_values = new float[9];
		m_matrix.getValues(w_values);
		return w_values[Matrix.MSCALE_X];
	}

	// Centres the image on an axis where it is smaller than the view, otherwise stops its edges at
	// the view's edges.
	private void keepInBounds() {
		Drawable w_drawable = getDrawable();
		if (w_drawable == null)
			return;
		RectF w_rect = new RectF(0, 0, w_drawable.getIntrinsicWidth(), w_drawable.getIntrinsicHeight());
		// mapRect turns the drawable bounds into the image's current rectangle in view
		// coordinates.
		m_matrix.mapRect(w_rect);

		float w_fViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float w_fViewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float w_fDx = 0;
		float w_fDy = 0;

		// View 1000 wide: an 800-wide image at left 50 gets dx 50 to centre it; a 1500-wide image
		// at left 20 gets -20; one with right at 900 gets 100.
		if (w_rect.width() <= w_fViewWidth)
			w_fDx = (w_fViewWidth - w_rect.width()) / 2 - w_rect.left;
		else if (w_rect.left > 0)
			w_fDx = -w_rect.left;
		else if (w_rect.right < w_fViewWidth)
			w_fDx = w_fViewWidth - w_rect.right;

		if (w_rect.height() <= w_fViewHeight)
			w_fDy = (w_fViewHeight - w_rect.height()) / 2 - w_rect.top;
		else if (w_rect.top > 0)
			w_fDy = -w_rect.top;
		else if (w_rect.bottom < w_fViewHeight)
			w_fDy = w_fViewHeight - w_rect.bottom;

		// Does not call setImageMatrix; callers apply the matrix afterwards.
		m_matrix.postTranslate(w_fDx, w_fDy);
	}
}

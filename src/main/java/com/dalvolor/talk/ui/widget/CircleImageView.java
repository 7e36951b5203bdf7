package com.dalvolor.talk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image view of the app's layouts; the served de.hdodenhof CircleImageView does the drawing
 * (centre-cropped, clipped to a circle), so Glide can load into it like any ImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context p_context) {
		super(p_context);
	}

	public CircleImageView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
	}

	public CircleImageView(Context p_context, AttributeSet p_attrs, int p_nDefStyle) {
		super(p_context, p_attrs, p_nDefStyle);
	}
}

package com.dalvolor.talk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The carrier picker (CommuniSelectDialog): the same wheel as WheelView under the name its dialog and layout use.
 */
public class CommuniSheelView extends WheelView {

	public CommuniSheelView(Context p_context) {
		super(p_context);
	}

	public CommuniSheelView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
	}

	public CommuniSheelView(Context p_context, AttributeSet p_attrs, int p_nDefStyle) {
		super(p_context, p_attrs, p_nDefStyle);
	}
}

/*
 * Asks whether to allow location use, showing a title built from a format string resource and the
 * given name, plus a message from the caller. A flag chosen at construction decides whether the
 * confirm button is offered. When the flag is false, only the cancel button remains, with a new
 * label, and it still reports onClose. Both buttons dismiss first and then notify the optional
 * listener.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvolor.talk.Const;
import com.dalvolor.talk.R;

public class GpsAllowDialog extends Dialog implements View.OnClickListener, Const {

	public interface GpsAllowDialogListener {
		public void onConfirm() ;
		public void onClose();
	}
	private GpsAllowDialogListener m_listener;

	private String m_strName;
	private String m_strMessage;
	private boolean m_isEnableAllowGps;
	
	private Activity m_activity;
	
	public GpsAllowDialog(Context context, String name, String message, boolean isEnableAllowGps, GpsAllowDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		m_strName = name;
		m_strMessage = message;
		m_activity = (Activity) context ;
		m_isEnableAllowGps = isEnableAllowGps;
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.dialog_allow_gps);
		
		// The resource string is a format pattern, and m_strName fills its placeholder through
		// String.format.
		String strTitleFormat = getContext().getResources().getString(R.string.dlg_allow_gps_title);
		((TextView) findViewById(R.id.tv_title)).setText(String.format(strTitleFormat, m_strName));
		((TextView) findViewById(R.id.tv_content)).setText(m_strMessage);
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		
		// With allowing disabled, the OK button is removed from the layout and cancel gets a fixed
		// label, becoming the only button. With allowing enabled, both buttons show and cancel
		// gets a different fixed label.
		if (!m_isEnableAllowGps) {
			findViewById(R.id.btn_ok).setVisibility(View.GONE);
			((Button)findViewById(R.id.btn_cancel)).setText("확인");
		}
		else {
			findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_cancel)).setText("허용안함");
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.btn_ok: 
			this.dismiss();
			if (m_listener != null) {
				m_listener.onConfirm();
			}
			break;
		case R.id.btn_cancel:
			this.dismiss();
			if (m_listener != null) {
				m_listener.onClose();
			}
			break;
		}
	}

}

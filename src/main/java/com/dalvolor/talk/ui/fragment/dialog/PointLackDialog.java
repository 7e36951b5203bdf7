/*
 * Shows a plain dialog, not a fragment, that tells the user their points are too low and asks yes
 * or no. It fills the alert_popup layout with the title and comment from string resources and the
 * current user's points. Each button dismisses first and then calls the optional listener.
 */
package com.dalvolor.talk.ui.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

public class PointLackDialog extends Dialog implements View.OnClickListener {
	private Activity						m_activity;
	private PointLackDialogListener			m_listener;
	
	public PointLackDialog(Context context, PointLackDialogListener listener) {
		// The translucent, title-less theme lets the popup layout float over the activity.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		m_listener = listener;
		// The context is cast to Activity, so passing any other Context throws ClassCastException
		// at construction.
		m_activity = (Activity) context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window attributes as a whole, keeping only the
		// dim-behind flag at 0.8 opacity.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		// The content view has to be set before the findViewById calls below, or they return null.
		setContentView(R.layout.alert_popup);

		final TextView w_txtTitle = (TextView) findViewById(R.id.popup_title);
		TextView w_txtContent = (TextView) findViewById(R.id.popup_content);
    	
		w_txtTitle.setText(m_activity.getResources().getString(R.string.point_lack_title));
		w_txtContent.setText(m_activity.getResources().getString(R.string.point_lack_comment));

		Button w_btnOk = (Button) findViewById(R.id.btn_ok);
    	Button w_btnCancel = (Button) findViewById(R.id.btn_cancel);
    	
    	w_btnOk.setOnClickListener(this);
    	w_btnCancel.setOnClickListener(this);
    	
    	MilktalkApplication m_app = (MilktalkApplication)m_activity.getApplicationContext();
    	
    	TextView w_txtPoint = (TextView) findViewById(R.id.popup_point_info);
    	w_txtPoint.setText("" + m_app.getMe().Points);
		w_btnOk.setText("예");
		w_btnCancel.setText("아니요");
	}
	@Override
	public void onClick(View v) {
		// Dismissal happens before the listener call, the reverse of the order in the dialog
		// fragments. Clicks from any other view id are ignored.
		switch (v.getId()) {
			case R.id.btn_ok:
				dismiss();
				if (m_listener != null) m_listener.onOK();
				break;
			case R.id.btn_cancel:
				dismiss();
				if (m_listener != null) m_listener.onCancel();
				break;
		}
	}

	public interface PointLackDialogListener {
		public void onOK();
		public void onCancel();
	}
}

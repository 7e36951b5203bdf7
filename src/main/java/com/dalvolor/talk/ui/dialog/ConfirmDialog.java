/*
 * Shows a dimmed single-button dialog whose title, message and button label all come from the
 * constructor. Pressing the button dismisses the dialog and then calls onOK. There is no cancel
 * callback, so any other way of closing notifies nothing.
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

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener{

	private ConfirmDialogListener m_listener = null;

	private Activity m_activity = null;
	
	private String mTitle;
	private String mContent;
	private String mYes;

	public interface ConfirmDialogListener {

		public void onOK();
	}

	public ConfirmDialog(Context context, String title, String content, String Yes,  ConfirmDialogListener listener) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		// Requires an Activity context; otherwise the cast throws ClassCastException.
		m_activity = (Activity)context;
		mTitle = title;
		mContent = content;
		mYes = Yes;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_confirm);

 		MilktalkApplication app = (MilktalkApplication)getContext().getApplicationContext();

 		TextView w_tvTitle = (TextView)findViewById(R.id.popup_title);
 		TextView w_tvContent = (TextView)findViewById(R.id.popup_content);
 		Button w_btYes = (Button)findViewById(R.id.btn_ok);
 		
 		// The strings are applied once in onCreate, and no setter changes them later, so they are
 		// fixed at construction.
 		w_tvTitle.setText(mTitle);
 		w_tvContent.setText(mContent);
 		w_btYes.setText(mYes);
 		
 		w_btYes.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Only btn_ok is wired. dismiss runs before onOK, and with a null listener the dialog
			// only closes.
			dismiss();
			if( m_listener != null )
				m_listener.onOK();	
			break;
		}
		
	}
}

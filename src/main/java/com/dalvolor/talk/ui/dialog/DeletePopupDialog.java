/*
 * Shows a yes/no confirmation popup whose title, message and both button labels come from the
 * caller. The constructor only stores the four strings and the listener. onCreate, which Dialog
 * runs on first show, inflates the layout and copies them into the views. Only the yes button
 * reaches the listener, through onOK, and it does so after the dialog is dismissed; the no button
 * just closes it.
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

public class DeletePopupDialog extends Dialog implements View.OnClickListener {

	private DeletePopupDialogListener m_listener;

	public interface DeletePopupDialogListener {
		public void onOK() ;
		
	}

	private String mTitle;

	private String mContent;

	private String mYes;

	private String mNo;

	private Activity m_activity;

	public DeletePopupDialog(Context context, String title, String content,
			String Yes, String No, DeletePopupDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		// The context must be an Activity, or this cast throws ClassCastException.
		m_activity = (Activity) context;

		mTitle = title;
		mContent = content;
		mYes = Yes;
		mNo = No;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Dims the screen behind the popup to 0.8 of full darkness, so the popup stands out over
		// the translucent window set in the constructor.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.dialog_delete_popup);

		MilktalkApplication applicationContext = (MilktalkApplication) getContext().getApplicationContext();

		TextView w_tvTitle = (TextView) findViewById(R.id.popup_title);
		TextView w_tvContent = (TextView) findViewById(R.id.popup_content);
		Button w_btYes = (Button) findViewById(R.id.btn_ok);
		Button w_btNo = (Button) findViewById(R.id.btn_cancel);

		w_tvTitle.setText(mTitle);
		w_tvContent.setText(mContent);
		w_btYes.setText(mYes);
		w_btNo.setText(mNo);

		w_btYes.setOnClickListener(this);
		w_btNo.setOnClickListener(this);

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			this.dismiss();
			// A null listener is allowed; the yes button then only closes the popup.
			if (m_listener != null) {
				m_listener.onOK();
			}
			break;

		case R.id.btn_cancel:
			this.dismiss();
		}
	}

}

/*
 * Presents a closing dialog with three toggle buttons, for voice, video and message, plus OK and
 * cancel. onCreate marks all three toggles selected, and each tap on a toggle flips its selected
 * state. OK passes the three states to the listener before dismissing. Back and menu keys are
 * swallowed, so the dialog closes only through its own buttons.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

public class EndDialog extends Dialog implements View.OnClickListener {
	MilktalkApplication m_app = null;

	public interface EndDialogListener {

		void OnOK(boolean voice, boolean video, boolean message);
	}

	private EndDialogListener m_listener;

	private Button btnCancel;
	private Button btnOK;
	private Button  btnVoiceLink;
	private Button  btnVideoLink;
	private Button  btnMessageLink;


	private Activity m_activity;

	public EndDialog(Context context, EndDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		// The context must be an Activity, or this cast throws ClassCastException.
		m_activity = (Activity) context;

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.9f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_end);

		m_app= (MilktalkApplication) getContext().getApplicationContext();

		btnOK = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);

		btnVoiceLink = (Button) findViewById(R.id.btn_voice);
		// Every toggle starts selected, so pressing OK without any taps reports true for all
		// three.
		btnVoiceLink.setSelected(true);

		btnVideoLink = (Button) findViewById(R.id.btn_video);
		btnVideoLink.setSelected(true);

		btnMessageLink = (Button) findViewById(R.id.btn_message);
		btnMessageLink.setSelected(true);


		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnVoiceLink.setOnClickListener(this);
		btnVideoLink.setOnClickListener(this);
		btnMessageLink.setOnClickListener(this);


	}


	/**
	 * Left empty so the back key does not cancel the dialog.
	 */
	@Override
	public void onBackPressed() {

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				// Returning true consumes back and menu; other keys take the normal path.
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			// The selected states are read here; for example, after one tap on video this calls
			// OnOK(true, false, true). The listener runs before dismiss, unlike the other dialogs
			// in this package.
			m_listener.OnOK(btnVoiceLink.isSelected(),btnVideoLink.isSelected(),btnMessageLink.isSelected());
			this.dismiss();

			break;
		case R.id.btn_cancel:
		 	this.dismiss();
			break;

		case R.id.btn_voice:
			 btnVoiceLink.setSelected(!btnVoiceLink.isSelected());
			break;
		case R.id.btn_video:
			btnVideoLink.setSelected(!btnVideoLink.isSelected());
		   break;
		case R.id.btn_message:
			btnMessageLink.setSelected(!btnMessageLink.isSelected());
			break;
		}
	}

}

/*
 * Shows a dimmed popup with a close button and an optional checkbox, and on close reports the
 * checkbox state to the listener. The constructor flag decides whether the checkbox is visible.
 * onCreate applies that flag and wires the close button, and onClick dismisses the dialog before
 * calling onClose.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

public class RankingEventDialog extends Dialog implements View.OnClickListener{

	private Activity m_activity;
	private RankingEventDialogListener m_listener;
	private ImageButton ibClose;
	private CheckBox chk_btn;
	private boolean m_isCheckboxShow;
	/**
	 * The context must be an Activity, since it is cast; isShowCheckbox is read only in onCreate.
	 */
	public RankingEventDialog(Context context, boolean isShowCheckbox, RankingEventDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;
		m_activity = (Activity)context;
		m_isCheckboxShow = isShowCheckbox;
	}
	
	public interface RankingEventDialogListener {
		public void onClose(boolean isChecked);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.dialog_rank_event_menu);
		
		MilktalkApplication appcon = (MilktalkApplication)getContext().getApplicationContext();
		chk_btn = (CheckBox)findViewById(R.id.chk_btn);
		// GONE takes the checkbox out of the layout entirely rather than just hiding it.
		chk_btn.setVisibility(m_isCheckboxShow ? View.VISIBLE : View.GONE);
		ibClose = (ImageButton)findViewById(R.id.ibClose);
		ibClose.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibClose:
			dismiss();
			// isChecked is read even when the checkbox is hidden; the user cannot change it then,
			// so the listener gets the state the checkbox already holds.
			if(m_listener != null)
				m_listener.onClose(chk_btn.isChecked());
			break;	
		}
	}
}

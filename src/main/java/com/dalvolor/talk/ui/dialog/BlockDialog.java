/*
 * Shows a heavily dimmed message dialog with an OK button and an optional event button, and
 * reports presses to a listener. OK and the back key both call OnOK and then dismiss. The event
 * button is shown only when the constructor's event string is "true"; it calls OnEvent and leaves
 * the dialog open.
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

public class BlockDialog extends Dialog implements View.OnClickListener{

	MilktalkApplication m_app = null;

	private BlockDialogListener m_listener = null;

	private Activity m_activity = null;
	private Button btnOK;	
	private Button btnEvent;
	private TextView tvMessage ;
		
	private String message;
	private String event;

	
	public interface BlockDialogListener{
		public void OnOK();
		public void OnEvent();
	}

	public BlockDialog(Context context, 
			String content, String event, 			
			BlockDialogListener listener) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		m_activity = (Activity)context;
		
		message = content;
		// Kept until onCreate, where it decides whether the event button is shown.
		this.event = event;
	}

	@Override
	public void onBackPressed() {
		// Back behaves like OK. m_listener is called here without a null check, so it must be
		// non-null.
		m_listener.OnOK();
		dismiss();
    }
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_block);
        
        m_app = (MilktalkApplication)getContext().getApplicationContext();

        tvMessage = (TextView)findViewById(R.id.popup_message);
        btnOK = (Button)findViewById(R.id.btn_ok);
        btnEvent= (Button)findViewById(R.id.btn_event);


        // Hidden by default, so it appears only through the check below, which also wires its
        // click.
        btnEvent.setVisibility(View.GONE);
        tvMessage.setText(message);
        btnOK.setOnClickListener(this);        

		// The match is exact and case-sensitive: "True" or "1" leaves the button hidden, and a
		// null event throws NullPointerException.
		if(event.equals("true")){
			btnEvent.setVisibility(View.VISIBLE);
			btnEvent.setOnClickListener(this);        
		}
		

    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			m_listener.OnOK();
			dismiss();	
			break;
		case R.id.btn_event:
			// There is no dismiss here, so the dialog stays up after OnEvent.
			m_listener.OnEvent();
			break;

		default:
			break;
		}
		
	}
}

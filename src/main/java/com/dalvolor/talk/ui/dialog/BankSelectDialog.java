/*
 * Shows a translucent picker over a fixed list of 23 bank names and passes the chosen name to a
 * listener. onCreate builds the list and wires three views. Cancel reports onCancel, while both
 * the done text and the close area report onDone with the wheel's current name. Each of them
 * dismisses the dialog before the listener runs.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvolor.talk.R;
import com.dalvolor.talk.ui.widget.MyWheelView;

import java.util.ArrayList;

public class BankSelectDialog extends Dialog implements View.OnClickListener{

	private BankSelectDialogListener m_listener = null;

	private Activity m_activity = null;
	
	private MyWheelView wheel_vw;
	
	public interface BankSelectDialogListener{
		public void onDone(String bankeName);
		public void onCancel();
	}

	public BankSelectDialog(Context context,
			
			BankSelectDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		// Requires an Activity context; otherwise the cast throws ClassCastException.
		m_activity = (Activity)context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_bank_select);

        wheel_vw = (MyWheelView)findViewById(R.id.wheel_view_wv); 
      
        // The order of these calls is the order on the wheel, so index 0 is the first name added.
        ArrayList<String> w_arrBankNames = new ArrayList<String>();
        w_arrBankNames.add("국민은행");
        w_arrBankNames.add("우리은행");
        w_arrBankNames.add("신한은행");
        w_arrBankNames.add("농협은행");
        w_arrBankNames.add("하나은행");
        w_arrBankNames.add("SC은행");
        w_arrBankNames.add("기업은행");
        w_arrBankNames.add("산업은행");
        w_arrBankNames.add("씨티은행");
        w_arrBankNames.add("HSBC은행");
        w_arrBankNames.add("도이치은행");
        w_arrBankNames.add("경남은행");
        w_arrBankNames.add("전북은행");
        w_arrBankNames.add("광주은행");
        w_arrBankNames.add("대구은행");
        w_arrBankNames.add("부산은행");
        w_arrBankNames.add("제주은행");
        w_arrBankNames.add("우체국은행");
        w_arrBankNames.add("새마을금고");
        w_arrBankNames.add("수협은행");        
        w_arrBankNames.add("신협은행");
        w_arrBankNames.add("카카오은행");
        w_arrBankNames.add("케이뱅크");
        
        
        // Called before setItems, with 4 where the age and carrier pickers pass 2.
        wheel_vw.setOffset(4);
        wheel_vw.setItems(w_arrBankNames);
        // The starting index 0 is the first name in the list above.
        wheel_vw.setSeletion(0);
        
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        
		findViewById(R.id.rly_close).setOnClickListener(this);        
        

    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			if( m_listener != null )
				m_listener.onCancel();	
			break;
		case R.id.tv_done:
		// rly_close falls through to the done branch, so closing delivers the current selection to
		// onDone instead of calling onCancel.
		case R.id.rly_close:
			dismiss();
			
			// A null listener means the dialog only closes and no name is reported.
			if( m_listener != null )
				m_listener.onDone(wheel_vw.getSeletedItem());
			
			break;

		default:
			break;
		}
		
	}
}

/*
 * Shows a wheel picker of six carrier labels and returns the chosen label string to a listener.
 * Cancel reports onCancel. The done text and the close area both report onDone with the current
 * label, each after dismissing the dialog.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvolor.talk.R;
import com.dalvolor.talk.ui.widget.CommuniSheelView;

import java.util.ArrayList;

public class CommuniSelectDialog extends Dialog implements View.OnClickListener{

	private CommuniSelectDialogListener m_listener = null;

	private Activity m_activity = null;
	
	private CommuniSheelView wheel_vw;
	
	public interface CommuniSelectDialogListener{
		/**
		 * Receives the label exactly as it was added to the wheel, trailing space included.
		 */
		public void onDone(String carrierCode);
		public void onCancel();
	}

	public CommuniSelectDialog(Context context,
			
			CommuniSelectDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		m_activity = (Activity)context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_communi_select);

        wheel_vw = (CommuniSheelView)findViewById(R.id.wheel_view_wv); 
      
        // Holds carrier labels despite its name.
        ArrayList<String> w_arrBankNames = new ArrayList<String>();
        w_arrBankNames.add("KT");
        w_arrBankNames.add("SK");
        w_arrBankNames.add("LG U+");
        // These three differ from the first three only by a trailing space. Index 0 and index 3
        // therefore give different strings to onDone, and a caller that compares labels must keep
        // the space.
        w_arrBankNames.add("KT ");
        w_arrBankNames.add("SK ");
        w_arrBankNames.add("LG U+ ");
        
        wheel_vw.setOffset(2);
        wheel_vw.setItems(w_arrBankNames);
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
		// Falls through, so closing also delivers the current label instead of cancelling.
		case R.id.rly_close:
			dismiss();
			if( m_listener != null )
				m_listener.onDone(wheel_vw.getSeletedItem());

			break;

		default:
			break;
		}
		
	}
}

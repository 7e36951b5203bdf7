/*
 * Shows a translucent picker dialog whose wheel lists ages 20 through 60 as strings, and reports
 * the choice to a listener. onCreate fills the wheel, and each of the two text buttons dismisses
 * the dialog before calling onCancel or onDone with the wheel's current item.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvolor.talk.R;
import com.dalvolor.talk.ui.widget.WheelView;

import java.util.ArrayList;

public class AgeSelectDialog extends Dialog implements View.OnClickListener{

	private AgeSelectDialogListener m_listener = null;

	private Activity m_activity = null;
	
	private WheelView wheel_vw;
	
	public interface AgeSelectDialogListener{
		public void onDone(String age);
		public void onCancel();
	}

	public AgeSelectDialog(Context context, AgeSelectDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		m_activity = (Activity)context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dims whatever lies behind the dialog, at 0.8 on a scale where 0 is no dimming and 1 is
        // fully dark.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_age_select);

        wheel_vw = (WheelView)findViewById(R.id.wheel_view_wv); 
      
        ArrayList<String> w_lstAges = new ArrayList<String>();
        
        // The bounds are inclusive, giving 41 entries: "20" at index 0 up to "60" at index 40.
        for( int j=20; j<=60; j++ )
        {
        	w_lstAges.add(String.format("%d", j));
        }
        
        wheel_vw.setOffset(2);
        wheel_vw.setItems(w_lstAges);
        // Called with index 0, the position of "20" in the list.
        wheel_vw.setSeletion(0);
        
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        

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
			// The dialog is dismissed first, and then the listener gets the selected string, such
			// as "35"; with a null listener the dialog only closes.
			dismiss();
			if( m_listener != null )
				m_listener.onDone(wheel_vw.getSeletedItem());
			break;
		default:
			break;
		}
		
	}
}

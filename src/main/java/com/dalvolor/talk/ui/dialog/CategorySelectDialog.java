/*
 * Shows a wheel picker of categories and reports the chosen position, not its text, to a listener.
 * The list depends on m_Type at the time onCreate runs. Type 1 gives five fixed inquiry
 * categories, and any other value gives the first four names from CategoryInfo. Cancel and done
 * each dismiss the dialog before notifying the listener.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvolor.talk.R;
import com.dalvolor.talk.data.CategoryInfo;
import com.dalvolor.talk.ui.widget.WheelView;

import java.util.ArrayList;

public class CategorySelectDialog extends Dialog implements View.OnClickListener{

	private static final String[] QUESTION_CATEGORIE = 
		new String[] {"결제 관련 문의", "환급신청,기프티콘신청 문의", "포인트&캐시", "시스템 문의", "기타 문의"};

	
	private CategorySelectDialogListener m_listener = null;

	private Activity m_activity = null;
	
	private WheelView wheel_vw;
	
	/**
	 * Defaults to 0, which selects the CategoryInfo list.
	 */
	private int m_Type = 0;
	
	public interface CategorySelectDialogListener{
		public void onDone(int index);
		public void onCancel();
	}

	public CategorySelectDialog(Context context, CategorySelectDialogListener listener) {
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

        setContentView(R.layout.dialog_category_select);

        wheel_vw = (WheelView)findViewById(R.id.wheel_view_wv); 
      
        ArrayList<String> w_lstCategories = new ArrayList<String>();
        
        // onCreate runs once, on the first show() or create(), so setType only matters if it is
        // called before then.
        if( m_Type == 1 )
        {
	        // The bound 5 matches QUESTION_CATEGORIE's length, so every entry is added in array
	        // order.
	        for( int j=0; j<5; j++ )
	        {
	        	w_lstCategories.add(QUESTION_CATEGORIE[j]);
	        }
	        
	        wheel_vw.setOffset(2);
	        wheel_vw.setItems(w_lstCategories);
	        wheel_vw.setSeletion(0);
        }
        else{
        	
	        // Indices 0 to 3 go to CategoryInfo.getCategoryName in order, so wheel position j
	        // holds category j.
	        for( int j=0; j<4; j++ )
	        {
	        	w_lstCategories.add(CategoryInfo.getCategoryName(j));
	        }
	        
	        wheel_vw.setOffset(1);
	        wheel_vw.setItems(w_lstCategories);
	        wheel_vw.setSeletion(0);
        }
        
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        

    }
	
	/**
	 * Takes effect only if called before onCreate builds the wheel.
	 */
	public void setType( int type )
	{
		m_Type = type;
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
			dismiss();
			if( m_listener != null )
				m_listener.onDone(wheel_vw.getSeletedIndex());
			break;
		default:
			break;
		}
		
	}
}

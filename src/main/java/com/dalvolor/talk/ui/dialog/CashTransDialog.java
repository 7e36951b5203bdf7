/*
 * Shows the user's cash and points and offers five fixed point amounts, from 1,000 to 30,000, for
 * conversion to cash. A button press checks the amount against the UserInfo's Points. With too few
 * points a short toast appears; otherwise a second, confirming dialog opens. Only when that
 * dialog's onOK fires does this dialog dismiss and hand the amount to onPointTrans. The code here
 * changes no balance itself.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;

import java.text.NumberFormat;
import java.util.Locale;

public class CashTransDialog extends Dialog implements View.OnClickListener{

	private CashTransDialogListener m_listener = null;

	private RelativeLayout rly_close;
	
	private TextView m_txtCash;
	private TextView m_txtPoint;
	
	private Button m_btTrans1000;
	private Button m_btTrans3000;
	private Button m_btTrans5000;
	private Button m_btTrans10000;
	private Button m_btTrans30000;
	
	private Activity  m_activity = null;
	private UserInfo m_pUserInfo = null;
	
	public interface CashTransDialogListener{
		public void onPointTrans(int point);
	}

	public CashTransDialog(Context context,
			UserInfo userinfo,			
			CashTransDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		m_activity = (Activity)context;
		
		// The UserInfo is read in onCreate for display and read again on each click for the
		// balance check.
		m_pUserInfo = userinfo;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_cash_trans);

 		MilktalkApplication app = (MilktalkApplication)getContext().getApplicationContext();

		rly_close = (RelativeLayout)findViewById(R.id.rly_popup_close);
		rly_close.setOnClickListener(this);
		
		m_txtCash = (TextView)findViewById(R.id.log_txt_cash);
		// %,d inserts grouping separators, so 12345 shows as 12,345 in locales that group with
		// commas.
		m_txtCash.setText(String.format("%,d", m_pUserInfo.Cash));
		
		m_txtPoint = (TextView)findViewById(R.id.log_txt_point);
		m_txtPoint.setText(String.format("%,d", m_pUserInfo.Points));
		
		m_btTrans1000 = (Button)findViewById(R.id.bt_trans1000);
		m_btTrans1000.setOnClickListener(this);
		
		m_btTrans3000 = (Button)findViewById(R.id.bt_trans3000);
		m_btTrans3000.setOnClickListener(this);
		
		m_btTrans5000 = (Button)findViewById(R.id.bt_trans5000);
		m_btTrans5000.setOnClickListener(this);
		
		m_btTrans10000 = (Button)findViewById(R.id.bt_trans10000);
		m_btTrans10000.setOnClickListener(this);
		
		m_btTrans30000 = (Button)findViewById(R.id.bt_trans30000);
		m_btTrans30000.setOnClickListener(this);
 

    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_trans1000:
			// The test is strictly less-than, so exactly 1000 points is enough. With 2500 points
			// the 1000 button passes and the 3000 button shows the toast.
			if( m_pUserInfo.Points < 1000 )
				Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
			else
				showConfirmDialog(1000);
			break;
		case R.id.bt_trans3000:
			if( m_pUserInfo.Points < 3000 )
				Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
			else
				showConfirmDialog(3000);
			break;			
		case R.id.bt_trans5000:
			if( m_pUserInfo.Points < 5000 )
				Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
			else
				showConfirmDialog(5000);
			break;
		case R.id.bt_trans10000:
			if( m_pUserInfo.Points < 10000 )
				Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
			else
				showConfirmDialog(10000);
			break;
		case R.id.bt_trans30000:
			if( m_pUserInfo.Points < 30000 )
				Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
			else
				showConfirmDialog(30000);
			break;
		// Closing here reports nothing to the listener.
		case R.id.rly_popup_close:
			dismiss();
			break;
		}
		
	}

	/**
	 * point is final so the anonymous listener below can read it when onOK runs later.
	 */
	private void showConfirmDialog(final int point )
	{
		// Locale.US fixes comma grouping whatever the device locale, so 10000 becomes "10,000".
		String content = String.format("%s포인트를 캐시로\n전환하시겠습니까?", NumberFormat.getNumberInstance(Locale.US).format(point));
		
		DeletePopupDialog dialog = new DeletePopupDialog(m_activity, "알림", content, "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
			
			@Override
			public void onOK() {
				// This dismisses the transfer dialog itself, then reports the amount; a null
				// listener means nothing is reported.
				CashTransDialog.this.dismiss();	
				if( m_listener != null )
				{
					m_listener.onPointTrans(point);
				}
			}
		});
		
		dialog.show();
	}
}

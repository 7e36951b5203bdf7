/*
 * Shows a popup with the user's current cash and points, and five buttons that turn 100, 500,
 * 1,000, 5,000 or 10,000 cash into points. onCreate fills in the two balances and wires the close
 * view and the buttons to onClick. Each button first checks the user's Cash against its amount and
 * shows a toast if Cash is too low. Otherwise showConfirmDialog opens a second confirmation popup,
 * and only that popup's OK callback closes this dialog and reports the amount to the listener.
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

public class PointTransDialog extends Dialog implements View.OnClickListener{

	private Activity m_activity;
	private PointTransDialogListener m_listener;
	private RelativeLayout rly_close;
	private UserInfo m_pUserInfo;
	private TextView m_txtCash;
	private TextView m_txtPoint;
	private Button m_btTrans100;
	private Button m_btTrans500;
	private Button m_btTrans1000;
	private Button m_btTrans5000;
	private Button m_btTrans10000;
	
	public PointTransDialog(Context context, UserInfo userinfo, PointTransDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;
		// The context must be an Activity, because this cast throws ClassCastException otherwise.
		m_activity = (Activity)context;
		m_pUserInfo = userinfo;
	}
	
	public interface PointTransDialogListener {
		public void onPointTrans(int cash);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.9f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.dialog_point_trans);
		
		MilktalkApplication appcon = (MilktalkApplication)getContext().getApplicationContext();
		rly_close = (RelativeLayout)findViewById(R.id.rly_popup_close);
		rly_close.setOnClickListener(this);
		
		m_txtCash = (TextView)findViewById(R.id.log_txt_cash);
		// The %,d format groups digits with the default locale's separator, so 12345 shows as
		// 12,345 in a US locale. Cash and Points must be integral values for %d.
		String formatted = String.format("%,d", m_pUserInfo.Cash);
		m_txtCash.setText(formatted);
		
		m_txtPoint = (TextView)findViewById(R.id.log_txt_point);
		formatted = String.format("%,d", m_pUserInfo.Points);
		m_txtPoint.setText(formatted);
		
		m_btTrans100 = (Button)findViewById(R.id.bt_trans100);
		m_btTrans100.setOnClickListener(this);
		m_btTrans500 = (Button)findViewById(R.id.bt_trans500);
		m_btTrans500.setOnClickListener(this);
		m_btTrans1000 = (Button)findViewById(R.id.bt_trans1000);
		m_btTrans1000.setOnClickListener(this);
		m_btTrans5000 = (Button)findViewById(R.id.bt_trans5000);
		m_btTrans5000.setOnClickListener(this);
		m_btTrans10000 = (Button)findViewById(R.id.bt_trans10000);
		m_btTrans10000.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rly_popup_close:
			dismiss();
			break;
		// Each amount case compares Cash with its own amount, and an equal amount is enough: Cash
		// 500 passes the 500 button but fails the 1000 button. The return on a shortfall skips the
		// confirmation popup.
		case R.id.bt_trans100:
			if(m_pUserInfo.Cash < 100){
				Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			showConfirmDialog(100);
			break;
		case R.id.bt_trans500:
			if(m_pUserInfo.Cash < 500){
				Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			showConfirmDialog(500);
			break;
		case R.id.bt_trans1000:
			if(m_pUserInfo.Cash < 1000){
				Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			showConfirmDialog(1000);
			break;
		case R.id.bt_trans5000:
			if(m_pUserInfo.Cash < 5000){
				Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			showConfirmDialog(5000);
			break;
		case R.id.bt_trans10000:
			if(m_pUserInfo.Cash < 10000){
				Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			showConfirmDialog(10000);
			break;
		}
	}

	/**
	 * cash is final so the anonymous listener can capture it. NumberFormat with Locale.US uses
	 * commas whatever the device locale, so 10000 appears as 10,000 in the question.
	 */
	private void showConfirmDialog(final int cash){
		String content;
		content = String.format("%s캐시를 포인트로\n전환하시겠습니까?", NumberFormat.getNumberInstance(Locale.US).format(cash));
		DeletePopupDialog dialog = new DeletePopupDialog(m_activity, "알림", content, "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
			@Override
			public void onOK() {
				PointTransDialog.this.dismiss();
				if(m_listener != null)
					m_listener.onPointTrans(cash);
			}
		});
		dialog.show();
	}
}

/*
 * Shows a translucent popup where the user picks one of six gift options for the given user and
 * sends it. onCreate builds a two-colour heading from the user's nickname and age, looks up the
 * close view, the send view and the six option views, and routes all their clicks to onClick.
 * Tapping an option stores its value (1, 3, 5, 10, 15 or 20) in m_selectJewel and restyles all six
 * rows so that only the tapped one looks selected. Send dismisses the dialog and passes that value
 * to the listener, or shows a toast if no option has been picked yet.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;

/**
 * The dialog is its own click listener, so onClick dispatches every clickable view by its id.
 */
public class PointJewelDialog extends Dialog implements View.OnClickListener{

	/**
	 * The constructor casts the passed context to Activity, so it must be an Activity or
	 * construction throws ClassCastException; it is used for resources and toasts.
	 */
	private Activity m_activity;
	/**
	 * May be null; onClick checks it before calling onSend.
	 */
	private PointJewelDialogListener m_listener;
	private RelativeLayout m_rlyClose;
	private RelativeLayout m_rlySend;
	/**
	 * Supplies NickName and Age for the heading, read in onCreate, so it must be non-null by the
	 * time the dialog is shown.
	 */
	private UserInfo m_pUserInfo;
	
	private TextView m_tvComment;
	/**
	 * -1 means no option is chosen, and send only goes ahead while this is positive. The six rows
	 * set it to 1, 3, 5, 10, 15 and 20, in row order.
	 */
	private int m_selectJewel = -1;
	
	/**
	 * Each option is a row layout plus three text views, a value and two captions, which
	 * setPointBtnSelected and setPointBtnUnSelected recolour together.
	 */
	private RelativeLayout m_rlyPoint1;
	private TextView m_tvPoint1Val;
	private TextView m_tvPoint1Txt1;
	private TextView m_tvPoint1Txt2;
	
	private RelativeLayout m_rlyPoint2;
	private TextView m_tvPoint2Val;
	private TextView m_tvPoint2Txt1;
	private TextView m_tvPoint2Txt2;
	
	private RelativeLayout m_rlyPoint3;
	private TextView m_tvPoint3Val;
	private TextView m_tvPoint3Txt1;
	private TextView m_tvPoint3Txt2;

	private RelativeLayout m_rlyPoint4;
	private TextView m_tvPoint4Val;
	private TextView m_tvPoint4Txt1;
	private TextView m_tvPoint4Txt2;
	
	private RelativeLayout m_rlyPoint5;
	private TextView m_tvPoint5Val;
	private TextView m_tvPoint5Txt1;
	private TextView m_tvPoint5Txt2;
	
	private RelativeLayout m_rlyPoint6;
	private TextView m_tvPoint6Val;
	private TextView m_tvPoint6Txt1;
	private TextView m_tvPoint6Txt2;
	
	public PointJewelDialog(Context context, UserInfo pUser, PointJewelDialogListener listener) {
		// The translucent no-title theme lets the layout draw its own popup frame over the dimmed
		// screen behind it.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;
		m_activity = (Activity)context;
		m_pUserInfo = pUser;
	}
	
	public interface PointJewelDialogListener {
		public void onSend(int jewelKind);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A new LayoutParams with FLAG_DIM_BEHIND and dimAmount 0.8 is applied to the window, so
		// whatever lies behind the popup is darkened to 80%.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		// The views are looked up only after setContentView, because findViewById has no content
		// to search before it.
		setContentView(R.layout.dialog_jewel);
		
		MilktalkApplication appcon = (MilktalkApplication)getContext().getApplicationContext();
		m_tvComment = (TextView)findViewById(R.id.tv_favor_comment);
		// The heading is made of two spans: the nickname in red and the age suffix in gray. A
		// SpannableStringBuilder joins them so each part keeps its own colour; for Age 25 the
		// suffix reads "(25세)님에게 선물하세요.".
		Spannable w_sp1 = new SpannableString(m_pUserInfo.NickName);
		w_sp1.setSpan(new ForegroundColorSpan(m_activity.getResources().getColor(R.color.red_fc0202)), 0, w_sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The %d format needs Age to be an integral value; otherwise String.format throws
		// IllegalFormatConversionException.
		Spannable w_sp2 = new SpannableString(String.format("(%d세)님에게 선물하세요.", m_pUserInfo.Age));
		w_sp2.setSpan(new ForegroundColorSpan(m_activity.getResources().getColor(R.color.text_gray_color)), 0, w_sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder w_sp = new SpannableStringBuilder(w_sp1);
		w_sp.append(w_sp2);
		
		m_tvComment.setText(w_sp);
		
		m_rlyClose = (RelativeLayout)findViewById(R.id.rly_close);
		m_rlySend = (RelativeLayout)findViewById(R.id.rly_send);
		m_rlyClose.setOnClickListener(this);
		m_rlySend.setOnClickListener(this);
		
		m_rlyPoint1 = (RelativeLayout)findViewById(R.id.rly_point1);
		m_tvPoint1Val = (TextView)findViewById(R.id.tv_point1_val);
		m_tvPoint1Txt1 = (TextView)findViewById(R.id.tv_point1_txt1);
		m_tvPoint1Txt2 = (TextView)findViewById(R.id.tv_point1_txt2);
		
		m_rlyPoint2 = (RelativeLayout)findViewById(R.id.rly_point2);
		m_tvPoint2Val = (TextView)findViewById(R.id.tv_point2_val);
		m_tvPoint2Txt1 = (TextView)findViewById(R.id.tv_point2_txt1);
		m_tvPoint2Txt2 = (TextView)findViewById(R.id.tv_point2_txt2);
		
		m_rlyPoint3 = (RelativeLayout)findViewById(R.id.rly_point3);
		m_tvPoint3Val = (TextView)findViewById(R.id.tv_point3_val);
		m_tvPoint3Txt1 = (TextView)findViewById(R.id.tv_point3_txt1);
		m_tvPoint3Txt2 = (TextView)findViewById(R.id.tv_point3_txt2);
		
		m_rlyPoint4 = (RelativeLayout)findViewById(R.id.rly_point4);
		m_tvPoint4Val = (TextView)findViewById(R.id.tv_point4_val);
		m_tvPoint4Txt1 = (TextView)findViewById(R.id.tv_point4_txt1);
		m_tvPoint4Txt2 = (TextView)findViewById(R.id.tv_point4_txt2);
		
		m_rlyPoint5 = (RelativeLayout)findViewById(R.id.rly_point5);
		m_tvPoint5Val = (TextView)findViewById(R.id.tv_point5_val);
		m_tvPoint5Txt1 = (TextView)findViewById(R.id.tv_point5_txt1);
		m_tvPoint5Txt2 = (TextView)findViewById(R.id.tv_point5_txt2);
		
		m_rlyPoint6 = (RelativeLayout)findViewById(R.id.rly_point6);
		m_tvPoint6Val = (TextView)findViewById(R.id.tv_point6_val);
		m_tvPoint6Txt1 = (TextView)findViewById(R.id.tv_point6_txt1);
		m_tvPoint6Txt2 = (TextView)findViewById(R.id.tv_point6_txt2);
		
		// Until a row is tapped none is shown as selected, since m_selectJewel starts at -1 and
		// nothing here calls setPointBtnSelected.
		m_rlyPoint1.setOnClickListener(this);
		m_rlyPoint2.setOnClickListener(this);
		m_rlyPoint3.setOnClickListener(this);
		m_rlyPoint4.setOnClickListener(this);
		m_rlyPoint5.setOnClickListener(this);
		m_rlyPoint6.setOnClickListener(this);
	}
	
	/**
	 * Marks a row as chosen: setSelected(true) lets any state-based background on the row show its
	 * selected look, and all three texts turn white.
	 */
	private void setPointBtnSelected(RelativeLayout rly, TextView tvVal, TextView tvTxt1, TextView tvTxt2){
		rly.setSelected(true);
		tvVal.setTextColor(m_activity.getResources().getColor(R.color.white));
		tvTxt1.setTextColor(m_activity.getResources().getColor(R.color.white));
		tvTxt2.setTextColor(m_activity.getResources().getColor(R.color.white));
	}
	
	/**
	 * Puts a row back to its unselected look: the value text in the red text colour and both
	 * captions in black.
	 */
	private void setPointBtnUnSelected(RelativeLayout rly, TextView tvVal, TextView tvTxt1, TextView tvTxt2){
		rly.setSelected(false);
		tvVal.setTextColor(m_activity.getResources().getColor(R.color.text_red_color));
		tvTxt1.setTextColor(m_activity.getResources().getColor(R.color.black));
		tvTxt2.setTextColor(m_activity.getResources().getColor(R.color.black));
	}
	
	@Override
	public void onClick(View v) {
		// Any view id not listed in this switch falls through without effect.
		switch(v.getId()){
		case R.id.rly_close:
			dismiss();
			break;
		// Each option case first stores its value, then selects its own row and unselects the
		// other five, so only one row is highlighted after any tap. For example, tapping the
		// fourth row sets 10 and leaves rows 1 to 3, 5 and 6 in the unselected colours.
		case R.id.rly_point1:
			m_selectJewel = 1;
			setPointBtnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
			break;
		case R.id.rly_point2:
			m_selectJewel = 3;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
			setPointBtnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
			break;
		case R.id.rly_point3:
			m_selectJewel = 5;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
			setPointBtnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
			break;
		case R.id.rly_point4:
			m_selectJewel = 10;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
			setPointBtnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
			break;
		case R.id.rly_point5:
			m_selectJewel = 15;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
			setPointBtnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
			break;
		case R.id.rly_point6:
			m_selectJewel = 20;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
			setPointBtnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
			break;
		case R.id.rly_send:
			// A value is present only after an option tap; with the initial -1 the dialog stays
			// open and only a toast appears. The dialog is dismissed before onSend, so the
			// listener runs while the dialog is already closing.
			if(m_selectJewel > 0) {
				dismiss();
				if(m_listener != null)
					m_listener.onSend(m_selectJewel);
			} else {
				Toast.makeText(m_activity, "선물할 보석을 선택해주세요.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}

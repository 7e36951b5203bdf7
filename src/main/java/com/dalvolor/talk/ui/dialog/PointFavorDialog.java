/*
 * Shows a dimmed, full-screen dialog where the user picks one of six fixed point amounts to send
 * to the user described by the given UserInfo. onCreate builds a two-colour header from that
 * user's nickname and age, starts a frame animation, and routes clicks from the close button, the
 * send button and six point tiles into onClick. onClick keeps m_selectPoint matched to the one
 * highlighted tile. Send passes that amount to the listener only once a tile has been chosen. The
 * constructor's context must be an Activity, because it is cast and later used for resources and
 * the toast.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;

/**
 * Acts as its own click listener, so every wired view is told apart by its id in onClick.
 */
public class PointFavorDialog extends Dialog implements
		View.OnClickListener {
	private PointFavorDialogListener m_listener;
	private Activity m_activity;
	private UserInfo m_pUserInfo;
	
	private RelativeLayout  m_rlySend;
	private RelativeLayout  m_rlyClose;
	
	private TextView 		m_tvComment;
	private RelativeLayout  m_rlyPoint1;
	private RelativeLayout  m_rlyPoint2;
	private RelativeLayout  m_rlyPoint3;
	private RelativeLayout  m_rlyPoint4;
	private RelativeLayout  m_rlyPoint5;
	private RelativeLayout  m_rlyPoint6;
	
	private TextView 		m_tvPointVal1;
	private TextView 		m_tvPointVal2;
	private TextView 		m_tvPointVal3;
	private TextView 		m_tvPointVal4;
	private TextView 		m_tvPointVal5;
	private TextView 		m_tvPointVal6;
	
	private TextView 		m_tvPointTxt1;
	private TextView 		m_tvPointTxt2;
	private TextView 		m_tvPointTxt3;
	private TextView 		m_tvPointTxt4;
	private TextView 		m_tvPointTxt5;
	private TextView 		m_tvPointTxt6;
	
	/**
	 * Holds -1 until a tile is tapped; the send branch treats any value of zero or below as
	 * "nothing chosen".
	 */
	private int             m_selectPoint 	= -1;
	private ImageView       m_ivFavor;
	
	/**
	 * Callback for the chosen amount; with the shown tiles it receives only 100, 300, 500, 1000,
	 * 3000 or 5000.
	 */
	public interface PointFavorDialogListener {
		public void onSend(int point);

	}
	
	/**
	 * The translucent, title-less theme lets the dimmed window set in onCreate show through, and
	 * the unchecked cast throws ClassCastException for a non-Activity context.
	 */
	public PointFavorDialog(Context context, UserInfo pUserInfo, PointFavorDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);		
		m_listener 		= listener;
		m_activity = (Activity)context;
		m_pUserInfo = pUserInfo;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A fresh LayoutParams is applied to the window, so FLAG_DIM_BEHIND with 0.8 dim darkens
		// the screen behind the dialog to 80 percent.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_favor);
		
		MilktalkApplication w_Application 		= (MilktalkApplication)this.getContext().getApplicationContext(); 	
		
		// Nickname in blue followed by the age line in gray
		m_tvComment = (TextView)findViewById(R.id.tv_favor_comment);		
		Spannable 			 w_sp1		= new SpannableString(m_pUserInfo.NickName);	    
	    w_sp1.setSpan(new ForegroundColorSpan(m_activity.getResources().getColor(R.color.text_blue_color)), 0, w_sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    // The age goes in through %d, so Age must be an integer type; for example, an Age of 25
	    // yields text beginning "(25세)".
	    Spannable 			 w_sp2		= new SpannableString(String.format("(%d세)님에게 선물하세요.", m_pUserInfo.Age));	    
	    w_sp2.setSpan(new ForegroundColorSpan(m_activity.getResources().getColor(R.color.text_gray_color)), 0, w_sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
	    
	    SpannableStringBuilder w_sp; 
	    // The builder keeps each part's own colour span, so only the nickname is blue and the rest
	    // is gray.
	    w_sp  = new SpannableStringBuilder(w_sp1);
	    w_sp.append(w_sp2);
	    
	    m_tvComment.setText(w_sp);
	    		
		m_rlyClose		= (RelativeLayout)findViewById(R.id.rly_close);	
		
		m_rlySend		= (RelativeLayout)findViewById(R.id.rly_send);
		m_rlyClose.setOnClickListener(this);	
		m_rlySend.setOnClickListener(this);
		
		m_rlyPoint1		= (RelativeLayout)findViewById(R.id.rly_point1);	
		m_tvPointVal1   = (TextView)findViewById(R.id.tv_point_val1);
		m_tvPointTxt1   = (TextView)findViewById(R.id.tv_point_txt1);
		
		m_rlyPoint2		= (RelativeLayout)findViewById(R.id.rly_point2);	
		m_tvPointVal2   = (TextView)findViewById(R.id.tv_point_val2);
		m_tvPointTxt2   = (TextView)findViewById(R.id.tv_point_txt2);
		
		m_rlyPoint3		= (RelativeLayout)findViewById(R.id.rly_point3);	
		m_tvPointVal3   = (TextView)findViewById(R.id.tv_point_val3);
		m_tvPointTxt3   = (TextView)findViewById(R.id.tv_point_txt3);
		
		m_rlyPoint4		= (RelativeLayout)findViewById(R.id.rly_point4);	
		m_tvPointVal4   = (TextView)findViewById(R.id.tv_point_val4);
		m_tvPointTxt4   = (TextView)findViewById(R.id.tv_point_txt4);		
		
		m_rlyPoint5		= (RelativeLayout)findViewById(R.id.rly_point5);	
		m_tvPointVal5   = (TextView)findViewById(R.id.tv_point_val5);
		m_tvPointTxt5   = (TextView)findViewById(R.id.tv_point_txt5);	
		
		m_rlyPoint6		= (RelativeLayout)findViewById(R.id.rly_point6);	
		m_tvPointVal6   = (TextView)findViewById(R.id.tv_point_val6);
		m_tvPointTxt6   = (TextView)findViewById(R.id.tv_point_txt6);	
		
		m_ivFavor		= (ImageView)findViewById(R.id.iv_favor);
		// The cast to AnimationDrawable holds only if this background resource is an animation
		// drawable; the animation starts as soon as the dialog is created.
		m_ivFavor.setBackgroundResource(R.drawable.xml_ing_ani_gift);
        AnimationDrawable frameAni = (AnimationDrawable) m_ivFavor.getBackground();
        frameAni.start();      
	
		// Tile listeners are set after all tile views and their text views are found, since
		// onClick touches all six sets together.
		m_rlyPoint1.setOnClickListener(this);	
		m_rlyPoint2.setOnClickListener(this);	
		m_rlyPoint3.setOnClickListener(this);	
		m_rlyPoint4.setOnClickListener(this);	
		m_rlyPoint5.setOnClickListener(this);	
		m_rlyPoint6.setOnClickListener(this);	
	}


	/**
	 * Marks a tile as chosen: the layout's selected state is set and both its value and label
	 * texts turn white.
	 */
	private void setPointBtnSelected(RelativeLayout pRootLy, TextView pTv1, TextView pTv2){
		pRootLy.setSelected(true);
		pTv1.setTextColor(m_activity.getResources().getColor(R.color.white));
		pTv2.setTextColor(m_activity.getResources().getColor(R.color.white));
	}
	/**
	 * Puts a tile back to its default look: the value text is red and the label text is black.
	 */
	private void setPointBtnUnSelected(RelativeLayout pRootLy, TextView pTv1, TextView pTv2){
		pRootLy.setSelected(false);
		pTv1.setTextColor(m_activity.getResources().getColor(R.color.text_red_color));
		pTv2.setTextColor(m_activity.getResources().getColor(R.color.black));
	}
	/**
	 * Each tile case selects its own tile and clears the other five, so at most one tile ever
	 * looks selected and it always matches m_selectPoint.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		// Closing sends nothing to the listener, whatever was selected.
		case R.id.rly_close:	
			dismiss();
			break;

		// Tile 1 maps to 100; the later tiles map to 300, 500, 1000, 3000 and 5000 in order.
		case R.id.rly_point1:
			m_selectPoint = 100;
			setPointBtnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
			break;
			
		case R.id.rly_point2:
			m_selectPoint = 300;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
			setPointBtnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
			break;
			
		case R.id.rly_point3:
			m_selectPoint = 500;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
			setPointBtnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
			break;			
		
		case R.id.rly_point4:
			m_selectPoint = 1000;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
			setPointBtnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
			break;			
		// Tapping a different tile simply overwrites the amount; for example, tile 2 then tile 5
		// leaves 3000.
		case R.id.rly_point5:
			m_selectPoint = 3000;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
			setPointBtnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
			setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
			break;			
		case R.id.rly_point6:
			m_selectPoint = 5000;
			setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
			setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
			setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
			setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
			setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
			setPointBtnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
			break;						
		// For example, tapping tile 3 and then send dismisses the dialog and calls onSend(500);
		// with no tile tapped the value is still -1, so a toast asks for a choice and the dialog
		// stays open.
		case R.id.rly_send:
			if(m_selectPoint > 0){
				// The dialog is dismissed before the callback runs, so the listener acts after the
				// dialog has been closed.
				dismiss();
				if (m_listener != null) {					
					m_listener.onSend(m_selectPoint);
				}
			}else{
				Toast.makeText(m_activity, "선물할 포인트를 선택해주세요.", Toast.LENGTH_SHORT).show();
			}
			
			
			
			break;
		}
	}
}

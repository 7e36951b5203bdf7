/*
 * Shows a modal countdown while a voice call to another user connects, with that user's photo,
 * nickname, age, distance and like count over a looping frame animation. onCreate fills the views,
 * marks the current user busy through the network layer, sets the app's voice-call flag and starts
 * a Handler that ticks once per second. The ticks count mSeconds down from 20: at 13 the direct
 * voice request goes out over XMPP, and at 0 the loop stops and the listener's onTimeClose is
 * called. Cancel stops the loop and calls onClose, while rank and like taps send requests and
 * toast the result.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.Const;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.widget.CircledNetworkImageView;
import com.dalvolor.talk.xmpp.XmppEndPoint;

public class VoiceConnectingDialog extends Dialog implements View.OnClickListener, Const {
	/**
	 * Callbacks to the owner: onClose after the user presses cancel, onTimeClose when the
	 * countdown reaches zero.
	 */
	public interface VoiceConnectingDialogListener {
		void onClose();

		void onTimeClose();
	}

	private VoiceConnectingDialogListener m_listener;
	private Activity m_activity;
	private UserInfo  m_pUserInfo = null;

	private TextView   m_tvlikeCount = null;
	private TextView   tv_title   = null;   	
	private TextView   m_tvNickname = null;
	private TextView   m_tvContent  = null;
	private TextView   m_tvDistance = null;
	private TextView   tv_second   = null;	
	private TextView   m_tvAge = null;
	
	/**
	 * Seconds left on the countdown, shown on each tick and lowered by one per tick until it
	 * reaches zero.
	 */
	private int mSeconds = 20;
	private MilktalkApplication m_app = null;
	private CircledNetworkImageView m_ivProfile = null;
	private ImageView m_iv_dlg_top = null;
	
	public VoiceConnectingDialog(Context context, UserInfo pUserInfo, VoiceConnectingDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;	
		// The context must be an Activity, or this cast throws.
		m_activity = (Activity) context;
		m_pUserInfo = pUserInfo;
		m_app = (MilktalkApplication)m_activity.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);

		// Replaces the window attributes so that the screen behind the dialog is dimmed to 80%.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.dialog_voice_connecting);

		MilktalkApplication w_app = (MilktalkApplication) getContext().getApplicationContext();

		m_ivProfile = (CircledNetworkImageView) findViewById(R.id.niv_user);
		m_tvNickname   = (TextView) findViewById(R.id.tv_name);
		m_tvContent   = (TextView) findViewById(R.id.tv_content);		
		m_tvAge = (TextView) findViewById(R.id.tv_age);
		m_tvlikeCount = (TextView) findViewById(R.id.tv_like_count);
		m_tvDistance = (TextView) findViewById(R.id.tv_distance);
		tv_second = (TextView) findViewById(R.id.tv_second);

		m_iv_dlg_top = (ImageView) findViewById(R.id.iv_dlg_top);
		m_iv_dlg_top.setBackgroundResource(R.drawable.xml_ani_connect);
		// The cast needs the background drawable to be a frame animation, which is then started.
		AnimationDrawable frameAni = (AnimationDrawable) m_iv_dlg_top.getBackground();
		frameAni.start();          

		m_tvNickname.setText(m_pUserInfo.NickName);
		m_tvContent.setText(m_pUserInfo.Motto);
		m_tvAge.setText(m_pUserInfo.Age+"세");

		// Status 0 shows only the checking placeholder and loads no photo; other statuses set a
		// placeholder by sex, then load PhotoURL.
		if(m_pUserInfo.ProfileCheckStatus == 0) // 심사	
		{			
			m_ivProfile.setDefaultImageResId(R.drawable.ic_image_checking_right);
		}		
		else
		{
			if(m_pUserInfo.Sex == 0)
				m_ivProfile.setDefaultImageResId(R.drawable.main_img_nopicture_m);
			else
				m_ivProfile.setDefaultImageResId(R.drawable.main_img_nopicture_w);

			m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL , w_app.getImageLoader());
		}

		m_tvNickname.setTextColor(m_pUserInfo.Sex == 0 ? m_activity.getResources().getColor(R.color.male_color) : m_activity.getResources().getColor(R.color.female_color));
		m_tvAge.setCompoundDrawablesWithIntrinsicBounds(m_pUserInfo.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small,0,0,0);

		// Values from 0 up to but not including 5000 are shown with one decimal, so 3.27 gives
		// "3.3km"; negative or larger values show "???km", and the user's own profile always shows
		// "0.0km".
		String s = (m_pUserInfo.Distance >= 0 && m_pUserInfo.Distance < 5000) ? String.format("%.1fkm", m_pUserInfo.Distance) : "???km";		
		s = m_pUserInfo.UserId == m_app.getMe().UserId ? "0.0km" : s;		
		m_tvDistance.setText(String.format("%s", s));			

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		m_ivProfile.setOnClickListener(this);
		findViewById(R.id.rly_rank).setOnClickListener(this);
		findViewById(R.id.rly_like).setOnClickListener(this);

		m_app.g_mainActivity.getUseInfo();		
		getRankCount(m_pUserInfo);
		// Starts the countdown; the first tick runs at once and shows 20.
		useHandler();	
		
		//busy 상태로 변경
		m_app.getNet().setBusy(m_activity, m_app.getMe().UserId, 1,new Net.OnResponseListener() {
			
			@Override
			public void onFailure(String p_strErrorMsg) {
			}
			
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
			}
		});
		// App-wide flag marking that a voice call is in progress.
		m_app.g_isVoiceCall = true;
	}

	/**
	 * Left empty so the back key does not dismiss the dialog; only cancel or the countdown ends
	 * it.
	 */
	@Override
    public void onBackPressed() {
    }
	
	/**
	 * Writes the server's count into the like-count view; on failure the view keeps its previous
	 * text.
	 */
	public void getRankCount(UserInfo userInfo){
		m_app.getNet().getRankCount(m_activity, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetRankCountResult w_result = (Net.GetRankCountResult)p_result;
				m_tvlikeCount.setText(""+w_result.count);
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
			}
		});
	}

	public void setRank(final UserInfo userInfo){
		m_app.getNet().setRank(m_activity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.RankStatusResult w_result = (Net.RankStatusResult) p_result;
				// Status 0 means the rank was recorded, so the count is fetched again; any other
				// status toasts that it was already done.
				if(w_result.status==0){
					Toast.makeText(m_activity,"인기하기가 성공하였습니다.", Toast.LENGTH_SHORT).show();
					getRankCount(userInfo);		
				}else{
					Toast.makeText(m_activity,"이미 하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_activity, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Like setRank, but a successful like shows a string resource and does not refresh the count.
	 */
	public void setLike(final UserInfo userInfo) {
		m_app.getNet().setLike(m_activity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.LikeStatusResult w_result = (Net.LikeStatusResult) p_result;
				if (w_result.status == 0) {
					Toast.makeText(m_activity, m_activity.getResources().getString(R.string.msg_registered_like_list), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(m_activity, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_activity, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Stops pending ticks and dismisses without notifying the listener, unlike the cancel button.
	 */
	public void onClose() {
		Log.e("aaa","aaa");
		mHandler.removeMessages(0);
		dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) 
		{
		case R.id.niv_user: {
			Intent intent = new Intent(m_activity, WebViewActivity.class);
			// Status 0 opens the checking image, status 2 a placeholder by sex, and any other
			// status the user's PhotoURL, all passed to WebViewActivity under "GIFURL".
			if (m_pUserInfo.ProfileCheckStatus == 0)
				intent.putExtra("GIFURL", "http://app-host.example/images/common/image_checking.png");
			else if (m_pUserInfo.ProfileCheckStatus == 2)
				intent.putExtra("GIFURL", m_pUserInfo.Sex == 0 ? "http://app-host.example/images/common/main_img_nopicture_m.png" : "http://app-host.example/images/common/main_img_nopicture_w.png");
			else
				intent.putExtra("GIFURL", m_pUserInfo.PhotoURL);
			m_activity.startActivity(intent);
		}
		break;			
		// Dismisses, removes the queued tick so the countdown stops, then notifies the listener.
		case R.id.btn_cancel: {
			dismiss();
			mHandler.removeMessages(0);
			if (m_listener != null) {
				m_listener.onClose();
			}
		}
		break;		
		case R.id.rly_rank:
			setRank(m_pUserInfo);
			break;
		case R.id.rly_like:
			setLike(m_pUserInfo);
			break;		
		}
	}

	public void useHandler()
	{		
		// Message 0 is the only one the handler uses, so removeMessages(0) elsewhere ends the
		// loop.
		mHandler.sendEmptyMessage(0);   	
	}

	// Counts down once per second; at 13 seconds left it sends the voice request, at 0 it closes
	Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The next tick is queued before the count is handled; at zero that queued tick is
			// removed again.
			sendEmptyMessageDelayed(0, 1000);

			tv_second.setText(String.format("%d", mSeconds));

			// Starting from 20, the eighth tick shows 13, about seven seconds after the dialog
			// opens, so the voice request is sent once.
			if(mSeconds == 13)
			{				
				final XmppEndPoint m_xmppEndPoint = m_app.getXmppEndPoint();
				m_xmppEndPoint.sendDirectVoice(m_app.getPeer(), 	m_app.m_roomId);		
			}		

			// At zero the count is not lowered and the dialog does not dismiss itself; closing is
			// left to onTimeClose.
			if(mSeconds == 0)
			{
				mHandler.removeMessages(0);				
				m_listener.onTimeClose();				
			}
			else
				mSeconds--;	
		}		
	};	
}

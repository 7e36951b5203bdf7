/*
 * Shows a full-screen, dimmed dialog with the other user's profile while a video call connects,
 * and runs a 20-second countdown. onCreate fills the views, starts the header animation, requests
 * the like count, starts the countdown and sends a setBusy request for the current user. The
 * Handler ticks once a second, sends the direct video request at 13 seconds left, and calls the
 * listener's onTimeClose at zero. The cancel button, onClose and the timeout all stop the ticks;
 * the rank and like areas send one-off server requests.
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

public class VideoConnectingDialog extends Dialog implements android.view.View.OnClickListener, Const{
	public interface VideoConnectingDialogListener{
		public abstract void onClose();
		public abstract void onTimeClose();
	}
	/**
	 * Countdown value shown by the Handler; it drops by one per tick, and reaching 0 ends the
	 * countdown.
	 */
	private int mSeconds = 20;


	private VideoConnectingDialogListener m_listener;
	private Activity m_activity;
	private UserInfo m_pUserInfo;
	
	private CircledNetworkImageView m_ivProfile;
	private TextView m_tvNickname, m_tvContent, m_tvAge, m_tvlikeCount, m_tvDistance;
	private MilktalkApplication m_app = null;
	private TextView tv_second;		// 남은 차감 시간(초)
	private TextView tv_title;
	private ImageView m_iv_dlg_top; 


	public VideoConnectingDialog(Context context, UserInfo p_pUserInfo, VideoConnectingDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.m_listener = listener;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.m_activity = (Activity)context;
		this.m_pUserInfo = p_pUserInfo;
		this.m_app = (MilktalkApplication)m_activity.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fresh LayoutParams replace the window attributes, so only the dim flag and its 0.8
		// amount are set here.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_video_connecting);
		
		final MilktalkApplication w_app = (MilktalkApplication)getContext().getApplicationContext();

		
		m_ivProfile = (CircledNetworkImageView) findViewById(R.id.niv_user);
		m_tvNickname = (TextView) findViewById(R.id.tv_name);
		m_tvContent = (TextView) findViewById(R.id.tv_content);
		m_tvAge = (TextView) findViewById(R.id.tv_age);
		m_tvlikeCount = (TextView) findViewById(R.id.tv_like_count);
		m_tvDistance = (TextView) findViewById(R.id.tv_distance);
		tv_second = (TextView) findViewById(R.id.tv_second);
		m_iv_dlg_top = (ImageView)findViewById(R.id.iv_dlg_top);

		// Frameanimation을 바탕으로 Animationdrawable을 얻는다.
		m_iv_dlg_top.setBackgroundResource(R.drawable.xml_ani_connect);
		// The background is read back as an AnimationDrawable, so xml_ani_connect must be a frame
		// animation for this cast to work.
		AnimationDrawable frameAni = (AnimationDrawable)m_iv_dlg_top.getBackground();
		frameAni.start();
		

		m_tvNickname.setText(m_pUserInfo.NickName);
		m_tvContent.setText(m_pUserInfo.Motto);
		m_tvAge.setText(m_pUserInfo.Age+"세");
		// Status 0 shows the checking image and loads no URL; any other status sets a placeholder
		// by Sex (0 male, else female) and then loads PhotoURL.
		if(m_pUserInfo.ProfileCheckStatus == 0){
			m_ivProfile.setDefaultImageResId(R.drawable.ic_image_checking_right);
		}else{
			if(m_pUserInfo.Sex == 0){
				m_ivProfile.setDefaultImageResId(R.drawable.main_img_nopicture_m);
				m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL, w_app.getImageLoader());
			}else{
				m_ivProfile.setDefaultImageResId(R.drawable.main_img_nopicture_w);
				m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL, w_app.getImageLoader());
			}
		}
		
		m_tvNickname.setTextColor(m_pUserInfo.Sex == 0 ? m_activity.getResources().getColor(R.color.male_color) : m_activity.getResources().getColor(R.color.female_color));
		m_tvAge.setCompoundDrawablesWithIntrinsicBounds(m_pUserInfo.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small,0,0,0);
		// Distances in [0, 5000) print with one decimal, for example 12.34 gives "12.3km";
		// negative or larger values print "???km", and the user's own profile always prints
		// "0.0km".
		String distance = m_pUserInfo.Distance >= 0 && m_pUserInfo.Distance < 5000 ?
				String.format("%.1fkm", m_pUserInfo.Distance) : "???km";
				if( m_pUserInfo.UserId == m_app.getMe().UserId ) distance = "0.0km";
				m_tvDistance.setText(String.format("%s", distance));	

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		m_ivProfile.setOnClickListener(this);
		findViewById(R.id.rly_rank).setOnClickListener(this);
		findViewById(R.id.rly_like).setOnClickListener(this);

		m_app.g_mainActivity.getUseInfo();
		getRankCount(m_pUserInfo);

		useHandler();

		
		// The success and failure callbacks are empty, so the result of this request is ignored.
		m_app.getNet().setBusy(m_activity, m_app.getMe().UserId, 1, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				
			}
		});
		
		m_app.g_isVideoCall = true;
	}

	/**
	 * Back does nothing, so the dialog closes only by the cancel button, onClose or the timeout
	 * listener.
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	/** 인기하기 갯수 가져오기 **/
	public void getRankCount(UserInfo userInfo){
		m_app.getNet().getRankCount(m_activity, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetRankCountResult w_result = (Net.GetRankCountResult) p_result;
				m_tvlikeCount.setText(w_result.count+"");
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
			}
		});
	}
	/** 랭크 하기 **/
	public void setRank(final UserInfo userInfo){
		m_app.getNet().setRank(m_activity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.RankStatusResult w_result = (Net.RankStatusResult) p_result;
				if (w_result.status == 0) {
					Toast.makeText(m_activity, "인기하기가 성공하였습니다.", Toast.LENGTH_SHORT).show();
					getRankCount(userInfo);
				}else{
					Toast.makeText(m_activity, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_activity, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	/** 관심 등록하기 **/
	public void setLike(final UserInfo userInfo){
		m_app.getNet().setLike(m_activity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.LikeStatusResult w_result = (Net.LikeStatusResult) p_result;
				if (w_result.status == 0) {
					Toast.makeText(m_activity, m_activity.getResources().getString(R.string.msg_registered_like_list), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(m_activity, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_activity, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	// 당사자 종료
	public void onClose() {
		mHandler.removeMessages(0);
		dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Unlike onClose, cancel also tells the listener through onClose after stopping the
			// countdown.
			this.dismiss();
			mHandler.removeMessages(0);
			if(m_listener != null) m_listener.onClose();
			break;
		case R.id.rly_rank://순위
			setRank(m_pUserInfo);
			break;
		case R.id.rly_like://관심
			setLike(m_pUserInfo);
			break;
		case R.id.niv_user:
			// The address passed to WebViewActivity depends on the status: 0 gives the checking
			// image, 2 gives a placeholder by Sex, and any other value gives PhotoURL.
			Intent intent = new Intent(m_activity, WebViewActivity.class);
			if(m_pUserInfo.ProfileCheckStatus == 0)
				intent.putExtra("GIFURL", "http://images.example/images/common/image_checking.png");
			else if(m_pUserInfo.ProfileCheckStatus == 2)
				intent.putExtra("GIFURL",m_pUserInfo.Sex == 0 ? "http://images.example/images/common/main_img_nopicture_m.png":"http://images.example/images/common/main_img_nopicture_w.png");
			else
				intent.putExtra("GIFURL", m_pUserInfo.PhotoURL);
			m_activity.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Runs on the thread that created the dialog, and only message code 0 is used, so
	 * removeMessages(0) cancels every pending tick.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The next tick is queued before the checks, so the zero branch must remove it, or the
			// countdown would keep firing.
			sendEmptyMessageDelayed(0, 1000);
			
			// 메시지 처리 구간 입니다!!
			tv_second.setText(String.format("%d", mSeconds));

			// 13초 남았을 때 상대에게 영상 요청을 보낸다.
			if( mSeconds == 13 ) {
					m_app.getXmppEndPoint().sendDirectVideo(m_app.getPeer(), m_app.m_roomId);
			}
			
			// Starting at 20 with the first tick at once, 13 is shown about 7 seconds in and 0
			// about 20 seconds in, when onTimeClose runs.
			if (mSeconds == 0) {
				mHandler.removeMessages(0);
				
				m_listener.onTimeClose();
			} else {
				mSeconds--;
			}
		}
	};
	
	
	/**
	 * Sends the first tick at once, so 20 shows immediately; each later tick follows one second
	 * after the one before.
	 */
	public void useHandler() {
		
		mHandler.sendEmptyMessage(0);
	}
}

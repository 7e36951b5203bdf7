/*
 * Shows another user's profile in a dimmed, translucent dialog and lets the local user start a
 * video or voice call, give a popularity heart or a like, report, or block that user. The
 * constructor stores the user to show and the caller's Activity; onCreate fills the views from
 * that UserInfo, wires the clickable views to onClick, and requests the user's heart count.
 * onClick sends each view id to a network call (setRank, setLike, onReport), to the local database
 * (onBlock), or closes the dialog and tells the listener which choice was made. Network replies
 * arrive in callbacks that update the count text or show toasts.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

public class VideoProfileDialog extends Dialog implements View.OnClickListener, Const {

	/**
	 * Callbacks for the caller: onConfirm for a video call, onVoice for a voice call, onClose for
	 * cancel. Each is called only after this dialog has been dismissed.
	 */
	public interface VideoProfileDialogListener {
		public void onClose();
		public void onConfirm();
		public void onVoice();
	}

	private MilktalkApplication m_app = null;

	private VideoProfileDialogListener m_listener;
	private Activity m_activity;

	private TextView m_tvContent;
	private TextView m_tvWarning;
	private TextView m_tvAge;
	private TextView m_tvNickname;
	private TextView m_tvDistance;
	private TextView m_tvlikeCount;

	private CircledNetworkImageView m_ivProfile;
	private ImageView m_ivLevel;
	private Button m_btnOK;
	private Button m_btnVoiceOK;

	/**
	 * The user whose profile is shown; every action in the dialog targets this user's UserId.
	 */
	private UserInfo m_pUserInfo;

	/**
	 * The context is cast to Activity, so passing a non-Activity context throws ClassCastException
	 * here. The listener may be null, and onClick checks for that.
	 */
	public VideoProfileDialog(Context context, UserInfo p_userInfo, VideoProfileDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;
		m_activity = (Activity)context;
		m_pUserInfo = p_userInfo;
		m_app = (MilktalkApplication)m_activity.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window's attributes, so the only settings applied are
		// dimming the content behind the dialog to 80 percent.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

		lpWindow.flags          = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount      = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_video_profile);

		MilktalkApplication w_app = (MilktalkApplication)getContext().getApplicationContext();

		m_ivProfile             = (CircledNetworkImageView)findViewById(R.id.niv_user);
		m_ivLevel               = (ImageView)findViewById(R.id.iv_level);
		m_tvNickname            = (TextView)findViewById(R.id.tv_name);
		m_tvContent             = (TextView)findViewById(R.id.tv_content);
		m_tvAge                 = (TextView)findViewById(R.id.tv_age);
		m_tvlikeCount           = (TextView)findViewById(R.id.tv_like_count);
		m_tvDistance            = (TextView)findViewById(R.id.tv_distance);
		m_tvWarning             = (TextView)findViewById(R.id.tv_warning);

		// The warning is shown only when OS_type is 1, but its text is filled in either way.
		if (m_pUserInfo.OS_type == 1) {
			m_tvWarning.setVisibility(View.VISIBLE);
		} else{
			m_tvWarning.setVisibility(View.GONE);
		}
		m_tvWarning.setText(String.format(m_activity.getResources().getString(R.string.iphone_member_warning), m_pUserInfo.NickName));
		m_tvNickname.setText(m_pUserInfo.NickName);
		m_tvContent.setText(m_pUserInfo.Motto);
		m_tvAge.setText(m_pUserInfo.Age + "세");

		String w_strDistance = "";
		// Distances from 0 up to 5000 get one decimal, so 12.34 becomes "12.3km". Negative values
		// or values of 5000 and above become "???km".
		if (m_pUserInfo.Distance >= 0 && m_pUserInfo.Distance < 5000)
			w_strDistance = String.format("%.1fkm", m_pUserInfo.Distance);
		else
			w_strDistance = "???km";
		// When the shown user is the local user, this replaces whatever distance was computed
		// above.
		if (m_pUserInfo.UserId == m_app.getMe().UserId)
			w_strDistance = "0.0km";
		m_tvDistance.setText(String.format("%s", w_strDistance));

		// Status 0 shows only the checking image and never loads PhotoURL. Any other status loads
		// PhotoURL, using a male or female placeholder as the default image.
		if (m_pUserInfo.ProfileCheckStatus == 0) {
			m_ivProfile.setDefaultImageResId(R.drawable.ic_image_checking_right);
		} else {
			if (m_pUserInfo.Sex == 0) {
				m_ivProfile.setDefaultImageResId(R.drawable.main_img_nopicture_m);
				m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL, w_app.getImageLoader());
			} else {
				m_ivProfile.setDefaultImageResId(R.drawable.main_img_nopicture_w);
				m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL, w_app.getImageLoader());
			}
		}

		// Levels 1 to 5 each pick a badge, and any other level hides the badge. For example, level
		// 3 shows the gold badge and level 0 shows nothing.
		m_ivLevel.setVisibility(View.VISIBLE);
		switch (m_pUserInfo.Level) {
			case 1 :
				m_ivLevel.setImageResource(R.drawable.level_bronze);
				break;
			case 2 :
				m_ivLevel.setImageResource(R.drawable.level_silver);
				break;
			case 3 :
				m_ivLevel.setImageResource(R.drawable.level_gold);
				break;
			case 4 :
				m_ivLevel.setImageResource(R.drawable.level_vip);
				break;
			case 5 :
				m_ivLevel.setImageResource(R.drawable.level_vvip);
				break;
			default :
				m_ivLevel.setVisibility(View.GONE);
				break;
		}

		// Sex 0 is shown with the male colour and icon, and any other value with the female ones.
		m_tvNickname.setTextColor ( m_pUserInfo.Sex == 0 ? m_activity.getResources().getColor(R.color.male_color) : m_activity.getResources().getColor(R.color.female_color) );
		m_tvAge.setCompoundDrawablesWithIntrinsicBounds ( (m_pUserInfo.Sex == 0 ?R.drawable.ic_sex_mail_small  : R.drawable.ic_sex_femail_small), 0, 0, 0);

		findViewById(R.id.rly_cancel).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btnReport).setOnClickListener(this);
		findViewById(R.id.btnBlock).setOnClickListener(this);
		m_ivProfile.setOnClickListener(this);
		findViewById(R.id.btnRank).setOnClickListener(this);
		findViewById(R.id.btnLike).setOnClickListener(this);

		m_btnOK = (Button)findViewById(R.id.btn_ok);
		m_btnOK.setOnClickListener(this);
		m_btnVoiceOK = (Button)findViewById(R.id.btn_voice_ok);
		m_btnVoiceOK.setOnClickListener(this);

		// The voice button appears only when the shown user has NotifyDVoice set.
		if ( m_pUserInfo.NotifyDVoice == false )
			m_btnVoiceOK.setVisibility(View.GONE);
		else
			m_btnVoiceOK.setVisibility(View.VISIBLE);

		// Runs after the voice check, so a user who is both busy and online always has the voice
		// button hidden and the video button disabled.
		if ( m_pUserInfo.Busy == 1 && m_pUserInfo.Online == 1 ){
			m_btnOK.setBackground(m_activity.getResources().getDrawable(R.drawable.xml_round_bg_red_gray));
			m_btnOK.setText("영상중");
			m_btnOK.setEnabled(false);
			m_btnVoiceOK.setVisibility(View.GONE);
		}

		m_app.g_mainActivity.getUserInfo();

		getRankCount(m_pUserInfo);
	}

	/**
	 * 인기하트 갯수 받기
	 */
	public void getRankCount(final UserInfo userInfo) {
		// If this call fails, the like-count text keeps whatever the layout showed before.
		m_app.getNet().getRankCount(m_activity, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetRankCountResult w_result = (Net.GetRankCountResult)p_result;

				m_tvlikeCount.setText("" + w_result.count);
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}

	/**
	 * 인기하트 설정하기
	 */
	public void setRank(final UserInfo userInfo) {
		m_app.getNet().setRank(m_activity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.RankStatusResult w_result = (Net.RankStatusResult)p_result;

				// Status 0 means the heart was accepted, so the count is fetched again to show the
				// new total. Any other status means this user was already given a heart.
				if (w_result.status == 0) {
					Toast.makeText(m_activity, "인기하기가 성공하였습니다.", Toast.LENGTH_SHORT).show();
					getRankCount(userInfo);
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
	 * 좋아요 설정하기
	 */
	public void setLike(final UserInfo userInfo) {
		m_app.getNet().setLike(m_activity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.LikeStatusResult w_result = (Net.LikeStatusResult)p_result;

				// As in setRank, status 0 means the like was registered and any other status means
				// it was already done. Unlike setRank, the heart count is not refreshed here.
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
	 * 신고하기 함수
	 */
	public void onReport() {
		// The report is sent only when the user finishes the selection dialog. The chosen category
		// and text go to the server along with both user ids, and cancelling sends nothing.
		ReportSelectDialog dialog = new ReportSelectDialog(m_activity, new ReportSelectDialog.ReportSelectDialogListener() {
			@Override
			public void onCancel() {
			}
			@Override
			public void onDone(final int nCategory, String content) {
				m_app.getNet().report(m_activity, m_app.getMe().UserId, m_pUserInfo.UserId, content, 0, nCategory,
						new Net.OnResponseListener() {
							@Override
							public void onSuccess(Net.ResponseResult p_result) {
								Toast.makeText(m_activity, "신고하였습니다.", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFailure(String p_strErrorMsg) {
								Toast.makeText(m_activity, p_strErrorMsg, Toast.LENGTH_LONG).show();
							}
						});
			}
		});
		dialog.show();
	}

	/**
	 * 차단하기 함수
	 */
	public void onBlock() {
		String content = "차단하시겠습니까?";
		DeletePopupDialog dialog = new DeletePopupDialog(m_activity,
				"차단 확인", content, "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
			public void onOK() {
				Toast.makeText(m_activity, "차단되었습니다.", Toast.LENGTH_LONG).show();
				// The user row is saved first when it is not already in the database, so that the
				// friend removal and block entry below refer to a stored user.
				if(!m_app.getDbManager().isExistUser(m_pUserInfo)) {
					m_app.getDbManager().saveUserInfo(m_pUserInfo);
				}
				m_app.getDbManager().removeFriend(m_pUserInfo);
				m_app.getDbManager().addBlockUser(m_pUserInfo);


				dismiss();
				VideoProfileDialog.this.close();	// 다이얼로그 닫기
			}
		});
		dialog.show();
	}

	private void close() {
		dismiss();
	}

	public void onClick(View v) {

		switch (v.getId())
		{
			case R.id.niv_user:
				Intent intent = new Intent(m_activity, WebViewActivity.class);
				// Status 0 opens the checking image, status 2 opens the placeholder for the user's
				// sex, and any other status opens PhotoURL in the web view.
				if(m_pUserInfo.ProfileCheckStatus == 0)
					intent.putExtra("GIFURL", "http://images.example/images/common/image_checking.png");
				else if(m_pUserInfo.ProfileCheckStatus == 2)
					intent.putExtra("GIFURL", m_pUserInfo.Sex == 0?"http://images.example/images/common/main_img_nopicture_m.png":"http://images.example/images/common/main_img_nopicture_w.png");
				else
					intent.putExtra("GIFURL",m_pUserInfo.PhotoURL);
				m_activity.startActivity(intent);
				break;
			case R.id.btn_ok:
				// The check uses the local user's own NotifyDVideo setting, not the shown user's.
				// When it is off, the dialog still closes but the listener is not called.
				if ( m_app.getMe().NotifyDVideo ) {
					dismiss();
					if (m_listener != null)
						m_listener.onConfirm();
				} else {
					Toast.makeText(m_activity, "프로필설정에서 영상연결 알림을 설정하세요.", Toast.LENGTH_SHORT).show();
					dismiss();
				}
				break;
			case R.id.btn_cancel:
			case R.id.rly_cancel:
				dismiss();
				if (m_listener != null)
					m_listener.onClose();
				break;
			case R.id.btnRank:
				setRank(m_pUserInfo);
				break;
			case R.id.btnLike:
				setLike(m_pUserInfo);
				break;
			case R.id.btnBlock:
				onBlock();
				break;
			case R.id.btnReport:
				onReport();
				break;
			case R.id.btn_voice_ok:
				// Same as the video path, but it uses the local user's NotifyDVoice setting and
				// calls onVoice.
				if ( m_app.getMe().NotifyDVoice ) {
					dismiss();
					if (m_listener != null)
						m_listener.onVoice();
				} else {
					Toast.makeText(m_activity, "프로필설정에서 음성연결 알림을 설정하세요.", Toast.LENGTH_SHORT).show();
					dismiss();
				}
				break;
		}
	}
}

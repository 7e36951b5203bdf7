/*
 * Runs one paid one-to-one voice call over WebRTC. onCreate reads the call's extras, splits the
 * roomId url into a signalling base and a room name, joins the room through WebSocketRTCClient and
 * builds an audio-only PeerConnectionClient. Signalling and peer-connection callbacks come in on
 * worker threads and are posted to the UI thread, which passes offers, answers and ICE candidates
 * between the two clients. Once ICE connects, a one-second Handler tick shows the elapsed time and
 * charges points to a man or credits cash to a woman, using encrypted settings from the
 * "Milk_Prefs" preferences. Hang-ups, errors, lost ICE, running out of points and onDestroy all
 * call disconnect, which releases the call's resources and returns the duration and end flags as
 * the activity result.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.net.Net.OnResponseListener;
import com.dalvolor.talk.net.Net.ResponseResult;
import com.dalvolor.talk.ui.dialog.PointFavorDialog;
import com.dalvolor.talk.ui.dialog.PointFavorDialog.PointFavorDialogListener;
import com.dalvolor.talk.ui.dialog.ReportSelectDialog;
import com.dalvolor.talk.ui.dialog.ReportSelectDialog.ReportSelectDialogListener;
import com.dalvolor.talk.ui.dialog.VoiceConnectingDialog;
import com.dalvolor.talk.ui.dialog.VoiceConnectingDialog.VoiceConnectingDialogListener;
import com.dalvolor.talk.ui.widget.CircledNetworkImageView;
import com.dalvolor.talk.util.AES256Cipher;
import com.dalvolor.talk.util.Util;

import java.util.concurrent.TimeUnit;

import org.bradarex.apprtc.AppRTCAudioManager;
import org.bradarex.apprtc.AppRTCClient;
import org.bradarex.apprtc.AppRTCClient.RoomConnectionParameters;
import org.bradarex.apprtc.AppRTCClient.SignalingParameters;
import org.bradarex.apprtc.PeerConnectionClient;
import org.bradarex.apprtc.PeerConnectionClient.PeerConnectionParameters;
import org.bradarex.apprtc.UnhandledExceptionHandler;
import org.bradarex.apprtc.WebSocketRTCClient;
import org.bradarex.apprtc.util.LooperExecutor;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * 자신이 요청했거나 응답했을때 나오는 음성채팅 Activity: the audio form of MyVideoChatActivity, with
 * the same extras and the same result, the peer's photo in place of the videos, and half the video
 * price per charged period.
 */
public class MyVoiceChatActivity
		extends Activity
		implements AppRTCClient.SignalingEvents,
			PeerConnectionClient.PeerConnectionEvents {

	private static final String TAG = "VoiceChatActivity";

	// 메시지 정보
	private final static int MSG_TIMER = 0;

	// List of mandatory application permissions.
	private static final String[] MANDATORY_PERMISSIONS = {
			"android.permission.MODIFY_AUDIO_SETTINGS",
			"android.permission.RECORD_AUDIO",
			"android.permission.INTERNET"};

	/**
	 * The result code that callEnd passes to setResult, used in place of RESULT_OK.
	 */
	private static final int VOICE_DIRET_REQ = 11;

	private MilktalkApplication m_app = null;
	private Toast logToast;

	// Controls
	private TextView tvName;
	private TextView tvTime;
	private CircledNetworkImageView nivUser;
	private ImageView iv_pointIcon;
	private TextView tv_pointComment;
	private TextView tv_pointValue;
	private ImageButton btn_point_faver;

	private Button btnReport;
	private ImageButton btnMic;
	private ImageButton btnSpeak;
	private Button btnLike;

	// Peer connection --------------------------------------
	private PeerConnectionClient peerConnectionClient = null;
	private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
	private AppRTCAudioManager audioManager = null;

	private AppRTCClient appRtcClient;
	private AppRTCClient.SignalingParameters signalingParameters;
	private AppRTCClient.RoomConnectionParameters roomConnectionParameters;

	/**
	 * Set when startCall joins the room; it is used only to log how long the connection took.
	 */
	private long callStartedTimeMs = 0;

	private boolean iceConnected;
	private boolean isError;
	/**
	 * Stays 0 until ICE connects, so a call that never connected reports 0 seconds and earns no
	 * cash or charge.
	 */
	private long startTime = 0;
	private int mMaxTimeInSeconds = -1;
	private boolean mAutoDisconnected = false;
	private boolean mPointLackDisConnected = false;

	private SharedPreferences prefs;

	/**
	 * The user ids of the caller and the callee, taken from the extras; the peer is whichever of
	 * the two is not the signed-in user.
	 */
	private int mSender = -1;
	private int mReceiver = -1;
	private String mTime = "";
	/**
	 * The same two ids as strings, parsed with Integer.parseInt for setBusyTwo and for the checks
	 * on who placed the call; a non-numeric extra throws.
	 */
	private String mToUser = "";
	private String mFromUser = "";
	/**
	 * micSetting true means the microphone is muted; speakSetting true means the speakerphone is
	 * on. Both start false.
	 */
	private boolean micSetting = false;
	private boolean speakSetting = false;

	private UserInfo m_toUserInfo;
	private String m_roomId;

	private VoiceConnectingDialog m_ConnectDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));

		// 타이틀 바 없애기
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 화면 켜짐 유지 및 잠금 화면 위에 표시
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_my_voice_chat);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		prefs = getSharedPreferences("Milk_Prefs", 0);
		new PrefMgr(prefs);

		m_app = (MilktalkApplication) getApplicationContext();
		// Cash at the start of the call; the timer adds the call's earnings to this base instead
		// of adding onto the stored cash each tick.
		m_init_cash = m_app.getMe().Cash;

		// 화면 녹화나 스크린샷 방지
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		iceConnected = false;
		signalingParameters = null;

		tvTime = (TextView) findViewById(R.id.tv_time);
		tvName = (TextView) findViewById(R.id.tv_name);
		nivUser = (CircledNetworkImageView) findViewById(R.id.niv_user);

		// 파트너에게 선물하기 관련
		iv_pointIcon = (ImageView) findViewById(R.id.iv_point_icon);
		tv_pointComment = (TextView) findViewById(R.id.tv_point_comment);
		tv_pointValue = (TextView) findViewById(R.id.tv_point_value);
		btn_point_faver = (ImageButton) findViewById(R.id.bt_point_favor);
		// The gift button is shown only to men (Sex 0), who pay in points.
		btn_point_faver.setVisibility(m_app.getMe().Sex == 0 ? View.VISIBLE : View.GONE);
		btn_point_faver.setBackgroundResource(R.drawable.xml_ing_ani_gift);
		AnimationDrawable w_btnRandomAnimation = (AnimationDrawable) btn_point_faver.getBackground();
		w_btnRandomAnimation.start();
		btn_point_faver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPointFavor();
			}
		});

		// Check for mandatory permissions.
		for (String permission : MANDATORY_PERMISSIONS) {
			// One missing permission ends the screen with RESULT_CANCELED before the room or audio
			// is set up, so disconnect and callEnd never run on this path.
			if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				logAndToast("Permission " + permission + " is not granted");
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}

		View disconnectButton = findViewById(R.id.button_disconnect);
		disconnectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The call is hung up only after setBusyTwo answers; because onFailure calls
				// onSuccess(null), the end message, the local record and disconnect happen even
				// when the server call fails.
				m_app.getNet().setBusyTwo(MyVoiceChatActivity.this,
						Integer.parseInt(mFromUser), Integer.parseInt(mToUser), 0,
						new OnResponseListener() {

							@Override
							public void onSuccess(ResponseResult p_result) {
								Log.e("----------", "Disconnecting call.");
								int nChatTimeInSeconds = 0;
								if (startTime > 0) {
									nChatTimeInSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000.0f);
								}

								if (m_app.getXmppEndPoint() != null) {
									m_app.getXmppEndPoint().sendMessageText(m_toUserInfo,
											String.format("음성채팅종료 %s", Util.getTimeExpression3(nChatTimeInSeconds)));
								}

								// The end message is stored with status 1 and the main screen's
								// unread count is refreshed so the chat list shows it.
								m_app.getDbManager().saveUserInfo(m_toUserInfo);
								m_app.getDbManager().insertMessage(m_toUserInfo, true,
										String.format("음성채팅종료 %s", Util.getTimeExpression3(nChatTimeInSeconds)), false, 1);

								m_app.g_mainActivity.updateUnreadMessageNumber();

								// 여자만 캐시 적립받도록
								if (nChatTimeInSeconds > 10 && Integer.parseInt(mToUser) == m_app.getMe().UserId) {
									if (m_app.getMe().Sex == 1)
										Toast.makeText(MyVoiceChatActivity.this,
												String.format("%d캐시가 적립되었습니다.", (nChatTimeInSeconds * 11)), Toast.LENGTH_SHORT).show();
								}

								disconnect();
							}

							@Override
							public void onFailure(String p_strErrorMsg) {
								onSuccess(null);
							}
						});
			}
		});

		btnMic = (ImageButton) findViewById(R.id.button_mic);
		// The mic starts on and the speaker off; each button shows what a tap turns it to.
		btnMic.setImageResource(R.drawable.mic_off);
		btnMic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (micSetting) {
					micSetting = false;
					btnMic.setImageResource(R.drawable.mic_off);
					logAndToast("마이크가 켜졌습니다.");
				} else {
					micSetting = true;
					btnMic.setImageResource(R.drawable.mic_on);
					logAndToast("마이크가 꺼졌습니다.");
				}

				// setMicrophoneMute(true) mutes, so micSetting passes straight through;
				// audioManager exists because startCall ran in onCreate.
				audioManager.setMicrophoneMute(micSetting);
			}
		});

		btnSpeak = (ImageButton) findViewById(R.id.button_speak);
		btnSpeak.setImageResource(R.drawable.speaker_on);
		btnSpeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (speakSetting) {
					speakSetting = false;
					btnSpeak.setImageResource(R.drawable.speaker_on);
					logAndToast("스피커가 꺼졌습니다.\n이어폰을 꽂으면 이어폰으로 소리를 들을 수 있습니다.");
				} else {
					speakSetting = true;
					btnSpeak.setImageResource(R.drawable.speaker_off);
					logAndToast("스피커가 켜졌습니다.");
				}

				audioManager.setSpeakerphoneOn(speakSetting);
			}
		});

		btnReport = (Button) findViewById(R.id.button_danger);
		btnReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReport();
			}
		});

		btnLike = (Button) findViewById(R.id.button_like_mode);
		btnLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLikes();
			}
		});

		// Get Intent parameters.
		final Intent intent = getIntent();

		// Audio only: no camera, no video codec, no loopback.
		boolean loopback = false;
		peerConnectionParameters =
				new PeerConnectionParameters(
						false,
						loopback,
						false,
						0,
						0,
						0,
						0,
						null,
						true,
						false,
						0,
						null,
						false,
						false,
						false);

		mMaxTimeInSeconds = intent.getIntExtra("MaxTimeInSeconds", -1);
		startTime = 0;
		mSender = intent.getIntExtra("sender", -1);
		mReceiver = intent.getIntExtra("receiver", -1);

		m_roomId = intent.getStringExtra("roomId");

		Uri roomUri = Uri.parse(m_roomId);

		String[] cutURL = m_roomId.split("\\?");

		// 방번호 제외한 앞부분 URL입니다
		String url = cutURL[0].substring(0, cutURL[0].length() - 1);

		mTime = intent.getStringExtra("DeviceTime");
		mToUser = intent.getStringExtra("ToUser");
		mFromUser = intent.getStringExtra("FromUser");

		m_toUserInfo = (UserInfo) intent.getSerializableExtra("ToUserInfo");

		Log.e("----------", "VoiceConnectingDialog show");

		m_ConnectDialog = new VoiceConnectingDialog(this, m_toUserInfo, new VoiceConnectingDialogListener() {

			@Override
			public void onClose() {
				// The dialog's close listener cancels only while ICE is not connected: it tells
				// the server, sends "cancel_001" to the peer and ends the call. Once ICE is up,
				// closing the dialog leaves the call running.
				if (iceConnected == false) {
					m_app.getNet().setBusyTwo(MyVoiceChatActivity.this, Integer.parseInt(mFromUser),
							Integer.parseInt(mToUser), 0, new OnResponseListener() {

								@Override
								public void onSuccess(ResponseResult p_result) {
									if (m_app.getXmppEndPoint() != null) {
										m_app.getXmppEndPoint().sendDirectVoice(m_toUserInfo, "cancel_001");
									}

									Log.e("----------", "cancel_001");

									disconnect();
								}

								@Override
								public void onFailure(String p_strErrorMsg) {
									onSuccess(null);
								}
							});
				}
			}

			@Override
			public void onTimeClose() {
				// 로그아웃된 경우입니다.
				Toast.makeText(MyVoiceChatActivity.this,
						getResources().getString(R.string.msg_peer_user_logout_1),
						Toast.LENGTH_SHORT).show();

				// Reads the static g_mainActivity to post a notice that the peer has logged out.
				m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_logout));

				if (iceConnected == false) {
					m_app.getNet().setBusyTwo(MyVoiceChatActivity.this,
							Integer.parseInt(mFromUser), Integer.parseInt(mToUser), 0, new OnResponseListener() {

								@Override
								public void onSuccess(ResponseResult p_result) {
									// mAutoDisconnected makes this path call disconnect at most
									// once and is returned in the result; when setBusyTwo fails,
									// this path does not end the call.
									if (mAutoDisconnected == false) {
										mAutoDisconnected = true;
										Log.e("----------", "onTimeClose");
										disconnect();
									}
								}

								@Override
								public void onFailure(String p_strErrorMsg) {
								}
							});
				}
			}
		});

		// Only the caller waits in the connecting dialog; it sends the voice request to the peer.
		if (m_app.getMe().UserId != mReceiver)
			m_ConnectDialog.show();

		// 성별에 따라서 나타나는 정보가 다릅니다.
		if (m_app.getMe().Sex == 0) {
			iv_pointIcon.setBackgroundResource(R.drawable.main_topbar_icon_point);
			tv_pointComment.setText(" 현재 포인트");
			tv_pointValue.setText(String.format("%d p", m_app.getMe().Points));
		} else {
			iv_pointIcon.setBackgroundResource(R.drawable.main_topbar_icon_cash);
			tv_pointComment.setText(" 보유캐시");
			tv_pointValue.setText(String.format("%d", m_app.getMe().Cash));
		}

		tvName.setText(m_toUserInfo.NickName);

		// The peer's photo stands where the video call shows the peer.
		if (m_toUserInfo.ProfileCheckStatus == 0) { // 심사
			nivUser.setDefaultImageResId(R.drawable.ic_image_checking_right);
		} else {
			nivUser.setDefaultImageResId(m_toUserInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w);
			nivUser.setImageUrl(m_toUserInfo.PhotoURL, m_app.getImageLoader());
		}

		Log.e("----------", "Create connection client and connection parameters");

		appRtcClient = new WebSocketRTCClient(this, new LooperExecutor());

		// Create connection parameters.
		roomConnectionParameters =
				new RoomConnectionParameters(url, roomUri.getQueryParameter("r"), loopback);

		Log.e("----------", "startCall");

		// Start connection.
		startCall();
		// Must come after startCall, which creates audioManager; speakSetting is false here, so
		// sound starts on the earpiece.
		audioManager.setSpeakerphoneOn(speakSetting);

		// Create peer connection client.
		peerConnectionClient = PeerConnectionClient.getInstance();

		// The factory is made after connectToRoom has started. onConnectedToRoom reaches the UI
		// thread through runOnUiThread, so it runs only after onCreate returns and
		// peerConnectionClient is set.
		peerConnectionClient.createPeerConnectionFactory(
				this, peerConnectionParameters, MyVoiceChatActivity.this);
	}

	/** 파트너에게 선물하기 */
	private void onPointFavor() {
		PointFavorDialog dialog = new PointFavorDialog(this, m_toUserInfo, new PointFavorDialogListener() {

			@Override
			public void onSend(int m_point) {

				onSendPoint(m_point);
			}
		});

		dialog.show();

	}

	private void onSendPoint(final int m_point) {
		int fromUser = -1;
		int toUser = -1;

		fromUser = m_app.getMe().UserId;
		// Whichever id is not mine is the peer: with me 5, sender 5 and receiver 7, toUser is 7;
		// with sender 7, toUser is also 7.
		toUser = mSender != fromUser ? mSender : mReceiver;

		// The balance is checked locally first so that no request goes out for a gift the user
		// cannot cover.
		if (m_app.getMe().Points < m_point) {
			Toast.makeText(MyVoiceChatActivity.this, getResources().getString(R.string.point_lack_title), Toast.LENGTH_SHORT).show();
			return;
		}

		m_app.getNet().sendPoint(this, fromUser, toUser, m_point, 1, new OnResponseListener() {

			@Override
			public void onSuccess(ResponseResult p_result) {

				UserInfo w_userInfo = m_app.getMe();
				// Points are taken off the in-memory profile only after the server accepts; a chat
				// message announcing the gift is then sent and stored with status 0.
				w_userInfo.Points -= m_point;
				m_app.setMe(w_userInfo);

				String strTmp = String.format("%s님에게 %d포인트가 선물되었습니다.", m_toUserInfo.NickName, m_point);
				Toast.makeText(MyVoiceChatActivity.this, strTmp, Toast.LENGTH_SHORT).show();

				String p_strMessage = String.format("쪽지 포인트 선물전송%d", m_point);

				if (m_app.getXmppEndPoint() != null) {
					m_app.getXmppEndPoint().sendMessageText(m_toUserInfo, p_strMessage);
				}

				m_app.getDbManager().saveUserInfo(m_toUserInfo);

				m_app.getDbManager().insertMessage(m_toUserInfo, true, p_strMessage, false, 0);
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

				Toast.makeText(MyVoiceChatActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void onReport() {
		int fromUser = -1;

		fromUser = m_app.getMe().UserId;
		final int toUser = mSender != fromUser ? mSender : mReceiver;

		ReportSelectDialog dialog = new ReportSelectDialog(this, new ReportSelectDialogListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onDone(int nCategory, String content) {

				// The report sends the category and text chosen in the dialog against the peer,
				// picked the same way as in onSendPoint.
				m_app.getNet().report(MyVoiceChatActivity.this, m_app.getMe().UserId, toUser,
						content, 0, nCategory, new OnResponseListener() {

							@Override
							public void onSuccess(ResponseResult p_result) {

								Toast.makeText(MyVoiceChatActivity.this, "신고하였습니다.", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFailure(String p_strErrorMsg) {

								Toast.makeText(MyVoiceChatActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
							}
						});
			}
		});

		dialog.show();
	}

	private void onLikes() {
		int fromUser = -1;
		int toUser = -1;

		fromUser = m_app.getMe().UserId;
		toUser = mSender != fromUser ? mSender : mReceiver;

		m_app.getNet().setLike(this, m_app.getMe().UserId, toUser, new OnResponseListener() {

			@Override
			public void onSuccess(ResponseResult p_result) {
				Net.LikeStatusResult w_result = (Net.LikeStatusResult) p_result;
				// Status 0 means the peer was just added to the like list; any other status means
				// it was already there.
				if (w_result.status == 0)
					Toast.makeText(MyVoiceChatActivity.this,
							getResources().getString(R.string.msg_registered_like_list),
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(MyVoiceChatActivity.this, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

				Toast.makeText(MyVoiceChatActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back does nothing; the call ends only through disconnect or the
		// dialog's paths.
		Log.e("----------", "onBackPressed");
	}

	@Override
	protected void onDestroy() {
		Log.e("----------", "onDestroy");
		// disconnect ends in callEnd, so leaving the screen this way still sets the result; the
		// earlier nulling of fields stops a second release of the same resources.
		disconnect();
		try {
			if (logToast != null) {
				logToast.cancel();
			}
		} catch (Exception e) {

		}

		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The audio mode is set back to normal after the call's audio manager has been closed in
		// disconnect.
		mAudioManager.setMode(AudioManager.MODE_NORMAL);

		super.onDestroy();
	}

	private void startCall() {
		if (appRtcClient == null) {
			Log.e(TAG, "AppRTC client is not allocated for a call.");
			return;
		}
		callStartedTimeMs = System.currentTimeMillis();

		// Start room connection.
		appRtcClient.connectToRoom(roomConnectionParameters);

		// Create an audio manager that will take care of audio routing,
		// audio modes, audio device enumeration etc.
		audioManager = AppRTCAudioManager.create(this, new Runnable() {
			// This method will be called each time the audio state (number and
			// type of devices) has been changed.
			@Override
			public void run() {
			}
		});
		Log.d(TAG, "Initializing the audio manager...");
		audioManager.init();
	}

	// Should be called from UI thread
	private void callConnected() {
		final long delta = System.currentTimeMillis() - callStartedTimeMs;
		Log.i(TAG, "Call connected: delay=" + delta + "ms");
		// callConnected runs after an error or teardown only to log; neither the dialog nor the
		// call state changes.
		if (peerConnectionClient == null || isError) {
			Log.w(TAG, "Call is connected in closed or error state");
			return;
		}

		// Closing the dialog here reaches the listener while iceConnected is already true, so
		// nothing is cancelled.
		if (m_ConnectDialog != null && m_ConnectDialog.isShowing()) {
			m_ConnectDialog.onClose();
		}
	}

	// Disconnect from remote resources, dispose of local resources, and exit.
	public void disconnect() {
		// Drops any pending timer tick so no charge or credit runs after teardown starts.
		mHandler.removeMessages(MSG_TIMER);

		// Each release has its own try, so one failing does not stop the rest, and each field is
		// set to null so a second disconnect skips it.
		try {
			if (m_ConnectDialog != null && m_ConnectDialog.isShowing()) {
				m_ConnectDialog.onClose();
			}
		} catch (Exception e) {

		}

		try {
			if (appRtcClient != null) {
				appRtcClient.disconnectFromRoom();
				appRtcClient = null;
			}

		} catch (Exception e) {

		}

		try {
			if (peerConnectionClient != null) {
				peerConnectionClient.close();
				peerConnectionClient = null;
			}

		} catch (Exception e) {

		}

		try {
			if (audioManager != null) {
				audioManager.close();
				audioManager = null;
			}

		} catch (Exception e) {

		}

		// Always reached, so every disconnect sets the result and calls finish.
		callEnd();
	}

	private void callEnd() {
		int nChatTimeInSeconds = 0;
		// Duration runs from ICE connect to now, in whole seconds: 95,400 ms gives 95.
		if (startTime > 0) {
			nChatTimeInSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000.0f);
		}

		final Intent intent = new Intent();
		intent.putExtra("ChatTimeInSeconds", nChatTimeInSeconds);
		intent.putExtra("AutoDisconnected", mAutoDisconnected);
		intent.putExtra("DeviceTime", mTime);
		intent.putExtra("ToUser", mToUser);
		intent.putExtra("FromUser", mFromUser);
		intent.putExtra("PointLackDisconnected", mPointLackDisConnected);

		setResult(VOICE_DIRET_REQ, intent);

		finish();
	}

	// Log |msg| and Toast about it.
	private void logAndToast(String msg) {
		Log.d(TAG, msg);
		// Cancelling the previous toast lets repeated mic or speaker taps replace the message
		// instead of queueing it.
		if (logToast != null) {
			logToast.cancel();
		}
		logToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		logToast.show();
	}

	// A signalling or connection error ends the call, as in the video call.
	private void reportError(final String description) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isError lets only the first error tear down the call; later errors from either
				// client are ignored.
				if (!isError) {
					isError = true;
					Log.e(TAG, "Critical error: " + description);
					disconnect();
				}
			}
		});
	}

	// -----Implementation of AppRTCClient.AppRTCSignalingEvents ---------------
	// All callbacks are invoked from the looper executor thread.
	@Override
	public void onConnectedToRoom(final SignalingParameters params) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onConnectedToRoomInternal(params);
			}
		});
	}

	private void onConnectedToRoomInternal(final SignalingParameters params) {
		signalingParameters = params;
		if (peerConnectionClient == null) {
			Log.w(TAG, "Room is connected, but the peer connection client is gone.");
			return;
		}

		// No video: no EGL context and no renderers.
		peerConnectionClient.createPeerConnection(null, null, null, signalingParameters);

		// The initiator sends the offer; the other side answers an offer that came with the room
		// parameters and adds any ICE candidates sent with them.
		if (signalingParameters.initiator) {
			// Create offer. Offer SDP will be sent to answering client in
			// PeerConnectionEvents.onLocalDescription event.
			peerConnectionClient.createOffer();
		} else {
			if (params.offerSdp != null) {
				peerConnectionClient.setRemoteDescription(params.offerSdp);
				// Create answer. Answer SDP will be sent to offering client in
				// PeerConnectionEvents.onLocalDescription event.
				peerConnectionClient.createAnswer();
			}
			if (params.iceCandidates != null) {
				// Add remote ICE candidates from room.
				for (IceCandidate iceCandidate : params.iceCandidates) {
					peerConnectionClient.addRemoteIceCandidate(iceCandidate);
				}
			}
		}
	}

	@Override
	public void onRemoteDescription(final SessionDescription sdp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (peerConnectionClient == null) {
					Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
					return;
				}

				peerConnectionClient.setRemoteDescription(sdp);

				// A non-initiator answers an offer that arrives after the room join; the initiator
				// only applies the answer it gets back.
				if (!signalingParameters.initiator) {
					// Create answer. Answer SDP will be sent to offering client in
					// PeerConnectionEvents.onLocalDescription event.
					peerConnectionClient.createAnswer();
				}
			}
		});
	}

	@Override
	public void onRemoteIceCandidate(final IceCandidate candidate) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (peerConnectionClient == null) {
					Log.e(TAG, "Received ICE candidate for non-initilized peer connection.");
					return;
				}

				peerConnectionClient.addRemoteIceCandidate(candidate);
			}
		});
	}

	@Override
	public void onChannelClose() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Log.e("----------", "Remote end hung up; dropping PeerConnection");
				disconnect();
			}
		});
	}

	@Override
	public void onChannelError(final String description) {
		Log.e("----------", "onChannelError");
		reportError(description);
	}

	// -----Implementation of
	// PeerConnectionClient.PeerConnectionEvents.---------
	// Send local peer connection SDP and ICE candidates to remote party.
	// All callbacks are invoked from peer connection client looper thread and
	// are routed to UI thread.
	@Override
	public void onLocalDescription(final SessionDescription sdp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (appRtcClient != null) {
					// The local SDP goes out as an offer or an answer depending on the same
					// initiator flag that chose createOffer or createAnswer.
					if (signalingParameters.initiator) {
						appRtcClient.sendOfferSdp(sdp);
					} else {
						appRtcClient.sendAnswerSdp(sdp);
					}
				}
			}
		});
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (appRtcClient != null) {
					appRtcClient.sendLocalIceCandidate(candidate);
				}
			}
		});
	}

	@Override
	public void onIceConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// iceConnected is set before callConnected closes the dialog, so the dialog's
				// close listener does not treat the close as a cancel.
				iceConnected = true;
				callConnected();

				// Billing time starts at ICE connect, not at room join, and the first tick comes
				// one second later.
				startTime = System.currentTimeMillis();

				mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);

				Toast.makeText(MyVoiceChatActivity.this,
						"곧 상대방과의 음성채팅이\n           시작됩니다.",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onIceDisconnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("----------", "ICE disconnected");
				// Losing ICE ends the call outright; the connection is not rebuilt.
				iceConnected = false;
				disconnect();
			}
		});
	}

	@Override
	public void onPeerConnectionClosed() {
	}

	@Override
	public void onPeerConnectionStatsReady(final StatsReport[] reports) {
	}

	@Override
	public void onPeerConnectionError(final String description) {
		Log.e("----------", "onPeerConnectionError");
		reportError(description);
	}

	/**
	 * Milliseconds since ICE connect, refreshed each tick.
	 */
	private long m_deltaTime = 0;

	int m_init_cash = 0;

	/**
	 * Index of the last charged period; -1 makes period 0 count as new, so a man's first charge
	 * comes on the first tick past USE_LIMIT.
	 */
	private int m_Minute = -1;

	// 음성채팅은 영상채팅 요금의 절반 (the callers' point check uses the same half).
	private int getVoicePrice() {
		// The price setting is decrypted from the preferences and halved with integer division:
		// 100 gives 50 and 101 also gives 50.
		return Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))) / 2;
	}

	/**
	 * Created during construction on the UI thread, so its ticks run there and may update views
	 * directly.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_TIMER) {
				m_deltaTime = System.currentTimeMillis() - startTime;

				// Example: 3,725,000 ms gives hours 1, minutes 62 − 60 = 2 and seconds 3725 − 3720
				// = 5, shown as "01:02:05".
				String time = String.format("%02d:%02d:%02d",
						TimeUnit.MILLISECONDS.toHours(m_deltaTime),
						TimeUnit.MILLISECONDS.toMinutes(m_deltaTime)
								- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(m_deltaTime)),
						TimeUnit.MILLISECONDS.toSeconds(m_deltaTime)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(m_deltaTime)));

				tvTime.setText(time);

				int w_second = (int)(m_deltaTime / 1000);

				// USE_SEC는 여자들만 캐시가 오름
				if (w_second > 10 && m_app.getMe().Sex == 1) {
					// m_init_cash 는 기존의 캐시값
					int w_cash = m_init_cash + (w_second * (Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_SEC", "ljakjkXeR8RD69oiO1h2Sg==")))));
					// For a woman this only updates the display; the stored cash is set in the Sex
					// != 0 branch below.
					tv_pointValue.setText(String.format("%d", w_cash));
				}

				// 시간에 따라 사용요금(캐시나 포인트) 계산
				if (m_app.getMe().Sex == 0) { // 남자일때는 설정해 놓은 시간마다 포인트가 차감되어야 한다.
					// w_minute counts whole USE_SPEND_TIME periods. With a period of 60 and a
					// limit of 10, the first charge comes at 11 s (period 0) and the next at 60 s
					// (period 1), one charge per period.
					int w_minute = (int)(w_second / Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_SPEND_TIME", "dng4tlQ0xiop/B9smJOTpg=="))));

					if (w_second > Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_LIMIT", "frMm5+luxSOQknGmTW5ypg==")))) {
						if (w_minute != m_Minute) {
							m_Minute = w_minute;
							int w_point = m_app.getMe().Points - getVoicePrice();

							// Example: 40 points against a price of 50 gives −10 and ends the
							// call; 60 points gives 10, which is stored and shown.
							if (w_point < 0) { // 포인트가 0보다 작아질 경우
								Toast.makeText(MyVoiceChatActivity.this, "포인트가 부족하여 음성채팅이 종료되었습니다.", Toast.LENGTH_SHORT).show();
								// mPointLackDisConnected, not mAutoDisconnected, marks this end in
								// the result; the peer is told with the end message and
								// "cancel_004" before teardown.
								mAutoDisconnected = false;
								int nChatTimeInSeconds = 0;
								if (startTime > 0) {
									nChatTimeInSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000.0f);
								}

								// 음성채팅 종료 메시지 전달
								if (m_app.getXmppEndPoint() != null) {
									m_app.getXmppEndPoint().sendMessageText(m_toUserInfo,
											String.format("음성채팅종료 %s", Util.getTimeExpression3(nChatTimeInSeconds)));
								}

								// 자신의 메시지창에 메시지를 저장
								if (m_app.getDbManager() != null) {
									m_app.getDbManager().saveUserInfo(m_toUserInfo);
									m_app.getDbManager().insertMessage(m_toUserInfo, true,
											String.format("음성채팅종료 %s", Util.getTimeExpression3(nChatTimeInSeconds)), false, 1);
								}

								if (m_app.getXmppEndPoint() != null) {
									m_app.getXmppEndPoint().sendDirectVoice(m_toUserInfo, "cancel_004");
								}

								mPointLackDisConnected = true;
								Log.e("----------", "normal_completed");
								disconnect();
							} else { // 정상 차감

								// 포인트 설정에 대한 로그 기록
								if (Integer.parseInt(mFromUser) == m_app.getMe().UserId) { // 콜을 날린 사람
									// The log line records whether this user placed or took the
									// call, by comparing FromUser with the signed-in id.
									setPointLog(m_app.getMe().UserId, "음성채팅요청", getVoicePrice());
								} else { // 콜을 받은 사람
									setPointLog(m_app.getMe().UserId, "음성채팅응답", getVoicePrice());
								}

								// 메모리에 차감된 포인트를 설정
								m_app.getMe().Points = w_point;
								// The lowered points are saved to the stored profile and the main
								// screen's totals are refreshed straight away.
								m_app.getMe().save(MyVoiceChatActivity.this);

								m_app.g_mainActivity.showPointCash();

								tv_pointValue.setText(String.format("%d", w_point));
							}
						}
					}
				} else { // 여자일때는 할당받은 사용시간과 금액에 따라 부여되어야 한다.
					// Covers every Sex other than 0, and m_Minute is overwritten each tick instead
					// of being compared with its previous value.
					int w_minute = (int)(w_second / Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_RECEIVE_TIME", "FxIOCAr/bmwVfqVUWCZpFg=="))));
					m_Minute = w_minute;
					// From the first full USE_RECEIVE_TIME period on, every tick sends a cash log
					// and sets Cash.
					if (m_Minute > 0) {
						// 캐시 설정에 대한 로그 기록
						if (Integer.parseInt(mFromUser) == m_app.getMe().UserId) { // 콜을 날린 사람
							setCashLog(m_app.getMe().UserId, "음성채팅요청", Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_SEC", "ljakjkXeR8RD69oiO1h2Sg=="))));
						} else { // 콜을 받은 사람
							setCashLog(m_app.getMe().UserId, "음성채팅응답", Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_SEC", "ljakjkXeR8RD69oiO1h2Sg=="))));
						}

						// Cash is rebuilt each tick as m_init_cash plus w_second times USE_SEC,
						// rounded, so repeated ticks do not count earlier seconds twice; USE_SEC
						// is parsed as a double here.
						double w_cash = (double)m_init_cash + (w_second * ((double)Double.parseDouble(AES256Cipher.getDeValue(prefs.getString("USE_SEC", "VEA3xRVSUuvXStZfl0s/VQ==")))));
						m_app.getMe().Cash = (int) Math.round(w_cash);
						m_app.getMe().save(MyVoiceChatActivity.this);

						m_app.g_mainActivity.showPointCash();
					}
				}

				// Re-arms the next tick; the timer keeps running until disconnect removes the
				// pending message.
				sendEmptyMessageDelayed(MSG_TIMER, 1000);
			}
		}
	};

	/** 사용한 포인트에 대한 로그 기록 **/
	private void setPointLog(int user_id, String from_where, int point) {
		// The log is tagged with the call's DeviceTime extra; its success and failure are both
		// ignored.
		m_app.getNet().setVoicePointLog(MyVoiceChatActivity.this, mTime, user_id, from_where, point, new OnResponseListener() {

			@Override
			public void onSuccess(ResponseResult p_result) {
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
			}
		});
	}

	/** 적립된 캐시에 대한 로그 기록 **/
	private void setCashLog(int user_id, String from_where, int cash) {
		// Like setPointLog, this is sent with DeviceTime and its result is not used.
		m_app.getNet().setVoiceCashLog(MyVoiceChatActivity.this, mTime, user_id, from_where, cash, new OnResponseListener() {

			@Override
			public void onSuccess(ResponseResult p_result) {
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
			}
		});
	}
}

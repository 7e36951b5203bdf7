/*
 * Shows an incoming direct video chat request over the lock screen, rings or vibrates, and lets
 * the user accept or refuse it. onCreate marks the user busy and gets the caller, either by
 * fetching the "call_user" id first or straight from the intent, and then runs next_step.
 * next_step reads the room id, closes at once on the special ids, and otherwise signals the caller
 * and starts a 20-second timeout. Accepting checks points, then either routes to charging or
 * starts MyVideoChatActivity, whose result closes this screen. onDestroy stops the front-keeping
 * loop and the alerts and clears the busy and direct flags.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.widget.CircledNetworkImageView;
import com.dalvolor.talk.util.AES256Cipher;

public class DirectVideoMsgActivity extends Activity {
	/**
	 * Request code that gotoVideoChatting passes to startActivityForResult and onActivityResult
	 * matches. TASK_TIMER shares the value 10 but is only used as a message code on mHandler.
	 */
	private static final int VIDEO_DIRET_REQ = 10;
	/**
	 * Message code for the mHandler loop that brings the task to front.
	 */
	private static final int TASK_TIMER = 10;
	private MilktalkApplication m_app = null;
	private ActivityManager tasksManager;
	private View layout;
	private Context mContext;
	private MilktalkApplication w_app;
	UserInfo fromUser = null;
	TextView m_txtPeerUserInfo;
	Button w_btnOK, w_btnNO;
	private CircledNetworkImageView niv_user;
	TextView tv_comment1, m_tvWarning;
	String roomId = "";
	/**
	 * Kept in fields so offBell and offVibrate can stop what onBell and onVibrate started; both
	 * stay null when no alert was started.
	 */
	Ringtone m_ringtone = null;
	Vibrator m_vibrator = null;
	static MediaPlayer m_player = null;
	/**
	 * Set by the accept and refuse handlers and cleared by the timeout handler.
	 */
	private boolean m_isPointLack = false;
	private boolean m_isRefuse = false;
	private SharedPreferences prefs;

	/**
	 * -1 means no "call_user" extra. In that case next_step takes the caller from the "user" extra
	 * and does not trust it for fresh details.
	 */
	private int call_user = -1;

	// Keeps this task in front every second while the request is shown
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast holds because onCreate sets mContext to this before the first message,
			// which is posted one second later.
			DirectVideoMsgActivity act = (DirectVideoMsgActivity) mContext;
			tasksManager = (ActivityManager) mContext
					.getSystemService(ACTIVITY_SERVICE);
			tasksManager
					.moveTaskToFront(act.getTaskId(), 0);
			// Reposts itself. The loop only stops when TASK_TIMER is removed, in gotoVideoChatting
			// and onDestroy.
			sendEmptyMessageDelayed(TASK_TIMER, 1000);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read when Accept is pressed, to get the stored "USE_PRICE" value.
		prefs = getSharedPreferences("Milk_Prefs", Context.MODE_PRIVATE);
		mContext = this;
		w_app = (MilktalkApplication) mContext.getApplicationContext();

		Log.e("direct video --- ", "onCreate");
		setContentView(R.layout.activity_directvideomsg);
		m_app = (MilktalkApplication) this.getApplicationContext();

		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		// These flags let the request appear over the keyguard and switch the screen on.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Starts the loop in mHandler, which repeats until TASK_TIMER is removed.
		mHandler.sendEmptyMessageDelayed(TASK_TIMER, 1000);

		Intent intent = getIntent();
		if (intent.hasExtra("call_user")) {
			call_user = intent.getIntExtra("call_user", -1);
			if(call_user > 0) {
				// On success next_step runs with the fetched caller. On failure the screen closes
				// without it.
				m_app.getNet().getUserInfo(this, call_user,
						new Net.OnResponseListener() {
							@Override
							public void onSuccess(
									Net.ResponseResult p_result) {
								Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
								fromUser = w_result.UserInfo;
								next_step();
							}

							@Override
							public void onFailure(String p_strErrorMsg) {
								finish();
							}
						});
			}
		} else
			next_step();

		// Marks this user busy (1). onDestroy sets it back to 0 for this user and for the caller.
		m_app.getNet().setBusy(this, m_app.getMe().UserId, 1,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(
							Net.ResponseResult p_result) {
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
					}
				});
	}

	private void next_step() {

		// Set while the request is shown. onDestroy resets it.
		if (m_app.getXmppEndPoint() != null) {
			m_app.getXmppEndPoint().directVideo = true;
		}
		Intent intent = getIntent();
		layout = findViewById(R.id.dvm_llall);
		// The layout stays hidden unless the room id turns out to be an ordinary request.
		layout.setVisibility(View.GONE);

		boolean w_bBellFlag = true;

		if (intent != null) {
			// With a positive call_user, fromUser was already set from the server in onCreate.
			if (call_user < 0) {
				fromUser = (UserInfo) intent.getSerializableExtra("user");
			}
			roomId = intent.getStringExtra("roomid");

			// Room ids "0" and "100" close the screen at once with no bell and set
			// checkVideoDelay. "cancel_001" closes the screen at once with no bell.
			if ("0".equals(roomId)) {
				w_bBellFlag = false;
				m_app.checkVideoDelay = true;
				Toast.makeText(
						this,
						getResources().getString(
								R.string.msg_peer_user_logout_2),
						Toast.LENGTH_LONG).show();
				if (m_app.g_mainActivity != null)
					m_app.g_mainActivity
							.notifyNewMessage(getResources()
									.getString(
											R.string.msg_push_peer_user_logout));
				layout.setVisibility(View.GONE);
				finish();

			} else if ("100".equals(roomId)) {
				w_bBellFlag = false;
				m_app.checkVideoDelay = true;
				Toast.makeText(this, "영상 채팅중 입니다.", Toast.LENGTH_LONG)
						.show();
				layout.setVisibility(View.GONE);
				finish();
			} else if ("cancel_001".equals(roomId)) {
				w_bBellFlag = false;
				finish();
			} else {
				// Any other room id is a live request. The string "1004" is sent to the caller,
				// the layout is shown, and m_CancleHandler fires after 20000 ms, 20 s, unless
				// Accept, Refuse or OnConnectCancel removes message 0 first.
				m_app.getXmppEndPoint().sendDirectVideo(
						fromUser,
						"1004");

				layout.setVisibility(View.VISIBLE);
				m_CancleHandler.sendEmptyMessageDelayed(0, 20000);
			}
		}

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Vibrate mode gets vibration, normal mode gets the ringtone, and silent mode gets
		// neither. w_bBellFlag is false for the special room ids, so they stay quiet.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			if (w_bBellFlag)
				onVibrate();
		} else if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			if (w_bBellFlag)
				onBell();
		}

		Log.e("direct video --- ", "onCreate_3");

		niv_user = (CircledNetworkImageView) findViewById(R.id.niv_user);
		m_txtPeerUserInfo = (TextView) findViewById(R.id.dvm_who);
		tv_comment1 = (TextView) findViewById(R.id.tv_comment1);
		m_tvWarning = (TextView) findViewById(R.id.tv_warning);
		// Without call_user the caller is fetched again to learn OS_type. With it, fromUser is
		// already fresh. OS_type 1 shows the warning text formatted with the caller's nickname.
		if (call_user < 0) {
			m_app.getNet().getUserInfo(this, fromUser.UserId,
					new Net.OnResponseListener() {
						@Override
						public void onSuccess(
								Net.ResponseResult p_result) {
							Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
							fromUser = w_result.UserInfo;

							if (fromUser.OS_type == 1) {
								m_tvWarning.setVisibility(View.VISIBLE);
							} else
								m_tvWarning.setVisibility(View.GONE);
							m_tvWarning
									.setText(String.format(
											getResources().getString(
													R.string.iphone_member_warning),
											fromUser.NickName));
						}

						@Override
						public void onFailure(String p_strErrorMsg) {
						}
					});
		} else {
			if (fromUser.OS_type == 1) {
				m_tvWarning.setVisibility(View.VISIBLE);
			} else
				m_tvWarning.setVisibility(View.GONE);
			m_tvWarning.setText(String.format(
					getResources().getString(R.string.iphone_member_warning),
					fromUser.NickName));
		}
		w_btnOK = (Button) findViewById(R.id.dvm_btn_ok);
		w_btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				offBell();
				offVibrate();

				if (m_CancleHandler != null)
					m_CancleHandler.removeMessages(0);

				// The point check applies only when the own Sex is 0. The price is the decrypted
				// "USE_PRICE" pref parsed as an int, and the test is strictly less-than. With a
				// price of 100, Points 80 counts as a lack and Points 100 proceeds.
				if (m_app.getMe().Sex == 0
						&& m_app.getMe().Points < Integer
						.parseInt(AES256Cipher.getDeValue(prefs.getString(
								"USE_PRICE",
								"ueVMKEqGZ8iug2SEQmcv9w==")))) {
					m_isPointLack = true;
					// Tells the caller with "cancel_002" before leaving for charging.
					m_app.getXmppEndPoint().sendDirectVideo(
							fromUser,
							"cancel_002");
					Toast.makeText(
							DirectVideoMsgActivity.this,
							"영상채팅 시 필요한 포인트가 부족합니다.",
							Toast.LENGTH_SHORT).show();

					// An existing main activity handles charging itself. Otherwise the server's
					// charge status with type 4 chooses the route: status 1 opens the web charge
					// page at link_url, and any other status opens MainActivity with
					// ChargeOneActivity on top.
					if (m_app.g_mainActivity != null) {
						m_app.g_mainActivity.goto_charge();
						finish();
					} else {
						m_app.getNet().getChargeStatus(mContext,
								m_app.getMe().UserId,
								m_app.getMe().NickName, 4,
								new Net.OnResponseListener() {

									@Override
									public void onSuccess(
											Net.ResponseResult p_result) {
										Net.ChargeStatusResult result = (Net.ChargeStatusResult) p_result;
										if (result.status == 1) {
											Intent intent = new Intent(
													DirectVideoMsgActivity.this,
													ChargeWebActivity.class);
											intent.putExtra(
													"link_url",
													result.link_url);
											startActivity(intent);
											overridePendingTransition(
													0, 0);
											finish();
										} else {
											Intent intent_main = new Intent(
													DirectVideoMsgActivity.this,
													MainActivity.class);
											startActivity(intent_main);
											Intent intent = new Intent(
													DirectVideoMsgActivity.this,
													ChargeOneActivity.class);
											startActivity(intent);
											overridePendingTransition(
													0, 0);
											finish();
										}
									}

									@Override
									public void onFailure(
											String p_strErrorMsg) {
										finish();
									}
								});
					}

				} else {
					// Reached when Sex is not 0 or points cover the price.
					gotoVideoChatting(roomId, fromUser,
							m_app.getMe());
					layout.setVisibility(View.GONE);
				}
			}
		});

		w_btnNO = (Button) findViewById(R.id.dvm_btn_cancel);
		w_btnNO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				offBell();
				offVibrate();
				m_isRefuse = true;

				if (m_CancleHandler != null)
					m_CancleHandler.removeMessages(0);

				// Refusing sends "cancel_003" to the caller and closes.
				m_app.getXmppEndPoint().sendDirectVideo(fromUser,
						"cancel_003");
				finish();
			}
		});

		// The profile is drawn at once from current data, then drawn again after the server copy
		// is merged in with copy.
		if (fromUser != null) {
			m_app.getNet().getUserInfo(this, fromUser.UserId,
					new Net.OnResponseListener() {
						@Override
						public void onSuccess(
								Net.ResponseResult p_result) {
							Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
							fromUser.copy(w_result.UserInfo);
							showProfile();
						}

						@Override
						public void onFailure(String p_strErrorMsg) {
						}
					});

			showProfile();
		}

	}

	private void onVibrate() {

		m_vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Starts at 0 ms, vibrates for 2000 ms, then pauses 1000 ms. Repeat index 1 loops from the
		// 2000 ms entry, so it runs 2 s on and 1 s off until cancel.
		long[] pattern = { 0, 2000, 1000 };

		m_vibrator.vibrate(pattern, 1);
	}

	private void offVibrate() {
		if (m_vibrator != null)
			m_vibrator.cancel();
	}

	private void onBell() {

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Sets the device ringer mode to normal before the ringtone plays.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);

		m_ringtone = RingtoneManager.getRingtone(this, uri);
		if (m_ringtone != null) {
			// Plays the default ringtone on the system stream.
			m_ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
			m_ringtone.play();
		}

	}

	private void offBell() {
		if (m_ringtone != null && m_ringtone.isPlaying()) {

			m_ringtone.stop();

		}
	}

	/**
	 * ProfileCheckStatus 0 shows the checking image through Glide, 2 shows the default picture by
	 * sex, and any other value loads PhotoURL through the app image loader. Nothing loads when
	 * PhotoURL is null or the activity is finishing.
	 */
	private void showProfile() {
		if (fromUser.PhotoURL != null) {
			if (fromUser.ProfileCheckStatus == 0) {
				if (!isFinishing()) {
					Glide.with(DirectVideoMsgActivity.this)
							.load(R.drawable.ic_image_checking_right)
							.into(niv_user);
				}
			} else {
				if (!isFinishing()) {
					if (fromUser.ProfileCheckStatus == 2) {
						if (fromUser.Sex == 0) {
							niv_user.setDefaultImageResId(R.drawable.main_img_nopicture_m);
						} else {
							niv_user.setDefaultImageResId(R.drawable.main_img_nopicture_w);
						}
					} else {
						niv_user.setImageUrl(fromUser.PhotoURL, w_app.getImageLoader());
					}
				}
			}
		}

		m_txtPeerUserInfo.setText(fromUser.NickName
				+ getResources().getString(R.string.video_chatting_request));

		// A caller with Sex 0 gets the extra comment line and the longer button label.
		if (fromUser.Sex == 0) {
			tv_comment1.setVisibility(View.VISIBLE);
			w_btnOK.setText("수락하고 캐시받기");

		} else {
			tv_comment1.setVisibility(View.GONE);
			w_btnOK.setText("수락하기");
		}
	}

	@Override
	public void onBackPressed() {
		// Back key is ignored while the request is shown
	}

	/**
	 * Public so it can be called when the caller withdraws. It stops the alerts and the timeout,
	 * sets checkVideoDelay and closes.
	 */
	public void OnConnectCancel() {
		Toast.makeText(this, "상대방이 영상채팅 요청을 취소했습니다.", Toast.LENGTH_SHORT)
				.show();

		offBell();
		offVibrate();

		if (m_CancleHandler != null)
			m_CancleHandler.removeMessages(0);

		m_app.checkVideoDelay = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing TASK_TIMER stops mHandler from moving a destroyed task to front.
		mHandler.removeMessages(TASK_TIMER);
		m_app.g_isVideoCall = false;
		offBell();
		offVibrate();

		m_app.getXmppEndPoint().directVideo = false;
		m_app.getXmppEndPoint().directVoice = false;

		m_app.getNet().setBusy(this, m_app.getMe().UserId, 0,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(
							Net.ResponseResult p_result) {
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
					}
				});

		// The caller's busy flag is reset only when a caller with a positive id is known.
		if (fromUser != null && fromUser.UserId > 0) {
			m_app.getNet().setBusy(this, fromUser.UserId, 0,
					new Net.OnResponseListener() {
						@Override
						public void onSuccess(
								Net.ResponseResult p_result) {
						}

						@Override
						public void onFailure(String p_strErrorMsg) {
						}
					});
		}
	}

	private void gotoVideoChatting(String p_roomId, UserInfo p_sender,
								   UserInfo p_receiver) {
		// The chat screen receives -1 as MaxTimeInSeconds.
		int w_nMaxTimeInSeconds = -1;
		// Parts 1 to 3 of the room id split on "_" become DeviceTime, ToUser and FromUser. A room
		// id of "x_a_b_c" gives a, b and c.
		String[] videoLog = p_roomId.split("_");
		m_app.getNet().getVideoLog(this, videoLog[1], videoLog[2],
				videoLog[3], new Net.OnResponseListener() {

					@Override
					public void onSuccess(Net.ResponseResult p_result) {

					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(DirectVideoMsgActivity.this,
								p_strErrorMsg, Toast.LENGTH_LONG).show();
					}
				});

		Intent w_i = new Intent(this, MyVideoChatActivity.class);

		w_i.putExtra("sender", p_sender.UserId);
		w_i.putExtra("receiver", p_receiver.UserId);
		w_i.putExtra("roomId", p_roomId);
		w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);
		w_i.putExtra("DeviceTime", videoLog[1]);
		w_i.putExtra("ToUser", videoLog[2]);
		w_i.putExtra("FromUser", videoLog[3]);
		w_i.putExtra("ToUserInfo", p_sender);

		// Stops the front-keeping loop so the chat activity can stay on top.
		mHandler.removeMessages(TASK_TIMER);
		startActivityForResult(w_i, VIDEO_DIRET_REQ);
	}

	// Ends the request when it is not answered in time
	private Handler m_CancleHandler = new Handler() {
		// Timeout path: sends "0" to the caller, clears both flags and closes.
		public void handleMessage(Message msg) {
			Log.e("handler_end---", "0");
			m_app.getXmppEndPoint().sendDirectVideo(fromUser,
					"0");
			m_isRefuse = false;
			m_isPointLack = false;
			finish();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case VIDEO_DIRET_REQ: {
				// A result without data leaves this screen open.
				m_app.g_isVideoCall = false;

				// Only a result carrying data closes this screen. A point-lack disconnect routes
				// through g_mainActivity to charging when one exists.
				if (data != null) {
					int videoChatTime = data.getIntExtra("ChatTimeInSeconds", 0);
					boolean w_bAutoDisconnected = data.getBooleanExtra(
							"AutoDisconnected", false);
					String DeviceTime = data.getStringExtra("DeviceTime");
					String ToUser = data.getStringExtra("ToUser");
					String FromUser = data.getStringExtra("FromUser");
					boolean w_PointLackDisconnected = data.getBooleanExtra(
							"PointLackDisconnected", false);

					if (w_PointLackDisconnected && m_app.g_mainActivity != null) {
						m_app.g_mainActivity.goto_charge();
					}

					finish();
				}
			}
			break;

			default:
				break;
		}
	}
}

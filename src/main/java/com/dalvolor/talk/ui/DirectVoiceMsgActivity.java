/*
 * Shows an incoming direct voice-call request from another user. It rings or vibrates, keeps its
 * task in front, and lets the user accept or decline. onCreate gets the caller either by fetching
 * the "call_user" id or, in next_step, from the serialized "user" extra. next_step then picks a
 * branch from the "roomid" extra and wires the buttons. Accepting either sends the user to a
 * charge screen or starts MyVoiceChatActivity for a result. Declining, the 20-second timeout and
 * OnConnectCancel each finish the screen. onDestroy stops the sound and timers and clears the busy
 * flags that onCreate set.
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

public class DirectVoiceMsgActivity extends Activity{
	
	/**
	 * Message "what" value for the bring-to-front loop; it is removed by value in
	 * gotoVoiceChatting and onDestroy.
	 */
	private static final int TASK_TIMER = 10;
	/**
	 * Request code matched in onActivityResult to recognise the return from MyVoiceChatActivity.
	 */
	private static final int VIDEO_DIRET_REQ = 10; 
	private Context mContext;
	private ActivityManager tasksManager;
	Button w_btnNO, w_btnOK;
	private MilktalkApplication w_app;
	private View layout;
	private CircledNetworkImageView niv_user;
	TextView m_tvWarning;
	private MilktalkApplication m_app = null;
	/**
	 * Caller's profile, filled either from the fetched "call_user" id or from the "user" extra;
	 * showProfile and every sendDirectVoice reply depend on it being set.
	 */
	UserInfo fromUser = null;
	String roomId = "";
	Ringtone m_ringtone = null;
	TextView m_txtPeerUserInfo;
	TextView tv_comment1;
	Vibrator m_vibrator = null;
	private boolean m_isPointLack = false;
	private boolean m_isRefuse = false;
	/**
	 * Stays -1 unless the intent carries "call_user"; next_step uses a negative value to mean the
	 * caller comes from the "user" extra.
	 */
	private int call_user = -1;
	
	private SharedPreferences prefs;
	
	// Keeps bringing this task to the front every second while the call request is shown
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Each run re-posts itself one second later, so the loop continues until TASK_TIMER
			// messages are removed.
			DirectVoiceMsgActivity act = (DirectVoiceMsgActivity)mContext;
			tasksManager = (ActivityManager)mContext.getSystemService(ACTIVITY_SERVICE);
			tasksManager.moveTaskToFront(act.getTaskId(), 0);
			sendEmptyMessageDelayed(TASK_TIMER, 1000);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = getSharedPreferences("Milk_Prefs", 0);
		mContext = this;
		w_app = (MilktalkApplication)mContext.getApplicationContext();
		
		Log.e("direct voice --- ", "onCreate");
		setContentView(R.layout.activity_directvoicemsg);
		
		m_app = (MilktalkApplication)getApplicationContext();
		
		getWindow().setFlags(0x00002000, 0x00002000);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		getWindow().addFlags(0x00680000);
		
		// Starts the loop that keeps this task on top once per second.
		mHandler.sendEmptyMessageDelayed(TASK_TIMER, 1000);
		
		Intent intent = getIntent();
		
		if (intent.hasExtra("call_user")) {
			call_user = intent.getIntExtra("call_user", -1);
		
			// The profile is fetched first and next_step runs only on success; a value of 0 or
			// below means next_step is never called, and a fetch failure closes the screen.
			if(call_user > 0) {
				m_app.getNet().getUserInfo(this, call_user, new Net.OnResponseListener() {
					
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
						fromUser = w_result.UserInfo;
						next_step();
						
					}
					
					@Override
					public void onFailure(String p_strErrorMsg) {
						finish();
					}
				});
			}
		}
		else {
			next_step();
		}

		// Marks the current user busy (1) while this screen is up; onDestroy sends 0 for both
		// users.
		m_app.getNet().setBusy(this, m_app.getMe().UserId, 1,  new Net.OnResponseListener() {
			
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
								
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {
				
			}
		});
	}
	
	private void next_step() {
		// The directVoice flag stays set until onDestroy clears it.
		if(m_app.getXmppEndPoint() != null)
			m_app.getXmppEndPoint().directVoice = true;
		
		Intent intent = getIntent();
		layout = (View)findViewById(R.id.dvm_llall);
		layout.setVisibility(View.GONE);
		// Cleared for the "0" and "100" room ids so that no ring or vibration starts for a screen
		// that is closing at once.
		boolean w_bBellFlag = true;
		
		if (intent != null) {
			if(call_user < 0) {
				fromUser = (UserInfo)intent.getSerializableExtra("user");
			}
			roomId = intent.getStringExtra("roomid");
			
			// Room id "0" notifies the user and the main activity that the peer has logged out. It
			// sets checkVoiceDelay and closes without ringing.
			if("0".equals(roomId)) {
				w_bBellFlag = false;
				m_app.checkVoiceDelay = true;
				Toast.makeText(DirectVoiceMsgActivity.this, getResources().getString(R.string.msg_peer_user_logout_2), Toast.LENGTH_LONG).show();
				m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_logout));
				layout.setVisibility(View.GONE);
				finish();
			} else if("100".equals(roomId)) {
				w_bBellFlag = false;
				m_app.checkVoiceDelay = true;
				Toast.makeText(DirectVoiceMsgActivity.this, "음성 채팅중 입니다.", Toast.LENGTH_LONG).show();
				layout.setVisibility(View.GONE);
				finish();
			} else if(!"cancel_001".equals(roomId)) {
				m_app.getXmppEndPoint().sendDirectVoice(fromUser, "1004");
				layout.setVisibility(View.VISIBLE);
				
				// 20000 ms gives the user 20 seconds to answer before m_CancleHandler sends "0"
				// and finishes.
				m_CancleHandler.sendEmptyMessageDelayed(0, 20000);
			}
		}
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Silent mode gets neither effect: vibrate mode vibrates, and any other non-silent mode
		// rings.
		if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			if(w_bBellFlag == true)
				onVibrate();
		} else if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			if(w_bBellFlag == true)
				onBell();
		}
		Log.e("direct voice --- ", "onCreate_3");

		niv_user = (CircledNetworkImageView)findViewById(R.id.niv_user);
		m_txtPeerUserInfo = (TextView)findViewById(R.id.dvm_who);
		tv_comment1 = (TextView)findViewById(R.id.tv_comment1);
		m_tvWarning = (TextView)findViewById(R.id.tv_warning);
		
		// When the caller came from the "user" extra, fresh info is fetched just to set the
		// warning. In the "call_user" path, fromUser was already fetched in onCreate and is used
		// directly. OS_type 1 shows the warning.
		if(call_user < 0) {
			m_app.getNet().getUserInfo(this, fromUser.UserId, new Net.OnResponseListener() {
				
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
					fromUser = w_result.UserInfo;
					if(fromUser.OS_type == 1) {
						m_tvWarning.setVisibility(View.VISIBLE);
					} else {
						m_tvWarning.setVisibility(View.GONE);
					}
					m_tvWarning.setText(String.format(getResources().getString(R.string.iphone_member_warning), fromUser.NickName));
				}
				
				@Override
				public void onFailure(String p_strErrorMsg) {
				}
			});
		} else {
			if(fromUser.OS_type == 1) {
				m_tvWarning.setVisibility(View.VISIBLE);
			} else {
				m_tvWarning.setVisibility(View.GONE);
			}
			m_tvWarning.setText(String.format(getResources().getString(R.string.iphone_member_warning), fromUser.NickName));
		}
		
		w_btnOK = (Button)findViewById(R.id.dvm_btn_ok);
		w_btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				offBell();
				offVibrate();
				
				if(m_CancleHandler != null) {
					m_CancleHandler.removeMessages(0);
				}
				
				// Only users with Sex 0 are checked for points before accepting.
				if(m_app.getMe().Sex == 0) {
					// The threshold is half the decrypted USE_PRICE preference, using integer
					// division. For example, a price of 101 gives 50, so 49 points is too few.
					if(m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))) / 2) {
						m_isPointLack = true;
						// Tells the caller "cancel_002" and routes to charging instead of starting
						// the call. The return below skips gotoVoiceChatting.
						m_app.getXmppEndPoint().sendDirectVoice(fromUser, "cancel_002");
						Toast.makeText(DirectVoiceMsgActivity.this, "음성채팅 시 필요한 포인트가 부족합니다.", Toast.LENGTH_SHORT).show();
						if(m_app.g_mainActivity != null) {
							m_app.g_mainActivity.goto_charge();
							finish();
						} else {
							m_app.getNet().getChargeStatus(mContext, m_app.getMe().UserId, m_app.getMe().NickName, 4, new Net.OnResponseListener() {
								
								@Override
								public void onSuccess(Net.ResponseResult p_result) {
									Net.ChargeStatusResult result = (Net.ChargeStatusResult)p_result;
									// Status 1 opens the web charge page at the returned link.
									// Otherwise MainActivity is started with ChargeOneActivity on
									// top of it.
									if(result.status == 1) {
										Intent intent = new Intent(DirectVoiceMsgActivity.this, ChargeWebActivity.class);
										intent.putExtra("link_url", result.link_url);
										startActivity(intent);
										overridePendingTransition(0, 0);
										finish();
									} else {
										Intent intentMain = new Intent(DirectVoiceMsgActivity.this, MainActivity.class);
										startActivity(intentMain);
										Intent intent = new Intent(DirectVoiceMsgActivity.this, ChargeOneActivity.class);
										startActivity(intent);
										overridePendingTransition(0, 0);
										finish();
									}
								}
								
								@Override
								public void onFailure(String p_strErrorMsg) {
									finish();
								}
							});
						}
						
						return;
					}
				}
				
				// The layout is hidden rather than the screen closed; onActivityResult finishes it
				// after the chat returns.
				gotoVoiceChatting(roomId, fromUser, m_app.getMe());
				layout.setVisibility(View.GONE);
			}
			
		});
		
		w_btnNO = (Button)findViewById(R.id.dvm_btn_cancel);
		w_btnNO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				offBell();
				offVibrate();
				m_isRefuse = true;
								
				if(m_CancleHandler != null) {
					m_CancleHandler.removeMessages(0);
				}
				
				// A refusal sends "cancel_003" to the caller before closing.
				m_app.getXmppEndPoint().sendDirectVoice(fromUser, "cancel_003");
				
				finish();
			}
		});
		
		// The profile is drawn now from the data at hand, then redrawn after the refresh copies
		// new fields into the same fromUser object.
		if(fromUser != null) {
			// 정보 갱신
			m_app.getNet().getUserInfo(this, fromUser.UserId, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
					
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
		m_vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// Starts at once with a 2 s vibration and a 1 s pause. Repeat index 1 loops from the 2 s
		// entry until offVibrate cancels it.
		long[] pattern = {0, 2000, 1000};
		m_vibrator.vibrate(pattern, 1);
	}
	private void offVibrate() {
		if(m_vibrator != null)
			m_vibrator.cancel();
	}
	
	private void onBell() {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Forces the ringer to normal mode before playing the default ringtone on the system
		// stream.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
		m_ringtone = RingtoneManager.getRingtone(this, uri);
		if (null != m_ringtone) {
			m_ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
			m_ringtone.play();
		}
	}
	
	private void offBell() {
		// Only stops a ringtone that is playing; it is safe to call when onBell never ran.
		if(m_ringtone != null && m_ringtone.isPlaying()) {
			m_ringtone.stop();
		}
	}
	
	private void showProfile() {
		// ProfileCheckStatus 0 shows the "checking" image and 2 shows the sex-based default
		// picture; any other value loads PhotoURL. None of these runs when PhotoURL is null. The
		// isFinishing checks skip drawing once the screen is closing.
		if (fromUser.PhotoURL != null) {
			if(fromUser.ProfileCheckStatus == 0) {
				if(!isFinishing()) {
					Glide.with(this).load(R.drawable.ic_image_checking_right).into(niv_user);
				}
			} else {
				if(!isFinishing()) {
					if(fromUser.ProfileCheckStatus == 2) {
							if(fromUser.Sex == 0)
								niv_user.setDefaultImageResId(R.drawable.main_img_nopicture_m);
							else
								niv_user.setDefaultImageResId(R.drawable.main_img_nopicture_w);
						} else {
							niv_user.setImageUrl(fromUser.PhotoURL, w_app.getImageLoader());
						}
				}
			}
		}
		
		m_txtPeerUserInfo.setText(fromUser.NickName + getResources().getString(R.string.voice_chatting_request));
		
		// The caller's Sex, not the current user's, chooses the accept-button label and whether
		// tv_comment1 shows.
		if(fromUser.Sex == 0) {
			tv_comment1.setVisibility(View.VISIBLE);
			w_btnOK.setText("수락하고 캐시받기");
		} else {
			tv_comment1.setVisibility(View.GONE);
			w_btnOK.setText("수락하기");
		}
	}

	/**
	 * Closes the request after the peer cancels. It stops the sound, the pending timeout and sets
	 * checkVoiceDelay before finishing.
	 */
	public void OnConnectCancel() {
		Toast.makeText(DirectVoiceMsgActivity.this, "상대방이 음성채팅 요청을 취소했습니다.", Toast.LENGTH_SHORT).show();
		offBell();
		offVibrate();
		
		if(m_CancleHandler != null) {
			m_CancleHandler.removeMessages(0);
		}
		
		m_app.checkVoiceDelay = true;
		
		finish();
	}
	
	// Cancels the request when it has not been answered in time
	private Handler m_CancleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("handler_end---", "0");
			// On timeout the caller receives "0" before the screen closes.
			m_app.getXmppEndPoint().sendDirectVoice(fromUser, "0");
			m_isRefuse = false;
			m_isPointLack = false;
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mHandler.removeMessages(TASK_TIMER);
		
		// Cleanup runs on every exit path, because each branch above ends in finish().
		m_app.g_isVoiceCall = false;
		offBell();
		offVibrate();
		
		m_app.getXmppEndPoint().directVideo = false;
		m_app.getXmppEndPoint().directVoice = false;
		
		m_app.getNet().setBusy(this, m_app.getMe().UserId, 0,  new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				
			}
		});
		
		// The caller's busy flag is cleared only when a positive UserId is known.
		if(fromUser != null && fromUser.UserId > 0) {
			m_app.getNet().setBusy(this, fromUser.UserId, 0,  new Net.OnResponseListener() {

				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					
				}

				@Override
				public void onFailure(String p_strErrorMsg) {
					
				}
			});
		}
	}
	
	private void gotoVoiceChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver) {
		int w_nMaxTimeInSeconds = -1;
		// The room id must have at least four "_"-separated parts. Parts 1 to 3 give DeviceTime,
		// ToUser and FromUser: for example "r_a_b_c" gives "a", "b" and "c".
		String[] videoLog = p_roomId.split("_");
		
		m_app.getNet().getVideoLog(this, videoLog[1], videoLog[2], videoLog[3], new Net.OnResponseListener() {
			
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(DirectVoiceMsgActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
		
		Intent w_i = new Intent(this, MyVoiceChatActivity.class);
		w_i.putExtra("sender", p_sender.UserId);
		w_i.putExtra("receiver", p_receiver.UserId);
		w_i.putExtra("roomId", p_roomId);
		w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);
		w_i.putExtra("DeviceTime", videoLog[1]);
		w_i.putExtra("ToUser", videoLog[2]);
		w_i.putExtra("FromUser", videoLog[3]);
		w_i.putExtra("ToUserInfo", p_sender);
		
		// Stops the bring-to-front loop so the chat activity can stay on top.
		mHandler.removeMessages(TASK_TIMER);
		
		startActivityForResult(w_i, VIDEO_DIRET_REQ);
	}
	
	static MediaPlayer m_player = null; 
	
	@Override
	public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data) {
		if (p_nRequestCode == VIDEO_DIRET_REQ) {
			m_app.g_isVideoCall = false;
			
			// The screen closes only when the chat returned data. If the chat ended for lack of
			// points and a main activity exists, the user is also sent to charging.
			if(p_data != null) {
				int w_nChatTimeInSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
				boolean w_bAutoDisconnected = p_data.getBooleanExtra("AutoDisconnected", false);
				String w_deviceTime = p_data.getStringExtra("DeviceTime");
				String w_toUid = p_data.getStringExtra("ToUser");
				String w_fromUid = p_data.getStringExtra("FromUser");
				boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false);
				
				if(w_PointLackDisconnected == true && m_app.g_mainActivity != null) {
					m_app.g_mainActivity.goto_charge();
				}
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
	}
}

/*
 * Runs a one-to-one video call. onCreate reads the call settings and both users from the launching
 * Intent, connects a WebSocket signaling client to the room parsed from the "roomId" URL, and
 * builds the peer-connection factory. Signaling and peer-connection callbacks are re-posted to the
 * UI thread, where they create the peer connection and exchange offer/answer SDP and ICE
 * candidates. Once ICE connects, a one-second handler timer shows the elapsed time and, depending
 * on the user's Sex value, charges points or credits cash at rates decrypted from preferences,
 * while a second timer moves the user's nickname overlay to random spots. disconnect() releases
 * signaling, the peer connection, the renderers and audio in that order, then callEnd() finishes
 * with a result Intent describing how long the chat lasted and why it ended.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dalvolor.talk.ui.dialog.PointJewelDialog;
import com.dalvolor.talk.ui.dialog.PointJewelDialog.PointJewelDialogListener;
import com.dalvolor.talk.ui.dialog.ReportSelectDialog;
import com.dalvolor.talk.ui.dialog.ReportSelectDialog.ReportSelectDialogListener;
import com.dalvolor.talk.ui.dialog.VideoConnectingDialog;
import com.dalvolor.talk.ui.dialog.VideoConnectingDialog.VideoConnectingDialogListener;
import com.dalvolor.talk.util.AES256Cipher;
import com.dalvolor.talk.util.Util;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.bradarex.apprtc.AppRTCAudioManager;
import org.bradarex.apprtc.AppRTCClient;
import org.bradarex.apprtc.AppRTCClient.RoomConnectionParameters;
import org.bradarex.apprtc.AppRTCClient.SignalingParameters;
import org.bradarex.apprtc.CallFragment;
import org.bradarex.apprtc.PeerConnectionClient;
import org.bradarex.apprtc.PeerConnectionClient.PeerConnectionParameters;
import org.bradarex.apprtc.PercentFrameLayout;
import org.bradarex.apprtc.UnhandledExceptionHandler;
import org.bradarex.apprtc.WebSocketRTCClient;
import org.bradarex.apprtc.util.LooperExecutor;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/** 자신이 요청했거나 응답했을때 나오는 화상채팅 Activity */
public class MyVideoChatActivity 
		extends Activity 
		implements AppRTCClient.SignalingEvents, 
			PeerConnectionClient.PeerConnectionEvents,
			CallFragment.OnCallEvents  {
	
	/**
	 * Period in milliseconds handed to enableStatsEvents once the call connects, so stats reports
	 * arrive about once per second.
	 */
	private static final int STAT_CALLBACK_PERIOD = 1000;
	private static final String TAG = "VideoChatActivity";
	
	// 메시지 정보
	private final static int MSG_TIMER = 0;
	/**
	 * mHandler treats this message as a time-limit end: it sets mAutoDisconnected, which is
	 * reported in the result Intent, and then disconnects.
	 */
	private final static int MSG_LIMIT = 1;
	/**
	 * Used only by mHandlerNickname, a separate Handler from mHandler, so disconnect must clear
	 * the timer messages on each handler separately.
	 */
	private final static int MSG_NICKNAME_TIMER = 2;

	// Local preview screen position before call is connected.
	private static final int LOCAL_X_CONNECTING = 0;
	/**
	 * The layout values are percentages of a PercentFrameLayout: while connecting, the local
	 * preview fills the whole area from 0,0 at 100 by 100.
	 */
	private static final int LOCAL_Y_CONNECTING = 0;
	private static final int LOCAL_WIDTH_CONNECTING = 100;
	private static final int LOCAL_HEIGHT_CONNECTING = 100;
	// Local preview screen position after call is connected.
	private static final int LOCAL_X_CONNECTED = 70;
	private static final int LOCAL_Y_CONNECTED = 2;
	/**
	 * After connecting, the preview shrinks to 28% wide and 24% high, placed at x 70%, so it ends
	 * at 98% of the width near the right edge.
	 */
	private static final int LOCAL_WIDTH_CONNECTED = 28;
	private static final int LOCAL_HEIGHT_CONNECTED = 24;
	// Remote video screen position
	private static final int REMOTE_X = 0;
	/**
	 * The remote video always covers the full layout, both before and after the call connects.
	 */
	private static final int REMOTE_Y = 0;
	private static final int REMOTE_WIDTH = 100;
	private static final int REMOTE_HEIGHT = 100;
	
	// List of mandatory application permissions.
	private static final String[] MANDATORY_PERMISSIONS = {
			"android.permission.MODIFY_AUDIO_SETTINGS", 
			"android.permission.RECORD_AUDIO",
			"android.permission.INTERNET"};
	
	// Intent 파라미터 정보
	public static final String EXTRA_VIDEO_CALL = "org.bradarex.apprtc.VIDEO_CALL";
	/**
	 * Extra keys read in onCreate to build PeerConnectionParameters; when an extra is absent, the
	 * default given at the read is used.
	 */
	public static final String EXTRA_LOOPBACK = "org.bradarex.apprtc.LOOPBACK";
	public static final String EXTRA_VIDEO_WIDTH = "org.bradarex.apprtc.VIDEO_WIDTH";
	public static final String EXTRA_VIDEO_HEIGHT = "org.bradarex.apprtc.VIDEO_HEIGHT";
	public static final String EXTRA_VIDEO_FPS = "org.bradarex.apprtc.VIDEO_FPS";
	public static final String 
			EXTRA_VIDEO_CAPTUREQUALITYSLIDER_ENABLED = 
			"org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER";
	public static final String EXTRA_VIDEO_BITRATE = "org.bradarex.apprtc.VIDEO_BITRATE";
	public static final String EXTRA_VIDEOCODEC = "org.bradarex.apprtc.VIDEOCODEC";
	public static final String EXTRA_HWCODEC_ENABLED = "org.bradarex.apprtc.HWCODEC";
	public static final String EXTRA_CAPTURETOTEXTURE_ENABLED = "org.bradarex.apprtc.CAPTURETOTEXTURE";
	public static final String EXTRA_NOAUDIOPROCESSING_ENABLED = "org.bradarex.apprtc.NOAUDIOPROCESSING";
	public static final String EXTRA_AECDUMP_ENABLED = "org.bradarex.apprtc.AECDUMP";
	public static final String EXTRA_OPENSLES_ENABLED = "org.bradarex.apprtc.OPENSLES";
	public static final String EXTRA_AUDIO_BITRATE = "org.bradarex.apprtc.AUDIO_BITRATE";
	public static final String EXTRA_AUDIOCODEC = "org.bradarex.apprtc.AUDIOCODEC";
	public static final String EXTRA_DISPLAY_HUD = "org.bradarex.apprtc.DISPLAY_HUD";
	public static final String EXTRA_TRACING = "org.bradarex.apprtc.TRACING";
	public static final String EXTRA_CMDLINE = "org.bradarex.apprtc.CMDLINE";
	public static final String EXTRA_RUNTIME = "org.bradarex.apprtc.RUNTIME";
	public static final String EXTRA_ROOMID = "org.bradarex.apprtc.ROOMID";
	public static final String EXTRA_CPUOVERUSE_DETECTION = "org.bradarex.apprtc.CPUOVERUSE_DETECTION";
	
	/**
	 * Passed as the result code to setResult in callEnd, so the launching activity receives this
	 * value instead of RESULT_OK.
	 */
	private static final int VIDEO_DIRET_REQ = 10;
	
	/**
	 * Application object that supplies the current user (getMe), the network calls, the database,
	 * the XMPP endpoint and the main activity.
	 */
	private MilktalkApplication m_app = null;
	/**
	 * Holds the latest toast from logAndToast, so a new message cancels the one still showing
	 * instead of queuing behind it; onDestroy cancels it as well.
	 */
	private Toast logToast;
	
	// Controls
	private TextView tvName;
	private TextView tvTime;
	private ImageView iv_pointIcon;
	private TextView tv_pointComment;
	private TextView tv_pointValue;
	/**
	 * Point-gift button, shown only when the user's Sex is 0; the jewel button copies its
	 * visibility.
	 */
	private ImageButton btn_point_faver;
	
	private ImageButton btnReport;
	private ImageButton btnMic;
	private ImageButton btnSpeak;
	private ImageButton btnLike;
	
	private ImageButton videoScalingButton;
	
	private TextView tvMyNickname;
	private RelativeLayout rlyMyNickname;
	
	// Peer connection --------------------------------------
	private PeerConnectionClient peerConnectionClient = null;
	/**
	 * Built once in onCreate from the Intent extras and passed to createPeerConnectionFactory.
	 */
	private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
	/**
	 * Created in startCall; the mic and speaker buttons call it directly, and disconnect closes it
	 * and sets it to null.
	 */
	private AppRTCAudioManager audioManager = null;
	private SurfaceViewRenderer localRender;
	private SurfaceViewRenderer remoteRender;
	private PercentFrameLayout localRenderLayout;
	private PercentFrameLayout remoteRenderLayout;
	/**
	 * Toggled by the scaling button and by onVideoScalingSwitch; applied to the remote video and
	 * to the local preview before the call connects.
	 */
	private ScalingType scalingType;
	/**
	 * When commandLineRun is true and runTimeMs is positive, onCreate schedules a disconnect
	 * runTimeMs milliseconds later.
	 */
	private boolean commandLineRun;
	private int runTimeMs;
	/**
	 * Read by disconnectWithErrorMessage: when false, an error disconnects at once; when true, an
	 * alert is shown first.
	 */
	private boolean activityRunning;
	
	private AppRTCClient appRtcClient;
	/**
	 * Stored when the room connects; its initiator flag decides whether local SDP is sent as an
	 * offer or an answer, and whether a received remote SDP triggers an answer.
	 */
	private AppRTCClient.SignalingParameters signalingParameters;
	private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
	/**
	 * Shared EGL context for both renderers and the peer connection; it is released in onDestroy
	 * after disconnect has released the renderers that used it.
	 */
	private EglBase rootEglBase;
	
	private View rootView;
	private View menuBar;

	private boolean callControlFragmentVisible = true;
	/**
	 * Set in startCall and used only to compute the connection delay logged in callConnected.
	 */
	private long callStartedTimeMs = 0;
	
	/**
	 * Decides whether the local preview is mirrored; each camera switch flips it so it matches the
	 * active camera.
	 */
	private boolean cameraFront = true;
	
	/**
	 * True from onIceConnected until onIceDisconnected. It chooses the corner layout for the
	 * preview, and the connecting dialog callbacks cancel the call only while it is false.
	 */
	private boolean iceConnected;
	/**
	 * Latch set by reportError so that only the first error is shown; callConnected also returns
	 * early once it is set.
	 */
	private boolean isError;
	/**
	 * Stays 0 until ICE connects. Every duration calculation treats 0 as "never connected" and
	 * reports 0 seconds.
	 */
	private long startTime = 0;
	private int mMaxTimeInSeconds = -1;
	/**
	 * Reported as "AutoDisconnected" in the result. onTimeClose and MSG_LIMIT set it; the
	 * point-shortage path clears it.
	 */
	private boolean mAutoDisconnected = false;
	/**
	 * Set to true only when the timer ends the call because the user has too few points; reported
	 * as "PointLackDisconnected".
	 */
	private boolean mPointLackDisConnected = false;
	
	private SharedPreferences prefs;

	/**
	 * User ids from the "sender" and "receiver" extras. The peer is whichever one differs from
	 * your own id: toUser = mSender != me ? mSender : mReceiver.
	 */
	private int mSender = -1;
	private int mReceiver = -1;
	/**
	 * The "DeviceTime" extra. It is sent with each point and cash log call and returned unchanged
	 * in the result Intent.
	 */
	private String mTime = "";
	/**
	 * Must hold decimal integers: several paths call Integer.parseInt on them, which throws
	 * NumberFormatException on anything else.
	 */
	private String mToUser = "";
	private String mFromUser = "";
	/**
	 * micSetting is passed to setMicrophoneMute, so true means muted; speakSetting is passed to
	 * setSpeakerphoneOn, so true means the speaker is on.
	 */
	private boolean micSetting = false;
	private boolean speakSetting = false;

	/**
	 * The peer's profile from the "ToUserInfo" extra. onCreate reads its NickName right away, so
	 * the extra must be present; it also feeds the dialogs, XMPP messages and database rows.
	 */
	private UserInfo m_toUserInfo;
	/**
	 * The full room URL including its query. Its "r" parameter is the room id, and the part before
	 * "?" becomes the signaling base URL.
	 */
	private String m_roomId;
	
	/**
	 * Shown while connecting. Both callConnected and disconnect close it when it is still showing.
	 */
	private VideoConnectingDialog m_ConnectDialog;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy with LISTEN_NONE.
	 */
	private StateListener phoneStateListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first, so an uncaught exception on any thread from here on goes to
		// UnhandledExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));
		
		phoneStateListener = new StateListener();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Listens to phone call state, so an incoming ring can stop the camera through
		// StateListener.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// 타이틀 바 없애기
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 화면 켜짐 유지 및 잠금 화면 위에 표시
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Status bar, Navigation bar 숨기기
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// The content view is set after requestWindowFeature, because Android accepts window
		// features only before content is added.
		setContentView(R.layout.activity_my_video_chat);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The same preferences file supplies the encrypted rate and limit values that mHandler
		// decrypts on every tick.
		prefs = getSharedPreferences("Milk_Prefs", 0);
		new PrefMgr(prefs);
		
		m_app = (MilktalkApplication) getApplicationContext();
		// Snapshots cash and points at call start. The cash shown and credited is computed as this
		// baseline plus seconds times the rate, so repeated ticks never compound.
		m_init_cash = m_app.getMe().Cash;
		m_init_point = m_app.getMe().Points;
		
		// 화면 녹화나 스크린샷 방지
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		// Resets connection state before any callback can read it.
		iceConnected = false;
		cameraFront = true;
		signalingParameters = null;
		scalingType = ScalingType.SCALE_ASPECT_FILL;

		// Inflate UI components and configure GLSurfaceViews.
		rootView = findViewById(android.R.id.content);
		menuBar = findViewById(R.id.menubar_fragment);
		tvTime = (TextView) findViewById(R.id.tv_time);

		tvName = (TextView) findViewById(R.id.tv_name);

		tvMyNickname = (TextView) findViewById(R.id.tv_my_nickname);
		tvMyNickname.setText(m_app.getMe().NickName);

		rlyMyNickname = (RelativeLayout) findViewById(R.id.rly_my_nickname);
		
		localRender = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
		remoteRender = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
		localRenderLayout = (PercentFrameLayout) findViewById(R.id.local_video_layout);
		remoteRenderLayout = (PercentFrameLayout) findViewById(R.id.remote_video_layout);

		// Both video layouts stay hidden until onIceConnected shows them, so no empty surfaces
		// appear while connecting.
		localRenderLayout.setVisibility(View.GONE);
		remoteRenderLayout.setVisibility(View.GONE);
		
		// 파트너에게 선물하기 관련
		iv_pointIcon = (ImageView) findViewById(R.id.iv_point_icon);
		tv_pointComment = (TextView) findViewById(R.id.tv_point_comment);
		tv_pointValue = (TextView) findViewById(R.id.tv_point_value);
		btn_point_faver = (ImageButton) findViewById(R.id.bt_point_favor);
		btn_point_faver.setVisibility(m_app.getMe().Sex == 0 ? View.VISIBLE : View.GONE);
		btn_point_faver.setBackgroundResource(R.drawable.xml_ing_ani_gift);
		// The cast works only because the background just set is an animation-list drawable;
		// start() then runs the gift animation.
		AnimationDrawable w_btnRandomAnimation = (AnimationDrawable) btn_point_faver.getBackground();
		w_btnRandomAnimation.start();
		btn_point_faver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPointFavor();
			}
		});
		// 보석 선물하기, beside the point gift
		View w_btnJewel = findViewById(R.id.bt_jewel);
		// Copies the point-gift button's visibility, so both gift buttons appear only when Sex is
		// 0.
		w_btnJewel.setVisibility(btn_point_faver.getVisibility());
		w_btnJewel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onJewel();
			}
		});
		
		// Tapping either video surface calls toggleCallControlFragmentVisibility.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleCallControlFragmentVisibility();
			}
		};
		
		localRender.setOnClickListener(listener);
		remoteRender.setOnClickListener(listener);
		
		rootEglBase = EglBase.create();
		// Both renderers must be initialised with the shared EGL context before the peer
		// connection draws into them; the media-overlay Z order keeps the local surface above the
		// remote one.
		localRender.init(rootEglBase.getEglBaseContext(), null);
		remoteRender.init(rootEglBase.getEglBaseContext(), null);
		localRender.setZOrderMediaOverlay(true);
		// Runs with iceConnected false, so the preview starts full-screen with the chosen scaling.
		updateVideoView();
		
	    // Check for mandatory permissions.
	    for (String permission : MANDATORY_PERMISSIONS) {
	      // A missing permission finishes the activity with RESULT_CANCELED and returns before any
	      // signaling or peer-connection object is created.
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
				// Hang-up: first reports to the server through setBusyTwo with both ids and 0.
				// onFailure calls onSuccess(null), so the end message, the database row and the
				// disconnect happen whether or not the request succeeds.
				m_app.getNet().setBusyTwo(MyVideoChatActivity.this,
						Integer.parseInt(mFromUser), Integer.parseInt(mToUser), 0,
						new OnResponseListener() {
							
							@Override
							public void onSuccess(ResponseResult p_result) {
								Log.e("----------", "Disconnecting call.");
								int nChatTimeInSeconds = 0;
								if (startTime > 0) {
									// Milliseconds are divided by 1000 and truncated; for example,
									// 12,700 ms gives 12 seconds. If ICE never connected,
									// startTime is 0 and the duration stays 0.
									nChatTimeInSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000.0f);
								}
								
								if (m_app.getXmppEndPoint() != null) {
									// The end message goes over XMPP only when an endpoint exists,
									// but it is always saved to the local database with flag 1.
									m_app.getXmppEndPoint().sendMessageText(m_toUserInfo,
											String.format("영상채팅종료 %s", Util.getTimeExpression3(nChatTimeInSeconds)));
								}
								
								m_app.getDbManager().saveUserInfo(m_toUserInfo);
								m_app.getDbManager().insertMessage(m_toUserInfo, true,
										String.format("영상채팅종료 %s", Util.getTimeExpression3(nChatTimeInSeconds)), false, 1);
								
								m_app.g_mainActivity.updateUnreadMessageNumber();
								
								// 여자만 캐시 적립받도록
								if (nChatTimeInSeconds > 10 && Integer.parseInt(mToUser) == m_app.getMe().UserId) {
									if (m_app.getMe().Sex == 1)
										Toast.makeText(MyVideoChatActivity.this,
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
		
		View cameraSwitchButton = findViewById(R.id.button_switch_camera);
		cameraSwitchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts only while a peer client exists. It flips cameraFront and re-runs
				// updateVideoView so the mirroring follows the new camera.
				if (peerConnectionClient != null) {
					peerConnectionClient.switchCamera();
					
					if (cameraFront) {
						cameraFront = false;
					} else {
						cameraFront = true;
					}
					updateVideoView();
				}
			}
		});
		
		videoScalingButton =
				(ImageButton) findViewById(R.id.button_scaling_mode);
		videoScalingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switches between FILL and FIT, swaps the button icon, and reapplies the layout
				// so the renderers pick up the new mode.
				if (scalingType == ScalingType.SCALE_ASPECT_FILL) {
					videoScalingButton.setImageResource(R.drawable.ic_action_full_screen);
					scalingType = ScalingType.SCALE_ASPECT_FIT;
				} else {
					videoScalingButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
					scalingType = ScalingType.SCALE_ASPECT_FILL;
				}
				updateVideoView();
			}
		});

		btnMic = (ImageButton) findViewById(R.id.button_mic);
		btnMic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// micSetting is flipped first and then passed as the mute flag. audioManager
				// already exists at this point, because startCall runs later in onCreate before
				// any click can arrive.
				if (micSetting) {
					micSetting = false;
					btnMic.setImageResource(R.drawable.mic_off);
					logAndToast("마이크가 켜졌습니다.");
				} else {
					micSetting = true;
					btnMic.setImageResource(R.drawable.mic_on);
					logAndToast("마이크가 꺼졌습니다.");
				}
				
				audioManager.setMicrophoneMute(micSetting);
			}
		});

		btnSpeak = (ImageButton) findViewById(R.id.button_speak);
		btnSpeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// speakSetting is flipped and then applied as the speakerphone state. A toast
				// explains that sound goes to earphones when the speaker is off.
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
		
		btnReport = (ImageButton) findViewById(R.id.button_danger);
		btnReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onReport();
			}
		});
		
		btnLike = (ImageButton) findViewById(R.id.button_like_mode);
		btnLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLikes();
			}
		});

		// Get Intent parameters.
		final Intent intent = getIntent();

		// Extra defaults: video call and hardware codec default to true, and the other flags
		// default to false or 0.
		boolean loopback = intent.getBooleanExtra(EXTRA_LOOPBACK, false);
		boolean tracing = intent.getBooleanExtra(EXTRA_TRACING, false);

		int videoWidth = intent.getIntExtra(EXTRA_VIDEO_WIDTH, 0);
		int videoHeight = intent.getIntExtra(EXTRA_VIDEO_HEIGHT, 0);

		peerConnectionParameters =
				new PeerConnectionParameters(
						intent.getBooleanExtra(EXTRA_VIDEO_CALL, true),
						loopback,
						tracing,
						videoWidth,
						videoHeight,
						intent.getIntExtra(EXTRA_VIDEO_FPS, 0),
						intent.getIntExtra(EXTRA_VIDEO_BITRATE, 0),
						intent.getStringExtra(EXTRA_VIDEOCODEC),
						intent.getBooleanExtra(EXTRA_HWCODEC_ENABLED, true),
						intent.getBooleanExtra(EXTRA_CAPTURETOTEXTURE_ENABLED, false),
						intent.getIntExtra(EXTRA_AUDIO_BITRATE, 0),
						intent.getStringExtra(EXTRA_AUDIOCODEC),
						intent.getBooleanExtra(EXTRA_NOAUDIOPROCESSING_ENABLED, false),
						intent.getBooleanExtra(EXTRA_AECDUMP_ENABLED, false),
						intent.getBooleanExtra(EXTRA_OPENSLES_ENABLED, false));
		commandLineRun = intent.getBooleanExtra(EXTRA_CMDLINE, false);
		runTimeMs = intent.getIntExtra(EXTRA_RUNTIME, 0);

		// Read with -1 when the extra is absent.
		mMaxTimeInSeconds = getIntent().getIntExtra("MaxTimeInSeconds", -1);
		startTime = 0;
		mSender = getIntent().getIntExtra("sender", -1);
		mReceiver = getIntent().getIntExtra("receiver", -1);

		// "roomId" must be present, because both Uri.parse and split run on it.
		m_roomId = intent.getStringExtra("roomId");

		Uri roomUri = Uri.parse(m_roomId);

		String[] cutURL = m_roomId.split("\\?");

		// 방번호 제외한 앞부분 URL입니다
		String url = cutURL[0].substring(0, cutURL[0].length() - 1);

		mTime = intent.getStringExtra("DeviceTime");
		mToUser = intent.getStringExtra("ToUser");
		mFromUser = intent.getStringExtra("FromUser");

		m_toUserInfo = (UserInfo) intent.getSerializableExtra("ToUserInfo");

		Log.e("----------", "VideoConnectingDialog show");

		// Connecting-dialog callbacks. onClose cancels only while ICE is not connected: it tells
		// the server, sends "cancel_001" over XMPP and disconnects, and a failed request is
		// handled the same way. onTimeClose reports that the peer logged out.
		m_ConnectDialog = new VideoConnectingDialog(this, m_toUserInfo, new VideoConnectingDialogListener() {
			
			@Override
			public void onClose() {
				if (iceConnected == false) {
					m_app.getNet().setBusyTwo(MyVideoChatActivity.this, Integer.parseInt(mFromUser),
							Integer.parseInt(mToUser), 0, new OnResponseListener() {
								
								@Override
								public void onSuccess(ResponseResult p_result) {
									if (m_app.getXmppEndPoint() != null) {
										m_app.getXmppEndPoint().sendDirectVideo(m_toUserInfo, "cancel_001");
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
				Toast.makeText(MyVideoChatActivity.this,
						getResources().getString(R.string.msg_peer_user_logout_1),
						Toast.LENGTH_SHORT).show();

				m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_logout));
				
				if (iceConnected == false) {
					m_app.getNet().setBusyTwo(MyVideoChatActivity.this,
							Integer.parseInt(mFromUser), Integer.parseInt(mToUser), 0, new OnResponseListener() {
								
								@Override
								public void onSuccess(ResponseResult p_result) {
									// This guard lets only the first successful response
									// disconnect and records the end as automatic. A failed
									// response does nothing, so the activity stays open.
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

		// The connecting dialog is shown only when your own id is not the receiver, meaning you
		// are the calling side.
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

		Log.e("----------", "Create connection client and connection parameters");
		
		// Signaling callbacks arrive on this LooperExecutor's thread, which is why each
		// SignalingEvents method re-posts its work to the UI thread.
		appRtcClient = new WebSocketRTCClient(this, new LooperExecutor());

		// Create connection parameters.
		roomConnectionParameters =
				new RoomConnectionParameters(url, roomUri.getQueryParameter("r"), loopback);
		
		Log.e("----------", "startCall");

		// Start connection.
		startCall();
		// startCall has just created audioManager, so the speaker state can be applied;
		// speakSetting starts false, so the speakerphone starts off.
		audioManager.setSpeakerphoneOn(speakSetting);

		if (commandLineRun && runTimeMs > 0) {
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.e("----------", "runTimeMs");
					disconnect();
				}
			}, runTimeMs);
		}

		// Create peer connection client.
		peerConnectionClient = PeerConnectionClient.getInstance();
		// In loopback mode, a network ignore mask of 0 tells WebRTC to ignore no network adapters.
		if (loopback) {
			PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
			options.networkIgnoreMask = 0;
			peerConnectionClient.setPeerConnectionFactoryOptions(options);
		}

		// peerConnectionClient is assigned after connectToRoom has started. This works because
		// onConnectedToRoom posts to the UI thread, so its runnable cannot run until onCreate has
		// returned; onConnectedToRoomInternal still returns early if the client is null.
		peerConnectionClient.createPeerConnectionFactory(
				this, peerConnectionParameters, MyVideoChatActivity.this);
	}

	/** 파트너에게 선물하기 */
	private void onPointFavor() {
		// The amount chosen in the dialog goes to onSendPoint, which checks the balance and sends
		// the gift.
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
		// The peer id is whichever of sender or receiver is not your own id.
		toUser = mSender != fromUser ? mSender : mReceiver;

		// Checked locally before any request. For example, with 300 points, a 500-point gift only
		// shows a toast.
		if (m_app.getMe().Points < m_point) {
			Toast.makeText(MyVideoChatActivity.this, getResources().getString(R.string.point_lack_title), Toast.LENGTH_SHORT).show();
			return;
		}
		
		m_app.getNet().sendPoint(this, fromUser, toUser, m_point, 1, new OnResponseListener() {
			
			@Override
			public void onSuccess(ResponseResult p_result) {
				
				UserInfo w_userInfo = m_app.getMe();
				// Points are deducted locally only after the server reports success, so a failed
				// request leaves the balance unchanged.
				w_userInfo.Points -= m_point;
				m_app.setMe(w_userInfo);

				String strTmp = String.format("%s님에게 %d포인트가 선물되었습니다.", m_toUserInfo.NickName, m_point);
				Toast.makeText(MyVideoChatActivity.this, strTmp, Toast.LENGTH_SHORT).show();
				
				String p_strMessage = String.format("쪽지 포인트 선물전송%d", m_point);
				
				if (m_app.getXmppEndPoint() != null) {
					m_app.getXmppEndPoint().sendMessageText(m_toUserInfo, p_strMessage);
				}
				
				m_app.getDbManager().saveUserInfo(m_toUserInfo);
				
				// The gift message is stored in the local chat with flag 0, unlike the end-of-chat
				// rows, which use 1.
				m_app.getDbManager().insertMessage(m_toUserInfo, true, p_strMessage, false, 0);
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {

				Toast.makeText(MyVideoChatActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/** 파트너에게 보석 선물하기 */
	private void onJewel() {
		int fromUser = -1;
		
		fromUser = m_app.getMe().UserId;
		// final, so the anonymous dialog listener can capture it.
		final int toUser = mSender != fromUser ? mSender : mReceiver;
		
        PointJewelDialog dialog = new PointJewelDialog(this, m_toUserInfo, new PointJewelDialogListener() {
			
			@Override
			public void onSend(int m_jewel) {
				
				// A final copy of the parameter, so the nested response listener can read it.
				final int w_jewel = m_jewel;
				// Each jewel costs 5000 points. For example, 2 jewels need at least 10,000 points;
				// otherwise only a toast is shown and nothing is sent.
				if (m_app.getMe().Points < m_jewel * 5000) {
					Toast.makeText(MyVideoChatActivity.this, getResources().getString(R.string.point_lack_title1), Toast.LENGTH_SHORT).show();
					return;
				}
				
				m_app.getNet().sendJewel(MyVideoChatActivity.this, m_app.getMe().UserId, toUser,
						m_jewel, 1, new OnResponseListener() {
							
							@Override
							public void onSuccess(ResponseResult p_result) {
								
								String strTmp = String.format("%s님에게 보석 %d개가 선물되었습니다.", m_toUserInfo.NickName, w_jewel);
								Toast.makeText(MyVideoChatActivity.this, strTmp, Toast.LENGTH_SHORT).show();
								
								UserInfo w_userInfo = m_app.getMe();
								// The cost is deducted locally only after the server accepts the
								// jewel gift.
								w_userInfo.Points -= w_jewel * 5000;
								m_app.setMe(w_userInfo);

								String p_strMessage = String.format("보석 선물전송%d", w_jewel);
								if (m_app.getXmppEndPoint() != null) {
									m_app.getXmppEndPoint().sendMessageText(m_toUserInfo, p_strMessage);
								}
								m_app.getDbManager().saveUserInfo(m_toUserInfo);
								m_app.getDbManager().insertMessage(m_toUserInfo, true, p_strMessage, false, 0);
							}
							
							@Override
							public void onFailure(String p_strErrorMsg) {
								
								Toast.makeText(MyVideoChatActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Reports the peer with the category and text chosen in the dialog, passing 0 as the fourth
	 * argument; cancelling the dialog sends nothing.
	 */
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
				
				m_app.getNet().report(MyVideoChatActivity.this, m_app.getMe().UserId, toUser,
						content, 0, nCategory, new OnResponseListener() {
							
							@Override
							public void onSuccess(ResponseResult p_result) {
								
								Toast.makeText(MyVideoChatActivity.this, "신고하였습니다.", Toast.LENGTH_LONG).show();
							}
							
							@Override
							public void onFailure(String p_strErrorMsg) {
								
								Toast.makeText(MyVideoChatActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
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
				// The response is cast to LikeStatusResult. Status 0 means the like was newly
				// registered; any other status is shown as already done.
				Net.LikeStatusResult w_result = (Net.LikeStatusResult) p_result;
				if (w_result.status == 0)
					Toast.makeText(MyVideoChatActivity.this, 
							getResources().getString(R.string.msg_registered_like_list), 
							Toast.LENGTH_SHORT).show();
	            else
	            	Toast.makeText(MyVideoChatActivity.this, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {

				Toast.makeText(MyVideoChatActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		activityRunning = false;
		Log.e("---------", "onPause");
		
		if (peerConnectionClient != null) {
			// Stops camera capture while the activity is paused; onResume starts it again.
			peerConnectionClient.stopVideoSource();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		activityRunning = false;
		Log.e("---------", "onResume");
		
		if (peerConnectionClient != null) {
			// Restarts capture stopped by onPause or by the ringing-call listener, if a peer
			// client still exists.
			peerConnectionClient.startVideoSource();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are ignored, so the call ends only through the disconnect button, the
		// dialogs, the timers or connection events.
		Log.e("----------", "onBackPressed");
	}
	
	@Override
	protected void onDestroy() {
		Log.e("----------", "onDestroy");
		// Each step in disconnect nulls what it released, so if the call was already disconnected,
		// this only repeats setResult and finish.
		disconnect();
		activityRunning = false;
		try {
			if (logToast != null) {
				logToast.cancel();
			}
			
			if (rootEglBase != null) {
				// Released after disconnect has released both renderers that used this context.
				rootEglBase.release();
			}
		} catch (Exception e) {
			
		}
		
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Puts the system audio mode back to normal after the call.
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Unregisters the call-state listener registered in onCreate.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		super.onDestroy();
	}

	// CallFragment.OnCallEvents interface implementation.
	@Override
	public void onCallHangUp() {
		Log.e("----------", "onCallHangUp");
		disconnect();
	}

	@Override
	public void onCameraSwitch() {
		// Flips cameraFront only when a peer client exists, keeping the flag in step with the
		// active camera.
		if (peerConnectionClient != null) {
			
			if (cameraFront) {
				cameraFront = false;
			} else {
				cameraFront = true;
			}
			
			peerConnectionClient.switchCamera();
		}
	}

	@Override
	public void onVideoScalingSwitch(ScalingType scalingType) {
		// Only stored here; it takes effect the next time updateVideoView runs.
		this.scalingType = scalingType;
	}

	@Override
	public void onCaptureFormatChange(int width, int height, int framerate) {
		if (peerConnectionClient != null) {
			// Forwarded only while a peer client exists.
			peerConnectionClient.changeCaptureFormat(width, height, framerate);
		}
	}
	
	private void toggleCallControlFragmentVisibility() {
	}

	/**
	 * The remote video is full size and never mirrored. The local preview is full size before
	 * connection and a corner box after it, and is mirrored only for the front camera.
	 */
	private void updateVideoView() {
		remoteRenderLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
		remoteRender.setScalingType(scalingType);
		remoteRender.setMirror(false);

		if (iceConnected) {
			int m_nWindowHeight = getWindowManager().getDefaultDisplay().getHeight();
			// The window height from getHeight is passed through Util.getPxToDip before the
			// division below.
			m_nWindowHeight = Util.getPxToDip(getResources(), m_nWindowHeight);
			
			// The top offset is 2400 divided by that height using integer division. For example, a
			// height of 800 gives 3% and 600 gives 4%.
			localRenderLayout.setPosition(
					LOCAL_X_CONNECTED, 2400/m_nWindowHeight, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
			localRender.setScalingType(ScalingType.SCALE_ASPECT_FILL);
		} else {
			localRenderLayout.setPosition(
					LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
			localRender.setScalingType(scalingType);
		}
		
		if (cameraFront) {
			localRender.setMirror(true);
		} else {
			localRender.setMirror(false);
		}
		
		// Requests a layout so the new positions and scaling take effect.
		localRender.requestLayout();
		remoteRender.requestLayout();
	}

	private void startCall() {
		// Without a signaling client nothing starts, and audioManager stays null.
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
				onAudioManagerChangedState();
			}
		});
		Log.d(TAG, "Initializing the audio manager...");
		audioManager.init();
	}

	// Should be called from UI thread
	private void callConnected() {
		// Called on the UI thread from onIceConnected. It logs the delay since startCall and
		// returns early if the peer client is gone or an error is latched.
		final long delta = System.currentTimeMillis() - callStartedTimeMs;
		Log.i(TAG, "Call connected: delay=" + delta + "ms");
		if (peerConnectionClient == null || isError) {
			Log.w(TAG, "Call is connected in closed or error state");
			return;
		}
		
		// iceConnected is already true here, so the preview moves to its corner position.
		updateVideoView();
		
		if (m_ConnectDialog != null && m_ConnectDialog.isShowing()) {
			// Closes the connecting dialog if the caller side is still showing it.
			m_ConnectDialog.onClose();
		}
		
		// Enable statistics callback.
		peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
	}

	// This method is called when the audio manager reports audio device change,
	// e.g. from wired headset to speakerphone.
	private void onAudioManagerChangedState() {
	}

	// Disconnect from remote resources, dispose of local resources, and exit.
	public void disconnect() {
		// Teardown order: stop both timers, close the dialog, leave the room, close the peer
		// connection, release the renderers, close audio, then callEnd. Each step has its own try,
		// so a failure in one does not skip the rest.
		hideProgress();
		activityRunning = false;
		
		// The timers stop first, so no tick runs after the renderers and clients are set to null.
		mHandler.removeMessages(MSG_TIMER);
		mHandlerNickname.removeMessages(MSG_NICKNAME_TIMER);

		try {
			if (m_ConnectDialog != null && m_ConnectDialog.isShowing()) {
				m_ConnectDialog.onClose();
			}
		} catch (Exception e) {
			
		}
		
		try {
			if (appRtcClient != null) {
				appRtcClient.disconnectFromRoom();
				// Nulling the client makes later onLocalDescription and onIceCandidate callbacks
				// skip sending.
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
			if (localRender != null) {
				localRender.release();
				localRender = null;
			}
			
		} catch (Exception e) {
			
		}

		try {
			if (remoteRender != null) {
				remoteRender.release();
				remoteRender = null;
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

		// Runs after all cleanup and finishes the activity with the result Intent.
		callEnd();
	}

	private void callEnd() {
		int nChatTimeInSeconds = 0;
		if (startTime > 0) {
			// Same truncating duration as the hang-up path; it is 0 if ICE never connected.
			nChatTimeInSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000.0f);
		}

		final Intent intent = new Intent();
		intent.putExtra("ChatTimeInSeconds", nChatTimeInSeconds);
		intent.putExtra("AutoDisconnected", mAutoDisconnected);
		intent.putExtra("DeviceTime", mTime);
		intent.putExtra("ToUser", mToUser);
		intent.putExtra("FromUser", mFromUser);
		intent.putExtra("PointLackDisconnected", mPointLackDisConnected);

		setResult(VIDEO_DIRET_REQ, intent);

		finish();
	}
	
	// Helper functions.
	private void disconnectWithErrorMessage(final String errorMessage) {
		// For test runs, or when activityRunning is false, the call disconnects immediately.
		// Otherwise a non-cancelable alert appears, and its OK button disconnects.
		if (commandLineRun || !activityRunning) {
			Log.e(TAG, "Critical error: " + errorMessage);
			Log.e("----------", "Critical error: ");
			disconnect();
		} else {
			new AlertDialog.Builder(this).setTitle(getText(R.string.channel_error_title))
					.setMessage(errorMessage).setCancelable(false)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							disconnect();
						}
					})
					.create().show();
		}
	}

	// Log |msg| and Toast about it.
	private void logAndToast(String msg) {
		Log.d(TAG, msg);
		// Cancels the previous toast so fast messages replace each other instead of stacking.
		if (logToast != null) {
			logToast.cancel();
		}
		logToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		logToast.show();
	}

	private void reportError(final String description) {
		// May be called from callback threads, so the work is posted to the UI thread. The isError
		// latch means only the first error starts a disconnect.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isError) {
					isError = true;
					Log.e("----------", "disconnectWithErrorMessage");
					disconnectWithErrorMessage(description);
				}
			}
		});
	}
	
	// -----Implementation of AppRTCClient.AppRTCSignalingEvents ---------------
	// All callbacks are invoked from the looper executor thread.
	@Override
	public void onConnectedToRoom(final SignalingParameters params) {
		// Room results arrive on the signaling executor thread, so handling moves to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onConnectedToRoomInternal(params);
			}
		});
	}

	private void onConnectedToRoomInternal(final SignalingParameters params) {
		final long delta = System.currentTimeMillis() - callStartedTimeMs;

		// Stored even if the peer client is missing, because onRemoteDescription and
		// onLocalDescription read its initiator flag later.
		signalingParameters = params;
		if (peerConnectionClient == null) {
			Log.w(TAG, "Room is connected, but EGL context is not ready yet.");
			return;
		}

		// Uses the shared EGL context and both renderers, so video draws into the surfaces set up
		// in onCreate.
		peerConnectionClient.createPeerConnection(
				rootEglBase.getEglBaseContext(), localRender, remoteRender, signalingParameters);

		// The initiator creates an offer. The other side applies an offer already in the room data
		// and answers it; if there is none, the answer is created later in onRemoteDescription.
		// After that, any ICE candidates stored in the room are added.
		if (signalingParameters.initiator) {
			showProgress("화상채팅 요청...");
			
			// Create offer. Offer SDP will be sent to answering client in
			// PeerConnectionEvents.onLocalDescription event.
			peerConnectionClient.createOffer();
		} else {
			if (params.offerSdp != null) {
				peerConnectionClient.setRemoteDescription(params.offerSdp);
				showProgress("화상채팅 응답...");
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
		// Applies the remote SDP. Only the non-initiator then creates an answer, which reaches the
		// peer through onLocalDescription.
		final long delta = System.currentTimeMillis() - callStartedTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				if (peerConnectionClient == null) {
					Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
					return;
				}
				
				peerConnectionClient.setRemoteDescription(sdp);
				
				if (!signalingParameters.initiator) {
					showProgress("화상채팅 응답...");
					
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
				// Candidates that arrive after disconnect find a null client and are dropped with
				// a log.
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
		// The remote side closed the channel, so the whole call is torn down.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Log.e("----------", "Remote end hung up; dropping PeerConnection");
				hideProgress();
				disconnect();
			}
		});
	}

	@Override
	public void onChannelError(final String description) {
		// Called off the UI thread; reportError moves the handling onto it.
		hideProgress();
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
		// Local SDP is sent as an offer when this side is the initiator and as an answer
		// otherwise. Nothing is sent once disconnect has cleared appRtcClient.
		final long delta = System.currentTimeMillis() - callStartedTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (appRtcClient != null) {
					hideProgress();
					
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
					// Each local candidate is forwarded to the peer through signaling while the
					// signaling client exists.
					appRtcClient.sendLocalIceCandidate(candidate);
				}
			}
		});
	}

	@Override
	public void onIceConnected() {
		final long delta = System.currentTimeMillis() - callStartedTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is set before callConnected, so updateVideoView picks the connected
				// layout. startTime starts the billing clock; the first charge tick runs 1 s later
				// and the nickname moves after 1.5 s.
				iceConnected = true;
				callConnected();
				hideProgress();
				
				startTime = System.currentTimeMillis();
				
				localRenderLayout.setVisibility(View.VISIBLE);
				remoteRenderLayout.setVisibility(View.VISIBLE);
				
				mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
				mHandlerNickname.sendEmptyMessageDelayed(MSG_NICKNAME_TIMER, 1500);
				
				Toast.makeText(MyVideoChatActivity.this, 
						"곧 상대방과의 영상채팅이\n           시작됩니다.", 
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
				// Losing ICE ends the call instead of waiting for it to reconnect.
				iceConnected = false;
				hideProgress();
				disconnect();
			}
		});
	}

	@Override
	public void onPeerConnectionClosed() {
		hideProgress();
	}

	@Override
	public void onPeerConnectionStatsReady(final StatsReport[] reports) {
		// Stats reports are received and ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onPeerConnectionError(final String description) {
		// Peer-connection errors go through the same single-shot reportError path as channel
		// errors.
		hideProgress();
		Log.e("----------", "onPeerConnectionError");
		reportError(description);
	}

	/**
	 * When the phone rings and mCallStatus is not RINGING, local video capture stops. Other states
	 * are ignored, and capture restarts only through onResume.
	 */
	class StateListener extends android.telephony.PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 전화를 받을 경우
				if (mCallStatus != TelephonyManager.CALL_STATE_RINGING) {
					
					if (peerConnectionClient != null) {
						peerConnectionClient.stopVideoSource();
					}
				}
				
				break;
			}
		}
	}
	
	/**
	 * Milliseconds since startTime, recomputed on every MSG_TIMER tick.
	 */
	private long m_deltaTime = 0;
	int mCallStatus = TelephonyManager.CALL_STATE_OFFHOOK;
	
	/**
	 * Balances captured in onCreate; cash is always recomputed from m_init_cash rather than from
	 * the current Cash value.
	 */
	int m_init_cash = 0;
	int m_init_point = 0;
	
	/**
	 * Index of the last billing period handled. It starts at -1, so the first period that
	 * qualifies is charged.
	 */
	private int m_Minute = -1;
	
	/**
	 * Each MSG_TIMER tick updates the time label and billing, then schedules itself again 1 s
	 * later until disconnect removes it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_TIMER) {
				m_deltaTime = System.currentTimeMillis() - startTime;

				// Formats hours, then the minutes and seconds left over. For example, 3,725,000 ms
				// gives 01:02:05.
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
					tv_pointValue.setText(String.format("%d", w_cash));
				}
				
				// 시간에 따라 사용요금(캐시나 포인트) 계산
				if (m_app.getMe().Sex == 0) { // 남자일때는 설정해 놓은 시간마다 포인트가 차감되어야 한다.
					// For Sex 0, the period index is seconds divided by the decrypted
					// USE_SPEND_TIME. Once seconds exceed USE_LIMIT, a charge happens each time
					// the index changes. For example, with a period of 60 and a limit of 10,
					// charges happen at 11 s (index 0) and then at 60 s (index 1).
					int w_minute = (int)(w_second / Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_SPEND_TIME", "dng4tlQ0xiop/B9smJOTpg=="))));
					
					if (w_second > Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_LIMIT", "frMm5+luxSOQknGmTW5ypg==")))) {
				         if (w_minute != m_Minute) {
					         m_Minute = w_minute;
					         // The balance after subtracting the decrypted USE_PRICE. A balance
					         // equal to the price leaves 0, which is still charged normally.
					         int w_point = m_app.getMe().Points - Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w==")));
					         
					         // A negative result ends the call: end messages go over XMPP and into
					         // the database, "cancel_004" is sent, and PointLackDisconnected is
					         // set before disconnecting.
					         if (w_point < 0) { // 포인트가 0보다 작아질 경우
						         Toast.makeText(MyVideoChatActivity.this, "포인트가 부족하여 영상채팅이 종료되었습니다.", Toast.LENGTH_SHORT).show();
						         mAutoDisconnected = false;
						         int nChatTimeInSeconds = 0;
								 if (startTime > 0) {
									  nChatTimeInSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000.0f);
								 }
								 
								 // 영상채팅 종료 메시지 전달
								 if (m_app.getXmppEndPoint() != null) {
									 m_app.getXmppEndPoint().sendMessageText(m_toUserInfo,
												String.format("영상채팅종료 %s", Util.getTimeExpression3(nChatTimeInSeconds)));
								 }
								
								 // 자신의 메시지창에 메시지를 저장
								 if (m_app.getDbManager() != null) {
									 m_app.getDbManager().saveUserInfo(m_toUserInfo);
									 m_app.getDbManager().insertMessage(m_toUserInfo, true,
											 String.format("영상채팅종료 %s", Util.getTimeExpression3(nChatTimeInSeconds)), false, 1);
								 }
						
						         if (m_app.getXmppEndPoint() != null) {
					        		 m_app.getXmppEndPoint().sendDirectVideo(m_toUserInfo, "cancel_004");
								 }
								 
								 mPointLackDisConnected = true;
								 Log.e("----------", "normal_completed");
								 disconnect();
					         } else { // 정상 차감
					        	 
							    // 포인트 설정에 대한 로그 기록
							    if (Integer.parseInt(mFromUser) == m_app.getMe().UserId) { // 콜을 날린 사람
						            setPointLog(m_app.getMe().UserId, "화상채팅요청", Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))));
					            } else { // 콜을 받은 사람
					            	setPointLog(m_app.getMe().UserId, "화상채팅응답", Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))));
					            }
							    
							    // 메모리에 차감된 포인트를 설정
							    m_app.getMe().Points = w_point;
							    m_app.getMe().save(MyVideoChatActivity.this);

								m_app.g_mainActivity.showPointCash();

							    tv_pointValue.setText(String.format("%d", w_point));
					         }
				         }
				    }
				} else { // 여자일때는 할당받은 사용시간과 금액에 따라 부여되어야 한다.
					// For other Sex values, the index is seconds divided by the decrypted
					// USE_RECEIVE_TIME. From index 1 on, every tick sends a cash log and
					// recomputes Cash.
					int w_minute = (int)(w_second / Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_RECEIVE_TIME", "FxIOCAr/bmwVfqVUWCZpFg=="))));
					m_Minute = w_minute;
					if (m_Minute > 0) {
						// 캐시 설정에 대한 로그 기록
						if (Integer.parseInt(mFromUser) == m_app.getMe().UserId) { // 콜을 날린 사람
					        setCashLog(m_app.getMe().UserId, "화상채팅요청", Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_SEC", "ljakjkXeR8RD69oiO1h2Sg=="))));
				        } else { // 콜을 받은 사람
				        	setCashLog(m_app.getMe().UserId, "화상채팅응답", Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_SEC", "ljakjkXeR8RD69oiO1h2Sg=="))));
				        }
					    
						// Cash is the baseline plus seconds times the rate, rounded. For example,
						// a baseline of 100 after 75 s at a rate of 1.5 gives 212.5, which rounds
						// to 213.
						double w_cash = (double)m_init_cash + (w_second * ((double)Double.parseDouble(AES256Cipher.getDeValue(prefs.getString("USE_SEC", "VEA3xRVSUuvXStZfl0s/VQ=="))))); 
					    m_app.getMe().Cash = (int) Math.round(w_cash);
					    m_app.getMe().save(MyVideoChatActivity.this);

						m_app.g_mainActivity.showPointCash();
					}
				}
				
				// Reschedules the next tick; disconnect removes it, which stops billing.
				sendEmptyMessageDelayed(MSG_TIMER, 1000);
			} else if (msg.what == MSG_LIMIT) {
				mAutoDisconnected = true;
				Log.e("----------", "MSG_LIMIT");
				disconnect();
			}
		}
	};
	
	/**
	 * Moves the nickname overlay every 1.5 s from the first tick, which onIceConnected schedules,
	 * until disconnect removes the message.
	 */
	Handler mHandlerNickname = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_NICKNAME_TIMER) {
				moveMyNickname();
				
				sendEmptyMessageDelayed(MSG_NICKNAME_TIMER, 1500);
			}
		}
	};
		
	/**
	 * Static, with a no-argument constructor, so the framework can recreate the fragment; it only
	 * inflates the menu bar layout.
	 */
	public static class MenuBarFragment extends Fragment {
		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_chat_fragment_menubar, container, false);
		}
	}
	
	/** 사용한 포인트에 대한 로그 기록 **/
    private void setPointLog(int user_id, String from_where, int point) {
    	// Sends the charge with the call's DeviceTime; both success and failure responses are
    	// ignored.
    	m_app.getNet().setPointLog(MyVideoChatActivity.this, mTime, user_id, from_where, point, new OnResponseListener() {
			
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
    	// Sends the credited cash with the call's DeviceTime; the responses are ignored.
    	if (Integer.parseInt(mToUser) == m_app.getMe().UserId) { // 자신이 콜을 받은 경우
			m_app.getNet().setCashLog(MyVideoChatActivity.this, mTime, user_id, from_where, cash, new OnResponseListener() {
						
				@Override
				public void onSuccess(ResponseResult p_result) {
				}
						
				@Override
				public void onFailure(String p_strErrorMsg) {
				}
			});
        } else { // 자신이 콜을 날린 경우
			m_app.getNet().setCashLog(MyVideoChatActivity.this, mTime, user_id, from_where, cash, new OnResponseListener() {
					
				@Override
				public void onSuccess(ResponseResult p_result) {
				}
					
				@Override
				public void onFailure(String p_strErrorMsg) {
				}
			});
        }
    }
    
	private void moveMyNickname() {
		// The overlay becomes visible on the first move.
		if (rlyMyNickname.getVisibility() == View.GONE) {
			rlyMyNickname.setVisibility(View.VISIBLE);
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		
		// 무작위 위치 반환
		Random r = new Random();
		// Picks random left and top margins in [0, width−100) and [0, height−20) pixels.
		// Random.nextInt rejects a bound of 0 or less, so the screen must be wider than 100 px and
		// taller than 20 px.
		int translationX = r.nextInt(width-100);
		int translationY = r.nextInt(height-20);

		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) rlyMyNickname.getLayoutParams();

		int leftMargin = translationX;
		int topMargin = translationY;

		viewParams.topMargin = topMargin;
		viewParams.leftMargin= leftMargin;

		rlyMyNickname.setLayoutParams(viewParams);		
	}

	private void showProgress(String p_strTitle) {
	}

	private void hideProgress() {
	}

}

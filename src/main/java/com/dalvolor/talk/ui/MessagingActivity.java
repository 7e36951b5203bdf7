/*
 * Runs a one-to-one chat screen with a single peer: it loads the stored conversation from the
 * local database into m_lstMessages and rebuilds the adapter's item list, date rows included,
 * after every change. Sending text, images, point gifts and call requests goes to the server
 * through Net first, and only on success is the message appended to the list, sent over the XMPP
 * endpoint and inserted locally. Incoming messages reach it through the MessagingListener
 * callbacks, which are registered in onCreate and removed in onDestroy. Video and voice calls
 * start from a profile dialog, run in separate activities launched for result, and are settled
 * with the server when those activities return. Most UI setup waits until onCreate has fetched the
 * peer's current profile from the server.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.MessageInfo;
import com.dalvolor.talk.data.MessageItem;
import com.dalvolor.talk.data.RecentMessageInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.dialog.DeletePopupDialog;
import com.dalvolor.talk.ui.dialog.PointFavorDialog;
import com.dalvolor.talk.ui.dialog.ReportSelectDialog;
import com.dalvolor.talk.ui.dialog.VideoProfileDialog;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.MessagingPopupDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.VideoDelayDialogFragment;
import com.dalvolor.talk.ui.listadapter.MessagesListAdapter;
import com.dalvolor.talk.util.AES256Cipher;
import com.dalvolor.talk.util.Util;
import com.dalvolor.talk.xmpp.DirectVideoListener;
import com.dalvolor.talk.xmpp.MessagingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MessagingActivity extends FragmentActivity implements MessagingListener,
														MessagingPopupDialogFragment.OnItemClickedListener,
														MessagesListAdapter.OnImageClickListener,
														AlertDialogFragment.OnAlertDialog_ActionListener, DirectVideoListener,
														DirectVideoDialogFragment.OnDirectDialog_ActionListener,
														VideoDelayDialogFragment.OnVideoDelayDialog_ActionListener
													{

	/**
	 * Request codes for the image pickers; onActivityResult only handles them when the result code
	 * is RESULT_OK.
	 */
	final private static int SELECT_FROM_GALLERY = 1;
	final private static int TAKE_PICTURE_CAMERA = 2;

	final private static int MESSAGING_ACTIVITY_CALL = 1;

	/**
	 * Request codes for the call activities; onActivityResult handles these for any result code,
	 * provided an Intent comes back.
	 */
	final private static int VIDEO_DIRET_REQ = 10;
	final private static int VOICE_DIRET_REQ = 11;

	private        MilktalkApplication         m_app;
	private        UserInfo                    m_peerUserInfo;
	private        RecentMessageInfo           m_recentMessageInfo;
	private        TextView                    m_tvName;
	private        EditText                    m_txtMessage;
	private        ListView                    m_lvMessages;
	private        ImageView 				   m_ivClose;
	private 	   LinearLayout				   m_llyBottomBar;
	private        MessagesListAdapter         m_adapter;
	private        ArrayList<MessageItem>      m_lstMessageItems;
	private        ArrayList<MessageInfo>      m_lstMessages;
	/**
	 * Position in m_lstMessageItems, not in m_lstMessages, because the adapter's rows include date
	 * dividers; it is -1 when the list is empty, and then initUI does not scroll.
	 */
	private        int                         m_nFirstUnreadMessageIndex;
	private        MessagingPopupDialogFragment m_messagingPopupDlg = null;
	/**
	 * Path the camera writes to, set by createImageFile before the capture intent starts;
	 * onSaveInstanceState keeps it so the result can still be found after the activity is
	 * recreated.
	 */
	private        String						m_strImageFileName = "";
	private        int m_nVideoChatBaseCharge = 50;

	private DirectVideoDialogFragment m_dlgDirectVideo;
	private VideoDelayDialogFragment m_videoDelay;

	//for logging chatroom
	private String roomId = "";
	/**
	 * Parts of roomId split on underscores; entries 1 to 3 hold the creation time, the peer's id
	 * and the caller's own id, which the call activities receive as DeviceTime, ToUser and
	 * FromUser.
	 */
	private String[] videoLog;
	private SharedPreferences  prefs;

	/**
	 * Points-per-minute divisor that gotoVideoChatting uses to cap how long a video call can run.
	 */
	private int VIDEO_CHARGE = 900;

	/**
	 * Set to false when a video call is started from the chat bar, and set back to true by every
	 * call-dialog callback.
	 */
	private boolean btnVideo  = true;

	//for break word
	private ArrayList<String> m_arBreakWord;

	/**
	 * Defaults to 1 until the server profile arrives in onCreate; it is then passed to the adapter
	 * through initMessageList.
	 */
	private int mProfileCheckStatus = 1;

	/**
	 * Counts resumes so that onResume can skip the first one, which directly follows onCreate.
	 */
	private int mResumeCount = 0;

	/**
	 * Null until getTwoUserStatus succeeds; callVideoChatting, sendMessage and onFavor only
	 * request it and return while it is null, so the user has to tap again.
	 */
	Net.GetTwoUserStatusResult m_TwoUserStatus;

	private AlertDialogFragment m_dlgPointLack;

	/**
	 * True selects the points-charging send endpoint in onSendMessage; each successful text send
	 * or point gift sets it to false.
	 */
	private Boolean m_bFirst = false;

	/**
	 * On any message this sets the video delay flag and opens DirectVideoMsgActivity in a new task
	 * with room id "0"; onActivityResult and onEndDirectVideo remove pending what-0 messages so it
	 * does not fire after a call has ended.
	 */
	private Handler m_CancleHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			m_app.checkVideoDelay = true;
			Intent intent = new Intent(MessagingActivity.this, DirectVideoMsgActivity.class);
			intent.putExtra("roomid", "0");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	/**
	 * Raises the video delay flag 20 seconds after onEndDirectVideo posts to it; gotoVideoChatting
	 * removes the pending message and lowers the flag before a new call starts.
	 */
	private Handler m_VideoDelayHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			m_app.checkVideoDelay = true;
		}
	};

	/**
	 * onActivityResult lowers this flag just before posting with a 5000 ms delay, so it stays
	 * false for 5 seconds after a video call returns.
	 */
	private Handler m_VideoDelayHandler2 = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			m_app.checkVideoDelay2 = true;
		}
	};

	/**
	 * Voice counterpart of m_CancleHandler, opening DirectVoiceMsgActivity with room id "0"; it
	 * does not touch any delay flag.
	 */
	private Handler m_CancleVoiceHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			Intent intent = new Intent(MessagingActivity.this, DirectVoiceMsgActivity.class);
			intent.putExtra("roomid", "0");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	/**
	 * Voice delay flag; gotoVoiceChatting removes any pending message and lowers the flag before
	 * starting a call.
	 */
	private Handler m_VoiceDelayHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			m_app.checkVoiceDelay = true;
		}
	};

	/**
	 * Raised 5 seconds after a voice call returns, in the same way as the second video handler.
	 */
	private Handler m_VoiceDelayHandler2 = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			m_app.checkVoiceDelay2 = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaging);
		// Portrait is fixed, and FLAG_SECURE keeps the conversation out of screenshots and off
		// non-secure displays.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


		// initData has to run first because it sets m_app and m_peerUserInfo, which initXmpp and
		// checkFirstMsg read; checkFirstMsg also gives m_lstMessages its first contents from the
		// database.
		initData();
		initXmpp();
		m_bFirst = checkFirstMsg();

		// Everything that depends on the peer's profile waits for this response; on failure the
		// screen shows the error and closes, so the adapter and views are never built.
		m_app.getNet().getUserInfo(this, m_peerUserInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
				// The server copy replaces the one taken from the intent, so the distance is
				// computed again on the new object.
				m_peerUserInfo = w_result.UserInfo;

				// 거리 계산.
				float w_fDistance = (float)Util.getDistance(m_app.getMe().Latitude, m_app.getMe().Longitude, m_peerUserInfo.Latitude, m_peerUserInfo.Longitude);
				m_peerUserInfo.Distance = w_fDistance;

				mProfileCheckStatus = m_peerUserInfo.ProfileCheckStatus;

				// initMessageList must come before initUI, because initUI binds m_adapter to the
				// list view and scrolls to m_nFirstUnreadMessageIndex.
				initMessageList(mProfileCheckStatus);
				initUI();
				getTwoUserStatus();
				getBreakWords();
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
				finish();
			}
		});

	}


	@Override
	public void onDestroy(){
		// Unregistering here stops the XMPP endpoint from calling back into an activity that has
		// been destroyed.
		finalizeXmpp();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumeCount++;

		// The first resume comes right after onCreate, whose loading is still in flight; later
		// resumes, such as a return from a picker or a call, reload the conversation from the
		// database.
		if (mResumeCount > 1) {
			onRefresh();
		}
	}

	private void onRefresh() {
		// The adapter exists only after the profile request in onCreate has succeeded; before that
		// there is nothing to refresh.
		if (m_adapter == null) return;
		m_lstMessages = m_app.getDbManager().getMessagesWithUser(m_recentMessageInfo.MessageInfo.PeerUser);
		initMessageItems();
		m_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		outState.putString("ImageFileName", m_strImageFileName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		m_strImageFileName = savedInstanceState.getString("ImageFileName");
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, but this method keeps running, so the chat
		// log is still uploaded from the current list.
		super.onBackPressed();
		saveChatLog();
	}

	@Override
	public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data)
	{
		// A null path from Util.getPath means the picked content could not be mapped to a file,
		// and nothing is sent.
		if (p_nResultCode == Activity.RESULT_OK && p_nRequestCode == SELECT_FROM_GALLERY){
			Uri w_uri = p_data.getData();
			String w_strPath = Util.getPath(this, w_uri);
			if (w_strPath == null){
				Toast.makeText(this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
			} else {
				// The picture is decoded at no more than 1000 by 1000 with its orientation
				// corrected; when Util returns a size-limited copy, that path replaces the
				// original.
				Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(w_strPath, 1000, 1000);
				String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
				if(w_strLimitedImageFilePath != null)
					w_strPath = w_strLimitedImageFilePath;

				// A gallery image is only sent when Ghost is 0.
				if(m_app.getMe().Ghost == 0)
					sendImage(w_strPath);

			}
		} else if (p_nResultCode == Activity.RESULT_OK && p_nRequestCode == TAKE_PICTURE_CAMERA){
			// Reads the file that the camera wrote to the path chosen in createImageFile.
			Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(m_strImageFileName, 1000, 1000);

			String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
			String w_strFilePath;

			if(w_strLimitedImageFilePath != null)
			{
				w_strFilePath = w_strLimitedImageFilePath;
			}
			else
			{
				// With no size-limited copy, the bitmap is written again as a quality-100 JPEG to
				// a temp file named photo_ followed by the current milliseconds.
				w_strFilePath = Util.getTempFolderPath() + String.format("photo_%d.jpg", System.currentTimeMillis());

				try {
					File w_file = new File(w_strFilePath);
					w_file.createNewFile();

					FileOutputStream w_out = new FileOutputStream(w_file);

					try {
						w_bmpGallery.compress(Bitmap.CompressFormat.JPEG, 100, w_out);
						w_out.flush();
					} finally {
						w_out.close();
					}
				} catch (Exception e){
					e.printStackTrace();
					Toast.makeText(this, R.string.msg_cannot_save_camera_photo, Toast.LENGTH_LONG).show();
					return;
				}
			}

			sendImage(w_strFilePath);
		}else if(p_nRequestCode == VIDEO_DIRET_REQ) {

			// With no returned Intent there is nothing to settle, and the direct-call flags are
			// left as they are.
			if (p_data != null) {

				m_CancleHandler.removeMessages(0);
				m_app.checkVideoDelay2 = false;
				m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5000);

				int w_nVideoChattingTimeInSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
				boolean w_bAutoDisconnected = p_data.getBooleanExtra("AutoDisconnected", false);
				String w_time = p_data.getStringExtra("DeviceTime");
				String w_toUser = p_data.getStringExtra("ToUser");
				String w_fromUser = p_data.getStringExtra("FromUser");
				boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false);

				// Billing is only settled when the call lasted at least one second; FromUser and
				// ToUser are parsed as ints, so they must be numeric strings, which the split
				// roomId provides.
				if (w_nVideoChattingTimeInSeconds > 0) {
					m_app.getNet().videoChatFinished(this, w_time, Integer.parseInt(w_fromUser), Integer.parseInt(w_toUser), w_nVideoChattingTimeInSeconds, new Net.OnResponseListener() {
						@Override
						public void onSuccess(Net.ResponseResult p_result) {
							Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult)p_result;

							// 여성회원이면 적립된 캐시를 알림.
							if(m_app.getMe().Sex == 1){
								if(w_result.RequesterCashDiff > 0){
									Toast.makeText(MessagingActivity.this, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
								}
							}

							// Local points and cash are overwritten with the server's figures and
							// persisted, not adjusted here.
							m_app.getMe().Points = w_result.RequesterPoint;
							m_app.getMe().Cash = w_result.RequesterCash;
							m_app.getMe().save(MessagingActivity.this);

							// When the call ended because points ran out, the main activity opens
							// its charge screen.
							if(w_PointLackDisconnected){
								m_app.g_mainActivity.goto_charge();
							}
						}

						@Override
						public void onFailure(String p_strErrorMsg) {

						}
					});
				}

				// The end log is sent even for zero seconds, and both outcomes clear the
				// endpoint's direct video and voice flags so another call can begin.
				m_app.getNet().getVideoEndLog(this, w_time, w_toUser, w_fromUser, w_nVideoChattingTimeInSeconds, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						m_app.getXmppEndPoint().directVideo = false;
						m_app.getXmppEndPoint().directVoice = false;
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						m_app.getXmppEndPoint().directVideo = false;
						m_app.getXmppEndPoint().directVoice = false;
					}
				});



			}
		}else if (p_nRequestCode == VOICE_DIRET_REQ) {
			if (p_data != null) {

				// Same flow as the video branch; the settlement response is read as a
				// VideoChatFinishedResult too.
				m_CancleHandler.removeMessages(0);
				m_app.checkVoiceDelay2 = false;
				m_VoiceDelayHandler2.sendEmptyMessageDelayed(0, 5000);


				int w_nVoiceChattingTimeInSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
				boolean w_bAutoDisconnected = p_data.getBooleanExtra("AutoDisconnected", false);
				String w_time = p_data.getStringExtra("DeviceTime");
				String w_toUser = p_data.getStringExtra("ToUser");
				String w_fromUser = p_data.getStringExtra("FromUser");
				boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false);

				if (w_nVoiceChattingTimeInSeconds > 0) {
					m_app.getNet().voiceChatFinished(this, w_time, Integer.parseInt(w_fromUser), Integer.parseInt(w_toUser), w_nVoiceChattingTimeInSeconds, new Net.OnResponseListener() {
						@Override
						public void onSuccess(Net.ResponseResult p_result) {
							Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult)p_result;

							// 여성회원이면 적립된 캐시를 알림.
							if(m_app.getMe().Sex == 1){
								if(w_result.RequesterCashDiff > 0){
									Toast.makeText(MessagingActivity.this, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
								}
							}

							m_app.getMe().Points = w_result.RequesterPoint;
							m_app.getMe().Cash = w_result.RequesterCash;
							m_app.getMe().save(MessagingActivity.this);

							if(w_PointLackDisconnected){
								m_app.g_mainActivity.goto_charge();
							}
						}

						@Override
						public void onFailure(String p_strErrorMsg) {

						}
					});
				}

				m_app.getNet().getVoiceEndLog(this, w_time, w_toUser, w_fromUser, w_nVoiceChattingTimeInSeconds, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						m_app.getXmppEndPoint().directVideo = false;
						m_app.getXmppEndPoint().directVoice = false;
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						m_app.getXmppEndPoint().directVideo = false;
						m_app.getXmppEndPoint().directVoice = false;
					}
				});
			}
		}
	}

	// 삭제 버튼 눌렀을 때.

	private void onDeleteButtonClick(){
		// After confirmation it deletes all stored messages with the peer, empties both in-memory
		// lists, sends a fixed text to the peer over XMPP and closes the screen.
		DeletePopupDialog dialog = new DeletePopupDialog(this, "삭제 확인", "삭제하시겠습니까?\n\n쪽지를 삭제하면 상대방 쪽지함에서도 삭제됩니다.", "예", "아니요",
				new DeletePopupDialog.DeletePopupDialogListener() {
					@Override
					public void onOK() {
						m_app.getDbManager().removeAllMessagesWithUser(m_peerUserInfo);
						m_lstMessages.clear();
						m_lstMessageItems.clear();
						m_adapter.notifyDataSetChanged();
						m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, "쪽지 삭제");
						finish();
					}
				});

		dialog.show();
	}

	// 상대방에게 좋아요 클릭 시 포인트 선물하기.
	private void onFavorButtonClick(){
		// The dialog returns the chosen amount through onSend, which goes straight to onSendPoint.
		PointFavorDialog dialog = new PointFavorDialog(this, m_peerUserInfo, new PointFavorDialog.PointFavorDialogListener() {
			@Override
			public void onSend(int m_point) {
				onSendPoint(m_point);
			}
		});

		dialog.show();
	}

	// 상대방에게 포인트를 선물하고 선물 쪽지를 남긴다.
	private void onSendPoint(final int m_point){
		// The local balance is checked before calling the server, and an equal balance passes: 100
		// points allow a gift of 100.
		if(m_app.getMe().Points < m_point)
		{
			Toast.makeText(this, getResources().getString(R.string.point_lack_title), Toast.LENGTH_SHORT).show();
		}
		else
		{
			m_app.getNet().sendPoint(this, m_app.getMe().UserId, m_peerUserInfo.UserId, m_point, 1,
					new Net.OnResponseListener() {
						@Override
						public void onSuccess(Net.ResponseResult p_result) {
							UserInfo info = m_app.getMe();
							// The gift is taken off the local balance here instead of being read
							// back from the server.
							info.Points -= m_point;
							m_app.setMe(info);
							String str = String.format("%s님에게 %d포인트가 선물되었습니다.", m_peerUserInfo.NickName, m_point);
							Toast.makeText(MessagingActivity.this, str, Toast.LENGTH_SHORT).show();

							// The gift note ends with the amount, so a gift of 50 produces the
							// fixed prefix followed by 50; it is sent, saved and shown like an
							// ordinary sent text.
							String p_strMessage = String.format("쪽지 포인트 선물전송%d", m_point);
							if (m_app.getXmppEndPoint() != null) {
								m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, p_strMessage);
							}

							m_app.getDbManager().saveUserInfo(m_peerUserInfo);
							m_app.getDbManager().insertMessage(m_peerUserInfo, true, p_strMessage, false, 0);

							MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, p_strMessage, false, new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
							m_lstMessages.add(w_newMessageInfo);
							initMessageItems();
							m_adapter.notifyDataSetChanged();

							// After a gift, the next text message uses the endpoint that does not
							// charge points.
							m_bFirst = false;
						}

						@Override
						public void onFailure(String p_strErrorMsg) {
							Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
						}
					});
		}
	}


	@Override
	public void onNewMessageText(UserInfo p_fromUserInfo, String p_strContent) {
		// Only messages from this peer are shown here; they are marked Read because the
		// conversation is open, and they are only added to the in-memory list, while onRefresh
		// reloads from the database.
		if (p_fromUserInfo.UserId == m_peerUserInfo.UserId) {
			m_lstMessages.add(new MessageInfo(p_fromUserInfo, false, p_strContent, false, new Date(), MessageInfo.MessageStatus.MessageStatus_Read));
			initMessageItems();
			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNewMessageImage(UserInfo p_fromUserInfo, String p_strContent) {
		if (p_fromUserInfo.UserId == m_peerUserInfo.UserId) {
			m_lstMessages.add(new MessageInfo(p_fromUserInfo, false, p_strContent, true, new Date(), MessageInfo.MessageStatus.MessageStatus_Read));
			initMessageItems();
			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNewMessageVideo(UserInfo p_fromUserInfo, String p_strContent) {
		if (p_fromUserInfo.UserId == m_peerUserInfo.UserId) {
		}
	}

	@Override
	public void onNewMessageVoice(UserInfo p_fromUserInfo, String p_strContent) {
	}

	@Override
	public void onItemClicked(int p_nItemIndex) {
		// Indexes come from the menu popup: 0 gallery, 1 camera, 2 report, 3 block toggle, 4
		// friend toggle, 5 like.
		switch (p_nItemIndex){
			case 0: { // gallery
				Intent w_i = new Intent();
				w_i.setType("image/*");
				w_i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(w_i, SELECT_FROM_GALLERY);
			}
				break;
			case 1: { // camera
				// createImageFile also stores the path in m_strImageFileName, which the camera
				// result depends on.
				File w_fFileForCapturedImage = createImageFile();
				if (w_fFileForCapturedImage == null){
					Toast.makeText(this, "캡쳐된 이미지를 보관하기 위한 파일을 만들 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}
				Intent w_iTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The content URI's authority is the package name plus ".provider", which has to
				// match the FileProvider declared for the app.
				Uri fromFile = FileProvider.getUriForFile(this,
						getApplicationContext().getPackageName()+".provider",
						w_fFileForCapturedImage);
				w_iTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
				w_iTakePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivityForResult(w_iTakePicture, TAKE_PICTURE_CAMERA);
			}
			break;
			case 2: { // report
				reportMessagingContent();
			}
			break;
			case 3: { // 차단

				// Blocking also removes the peer from friends; the popup flags hold the negation
				// of the current state, as set in initUI.
				if (!m_app.getDbManager().isBlockUser(m_peerUserInfo)) {
					m_app.getDbManager().removeFriend(m_peerUserInfo);
					m_messagingPopupDlg.setAddFriend(false);
					m_app.getDbManager().addBlockUser(m_peerUserInfo);
					m_messagingPopupDlg.setIsBlock(false);

					// Passing a null listener means the server response is ignored.
					m_app.getNet().isBlocked(this, m_peerUserInfo.UserId, null);
				} else {
					m_app.getDbManager().removeBlockUser(m_peerUserInfo);
					m_messagingPopupDlg.setIsBlock(true);
				}
			}
			break;
			case 4: { // 친구등록
				// Adding a friend first removes any block, then records the friend locally and on
				// the server.
				if (!m_app.getDbManager().isFriend(m_peerUserInfo)) {
					m_app.getDbManager().removeBlockUser(m_peerUserInfo);
					m_messagingPopupDlg.setIsBlock(false);

					m_app.getDbManager().addFriend(m_peerUserInfo);
					m_messagingPopupDlg.setAddFriend(false);

					m_app.getNet().addedFriend(this, m_app.getMe().UserId, m_peerUserInfo.UserId, null);
				} else {
					m_app.getDbManager().removeFriend(m_peerUserInfo);
					m_messagingPopupDlg.setAddFriend(true);
				}
			}
			break;
			case 5:
				setLike(m_peerUserInfo);
				break;
			default:
				break;
		}
	}

	@Override
	public void onImageClickListener(String p_strImageUrl) {
		Intent intent = new Intent(MessagingActivity.this, WebViewActivity.class);
		intent.putExtra("GIFURL", p_strImageUrl);
		startActivity(intent);
	}

	@Override
	public void onChatingRoomDelete() {
		// Called by the XMPP layer when the peer leaves the room; the screen just shows a toast
		// and closes.
		Toast.makeText(this, "상대방이 대화방에서 나갔습니다.", Toast.LENGTH_SHORT).show();
		finish();
	}

	private void initUI(){


		// prefs is assigned only here, and the call dialogs later read the stored call price from
		// it, so initUI must have run before a call starts.
		prefs = getSharedPreferences("Milk_Prefs",MODE_PRIVATE);
		PrefMgr prefMgr = new PrefMgr(prefs);
		m_app.is_snow_show = prefMgr.getBoolean("background_show", false);

		ImageView iv_background = (ImageView) findViewById(R.id.iv_background);
		// The snow background is shown only when the stored background_show flag is true; it
		// defaults to false.
		if(m_app.is_snow_show) {
			iv_background.setVisibility(View.VISIBLE);
			Glide.with(m_app).load(R.drawable.snow).into(iv_background);
		}else{
			iv_background.setVisibility(View.GONE);
		}


		// 화상채팅 버튼
		LinearLayout w_rlyVideoChatting = (LinearLayout) findViewById(R.id.rly_video_chatting);

		w_rlyVideoChatting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls are refused when both users have the same Sex value.
				if (m_app.getMe().Sex == m_peerUserInfo.Sex) {
					Toast.makeText(MessagingActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
					return;
				}
				callVideoChatting(m_peerUserInfo);
			}
		});


		// 삭제 버튼
		RelativeLayout w_rlyDelete = (RelativeLayout) findViewById(R.id.rly_delete);
		w_rlyDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteButtonClick();
			}
		});

		// 닫기 버튼
		m_ivClose = (ImageView)findViewById(R.id.close);
		m_ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button uploads the chat log and returns RESULT_FIRST_USER to the
				// caller, unlike the back key.
				saveChatLog();
				Intent intent = new Intent();
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}
		});

		// 상대방 정보
		m_tvName = (TextView) findViewById(R.id.tv_name);

		// 거리 추가.
		float w_fDistance = (float)Util.getDistance(m_app.getMe().Latitude, m_app.getMe().Longitude, m_peerUserInfo.Latitude, m_peerUserInfo.Longitude);
		String w_strDistance;

		// Only distances from 0 up to but not including 5000 are shown, with one decimal: 3.14159
		// becomes "3.1km"; anything else, negative values included, shows "???km".
		if(w_fDistance >= 0 &&  w_fDistance < 5000)
			w_strDistance = String.format("%.1fkm", w_fDistance);
		else
			w_strDistance = "???km";

		// For the reserved staff nicknames the distance is always hidden.
		if (m_peerUserInfo.NickName.equals("관리자") || m_peerUserInfo.NickName.equals("운영자") || m_peerUserInfo.NickName.equals("고객센터") || m_peerUserInfo.NickName.equals("고객센터_여") || m_peerUserInfo.NickName.equals("개발자")) {

			w_strDistance = "???km";
		}

		// With Sex 0, Age 25, nickname abc and distance "3.1km" this gives the first sex label,
		// then "25세]abc  3.1km" after the opening bracket; any Sex other than 0 gets the second
		// label.
		String w_strName = String.format("[%s %d세]%s  %s", (m_peerUserInfo.Sex == 0) ? "남" : "여", m_peerUserInfo.Age, m_peerUserInfo.NickName, w_strDistance);
		m_tvName.setText(w_strName);

		// 좋아요 버튼
		ImageButton w_btnFaver = (ImageButton)findViewById(R.id.btn_favor);
		w_btnFaver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Point gifts are refused between users with the same Sex; otherwise onFavor runs
				// the status checks.
				if (m_app.getMe().Sex == m_peerUserInfo.Sex)
				{
					Toast.makeText(MessagingActivity.this, "동성끼리는 불가능합니다.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					onFavor(m_peerUserInfo);
				}
			}
		});

		// 3점 버튼
		ImageButton w_btnMenu = (ImageButton)findViewById(R.id.menu);
		w_btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_app.getMe().Sex == m_peerUserInfo.Sex){
					Toast.makeText(MessagingActivity.this, "동성끼리는 불가능합니다.", Toast.LENGTH_SHORT).show();
				} else{
					// For the one nickname checked here, the menu does not open.
					if(!m_peerUserInfo.NickName.equals("관리자"))
						onMenuButtonClick();
				}
			}
		});

		// 보내기 버튼
		Button w_btnSend = (Button)findViewById(R.id.button_send);
		w_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//동성끼리 제재, 고객센터, 운영자, 관리자, 개발자는 해당 안됨.
				if (!m_app.getMe().NickName.equals("관리자") && !m_app.getMe().NickName.equals("운영자") && !m_app.getMe().NickName.equals("고객센터_여") && !m_app.getMe().NickName.equals("고객센터") && !m_app.getMe().NickName.equals("개발자"))
				{
					if ( m_app.getMe().Sex == m_peerUserInfo.Sex){
						Toast.makeText(MessagingActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// Ghost 0 goes through the full checks in sendMessage; any other Ghost value sends
				// directly only when either side has a staff nickname, and otherwise only shows
				// the sendBlock notice.
				if(m_app.getMe().Ghost == 0) {
					sendMessage(m_peerUserInfo);
				}else{

					if(!m_app.getMe().NickName.equals("관리자") && !m_app.getMe().NickName.equals("운영자") && !m_app.getMe().NickName.equals("고객센터") && !m_app.getMe().NickName.equals("고객센터_여")
							&& !m_peerUserInfo.NickName.equals("고객센터") && !m_peerUserInfo.NickName.equals("고객센터_여") && !m_peerUserInfo.NickName.equals("운영자")  && !m_peerUserInfo.NickName.equals("개발자") && !m_peerUserInfo.NickName.equals("관리자")) {
						sendBlock();
					}else{
						onSendMessage();
					}
				}


			}
		});



		//신고하기 버튼
		ImageButton w_btnReport = (ImageButton)findViewById(R.id.report);
		w_btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reportMessagingContent();
			}
		});


		m_txtMessage = (EditText)findViewById(R.id.edit_text_out);

		//하단 바
		m_llyBottomBar = (LinearLayout)findViewById(R.id.lly_bottom_bar);
		// For that one nickname the input bar is hidden, so the conversation can only be read.
		if(m_peerUserInfo.NickName.equals("관리자"))
			m_llyBottomBar.setVisibility(View.GONE);
		else
			m_llyBottomBar.setVisibility(View.VISIBLE);

		m_lvMessages = (ListView)findViewById(R.id.chattingList);
		m_lvMessages.setAdapter(m_adapter);


		// With an empty list the index is -1 and no scroll happens.
		if(m_nFirstUnreadMessageIndex > -1)
		{
			m_lvMessages.smoothScrollToPosition(m_nFirstUnreadMessageIndex);
			m_lvMessages.setSelection(m_nFirstUnreadMessageIndex);
		}

		m_messagingPopupDlg = MessagingPopupDialogFragment.newInstance(this);
		// Each flag is the negation of the stored state, so true means the peer is not yet a
		// friend or not blocked.
		m_messagingPopupDlg.setAddFriend(!m_app.getDbManager().isFriend(m_peerUserInfo));
		m_messagingPopupDlg.setIsBlock(!m_app.getDbManager().isBlockUser(m_peerUserInfo));
		m_messagingPopupDlg.setCancelable(false);
	}

	private void initMessageList(int profile_check) {
		// The conversation is reloaded from the database, replacing the list that checkFirstMsg
		// loaded in onCreate.
		m_lstMessages = m_app.getDbManager().getMessagesWithUser(m_recentMessageInfo.MessageInfo.PeerUser);
		m_lstMessageItems = new ArrayList<MessageItem>();
		initMessageItems();
		m_adapter = new MessagesListAdapter(this, m_lstMessageItems, profile_check, this);

		// The default is the last item; the loop then looks only at message rows, type 0, and
		// stops at the first unread one. Items [date, read message, unread message] give 2.
		m_nFirstUnreadMessageIndex = m_lstMessageItems.size() - 1;
		for(int i=0; i<m_lstMessageItems.size(); i++)
		{
			// 0: 메세지 항목
			if(m_lstMessageItems.get(i).Type == 0){
				if(m_lstMessageItems.get(i).MessageInfo.Status == MessageInfo.MessageStatus.MessageStatus_Unread){
					m_nFirstUnreadMessageIndex = i;
					break;
				}
			}
		}
	}



	private void callVideoChatting(UserInfo userInfo){
		// Checks run in this order: local block, server status present, own status, peer status,
		// and the special nickname; any failing check ends the attempt.
		if (m_app.getDbManager().isBlockUser(m_peerUserInfo)) { //차단됨.
			Toast.makeText(MessagingActivity.this, "차단 한 회원입니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		// While the status is not known yet, it is only requested and the tap is dropped.
		if (m_TwoUserStatus == null) {
			getTwoUserStatus();
			return;
		}
		// proc_stop_member_1 returning true stops the action, first for the current user and then
		// for the peer.
		if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), m_TwoUserStatus.sender_status, m_TwoUserStatus.sender_status_date)){
			return;
		}

		if(m_app.g_mainActivity.proc_stop_member_1(userInfo, m_TwoUserStatus.receiver_status, m_TwoUserStatus.receiver_status_date)){
			return;
		}

		if(m_peerUserInfo.NickName.equals("관리자")) return;

		// btnVideo is lowered before the profile dialog opens; the call-dialog callbacks raise it
		// again.
		btnVideo = false;
		onVideoClick();
	}

	private void getTwoUserStatus(){
		//회원상태(접속,블럭)
		m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, m_peerUserInfo.UserId,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) { //서버에서 회원상태 정리한거 처리.
						Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult) p_result;
						m_app.getMe().UserStatus = w_result.sender_status;
						m_app.getMe().save(MessagingActivity.this);
						m_TwoUserStatus = w_result;
					}

					@Override
					public void onFailure(String p_strErrorMsg) {

					}
				});
	}

	private void getBreakWords(){
		// On failure m_arBreakWord stays null, and onSendButtonClick requests the list again on
		// the next tap.
		m_app.getNet().getMessageBreakKeyword(this, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.MessageBreakWordResult w_result = (Net.MessageBreakWordResult) p_result;
				m_arBreakWord = w_result.BreakWords;
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}

	private void sendBlock(){
		// Shows a long toast and sends nothing.
		Toast.makeText(MessagingActivity.this, "고객센터 승인 후 이용이 가능합니다.\r\n회원목록에서 고객센터를 찾아 승인 요청 해주세요.", Toast.LENGTH_LONG).show();
		return;
	}

	private void sendMessage(UserInfo userInfo){

		// Same gate sequence as callVideoChatting, ending in onSendButtonClick instead of the call
		// dialog.
		if (m_app.getDbManager().isBlockUser(m_peerUserInfo)) { //차단됨.
			Toast.makeText(MessagingActivity.this, "차단 한 회원입니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		if (m_TwoUserStatus == null) {
			getTwoUserStatus();
			return;
		}
		if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), m_TwoUserStatus.sender_status, m_TwoUserStatus.sender_status_date)){
			return;
		}
		if(m_app.g_mainActivity.proc_stop_member_1(userInfo, m_TwoUserStatus.receiver_status, m_TwoUserStatus.receiver_status_date)){
			return;
		}
		if(m_peerUserInfo.NickName.equals("관리자")) return;


		onSendButtonClick();
	}

	private int checkMessage(String message){
		// Returns the index of the first banned word that the message contains, or -1; words
		// ["ab","cd"] and the message "xcdx" give 1. The caller makes sure m_arBreakWord is not
		// null.
		int w_result = -1;
		for ( int i = 0; i < m_arBreakWord.size(); i++){
			if (message.contains(m_arBreakWord.get(i))) {
				w_result = i;
				break;
			}
		}

		return w_result;
	}

	private void onSendButtonClick(){
		if(m_txtMessage.getText().toString().isEmpty())
		{
			Toast.makeText(this, R.string.msg_input_chat_message, Toast.LENGTH_SHORT).show();
			return;
		}else {
			// Without a banned-word list the send is dropped after a new request, so the user has
			// to tap again once it has loaded.
			if (m_arBreakWord == null) {
				getBreakWords();
				return;
			}
			int index_break_word = checkMessage(m_txtMessage.getText().toString());

			// A banned word blocks the send only when neither side has a staff nickname; otherwise
			// the message still goes out.
			if ( index_break_word >= 0) {
				//금지어에 포함되어 있어도 1) 관리자, 고객센터, 개발자에게 메세지 보냄.
				//금지어에 포함되어 있어도 2) 관리자, 고객센터, 개발자가 메세지 보냄.
				if(!m_app.getMe().NickName.equals("관리자") && !m_app.getMe().NickName.equals("운영자") && !m_app.getMe().NickName.equals("고객센터") && !m_app.getMe().NickName.equals("고객센터_여") && !m_app.getMe().NickName.equals("개발자")
						&& !m_peerUserInfo.NickName.equals("고객센터") && !m_peerUserInfo.NickName.equals("고객센터_여") && !m_peerUserInfo.NickName.equals("운영자") && !m_peerUserInfo.NickName.equals("관리자") && !m_peerUserInfo.NickName.equals("개발자")) {
					String p_strErrorMsg = String.format("쪽지내용에 금지어 <%s>  (이)가 포함되어 있으므로 전송할 수 없습니다.", m_arBreakWord.get(index_break_word));
					Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
					return;
				}else{
					onSendMessage();
				}
			} else {
				// With no banned word, Ghost 0 sends; any other Ghost value sends only when a
				// staff nickname or an empty peer nickname is involved, and otherwise shows the
				// notice.
				if(m_app.getMe().Ghost == 0){
					onSendMessage();
				}else{
					if(m_app.getMe().NickName.equals("관리자") || m_app.getMe().NickName.equals("운영자") || m_app.getMe().NickName.equals("고객센터") || m_app.getMe().NickName.equals("고객센터_여") || m_app.getMe().NickName.equals("개발자")
							|| m_peerUserInfo.NickName.equals("고객센터") || m_peerUserInfo.NickName.equals("고객센터_여") || m_peerUserInfo.NickName.equals("운영자") || m_peerUserInfo.NickName.equals("관리자") || m_peerUserInfo.NickName.equals("")){
						onSendMessage();
						return;
					}else{
						sendBlock();
					}
				}
			}
		}
	}

	private boolean checkFirstMsg(){
		// The result is true for an empty conversation, or when the first message was sent by this
		// user and every sent message contains one of the call notices; any message from the peer
		// at index 0, or any other sent text, makes it false.
		boolean w_bResult = true;

		m_lstMessages = m_app.getDbManager().getMessagesWithUser(m_recentMessageInfo.MessageInfo.PeerUser);

		for(int i=0; i<m_lstMessages.size(); i++)
		{
			if(i == 0 && !m_lstMessages.get(i).IsSent){
				w_bResult = false;
				break;
			}
			if(m_lstMessages.get(i).IsSent && !m_lstMessages.get(i).Message.contains(getResources().getString(R.string.msg_video_call_alarm_logout_status_me))
					                && !m_lstMessages.get(i).Message.contains("영상채팅요청") && !m_lstMessages.get(i).Message.contains("영상채팅종료")){
				w_bResult = false;
				break;
			}
		}

		return w_bResult;
	}

	private void onSendMessage(){
		// The text is read once here; later edits to the field do not change what this send stores
		// or delivers.
		final String w_strMessage = m_txtMessage.getText().toString();
		// m_bFirst picks the server endpoint: with points deducted for an opening message, or
		// without; both replace the local balance with SenderPoint and refresh the main activity's
		// display.
		if(m_bFirst){
			m_app.getNet().sentMessageWithPoints(this, m_app.getMe().UserId, m_peerUserInfo.UserId, w_strMessage, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.SentMessageWithPointsResult w_result = (Net.SentMessageWithPointsResult) p_result;

					//먼저 보내면 포인트 차감.
					m_app.getMe().Points = w_result.SenderPoint;
					m_app.getMe().save(MessagingActivity.this);
					m_app.g_mainActivity.showPointCash();

					// The text sent to the server is what gets stored, sent over XMPP and pushed.
					// The field is cleared only at the end.
					MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, w_strMessage, false, new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
					m_lstMessages.add(w_newMessageInfo);
					initMessageItems();
					m_adapter.notifyDataSetChanged();

					if (m_app.getXmppEndPoint() != null) {
						m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, w_strMessage);
					}

					String msg = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, w_strMessage);
					m_app.g_mainActivity.onSendPushMessage(m_peerUserInfo.UserId, 1, msg);
					m_app.getDbManager().insertMessage(w_newMessageInfo);

					m_txtMessage.setText("");
					m_bFirst = false;
				}

				@Override
				public void onFailure(String p_strErrorMsg) {
					Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
				}
			});
		}else{
			m_app.getNet().sentMessageWithOutPoints(this, m_app.getMe().UserId, m_peerUserInfo.UserId, w_strMessage, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.SentMessageWithOutPointsResult w_result = (Net.SentMessageWithOutPointsResult) p_result;

					m_app.getMe().Points = w_result.SenderPoint;
					m_app.getMe().save(MessagingActivity.this);
					m_app.g_mainActivity.showPointCash();

					MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, w_strMessage, false, new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
					m_lstMessages.add(w_newMessageInfo);
					initMessageItems();
					m_adapter.notifyDataSetChanged();

					if (m_app.getXmppEndPoint() != null) {
						m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, w_strMessage);
					}

					String msg = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, w_strMessage);
					m_app.g_mainActivity.onSendPushMessage(m_peerUserInfo.UserId, 1, msg);
					m_app.getDbManager().insertMessage(w_newMessageInfo);

					m_txtMessage.setText("");
					m_bFirst = false;
				}

				@Override
				public void onFailure(String p_strErrorMsg) {
					Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void onFavor(UserInfo userInfo){
		// The same status gates as sendMessage guard the point-gift dialog.
		if (m_TwoUserStatus == null) {
			getTwoUserStatus();
			return;
		}
		if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), m_TwoUserStatus.sender_status, m_TwoUserStatus.sender_status_date)){
			return;
		}

		if(m_app.g_mainActivity.proc_stop_member_1(userInfo, m_TwoUserStatus.receiver_status, m_TwoUserStatus.receiver_status_date)){
			return;
		}

		if(m_peerUserInfo.NickName.equals("관리자"))
			return;

		onFavorButtonClick();
	}

	private void initData() {
		// The application object has to be the MilktalkApplication type for this cast, and the
		// launching intent must carry a serializable RecentMessageInfo under "RecentMessageInfo".
		m_app = (MilktalkApplication) getApplicationContext();

		m_recentMessageInfo = (RecentMessageInfo) getIntent().getSerializableExtra("RecentMessageInfo");
		m_peerUserInfo = m_recentMessageInfo.MessageInfo.PeerUser;

		// 거리 계산.
		float w_fDistance = (float)Util.getDistance(m_app.getMe().Latitude, m_app.getMe().Longitude, m_peerUserInfo.Latitude, m_peerUserInfo.Longitude);
		m_peerUserInfo.Distance = w_fDistance;

		m_dlgPointLack = AlertDialogFragment.newInstance(this);
		m_dlgPointLack.setCancelable(false);

		// mark as read
		m_app.getDbManager().readAllMessagesWithUser(m_peerUserInfo);

		if (m_app.getXmppEndPoint() != null)
			m_app.getXmppEndPoint().setDirectVideoListener(this);

		// The call dialogs are created once here and cannot be dismissed by tapping outside.
		m_dlgDirectVideo = DirectVideoDialogFragment.newInstance(this);
		m_dlgDirectVideo.setCancelable(false);

		m_videoDelay = VideoDelayDialogFragment.newInstance(this);
		m_videoDelay.setCancelable(false);

	}

	private void initXmpp() {
		if (m_app.getXmppEndPoint() != null) {
			// Tells the endpoint that this peer's conversation is open and registers this activity
			// for incoming-message callbacks; finalizeXmpp undoes both.
			m_app.getXmppEndPoint().setMessageReading(true, m_peerUserInfo);
			m_app.getXmppEndPoint().addMessagingListener(this);
		}
	}

	private void finalizeXmpp(){
		if (m_app.getXmppEndPoint() != null) {
			m_app.getXmppEndPoint().setMessageReading(false, null);
			m_app.getXmppEndPoint().removeMessagingListener(this);
		}
	}

	private void saveChatLog() {
		// Each message becomes one line, "[sender] text", using the current user's nickname for
		// sent messages; two messages give "[me] hi\n[abc] yo\n".
		String w_strContent = "";

		String w_strMyNickname = m_app.getMe().NickName;

		if (m_lstMessages != null) {
			if(m_lstMessages.size() > 0) {
				for (MessageInfo w_messageInfo : m_lstMessages) {
					String w_strMessage = String.format("[%s] %s\n", w_messageInfo.IsSent ? w_strMyNickname : w_messageInfo.PeerUser.NickName, w_messageInfo.Message);
					w_strContent += w_strMessage;
				}

				// Nothing is uploaded when the list is null or empty, and the server's answer is
				// ignored.
				m_app.getNet().saveChatLog(this, m_app.getMe().UserId, m_peerUserInfo.UserId, w_strContent, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {

					}

					@Override
					public void onFailure(String p_strErrorMsg) {

					}
				});
			}
		}
	}

	/**
	 * Rebuilds the item list from m_lstMessages. A type 1 date row goes before the first message
	 * and before each message whose calendar date differs from the previous one. Messages on the
	 * 3rd, 3rd and 4th give: date, msg, msg, date, msg. On the first pass the day was just stored,
	 * so the second check adds no row.
	 */
	private void initMessageItems(){
		m_lstMessageItems.clear();

		// 항목 타입 1: 날짜 구분, 0: 메세지
		Calendar w_cal = Calendar.getInstance();
		// The day key is year times 1000 plus day of year; since the day of year never exceeds 366
		// the keys never collide, so day 35 of one year gives Y*1000+35 and day 36 gives one more.
		// Calendar uses the device's default time zone.
		int w_nLastMessageDay = -1;
		for (int i=0; i<m_lstMessages.size(); i++){
			MessageInfo w_msgInfo = m_lstMessages.get(i);
			w_cal.setTime(w_msgInfo.Time);

			if (w_nLastMessageDay == -1) {
				w_nLastMessageDay = w_cal.get(Calendar.YEAR) * 1000 + w_cal.get(Calendar.DAY_OF_YEAR);
				m_lstMessageItems.add(new MessageItem(1, null, w_msgInfo.Time));
			}

			int w_nMessageDay = w_cal.get(Calendar.YEAR) * 1000 + w_cal.get(Calendar.DAY_OF_YEAR);

			if (w_nLastMessageDay != w_nMessageDay) {
				m_lstMessageItems.add(new MessageItem(1, null, w_msgInfo.Time));
			}

			m_lstMessageItems.add(new MessageItem(0, w_msgInfo, null));
			w_nLastMessageDay = w_nMessageDay;
		}
	}

	private void sendImage(String p_strFilePath){
		// uploadFile reports at once through its return value whether the upload could start;
		// false shows a failure toast, while a later server error arrives through onFailure.
		boolean w_bSuccess = m_app.getNet().uploadFile(this, m_app.getMe().UserId, p_strFilePath, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.UploadFileResult w_result = (Net.UploadFileResult)p_result;

				// The stored and sent content of an image message is the uploaded file's URL, not
				// the local path.
				MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, w_result.FileUrl, true, new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
				m_lstMessages.add(w_newMessageInfo);
				initMessageItems();
				m_adapter.notifyDataSetChanged();

				m_app.getXmppEndPoint().sendMessageImage(m_peerUserInfo, w_result.FileUrl);
				m_app.getDbManager().insertMessage(w_newMessageInfo);
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});

		if (w_bSuccess == false){
			Toast.makeText(this, R.string.msg_file_upload_failed, Toast.LENGTH_LONG).show();
		}
	}

	private void reportMessagingContent()
	{
		ReportSelectDialog dialog = new ReportSelectDialog(this, new ReportSelectDialog.ReportSelectDialogListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onDone(int nCategory, String content) {
				// The report carries the category and text chosen in the dialog, with type 1.
				m_app.getNet().report(MessagingActivity.this, m_app.getMe().UserId, m_peerUserInfo.UserId, content, 1, nCategory, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Toast.makeText(MessagingActivity.this, R.string.msg_report_success, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		dialog.show();
	}

	// for createImageFile
	private File createImageFile() {
		File w_fFileForCapturedImage = null;
		// The path is a temp-folder file named captured_ followed by the current milliseconds with
		// a .jpg ending; the file itself is not created here, as the camera writes it through the
		// content URI.
		String w_strImageFileName = "captured_" + System.currentTimeMillis();

		try{
			m_strImageFileName = Util.getTempFolderPath() + "/" + w_strImageFileName + ".jpg";
			w_fFileForCapturedImage = new File(m_strImageFileName);
		} catch (Exception e){
			e.printStackTrace();
		}

		return w_fFileForCapturedImage;
	}


	private void onVideoClick(){

		// Confirm leads to the video availability check and the voice button to the voice check;
		// closing does nothing.
		VideoProfileDialog profileDialog = new VideoProfileDialog(this, m_peerUserInfo, new VideoProfileDialog.VideoProfileDialogListener() {
			@Override
			public void onClose() {

			}

			@Override
			public void onConfirm() {
				checkVideoNoti(m_peerUserInfo);
			}

			@Override
			public void onVoice() {
				checkVoiceNoti(m_peerUserInfo);
			}
		});
		profileDialog.show();
	}

	public void setRank(UserInfo userInfo) {
		// A status of 0 means the rank was recorded; any other status shows the "already done"
		// toast.
		m_app.getNet().setRank(this, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.RankStatusResult w_result = (Net.RankStatusResult) p_result;
				if(w_result.status == 0) {
					Toast.makeText(MessagingActivity.this, "인기하기가 성공하였습니다.", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MessagingActivity.this, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void setLike(UserInfo userInfo) {
		// A status of 0 confirms the like; any other status shows the "already done" toast.
		m_app.getNet().setLike(this, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.LikeStatusResult w_result = (Net.LikeStatusResult) p_result;
				if(w_result.status == 0) {
					Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_registered_like_list), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MessagingActivity.this, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void gotoVideoChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser) {

		// Pending video delay messages are removed and the flag lowered, so they cannot fire
		// during the new call.
		m_VideoDelayHandler.removeMessages(0);
		m_VideoDelayHandler2.removeMessages(0);
		m_app.checkVideoDelay = false;

		int w_nMaxTimeInSeconds;
		// Points are divided into whole minutes: 2000 points / 900 = 2, giving 120 seconds; 500
		// points give 0 and are raised to 10 seconds; a zero charge would mean -1.
		if(VIDEO_CHARGE == 0) {
			w_nMaxTimeInSeconds = -1;
		} else {
			// 포인트로 나눔.
			w_nMaxTimeInSeconds = (m_app.getMe().Points / VIDEO_CHARGE) * 60;
			if(w_nMaxTimeInSeconds == 0)
				w_nMaxTimeInSeconds = 10;
		}

		Intent w_i = new Intent(this, MyVideoChatActivity.class);
		w_i.putExtra("sender", p_sender.UserId);
		w_i.putExtra("receiver", p_receiver.UserId);
		w_i.putExtra("roomId", p_roomId);
		w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);
		w_i.putExtra("DeviceTime", p_time);
		w_i.putExtra("ToUser", p_toUser);
		w_i.putExtra("FromUser", p_fromUser);

		w_i.putExtra("ToUserInfo", p_receiver);

		// The call activity's result comes back to onActivityResult under VIDEO_DIRET_REQ for
		// settlement.
		startActivityForResult(w_i, VIDEO_DIRET_REQ);

	}

	@Override
	public void onEndDirectVideo() {
		// A pending cancel is dropped, and the video delay flag is raised 20 seconds later.
		m_CancleHandler.removeMessages(0);
		m_VideoDelayHandler.sendEmptyMessageDelayed(0, 20000);
	}

	@Override
	public void onDirectDialog_Ok(DirectVideoDialogFragment p_this ) {

		btnVideo = true;
		// Calls need at least API level 14; older devices only get a toast.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Toast.makeText(this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
		}
		else {
			// Users with Sex other than 0 skip the balance check; otherwise points must reach the
			// price decrypted from the USE_PRICE preference, or from its built-in encrypted
			// default.
			if (m_app.getMe().Sex != 0
					|| m_app.getMe().Points >= Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))))
			{

				String roomUrl = m_app.getSignalUrl();
				// The room id is the signal URL plus the room tag, milliseconds, peer id and own
				// id joined by underscores; the indices into videoLog hold only while the signal
				// URL itself has no underscore.
				roomId = String.format(roomUrl + "/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfo.UserId, m_app.getMe().UserId);
				videoLog = roomId.split("_");
				// 쪽지 작성.
				MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, "영상채팅요청", false, new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
				m_lstMessages.add(w_newMessageInfo);
				initMessageItems();
				m_adapter.notifyDataSetChanged();
				// insert into local database
				m_app.getDbManager().insertMessage(w_newMessageInfo);
				m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfo, roomId);

				m_app.setPeer(m_peerUserInfo);
				MilktalkApplication.m_roomId = roomId;

				m_app.getNet().sendVideo(this, m_app.getMe().UserId, m_peerUserInfo.UserId, roomId, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						gotoVideoChatting(roomId, m_app.getMe(), m_peerUserInfo, videoLog[1], videoLog[2], videoLog[3]);
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
					}
				});

			}
			else
			{
				// The insufficient-points dialog leads to the charge screen through
				// onAlertDialog_Ok.
				m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getSupportFragmentManager());
			}
		}
	}

	@Override
	public void onDirectDialog_Cancel(DirectVideoDialogFragment p_this) {
		btnVideo = true;
	}

	@Override
	public void onVDelayDialog_Ok(VideoDelayDialogFragment p_this) {
		btnVideo = true;
	}

	@Override
	public void onVDelayDialog_Cancel(VideoDelayDialogFragment p_this) {
		btnVideo = true;
	}

	@Override
	public void onAlertDialog_Ok(AlertDialogFragment p_this) {
		m_app.g_mainActivity.goto_charge();
	}

	@Override
	public void onAlertDialog_Cancel(AlertDialogFragment p_this) {

	}


	private void checkVideoNoti(final UserInfo userInfo){

		// Fresh peer data decides the path: notifications on and Busy 1 means busy, notifications
		// on otherwise starts the call, and off splits on Online 1 or 0; other Online values do
		// nothing.
		m_app.getNet().getUserInfo(this, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;

				if(w_result.UserInfo.NotifyDVideo){
					if(w_result.UserInfo.Busy == 1){
						Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
						m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_no_video_noti));
					}else{
						onDirectDialog_Ok(null);
					}
				}else if(!w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 1){ //로그인중인데 알림 설정 꺼놈.
					Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
					m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_no_video_noti));
				}else if(!w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 0){ //로그아웃이면..

					if(m_app.getXmppEndPoint() != null){
						// The notice sent to an offline peer carries the current milliseconds
						// after an underscore.
						String msg = String.format("%s_%d", getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
						m_app.getXmppEndPoint().sendMessageText(userInfo, msg);
					}

					m_app.g_mainActivity.onSendPushMessage(userInfo.UserId, 1, getResources().getString(R.string.msg_video_call_alarm_logout_status_target));

					m_app.getDbManager().saveUserInfo(userInfo);
					// The locally stored copy uses the current user's wording of the notice;
					// checkFirstMsg ignores sent messages containing it.
					m_app.getDbManager().insertMessage(userInfo, true, getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);
					m_app.g_mainActivity.updateUnreadMessageNumber();	//메세지카운트.

					Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
					m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_logout));
				}

			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});

	}

	private void checkVoiceNoti(final UserInfo userInfo){

		// Same decision tree as checkVideoNoti, but based on NotifyDVoice, ending in
		// onVoiceDirectDialog_Ok.
		m_app.getNet().getUserInfo(this, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;

				if(w_result.UserInfo.NotifyDVoice){
					if(w_result.UserInfo.Busy == 1){
						Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
						m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_no_video_noti));
					}else{
						//음성채팅.
						onVoiceDirectDialog_Ok(null);
					}
				}else if(!w_result.UserInfo.NotifyDVoice && w_result.UserInfo.Online == 1){ //로그인중인데 알림 설정 꺼놈.
					Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
					m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_no_video_noti));
				}else if(!w_result.UserInfo.NotifyDVoice && w_result.UserInfo.Online == 0){ //로그아웃이면..

					if(m_app.getXmppEndPoint() != null){
						String msg = String.format("%s_%d", getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
						m_app.getXmppEndPoint().sendMessageText(userInfo, msg);
					}

					m_app.g_mainActivity.onSendPushMessage(userInfo.UserId, 1, getResources().getString(R.string.msg_video_call_alarm_logout_status_target));

					m_app.getDbManager().saveUserInfo(userInfo);
					m_app.getDbManager().insertMessage(userInfo, true, getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);
					m_app.g_mainActivity.updateUnreadMessageNumber();	//메세지카운트.

					Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
					m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_logout));
				}

			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}

	// 메뉴 팝업 표시.
	private void onMenuButtonClick(){
		// A new popup is built each time, so its flags reflect the current friend and block state;
		// onItemClicked updates whichever instance this field holds.
		m_messagingPopupDlg = MessagingPopupDialogFragment.newInstance(this);
		m_messagingPopupDlg.setAddFriend(!m_app.getDbManager().isFriend(m_peerUserInfo));
		m_messagingPopupDlg.setIsBlock(!m_app.getDbManager().isBlockUser(m_peerUserInfo));
		m_messagingPopupDlg.setCancelable(false);
		m_messagingPopupDlg.show(getSupportFragmentManager(), "m_messagingPopupDlg");
	}

	//음성채팅
	public void onVoiceDirectDialog_Ok(DirectVideoDialogFragment p_this ) {

		// Same flow as onDirectDialog_Ok, but with a voice invite and half the stored price as the
		// threshold; integer division makes a price of 901 give 450.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Toast.makeText(this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
		}
		else {
			if (m_app.getMe().Sex != 0
					|| m_app.getMe().Points >= Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))) / 2) {
				String roomUrl = m_app.getSignalUrl();
				roomId = String.format(roomUrl + "/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfo.UserId, m_app.getMe().UserId);
				videoLog = roomId.split("_");
				// 쪽지 작성.
				MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, "음성채팅요청", false, new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
				m_lstMessages.add(w_newMessageInfo);
				initMessageItems();
				m_adapter.notifyDataSetChanged();
				// insert into local database
				m_app.getDbManager().insertMessage(w_newMessageInfo);
				m_app.getXmppEndPoint().sendDirectVoice(m_peerUserInfo, roomId);

				m_app.setPeer(m_peerUserInfo);
				MilktalkApplication.m_roomId = roomId;

				m_app.getNet().sendVoice(this, m_app.getMe().UserId, m_peerUserInfo.UserId, roomId, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						gotoVoiceChatting(roomId, m_app.getMe(), m_peerUserInfo, videoLog[1], videoLog[2], videoLog[3]);
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
					}
				});

			}
			else
			{
				m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getSupportFragmentManager());
			}
		}
	}

	//음성채팅 시작.
	private void gotoVoiceChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser) {
		// Pending voice delay messages are removed and the flag lowered before the call starts.
		m_VoiceDelayHandler.removeMessages(0);
		m_VoiceDelayHandler2.removeMessages(0);
		m_app.checkVoiceDelay = false;

		// 포인트 나눠서 음성채팅 시간 제한.
		int w_nMaxTimeInSeconds;
		// The cap uses the receiver's VideoChatCharge: 1000 points at a charge of 300 give 3 whole
		// minutes, 180 seconds; a zero charge gives -1, and a result of 0 is raised to 10 seconds.
		if(p_receiver.VideoChatCharge == 0) {
			w_nMaxTimeInSeconds = -1;
		} else {
			w_nMaxTimeInSeconds = (m_app.getMe().Points / p_receiver.VideoChatCharge) * 60;
			if(w_nMaxTimeInSeconds == 0)
				w_nMaxTimeInSeconds = 10;
		}

		Intent w_i = new Intent(this, MyVoiceChatActivity.class);
		w_i.putExtra("sender", p_sender.UserId);
		w_i.putExtra("receiver", p_receiver.UserId);
		w_i.putExtra("roomId", p_roomId);
		w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);
		w_i.putExtra("DeviceTime", p_time);
		w_i.putExtra("ToUser", p_toUser);
		w_i.putExtra("FromUser", p_fromUser);

		w_i.putExtra("ToUserInfo", p_receiver);

		startActivityForResult(w_i, VOICE_DIRET_REQ);

	}
}

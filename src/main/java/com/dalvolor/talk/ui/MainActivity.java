/*
 * Runs the app's main screen after launch. It resolves the user from the device and advertising
 * ids, logs in, and builds a six-tab host whose tabs swap cached fragments into one container,
 * with a right-side sliding menu of liked users and a side list of real-time recommended partners.
 * Outgoing video and voice calls share one path: a peer is stored in m_peerUserInfoForMessaging,
 * the server is asked whether that peer can take calls, a room id is built and announced over XMPP
 * and the REST API, and the chat activity's result is settled with the server in onActivityResult.
 * Balances live on the application's user object; each server reply overwrites and saves it before
 * showPointCash redraws the top bar. While the activity is started, a handler re-checks notices
 * and events every five seconds.
 */
package com.dalvolor.talk.ui;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.AdInfo;
import com.dalvolor.talk.data.BannerInfo;
import com.dalvolor.talk.data.EventInfo;
import com.dalvolor.talk.data.GongjiInfo;
import com.dalvolor.talk.data.LikeInfo;
import com.dalvolor.talk.data.MessageInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.dialog.BlockDialog;
import com.dalvolor.talk.ui.dialog.CashTransDialog;
import com.dalvolor.talk.ui.dialog.DeletePopupDialog;
import com.dalvolor.talk.ui.dialog.EndDialog;
import com.dalvolor.talk.ui.dialog.GpsAllowDialog;
import com.dalvolor.talk.ui.dialog.IntroPopupDialog;
import com.dalvolor.talk.ui.dialog.SendMessageDialog;
import com.dalvolor.talk.ui.dialog.ShowPointCashDialog;
import com.dalvolor.talk.ui.dialog.VideoProfileDialog;
import com.dalvolor.talk.ui.fragment.MessageFragment;
import com.dalvolor.talk.ui.fragment.MoreFragment;
import com.dalvolor.talk.ui.fragment.OnFragmentInteractionListener;
import com.dalvolor.talk.ui.fragment.RankingFragment;
import com.dalvolor.talk.ui.fragment.RoomSelectFragment;
import com.dalvolor.talk.ui.fragment.TopicFragment;
import com.dalvolor.talk.ui.fragment.ZzalbeFragment;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvolor.talk.ui.widget.CircleImageView;
import com.dalvolor.talk.ui.widget.CircledNetworkImageView;
import com.dalvolor.talk.ui.widget.UltraPagerAdapter;
import com.dalvolor.talk.util.AES256Cipher;
import com.dalvolor.talk.util.GpsInfo;
import com.dalvolor.talk.util.RootUtil;
import com.dalvolor.talk.util.Util;
import com.dalvolor.talk.xmpp.MainListener;
import com.dalvolor.talk.xmpp.MessagingListener;
import com.dalvolor.talk.xmpp.XmppEndPoint;
import com.dalvolor.talk.xmpp.XmppEndPointService;
import com.tmall.ultraviewpager.UltraViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself with the XMPP end point as both messaging listener and main
 * listener, so unread-message callbacks arrive here. It is also the send-button listener of the
 * help-desk message dialog and the action listener of the point-lack alert.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, TabHost.OnTabChangeListener, OnFragmentInteractionListener, MessagingListener, MainListener, SendMessageDialog.OnMessageSendButtonClickedListener, AlertDialogFragment.OnAlertDialog_ActionListener {


    /**
     * Request code of the video chat activity, matched in onActivityResult to pick the video
     * settlement branch. It shares the value 10 with NOTICE_UPDATE_MSG and MULTIPLE_PERMISSIONS
     * without clashing, because each is used on a separate channel: activity results, handler
     * messages and permission results.
     */
    private static final int VIDEO_DIRET_REQ = 10;
    /**
     * Request code of the voice chat activity, matched in onActivityResult to run the voice
     * settlement branch.
     */
    private static final int VOICE_DIRET_REQ = 11;
    /**
     * Each tab tag is the tag passed to newTabSpec and also the key under which onTabChanged
     * caches that tab's fragment in m_tabFragments.
     */
    private static final String TAB_ROOM = "Room";
    public static final String TAB_TALK = "Talk";
    private static final String TAB_GAME = "Game";
    private static final String TAB_RANKING = "Ranking";
    private static final String TAB_ZZALBE = "Zzalbe";
    private static final String TAB_MESSAGE = "Message";
    /**
     * What-code of the self-reposting notice check: onStart posts it to mNoticeHandler and onStop
     * removes it.
     */
    private static final int NOTICE_UPDATE_MSG = 10;
    /**
     * Request code of the Google account picker started by getUserEmail; only a RESULT_OK reply is
     * read back.
     */
    private static final int REQUEST_CODE = 12;
    /**
     * Request code of the system overlay-permission screen. Whatever that screen returns re-runs
     * startOverlayWindowService, so the check repeats until permission is granted.
     */
    private static final int REQ_CODE_OVERLAY_PERMISSION = 1001;
    public static final int MULTIPLE_PERMISSIONS = 10;

    private static final String TAB_MORE = "More";

    /**
     * Banner height in dp. It is replaced by the first banner's photoHeight when banners load and
     * set to 0 when the user closes the banner. It is passed to ShowPointCashDialog as an offset
     * only while the banner is visible.
     */
    private int m_nbannerHeight = 10;

    /**
     * Public alias of w_tabHost, assigned in setupTabHost so that other classes reach the same
     * TabHost.
     */
    public TabHost m_tabHost;
    private ArrayList<String> m_arrTabIds;
    /**
     * Tab indicator views in addTab order (Room, Talk, Ranking, Zzalbe, Message, More), so
     * position 4 is the Message button that holds the unread badge.
     */
    private ArrayList<View> m_arrTabButtons;
    private HashMap<String, String> m_tabTitles = new HashMap<String, String>();
    /**
     * Unread-count badge inside the Message tab button; updateUnreadMessageNumber makes it visible
     * only for a count above zero.
     */
    private TextView m_txtTab6Notification;
    private ImageView m_imvNoticeMark;
    private TextView m_txtTab6Title;

    private VeticalListAdapter real_adapter;

    private int m_nHscrPos;
    private ListView hlv_RealTime;
    private RelativeLayout rl_TopRank;
    private ImageButton ib_RankLogo;
    private ImageButton ib_TopRankClose;
    private ImageButton ib_rank;
    private ImageButton ib_MyInfo;
    private ImageView ic_point_cash;
    private TextView tv_top_point_cash_value;
    private TextView tv_point_value;
    private TextView tv_cash_value;
    private TextView tv_jewel_value;
    private ImageView iv_down_arrow;
    private LinearLayout ly_top_cash;
    private LinearLayout ly_cash_point_popup;

    /**
     * Overlay shown when the like button opens the sliding menu; the menu's close listener hides
     * and disables it again.
     */
    private LinearLayout linearlayout_main_empty;
    private LinearLayout ly_point, ly_cash;

    private Button btnHelp;
    private Button btnPayment;
    /**
     * Help-desk recipient profile. setHelpDesk rebuilds it each time the message dialog opens, and
     * sendMessage then uses it as the peer.
     */
    private UserInfo helpInfo;


    private SlidingMenu slidingMenuMyinfo;

    // 좋아요 목록
    private ArrayList<LikeInfo> m_lstLikes = new ArrayList<LikeInfo>();
    /**
     * The adapter holds the same list object as m_lstLikes. getLikeList therefore edits that list
     * in place and only calls notifyDataSetChanged; assigning a new list to the field would leave
     * the adapter showing the old one.
     */
    private LikeListAdapter m_adapter;
    private ListView lv_like_list;
    private ImageView iv_noti_check;
    private RelativeLayout rly_empty;

    /**
     * Point-lack alert, built once in initUI and made non-cancelable so the user has to answer it.
     * Its OK callback lands in onAlertDialog_Ok, which opens the charge flow.
     */
    private AlertDialogFragment m_dlgPointLack;
    /**
     * Peer of the call or message in progress. A like-list tap, callVideoChatting or sendMessage
     * sets it. onDirectDialog_Ok, onVoiceDirectDialog_Ok and their success callbacks read it
     * later, after asynchronous server replies, so a newer selection made before a reply arrives
     * changes which user those callbacks act on.
     */
    private UserInfo m_peerUserInfoForMessaging = null;
    /**
     * Last room id built by a call method; it is also copied into m_app.m_roomId for the chat
     * screen.
     */
    private String roomId = "";

    private RelativeLayout rly_banner, rly_banner_close;

    /**
     * roomId split on underscores. A room id of the form S/?r=misstalk_T_P_M splits into
     * [S/?r=misstalk, T, P, M]: index 1 is the device time, 2 the receiver id and 3 the caller id.
     * The indexes hold only while the signal URL S itself contains no underscore.
     */
    private  String[] videoLog;

    private UltraViewPager ultraViewPager;
    private CircleIndicator m_indicator;
    /**
     * Banner data shown by ultraViewPager; initBanner clears and refills it.
     */
    private List<BannerInfo> m_arrBannerImages = new ArrayList<>();

    private int m_nWindowWidth = 0;

    private SlidingMenu slidingMenu;

    private Handler _handlerForAuto = new Handler();
    /**
     * The "Milk_Prefs" store. It holds the FCM token, the advertising id, the last login time, the
     * VIDEO_TALK flag and the encrypted pricing strings written by getUseInfo.
     */
    private  SharedPreferences prefs;
    /**
     * Screen-dim wake lock, acquired in onCreate and released in onDestroy, so it is held for the
     * whole life of this activity instance.
     */
    private PowerManager.WakeLock m_wakeLock;

    private MilktalkApplication m_app = null;

    private TabHost w_tabHost;
    /**
     * Tag of the tab whose fragment is showing. It stays empty until the first onTabChanged, which
     * is why removing the previous fragment is guarded by isEmpty.
     */
    private String m_strLastTabId = "";

    /**
     * One fragment per tab tag, created the first time the tab is chosen and reused on later
     * visits. A fragment object and its fields therefore survive tab switches even though the
     * fragment is removed from the container.
     */
    private HashMap<String, Fragment> m_tabFragments = new HashMap<String, Fragment>();

    /**
     * Receiver for location provider changes, created and registered by initLocationListener.
     */
    private BroadcastReceiver m_brLocationProvidersChanged = null;

    private Context context;

    /**
     * Set to true as soon as any MULTIPLE_PERMISSIONS result arrives, whether or not the
     * permissions were granted.
     */
    public boolean isPermissionChecked = false;

    /**
     * OkHttp client used only by getBlockMessage.
     */
    OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);


        context = this;

        // 캡쳐방지
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //최외각 슬립모드해제
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //잠금 기능 해제
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on at low brightness alongside the keep-screen-on
        // window flag; only onDestroy releases it.
        m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        m_wakeLock.acquire();

        //잠금기능 해제 플래그
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        m_nWindowWidth = getWindowManager().getDefaultDisplay().getWidth();
        m_app = (MilktalkApplication) getApplicationContext();

        // These static flags record how the screen was left. onPause sets g_btnHome and onKeyDown
        // sets g_btnBack; onCreate and onResume clear both, so readers elsewhere see only a press
        // made since the last return.
        MilktalkApplication.g_btnBack = false;
        MilktalkApplication.g_btnHome = false;
        getMyLocation();

        prefs = getSharedPreferences("Milk_Prefs", MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);

        // set fcm token to app
        m_app.m_strFCMToken = prefMgr.getString("FCM_KEY_TOKEN", "test_token");

        // Published so other code can reach this activity; checkVideoNoti and checkVoiceNoti call
        // notifyNewMessage and updateUnreadMessageNumber through it.
        m_app.g_mainActivity = this;


        register_XmppListener();

        // fcmtoken
        getFCM();

        initApp();
        nextStep();

        // Statuses 3 to 6 are the paused and permanently stopped states that proc_stop_member
        // reports. For them the server's block message is fetched and shown in a BlockDialog. The
        // base address comes from the talk.url system property when it is set.
        if (m_app.getMe().UserStatus == 3 || m_app.getMe().UserStatus == 4 || m_app.getMe().UserStatus == 5 || m_app.getMe().UserStatus == 6) {
            try {
                getBlockMessage(System.getProperty("talk.url", "http://app.example") + "/index.php/api/getBlockMessage");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The request is dropped on API 26 (Android O) exactly, so on that version the manifest
     * orientation applies instead of the portrait request made in onCreate. Every other version
     * passes the request through.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }


    String TAG = "MainActivity";

    /**
     * Reads the current token synchronously; it can be null before registration completes. The
     * in-memory m_strFCMToken is overwritten even with null. The stored FCM_KEY_TOKEN changes only
     * for a non-null, non-empty token that differs from the saved one, so a null never erases a
     * saved value.
     */
    public void getFCM() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        Log.i(TAG, "FCM Registration Token received");
        MilktalkApplication m_app = (MilktalkApplication) this.getApplicationContext();
        m_app.m_strFCMToken = token;

        SharedPreferences prefs = getSharedPreferences("Milk_Prefs", MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);

        if (token != null && !token.isEmpty() && !prefMgr.getString("FCM_KEY_TOKEN", "test_token").equals(token)) {
            prefMgr.put("FCM_KEY_TOKEN", token);
        }
    }

    /**
     * Returns true when a running service's class name equals XmppEndPointService's; the match is
     * by name only.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (XmppEndPointService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the UI, starts the banner request and loads the break-word list. initUI must run
     * before initBanner, because the banner callback resizes rly_banner, which initUI looks up.
     */
    private void nextStep() {

        initUI();
        initBanner();
        m_app.loadBreakWords(this);
    }


    @Override
    protected void onStart() {
        // The first notice check is delayed five seconds. mNoticeHandler then reposts itself every
        // five seconds until onStop removes the pending message.
        super.onStart();

        // 5초 후에 Notice Update Check 한다.
        mNoticeHandler.sendEmptyMessageDelayed(NOTICE_UPDATE_MSG, 5000);


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending message stops the five-second loop while the screen is not visible;
        // the next onStart restarts it.
        mNoticeHandler.removeMessages(NOTICE_UPDATE_MSG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the acquire in onCreate.
        m_wakeLock.release();
    }

    /**
     * Back first closes the like menu if it is open. Otherwise it shows the exit dialog, whose
     * three link choices are turned into 1 or 0 and sent with the logout by onEndApp.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {

            EndDialog dialog = new EndDialog(this, new EndDialog.EndDialogListener() {
                @Override
                public void OnOK(boolean bVoiceLink, boolean bVideoLink, boolean bMessageLink) {

                    int nVoiceLink, nVideoLink, nMessageLink;

                    nVoiceLink = bVoiceLink ? 1 : 0;
                    nVideoLink = bVideoLink ? 1 : 0;
                    nMessageLink = bMessageLink ? 1 : 0;
                    onEndApp(nVoiceLink, nVideoLink, nMessageLink);


                }
            });

            dialog.show();

        }
    }


// 권한 팝업 목록
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Collects the permissions from the permissions array that are not yet granted and asks for
     * all of them in one MULTIPLE_PERMISSIONS request. Returns false when a request was issued,
     * with the answer arriving later in onRequestPermissionsResult, and true when everything was
     * already granted. For example, with only the camera missing it makes a one-item request and
     * returns false.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * On API 23 and above, a missing overlay permission sends the user to the settings screen. The
     * result comes back as REQ_CODE_OVERLAY_PERMISSION and onActivityResult calls this method
     * again, so the intro popup and the login it triggers wait until the permission is granted.
     * Below API 23 the check is skipped.
     */
    public void startOverlayWindowService(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(context)) {
                onObtainingPermissionOverlayWindow();
            } else {

                showIntroSPopup();
            }
        } else {
            showIntroSPopup();
        }
    }

    /**
     * A toast explains why the permission is needed, then the overlay setting is opened for this
     * package only, through the package: URI.
     */
    @TargetApi(23)
    public void onObtainingPermissionOverlayWindow() {
        Toast.makeText(this, "다른 앱 위에 표시 권한 허용하셔야 통화 알림을 받으실 수 있습니다.", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQ_CODE_OVERLAY_PERMISSION);
    }

    /**
     * Only the first entry of grantResults selects the granted branch, and neither branch stops
     * anything. In both cases isPermissionChecked becomes true, so callers can tell the request
     * has been answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    String w_permissions = "";
                    for (String per : permissions) {
                        w_permissions += "\n" + per;
                    }
                }
                isPermissionChecked = true;
                return;
            }
        }
    }

    /**
     * Logs out with the three link choices from the exit dialog. On success they are stored as
     * NotifyDVoice, NotifyDVideo and NotifyMessage, the user is saved, this activity is detached
     * from XMPP and the screen finishes. On failure it only toasts and finishes, so the activity
     * ends after either reply while the local flags change only when the server accepted them.
     */
    private void onEndApp(final int nVoiceLink, final int nVideoLink, final int nMessageLink) {
        m_app.getNet().logout_1(this, m_app.getMe().UserId, prefs.getString("USER_ADID", null), nVideoLink, nMessageLink, nVoiceLink, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                m_app.getMe().NotifyDVoice = (nVoiceLink == 1);
                m_app.getMe().NotifyDVideo = (nVideoLink == 1);
                m_app.getMe().NotifyMessage = (nMessageLink == 1);
                m_app.getMe().save(MainActivity.this);

                if (m_app.getXmppEndPoint() != null) {
                    m_app.getXmppEndPoint().removeMessagingListener(MainActivity.this);
                    m_app.getXmppEndPoint().setMessageReading(false, null);
                }

                finish();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();

                finish();
            }
        });
    }


    /**
     * Receives taps on notifications built by notifyNewMessage, whose SINGLE_TOP and CLEAR_TOP
     * flags deliver them to this running instance. "NewMessage" opens the Message tab and
     * "LikeAlarmMessage" the Room tab; the tab switch fires onTabChanged, which swaps in the
     * matching fragment.
     */
    @Override
    public void onNewIntent(Intent p_i) {
        if (p_i.getStringExtra("Notification") != null && p_i.getStringExtra("Notification").equals("NewMessage")) {

            TabHost w_tabHost = (TabHost) findViewById(android.R.id.tabhost);
            w_tabHost.setCurrentTabByTag(TAB_MESSAGE);

        } //likelist
        else if (p_i.getStringExtra("Notification") != null && p_i.getStringExtra("Notification").equals("LikeAlarmMessage")) {
            TabHost w_tabHost = this.w_tabHost;
            w_tabHost.setCurrentTabByTag(TAB_ROOM);
        }
    }


    /**
     * Marks the exit as a home press; onResume clears the flag again.
     */
    protected void onPause() {
        super.onPause();
        MilktalkApplication.g_btnHome = true;

    }

    /**
     * Every return to the screen refreshes balances from the server, clears the direct-call flags
     * and handles the VIDEO_TALK flag. It then re-registers with XMPP, rebuilds a dropped XMPP
     * connection, redraws the top bar, reloads the recommendation list and runs the daily re-login
     * check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
        MilktalkApplication.g_btnHome = false;
        MilktalkApplication.g_btnBack = false;

        m_app.getXmppEndPoint().directVideo = false;
        m_app.getXmppEndPoint().directVoice = false;

        prefs = getSharedPreferences("Milk_Prefs", MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);

        // VIDEO_TALK defaults to true, so a missing key counts as set. When set, this screen is
        // detached from XMPP and the reading state cleared, then the flag is written false so this
        // happens once. register_XmppListener below attaches the screen again.
        if (prefMgr.getBoolean("VIDEO_TALK", true)) {
            if (m_app.getXmppEndPoint() != null) {
                m_app.getXmppEndPoint().setMessageReading(false, null);
                m_app.getXmppEndPoint().removeMessagingListener(this);
            }
            prefMgr.put("VIDEO_TALK", false);

            m_app.getXmppEndPoint().directVideo = false;
            m_app.getXmppEndPoint().directVoice = false;
        }

        register_XmppListener();
        xmppRestore();
        showPointCash();
        getRealtimelist();
        reLogin();
    }

    /**
     * When the end point exists but has lost its connection, a new end point is built from the
     * application's server settings and the service is started. If the constructor throws, the
     * exception is swallowed and m_xmppEndPoint keeps the old, disconnected end point.
     */
    private void xmppRestore() {

        if (m_app.getXmppEndPoint() != null && !m_app.getXmppEndPoint().isConnected()) {
            try {
                m_app.m_xmppEndPoint = new XmppEndPoint(this, m_app.XMPP_SERVER_IP, m_app.XMPP_SERVER_PORT, m_app.XMPP_CONFERENCE_SERVICE);
                // The new end point hears for this screen as the old one did.
                register_XmppListener();

                m_app.xmppConnect = true;
                m_app.startService(new Intent(m_app, XmppEndPointService.class));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Users with Sex 0 see points in the top bar with the arrow hidden; others see cash with the
     * arrow shown, next to the popup that ly_top_cash opens for them. The popup rows always show
     * all three balances. %,d groups digits by the default locale, so 12345 reads 12,345 where the
     * separator is a comma.
     */
    public void showPointCash() {

        ly_top_cash.setVisibility(View.VISIBLE);
        if (m_app.getMe().Sex == 0) {
            ic_point_cash.setBackgroundResource(R.drawable.main_topbar_icon_point);
            tv_top_point_cash_value.setText(String.format("%,d", m_app.getMe().Points));
            iv_down_arrow.setVisibility(View.INVISIBLE);
        } else {
            ic_point_cash.setBackgroundResource(R.drawable.main_topbar_icon_cash);
            tv_top_point_cash_value.setText(String.format("%,d", m_app.getMe().Cash));
            iv_down_arrow.setVisibility(View.VISIBLE);
        }
        tv_point_value.setText(String.format("%,d", m_app.getMe().Points));
        tv_cash_value.setText(String.format("%,d", m_app.getMe().Cash));
        tv_jewel_value.setText(String.format("%,d", m_app.getMe().Jewel));

    }

    /**
     * Copies only the balances, status, status date, profile check state and nickname from the
     * server's copy into the local user, then saves it; other local fields such as the
     * notification choices are kept. The redraw is posted with runOnUiThread so it runs on the UI
     * thread whichever thread delivers the reply. Failures are ignored, leaving the last values on
     * screen.
     */
    public void getUserInfo() {

        m_app.getNet().getUserInfo(this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;

                m_app.getMe().Points = w_result.UserInfo.Points;
                m_app.getMe().Cash = w_result.UserInfo.Cash;
                m_app.getMe().Jewel = w_result.UserInfo.Jewel;
                m_app.getMe().UserStatusDate = w_result.UserInfo.UserStatusDate;
                m_app.getMe().ProfileCheckStatus = w_result.UserInfo.ProfileCheckStatus;
                m_app.getMe().UserStatus = w_result.UserInfo.UserStatus;
                m_app.getMe().NickName = w_result.UserInfo.NickName;
                m_app.getMe().save(MainActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPointCash();
                    }
                });



            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    public void showCashToast(String msg)
    {
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the views once, from onCreate. The like list lives in a right-side SlidingMenu with
     * touch opening disabled, so only the like button opens it. The behind offset keeps a third of
     * the screen width of content visible: on a 1080 px wide screen, 360 px stays visible and the
     * menu takes 720 px.
     */
    private void initUI() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int deviceWidth = dm.widthPixels;

        // sliding menu - 좋아요
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setFadeDegree(1.0f);
        slidingMenu.setBehindOffset(deviceWidth / 3);

        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // Closing the menu hides and disables the overlay that the like button showed.
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                linearlayout_main_empty.setVisibility(View.GONE);
                linearlayout_main_empty.setEnabled(false);
            }

        });

        slidingMenu.setMenu(R.layout.slidemenu);

        // 좋아요 알람

        iv_noti_check = (ImageView) slidingMenu.findViewById(R.id.iv_noti_check);
        iv_noti_check.setOnClickListener(this);
        rly_empty = (RelativeLayout) slidingMenu.findViewById(R.id.rly_empty);

        lv_like_list = (ListView) slidingMenu.findViewById(R.id.lv_like_list);
        m_adapter = new LikeListAdapter(this, m_lstLikes);
        lv_like_list.setAdapter(m_adapter);
        // A tap opens the peer's video profile. Its confirm and voice buttons go through
        // checkVideoNoti or checkVoiceNoti, which ask the server whether the peer can take the
        // call before dialing.
        lv_like_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 좋아요 메뉴에서 회원을 클릭하면 화상 프로필 화면이 열린다.
                m_peerUserInfoForMessaging = m_lstLikes.get(position).UserInfo;

                VideoProfileDialog dialog = new VideoProfileDialog(MainActivity.this, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onConfirm() {
                        checkVideoNoti(m_peerUserInfoForMessaging);
                    }

                    @Override
                    public void onVoice() {
                        checkVoiceNoti(m_peerUserInfoForMessaging);
                    }
                });
                dialog.show();
            }
        });


        linearlayout_main_empty = (LinearLayout) findViewById(R.id.linearlayout_main_empty);

        // Banner--프리미엄배너 ------
        rly_banner = (RelativeLayout) findViewById(R.id.rly_banner);

        // The flag lives on the application, so a banner closed once stays closed for the rest of
        // the process, even in new instances of this activity.
        if (m_app.is_main_banner_show)
            rly_banner.setVisibility(View.VISIBLE);
        else
            rly_banner.setVisibility(View.GONE);

        // Banner Close
        rly_banner_close = (RelativeLayout) findViewById(R.id.rly_banner_close);
        // Closing also zeroes m_nbannerHeight, so a later cash popup is not shifted down by the
        // hidden banner.
        rly_banner_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rly_banner.setVisibility(View.GONE);
                m_app.is_main_banner_show = false;
                m_nbannerHeight = 0;
            }
        });

        ly_top_cash = (LinearLayout) findViewById(R.id.ly_top_cash);
        ly_cash_point_popup = (LinearLayout) findViewById(R.id.ly_cash_point_popup);

        // Users with Sex 1 get a cash popup, placed below the banner when the banner is visible;
        // everyone else goes straight to the usage log screen.
        ly_top_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_app.getMe().Sex == 1) {
                    int w_height = 0;
                    if (rly_banner.getVisibility() == View.VISIBLE)
                        w_height = m_nbannerHeight;


                    ShowPointCashDialog dialog = new ShowPointCashDialog(MainActivity.this, w_height, m_app.getMe(), new ShowPointCashDialog.ShowPointCashDialogListener() {
                        @Override
                        public void goLoglist() {
                            Intent intent = new Intent(MainActivity.this, LogListWomanActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                } else {
                    Intent intent = new Intent(MainActivity.this, LogListActivity.class);
                    startActivity(intent);
                }
            }
        });

        ic_point_cash = (ImageView) findViewById(R.id.ic_point_cash);

        tv_top_point_cash_value = (TextView) findViewById(R.id.tv_top_point_cash_value);
        tv_point_value = (TextView) findViewById(R.id.tv_point_value);
        tv_cash_value = (TextView) findViewById(R.id.tv_cash_value);
        tv_jewel_value = (TextView) findViewById(R.id.tv_jewel_value);
        iv_down_arrow = (ImageView) findViewById(R.id.iv_down_arrow);

        // 탭버튼
        m_arrTabIds = new ArrayList<String>();
        m_arrTabIds.add(TAB_ROOM);
        m_arrTabIds.add(TAB_TALK);
        m_arrTabIds.add(TAB_RANKING);
        m_arrTabIds.add(TAB_MESSAGE);

        m_tabTitles = new HashMap<String, String>();
        m_tabTitles.put(TAB_ROOM, "라이브");
        m_tabTitles.put(TAB_TALK, "토크");
        m_tabTitles.put(TAB_RANKING, "순위");
        m_tabTitles.put(TAB_ZZALBE, "포토");
        m_tabTitles.put(TAB_MESSAGE, "쪽지");

        hlv_RealTime = (ListView) findViewById(R.id.hlv_realtime);
        rl_TopRank = (RelativeLayout) findViewById(R.id.rl_TopRank);
        rl_TopRank.setVisibility(View.GONE);
        ib_rank = (ImageButton) findViewById(R.id.ib_rank);
        ib_RankLogo = (ImageButton) findViewById(R.id.ib_RankLogo);
        ib_TopRankClose = (ImageButton) findViewById(R.id.ib_TopRankClose);
        ib_MyInfo = (ImageButton) findViewById(R.id.ib_MyInfo);

        btnHelp = (Button) findViewById(R.id.btn_helpdesk);
        btnPayment = (Button) findViewById(R.id.btn_payment);
        // The floating charge button opens the charge flow and starts visible only for users with
        // Sex 0.
        btnPayment.setOnClickListener(view -> goto_charge());
        if( m_app.getMe().Sex == 0)
            btnPayment.setVisibility(View.VISIBLE);

        else
            btnPayment.setVisibility(View.GONE);
        // This call must follow the lookups of ib_rank, rl_TopRank, btnHelp, btnPayment and
        // rly_banner. Adding the first tab already fires onTabChanged for the Room tab, which sets
        // the visibility of those views.
        setupTabHost(0);


        // Like Button
        ImageButton w_btnLike = (ImageButton) this.findViewById(R.id.btn_like);
        // Opens the like menu and loads the alarm switch state. getLikeNotiStatus then loads the
        // list itself, so the list appears only after the status request succeeds.
        w_btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingMenu.toggle();
                getLikeNotiStatus();
                linearlayout_main_empty.setVisibility(View.VISIBLE);
            }
        });

        // Handles a launch from a new-message notification; taps that reach an already running
        // instance arrive in onNewIntent instead.
        Intent w_i = getIntent();
        if (w_i != null && w_i.getStringExtra("Notification") != null && w_i.getStringExtra("Notification").equals("NewMessage")) {

            TabHost w_tabHost = (TabHost) findViewById(android.R.id.tabhost);
            w_tabHost.setCurrentTabByTag(TAB_MESSAGE);

        }

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSendMessageDialog();
            }
        });


        m_dlgPointLack = AlertDialogFragment.newInstance(this);
        m_dlgPointLack.setCancelable(false);

        // m_lstRealTime is initialised at its declaration further down. Field initialisers run
        // before onCreate, so the list is already non-null here and is shared with the adapter.
        real_adapter = new VeticalListAdapter(this, m_lstRealTime);
        hlv_RealTime.setAdapter(real_adapter);
        real_adapter.notifyDataSetChanged();

        // Tapping a recommended user runs the same checks as any other call, in callVideoChatting.
        hlv_RealTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callVideoChatting(m_lstRealTime.get(position));
            }
        });


        // The top-rank panel and ib_rank are shown in turn. Tapping the panel, its close button or
        // its logo hides the panel and brings back ib_rank, and ib_rank does the reverse.
        rl_TopRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_TopRank.setVisibility(View.GONE);
                ib_rank.setVisibility(View.VISIBLE);
            }
        });

        ib_TopRankClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_TopRank.setVisibility(View.GONE);
                ib_rank.setVisibility(View.VISIBLE);
            }
        });

        ib_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_TopRank.setVisibility(View.VISIBLE);
                ib_rank.setVisibility(View.GONE);
            }
        });

        ib_RankLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_TopRank.setVisibility(View.GONE);
                ib_rank.setVisibility(View.VISIBLE);
            }
        });

        ib_MyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MyinfoActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Acts only when name is "Room" and the user has Sex 0; in every other case the button is left
     * as it is.
     */
    public void showFloatingChargeBtn(boolean flag, String name) {

        if (name.equals("Room") && m_app.getMe().Sex == 0) {
            if (flag) {
                btnPayment.setVisibility(View.VISIBLE);
            } else {
                btnPayment.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Converts the dp height to pixels and writes it into the banner's existing layout params. The
     * cast requires those params to be LinearLayout.LayoutParams, so rly_banner has to stay a
     * direct child of a LinearLayout or the cast throws.
     */
    private void setBannerLayout(int p_height) {
        int w_px = Util.getDipToPx(this.getResources(), p_height);
        LinearLayout.LayoutParams w_param = (LinearLayout.LayoutParams)rly_banner.getLayoutParams();
        w_param.height = w_px;
        rly_banner.setLayoutParams(w_param);
    }

    /**
     * Starts an outgoing video call to m_peerUserInfoForMessaging; checkVideoNoti calls it with
     * null as the fragment argument. The point check compares the user's points with USE_PRICE,
     * which getUseInfo stores encrypted. AES256Cipher.getDeValue decrypts it before parseInt, so a
     * stored value that does not decrypt to an integer throws.
     */
    public void onDirectDialog_Ok(DirectVideoDialogFragment p_this) {
        if (Build.VERSION.SDK_INT < 14) {
            Toast.makeText(this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
        } else {
             if (m_app.getMe().Sex == 0 && m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))) ) {
                m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getSupportFragmentManager());
            }

            String roomUrl = m_app.getSignalUrl();
            // The room id carries the current time, the receiver id and the caller id joined by
            // underscores; videoLog below splits them back out for the chat activity's extras.
            roomId = String.format(roomUrl+"/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);

            videoLog = roomId.split("_");

            // The peer is invited over XMPP first and the room is recorded in the application,
            // then the REST call registers the request. Only its success saves the peer, logs an
            // outgoing request message locally and opens the chat screen, so a failed request
            // leaves no local message.
            if (m_app.getXmppEndPoint() != null) {
                m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);
            }

            // 비디오 채팅시작시 앞에서 받은 roomid 를 보관한다. 그리고 비디오채팅을 시작한다.
            m_app.setPeer(m_peerUserInfoForMessaging);
            m_app.m_roomId = roomId;

            // 통화 요청 API
            m_app.getNet().sendVideo(this, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);

                    gotoVideoChatting(roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);

                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                    Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * The voice call threshold is half the stored price, using integer division: a price of 1000
     * needs 500 points and a price of 999 needs 499. The call is placed only in the else branch,
     * so a user below the threshold sees the alert and nothing is dialed.
     */
    public void onVoiceDirectDialog_Ok(DirectVideoDialogFragment p_this) {
        if (Build.VERSION.SDK_INT < 14) {
            Toast.makeText(this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
        } else {
            if (m_app.getMe().Sex == 0  && m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))) / 2) {
                m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getSupportFragmentManager());
            } else {

                String roomUrl = m_app.getSignalUrl();
                roomId = String.format(roomUrl+"/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);

                videoLog = roomId.split("_");

                if (m_app.getXmppEndPoint() != null) {
                    m_app.getXmppEndPoint().sendDirectVoice(m_peerUserInfoForMessaging, roomId);
                }

                // 음성 채팅시작시 앞에서 받은 roomid 를 보관한다. 그리고 음성채팅을 시작한다.
                m_app.setPeer(m_peerUserInfoForMessaging);
                m_app.m_roomId = roomId;

                // 통화 요청 API
                m_app.getNet().sendVoice(this, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                        m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);

                        gotoVoiceChatting(roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {

                        Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Places a video call to the fixed user id 13610, used both in the room id and in sendVideo.
     * The XMPP invite, the local message record and the chat screen use
     * m_peerUserInfoForMessaging.
     */
    public void onOpenRoom() {

        if (Build.VERSION.SDK_INT < 14) {
            Toast.makeText(this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
        } else {

            String roomUrl = m_app.getSignalUrl();
            roomId = String.format(roomUrl+"/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), 13610, m_app.getMe().UserId);
            videoLog = roomId.split("_");

            m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);
            // 통화 요청 API
            m_app.getNet().sendVideo(this, m_app.getMe().UserId, 13610, roomId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);

                    gotoVideoChatting(roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);

                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                    Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Before launching, pending video delay messages are dropped and checkVideoDelay is cleared,
     * so timers from an earlier call cannot set flags during this one. The time cap is Points /
     * VideoChatCharge * 60 with the division done first: 250 points at a charge of 100 give 2 * 60
     * = 120 seconds, and 50 points give 0, which becomes 10. A charge of 0 sends -1 instead of
     * dividing.
     */
    private  void gotoVideoChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser)
    {
        m_VideoDelayHandler.removeMessages(0);
        m_VideoDelayHandler2.removeMessages(0);
        m_app.checkVideoDelay = false;

        int w_nMaxTimeInSeconds;
        if (p_receiver.VideoChatCharge == 0) {
            w_nMaxTimeInSeconds = -1;
        } else {
            w_nMaxTimeInSeconds = m_app.getMe().Points / p_receiver.VideoChatCharge * 60;
            if (w_nMaxTimeInSeconds == 0){
                w_nMaxTimeInSeconds = 10;
            }
        }
        // onActivityResult reads DeviceTime, ToUser and FromUser from the result data and parses
        // the two user ids as integers, so the chat screen has to return these values with the
        // result.
        Intent w_i = new Intent(MainActivity.this, MyVideoChatActivity.class);
        w_i.putExtra("sender", p_sender.UserId);
        w_i.putExtra("receiver", p_receiver.UserId);
        w_i.putExtra("roomId", p_roomId);
        w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);

        w_i.putExtra("DeviceTime", p_time);
        w_i.putExtra("ToUser", p_toUser);
        w_i.putExtra("FromUser", p_fromUser);
        w_i.putExtra("ToUserInfo", p_receiver);

        // 비디오 채팅을 바로 시작한다.
        startActivityForResult(w_i, VIDEO_DIRET_REQ);
    }

    /**
     * Same steps as gotoVideoChatting, for the voice screen. The voice delay messages are dropped,
     * the cap uses the same formula on the receiver's VideoChatCharge, and the result returns
     * under VOICE_DIRET_REQ.
     */
    private  void gotoVoiceChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser)
    {
        m_VoiceDelayHandler.removeMessages(0);
        m_VoiceDelayHandler2.removeMessages(0);
        m_app.checkVoiceDelay = false;

        int w_nMaxTimeInSeconds;
        if (p_receiver.VideoChatCharge == 0) {
            w_nMaxTimeInSeconds = -1;
        } else {
            w_nMaxTimeInSeconds = m_app.getMe().Points / p_receiver.VideoChatCharge * 60;
            if (w_nMaxTimeInSeconds == 0){
                w_nMaxTimeInSeconds = 10;
            }
        }
        Intent w_i = new Intent(MainActivity.this, MyVoiceChatActivity.class);
        w_i.putExtra("sender", p_sender.UserId);
        w_i.putExtra("receiver", p_receiver.UserId);
        w_i.putExtra("roomId", p_roomId);
        w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);

        w_i.putExtra("DeviceTime", p_time);
        w_i.putExtra("ToUser", p_toUser);
        w_i.putExtra("FromUser", p_fromUser);
        w_i.putExtra("ToUserInfo", p_receiver);
        // 음성 채팅을 바로 시작한다.
        startActivityForResult(w_i, VOICE_DIRET_REQ);
    }

    /**
     * When message 0 arrives, opens the direct video message screen in a new task with room id
     * "0". onActivityResult removes any pending message 0 once a video chat returns.
     */
    private Handler m_CancleHandler = new Handler() {
        public void handleMessage(Message msg) {

            Intent w_i = new Intent(MainActivity.this, DirectVideoMsgActivity.class);
            w_i.putExtra("roomid", "0");
            w_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(w_i);
        }
    };

    /**
     * Voice counterpart of m_CancleHandler; a returning voice chat clears its pending message.
     */
    private Handler m_CancleVoiceHandler = new Handler() {
        public void handleMessage(Message msg) {

            Intent w_i = new Intent(MainActivity.this, DirectVoiceMsgActivity.class);
            w_i.putExtra("roomid", "0");
            w_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(w_i);
        }
    };

    /**
     * These four handlers only raise a flag on the application object when their delayed message
     * fires. onActivityResult clears checkVideoDelay2 or checkVoiceDelay2 and posts message 0 to
     * the matching second handler for five seconds later. The goto methods remove pending messages
     * first, so an old timer cannot raise a flag during a new call.
     */
    private Handler m_VideoDelayHandler = new Handler() {
        public void handleMessage(Message msg) {

            m_app.checkVideoDelay = true;
        }
    };

    private Handler m_VideoDelayHandler2 = new Handler() {
        public void handleMessage(Message msg) {

            m_app.checkVideoDelay2 = true;
        }
    };


    private Handler m_VoiceDelayHandler = new Handler() {
        public void handleMessage(Message msg) {

            m_app.checkVoiceDelay = true;
        }
    };
    private Handler m_VoiceDelayHandler2 = new Handler() {
        public void handleMessage(Message msg) {

            m_app.checkVoiceDelay2 = true;
        }
    };

    // Go to Charge UI
    public void goto_charge() {

        // Asks the server which charge flow to use. Status 1 opens the in-app web page with the
        // user id appended to link_url, status 2 opens that URL in an outside browser, and any
        // other status opens ChargeOneActivity. A failed request does nothing; the catch only
        // covers exceptions thrown while starting the request, and then falls back to
        // ChargeOneActivity.
        try {

            m_app.getNet().getChargeStatus(this, m_app.getMe().UserId, m_app.getMe().NickName, 4, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.ChargeStatusResult result = (Net.ChargeStatusResult) p_result;
                    if (result.status == 1) {
                        Intent intent = new Intent(MainActivity.this, ChargeWebActivity.class);
                        intent.putExtra("link_url", result.link_url + m_app.getMe().UserId);
                        intent.putExtra("title_visible", "GONE");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else if (result.status == 2) {
                        String link_url = result.link_url + m_app.getMe().UserId;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, ChargeOneActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                }
            });

        } catch (Exception e1) {

            Intent intent = new Intent(MainActivity.this, ChargeOneActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Only the point-lack dialog is created with this activity as its listener, so OK here always
     * leads to the charge flow.
     */
    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_this) {
        goto_charge();
    }

    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_this) {

    }

    /**
     * Loads banners for the user's sex. With at least one banner, the first banner's photoHeight
     * sizes the strip for all of them and the pager is built. With none, the strip is hidden and
     * the application flag cleared, so onTabChanged does not show it again.
     */
    private void initBanner() {

        m_arrBannerImages.clear();

        m_app.getNet().getBannerList(this, 0, m_app.getMe().Sex, 4, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetBannerResult w_result = (Net.GetBannerResult) p_result;
                m_arrBannerImages.addAll(w_result.Banners);
                if( m_arrBannerImages.size() > 0 ) {
                    m_nbannerHeight = m_arrBannerImages.get(0).photoHeight;
                    setBannerLayout(m_nbannerHeight);
                    setVerticalViewPager();
                }
                else
                {
                    rly_banner.setVisibility(View.GONE);
                    m_app.is_main_banner_show = false;
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }



    // 슬라이드 식 배너
    private void setVerticalViewPager() {

        // Infinite looping is enabled only with two or more banners, and auto-scroll advances
        // every 3000 ms.
        ultraViewPager = (UltraViewPager) findViewById(R.id.vp_vertical);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.VERTICAL); // 세로 슬라이드

        PagerAdapter adapter = new UltraPagerAdapter(this, false, m_arrBannerImages);
        ultraViewPager.setAdapter(adapter);

        ultraViewPager.setInfiniteLoop(m_arrBannerImages.size() > 1);

        //enable auto-scroll mode
        ultraViewPager.setAutoScroll(3000);
    }

    private void initApp() {
        // An AsyncTask instance can be executed only once and a second execute throws
        // IllegalStateException, so initApp must run once per activity instance, as onCreate does.
        getTaskGoogleAdid.execute();
    }

    // 소개 팝업
    private void showIntroSPopup() {
        // Reached from startOverlayWindowService after the overlay check. The intro screen opens
        // only when the server returns Show 1 and the user's status is 0 or 1. Login and XMPP
        // registration follow in either case. On failure only a toast appears and no login is made
        // from here.
        m_app.getNet().getIntroPopupShow(this, m_app.getMe().UserId, m_app.getMe().NickName, m_app.getMe().Sex, 4, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.IntroPopupShowResult w_result = (Net.IntroPopupShowResult) p_result;
                if ((w_result.Show == 1) && (m_app.getMe().UserStatus == 0 || m_app.getMe().UserStatus == 1)) {
                    Intent intent = new Intent(MainActivity.this, StartPopupSActivity.class);
                    startActivity(intent);
                }
                doLogin();
                register_XmppListener();

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Offers three choices. Refund opens the agreement screen, gift replacement only shows a
     * not-ready toast, and cash replacement opens CashTransDialog, whose chosen point amount
     * onPointToCash converts.
     */
    private void showMiniPopup() {
        IntroPopupDialog dialog = new IntroPopupDialog(this, new IntroPopupDialog.IntroPopupDialogListener() {
            @Override
            public void onCashRefund() {
                Intent w_i = new Intent(MainActivity.this, RefundAgreementActivity.class);
                startActivity(w_i);
            }

            @Override
            public void onGiftiReplace() {
                Toast.makeText(MainActivity.this, "현재 서비스 준비중입니다.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCashReplace() {
                CashTransDialog dlg = new CashTransDialog(MainActivity.this, m_app.getMe(), new CashTransDialog.CashTransDialogListener() {
                    @Override
                    public void onPointTrans(int point) {

                        MainActivity.this.onPointToCash(point);

                    }
                });
                dlg.show();
            }
        });
        dialog.show();
    }


    /**
     * Takes the new balances from the server's reply rather than subtracting locally, so the
     * display matches the server after conversion. The toast reports the requested amount, e.g.
     * 3000 appears as 3,000.
     */
    private void onPointToCash(final int point) {
        m_app.getNet().transPointToCash(this, m_app.getMe().UserId, point, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TransferCashResult w_result = (Net.TransferCashResult) p_result;
                m_app.getMe().Points = w_result.Point;
                m_app.getMe().Cash = w_result.Cash;
                m_app.getMe().save(MainActivity.this);

                showPointCash();
                Toast.makeText(MainActivity.this, String.format("%,d포인트가 캐시로 전환되었습니다.", point), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Attaches this activity as messaging listener and main listener and resets the reading state
     * to none; it does nothing while the application has no end point. onCreate, onResume,
     * xmppRestore and showIntroSPopup all call it.
     */
    private void register_XmppListener() {
        if (m_app.getXmppEndPoint() != null) {
            m_app.getXmppEndPoint().addMessagingListener(this);
            m_app.getXmppEndPoint().setMessageReading(false, null);
            m_app.getXmppEndPoint().setMainListener(this);
        }

    }

    /**
     * Logs out with the stored advertising id. On success this activity is also detached from
     * XMPP; on failure only a toast is shown. The screen finishes after either reply.
     */
    public void finalizeApp(boolean p_bForce) {
        m_app.getNet().logout(this, m_app.getMe().UserId, prefs.getString("USER_ADID", null), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

                if (m_app.getXmppEndPoint() != null) {
                    m_app.getXmppEndPoint().removeMessagingListener(MainActivity.this);
                    m_app.getXmppEndPoint().setMessageReading(false, null);
                }

                finish();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();

                finish();
            }
        });
    }

    /**
     * Watches for location provider changes: when both GPS and network providers are off, the
     * stored position is reset to 0,0 and sent. The same check runs once at registration, and with
     * both providers off the user also gets a dialog that leads to the location settings.
     */
    private void initLocationListener() {

        m_brLocationProvidersChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (!intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION))
                    return;

                LocationManager myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean w_bGpsEnabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean w_bNetworkEnabled = myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if ((!w_bGpsEnabled) && (!w_bNetworkEnabled)) {
                    setMyLocation(null);
                } else if (!m_app.getMe().isLocationKnown()) {
                }
            }
        };
        registerReceiver(m_brLocationProvidersChanged, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        LocationManager myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean w_bGpsEnabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean w_bNetworkEnabled = myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if ((!w_bGpsEnabled) && (!w_bNetworkEnabled)) {
            buildAlertMessageNoProvider();
            setMyLocation(null);
        }
    }

    /**
     * A null location stores 0.0, 0.0. The position is saved locally every time, but it is sent to
     * the server only for a valid user, together with the rooted-device result as the text "true"
     * or "false".
     */
    private void setMyLocation(Location p_location) {
        double w_fLatitude = 0.0;
        double w_fLongitude = 0.0;
        if (p_location != null) {
            w_fLatitude = p_location.getLatitude();
            w_fLongitude = p_location.getLongitude();
        }

        m_app.getMe().Latitude = (float) w_fLatitude;
        m_app.getMe().Longitude = (float) w_fLongitude;
        m_app.getMe().save(this);

        if (m_app.getMe().isValid()) {
            m_app.getNet().setUserLocation(this, m_app.getMe().UserId, (float) w_fLatitude, (float) w_fLongitude, String.valueOf(RootUtil.isDeviceRooted()), null);
        }
    }

    /**
     * On API 11 and above the dialog offers a button that opens the system location settings;
     * below that it only tells the user location is off.
     */
    private void buildAlertMessageNoProvider() {

        boolean isEnableAllowGps = false;
        String strMessage = "";
        if (Build.VERSION.SDK_INT >= 11) {
            isEnableAllowGps = true;
            strMessage = getResources().getString(R.string.msg_location_service_enable_confirm);
        } else {
            isEnableAllowGps = false;
            strMessage = getResources().getString(R.string.msg_location_service_disabled);
        }

        GpsAllowDialog dlgGpsAllow = new GpsAllowDialog(this, "밀크톡", strMessage, isEnableAllowGps, new GpsAllowDialog.GpsAllowDialogListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onConfirm() {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dlgGpsAllow.show();
    }

    /**
     * When GpsInfo has a position and the user is valid, the position is stored, saved and sent. A
     * latitude of 40 or more is replaced by the fixed latitude and longitude pair below before
     * saving. Without a position, GpsInfo shows its own settings alert and nothing is sent.
     */
    private void getMyLocation() {
        GpsInfo gps = new GpsInfo(this);
        // gps 사용유무 가져오기
        if (gps.isGetLocation()) {
            if (m_app.getMe().isValid()) {
                m_app.getMe().Latitude = (float) gps.getLatitude();
                m_app.getMe().Longitude = (float) gps.getLongitude();
                if (m_app.getMe().Latitude >= 40) {
                    m_app.getMe().Latitude = (float) 37.38887;
                    m_app.getMe().Longitude = (float) 126.6634;
                }
                m_app.getMe().save(this);
                m_app.getNet().setUserLocation(this, m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude, String.valueOf(RootUtil.isDeviceRooted()), null);
            }

        } else {
            // GPS 를 사용할수 없으므로
            gps.showSettingsAlert();
        }

    }

    /**
     * Login sends the device id, the stored advertising id (null until the background task has
     * saved one), the push token, the position and the app version. The version falls back to the
     * app_version resource when the package lookup fails or yields "0.0" or an empty name. A
     * failed login toasts and calls finalizeApp, which logs out and finishes this activity.
     */
    private void doLogin() {

        String w_strCurVersion = "0.0";
        try {
            w_strCurVersion = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (w_strCurVersion.equals("0.0") || w_strCurVersion.isEmpty()) {
            w_strCurVersion = getResources().getString(R.string.app_version);
        }
        int voice_noti = 1;

        m_app.getNet().login(this, Util.getDeviceId(this), prefs.getString("USER_ADID", null), m_app.getGcmToken(), m_app.getMe().Latitude, m_app.getMe().Longitude, w_strCurVersion, 4, voice_noti, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Balances and status come from the reply, and all three notification flags are
                // forced on, so choices saved by onEndApp are replaced at every login.
                Net.LoginResult w_result = (Net.LoginResult) p_result;

                m_app.getMe().Points = w_result.Points;
                m_app.getMe().Cash = w_result.Cash;
                m_app.getMe().Jewel = w_result.Jewel;
                m_app.getMe().NotifyDVideo = true;
                m_app.getMe().NotifyMessage = true;
                m_app.getMe().NotifyDVoice = true;
                m_app.getMe().UserStatus = w_result.Status;
                m_app.getMe().save(MainActivity.this);
                showPointCash();

                // Status 2, and any status outside the listed ones, skips the ad settings, the
                // XMPP service start and the like alarm.
                if ((w_result.Status == 0) || (w_result.Status == 1) || (w_result.Status == 3) || (w_result.Status == 4)
                        || (w_result.Status == 5) || (w_result.Status == 6)) {

                    AdInfo.EXIT_AD = w_result.ExitAd;
                    AdInfo.ZZALBE_DETAIL_AD_INTERVAL = w_result.ZzalAdInterval;
                    AdInfo.ZZALBE_DETAIL_AD_INTERVAL2 = w_result.ZzalAdInterval2;
                    AdInfo.BANNER_AD = w_result.BannerAd;

                    if (m_app.getXmppEndPoint() != null && !m_app.getXmppEndPoint().isConnected()) {
                        m_app.startService(new Intent(m_app, XmppEndPointService.class));
                    }

                    // The liked-me request is sent only when the server's likeAlarmDiff is 30 or
                    // more.
                    if (w_result.likeAlarmDiff >= 30) {
                        sendMessageToLikeMember();
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();

                finalizeApp(true);
            }
        });
    }

    /**
     * Sends Util.getPhoneInfo() for the given user and ignores both outcomes.
     */
    private void setPhoneInfo(int p_user_id) {
        String w_info = Util.getPhoneInfo();
        m_app.getNet().setPhoneInfo(this, p_user_id, w_info, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    /**
     * Only sends the request; both callbacks are empty, so nothing on this screen changes.
     */
    private void sendMessageToLikeMember() {

        m_app.getNet().getLikedMeUserList(this, m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    /**
     * The index follows the addTab order in setupTabHost: 0 Room, 1 Talk, 2 Ranking, 3 Zzalbe, 4
     * Message, 5 More. For example, setTabhost(4) shows the message list.
     */
    public void setTabhost(int i){

        w_tabHost.setCurrentTab(i);

    }

    private void setupTabHost(int tabNum) {

        w_tabHost = (TabHost) findViewById(android.R.id.tabhost);
        m_tabHost = w_tabHost;

        // setup() must be called before addTab on a TabHost that is not hosted by a TabActivity.
        // The listener is set before any tab is added, so adding the first tab makes it current
        // and already calls onTabChanged with TAB_ROOM.
        w_tabHost.setup();
        w_tabHost.setOnTabChangedListener(this);

        LayoutInflater w_inflater = LayoutInflater.from(this);
        TabHost.TabSpec w_tab1 = w_tabHost.newTabSpec(TAB_ROOM);
        View w_tabbutton1 = w_inflater.inflate(R.layout.tab0, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
        w_tab1.setIndicator(w_tabbutton1);
        // Tab content is an empty view from DummyTabFactory; the visible content is the fragment
        // that onTabChanged places in fl_realtabcontent.
        w_tab1.setContent(new DummyTabFactory(this));
        w_tabHost.addTab(w_tab1);

        TabHost.TabSpec w_tab2 = w_tabHost.newTabSpec(TAB_TALK);
        View w_tabbutton2 = w_inflater.inflate(R.layout.tab1, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
        w_tab2.setIndicator(w_tabbutton2);
        w_tab2.setContent(new DummyTabFactory(this));
        w_tabHost.addTab(w_tab2);

        TabHost.TabSpec w_tab4 = w_tabHost.newTabSpec(TAB_RANKING);
        View w_tabbutton4 = w_inflater.inflate(R.layout.tab3, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
        w_tab4.setIndicator(w_tabbutton4);
        w_tab4.setContent(new DummyTabFactory(this));
        w_tabHost.addTab(w_tab4);

        TabHost.TabSpec w_tab5 = w_tabHost.newTabSpec(TAB_ZZALBE);
        View w_tabbutton5 = w_inflater.inflate(R.layout.tab2, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
        w_tab5.setIndicator(w_tabbutton5);
        w_tab5.setContent(new DummyTabFactory(this));
        w_tabHost.addTab(w_tab5);

        TabHost.TabSpec w_tab6 = w_tabHost.newTabSpec(TAB_MESSAGE);
        View w_tabbutton6 = w_inflater.inflate(R.layout.tab4, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
        w_tab6.setIndicator(w_tabbutton6);
        w_tab6.setContent(new DummyTabFactory(this));
        w_tabHost.addTab(w_tab6);

        TabHost.TabSpec w_tab7 = w_tabHost.newTabSpec(TAB_MORE);
        View w_tabbutton7 = w_inflater.inflate(R.layout.tab5, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
        w_tab7.setIndicator(w_tabbutton7);
        w_tab7.setContent(new DummyTabFactory(this));
        w_tabHost.addTab(w_tab7);

        // The badge and title come from the Message tab button, so they exist only after that
        // button is inflated; updateUnreadMessageNumber below depends on them.
        m_txtTab6Title = (TextView) w_tabbutton6.findViewById(R.id.txt_title);
        m_txtTab6Notification = (TextView) w_tabbutton6.findViewById(R.id.txt_cnt);
        m_txtTab6Notification.setVisibility(View.INVISIBLE);

        m_arrTabButtons = new ArrayList<View>();
        m_arrTabButtons.add(w_tabbutton1);
        m_arrTabButtons.add(w_tabbutton2);
        m_arrTabButtons.add(w_tabbutton4);
        m_arrTabButtons.add(w_tabbutton5);
        m_arrTabButtons.add(w_tabbutton6);
        m_arrTabButtons.add(w_tabbutton7);

        updateUnreadMessageNumber();

        // With tabNum 0 this selects the tab already made current by the first addTab, so no
        // second change event fires. Any other index switches tabs and calls onTabChanged again.
        w_tabHost.setCurrentTab(tabNum);

    }

    /**
     * Supplies a zero-size placeholder view for each tab, so TabHost has content while the
     * fragments do the drawing.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Runs on every selection. The per-tab buttons and the rank panel are hidden first and the
     * daily re-login is checked. The fragment swap runs only when the tag differs from
     * m_strLastTabId, so choosing the tab already shown changes nothing else.
     */
    @Override
    public void onTabChanged(String tabId) {

        ib_rank.setVisibility(View.GONE);
        rl_TopRank.setVisibility(View.GONE);
        btnHelp.setVisibility(View.GONE);
        btnPayment.setVisibility(View.GONE);
        reLogin();

        if (!m_strLastTabId.equals(tabId))
        {
            FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();


            // Removing the previous fragment takes it out of the container while m_tabFragments
            // keeps the instance for reuse.
            if (!m_strLastTabId.isEmpty() && m_tabFragments.get(m_strLastTabId) != null) {
                w_ft.remove(m_tabFragments.get(m_strLastTabId));
            }
            // TopicFragment keeps static state. When selectByTap is already true, choosing the
            // Talk tab resets the category to 1. When it is false, the category set elsewhere is
            // kept this once and the flag is set back to true for the next time.
            if (tabId.equals(TAB_TALK)) {
                if (TopicFragment.selectByTap == true) {
                    TopicFragment.firstCategoryID = 1;
                } else {
                    TopicFragment.selectByTap = true;
                }
            }

            // Fragments are created only on a tab's first visit, so the button settings inside
            // this block apply only then; later visits rely on the block below.
            if (m_tabFragments.get(tabId) == null) {

                if (m_app.getXmppEndPoint() != null) {
                    m_app.getXmppEndPoint().zzalbeBtn = false;
                }
                if (tabId.equals(TAB_ROOM)) {
                    if (m_app.is_main_banner_show)
                        rly_banner.setVisibility(View.VISIBLE);
                    m_tabFragments.put(tabId, RoomSelectFragment.newInstance());
                    ib_rank.setVisibility(View.VISIBLE);
                    if( m_app.getMe().Sex == 0)
                        btnPayment.setVisibility(View.VISIBLE);
                    else
                        btnPayment.setVisibility(View.GONE);
                    if (m_app.getMe().Sex == 1) {
                        btnHelp.setVisibility(View.VISIBLE);
                    }

                } else if (tabId.equals(TAB_TALK)) {
                    rly_banner.setVisibility(View.GONE);

                    m_tabFragments.put(tabId, TopicFragment.newInstance(TopicFragment.TopicType.TopicType_Talk));

                } else if (tabId.equals(TAB_ZZALBE)) {
                    rly_banner.setVisibility(View.GONE);


                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().zzalbeBtn = true;
                    }

                    m_tabFragments.put(tabId, new ZzalbeFragment());


                } else if (tabId.equals(TAB_RANKING)) {
                    rly_banner.setVisibility(View.GONE);
                    m_tabFragments.put(tabId, RankingFragment.newInstance());


                } else if (tabId.equals(TAB_MESSAGE)) {
                    rly_banner.setVisibility(View.GONE);

                    m_tabFragments.put(tabId, MessageFragment.newInstance());
                } else if (tabId.equals(TAB_MORE)) {
                    if (m_app.is_main_banner_show)
                        rly_banner.setVisibility(View.VISIBLE);
                    m_tabFragments.put(tabId, MoreFragment.newInstance());
                }

            }

            // This second pass runs on every change. The Message title takes the "on" colour only
            // while that tab is shown. Room and More show the banner unless it was closed, plus
            // ib_rank, and the help button for Sex 1; every other tab hides the banner.
            if (tabId.equals(TAB_MESSAGE)) {
                rly_banner.setVisibility(View.GONE);
                if (m_txtTab6Title != null) {
                    m_txtTab6Title.setTextColor(getResources().getColor(R.color.tab_btn_color_on));
                }

            } else {
                if (tabId.equals(TAB_ROOM) || tabId.equals(TAB_MORE)) {
                    if (m_app.is_main_banner_show)
                        rly_banner.setVisibility(View.VISIBLE);
                    ib_rank.setVisibility(View.VISIBLE);
                    if (m_app.getMe().Sex == 1) {
                        btnHelp.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    rly_banner.setVisibility(View.GONE);
                }

                if (m_txtTab6Title != null) {
                    m_txtTab6Title.setTextColor(getResources().getColor(R.color.tab_btn_color_off));
                }
            }

            w_ft.replace(R.id.fl_realtabcontent, m_tabFragments.get(tabId));
            // commitAllowingStateLoss lets a tab switch made after the activity saved its state go
            // through instead of throwing; such a change may be missing if that saved state is
            // later restored.
            w_ft.commitAllowingStateLoss();

            m_strLastTabId = tabId;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * A message counts as read only when the end point is in reading mode and the peer being read
     * is the sender. The && makes sure getMessageReadingPeerUser is consulted only in reading
     * mode. Only unread messages refresh the badge, and the four onNewMessage methods share this
     * rule.
     */
    @Override
    public void onNewMessageText(UserInfo p_fromUserInfo, String p_strContent) {
        MessageInfo.MessageStatus w_nNewMessageStatus = m_app.getXmppEndPoint().getMessageReading() && m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId ? MessageInfo.MessageStatus.MessageStatus_Read : MessageInfo.MessageStatus.MessageStatus_Unread;

        if (w_nNewMessageStatus == MessageInfo.MessageStatus.MessageStatus_Unread) {
            updateUnreadMessageNumber();
        }
    }

    @Override
    public void onNewMessageImage(UserInfo p_fromUserInfo, String p_strContent) {
        MessageInfo.MessageStatus w_nNewMessageStatus = m_app.getXmppEndPoint().getMessageReading() && m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId ? MessageInfo.MessageStatus.MessageStatus_Read : MessageInfo.MessageStatus.MessageStatus_Unread;

        if (w_nNewMessageStatus == MessageInfo.MessageStatus.MessageStatus_Unread) {
            updateUnreadMessageNumber();
        }
    }

    @Override
    public void onNewMessageVideo(UserInfo p_fromUserInfo, String p_strContent) {
        MessageInfo.MessageStatus w_nNewMessageStatus = m_app.getXmppEndPoint().getMessageReading() && m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId ? MessageInfo.MessageStatus.MessageStatus_Read : MessageInfo.MessageStatus.MessageStatus_Unread;

        if (w_nNewMessageStatus == MessageInfo.MessageStatus.MessageStatus_Unread) {
            updateUnreadMessageNumber();
        }
    }

    @Override
    public void onNewMessageVoice(UserInfo p_fromUserInfo, String p_strContent) {
        MessageInfo.MessageStatus w_nNewMessageStatus = m_app.getXmppEndPoint().getMessageReading() && m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId ? MessageInfo.MessageStatus.MessageStatus_Read : MessageInfo.MessageStatus.MessageStatus_Unread;

        if (w_nNewMessageStatus == MessageInfo.MessageStatus.MessageStatus_Unread) {
            updateUnreadMessageNumber();
        }
    }

    /**
     * Can be called from XMPP callbacks on other threads, so the database read and the badge
     * update are posted to the UI thread. A count of 3 shows "3". A count of 0 hides the badge
     * with INVISIBLE, which keeps its space in the tab.
     */
    public void updateUnreadMessageNumber() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int w_nUnreadMessageNumber = m_app.getDbManager().getUnreadMessageNumber();
                m_txtTab6Notification.setVisibility(w_nUnreadMessageNumber > 0 ? View.VISIBLE : View.INVISIBLE);
                m_txtTab6Notification.setText(String.valueOf(w_nUnreadMessageNumber));
            }
        });
    }

    @Override
    public void onReceiveAd() {

    }

    @Override
    public void onFailedToReceiveAd() {
    }

    /**
     * Settles a finished call. Both chat branches need non-null result data, so a chat screen that
     * ends without data skips billing and logging. The two chat request codes are tested before
     * the account picker code and the overlay code.
     */
    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data) {
        super.onActivityResult(p_nRequestCode, p_nResultCode, p_data);

        if (p_nRequestCode == VIDEO_DIRET_REQ && p_data != null) {
            m_CancleHandler.removeMessages(0);

            // The second delay flag is cleared now and raised five seconds later by
            // m_VideoDelayHandler2.
            m_app.checkVideoDelay2 = false;
            m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5*1000);  // 5초 후 체크
            // ChatTimeInSeconds
            int w_nVideoChattingTimeInSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
            boolean w_AutoDisconnected = p_data.getBooleanExtra("AutoDisconnected", false);

            String w_time = p_data.getStringExtra("DeviceTime");
            String w_toUser = p_data.getStringExtra("ToUser");
            String w_fromUser = p_data.getStringExtra("FromUser");
            boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false);

            // Billing is sent only for a positive duration. FromUser and ToUser are parsed as
            // integers, so they must be the numeric ids placed in the launch intent. The reply's
            // balances replace the local ones, a Sex 1 user is told of any cash earned, and a call
            // ended for lack of points leads to the charge flow.
            if (w_nVideoChattingTimeInSeconds > 0) {
                m_app.getNet().videoChatFinished(this, w_time, Integer.parseInt(w_fromUser), Integer.parseInt(w_toUser), w_nVideoChattingTimeInSeconds, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult) p_result;

                        //  켄디차감전 잔액이 켄디차감후의 잔액과 다를때 알림창 띄운다.
                        if (m_app.getMe().Sex == 1 && w_result.RequesterCashDiff > 0) {
                            Toast.makeText(MainActivity.this, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
                        }

                        m_app.getMe().Points = w_result.RequesterPoint;
                        m_app.getMe().Cash = w_result.RequesterCash;
                        m_app.getMe().save(MainActivity.this);
                        showPointCash();

                        if (w_PointLackDisconnected == true) {
                            goto_charge();
                        }
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The end log is sent for every returned video chat, a zero-second one included. Both
            // direct-call flags are cleared whether the log succeeds or fails, so no outcome
            // leaves them set.
            m_app.getNet().getVideoEndLog(this, w_time, w_toUser, w_fromUser, w_nVideoChattingTimeInSeconds, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().directVideo = false;
                        m_app.getXmppEndPoint().directVoice = false;
                    }
                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().directVideo = false;
                        m_app.getXmppEndPoint().directVoice = false;
                    }
                }
            });

        } else if (p_nRequestCode == VOICE_DIRET_REQ && p_data != null) {
            // Mirrors the video branch for voice: pending cancel messages are dropped and
            // checkVoiceDelay2 is raised five seconds later. voiceChatFinished bills only a
            // positive duration, and the end log is always sent.
            m_CancleVoiceHandler.removeMessages(0);

            m_app.checkVoiceDelay2 = false;
            m_VoiceDelayHandler2.sendEmptyMessageDelayed(0, 5*1000);  // 5초 후 체크
            // ChatTimeInSeconds
            int w_nVoiceChattingTimeInSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
            boolean w_AutoDisconnected = p_data.getBooleanExtra("AutoDisconnected", false);

            String w_time = p_data.getStringExtra("DeviceTime");
            String w_toUser = p_data.getStringExtra("ToUser");
            String w_fromUser = p_data.getStringExtra("FromUser");
            boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false);

            if (w_nVoiceChattingTimeInSeconds > 0) {
                m_app.getNet().voiceChatFinished(this, w_time, Integer.parseInt(w_fromUser), Integer.parseInt(w_toUser), w_nVoiceChattingTimeInSeconds, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult) p_result;

                        //  켄디차감전 잔액이 켄디차감후의 잔액과 다를때 알림창 띄운다.
                        if (m_app.getMe().Sex == 1 && w_result.RequesterCashDiff > 0) {
                            Toast.makeText(MainActivity.this, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
                        }

                        m_app.getMe().Points = w_result.RequesterPoint;
                        m_app.getMe().Cash = w_result.RequesterCash;
                        m_app.getMe().save(MainActivity.this);
                        showPointCash();

                        if (w_PointLackDisconnected == true) {
                            goto_charge();
                        }
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            m_app.getNet().getVoiceEndLog(this, w_time, w_toUser, w_fromUser, w_nVoiceChattingTimeInSeconds, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().directVideo = false;
                        m_app.getXmppEndPoint().directVoice = false;
                    }
                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().directVideo = false;
                        m_app.getXmppEndPoint().directVoice = false;
                    }
                }
            });

        } else if (p_nRequestCode == REQUEST_CODE && p_nResultCode == RESULT_OK) {
            // Only logs the chosen account name.
            String accountName = p_data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Log.d(TAG, accountName);
        } else if (p_nRequestCode == REQ_CODE_OVERLAY_PERMISSION) {
            // Re-checks the overlay permission whatever the settings screen returned, repeating
            // the loop in startOverlayWindowService.
            startOverlayWindowService(context);
        }
    }


    public void getUserEmail() {
        // Limits the picker to Google accounts, and with alwaysPromptForAccount true shows it even
        // when only one account exists.
        Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        startActivityForResult(googlePicker, REQUEST_CODE);
    }

    /**
     * Fetches the advertising id off the UI thread, then resolves the user on the UI thread;
     * initApp starts it once.
     */
    @SuppressLint("StaticFieldLeak")
    AsyncTask<Void, Void, String> getTaskGoogleAdid = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            // Any failure to get the advertising id leaves idInfo null. The getId call then throws
            // and is caught, and the placeholder UNKNOWN_ADID is returned without being saved, so
            // USER_ADID keeps its previous value. commit() writes synchronously on this background
            // thread.
            AdvertisingIdClient.Info idInfo = null;
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String advertId = "UNKNOWN_ADID";
            try {
                advertId = idInfo.getId();
                prefs.edit().putString("USER_ADID", advertId).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return advertId;
        }

        @Override
        protected void onPostExecute(String advertId) {
            // Looks the user up by device id and advertising id. Status 7, or a failed request,
            // resets the local user to an empty UserInfo and opens ProfileActivity with action 0.
            // Otherwise the server's user replaces the local one while the local vibrate and sound
            // choices are kept.
            m_app.getNet().getUserInfoWithDeviceId(context, Util.getDeviceId(context), advertId, 4, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.GetUserInfoWithDeviceIdResult w_result = (Net.GetUserInfoWithDeviceIdResult) p_result;
                    if (w_result.Status == 7) {
                        m_app.setMe(new UserInfo());
                        m_app.getMe().save(MainActivity.this);
                        Intent w_i = new Intent(MainActivity.this, ProfileActivity.class);
                        w_i.putExtra("action", 0);
                        startActivity(w_i);
                    } else {
                        boolean w_vibrate = m_app.getMe().NotifyVibrate;
                        boolean w_sound = m_app.getMe().NotifySound;

                        m_app.setMe(w_result.UserInfo);
                        m_app.getMe().NotifyDVideo = true;
                        m_app.getMe().NotifyVibrate = w_vibrate;
                        m_app.getMe().NotifySound = w_sound;
                        m_app.getMe().UserStatus = w_result.Status;
                        m_app.getMe().save(MainActivity.this);

                        // Status 2 is the withdrawn state: the user is told, QuestionActivity
                        // opens and finalizeApp logs out. Any other status logs in and runs the
                        // overlay check, which leads through showIntroSPopup to a second doLogin,
                        // and fetches the pricing values into prefs.
                        if (w_result.Status != 2) {
                            doLogin();
                            startOverlayWindowService(context);
                            getUseInfo();

                        } else {
                            Toast.makeText(MainActivity.this, "회원님은 탈퇴처리되어 이용이 불가하십니다.", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MainActivity.this, QuestionActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finalizeApp(true);
                        }
                    }
                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                    m_app.setMe(new UserInfo());
                    m_app.getMe().save(MainActivity.this);
                    Intent w_i = new Intent(MainActivity.this, ProfileActivity.class);
                    w_i.putExtra("action", 0);
                    startActivity(w_i);
                }
            });

        }
    };


    /**
     * Only the like-alarm switch uses this listener. The new state is drawn at once and sent as 1
     * for on or 0 for off, without waiting for the server.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_noti_check: {      //알람제어
                iv_noti_check.setSelected(!iv_noti_check.isSelected());

                int status = iv_noti_check.isSelected() ? 1 : 0;
                if (iv_noti_check.isSelected() == false)
                    iv_noti_check.setImageResource(R.drawable.favorite_btn_alarm_off);
                else
                    iv_noti_check.setImageResource(R.drawable.favorite_btn_alarm_on);

                setLikeNotiStatus(status);
                break;
            }
        }
    }

    /**
     * Sets the switch from the server's status, where 1 is on and anything else off, and only then
     * loads the like list.
     */
    private void getLikeNotiStatus() {
        m_app.getNet().getLikeNotiStatus(this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.LikeNotiStatusResult w_result = (Net.LikeNotiStatusResult) p_result;
                iv_noti_check.setSelected(w_result.status == 1);
                if (w_result.status == 1)
                    iv_noti_check.setImageResource(R.drawable.favorite_btn_alarm_on);
                else
                    iv_noti_check.setImageResource(R.drawable.favorite_btn_alarm_off);

                getLikeList();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Failures only show a toast.
     */
    private void setLikeNotiStatus(int status) {
        m_app.getNet().setLikeNotiStatus(this, m_app.getMe().UserId, status, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Clearing before the request removes stale rows at once; the reply then either fills the list
     * or shows the empty placeholder.
     */
    private void getLikeList() {
        m_lstLikes.clear();
        m_adapter.notifyDataSetChanged();

        m_app.getNet().getLikes(this, m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetLikesResult w_result = (Net.GetLikesResult) p_result;
                if (w_result.Likes.size() > 0) {
                    lv_like_list.setVisibility(View.VISIBLE);
                    rly_empty.setVisibility(View.GONE);

                    m_lstLikes.addAll(w_result.Likes);
                    m_adapter.notifyDataSetChanged();

                } else {
                    lv_like_list.setVisibility(View.GONE);
                    rly_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Deletes by LikeId after the user confirms, then reloads the whole list from the server
     * instead of removing the row locally.
     */
    private void LikeItemDelete(final LikeInfo likeInfo) {
        DeletePopupDialog dialog = new DeletePopupDialog(this, "찜목록 삭제 확인", "찜목록을 삭제하시겠습니까?", "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
            @Override
            public void onOK() {

                m_app.getNet().likeDel(MainActivity.this, likeInfo.LikeId, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        getLikeList();

                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        dialog.show();

    }

    /**
     * Adapter over the same list object as the activity's m_lstLikes; getItemId returns the
     * position.
     */
    class LikeListAdapter extends BaseAdapter {
        private MilktalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<LikeInfo> m_lstLikes;

        public LikeListAdapter(Context p_context, ArrayList<LikeInfo> p_lstLikes) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.m_lstLikes = p_lstLikes;
        }

        @Override
        public int getCount() {
            return m_lstLikes.size();
        }

        @Override
        public Object getItem(int i) {
            return m_lstLikes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled, so every field, the delete listener included, is set again on each
         * bind. The listener captures this row's LikeInfo, so a recycled view always deletes the
         * entry it currently shows.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_like_list, viewGroup, false);
            }
            final LikeInfo w_LikeInfo = m_lstLikes.get(i);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.msgBg);
            CircledNetworkImageView w_imgvwAvatar = (CircledNetworkImageView) view.findViewById(R.id.avatar);
            TextView w_txtNickName = (TextView) view.findViewById(R.id.nickname);
            ImageView w_ivSex = (ImageView) view.findViewById(R.id.iv_sex);
            TextView w_txtAge = (TextView) view.findViewById(R.id.age);
            TextView w_txtDistance = (TextView) view.findViewById(R.id.distance);
            ImageButton w_rlyDel = (ImageButton) view.findViewById(R.id.rly_del);
            TextView w_tvRanks = (TextView) view.findViewById(R.id.tv_Ranks);

            UserInfo w_peerUserInfo = w_LikeInfo.UserInfo;
            w_txtNickName.setText(w_peerUserInfo.NickName);
            w_txtAge.setText(String.format("%d", w_peerUserInfo.Age));
            w_ivSex.setBackgroundResource(w_peerUserInfo.Sex == 0 ? R.drawable.main_list_icon_gender_m : R.drawable.main_list_icon_gender_w);
            w_txtNickName.setTextColor(w_peerUserInfo.Sex == 0 ? getResources().getColor(R.color.male_color) : getResources().getColor(R.color.female_color));
            // Status 0 shows the checking placeholder and loads no URL; any other status sets a
            // gender placeholder and loads PhotoURL.
            if(w_peerUserInfo.ProfileCheckStatus == 0) {
                w_imgvwAvatar.setDefaultImageResId(R.drawable.photo_img_checking);
            } else {
                w_imgvwAvatar.setDefaultImageResId(w_peerUserInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w);
                w_imgvwAvatar.setImageUrl(w_peerUserInfo.PhotoURL, m_app.getImageLoader());
            }
            w_tvRanks.setText(String.format("%d", w_peerUserInfo.Ranks));
            // Distances from 0 up to but not including 5000 show one decimal, e.g. 3.456 shows
            // 3.5km. Negative values and 5000 or more show ???km.
            w_txtDistance.setText(w_peerUserInfo.Distance >= 0.0f && w_peerUserInfo.Distance < 5000.0f ? String.format("%.1fkm", w_peerUserInfo.Distance) : "???km");

            w_rlyDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LikeItemDelete(w_LikeInfo);
                }
            });

            return view;
        }

    }

    /**
     * Returns true, after a toast, when a call must not go ahead. For the current user, statuses
     * 3, 4 and 5 report a pause of 1, 3 or 7 days with the end date, 6 a permanent stop and 2 a
     * withdrawal. For anyone else, 3 to 5 report a pause and 6 a permanent stop. Any other status
     * returns false.
     */
    public boolean proc_stop_member(final UserInfo userInfo, Date status_date) {
        if (m_app.getMe().UserId == userInfo.UserId) {
            if ((m_app.getMe().UserStatus == 3) || (m_app.getMe().UserStatus == 4) || (m_app.getMe().UserStatus == 5)) {
                String str = "";
                switch (m_app.getMe().UserStatus) {
                    case 3:
                        str = String.format(getResources().getString(R.string.msg_me_days_pause), "", 1);
                        str += String.format("\n(%s까지)", Util.getDateExpression3(status_date));
                        break;
                    case 4:
                        str = String.format(getResources().getString(R.string.msg_me_days_pause), "", 3);
                        str += String.format("\n(%s까지)", Util.getDateExpression3(status_date));
                        break;
                    case 5:
                        str = String.format(getResources().getString(R.string.msg_me_days_pause), "", 7);
                        str += String.format("\n(%s까지)", Util.getDateExpression3(status_date));
                        break;
                }
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;
            }

            if ((m_app.getMe().UserStatus == 6)) {
                String str = String.format(getResources().getString(R.string.msg_member_forever_stop), "");
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;
            }

            if ((m_app.getMe().UserStatus == 2)) {
                String str = String.format(getResources().getString(R.string.msg_member_exit_stop), "");
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;
            }

        } else {
            if ((userInfo.UserStatus == 3) || (userInfo.UserStatus == 4) || (userInfo.UserStatus == 5)) {
                String str = "";
                switch (userInfo.UserStatus) {
                    case 3:
                        str = String.format("%s회원님은 일시정지 상태입니다.", userInfo.NickName);
                        break;
                    case 4:
                        str = String.format("%s회원님은 일시정지 상태입니다.", userInfo.NickName);
                        break;
                    case 5:
                        str = String.format("%s회원님은 일시정지 상태입니다.", userInfo.NickName);
                        break;
                }
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;

            } else if ((userInfo.UserStatus == 6)) {
                String str = String.format("%s회원님은 영구정지 상태입니다.", userInfo.NickName);
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    /**
     * Same checks as proc_stop_member, except that for other users the status comes from the
     * user_status argument rather than userInfo.UserStatus; the current user's check still uses
     * the stored status.
     */
    public boolean proc_stop_member_1(final UserInfo userInfo, int user_status, Date status_date) {
        if (m_app.getMe().UserId == userInfo.UserId) {
            if ((m_app.getMe().UserStatus == 3) || (m_app.getMe().UserStatus == 4) || (m_app.getMe().UserStatus == 5)) {
                String str = "";
                switch (m_app.getMe().UserStatus) {
                    case 3:
                        str = String.format(getResources().getString(R.string.msg_me_days_pause), "", 1);
                        str += String.format("\n(%s까지)", Util.getDateExpression3(status_date));
                        break;
                    case 4:
                        str = String.format(getResources().getString(R.string.msg_me_days_pause), "", 3);
                        str += String.format("\n(%s까지)", Util.getDateExpression3(status_date));
                        break;
                    case 5:
                        str = String.format(getResources().getString(R.string.msg_me_days_pause), "", 7);
                        str += String.format("\n(%s까지)", Util.getDateExpression3(status_date));
                        break;
                }
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;
            }

            if ((m_app.getMe().UserStatus == 6)) {
                String str = String.format(getResources().getString(R.string.msg_member_forever_stop), "");
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;
            }

            if ((m_app.getMe().UserStatus == 2)) {
                String str = String.format(getResources().getString(R.string.msg_member_exit_stop), "");
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;
            }

        } else {
            if ((user_status == 3) || (user_status == 4) || (user_status == 5)) {
                String str = "";

                switch (user_status) {
                    case 3:
                        str = String.format("%s회원님은 일시정지 상태입니다.", userInfo.NickName);
                        break;
                    case 4:
                        str = String.format("%s회원님은 일시정지 상태입니다.", userInfo.NickName);
                        break;
                    case 5:
                        str = String.format("%s회원님은 일시정지 상태입니다.", userInfo.NickName);
                        break;
                }
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;

            } else if ((user_status == 6)) {
                String str = String.format("%s회원님은 영구정지 상태입니다.", userInfo.NickName);
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }


    // 공지/이벤트 --------------------------------------------

    // 공지사항 확인
    private ArrayList<GongjiInfo> w_lstGongji = new ArrayList<>();
    /**
     * Notices and events from the latest checks. Each list is cleared when its request starts and
     * filled when the reply arrives, and setReadAllGongjiEvent reads whatever the lists hold at
     * that moment.
     */
    private ArrayList<EventInfo> w_lstEvent = new ArrayList<>();

    /**
     * On each tick, the 24-hour read-marking runs unless checkFirstRun reports the very first run;
     * then notices and events are fetched and the next tick is posted. Because
     * checkNoticeEventAfterThreeDays runs before checkNoticeUpdate, it works on the lists filled
     * by the previous tick's replies.
     */
    Handler mNoticeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTICE_UPDATE_MSG:
                    if (!checkFirstRun()) {
                        checkNoticeEventAfterThreeDays();
                    }
                    checkNoticeUpdate();

                    //반복
                    sendEmptyMessageDelayed(NOTICE_UPDATE_MSG, 5000);  // 5초 후 반복
                    break;
            }
        }
    };


    /**
     * The mark is decided by the first notice that has no saved date or is newer than its saved
     * date, and the loop stops there. Reaching the last notice without either turns the mark off,
     * and an empty list leaves it unchanged. For [A saved with the same date, B never saved], A
     * neither triggers nor ends the loop, and B turns the mark on. Events are checked afterwards.
     */
    public void checkNoticeUpdate() {
        w_lstGongji.clear();
        m_app.getNet().getNoticeAll(this, 4, false, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetNoticeResult w_result = (Net.GetNoticeResult) p_result;
                w_lstGongji.addAll(w_result.Notices);
                for (int i = 0; i < w_lstGongji.size(); i++) {
                    Date w_savedDateId = Util.loadNoticeIdLastRegdate(MainActivity.this, w_lstGongji.get(i).id);
                    if (w_savedDateId == null) {
                        //처음읽은다음 mark를 띄운다.
                        showNoticeMark(true);
                        break;
                    } else {
                        //up-regdate 했으면 mark를 띄운다.
                        if (w_lstGongji.get(i).RegTime.after(w_savedDateId)) {
                            showNoticeMark(true);
                            break;
                        } else {
                            if (i == (w_lstGongji.size() - 1)) {
                                //mark를 끈다.
                                showNoticeMark(false);
                                break;
                            }
                        }
                    }
                }
                checkEventMark();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    /**
     * Same test as the notice loop but with no "off" case, so events can raise the mark but never
     * clear one set by notices.
     */
    private void checkEventMark() {
        w_lstEvent.clear();
        m_app.getNet().getEventList(this, 4, m_app.getMe().UserId, false, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetEventResult w_result = (Net.GetEventResult) p_result;
                w_lstEvent.addAll(w_result.Events);
                for (int i = 0; i < w_result.Events.size(); i++) {
                    Date w_savedDateId = Util.loadEventIdLastRegdate(MainActivity.this, w_result.Events.get(i).id);
                    if (w_savedDateId == null) {
                        //처음읽은다음 mark를 띄운다.
                        showNoticeMark(true);
                        break;
                    } else {
                        //변동사항이 있으면 mark를 띄운다.
                        if (w_result.Events.get(i).RegTime.after(w_savedDateId)) {
                            showNoticeMark(true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    /**
     * Records the back press before the default handling, which then calls onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MilktalkApplication.g_btnBack = true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void showNoticeMark(final boolean isShow) {

    }

    //-- 새 메시지를 받았을때 푸씨 알림을 띄운다.--
    public void notifyNewMessage(String p_strMessage) {
        // Posts a local notification titled with the app's name. During a voice or video call no
        // tap intent is attached, so tapping does not open the app. Otherwise a tap reopens this
        // activity. The logout text carries the "NewMessage" extra and every other text
        // "LikeAlarmMessage", which onNewIntent turns into the Message or Room tab.
        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.mipmap.icon_milktalk);

        NotificationManager w_notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        PendingIntent w_pendingIntentToApp = null;
        if (!m_app.g_isVoiceCall && !m_app.g_isVideoCall) {
            Intent w_notificationIntent = new Intent(this, MainActivity.class);
            w_notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (p_strMessage.equals(getResources().getString(R.string.msg_push_peer_user_logout)))
                w_notificationIntent.putExtra("Notification", "NewMessage");
            else
                w_notificationIntent.putExtra("Notification", "LikeAlarmMessage");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
            // extras, so the latest notification's extra is the one delivered.
            w_pendingIntentToApp = PendingIntent.getActivity(this, 0, w_notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String w_title = getString(R.string.app_name);
        Notification w_notification = null;

        String CHANNEL_ID = "my_channel_01";
        CharSequence name = "milktalk";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Notification channels exist from API 26. Creating a channel with an existing id again
        // leaves the existing channel in place, so repeating this on each notification changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            w_notificationManager.createNotificationChannel(mChannel);

            w_notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.icon_milktalk)
                    .setLargeIcon(notificationLargeIconBitmap)
                    .setContentIntent(w_pendingIntentToApp)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(w_title)
                    .setContentText(p_strMessage)
                    .setChannelId(CHANNEL_ID)
                    .build();
        }else{
            w_notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.icon_milktalk)
                    .setLargeIcon(notificationLargeIconBitmap)
                    .setContentIntent(w_pendingIntentToApp)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(w_title)
                    .setContentText(p_strMessage)
                    .build();
        }

        // Sound and vibration follow the user's saved choices, by OR-ing the matching defaults
        // bits.
        if (m_app.getMe().NotifySound) {
            w_notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (m_app.getMe().NotifyVibrate) {
            w_notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // The fixed id 1 makes each new notification replace the previous one.
        w_notificationManager.notify(1, w_notification);
    }

    /**
     * Sends the push request and ignores both outcomes.
     */
    public void onSendPushMessage(int user_id, int type, final String p_strContent) {
        m_app.getNet().sendPushMessage(this, user_id, type, p_strContent, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    // 최초 실행 여부 확인

    private boolean checkFirstRun() {
        // Uses its own "Pref" file. The first call flips isFirstRun to false and records the
        // first-run date, so it returns true once for the stored data and false afterwards.
        SharedPreferences w_sp = m_app.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        boolean isFirstRun = w_sp.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            w_sp.edit().putBoolean("isFirstRun", false).apply();

            Util.saveFirstRunDate(this);
        }
        return isFirstRun;
    }

    // 최초 실행 후 하루 이내에 등록된 공지, 이벤트들을 읽은것으로 처리한다.

    private void setReadAllGongjiEvent() {
        // Marks as read every notice and event registered less than 24 hours after the first run.
        // Anything registered before the first run is included, since a negative difference is
        // also below 86400. With the first run at T, a notice at T+2h (7200 s) is saved and one at
        // T+30h (108000 s) stays unread. Without a saved first-run date the difference stays 0 and
        // every entry is saved.
        Date w_firstDate = Util.loadFirstRunDate(this);

        long w_nDiffSeconds;

        for (int i = 0; i < w_lstGongji.size(); i++) {
            w_nDiffSeconds = 0;
            if (w_firstDate != null) {
                w_nDiffSeconds = (w_lstGongji.get(i).RegTime.getTime() - w_firstDate.getTime()) / 1000;
            }
            if (w_nDiffSeconds < 24 * 3600) {
                Util.saveNoticeIdLastRegdate(this, w_lstGongji.get(i).RegTime, w_lstGongji.get(i).id);
            }
        }

        for (int i = 0; i < w_lstEvent.size(); i++) {
            w_nDiffSeconds = 0;
            if (w_firstDate != null) {
                w_nDiffSeconds = (w_lstEvent.get(i).RegTime.getTime() - w_firstDate.getTime()) / 1000;
            }
            if (w_nDiffSeconds < 24 * 3600) {
                Util.saveEventIdLastRegdate(this, w_lstEvent.get(i).RegTime, w_lstEvent.get(i).id);
            }
        }

    }

    //앱 최초실행후 하루가 지난다음 공지사항들을 읽었다고 처리하기 위해 사용되는 루틴
    private void checkNoticeEventAfterThreeDays() {
        // Runs the marking only when more than 24 * 3600 = 86400 seconds have passed since the
        // first run. Without a saved date the difference stays 0 and nothing runs. Past that point
        // it repeats on every tick.
        Date w_firstDate = Util.loadFirstRunDate(this);
        Date w_curDate = new Date(System.currentTimeMillis());

        long w_nDiffSeconds;

        w_nDiffSeconds = 0;
        if (w_firstDate != null) {
            w_nDiffSeconds = (w_curDate.getTime() - w_firstDate.getTime()) / 1000;
        }
        if (w_nDiffSeconds > 24 * 3600) {
            setReadAllGongjiEvent();
        }
    }

    /**
     * Lets callbacks on other threads show a toast by posting it to the UI thread.
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Recommended users, shared by reference with real_adapter; getRealtimelist refills the list
     * in place.
     */
    private ArrayList<UserInfo> m_lstRealTime = new ArrayList<>();


    // 실시간 추천 - 리스트
    class VeticalListAdapter extends BaseAdapter {
        private MilktalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<UserInfo> m_lstRealTime;

        /**
         * Adapter for the recommendation list. Like LikeListAdapter it keeps the caller's list
         * object, so updates must edit that list rather than replace it.
         */
        public VeticalListAdapter(Context p_context, ArrayList<UserInfo> p_lstRealtime) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.m_lstRealTime = p_lstRealtime;
        }

        @Override
        public int getCount() {
            return m_lstRealTime.size();
        }

        @Override
        public Object getItem(int i) {
            return m_lstRealTime.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Every field is bound again on each call because rows are recycled. A user who is both
         * busy and online shows the animated in-call badge. Row 0 gets the first-place background,
         * and each row shows its position plus one.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_real_time_list, viewGroup, false);
            }
            UserInfo w_userInfo = m_lstRealTime.get(i);

            CircleImageView niv_user = (CircleImageView) view.findViewById(R.id.niv_user);
            ImageView iv_polygon = (ImageView) view.findViewById(R.id.iv_polygon);
            TextView tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            ImageView iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
            TextView tv_age = (TextView) view.findViewById(R.id.tv_age);
            ImageView iv_Busy = (ImageView) view.findViewById(R.id.iv_busy);

            RelativeLayout rl_video_chatting = (RelativeLayout) view.findViewById(R.id.rl_video_chatting);

            if (w_userInfo.Busy == 1 && w_userInfo.Online == 1) {
                rl_video_chatting.setVisibility(View.VISIBLE);
                iv_Busy.setBackgroundResource(R.drawable.xml_ing_ani_small);
                AnimationDrawable frameAni = (AnimationDrawable) iv_Busy.getBackground();
                frameAni.start();
            } else
                rl_video_chatting.setVisibility(View.GONE);

            if (i == 0) {
                iv_polygon.setBackgroundResource(R.drawable.main_rankside_icon_bg01);
            } else {
                iv_polygon.setBackgroundResource(R.drawable.main_rankside_icon_bg02);
            }
            tv_recommend.setText(String.format("%d", i + 1));
            // Nicknames longer than five characters keep their first four characters plus an
            // ellipsis: ABCDEF shows as ABCD…, while a five-character name is shown whole.
            if (w_userInfo.NickName.length() > 5) {
                String sub_str = w_userInfo.NickName.substring(0, 4);
                sub_str += "…";
                tv_name.setText(sub_str);
            } else {
                tv_name.setText(w_userInfo.NickName);
            }

            iv_sex.setBackgroundResource(w_userInfo.Sex == 0 ? R.drawable.main_list_icon_gender_m : R.drawable.main_list_icon_gender_w);
            tv_name.setTextColor(w_userInfo.Sex == 0 ? getResources().getColor(R.color.male_color) : getResources().getColor(R.color.female_color));

            // Loading "" makes Glide show only the placeholder: the checking image for status 0,
            // or a gender image for status 2 or an empty URL. Otherwise the photo itself is
            // loaded.
            if (w_userInfo.ProfileCheckStatus == 0) {
                Glide.with(m_app).load("").apply(RequestOptions.placeholderOf(R.drawable.photo_img_checking)).into(niv_user);
            } else {
                if ((w_userInfo.ProfileCheckStatus == 2) || (w_userInfo.PhotoURL.equals(""))) {
                    Glide.with(m_app).load("").apply(RequestOptions.placeholderOf((w_userInfo.Sex == 0) ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w)).into(niv_user);
                } else {
                    Glide.with(m_app).load(w_userInfo.PhotoURL).into(niv_user);
                }
            }
            tv_age.setText(String.format("%d세", w_userInfo.Age));

            return view;
        }
    }

    // 실시간 추천 승락- 화상상대방찾기
    private void getRealtimelist() {

        // Asks for the opposite sex: Sex 0 requests 1 and any other value requests 0. The reply
        // replaces the list contents in place, and the adapter is told to redraw.
        int Kindsex = -1;
        if (m_app.getMe().Sex == 0) Kindsex = 1;
        else Kindsex = 0;

        m_app.getNet().getRealTimeRecommends(this, Kindsex, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUsersResult w_result = (Net.GetUsersResult) p_result;

                m_lstRealTime.clear();
                for (UserInfo w_roomInfo : w_result.Users) {
                    m_lstRealTime.add(w_roomInfo);
                }
                real_adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Gate for calls started from the recommendation list. A locally blocked peer, a stopped
     * current user, a stopped peer or a peer of the same sex ends the call here with a toast. Only
     * then is the peer stored in m_peerUserInfoForMessaging and the profile dialog opened.
     */
    private void callVideoChatting(UserInfo userInfo) {
        if (m_app.getDbManager().isBlockUser(userInfo)) {
            Toast.makeText(MainActivity.this, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }

        if (proc_stop_member(m_app.getMe(), m_app.getMe().UserStatusDate))
            return;

        if (proc_stop_member(userInfo, userInfo.UserStatusDate))
            return;


        // 다른 성의 사람들과는 화상통화, 음성대화가 가능
        if (m_app.getMe().Sex == userInfo.Sex) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
            return;
        }

        m_peerUserInfoForMessaging = userInfo;

        VideoProfileDialog profileDialog = new VideoProfileDialog(MainActivity.this, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onConfirm() {
               checkVideoNoti(m_peerUserInfoForMessaging);
            }

            @Override
            public void onVoice() {
                checkVoiceNoti(m_peerUserInfoForMessaging);
            }
        });

        profileDialog.show();
    }

    /**
     * Fetches the peer's current state before dialing. With video alerts on, a busy peer gets a
     * toast and a local notification, and an idle peer is called through onDirectDialog_Ok. With
     * alerts off and the peer online, the same busy message appears. With alerts off and the peer
     * offline, an XMPP text, a push and a local message record tell of the missed call. Other
     * Online values do nothing.
     */
    private void checkVideoNoti(final UserInfo userInfo) {
        m_app.getNet().getUserInfo(MainActivity.this, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
                if (w_result.UserInfo.NotifyDVideo) {
                    if (w_result.UserInfo.Busy == 1) {
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                        m_app.g_mainActivity.notifyNewMessage(MainActivity.this.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                    } else onDirectDialog_Ok(null);
                } else if (!w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 1){
                    Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(MainActivity.this.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                } else if (!w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 0) {
                    if (m_app.getXmppEndPoint() != null) {
                        // The message text is followed by an underscore and the current time in
                        // milliseconds.
                        String msg = String.format("%s_%d", getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
                        m_app.getXmppEndPoint().sendMessageText(userInfo, msg);
                    }

                    MainActivity.this.onSendPushMessage(userInfo.UserId, 1, getResources().getString(R.string.msg_video_call_alarm_logout_status_target));

                    m_app.getDbManager().saveUserInfo(userInfo);
                    m_app.getDbManager().insertMessage(userInfo, true, getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);
                    m_app.g_mainActivity.updateUnreadMessageNumber();
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(MainActivity.this.getResources().getString(R.string.msg_push_peer_user_logout));
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Same decision as checkVideoNoti, driven by NotifyDVoice and ending in
     * onVoiceDirectDialog_Ok.
     */
    private void checkVoiceNoti(final UserInfo userInfo) {
        m_app.getNet().getUserInfo(MainActivity.this, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
                if (w_result.UserInfo.NotifyDVoice) {
                    if (w_result.UserInfo.Busy == 1) {
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                        m_app.g_mainActivity.notifyNewMessage(MainActivity.this.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                    } else onVoiceDirectDialog_Ok(null);
                } else if (!w_result.UserInfo.NotifyDVoice && w_result.UserInfo.Online == 1){
                    Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(MainActivity.this.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                } else if (!w_result.UserInfo.NotifyDVoice && w_result.UserInfo.Online == 0) {
                    if (m_app.getXmppEndPoint() != null) {
                        String msg = String.format("%s_%d", getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
                        m_app.getXmppEndPoint().sendMessageText(userInfo, msg);
                    }

                    MainActivity.this.onSendPushMessage(userInfo.UserId, 1, getResources().getString(R.string.msg_video_call_alarm_logout_status_target));

                    m_app.getDbManager().saveUserInfo(userInfo);
                    m_app.getDbManager().insertMessage(userInfo, true, getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);
                    m_app.g_mainActivity.updateUnreadMessageNumber();
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(MainActivity.this.getResources().getString(R.string.msg_push_peer_user_logout));
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The first call only records LOGIN_TIME. Later calls log in again once the whole hours since
     * then exceed 23, so 23 h 59 m gives 23 and does nothing, while 24 h gives 24 and logs in. The
     * time is reset after each re-login. It runs on each resume and on each tab selection.
     */
    private void reLogin() {

        prefs = getSharedPreferences("Milk_Prefs", MODE_PRIVATE);
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        if (prefs.getLong("LOGIN_TIME", 0) == 0) {
            prefs.edit().putLong("LOGIN_TIME", date.getTime()).commit();

        } else {
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;

            long diff = date.getTime() - prefs.getLong("LOGIN_TIME", 0);
            if ((diff / (hoursInMilli)) > 23) {
                doLogin();
                prefs.edit().putLong("LOGIN_TIME", date.getTime()).commit();
            }
        }
    }

    /**
     * Needs a valid http or https address, because HttpUrl.parse returns null otherwise. The call
     * is queued on OkHttp's own threads, so the dialog is posted with runOnUiThread. The reply
     * must be JSON with the fields message and event; anything else is caught and logged. Network
     * failures are ignored, and then no dialog appears.
     */
    private void getBlockMessage(String url) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url).newBuilder().build();
        Request request = new Request.Builder().url(httpUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject jo = new JSONObject(res);
                    String message = jo.getString("message");
                    String event = jo.getString("event");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBlock(message, event);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * OK closes this activity; the event button opens the help-desk message dialog.
     */
    private void setBlock(String message, String event) {

        BlockDialog dialog = new BlockDialog(MainActivity.this, message, event, new BlockDialog.BlockDialogListener() {
            @Override
            public void OnOK() {
                finish();
            }

            @Override
            public void OnEvent() {
                showSendMessageDialog();
            }
        });
        dialog.show();
    }


    /**
     * Builds the fixed help-desk profile used as the recipient; the hard-coded id is the user the
     * message is sent to.
     */
    private void setHelpDesk() {
        helpInfo = new UserInfo();

        helpInfo.Sex = 0;
        helpInfo.NickName = "고객센터";
        helpInfo.UserId = 6382;
        helpInfo.PhotoURL = "http://app.example/images/2019/11/image_1574323452253.gif";
        helpInfo.Age = 33;
        helpInfo.ProfileCheckStatus =  1;
        helpInfo.Distance = 0;
    }

    /**
     * The recipient here is helpInfo. A user with non-zero Ghost is stopped with a toast unless
     * their own nickname or the recipient's is one of the listed staff names. On success the
     * server's SenderPoint becomes the local balance, the text goes out over XMPP and as a push, a
     * local copy is stored and a toast confirms.
     */
    private void sendMessage(String p_strMessage) {
        m_peerUserInfoForMessaging = helpInfo;
        if ((m_app.getMe().Ghost != 0)
                && (!m_app.getMe().NickName.equals("관리자"))
                && (!m_app.getMe().NickName.equals("운영자"))
                && (!m_app.getMe().NickName.equals("고객센터"))
                && (!m_app.getMe().NickName.equals("고객센터_여"))
                && (!m_peerUserInfoForMessaging.NickName.equals("고객센터"))
                && (!m_peerUserInfoForMessaging.NickName.equals("개발자"))
                && (!m_peerUserInfoForMessaging.NickName.equals("고객센터_여"))
                && (!m_peerUserInfoForMessaging.NickName.equals("운영자"))
                && (!m_peerUserInfoForMessaging.NickName.equals("관리자"))
                && (!m_peerUserInfoForMessaging.NickName.equals("개발자"))) {
            Toast.makeText(this, "고객센터 승인 후 이용이 가능합니다.\r\n회원목록에서 고객센터를 찾아 승인 요청 해주세요.", Toast.LENGTH_LONG).show();
            return;
        }

        m_app.getNet().sentMessageWithPoints(this, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, p_strMessage, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.SentMessageWithPointsResult w_result = (Net.SentMessageWithPointsResult) p_result;
                m_app.getMe().Points = w_result.SenderPoint;
                m_app.getMe().save(context);
                showPointCash();

                if (m_app.getXmppEndPoint() != null) {
                    m_app.getXmppEndPoint().sendMessageText(m_peerUserInfoForMessaging, p_strMessage);
                }

                // The push payload joins nickname, age and text with underscores; nickname nick,
                // age 25 and text hello give nick_25_hello.
                String msg = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, p_strMessage);

                onSendPushMessage(m_peerUserInfoForMessaging.UserId, 1, msg);

                m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, p_strMessage, false, 0);

                Toast.makeText(context, R.string.msg_sent_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(context, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * setHelpDesk must run first, because the dialog and the later sendMessage read helpInfo. The
     * per-message point cost comes from the application.
     */
    private void showSendMessageDialog() {

        setHelpDesk();
        SendMessageDialog messageDialog = new SendMessageDialog(this, helpInfo, m_app.getMsgPoint(), null, this);
        messageDialog.show();
    }

    @Override
    public void onMessageSendButtonClicked(String p_strMessage) {
        sendMessage(p_strMessage);
    }

    @Override
    public void onVideoCallBtnClick() { }

    @Override
    public void onMessageCancleBtnClick() {}

    /**
     * Returns the operator code only when the SIM is ready, and the placeholder
     * UNKNOWN_SIM_OPERATOR otherwise.
     */
    public String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager!=null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) ? telephonyManager.getSimOperator() : "UNKNOWN_SIM_OPERATOR";
    }

    /**
     * Stores the seven pricing strings as received, and the call methods later decrypt USE_PRICE.
     * On failure, fixed encrypted defaults are written instead, so the keys hold a value once this
     * request has finished either way. Each key is committed separately and synchronously.
     */
    public void getUseInfo() {
        m_app.getNet().getUseInfo(this, m_app.getMe().UserId, 4, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UseResult w_result = (Net.UseResult) p_result;

                prefs.edit().putString("USE_NAME", w_result.name).commit();
                prefs.edit().putString("USE_SPEND_TIME", w_result.spend_time).commit();
                prefs.edit().putString("USE_RECEIVE_TIME", w_result.receive_time).commit();
                prefs.edit().putString("USE_PRICE", w_result.price).commit();
                prefs.edit().putString("USE_BONUS", w_result.bonus).commit();
                prefs.edit().putString("USE_SEC", w_result.sec).commit();
                prefs.edit().putString("USE_LIMIT", w_result.limit).commit();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                prefs.edit().putString("USE_NAME", "l0hMJDHRrcqnT9rzI8BBEA==").commit();
                prefs.edit().putString("USE_SPEND_TIME", "dng4tlQ0xiop/B9smJOTpg==").commit();
                prefs.edit().putString("USE_RECEIVE_TIME", "FxIOCAr/bmwVfqVUWCZpFg==").commit();
                prefs.edit().putString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w==").commit();
                prefs.edit().putString("USE_BONUS", "ljakjkXeR8RD69oiO1h2Sg==").commit();
                prefs.edit().putString("USE_SEC", "VEA3xRVSUuvXStZfl0s/VQ==").commit();
                prefs.edit().putString("USE_LIMIT", "frMm5+luxSOQknGmTW5ypg==").commit();
            }
        });
    }

}

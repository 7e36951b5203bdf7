/*
 * Shows users ranked by day, week or month under a sex filter, or a fourth view with three small
 * grids of top users per period. onAttach caches the application and MainActivity. onCreateView
 * builds the widgets, sets the default filters and starts loading the banned-word list. onResume
 * reloads the banner and the ranking for the stored filter. A tap on a row or grid cell leads to a
 * message path (SendMessageDialog, checkMessage, sendMessage) or a call path (VideoProfileDialog,
 * checkVideoNoti or checkVoiceNoti, the direct-call handlers, gotoVideoChatting or
 * gotoVoiceChatting, then onActivityResult). The chosen peer is kept in m_peerUserInfoForMessaging
 * and is read later by the asynchronous callbacks.
 */
package com.dalvolor.talk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.BannerInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.DirectVideoMsgActivity;
import com.dalvolor.talk.ui.DirectVoiceMsgActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MyVideoChatActivity;
import com.dalvolor.talk.ui.MyVoiceChatActivity;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.dialog.RankingEventDialog;
import com.dalvolor.talk.ui.dialog.SendMessageDialog;
import com.dalvolor.talk.ui.dialog.VideoProfileDialog;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.VideoDelayDialogFragment;
import com.dalvolor.talk.ui.listadapter.RankingListAdapter;
import com.dalvolor.talk.util.AES256Cipher;
import com.dalvolor.talk.util.Util;
import com.dalvolor.talk.xmpp.DirectVideoListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RankingFragment extends Fragment implements RankingListAdapter.OnRankingUser_ActionListener, SendMessageDialog.OnMessageSendButtonClickedListener, AlertDialogFragment.OnAlertDialog_ActionListener, DirectVideoDialogFragment.OnDirectDialog_ActionListener, DirectVideoListener, VideoDelayDialogFragment.OnVideoDelayDialog_ActionListener {
    /**
     * Root view inflated in onCreateView and kept for the life of the view.
     */
    View m_parentView = null;

    /**
     * Request code for the video chat activity; onActivityResult uses it to pick the video
     * settlement branch.
     */
    private static final int VIDEO_DIRET_REQ = 10;
    /**
     * Request code for the voice chat activity; onActivityResult matches it before settling a
     * voice call.
     */
    private static final int VOICE_DIRET_REQ = 11;

    /**
     * Labels for the sex spinner. The index is both m_sexKind and the type value sent with every
     * ranking request: 0 for all, 1 for the first sex label and 2 for the second.
     */
    private static final String[] SEXES = {"전체", "남성", "여성"};
    /**
     * Labels for the period spinner. The index becomes m_periodKind. Indexes 0 to 2 load a single
     * list, and index 3 switches to the grid layout filled by loadTopRanking.
     */
    private static final String[] PERIOD = {"일일랭킹", "주간랭킹", "월간랭킹", "당첨자"};

    /**
     * Period selectors passed to Util.getRuleTimeExpression and getRuleTimeExpression1 to build
     * the "as of" rule texts. They have the same values as period indexes 0 to 2.
     */
    private static final int RANKING_DAY = 0;
    private static final int RANKING_WEEK = 1;
    private static final int RANKING_MONTHLY = 2;

    /**
     * Set in onAttach, so it exists before onCreateView, which reads it in initUI and initData.
     */
    private MilktalkApplication m_app;

    /**
     * Set false when a video profile dialog opens and back to true by each dialog callback that
     * ends the flow.
     */
    private boolean btnVideo = true;
    /**
     * Set false when the send-message dialog opens for a list user, and reset by every send or
     * cancel callback.
     */
    private boolean btnMessage = true;

    MainActivity m_mainActivity;

    /**
     * Main-thread handler. The pull-to-refresh callback posts the reload through it, so the reload
     * runs on a later loop pass and not inside the refresh callback.
     */
    Handler mHandler = new Handler();
    SwipeRefreshHelper mSwipeRefreshHelper;
    SwipeRefreshLayout mSryt;

    /**
     * Peer chosen by the last message or call tap. The dialogs, sendMessage and the call handlers
     * all read this field and not a parameter. A new tap replaces it, and any later callback then
     * acts on the new peer.
     */
    private UserInfo m_peerUserInfoForMessaging = null;

    private LinearLayout m_lyRanklist;
    private ScrollView m_svtop;
    private ImageView m_ivBoard;
    private ListView m_lvUsers;
    /**
     * Backing list shared by reference with m_listAdapter. The load methods clear and refill it in
     * place, so the adapter never needs a new list.
     */
    private ArrayList<UserInfo> m_lstUsers;
    private RankingListAdapter m_listAdapter;

    private GridView gv_dayrank_users, gv_weekrank_users, gv_monthrank_users;
    private RankTopListAdater m_RankDayTopAdater;
    private RankTopListAdater m_RankWeekTopAdater;
    private RankTopListAdater m_RankMonthTopAdater;

    /**
     * Three lists for the top-user grids, each shared by reference with its RankTopListAdater.
     * loadTopRanking clears and refills them.
     */
    private ArrayList<UserInfo> m_lstDayTopUsers = new ArrayList<>();
    private ArrayList<UserInfo> m_lstWeekTopUsers = new ArrayList<>();
    private ArrayList<UserInfo> m_lstMonthTopUsers = new ArrayList<>();

    private DirectVideoDialogFragment m_dlgDirectVideo;
    private VideoDelayDialogFragment m_videoDelay;

    private AlertDialogFragment m_dlgPointLack;

    private MaterialSpinner m_spSex, m_spPeriod;

    /**
     * Banned words from the server. It stays null until getBreakWords succeeds, and checkMessage
     * treats null as no match.
     */
    private ArrayList<String> m_arBreakWord;

    private TextView tv_rule, tv_dayrank_rule, tv_weekrank_rule, tv_monthrank_rule;

    private int m_nVideoChatBaseCharge = 50;

    /**
     * Opened in initUI. The call handlers read the encrypted call price from it.
     */
    private SharedPreferences prefs;
    /**
     * roomId split on underscores. Indexes 1, 2 and 3 hold the timestamp, the peer id and the own
     * id, as long as the signal URL itself contains no underscore.
     */
    private String[] videoLog;
    /**
     * Last room address built by a call handler. The network callbacks read it after the request
     * returns.
     */
    private String roomId = "";
    /**
     * Current sex filter, kept across pauses so onResume can restore the spinner and reload the
     * same data.
     */
    private int m_sexKind = 0;
    /**
     * Current period filter (0 to 3), restored by onResume together with m_sexKind.
     */
    private int m_periodKind = 0;

    private RelativeLayout m_rlyBanner;
    private ImageView m_ivBannerClose;

    /**
     * Banners from the last initBanner call. It is cleared before each request, and only the first
     * entry is shown.
     */
    private List<BannerInfo> m_arrBannerImages = new ArrayList<>();

    /**
     * Touch-tracking state for the list drag gesture. firstDragFlag makes only the first MOVE of a
     * gesture record its start position.
     */
    boolean firstDragFlag = true;
    boolean motionFlag = true;
    boolean dragFlag = false;
    float startYPosition = 0.0F;
    float endYPosition = 0.0F;

    /**
     * Factory with no arguments. All state comes from the application object once the fragment is
     * attached.
     */
    public static RankingFragment newInstance() {
        RankingFragment fragment = new RankingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_ranking, container, false);
        m_parentView = w_view;
        // initUI must run first, because it creates the spinners, lists and dialogs that later
        // steps and callbacks use. It reads SharedPreferences through m_app, which onAttach has
        // already set.
        initUI(w_view);

        // Sets the default filters after the widgets exist. They are applied to the spinners only
        // in onResume, which runs after this view is created.
        initData();
        // Asynchronous request. Messages sent before it answers, or after it fails, pass
        // checkMessage with no banned-word match.
        getBreakWords();

        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts assume the hosting activity is MainActivity and the application class is
        // MilktalkApplication. Any other host throws ClassCastException here.
        m_app = (MilktalkApplication) activity.getApplicationContext();
        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches the banner again and reloads the ranking. The spinners are set from
        // the stored filter, and LoadRankingList is called directly with the same values.
        initBanner();
        m_spSex.setSelectedIndex(m_sexKind);
        m_spPeriod.setSelectedIndex(m_periodKind);
        LoadRankingList(m_periodKind, m_sexKind);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRankingUser_Message(UserInfo p_userInfo) {
        // A blocked user stops the flow here with a toast, before any status check.
        if (m_app.getDbManager().isBlockUser(p_userInfo)) {
            Toast.makeText(m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
        } else {
            // proc_stop_member_1 is called for the current user and then for the peer. The flow
            // goes on only when both calls return false, and the second call is skipped if the
            // first returns true.
            if (!m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate) && !m_mainActivity.proc_stop_member_1(p_userInfo, p_userInfo.UserStatus, p_userInfo.UserStatusDate)) {
                // A message is allowed to a user of the other sex, or from an account whose
                // nickname matches one of the two fixed nicknames. Any other same-sex case shows
                // the limit toast.
                if (m_app.getMe().NickName.equals("운영자") || m_app.getMe().NickName.equals("관리자") || p_userInfo.Sex != m_app.getMe().Sex) {
                    btnMessage = false;
                    m_peerUserInfoForMessaging = p_userInfo;
                    showSendMessageDialog(m_peerUserInfoForMessaging);
                } else {
                    Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onMessageSendButtonClicked(String p_strMessage) {
        // The flag is reset first, so it returns to true even when the message is rejected below.
        btnMessage = true;
        // A null or empty text only shows the input prompt, and nothing is sent.
        if (p_strMessage != null && !p_strMessage.isEmpty()) {
            String strMessage = p_strMessage;
            int index_break_word = checkMessage(strMessage);
            // When a banned word is found, the message still goes out if either side's nickname is
            // in the fixed list checked next. Otherwise the toast names the first matching word.
            if (index_break_word >= 0) {
                if (m_app.getMe().NickName.equals("관리자") || m_app.getMe().NickName.equals("운영자") || m_app.getMe().NickName.equals("고객센터") || m_app.getMe().NickName.equals("고객센터_여") || m_app.getMe().NickName.equals("개발자") || m_peerUserInfoForMessaging.NickName.equals("고객센터") || m_peerUserInfoForMessaging.NickName.equals("고객센터_여") || m_peerUserInfoForMessaging.NickName.equals("운영자") || m_peerUserInfoForMessaging.NickName.equals("관리자") || m_peerUserInfoForMessaging.NickName.equals("개발자")) {
                    sendMessage(p_strMessage);
                } else {
                    // The index is valid for m_arBreakWord because checkMessage returns a
                    // non-negative value only after searching that list.
                    String p_strErrorMsg = String.format("쪽지내용에 금지어 <%s>  (이)가 포함되어 있으므로 전송할 수 없습니다.", m_arBreakWord.get(index_break_word));
                    Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            } else {
                sendMessage(p_strMessage);
            }
        } else {
            Toast.makeText(m_mainActivity, R.string.msg_input_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces m_arBreakWord with the server list on success. On failure the field keeps its
     * previous value, which is null on the first load.
     */
    private void getBreakWords() {
        m_app.getNet().getMessageBreakKeyword(m_mainActivity, new Net.OnResponseListener() {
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

    /**
     * Linear search that returns the index of the first banned word found anywhere in the message
     * as a substring, or -1. For the list [spam, ad] and the message "free ads", "spam" is not
     * found and "ad" is, so the result is 1.
     */
    private int checkMessage(String message) {
        int w_result = -1;
        // Break words may not be loaded yet or the request may have failed
        if (m_arBreakWord == null) {
            return w_result;
        }
        for (int i = 0; i < m_arBreakWord.size(); i++) {
            if (message.contains(m_arBreakWord.get(i))) {
                w_result = i;
                break;
            }
        }
        return w_result;
    }


    private void sendMessage(String p_strMessage) {
        // An account with a non-zero Ghost value cannot send unless its own nickname or the peer's
        // nickname is in the fixed list. It gets a toast asking it to contact support instead.
        // With Ghost 0 the message is sent without this check.
        if (m_app.getMe().Ghost != 0 && !m_app.getMe().NickName.equals("관리자") && !m_app.getMe().NickName.equals("운영자") && !m_app.getMe().NickName.equals("고객센터") && !m_app.getMe().NickName.equals("고객센터_여") && !m_peerUserInfoForMessaging.NickName.equals("고객센터") && !m_peerUserInfoForMessaging.NickName.equals("개발자") && !m_peerUserInfoForMessaging.NickName.equals("고객센터_여") && !m_peerUserInfoForMessaging.NickName.equals("운영자") && !m_peerUserInfoForMessaging.NickName.equals("관리자") && !m_peerUserInfoForMessaging.NickName.equals("개발자")) {
            Toast.makeText(m_mainActivity, "고객센터 승인 후 이용이 가능합니다.\r\n회원목록에서 고객센터를 찾아 승인 요청 해주세요.", Toast.LENGTH_LONG).show();
        } else {
            // The server sends the message and returns the sender's new point balance. The local
            // steps below run only after that succeeds.
            m_app.getNet().sentMessageWithPoints(m_mainActivity, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, p_strMessage, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.SentMessageWithPointsResult w_result = (Net.SentMessageWithPointsResult) p_result;
                    // The local balance is replaced with the server value, saved and shown again,
                    // so the header matches the balance after the charge.
                    m_app.getMe().Points = w_result.SenderPoint;
                    m_app.getMe().save(m_mainActivity);
                    m_mainActivity.showPointCash();
                    // The live XMPP delivery is skipped when there is no endpoint. The push, the
                    // local database rows and the toast still happen.
                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().sendMessageText(m_peerUserInfoForMessaging, p_strMessage);
                    }
                    // Push payload in the form nickname_age_text. For example, nickname nick, age
                    // 25 and text hi give "nick_25_hi".
                    String msg = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, p_strMessage);
                    m_mainActivity.onSendPushMessage(m_peerUserInfoForMessaging.UserId, 1, msg);
                    // The peer is saved before the message row is inserted, so the local
                    // conversation has a user record to attach to.
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, p_strMessage, false, 0);
                    Toast.makeText(m_mainActivity, R.string.msg_sent_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onVideoCallBtnClick() {
        // Ends the message flow, so the flag returns to true.
        btnMessage = true;
    }

    @Override
    public void onMessageCancleBtnClick() {
        // Ending the dialog by cancel also resets the flag.
        btnMessage = true;
    }

    /**
     * Opens DirectVideoMsgActivity with room id "0" when it handles a message. onEndDirectVideo
     * and the video result branch remove any pending message with what 0.
     */
    private Handler m_CancleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(m_mainActivity, DirectVideoMsgActivity.class);
            intent.putExtra("roomid", "0");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    /**
     * Voice counterpart that opens DirectVoiceMsgActivity with room id "0". The voice result
     * branch removes its pending messages.
     */
    private Handler m_CancleVoiceHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(m_mainActivity, DirectVoiceMsgActivity.class);
            intent.putExtra("roomid", "0");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    /**
     * When its delayed message fires, it sets the application's checkVideoDelay flag.
     * onEndDirectVideo schedules it after 20 s, and gotoVideoChatting cancels it.
     */
    private Handler m_VideoDelayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay = true;
        }
    };
    /**
     * Sets checkVideoDelay2 when it fires. The video result branch clears the flag and schedules
     * this handler 5 s later.
     */
    private Handler m_VideoDelayHandler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay2 = true;
        }
    };
    /**
     * Sets checkVoiceDelay when it fires. gotoVoiceChatting cancels any pending message on it.
     */
    private Handler m_VoiceDelayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVoiceDelay = true;
        }
    };
    /**
     * Sets checkVoiceDelay2 when it fires. The voice result branch clears the flag and schedules
     * this handler 5 s later.
     */
    private Handler m_VoiceDelayHandler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVoiceDelay2 = true;
        }
    };

    @Override
    public void onRankingUser_onVideoCallBtnClick(UserInfo p_userInfo) {
        // Call button on a ranking row. It uses the same block and suspension gates as messaging,
        // but calls are allowed only between users of different sex, with no nickname exception.
        if ((m_app.getDbManager().isBlockUser(p_userInfo))) {
            Toast.makeText(m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
        } else {
            if (!m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate) && !m_mainActivity.proc_stop_member_1(p_userInfo, p_userInfo.UserStatus, p_userInfo.UserStatusDate)) {
                if (p_userInfo.Sex == m_app.getMe().Sex) {
                    Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                } else {
                    btnVideo = false;
                    m_peerUserInfoForMessaging = p_userInfo;
                    // The profile dialog offers two choices. Confirm checks whether the peer can
                    // take a video call and voice checks for a voice call. Both read the stored
                    // peer field, not p_userInfo.
                    VideoProfileDialog profileDialog = new VideoProfileDialog(m_mainActivity,m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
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
            }
        }
    }

    @Override
    public void onDirectDialog_Ok(DirectVideoDialogFragment p_this) {
        btnVideo = true;
        // The call is refused below API 14. When own Sex is 0, the point balance is compared with
        // the call price, which is read from preferences (a built-in encrypted default is used if
        // the key is missing), decrypted and parsed as an int. A lower balance opens the
        // point-lack dialog, and its OK button leads to the charge screen.
        if (Build.VERSION.SDK_INT < 14) {
            Toast.makeText(m_mainActivity, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
            return;
        } else if (m_app.getMe().Sex == 0 && m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w==")))) {
            m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getFragmentManager());
            return;
        } else {
            String roomUrl = m_app.getSignalUrl();
            // Room address is signal URL + "/?r=misstalk_" + millis + "_" + peer id + "_" + own
            // id. For millis 1000, peer 42 and own id 7 it ends in "misstalk_1000_42_7", and
            // split("_") then gives "1000", "42" and "7" at indexes 1 to 3.
            roomId = String.format(roomUrl + "/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);
            videoLog = roomId.split("_");
            // The XMPP invitation is sent before the server request, so the peer can be told about
            // the room even if the request below fails.
            if (m_app.getXmppEndPoint() != null) {
                m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);
            }

            // The peer and the room id are stored in the application and in a static field, where
            // other screens can read the active call.
            m_app.setPeer(m_peerUserInfoForMessaging);
            MilktalkApplication.m_roomId = roomId;
            // Only after the server accepts the call is it logged locally with the fixed request
            // text, and the chat screen opened.
            m_app.getNet().sendVideo(getActivity(), m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);
                    // videoLog[2] is the peer id and is passed as the "to" user; videoLog[3] is
                    // the own id and is passed as the "from" user.
                    gotoVideoChatting(roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDirectDialog_Cancel(DirectVideoDialogFragment p_this) {
        btnVideo = true;
    }

    /**
     * Voice version of onDirectDialog_Ok. It does not touch btnVideo, and it requires only half
     * the call price. Integer division rounds down: with a price of 51 the threshold is 25, so 24
     * points opens the point-lack dialog and 25 proceeds.
     */
    public void onVoiceDirectDialog_Ok(DirectVideoDialogFragment p_this) {
        if (Build.VERSION.SDK_INT < 14) {
            Toast.makeText(getActivity(), R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
            return;
        } else if (m_app.getMe().Sex == 0 && m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w=="))) / 2) {
            m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getFragmentManager());
            return;
        } else {
            String roomUrl = m_app.getSignalUrl();
            // The room id has the same layout as the video path, so videoLog has the same indexes.
            roomId = String.format(roomUrl + "/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);
            videoLog = roomId.split("_");
            if (m_app.getXmppEndPoint() != null) {
                m_app.getXmppEndPoint().sendDirectVoice(m_peerUserInfoForMessaging, roomId);
            }

            m_app.setPeer(m_peerUserInfoForMessaging);
            MilktalkApplication.m_roomId = roomId;
            m_app.getNet().sendVoice(m_mainActivity, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    // The voice path stores the same request text as the video path.
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);
                    gotoVoiceChatting(roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(getActivity(), p_strErrorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onVDelayDialog_Ok(VideoDelayDialogFragment p_this) {
        // The delay dialog's OK only resets the flag.
        btnVideo = true;
    }

    @Override
    public void onVDelayDialog_Cancel(VideoDelayDialogFragment p_this) {
        btnVideo = true;
    }

    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_this) {
        // OK on the point-lack dialog opens the charge screen through MainActivity.
        m_mainActivity.goto_charge();
    }

    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_this) {
    }

    /**
     * Starts the video chat screen. Pending delay messages are removed first and checkVideoDelay
     * is cleared, so a timer from an earlier call cannot set it during this call. The time limit
     * is -1 when the receiver's charge is 0. Otherwise it is (points / charge) × 60, with the
     * division first. For 250 points and a charge of 100 that is 2 × 60 = 120 s. For 80 points it
     * is 0, which is raised to 10 s.
     */
    private void gotoVideoChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser) {
        m_VideoDelayHandler.removeMessages(0);
        m_VideoDelayHandler2.removeMessages(0);
        m_app.checkVideoDelay = false;
        int w_nMaxTimeInSeconds;
        if (p_receiver.VideoChatCharge == 0) {
            w_nMaxTimeInSeconds = -1;
        } else {
            w_nMaxTimeInSeconds = m_app.getMe().Points / p_receiver.VideoChatCharge * 60;
            if (w_nMaxTimeInSeconds == 0) {
                w_nMaxTimeInSeconds = 10;
            }
        }
        Intent w_i = new Intent(m_mainActivity, MyVideoChatActivity.class);
        w_i.putExtra("sender", p_sender.UserId);
        w_i.putExtra("receiver", p_receiver.UserId);
        w_i.putExtra("roomId", p_roomId);
        w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);
        w_i.putExtra("DeviceTime", p_time);
        w_i.putExtra("ToUser", p_toUser);
        w_i.putExtra("FromUser", p_fromUser);
        w_i.putExtra("ToUserInfo", p_receiver);
        // The result comes back to onActivityResult with VIDEO_DIRET_REQ, where the call time is
        // settled.
        startActivityForResult(w_i, VIDEO_DIRET_REQ);
    }

    /**
     * Voice counterpart of gotoVideoChatting. It clears the voice delay state, and its time limit
     * also uses the receiver's VideoChatCharge with the same formula and the same 10-second floor.
     */
    private void gotoVoiceChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser) {
        m_VoiceDelayHandler.removeMessages(0);
        m_VoiceDelayHandler2.removeMessages(0);
        m_app.checkVoiceDelay = false;
        int w_nMaxTimeInSeconds;
        if (p_receiver.VideoChatCharge == 0) {
            w_nMaxTimeInSeconds = -1;
        } else {
            w_nMaxTimeInSeconds = m_app.getMe().Points / p_receiver.VideoChatCharge * 60;
            if (w_nMaxTimeInSeconds == 0) {
                w_nMaxTimeInSeconds = 10;
            }
        }
        Intent w_i = new Intent(getActivity(), MyVoiceChatActivity.class);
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

    /**
     * DirectVideoListener callback. It removes any pending open-message-screen message, then sets
     * checkVideoDelay after 20 s unless gotoVideoChatting cancels it first.
     */
    @Override
    public void onEndDirectVideo() {
        m_CancleHandler.removeMessages(0);
        m_VideoDelayHandler.sendEmptyMessageDelayed(0, 20000);
    }

    /**
     * The point-lack dialog is made non-cancelable, so it closes only through its OK or Cancel
     * callback. This fragment becomes the direct-video listener only if the XMPP endpoint exists
     * now. The default filter is the other sex: own Sex 0 gives index 2, and any other value gives
     * index 1. The period starts at daily.
     */
    private void initData() {
        m_dlgPointLack = AlertDialogFragment.newInstance(this);
        m_dlgPointLack.setCancelable(false);

        if (m_app.getXmppEndPoint() != null)
            m_app.getXmppEndPoint().setDirectVideoListener(this);

        if(m_app.getMe().Sex == 0)
            m_sexKind = 2;
        else
            m_sexKind = 1;

        m_periodKind = 0;
    }

    private void initUI(View p_view) {
        // Preferences are opened through the application context. The snow background setting is
        // read from them into a static flag before the background view is set.
        prefs = m_app.getSharedPreferences("Milk_Prefs", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);
        MilktalkApplication.is_snow_show = prefMgr.getBoolean("background_show", false);
        ImageView iv_background = (ImageView) p_view.findViewById(R.id.iv_background);
        if (MilktalkApplication.is_snow_show) {
            iv_background.setVisibility(View.VISIBLE);
            Glide.with(m_app).load(R.drawable.snow).into(iv_background);
        } else {
            iv_background.setVisibility(View.GONE);
        }
        // Tapping the board image opens the event popup without its checkbox. The automatic popup
        // from getRankEventPopup shows the checkbox.
        m_ivBoard = (ImageView) p_view.findViewById(R.id.iv_board);
        m_ivBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnentPopup(false);
            }
        });
        m_rlyBanner = (RelativeLayout) p_view.findViewById(R.id.rly_banner);
        m_ivBannerClose = (ImageView) p_view.findViewById(R.id.iv_banner_close);
        m_ivBannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_rlyBanner.setVisibility(View.GONE);
            }
        });

        m_lyRanklist = (LinearLayout) p_view.findViewById(R.id.ly_rank_list);
        m_svtop = (ScrollView) p_view.findViewById(R.id.sv_top);

        // Starting layout shows the single list. Period 3 swaps to the grid scroll view, and any
        // successful list load swaps back.
        m_lyRanklist.setVisibility(View.VISIBLE);
        m_svtop.setVisibility(View.GONE);

        m_lstUsers = new ArrayList<UserInfo>();

        m_lvUsers = (ListView) p_view.findViewById(R.id.lv_users);
        m_listAdapter = new RankingListAdapter(m_mainActivity, m_lstUsers, this);

        m_lvUsers.setAdapter(m_listAdapter);
        // Shows or hides the floating charge button depending on the vertical drag direction
        m_lvUsers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Moving the finger up by more than 10 px hides the floating charge button, and
                // moving it down by more than 10 px shows it. The start Y is the first MOVE of the
                // gesture, and the end Y is taken on UP. For example, start 300 and end 250 is a
                // 50 px upward drag, so the button is hidden. A tap with no MOVE leaves dragFlag
                // false, and nothing changes.
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragFlag = true;
                        if(firstDragFlag){
                            startYPosition = motionEvent.getY();
                            firstDragFlag = false;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        endYPosition = motionEvent.getY();
                        firstDragFlag = true;

                        if(dragFlag) {
                            if (startYPosition > endYPosition) {
                                if (startYPosition - endYPosition > 10)
                                    m_mainActivity.showFloatingChargeBtn(false, "Rank");
                            } else if (startYPosition < endYPosition) {
                                if (endYPosition - startYPosition > 10)
                                    m_mainActivity.showFloatingChargeBtn(true, "Rank");
                            }
                        }

                        // The positions and flags are reset on UP so the next gesture starts
                        // fresh.
                        startYPosition = 0;
                        endYPosition = 0;

                        motionFlag = false;
                        dragFlag = false;
                        break;
                }
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });
        // Pull to refresh reloads the current filter. The day, week and month load callbacks call
        // refreshComplete on success and on failure, which stops the spinner.
        mSryt = (SwipeRefreshLayout) p_view.findViewById(R.id.swipe_layout);
        mSryt.setColorSchemeColors(ContextCompat.getColor(m_mainActivity, R.color.tab_btn_color_on));
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);

        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadRankingList(m_periodKind, m_sexKind);
                    }
                });
            }

        });

        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        // Both dialogs are created non-cancelable, with this fragment as their callback target.
        m_dlgDirectVideo = DirectVideoDialogFragment.newInstance(this);
        m_dlgDirectVideo.setCancelable(false);

        m_videoDelay = VideoDelayDialogFragment.newInstance(this);
        m_videoDelay.setCancelable(false);

        m_spSex = (MaterialSpinner) p_view.findViewById(R.id.sp_sex);
        m_spSex.setItems(SEXES);
        // The position is stored as m_sexKind before loading, so refresh and resume reuse it.
        // Positions outside 0 to 2 do nothing.
        m_spSex.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                switch (position) {
                    case 0:
                        m_sexKind = 0;
                        LoadRankingList(m_periodKind, 0);
                        break;
                    case 1:
                        m_sexKind = 1;
                        LoadRankingList(m_periodKind, 1);
                        break;
                    case 2:
                        m_sexKind = 2;
                        LoadRankingList(m_periodKind, 2);
                        break;
                }
            }
        });
        m_spSex.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
            @Override
            public void onNothingSelected(MaterialSpinner spinner) {
            }
        });

        m_spPeriod = (MaterialSpinner) p_view.findViewById(R.id.sp_period);
        m_spPeriod.setItems(PERIOD);
        // The position is stored as m_periodKind. Position 3 goes through LoadRankingList to the
        // grid view.
        m_spPeriod.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                switch (position) {
                    case 0:
                        m_periodKind = 0;
                        LoadRankingList(0, m_sexKind);
                        break;
                    case 1:
                        m_periodKind = 1;
                        LoadRankingList(1, m_sexKind);
                        break;
                    case 2:
                        m_periodKind = 2;
                        LoadRankingList(2, m_sexKind);
                        break;
                    case 3:
                        m_periodKind = 3;
                        LoadRankingList(3, m_sexKind);
                        break;
                }
            }
        });
        m_spPeriod.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
            @Override
            public void onNothingSelected(MaterialSpinner spinner) {
            }
        });

        tv_rule = (TextView) p_view.findViewById(R.id.tv_rule);
        // Starts with the daily rule text. LoadRankingList and the load callbacks replace it when
        // the period changes.
        tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(RANKING_DAY)));

        tv_dayrank_rule = (TextView) p_view.findViewById(R.id.tv_dayrank_rule);
        tv_weekrank_rule = (TextView) p_view.findViewById(R.id.tv_weekrank_rule);
        tv_monthrank_rule = (TextView) p_view.findViewById(R.id.tv_monthrank_rule);
        // Each grid header gets the rule text for its own period, set once when the view is
        // created.
        tv_dayrank_rule.setText(String.format("%s", Util.getRuleTimeExpression(RANKING_DAY)));
        tv_weekrank_rule.setText(String.format("%s", Util.getRuleTimeExpression(RANKING_WEEK)));
        tv_monthrank_rule.setText(String.format("%s", Util.getRuleTimeExpression(RANKING_MONTHLY)));

        gv_dayrank_users = (GridView) p_view.findViewById(R.id.gv_dayrank_users);
        // The last constructor argument selects the prize labels in the adapter: 0 daily, 1
        // weekly, 2 monthly.
        m_RankDayTopAdater = new RankTopListAdater(m_mainActivity, m_lstDayTopUsers, 0);
        gv_dayrank_users.setAdapter(m_RankDayTopAdater);

        gv_weekrank_users =(GridView) p_view.findViewById(R.id.gv_weekrank_users);
        m_RankWeekTopAdater = new RankTopListAdater(m_mainActivity, m_lstWeekTopUsers, 1);
        gv_weekrank_users.setAdapter(m_RankWeekTopAdater);

        gv_monthrank_users = (GridView) p_view.findViewById(R.id.gv_monthrank_users);
        m_RankMonthTopAdater = new RankTopListAdater(m_mainActivity, m_lstMonthTopUsers, 2);
        gv_monthrank_users.setAdapter(m_RankMonthTopAdater);

        // Asks the server once per view creation whether the event popup should appear on its own.
        getRankEventPopup();
    }

    /**
     * The popup, with its checkbox, opens when more than 24 hours have passed since the server's
     * RegTime, or when the day of the month differs. For example, RegTime at 23:00 on the 5th and
     * now 01:00 on the 6th is only 2 h, but days 5 and 6 differ, so it opens. At 09:00 and 15:00
     * on the same day it does not open.
     */
    private void getRankEventPopup() {
        m_app.getNet().getRankEventShow(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.RankEventShowResult w_result = (Net.RankEventShowResult)p_result;
                Date curDate = new Date();
                // Date.getDate returns the day of the month in the local time zone. The 24-hour
                // check covers cases with the same day number in a different month.
                int reg = w_result.RegTime.getDate();
                int cur = curDate.getDate();
                if(curDate.getTime() - w_result.RegTime.getTime() > (24*60*60*1000))
                    showEnentPopup(true);
                else if(reg != cur)
                    showEnentPopup(true);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The list is cleared before the request and refilled on success. Only the first banner's
     * image is loaded into the board image, and with no banners the board keeps its current image.
     */
    private void initBanner(){
        m_arrBannerImages.clear();
        m_app.getNet().getBannerList(m_mainActivity, 2, m_app.getMe().Sex, 4, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetBannerResult w_result = (Net.GetBannerResult)p_result;
                m_arrBannerImages.addAll(w_result.Banners);
                // Glide loads the first banner's URL asynchronously into the board image.
                if(m_arrBannerImages.size() > 0)
                    Glide.with(m_mainActivity).load(m_arrBannerImages.get(0).imageUrl).into(m_ivBoard);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * isCheckShow is passed to the dialog. When the user closes it with the box checked,
     * setRankEventShow reports this to the server.
     */
    private void showEnentPopup(boolean isCheckShow){
        RankingEventDialog dialog = new RankingEventDialog(m_mainActivity,isCheckShow, new RankingEventDialog.RankingEventDialogListener() {
            @Override
            public void onClose(boolean isChecked) {
                if(isChecked)
                    setRankEventPopup();
            }
        });
        dialog.show();
    }

    private void setRankEventPopup(){
        m_app.getNet().setRankEventShow(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Chooses the loader for the period. For 0 to 2 the rule text is set at once, and the callback
     * sets it again on success. For 3 the grid view is shown before the request, so the user sees
     * the empty grids while loading. Other values do nothing.
     */
    private void LoadRankingList(int periodKind, int sexKind) {
        switch (periodKind){
            case 0:
                loadDayRanking(sexKind);
                tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(RANKING_DAY)));
                break;
            case 1:
                loadWeekRanking(sexKind);
                tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(RANKING_WEEK)));
                break;
            case 2:
                loadMonthRanking(sexKind);
                tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(RANKING_MONTHLY)));
                break;
            case 3:
                m_svtop.setVisibility(View.VISIBLE);
                m_lyRanklist.setVisibility(View.GONE);
                loadTopRanking(sexKind);
                break;
        }
    }

    /**
     * Weekly loader; p_nType is the sex filter. The list is cleared and the adapter notified
     * before the request, so old rows vanish at once. On success the list layout is shown again
     * and the rows are appended.
     */
    private void loadWeekRanking(int p_nType) {
        m_lstUsers.clear();
        m_listAdapter.notifyDataSetChanged();
        m_app.getNet().getWeekRankingList(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, p_nType, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetWeekRankingListResult w_result = (Net.GetWeekRankingListResult) p_result;
                m_svtop.setVisibility(View.GONE);
                m_lyRanklist.setVisibility(View.VISIBLE);
                m_lstUsers.addAll(w_result.Users);
                m_listAdapter.notifyDataSetChanged();

                if(tv_rule != null)
                    tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(RANKING_WEEK)));
                // Ends the pull-to-refresh animation. It is called on both outcomes so the
                // indicator cannot stay running.
                mSwipeRefreshHelper.refreshComplete();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                mSwipeRefreshHelper.refreshComplete();
            }
        });
    }

    /**
     * Daily loader, with the same sequence as loadWeekRanking but the daily endpoint and rule
     * text.
     */
    private void loadDayRanking(int p_nType){
        m_lstUsers.clear();
        m_listAdapter.notifyDataSetChanged();
        m_app.getNet().getDayRankingList(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, p_nType, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetDayRankingListResult w_result = (Net.GetDayRankingListResult) p_result;
                m_svtop.setVisibility(View.GONE);
                m_lyRanklist.setVisibility(View.VISIBLE);
                m_lstUsers.addAll(w_result.Users);
                m_listAdapter.notifyDataSetChanged();

                if(tv_rule != null)
                    tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(RANKING_DAY)));
                mSwipeRefreshHelper.refreshComplete();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                mSwipeRefreshHelper.refreshComplete();
            }
        });
    }

    /**
     * Monthly loader, with the same sequence as the weekly and daily loaders but the monthly
     * endpoint.
     */
    private void loadMonthRanking(int p_nType){
        m_lstUsers.clear();
        m_listAdapter.notifyDataSetChanged();
        m_app.getNet().getMonthRankingList(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, p_nType, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetMonthRankingListResult w_result = (Net.GetMonthRankingListResult) p_result;
                m_svtop.setVisibility(View.GONE);
                m_lyRanklist.setVisibility(View.VISIBLE);
                m_lstUsers.addAll(w_result.Users);
                m_listAdapter.notifyDataSetChanged();
                if(tv_rule != null)
                    tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(RANKING_MONTHLY)));
                mSwipeRefreshHelper.refreshComplete();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                mSwipeRefreshHelper.refreshComplete();
            }
        });
    }

    /**
     * Clears all three grid lists and refreshes the adapters when they exist. A single request
     * then returns the day, week and month users, and each list is filled from its own field of
     * the result.
     */
    private void loadTopRanking(int p_nType) {
        m_lstDayTopUsers.clear();
        m_lstWeekTopUsers.clear();
        m_lstMonthTopUsers.clear();
        if (m_RankDayTopAdater != null && m_RankWeekTopAdater != null && m_RankMonthTopAdater != null) {
            m_RankDayTopAdater.notifyDataSetChanged();
            m_RankWeekTopAdater.notifyDataSetChanged();
            m_RankMonthTopAdater.notifyDataSetChanged();
        }

        m_app.getNet().getTopRankList(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, p_nType,new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetTopRankingListResult w_result = (Net.GetTopRankingListResult) p_result;
                m_lstDayTopUsers.addAll(w_result.DayUsers);
                m_lstWeekTopUsers.addAll(w_result.WeekUsers);
                m_lstMonthTopUsers.addAll(w_result.MonthUsers);
                
                m_RankDayTopAdater.notifyDataSetChanged();
                m_RankWeekTopAdater.notifyDataSetChanged();
                m_RankMonthTopAdater.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data) {
        // Each branch acts only when the chat screen returned data. A null result skips the
        // settlement and leaves the XMPP direct-call flags unchanged.
        if (p_nRequestCode == VIDEO_DIRET_REQ) {
            if (p_data != null) {
                // Removes any pending open-message-screen message. checkVideoDelay2 is cleared now
                // and set again 5 s later by m_VideoDelayHandler2.
                m_CancleHandler.removeMessages(0);
                m_app.checkVideoDelay2 = false;
                m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5000);
                // A missing time extra defaults to 0, which skips the settlement call. FromUser
                // and ToUser are the id strings that came from videoLog, so parseInt gets plain
                // ids such as "7" and "42".
                int w_nVideoChattingTimeInSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
                p_data.getBooleanExtra("AutoDisconnected", false);
                String w_time = p_data.getStringExtra("DeviceTime");
                String w_toUser = p_data.getStringExtra("ToUser");
                String w_fromUser = p_data.getStringExtra("FromUser");
                boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false);
                if (w_nVideoChattingTimeInSeconds > 0) {
                    // The server settles a call that lasted more than zero seconds. The response
                    // gives the requester's new points and cash, which replace the local values
                    // and are saved.
                    m_app.getNet().videoChatFinished(m_mainActivity, w_time, Integer.parseInt(w_fromUser), Integer.parseInt(w_toUser), w_nVideoChattingTimeInSeconds, new Net.OnResponseListener() {
                        @Override
                        public void onSuccess(Net.ResponseResult p_result) {
                            Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult) p_result;
                            // A user with Sex 1 sees a toast with the cash earned when the cash
                            // difference is positive.
                            if (m_app.getMe().Sex == 1 && w_result.RequesterCashDiff > 0) {
                                Toast.makeText(m_mainActivity, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
                            }
                            m_app.getMe().Points = w_result.RequesterPoint;
                            m_app.getMe().Cash = w_result.RequesterCash;
                            m_app.getMe().save(m_mainActivity);
                            m_mainActivity.showPointCash();
                            // After the balance update, a call that ended for lack of points opens
                            // the charge screen.
                            if (w_PointLackDisconnected) {
                                m_mainActivity.goto_charge();
                            }
                        }

                        @Override
                        public void onFailure(String p_strErrorMsg) {
                            Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // The end log is sent for every call with returned data, even one of 0 seconds.
                // Both of its callbacks clear the endpoint's direct video and voice flags, so a
                // new call is not held back after a failed log.
                m_app.getNet().getVideoEndLog(m_mainActivity, w_time, w_toUser, w_fromUser, w_nVideoChattingTimeInSeconds, new Net.OnResponseListener() {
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
            }
        } else if (p_nRequestCode == VOICE_DIRET_REQ && p_data != null) {
            // The voice branch mirrors the video branch with the voice handlers, voiceChatFinished
            // and getVoiceEndLog. Its response is still read as VideoChatFinishedResult.
            m_CancleVoiceHandler.removeMessages(0);
            m_app.checkVoiceDelay2 = false;
            m_VoiceDelayHandler2.sendEmptyMessageDelayed(0, 5000);
            int w_nVoiceChattingTimeInSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
            p_data.getBooleanExtra("AutoDisconnected", false);
            String w_time = p_data.getStringExtra("DeviceTime");
            String w_toUser = p_data.getStringExtra("ToUser");
            String w_fromUser = p_data.getStringExtra("FromUser");
            boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false);
            if (w_nVoiceChattingTimeInSeconds > 0) {
                m_app.getNet().voiceChatFinished(m_mainActivity, w_time, Integer.parseInt(w_fromUser), Integer.parseInt(w_toUser), w_nVoiceChattingTimeInSeconds, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult) p_result;
                        if (m_app.getMe().Sex == 1 && w_result.RequesterCashDiff > 0) {
                            Toast.makeText(m_mainActivity, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
                        }
                        m_app.getMe().Points = w_result.RequesterPoint;
                        m_app.getMe().Cash = w_result.RequesterCash;
                        m_app.getMe().save(m_mainActivity);
                        m_mainActivity.showPointCash();
                        if (w_PointLackDisconnected) {
                            m_mainActivity.goto_charge();
                        }
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
            m_app.getNet().getVoiceEndLog(m_mainActivity, w_time, w_toUser, w_fromUser, w_nVoiceChattingTimeInSeconds, new Net.OnResponseListener() {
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
        }
    }

    /**
     * Message button in the top-user grid. It has the same block, suspension and sex or nickname
     * gates as onRankingUser_Message, but it does not change btnMessage.
     */
    private void onRankTopSend(UserInfo p_userInfo) {
        if (m_app.getDbManager().isBlockUser(p_userInfo)) {
            Toast.makeText(m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
        } else {
            if (!m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate) && !m_mainActivity.proc_stop_member_1(p_userInfo, p_userInfo.UserStatus, p_userInfo.UserStatusDate)) {
                if (m_app.getMe().NickName.equals("관리자") || m_app.getMe().NickName.equals("운영자") || p_userInfo.Sex != m_app.getMe().Sex) {
                    m_peerUserInfoForMessaging = p_userInfo;
                    showSendMessageDialog(p_userInfo);
                } else {
                    Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showSendMessageDialog(UserInfo userInfo) {
        // The message dialog shows the application's per-message point cost and reports back
        // through this fragment's send and cancel callbacks.
        SendMessageDialog messageDialog = new SendMessageDialog(m_mainActivity, userInfo, m_app.getMsgPoint(), null, this);
        messageDialog.show();
    }

    /**
     * Call button in the top-user grid. It has the same gates and profile dialog as the list
     * version but does not change btnVideo.
     */
    private void onRankTopvideoChatting(UserInfo p_userInfo) {
        if ((m_app.getDbManager().isBlockUser(p_userInfo))) {
            Toast.makeText(m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
        } else {
            if (!m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate) && !m_mainActivity.proc_stop_member_1(p_userInfo, p_userInfo.UserStatus, p_userInfo.UserStatusDate)) {
                if (p_userInfo.Sex == m_app.getMe().Sex) {
                    Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                } else {
                    m_peerUserInfoForMessaging = p_userInfo;
                    VideoProfileDialog profileDialog = new VideoProfileDialog(m_mainActivity,m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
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
            }
        }
    }

    /**
     * Fetches the peer's current state before a video call. If NotifyDVideo is on and the peer is
     * busy, it shows a toast and a notification. If it is on and the peer is not busy,
     * onDirectDialog_Ok starts the call with the stored peer, so that field must still hold this
     * user. If it is off and the peer is online, the same toast appears. If it is off and the peer
     * is offline, an alarm message is sent and logged. Other Online values do nothing.
     */
    private void checkVideoNoti(final UserInfo userInfo){
        m_app.getNet().getUserInfo(m_mainActivity, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
                if(w_result.UserInfo.NotifyDVideo){
                    if(w_result.UserInfo.Busy == 1){
                        Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                        m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                    } else{
                        onDirectDialog_Ok(null);
                    }
                } else if(!w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 1){
                    Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                }else if(!w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 0){
                    if (m_app.getXmppEndPoint() != null) {
                        // The XMPP text gets an underscore and the current millis appended, so
                        // repeated alarms differ. The push message and the local row use the plain
                        // strings.
                        String msg = String.format("%s_%d", m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
                        m_app.getXmppEndPoint().sendMessageText(userInfo, msg);
                    }
                    m_mainActivity.onSendPushMessage(userInfo.UserId, 1, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target));
                    m_app.getDbManager().saveUserInfo(userInfo);
                    // The logged row uses the sender-side wording, and the unread badge is updated
                    // after the insert.
                    m_app.getDbManager().insertMessage(userInfo, true, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);
                    m_app.g_mainActivity.updateUnreadMessageNumber();
                    Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_logout));
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Voice counterpart of checkVideoNoti. It checks NotifyDVoice, starts a call through
     * onVoiceDirectDialog_Ok, and reuses the video-call toast and alarm strings.
     */
    private void checkVoiceNoti(final UserInfo userInfo){
        m_app.getNet().getUserInfo(m_mainActivity, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
                if(w_result.UserInfo.NotifyDVoice){
                    if(w_result.UserInfo.Busy == 1){
                        Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                        m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                    } else{
                        onVoiceDirectDialog_Ok(null);
                    }
                } else if(!w_result.UserInfo.NotifyDVoice && w_result.UserInfo.Online == 1){
                    Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                }else if(!w_result.UserInfo.NotifyDVoice && w_result.UserInfo.Online == 0){
                    if (m_app.getXmppEndPoint() != null) {
                        String msg = String.format("%s_%d", m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
                        m_app.getXmppEndPoint().sendMessageText(userInfo, msg);
                    }
                    m_mainActivity.onSendPushMessage(userInfo.UserId, 1, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target));
                    m_app.getDbManager().saveUserInfo(userInfo);
                    m_app.getDbManager().insertMessage(userInfo, true, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);
                    m_app.g_mainActivity.updateUnreadMessageNumber();
                    Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_logout));
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Grid adapter for one period of top users. It reads the list it was given by reference, so
     * the fragment's clear and addAll plus notifyDataSetChanged update it. As an inner class it
     * uses the fragment's m_mainActivity, its resources and its call and message handlers.
     */
    class RankTopListAdater extends BaseAdapter {
        private LayoutInflater m_layoutInflater;
        private ArrayList<UserInfo> m_lstTopUsers;
        /**
         * Period selector 0, 1 or 2 that chooses the prize label array in getView.
         */
        private int m_type;
        private MilktalkApplication m_app;
        private Context m_context;

        public RankTopListAdater(Context p_context, ArrayList<UserInfo> p_lstTopUsers, int type) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstTopUsers = p_lstTopUsers;
            m_type = type;
            m_context = p_context;
        }

        @Override
        public int getCount() {
            return m_lstTopUsers.size();
        }

        @Override
        public Object getItem(int i) {
            return m_lstTopUsers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Cells are reused, so every widget below is set on each bind and nothing is left over
            // from the previous user.
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_rank_top, viewGroup, false);
            }

            final UserInfo w_userInfo = m_lstTopUsers.get(i);
            ImageView w_ivUser = (ImageView) view.findViewById(R.id.iv_user);
            TextView w_tvUser = (TextView) view.findViewById(R.id.tv_user);
            ImageView w_ivSex = (ImageView) view.findViewById(R.id.iv_sex);
            TextView w_tvAge = (TextView) view.findViewById(R.id.tv_age);
            TextView w_tvNumber = (TextView) view.findViewById(R.id.tv_number);
            ImageView w_ivNumber = (ImageView) view.findViewById(R.id.iv_mark);
            TextView w_tvPoint = (TextView) view.findViewById(R.id.tv_point);
            ImageButton w_btSend = (ImageButton) view.findViewById(R.id.bt_memo);
            ImageButton w_btVideoChatting = (ImageButton) view.findViewById(R.id.btn_video_talk);
            ImageButton w_rlyBusy = (ImageButton) view.findViewById(R.id.btn_busy);
            ImageView view1 = (ImageView) view.findViewById(R.id.iv_ing);
            // Photo choice: ProfileCheckStatus 0 shows the checking placeholder. Status 2 or an
            // empty URL shows the no-picture image for the user's sex (Sex 0 uses the _m
            // drawable). Otherwise the photo URL is loaded. Loading an empty string makes Glide
            // show only the placeholder.
            if (w_userInfo.ProfileCheckStatus == 0)
                Glide.with(m_mainActivity).load("").apply(new RequestOptions().placeholder(R.drawable.ic_image_checking_right)).into(w_ivUser);
            else if(w_userInfo.ProfileCheckStatus == 2 || w_userInfo.PhotoURL.equals(""))
                Glide.with(m_mainActivity).load("").apply(new RequestOptions().placeholder(w_userInfo.Sex == 0? R.drawable.main_img_nopicture_m: R.drawable.main_img_nopicture_w)).into(w_ivUser);
            else
                Glide.with(m_mainActivity).load(w_userInfo.PhotoURL).into(w_ivUser);

            w_tvUser.setText(w_userInfo.NickName);

            // Sex 0 uses the male color and icon, and any other value uses the female ones.
            if(w_userInfo.Sex == 0) {
                w_tvUser.setTextColor(getResources().getColor(R.color.male_color));
                w_ivSex.setBackgroundResource(R.drawable.ic_sex_mail_small);
            } else{
                w_tvUser.setTextColor(getResources().getColor(R.color.female_color));
                w_ivSex.setBackgroundResource(R.drawable.ic_sex_femail_small);
            }

            w_tvAge.setText(String.format(" %d세", w_userInfo.Age));
            // The number text is hidden, and positions 0 to 2 get the first, second and third
            // place badges. Later positions keep whatever badge the reused cell had.
            w_tvNumber.setVisibility(View.GONE);
            if (i < 3) {
                switch (i) {
                    case 0:
                        w_ivNumber.setImageResource(R.drawable.rank_main_icon_1st);
                        break;
                    case 1:
                        w_ivNumber.setImageResource(R.drawable.rank_main_icon_2nd);
                        break;
                    case 2:
                        w_ivNumber.setImageResource(R.drawable.rank_main_icon_3rd);
                        break;
                    default:
                        w_tvNumber.setText(String.format("%d", i + 1));
                        w_ivNumber.setImageResource(R.drawable.main_rankside_icon_nosdw_bg01);
                        w_tvNumber.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Prize labels by grid position, three per period, so each grid is expected to hold at
            // most three users. For example, position 1 in the weekly grid shows "10,000".
            String[] DayPoints = {"3,000", "1,000", "500"};
            String[] WeekPoints = {"20,000", "10,000", "5,000"};
            String[] MonthPoints = {"30,000", "20,000", "10,000"};
            switch (m_type){
                case 0:
                    w_tvPoint.setText(DayPoints[i]);
                    break;
                case 1:
                    w_tvPoint.setText(WeekPoints[i]);
                    break;
                case 2:
                    w_tvPoint.setText(MonthPoints[i]);
                    break;
            }

            // A user who is both busy and online gets an animated busy button in place of the
            // video button. The busy button's drawable must be an AnimationDrawable for the cast
            // to work.
            if(w_userInfo.Busy == 1 && w_userInfo.Online == 1){
                w_btVideoChatting.setVisibility(View.GONE);
                w_rlyBusy.setVisibility(View.VISIBLE);
                AnimationDrawable frameAni = (AnimationDrawable) w_rlyBusy.getDrawable();
                frameAni.start();
            } else{
                w_btVideoChatting.setVisibility(View.VISIBLE);
                w_rlyBusy.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so a reused cell acts on the user it now
            // shows.
            w_btSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRankTopSend(w_userInfo);
                }
            });
            w_btVideoChatting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRankTopvideoChatting(w_userInfo);
                }
            });
            // Tapping the photo opens WebViewActivity with a "GIFURL" extra. Statuses 0 and 2 use
            // a fixed image URL, chosen by sex for status 2, and other statuses use the user's
            // photo URL.
            w_ivUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(m_context, WebViewActivity.class);
                    if(w_userInfo.ProfileCheckStatus == 0){
                        intent.putExtra("GIFURL", "http://media.example/images/common/image_checking.png");
                    } else if(w_userInfo.ProfileCheckStatus == 2){
                        intent.putExtra("GIFURL", w_userInfo.Sex == 0? "http://media.example/images/common/main_img_nopicture_m.png":"http://media.example/images/common/main_img_nopicture_w.png");
                    } else{
                        intent.putExtra("GIFURL", w_userInfo.PhotoURL);
                    }
                    m_context.startActivity(intent);
                }
            });

            return view;
        }
    }
}

/*
 * Shows the detail screen of one photo post and handles everything the user can do from it. The
 * post arrives as the "ZzalbeInfo" intent extra, and its content and comments are then fetched
 * from the server. From here the user can recommend the post, add a comment, gift points, message
 * the author or a commenter, delete the post or a comment, and start a direct video chat with
 * someone from the like list in a right-side sliding menu. The list adapter reports taps back
 * through the OnZzalDetail_ActionListener callbacks. Most of these first call checkTwoUsersStatus
 * and continue only when proc_stop_member_1 returns false for both users. The current user object
 * from m_app is shared state: its points and cash change after gifts and video chats, and
 * showPointCash redraws them.
 */
package com.dalvolor.talk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.AdInfo;
import com.dalvolor.talk.data.CategoryInfo;
import com.dalvolor.talk.data.LikeInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.data.ZzalbeCommentInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.dialog.DeletePopupDialog;
import com.dalvolor.talk.ui.dialog.PointFavorDialog;
import com.dalvolor.talk.ui.dialog.SendMessageDialog;
import com.dalvolor.talk.ui.dialog.ShowPointCashDialog;
import com.dalvolor.talk.ui.dialog.VideoProfileDialog;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.ConfirmDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvolor.talk.ui.listadapter.ZzalDetailListAdapter;
import com.dalvolor.talk.ui.widget.CircledNetworkImageView;
import com.dalvolor.talk.util.AES256Cipher;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class ZzalbeDetailActivity extends FragmentActivity implements View.OnClickListener, ZzalDetailListAdapter.OnZzalDetail_ActionListener, SendMessageDialog.OnMessageSendButtonClickedListener, ConfirmDialogFragment.OnConfirmDialog_ActionListener, AlertDialogFragment.OnAlertDialog_ActionListener {

    /**
     * Request code for CreateZzalbeCommentActivity; onActivityResult acts on it only with
     * RESULT_OK, counting the new comment and reloading the comment list.
     */
    private static final int REQ_ZZALBE_COMMENT = 1;
    /**
     * Request code for MyVideoChatActivity, started in gotoVideoChatting; its result intent
     * carries the chat duration and the log fields read in onActivityResult.
     */
    private static final int VIDEO_DIRET_REQ = 10;
    private static final int ZZALCOMMENTLIST_UPDATE_INTERVAL = 120;
    String TAG = "ZzalbeDetailActivity";
    /**
     * Alert shown by onDirectDialog_Ok when points are too low for a video chat; its OK button
     * leads to the charge screen through onAlertDialog_Ok.
     */
    private AlertDialogFragment m_dlgPointLack;
    SharedPreferences prefs;
    private ImageView ic_point_cash;
    private LinearLayout ly_top_cash, ly_cash_point_popup;
    private TextView tv_top_point_cash_value, tv_point_value, tv_cash_value, tv_jewel_value;
    /**
     * Pieces of roomId split on "_" in onDirectDialog_Ok; elements 1, 2 and 3 are passed on as
     * DeviceTime, ToUser and FromUser.
     */
    private String[] videoLog;
    /**
     * Full room URL of the last outgoing video request; the sendVideo callback reads it again, so
     * it must not change between the request and its response.
     */
    private String roomId = "";
    /**
     * Target of a video chat, set when a like-list item is tapped; onDirectDialog_Ok dereferences
     * it, so that tap must happen first.
     */
    private UserInfo m_peerUserInfoForMessaging;
    private MilktalkApplication m_app;
    private ImageView iv_down_arrow;
    /**
     * Random value between the two ad interval constants, inclusive, drawn once in onCreate.
     */
    private int interval = 0;
    private ListView m_lvComments = null;
    private Handler m_hCommentsUpdateHandler;
    private ZzalInfo m_zzalbeInfo = null;
    private ZzalDetailListAdapter m_adapter;
    private TextView m_tvTitle = null;
    /**
     * Backing list shared with m_adapter; refreshes clear and refill it in place so the same
     * adapter only needs notifyDataSetChanged.
     */
    private ArrayList<ZzalbeCommentInfo> m_lstComments;
    /**
     * Forbidden words loaded by getBreakWords; stays null until that request succeeds, and
     * checkMessage then reports no match.
     */
    private ArrayList<String> m_arBreakWord;
    /**
     * Comment waiting for delete confirmation; written by onZzalComment_Delete before the dialog
     * opens and read in onConfirmDialog_Ok.
     */
    private ZzalbeCommentInfo m_zzalbeCommentInfoToDelete;
    /**
     * One confirm dialog serves both post and comment deletion; onConfirmDialog_Ok tells them
     * apart by the title passed to show.
     */
    private ConfirmDialogFragment m_dlgConfirm = null;
    /**
     * Set to true by every message dialog callback.
     */
    private boolean btnMessage = true;
    /**
     * Recipient of the message dialog; onMessageSendButtonClicked sends to it and checks its
     * nickname.
     */
    private UserInfo m_peerUserInfo;
    private SlidingMenu slidingMenu;
    /**
     * Same list object as the like adapter holds; getLikeList clears and refills it, so it must
     * never be replaced.
     */
    private ArrayList<LikeInfo> m_lstLikes = new ArrayList<LikeInfo>();
    private LikeListAdapter m_likeAdapter;
    private ListView lv_like_list;
    private ImageView iv_noti_check;
    private RelativeLayout rly_empty;
    /**
     * Overlay shown when the like menu is opened by the like button and hidden and disabled again
     * by onCloseListener.
     */
    private LinearLayout linearlayout_main_empty;

    /**
     * Milliseconds after a video chat returns before m_VideoDelayHandler2 sets checkVideoDelay2
     * back to true.
     */
    private static final int VIDEO_DELAYTIME = 5000;

    /**
     * Any message opens DirectVideoMsgActivity with room id "0" as a new task; onActivityResult
     * removes pending what-0 messages when a video chat returns.
     */
    private Handler m_CancleHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent(ZzalbeDetailActivity.this, DirectVideoMsgActivity.class);
            intent.putExtra("roomid", "0");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * Sets the application-wide checkVideoDelay flag back to true; gotoVideoChatting clears the
     * flag and drops pending messages before each chat starts.
     */
    private Handler m_VideoDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay = true;
        }
    };

    /**
     * Partner of checkVideoDelay2: onActivityResult sets the flag false and posts an empty message
     * VIDEO_DELAYTIME ms later, which turns it back to true.
     */
    private Handler m_VideoDelayHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay2 = true;
        }
    };

    /**
     * Hides and disables the overlay when the menu closes, whether through back, toggle or any
     * other close.
     */
    private SlidingMenu.OnCloseListener onCloseListener = new SlidingMenu.OnCloseListener() {
        @Override
        public void onClose() {
            linearlayout_main_empty.setVisibility(View.GONE);
            linearlayout_main_empty.setEnabled(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzalbe_detail);

        prefs = getSharedPreferences("Milk_Prefs", MODE_PRIVATE);
        // FLAG_SECURE keeps the window out of screenshots and shows it blank in the recent apps
        // list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // initUI must run before initData, because initData writes to m_tvTitle and the point
        // views that initUI looks up.
        initUI();
        initData();
        // Runs even when initData has already called finish; the words arrive asynchronously, so
        // early messages are checked against a null list.
        getBreakWords();

        // 센터 광고 랜덤값 사이값 출력
        int min = AdInfo.ZZALBE_DETAIL_AD_INTERVAL;
        int max = AdInfo.ZZALBE_DETAIL_AD_INTERVAL2;
        // Size of the inclusive range; for min 3 and max 5 it is 3, Math.random() * 3 truncates to
        // 0, 1 or 2, and adding min gives 3, 4 or 5.
        int ranNum = max - min + 1;
        interval = (int) (Math.random() * ranNum) + min;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open like menu; only a second press leaves the screen.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            super.onBackPressed();
        }
    }

    private void initUI() {
        m_tvTitle = (TextView) findViewById(R.id.title);

        ImageView w_btnClose = (ImageView) findViewById(R.id.close);
        w_btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // RESULT_OK without a "Deleted" extra tells the caller the screen was simply
                // closed, unlike the delete path.
                setResult(RESULT_OK);
                finish();
            }
        });

        ly_top_cash = (LinearLayout) findViewById(R.id.ly_top_cash);
        ly_cash_point_popup = (LinearLayout) findViewById(R.id.ly_cash_point_popup);

        ly_top_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Users with Sex 1 get a balance dialog whose link opens LogListWomanActivity;
                // everyone else goes straight to LogListActivity.
                if (m_app.getMe().Sex == 1) {
                    ShowPointCashDialog dialog = new ShowPointCashDialog(ZzalbeDetailActivity.this, 0, m_app.getMe(), new ShowPointCashDialog.ShowPointCashDialogListener() {
                        @Override
                        public void goLoglist() {
                            Intent intent = new Intent(ZzalbeDetailActivity.this, LogListWomanActivity.class);
                            startActivity(intent);

                        }
                    });
                    dialog.show();
                } else {
                    Intent intent = new Intent(ZzalbeDetailActivity.this, LogListActivity.class);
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

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_nDeviceWidth = dm.widthPixels;

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        // TOUCHMODE_NONE disables swiping the menu open, so only the like button toggles it.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setFadeDegree(1);
        // The content keeps a third of the screen width, so the menu covers two thirds; on a 1080
        // px wide screen the offset is 360 px and the menu 720 px.
        slidingMenu.setBehindOffset(w_nDeviceWidth / 3);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setOnCloseListener(onCloseListener);
        slidingMenu.setMenu(R.layout.slidemenu);

        // These views live in the menu layout, so they are looked up through slidingMenu after
        // setMenu has inflated it.
        iv_noti_check = (ImageView) slidingMenu.findViewById(R.id.iv_noti_check);
        iv_noti_check.setOnClickListener(this);
        rly_empty = (RelativeLayout) slidingMenu.findViewById(R.id.rly_empty);

        lv_like_list = (ListView) slidingMenu.findViewById(R.id.lv_like_list);
        m_likeAdapter = new LikeListAdapter(ZzalbeDetailActivity.this, m_lstLikes);
        lv_like_list.setAdapter(m_likeAdapter);
        lv_like_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped user before the dialog opens, because onConfirm calls
                // onDirectDialog_Ok, which reads this field; that method ignores its parameter, so
                // null is passed.
                m_peerUserInfoForMessaging = m_lstLikes.get(position).UserInfo;
                final VideoProfileDialog dialog = new VideoProfileDialog(ZzalbeDetailActivity.this, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {

                    @Override
                    public void onVoice() {
                    }

                    @Override
                    public void onConfirm() {
                        onDirectDialog_Ok(null);
                    }

                    @Override
                    public void onClose() {

                    }
                });
                dialog.show();
            }
        });
        linearlayout_main_empty = (LinearLayout) findViewById(R.id.linearlayout_main_empty);
        ImageButton w_btnLike = (ImageButton) findViewById(R.id.btn_like);
        w_btnLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the menu and starts the status request, which then loads the like list.
                slidingMenu.toggle();
                getLikeNotiStatus();
                linearlayout_main_empty.setVisibility(View.VISIBLE);

            }
        });

        m_lvComments = (ListView) findViewById(R.id.lv_comments);

        // Both dialogs are created once here and reused for every later confirmation or alert.
        m_dlgConfirm = ConfirmDialogFragment.newInstance(this);
        m_dlgConfirm.setCancelable(false);

        m_dlgPointLack = AlertDialogFragment.newInstance(this);
        m_dlgPointLack.setCancelable(false);
    }

    private void initData() {
        m_app = (MilktalkApplication) getApplicationContext();

        // Without the post extra, the screen finishes at once and the return skips every network
        // load.
        m_zzalbeInfo = (ZzalInfo) getIntent().getSerializableExtra("ZzalbeInfo");
        if (m_zzalbeInfo == null) {
            finish();
            return;
        }

        // Title is the category name of the post, not its own text.
        m_tvTitle.setText(CategoryInfo.getCategoryName(m_zzalbeInfo.Category));

        showPointCash();

        m_lstComments = new ArrayList<ZzalbeCommentInfo>();

        // Content 를 로드하고 댓글을 로드한다.
        AdInfo.ZZALBE_DETAIL_AD_COUNTER++;
        // Content is loaded first, and the comments request starts only in its success callback,
        // carrying RecommendStatus into the adapter.
        m_app.getNet().getZzalbeContent(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetZzalbeContentResult w_result = (Net.GetZzalbeContentResult) p_result;
                m_zzalbeInfo.Content = w_result.Content;
                initLoadComment(w_result.RecommendStatus);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showPointCash() {
        // Sex 0 shows points in the top bar and hides the arrow; otherwise cash is shown with the
        // arrow. The popup always lists points, cash and jewels. %,d adds grouping, so 12345
        // becomes "12,345" in a comma locale.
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
     * First comment load; it builds the adapter with the post, the recommend status and the shared
     * list, so later refreshes can reuse it.
     */
    private void initLoadComment(final int nRecommends) {
        m_app.getNet().getZzalbeComments(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetZzalbeCommentsResult w_result = (Net.GetZzalbeCommentsResult) p_result;

                m_lstComments.clear();
                m_lstComments.addAll(w_result.Comments);

                m_adapter = new ZzalDetailListAdapter(ZzalbeDetailActivity.this, m_zzalbeInfo, nRecommends, m_lstComments, ZzalbeDetailActivity.this);
                m_lvComments.setAdapter(m_adapter);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Refresh used after a comment is written; it refills the same list and only notifies an
     * adapter that exists, since the first load may not have finished.
     */
    private void loadZzalComments() {

        m_app.getNet().getZzalbeComments(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId,
                m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {

                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.GetZzalbeCommentsResult w_result = (Net.GetZzalbeCommentsResult) p_result;

                        m_lstComments.clear();
                        m_lstComments.addAll(w_result.Comments);

                        if (m_adapter != null)
                            m_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onZzalDetail_Recommend(ZzalInfo p_zzalInfo) {
        // On success the new total from the server replaces Recommends, and status 1 marks the
        // post as recommended in the adapter.
        m_app.getNet().recommendZzalbe(this, m_app.getMe().UserId, m_zzalbeInfo.UserInfo.UserId, m_zzalbeInfo.ZzalbeId, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.RecommendZzalbeResult w_result = (Net.RecommendZzalbeResult) p_result;
                m_zzalbeInfo.Recommends = w_result.Recommends;
                m_adapter.setRecommendStatus(1);
                m_adapter.notifyDataSetChanged();
                Toast.makeText(ZzalbeDetailActivity.this, "추천되었습니다.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onZzalDetail_Comment(final ZzalInfo p_zzalInfo) {
        // Refreshes the current user's status and saves it, then opens the comment screen only if
        // proc_stop_member_1 returns false for both the user and the author; a network failure
        // does nothing.
        m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, p_zzalInfo.UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult) p_result;
                m_app.getMe().UserStatus = w_result.sender_status;
                m_app.getMe().save(ZzalbeDetailActivity.this);
                if (!m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(),w_result.sender_status, w_result.sender_status_date) &&
                        !m_app.g_mainActivity.proc_stop_member_1(p_zzalInfo.UserInfo,w_result.receiver_status, w_result.receiver_status_date)) {
                    Intent w_i = new Intent(ZzalbeDetailActivity.this, CreateZzalbeCommentActivity.class);
                    // The post is passed along so the comment screen knows which post it writes
                    // to.
                    w_i.putExtra("ZzalbeInfo", m_zzalbeInfo);
                    startActivityForResult(w_i, REQ_ZZALBE_COMMENT);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    @Override
    public void onZzalDetail_Favor(final ZzalInfo p_zzalInfo) {

        m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, p_zzalInfo.UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult) p_result;
                m_app.getMe().UserStatus = w_result.sender_status;
                m_app.getMe().save(ZzalbeDetailActivity.this);
                if (!m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), w_result.sender_status, w_result.sender_status_date) &&
                        !m_app.g_mainActivity.proc_stop_member_1(p_zzalInfo.UserInfo, w_result.receiver_status, w_result.receiver_status_date)) {

                    // Same two-user gate as for comments; the dialog offers a gift to the post's
                    // author and hands the chosen amount to onSendPoint.
                    final PointFavorDialog dialog = new PointFavorDialog(ZzalbeDetailActivity.this, m_zzalbeInfo.UserInfo, new PointFavorDialog.PointFavorDialogListener() {

                        @Override
                        public void onSend(int m_point) {
                            onSendPoint(m_point);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    /**
     * Runs the same two-user status gate before calling onSendPoint.
     */
    private void onSendPointCheck(final int p_point) {
        m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, m_zzalbeInfo.UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult) p_result;
                m_app.getMe().UserStatus = w_result.sender_status;
                m_app.getMe().save(ZzalbeDetailActivity.this);
                if (!m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), w_result.sender_status, w_result.sender_status_date) &&
                        !m_app.g_mainActivity.proc_stop_member_1(m_zzalbeInfo.UserInfo, w_result.receiver_status, w_result.receiver_status_date)) {
                    onSendPoint(p_point);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    private void onSendPoint(final int m_point) {
        // Checked against the locally cached balance; an exact balance passes, so 100 points can
        // send 100 but 99 cannot.
        if (m_app.getMe().Points < m_point) {
            Toast.makeText(ZzalbeDetailActivity.this, getResources().getString(R.string.point_lack_title), Toast.LENGTH_SHORT).show();
        } else {
            m_app.getNet().sendPoint(this, m_app.getMe().UserId, m_zzalbeInfo.UserInfo.UserId, m_point,0, new Net.OnResponseListener() {

                @Override
                public void onSuccess(Net.ResponseResult p_result) {

                    UserInfo info = m_app.getMe();
                    // The balance is lowered locally after server success rather than read back;
                    // 500 points minus a 100 gift shows 400.
                    info.Points -= m_point;
                    m_app.setMe(info);

                    showPointCash();

                    String str = String.format("%s님에게 %d포인트가 선물되었습니다.", m_zzalbeInfo.UserInfo.NickName, m_point);
                    Toast.makeText(ZzalbeDetailActivity.this, str, Toast.LENGTH_SHORT).show();

                    // The same gift text goes out by chat, in the push payload and into the local
                    // message store as a sent message.
                    String p_strMessage = String.format("포토 포인트 선물전송%d", m_point);

                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().sendMessageText(m_zzalbeInfo.UserInfo, p_strMessage);
                    }

                    // Push payload is nickname, age and text joined by "_", for example
                    // "Nick_25_text".
                    String msg = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age,
                            p_strMessage);
                    m_app.g_mainActivity.onSendPushMessage(m_zzalbeInfo.UserInfo.UserId, 1, msg);
                    m_app.getDbManager().saveUserInfo(m_zzalbeInfo.UserInfo);
                    m_app.getDbManager().insertMessage(m_zzalbeInfo.UserInfo, true, p_strMessage, false, 0);

                    // Finally posts a comment announcing the gift, which also reloads the comment
                    // list.
                    writeFaverComment(m_point);
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void writeFaverComment(final int point) {
        String w_comment = String.format("%d포인트를 선물하였습니다.", point);
        m_app.getNet().writeZzalbeComment(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, w_comment, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                ZzalbeCommentInfo w_commentInfo = new ZzalbeCommentInfo();
                w_commentInfo.UserInfo = m_app.getMe();
                w_commentInfo.Comment = w_comment;
                w_commentInfo.RegTime = new Date();
                // The local count is raised by one and the full list is fetched again rather than
                // the new comment being inserted.
                m_zzalbeInfo.Comments++;
                loadZzalComments();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onZzalDetail_Message(final ZzalInfo p_zzalInfo) {

        // Blocked users are refused locally before any network call.
        if (m_app.getDbManager().isBlockUser(p_zzalInfo.UserInfo)) {
            Toast.makeText(this, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }

        m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, p_zzalInfo.UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult) p_result;
                m_app.getMe().UserStatus = w_result.sender_status;
                m_app.getMe().save(ZzalbeDetailActivity.this);
                if (!m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), w_result.sender_status, w_result.sender_status_date) &&
                        !m_app.g_mainActivity.proc_stop_member_1(p_zzalInfo.UserInfo, w_result.receiver_status, w_result.receiver_status_date)) {
                    // Same-sex messaging is refused with a toast unless the sender's nickname is
                    // one of the two exempt names checked here; users of different sex reach the
                    // dialog.
                    if (!m_app.getMe().NickName.equals("관리자") &&
                            !m_app.getMe().NickName.equals("운영자") &&
                            m_app.getMe().Sex == p_zzalInfo.UserInfo.Sex) {
                        Toast.makeText(ZzalbeDetailActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        m_peerUserInfo = p_zzalInfo.UserInfo;
                        showSendMessageDialog(m_peerUserInfo, p_zzalInfo.RegTime);
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    @Override
    public void onZzalDetail_Delete(ZzalInfo p_zzalInfo) {
        // This title is the key onConfirmDialog_Ok matches, so both places must keep the same
        // text.
        m_dlgConfirm.show("포토삭제확인", "이 포토를 정말로 삭제하시겠습니까?", getSupportFragmentManager(), false);
    }

    @Override
    public void onZzalComment_Message(final ZzalbeCommentInfo p_zzalCommentInfo) {

        if (m_app.getDbManager().isBlockUser(p_zzalCommentInfo.UserInfo)) {
            Toast.makeText(this, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }

        m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, p_zzalCommentInfo.UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult) p_result;
                m_app.getMe().UserStatus = w_result.sender_status;
                m_app.getMe().save(ZzalbeDetailActivity.this);
                if (!m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), w_result.sender_status, w_result.sender_status_date) &&
                        !m_app.g_mainActivity.proc_stop_member_1(p_zzalCommentInfo.UserInfo, w_result.receiver_status, w_result.receiver_status_date)) {
                    // Same gate as onZzalDetail_Message, applied to the comment's author instead
                    // of the post's author.
                    if (!m_app.getMe().NickName.equals("관리자") &&
                            !m_app.getMe().NickName.equals("운영자") &&
                            m_app.getMe().Sex == p_zzalCommentInfo.UserInfo.Sex) {
                        Toast.makeText(ZzalbeDetailActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        m_peerUserInfo = p_zzalCommentInfo.UserInfo;
                        showSendMessageDialog(m_peerUserInfo, p_zzalCommentInfo.RegTime);
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    private void showSendMessageDialog(UserInfo userInfo, Date p_date) {
        // The dialog uses m_peerUserInfo, which every caller sets just before; it also gets the
        // message cost from the application and the post or comment date.
        SendMessageDialog messageDialog = new SendMessageDialog(this, m_peerUserInfo, m_app.getMsgPoint(), p_date, this);
        messageDialog.show();
    }

    @Override
    public void onZzalComment_Delete(ZzalbeCommentInfo p_zzalCommentInfo) {
        m_zzalbeCommentInfoToDelete = p_zzalCommentInfo;
        // The comment is remembered before the dialog opens, since the confirm callback does not
        // receive it.
        m_dlgConfirm.show("댓글삭제확인", "이 댓글을 정말로 삭제하시겠습니까?", getSupportFragmentManager(), false);
    }

    @Override
    public void onZzalDetail_ImageClick(ZzalInfo p_zzalInfo, String p_strImageUrl) {
        // 이미지가 GIF 일때 웹뷰로 show
        Intent intent = new Intent(this, WebViewActivity.class);
        // Whatever URL the adapter passes is opened in WebViewActivity under the "GIFURL" extra.
        intent.putExtra("GIFURL", p_strImageUrl);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int p_nReqCode, int p_nResultCode, Intent p_data) {

        // A written comment only counts with RESULT_OK; a cancelled comment screen changes
        // nothing.
        if (p_nReqCode == REQ_ZZALBE_COMMENT && p_nResultCode == RESULT_OK) {

            // 사진 댓글 작성이 상공적으로 이루어지면 댓글 목록 다시 읽어들인다.
            Toast.makeText(this, R.string.msg_sent_comment, Toast.LENGTH_SHORT).show();
            ZzalbeCommentInfo w_zzalbeCommentInfo = (ZzalbeCommentInfo) p_data.getSerializableExtra("ZzalbeCommentInfo");

            // Count goes up locally and the whole list reloads from the server.
            m_zzalbeInfo.Comments++;
            loadZzalComments();


        } else if (p_nReqCode == VIDEO_DIRET_REQ && p_data != null) {

            // 비디오 채팅요청에서 비디오 종료까지 걸린 시간을 계산하여 포인트를 갱신한다.
            m_CancleHandler.removeMessages(0);
            m_app.checkVideoDelay2 = false;
            m_VideoDelayHandler2.sendEmptyMessageDelayed(0, VIDEO_DELAYTIME);

            // Missing extras default to 0 seconds and not auto-disconnected.
            int w_nVideoChattingTimeInSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
            boolean w_nAutoDisconnected = p_data.getBooleanExtra("AutoDisconnected", false);
            String w_time = p_data.getStringExtra("DeviceTime");
            String w_toUser = p_data.getStringExtra("ToUser");
            String w_fromUser = p_data.getStringExtra("FromUser");

            // 비디오 채팅 시간이 5초를 넘는 경우에만 포인트갱신
            if (w_nVideoChattingTimeInSeconds > 5) {
                // FromUser and ToUser must be numeric strings, because Integer.parseInt throws
                // NumberFormatException on null or non-numeric text.
                m_app.getNet().videoChatFinished(this, w_time, Integer.parseInt(w_fromUser), Integer.parseInt(w_toUser), w_nVideoChattingTimeInSeconds, new Net.OnResponseListener() {

                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult) p_result;

                        // A cash toast appears only for Sex 1 with a positive difference; the
                        // server's point and cash values then replace the local ones and are
                        // saved.
                        if (m_app.getMe().Sex == 1 && w_result.RequesterCashDiff > 0) {
                            Toast.makeText(ZzalbeDetailActivity.this, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
                        }
                        m_app.getMe().Points = w_result.RequesterPoint;
                        m_app.getMe().Cash = w_result.RequesterCash;
                        m_app.getMe().save(ZzalbeDetailActivity.this);

                        showPointCash();
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {

                    }
                });
            }

            // The end log is sent for every returned chat, short ones included; on success the
            // endpoint's directVideo flag is cleared.
            m_app.getNet().getVideoEndLog(ZzalbeDetailActivity.this, w_time, w_toUser, w_fromUser, w_nVideoChattingTimeInSeconds, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().directVideo = false;
                    }
                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                }
            });

        }
    }

    @Override
    public void onMessageSendButtonClicked(String p_strMessage) {

        btnMessage = true;
        // Empty or null text is refused before any keyword check.
        if (p_strMessage == null || p_strMessage.isEmpty()) {
            Toast.makeText(this, R.string.msg_input_message, Toast.LENGTH_LONG).show();
        } else if (Util.checkBreakKeyword(m_app, p_strMessage) >= 0) {
            Toast.makeText(this, R.string.msg_contained_break_keyword, Toast.LENGTH_LONG).show();
        } else {
            String strMessage = p_strMessage;
            int index_break_word = -1;
            // Second check against this screen's list gives the index of the first matching word,
            // or -1.
            index_break_word = checkMessage(strMessage);
            if (index_break_word >= 0) {
                // With a forbidden word, a Ghost user who is not exempt, writing to a peer who is
                // not exempt, gets a toast naming the word. In every other case the text is still
                // sent over XMPP, without push or local storage.
                if (m_app.getMe().Ghost != 0 && !m_app.getMe().NickName.equals("관리자") && !m_app.getMe().NickName.equals("운영자") && !m_app.getMe().NickName.equals("고객센터") && !m_app.getMe().NickName.equals("고객센터_여") &&
                        (!m_peerUserInfo.NickName.equals("고객센터") &&
                                !m_peerUserInfo.NickName.equals("개발자") &&
                                !m_peerUserInfo.NickName.equals("고객센터_여") &&
                                !m_peerUserInfo.NickName.equals("운영자") &&
                                !m_peerUserInfo.NickName.equals("관리자") &&
                                !m_peerUserInfo.NickName.equals("개발자"))) {
                    String p_strErrorMsg = String.format("쪽지내용에 금지어 <%s>  (이)가 포함되어 있으므로 전송할 수 없습니다.", m_arBreakWord.get(index_break_word));
                    Toast.makeText(this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                } else if (m_app.getXmppEndPoint() != null) {
                    m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, p_strMessage);
                }
            } else {
                // Without a forbidden word, the same Ghost and nickname test returns early with an
                // approval notice. Everyone else sends over XMPP, pushes, stores locally and gets
                // a sent toast.
                if (m_app.getMe().Ghost != 0 && !m_app.getMe().NickName.equals("관리자") && !m_app.getMe().NickName.equals("운영자") && !m_app.getMe().NickName.equals("고객센터") && !m_app.getMe().NickName.equals("고객센터_여") &&
                        (!m_peerUserInfo.NickName.equals("고객센터") &&
                                !m_peerUserInfo.NickName.equals("개발자") &&
                                !m_peerUserInfo.NickName.equals("고객센터_여") &&
                                !m_peerUserInfo.NickName.equals("운영자") &&
                                !m_peerUserInfo.NickName.equals("관리자") &&
                                !m_peerUserInfo.NickName.equals("개발자"))) {
                    Toast.makeText(this, "고객센터 승인 후 이용이 가능합니다.\r\n회원목록에서 고객센터를 찾아 승인 요청 해주세요.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (m_app.getXmppEndPoint() != null) {
                    m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, p_strMessage);
                }

                String msg = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, p_strMessage);
                m_app.g_mainActivity.onSendPushMessage(m_peerUserInfo.UserId, 1, msg);

                m_app.getDbManager().saveUserInfo(m_peerUserInfo);
                m_app.getDbManager().insertMessage(m_peerUserInfo, true, p_strMessage, false, 0);

                Toast.makeText(this, R.string.msg_sent_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getBreakWords() {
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

    /**
     * Case-sensitive substring scan in list order; for the list ["ab", "cd"] and the message
     * "xcdy" it returns 1, and an empty or unloaded list returns -1.
     */
    private int checkMessage(String message) {
        int w_result = -1;

        // 금지어 목록이 아직 로드되지 않은 경우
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

    @Override
    public void onVideoCallBtnClick() {
        btnMessage = true;
    }

    @Override
    public void onMessageCancleBtnClick() {
        btnMessage = true;
    }

    @Override
    public void onConfirmDialog_Ok(ConfirmDialogFragment p_this) {
        // The dialog title picks the action; any other title does nothing.
        if (p_this.getTitle().equals("포토삭제확인")) {
            m_app.getNet().deleteZzalbe(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, new Net.OnResponseListener() {

                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Toast.makeText(ZzalbeDetailActivity.this, R.string.msg_zzalbe_deleted, Toast.LENGTH_LONG).show();

                    Intent w_i = new Intent();
                    w_i.putExtra("Deleted", true);
                    // The "Deleted" extra tells the caller the post no longer exists.
                    setResult(RESULT_OK, w_i);

                    finish();
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });
        } else if (p_this.getTitle().equals("댓글삭제확인")) {
            // Relies on m_zzalbeCommentInfoToDelete from onZzalComment_Delete.
            m_app.getNet().deleteZzalbeComment(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, m_zzalbeCommentInfoToDelete.CommentId, new Net.OnResponseListener() {

                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Toast.makeText(ZzalbeDetailActivity.this, R.string.msg_zzalbe_comment_deleted, Toast.LENGTH_LONG).show();
                    m_zzalbeInfo.Comments--;
                    // ArrayList.remove(Object) drops the first entry equal to the stored comment,
                    // and the adapter redraws without a refetch.
                    m_lstComments.remove(m_zzalbeCommentInfoToDelete);
                    m_adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onConfirmDialog_Cancel(ConfirmDialogFragment p_this) {

    }

    @Override
    public void onClick(View v) {
        // Only iv_noti_check registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.iv_noti_check:
                // The checkbox flips at once and the new state is sent as 1 or 0; a failed request
                // only shows a toast and leaves the flip in place.
                iv_noti_check.setSelected(!iv_noti_check.isSelected());
                setLikeNotiStatus(iv_noti_check.isSelected() ? 1 : 0);
                break;
        }
    }

    private void getLikeNotiStatus() {
        m_app.getNet().getLikeNotiStatus(this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.LikeNotiStatusResult w_result = (Net.LikeNotiStatusResult) p_result;
                // The like list loads only after the status request succeeds.
                iv_noti_check.setSelected(w_result.status == 1 ? true : false);
                getLikeList();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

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

    private void getLikeList() {
        // Old entries are cleared before the request so stale likes vanish; an empty result hides
        // the list and shows rly_empty instead.
        m_lstLikes.clear();
        m_likeAdapter.notifyDataSetChanged();
        m_app.getNet().getLikes(this, m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetLikesResult w_result = (Net.GetLikesResult) p_result;
                if (w_result.Likes.size() > 0) {
                    lv_like_list.setVisibility(View.VISIBLE);
                    rly_empty.setVisibility(View.GONE);
                    m_lstLikes.addAll(w_result.Likes);
                    m_likeAdapter.notifyDataSetChanged();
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
     * Asks for confirmation, deletes the like by LikeId and reloads the list on success.
     */
    private void LikeItemDelete(final LikeInfo likeInfo) {
        DeletePopupDialog dialog = new DeletePopupDialog(ZzalbeDetailActivity.this, "찜목록 삭제 확인", "찜목록을 삭제하시겠습니까?",
                "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
            @Override
            public void onOK() {
                m_app.getNet().likeDel(ZzalbeDetailActivity.this, likeInfo.LikeId, new Net.OnResponseListener() {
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

    public void onDirectDialog_Ok(DirectVideoDialogFragment p_this) {
        // Video chat needs SDK 14 or later.
        if (Build.VERSION.SDK_INT < 14) {
            Toast.makeText(this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
        } else if (m_app.getMe().Sex == 0 && m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w==")))) {
            m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getSupportFragmentManager());
        } else {
            // 룸 아이디 불러오기
            String w_strSignalServerUrl = m_app.getSignalUrl();
            // Room id is the signal URL plus "/?r=misstalk_" followed by the current milliseconds,
            // the peer's id and the user's own id, joined by "_".
            roomId = String.format(w_strSignalServerUrl + "/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);

            // deviceTime, toUser, fromUser 로그 저장용 불러오기
            videoLog = roomId.split("_");

            if (m_app.getXmppEndPoint() != null) {
                m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);
            }

            // Peer and room id are stored application-wide for the call.
            m_app.setPeer(m_peerUserInfoForMessaging);
            MilktalkApplication.m_roomId = roomId;

            // managing video chatting request history
            m_app.getNet().sendVideo(ZzalbeDetailActivity.this, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {

                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);

                    gotoVideoChatting(roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void gotoVideoChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser) {

        // Pending delay messages are dropped and checkVideoDelay cleared before the chat starts.
        m_VideoDelayHandler.removeMessages(0);
        m_VideoDelayHandler2.removeMessages(0);
        m_app.checkVideoDelay = false;

        int w_nMaxTimeInSeconds;
        // Charge 0 passes -1. Otherwise whole minutes of affordable chat become seconds: 250
        // points at 100 per minute gives 2 × 60 = 120, while 50 points gives 0 and is raised to
        // 10.
        if (p_receiver.VideoChatCharge == 0) {
            w_nMaxTimeInSeconds = -1;
        } else {
            w_nMaxTimeInSeconds = (m_app.getMe().Points / p_receiver.VideoChatCharge) * 60;
            if (w_nMaxTimeInSeconds == 0) {
                w_nMaxTimeInSeconds = 10; // 남은포인트가 작을지라도 10초의 영상채팅을 허용한다.
            }
        }

        Intent w_i = new Intent(ZzalbeDetailActivity.this, MyVideoChatActivity.class);

        w_i.putExtra("sender", p_sender.UserId);
        w_i.putExtra("receiver", p_receiver.UserId);
        w_i.putExtra("roomId", p_roomId);
        w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);

        w_i.putExtra("DeviceTime", p_time);
        w_i.putExtra("ToUser", p_toUser);
        w_i.putExtra("FromUser", p_fromUser);
        w_i.putExtra("ToUserInfo", p_receiver);

        // Started for result so onActivityResult gets the duration and log fields back.
        startActivityForResult(w_i, VIDEO_DIRET_REQ);
    }

    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_this) {
        // OK on the low-points alert opens charging through the main activity.
        m_app.g_mainActivity.goto_charge();
    }

    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_this) {

    }

    /**
     * Adapter for the menu's like list; it holds the activity's list by reference and reads it
     * directly.
     */
    class LikeListAdapter extends BaseAdapter {

        private MilktalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<LikeInfo> m_lstLikes;

        public LikeListAdapter(Context p_context, ArrayList<LikeInfo> p_lstLikes) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstLikes = p_lstLikes;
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
            // The position itself serves as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, and every field is set again below for the new item.
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_like_list, viewGroup, false);
            }

            LikeInfo w_LikeInfo = m_lstLikes.get(i);

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.msgBg);
            CircledNetworkImageView w_imgvwAvatar = (CircledNetworkImageView) view.findViewById(R.id.avatar);
            TextView w_txtNickName = (TextView) view.findViewById(R.id.nickname);
            ImageView w_ivSex = (ImageView) view.findViewById(R.id.iv_sex);
            TextView w_txtAge = (TextView) view.findViewById(R.id.age);
            TextView w_txtDistance = (TextView) view.findViewById(R.id.distance);
            TextView w_tvRanks = (TextView) view.findViewById(R.id.tv_Ranks);

            UserInfo w_peerUserInfo = w_LikeInfo.UserInfo;

            w_txtNickName.setText(w_peerUserInfo.NickName);
            w_txtAge.setText(String.format("%d", w_peerUserInfo.Age));
            w_ivSex.setBackgroundResource(w_peerUserInfo.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small);
            w_txtNickName.setTextColor(w_peerUserInfo.Sex == 0 ? getResources().getColor(R.color.male_color) : getResources().getColor(R.color.female_color));

            // ProfileCheckStatus 0 shows a pending placeholder and sets no URL; otherwise a
            // sex-based default shows until the photo loads.
            if (w_peerUserInfo.ProfileCheckStatus == 0) {
                w_imgvwAvatar.setDefaultImageResId(R.drawable.ic_image_checking_right);
            } else {
                w_imgvwAvatar.setDefaultImageResId(w_peerUserInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right);
                w_imgvwAvatar.setImageUrl(w_peerUserInfo.PhotoURL, m_app.getImageLoader());
            }

            w_tvRanks.setText(String.format("%d", w_peerUserInfo.Ranks));
            // Distances from 0 up to but not including 5000 print with one decimal, so 3.14159
            // shows "3.1km"; negative or larger values show "???km".
            w_txtDistance.setText(w_peerUserInfo.Distance >= 0 && w_peerUserInfo.Distance < 5000.0f ? String.format("%.1fkm", w_peerUserInfo.Distance) : "???km");
            return view;
        }
    }
}

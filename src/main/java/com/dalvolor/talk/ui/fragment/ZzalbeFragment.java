/*
 * Shows a paged grid of ZzalInfo items filtered by category, with a banner image and a strip of
 * recommended photos above it. Category buttons, the spinner and swipe-to-refresh all set
 * m_nCurrentCategory, clear m_lstZzals and call loadZzals. loadZzals uses the list's current size
 * as the server offset and appends each page; a request sequence number drops stale replies. Item
 * actions open the detail screen, a message dialog or a delete confirmation, and their results
 * edit the shared list in place. onAttach must run before onCreate, and onCreate before
 * onCreateView, because each step uses objects the previous one built.
 */
package com.dalvolor.talk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.BannerInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.CreateZzalbeActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.ZzalbeDetailActivity;
import com.dalvolor.talk.ui.dialog.PhotoEventDialog;
import com.dalvolor.talk.ui.dialog.SendMessageDialog;
import com.dalvolor.talk.ui.fragment.dialog.ConfirmDialogFragment;
import com.dalvolor.talk.ui.listadapter.ZzalListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements three callback interfaces so that grid rows, the message dialog and the confirm
 * dialog all report back here.
 */
public class ZzalbeFragment extends Fragment implements ZzalListAdapter.OnZzalList_ActionListener, SendMessageDialog.OnMessageSendButtonClickedListener, ConfirmDialogFragment.OnConfirmDialog_ActionListener {

    /**
     * Built once in initUI and reused for every delete; m_zzalInfoToDelete tells
     * onConfirmDialog_Ok which item the dialog was opened for.
     */
    private ConfirmDialogFragment m_dlgConfirm;
    /**
     * Set in onAttach; every network call goes through m_app.getNet(), and the signed-in user
     * comes from m_app.getMe().
     */
    private MilktalkApplication m_app;
    /**
     * Host activity, cast in onAttach; used as the Context for requests, dialogs and intents.
     */
    private MainActivity m_mainActivity;

    // 상단광고 부분
    private ImageView iv_board;
    private RelativeLayout rly_banner, rly_banner_close;
    /**
     * Recommended-photo strip, filled from m_lstRealTime through RealtimeListAdater.
     */
    private GridView hlv_RealTime;

    // Header
    private Button m_btnAll;
    private Button m_btnRecommend;
    private Button m_btnZzalRoom;
    private Button m_btnHumor;
    private Button m_btnZzalFace;
    private Button m_btnZzalBody;
    private Button m_btnOther;

    /**
     * Offers the same choices as the category buttons and calls the same handlers.
     */
    private MaterialSpinner m_spPhoto;

    private GridViewWithHeaderAndFooter m_lvZzalbes;

    /**
     * Spinner labels; an item's index is the position that the spinner listener in initUI maps to
     * a category handler.
     */
    private static final String[] PHOTOLIST = {"전체", "추천","짤방", "웃짤", "얼짱", "몸짱"};

    /**
     * Repeating timer; each message with what 0 schedules the next one and redraws the grid.
     */
    private Handler m_hZzalListUpdateTimer;

    private List<BannerInfo> m_arrBannerImages = new ArrayList<>();
    /**
     * The same list object is passed to ZzalListAdapter in initData, so every change here must be
     * followed by notifyDataSetChanged; its size is also the offset for the next page.
     */
    private ArrayList<ZzalInfo> m_lstZzals;
    private ZzalListAdapter m_zzalListAdapter;

    /**
     * Shared by reference with RealtimeListAdater, so clearing or filling it here changes what the
     * strip shows.
     */
    private ArrayList<ZzalInfo> m_lstRealTime = new ArrayList<ZzalInfo>();

    private RealtimeListAdater m_adapter;

    /**
     * Peer selected in onZzalList_Message and still needed when the async send in
     * onMessageSendButtonClicked succeeds.
     */
    private UserInfo m_peerUserInfoForMessaging = null;
    /**
     * Kept between the delete click and the confirm dialog's OK.
     */
    private ZzalInfo m_zzalInfoToDelete = null;
    /**
     * Kept while the detail screen is open so onActivityResult can remove that item if it was
     * deleted.
     */
    private ZzalInfo m_zzalInfoForDetail = null;

    /**
     * Passed unchanged to getZzalbes as the category, and read back by the swipe-refresh handler
     * to re-run the matching button handler.
     */
    private int m_nCurrentCategory = -1;    // 첨에는 "전체"... -2: 추전, 0:짤방, 1:웃짤, 2:얼짱, 3:몸짱, 4:기타

    private View vw_Parent;

    private static final int REQ_CODE_ZZAL_DETAIL = 1;
    private static final int REQ_CODE_ZZAL_CREATE = 2;

    /**
     * In seconds; multiplied by 1000 where it is used, so the timer fires every 120000 ms.
     */
    private static final int ZZALLIST_UPDATE_INTERVAL = 2 * 60; // (sec)
    /**
     * Rows requested per page; a reply shorter than this turns load-more off.
     */
    private static final int LOAD_PAGINATION_SIZE = 30;

    String TAG = "ZzalbeFragment";
    Handler mHandler = new Handler();

    /**
     * Blocks a second message dialog while one is open; every dialog outcome (send, video call,
     * cancel) sets it back to true.
     */
    private boolean btnMessage = true;


    @Override
    public void onAttach(Activity p_activity) {
        super.onAttach(p_activity);
        // Throws ClassCastException if the host is not MainActivity.
        m_mainActivity = (MainActivity) p_activity;
        m_app = (MilktalkApplication) p_activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs first and needs m_app, which onAttach has already set.
        initData();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout inflated once; the views found in initUI belong to this root.
        vw_Parent = inflater.inflate(R.layout.fragment_zzalbe, container, false);
        // initUI must come after initData, because it binds the grid to m_zzalListAdapter.
        initUI(vw_Parent);
        initBanner();
        // Loads the first page of the all-categories view; it needs the buttons that initUI has
        // just found.
        onAllButtonClicked();
        return vw_Parent;
    }

    @Override
    public void onResume() {
        // Runs handleMessage at once; each run queues the next one, so the loop keeps going until
        // onPause removes it.
        m_hZzalListUpdateTimer.sendEmptyMessage(0);
        // Fetches the recommended strip again on every resume.
        getRealtimelist();
        super.onResume();

    }

    @Override
    public void onPause() {
        // Removes the queued tick, which ends the self-repeating refresh loop while the fragment
        // is paused.
        m_hZzalListUpdateTimer.removeMessages(0);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_intent) {
        // Handles a result only when it is RESULT_OK; cancelled results leave the list as it is.
        if (p_nRequestCode == REQ_CODE_ZZAL_DETAIL  &&  p_nResultCode == android.app.Activity.RESULT_OK ) {
            if(p_intent != null) {
                // 포토를 삭제한 경우이다.
                boolean w_bDeleted = p_intent.getBooleanExtra("Deleted",false);
                if (w_bDeleted) {
                    // Refreshes the signed-in user's info through the host activity after a
                    // deletion.
                    m_mainActivity.getUserInfo();

                    // Uses List.remove(Object); if the detail screen was opened from the
                    // recommended strip, a row goes only when m_lstZzals holds an equal item.
                    m_lstZzals.remove(m_zzalInfoForDetail);
                    m_zzalListAdapter.notifyDataSetChanged();
                }
            } else {
                // Clearing first makes the next request start at offset 0, so the current category
                // reloads from its first page.
                m_lstZzals.clear();
                loadZzals(m_nCurrentCategory);
            }
        } else if (p_nRequestCode == REQ_CODE_ZZAL_CREATE  &&  p_nResultCode == android.app.Activity.RESULT_OK ) {
            // Reload zzalbe list dynamically.
            m_lstZzals.clear();
            // Notifies before the async load so the grid empties at once, instead of showing stale
            // rows until the reply arrives.
            m_zzalListAdapter.notifyDataSetChanged();
            loadZzals(m_nCurrentCategory);
        }
    }

    // region Event Handlers

    // region Category Button clicks

    private void onAllButtonClicked() {
        // Each category handler follows the same steps: store the category code, highlight its own
        // button and grey the other six, then clear, redraw and reload from offset 0.
        m_nCurrentCategory = -1;
        int grayColor=getResources().getColor(R.color.sub_tab_btn_color_off);
        int redColor=getResources().getColor(R.color.sub_tab_btn_color_on);
        m_btnAll.setTextColor(redColor);
        m_btnRecommend.setTextColor(grayColor);
        m_btnZzalRoom.setTextColor(grayColor);
        m_btnHumor.setTextColor(grayColor);
        m_btnZzalFace.setTextColor(grayColor);
        m_btnZzalBody.setTextColor(grayColor);
        m_btnOther.setTextColor(grayColor);
        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }
    /**
     * Recommend uses category code -2.
     */
    private void onRecommendButtonClicked() {
        int grayColor=getResources().getColor(R.color.sub_tab_btn_color_off);
        int redColor=getResources().getColor(R.color.sub_tab_btn_color_on);
        m_nCurrentCategory = -2;
        m_btnAll.setTextColor(grayColor);
        m_btnRecommend.setTextColor(redColor);
        m_btnZzalRoom.setTextColor(grayColor);
        m_btnHumor.setTextColor(grayColor);
        m_btnZzalFace.setTextColor(grayColor);
        m_btnZzalBody.setTextColor(grayColor);
        m_btnOther.setTextColor(grayColor);
        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }
    /**
     * Category code 0.
     */
    private void onZzalRoomButtonClicked() {
        int grayColor=getResources().getColor(R.color.sub_tab_btn_color_off);
        int redColor=getResources().getColor(R.color.sub_tab_btn_color_on);
        m_nCurrentCategory = 0;
        m_btnAll.setTextColor(grayColor);
        m_btnRecommend.setTextColor(grayColor);
        m_btnZzalRoom.setTextColor(redColor);
        m_btnHumor.setTextColor(grayColor);
        m_btnZzalFace.setTextColor(grayColor);
        m_btnZzalBody.setTextColor(grayColor);
        m_btnOther.setTextColor(grayColor);
        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }
    /**
     * Category code 1.
     */
    private void onHumorButtonClicked() {
        int grayColor=getResources().getColor(R.color.sub_tab_btn_color_off);
        int redColor=getResources().getColor(R.color.sub_tab_btn_color_on);
        m_nCurrentCategory = 1;
        m_btnAll.setTextColor(grayColor);
        m_btnRecommend.setTextColor(grayColor);
        m_btnZzalRoom.setTextColor(grayColor);
        m_btnHumor.setTextColor(redColor);
        m_btnZzalFace.setTextColor(grayColor);
        m_btnZzalBody.setTextColor(grayColor);
        m_btnOther.setTextColor(grayColor);
        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }
    /**
     * Category code 2.
     */
    private void onZzalFaceButtonClicked() {
        int grayColor=getResources().getColor(R.color.sub_tab_btn_color_off);
        int redColor=getResources().getColor(R.color.sub_tab_btn_color_on);
        m_nCurrentCategory = 2;
        m_btnAll.setTextColor(grayColor);
        m_btnRecommend.setTextColor(grayColor);
        m_btnZzalRoom.setTextColor(grayColor);
        m_btnHumor.setTextColor(grayColor);
        m_btnZzalFace.setTextColor(redColor);
        m_btnZzalBody.setTextColor(grayColor);
        m_btnOther.setTextColor(grayColor);
        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }
    /**
     * Category code 3.
     */
    private void onZzalBodyButtonClicked() {
        int grayColor=getResources().getColor(R.color.sub_tab_btn_color_off);
        int redColor=getResources().getColor(R.color.sub_tab_btn_color_on);
        m_nCurrentCategory = 3;
        m_btnAll.setTextColor(grayColor);
        m_btnRecommend.setTextColor(grayColor);
        m_btnZzalRoom.setTextColor(grayColor);
        m_btnHumor.setTextColor(grayColor);
        m_btnZzalFace.setTextColor(grayColor);
        m_btnZzalBody.setTextColor(redColor);
        m_btnOther.setTextColor(grayColor);
        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }
    /**
     * Category code 4.
     */
    private void onOtherButtonClicked() {
        int grayColor=getResources().getColor(R.color.sub_tab_btn_color_off);
        int redColor=getResources().getColor(R.color.sub_tab_btn_color_on);
        m_nCurrentCategory = 4;
        m_btnAll.setTextColor(grayColor);
        m_btnRecommend.setTextColor(grayColor);
        m_btnZzalRoom.setTextColor(grayColor);
        m_btnHumor.setTextColor(grayColor);
        m_btnZzalFace.setTextColor(grayColor);
        m_btnZzalBody.setTextColor(grayColor);
        m_btnOther.setTextColor(redColor);
        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }

    // endregion....

    // region ZzalbeCreation

    private void onWriteZzalButtonClicked() {
        // Fetches the user's current status from the server before the create screen may open; on
        // failure nothing happens and no screen opens.
        m_app.getNet().getUserInfo(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;

                // Stores the fresh status locally and persists it before the stop check reads it.
                m_app.getMe().UserStatus = w_result.UserInfo.UserStatus;
                m_app.getMe().save(m_mainActivity);

                // proc_stop_member gets the status and its date; when it returns true, the create
                // screen is not started.
                boolean w_bStopped = m_mainActivity.proc_stop_member(m_app.getMe(), w_result.UserInfo.UserStatusDate);
                if (!w_bStopped) {
                    Intent w_i = new Intent(m_mainActivity, CreateZzalbeActivity.class);
                    // Returns through onActivityResult with REQ_CODE_ZZAL_CREATE, which reloads
                    // the current category.
                    startActivityForResult(w_i, REQ_CODE_ZZAL_CREATE);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    // endregion....

    // region ZzalList

    @Override
    public void onZzalList_Click(ZzalInfo p_zzalInfo) {
        // Remembered so onActivityResult can drop this exact item if the detail screen reports a
        // deletion.
        m_zzalInfoForDetail=p_zzalInfo;
        Intent w_i = new Intent(m_mainActivity, ZzalbeDetailActivity.class);
        w_i.putExtra("ZzalbeInfo", p_zzalInfo);
        startActivityForResult(w_i, REQ_CODE_ZZAL_DETAIL);
    }

    @Override
    public void onZzalList_Message(ZzalInfo p_zzalInfo) {
        // Skips the call while a dialog from an earlier tap is still open.
        if (btnMessage) {
            btnMessage = false;
            // Pop up message dialog.
            m_peerUserInfoForMessaging = p_zzalInfo.UserInfo;
            // The dialog gets the message point cost and the item's RegTime; its buttons call back
            // into this fragment.
            SendMessageDialog messageDialog = new SendMessageDialog(m_mainActivity
                    , m_peerUserInfoForMessaging, m_app.getMsgPoint(), p_zzalInfo.RegTime, this);
            messageDialog.show();
        }
    }

    @Override
    public void onZzalList_Delete(ZzalInfo p_zzalInfo) {
        m_zzalInfoToDelete = p_zzalInfo;
        // Only asks for confirmation; the server delete runs in onConfirmDialog_Ok.
        m_dlgConfirm.show("포토삭제확인", "이 포토를 정말로 삭제하시겠습니까?", getFragmentManager(), false);
    }

    @Override
    public GridView onZzalList_ListView() {
        // Lets ZzalListAdapter reach the grid it is drawn in.
        return m_lvZzalbes;
    }


    // endregion....

    // region SendMessageDialog

    @Override
    public void onMessageSendButtonClicked(final String p_strMessage) {
        // Set back before validation, so the dialog can be opened again even when the text is
        // empty.
        btnMessage=true;
        // Null or empty text sends nothing and only shows a hint toast.
        if (p_strMessage != null && !p_strMessage.isEmpty()) {
            m_app.getNet().sentMessageWithPoints(m_mainActivity, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, p_strMessage, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.SentMessageWithPointsResult w_result = (Net.SentMessageWithPointsResult) p_result;

                    // The server returns the sender's points after the charge; they are saved and
                    // the host's point display is refreshed.
                    m_app.getMe().Points = w_result.SenderPoint;
                    m_app.getMe().save(m_mainActivity);
                    m_mainActivity.showPointCash();

                    // The XMPP send is skipped when no endpoint exists; the push and local DB
                    // steps below still run.
                    if (m_app.getXmppEndPoint() != null) {
                        m_app.getXmppEndPoint().sendMessageText(m_peerUserInfoForMessaging, p_strMessage);
                    }

                    // The push body joins nickname, age and text with underscores, e.g. "Nick", 25
                    // and "hello" give "Nick_25_hello".
                    String msg = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, p_strMessage);
                    m_mainActivity.onSendPushMessage(m_peerUserInfoForMessaging.UserId, 1, msg);

                    // Saves the peer and the sent message to the local database, so the
                    // conversation exists on this device too.
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, p_strMessage, false, 0);


                    Toast.makeText(m_mainActivity, R.string.msg_sent_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(m_mainActivity, R.string.msg_input_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoCallBtnClick() {
        btnMessage=true;
    }

    @Override
    public void onMessageCancleBtnClick() {
        btnMessage=true;
    }

    // endregion SendMessageDialog

    // region Confirm dialog on zzalbe delete

    @Override
    public void onConfirmDialog_Ok(ConfirmDialogFragment p_this) {

        // Sends the delete for the item stored in onZzalList_Delete; the grid changes only after
        // the server succeeds.
        m_app.getNet().deleteZzalbe(m_mainActivity, m_app.getMe().UserId, m_zzalInfoToDelete.ZzalbeId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Toast.makeText(m_mainActivity, R.string.msg_zzalbe_deleted, Toast.LENGTH_LONG).show();
                // Takes the item out of the shared list by object, then redraws.
                m_lstZzals.remove(m_zzalInfoToDelete);
                m_zzalListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onConfirmDialog_Cancel(ConfirmDialogFragment p_this) {

    }

    // endregion...

    // endregion....

    SwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * Finds the views and wires the banner, strip, category controls, grid, drag tracking, swipe
     * refresh, load-more and the confirm dialog.
     */
    private void initUI(View p_view) {
        // banner inialize
        rly_banner = (RelativeLayout) p_view.findViewById(R.id.rly_banner);
        rly_banner_close = (RelativeLayout) p_view.findViewById(R.id.rly_banner_close);
        iv_board = (ImageView) p_view.findViewById(R.id.iv_board);

        rly_banner_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides only this view's banner; it shows again when the view is recreated.
                rly_banner.setVisibility(View.GONE);
            }
        });
        iv_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner opens the event popup with false, unlike the automatic open
                // in getPhotoEventPopup, which passes true.
                showEnentPopup(false);
            }
        });
        // realtime inialize
        hlv_RealTime = (GridView) p_view.findViewById(R.id.hlv_realtime);

        m_adapter = new RealtimeListAdater(m_mainActivity, m_lstRealTime);
        hlv_RealTime.setAdapter(m_adapter);

        hlv_RealTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same path as onZzalList_Click, but the item comes from the recommended strip.
                m_zzalInfoForDetail = m_lstRealTime.get(position);
                Intent w_i = new Intent(m_mainActivity, ZzalbeDetailActivity.class);
                // The cast selects the Serializable overload of putExtra.
                w_i.putExtra("ZzalbeInfo", (Serializable) m_lstRealTime.get(position));
                startActivityForResult(w_i, REQ_CODE_ZZAL_DETAIL);
            }
        });
        m_btnAll = (Button)p_view.findViewById(R.id.category_all);
        m_btnRecommend = (Button)p_view.findViewById(R.id.category_recommend);
        m_btnZzalRoom = (Button)p_view.findViewById(R.id.category_zzalroom);
        m_btnHumor = (Button)p_view.findViewById(R.id.category_humor);
        m_btnZzalFace = (Button)p_view.findViewById(R.id.category_zzalface);
        m_btnZzalBody = (Button)p_view.findViewById(R.id.category_zzalbody);
        m_btnOther = (Button)p_view.findViewById(R.id.category_other);
        // Initial highlight; onAllButtonClicked, called right after initUI, resets it to
        // sub_tab_btn_color_on.
        m_btnAll.setTextColor(getResources().getColor(R.color.text_red_color));

        m_btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAllButtonClicked();
            }
        });

        m_btnRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecommendButtonClicked();
            }
        });

        m_btnZzalRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onZzalRoomButtonClicked();
            }
        });

        m_btnHumor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHumorButtonClicked();
            }
        });

        m_btnZzalFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onZzalFaceButtonClicked();
            }
        });

        m_btnZzalBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onZzalBodyButtonClicked();
            }
        });

        m_btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOtherButtonClicked();
            }
        });

        View llWrite = p_view.findViewById(R.id.zzalbe_write);
        llWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWriteZzalButtonClicked();
            }
        });

        // list view
        m_lvZzalbes = (GridViewWithHeaderAndFooter) p_view.findViewById(R.id.zzalbeListView);
        // m_zzalListAdapter already exists because initData ran in onCreate.
        m_lvZzalbes.setAdapter(m_zzalListAdapter);
        // Watches vertical drags to show or hide the host's floating charge button; returning
        // false leaves scrolling to the grid.
        m_lvZzalbes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Compares the drag's start and end Y with a 10-pixel threshold: start 300
                        // and end 200 is an upward drag and hides the button, start 200 and end
                        // 300 shows it, and a 5-pixel move does nothing.
                        endYPosition = motionEvent.getY();

                        // Re-arms start capture so the next gesture's first MOVE records its own
                        // start.
                        firstDragFlag = true;
                        if (dragFlag)
                        {
                            if (startYPosition > endYPosition && startYPosition - endYPosition > 10)
                            {
                                m_mainActivity.showFloatingChargeBtn(false, "Zzalbe");

                            }
                            else if(startYPosition < endYPosition && endYPosition - startYPosition > 10)
                            {
                                m_mainActivity.showFloatingChargeBtn(true, "Zzalbe");
                            }
                        }

                        // Resets the positions and flags so one gesture's values never reach the
                        // next.
                        startYPosition = 0;
                        endYPosition = 0;
                        motionFlag = false;
                        dragFlag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Marks that a drag took place; a tap without MOVE events leaves the
                        // button alone on UP.
                        dragFlag = true;
                        if (firstDragFlag)
                        {
                            // Start is taken from the first MOVE, not from ACTION_DOWN.
                            startYPosition = motionEvent.getY();
                            firstDragFlag = false;
                        }
                        break;
                }

                return false;
            }
        });

        m_spPhoto = (MaterialSpinner) p_view.findViewById(R.id.sp_photo);
        m_spPhoto.setItems(PHOTOLIST);


        m_spPhoto.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Positions follow PHOTOLIST order: 0 all, 1 recommend, then 2 to 5 for category
                // codes 0 to 3.
                switch (position) {
                    case 0:
                        onAllButtonClicked();
                        break;
                    case 1:
                        onRecommendButtonClicked();
                        break;
                    case 2:
                        onZzalRoomButtonClicked();
                        break;
                    case 3:
                        onHumorButtonClicked();
                        break;
                    case 4:
                        onZzalFaceButtonClicked();
                        break;
                    case 5:
                        onZzalBodyButtonClicked();
                        break;
                    case 6:
                        onOtherButtonClicked();
                        break;
                }
            }
        });

        mSryt = (SwipeRefreshLayout) p_view.findViewById(
                R.id.swipe_layout);
        // Tints the pull-to-refresh spinner.
        mSryt.setColorSchemeColors(ContextCompat.getColor(m_mainActivity, R.color.tab_btn_color_on));

        mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                // Posted to the main-thread handler, so the reload runs after the refresh callback
                // returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-runs the current category's handler, which clears the list and loads
                        // from offset 0.
                        switch (m_nCurrentCategory) {
                            case -1:
                                onAllButtonClicked();
                                break;
                            case -2:
                                onRecommendButtonClicked();
                                break;
                            case 0:
                                onZzalRoomButtonClicked();
                                break;
                            case 1:
                                onHumorButtonClicked();
                                break;
                            case 2:
                                onZzalFaceButtonClicked();
                                break;
                            case 3:
                                onZzalBodyButtonClicked();
                                break;
                            case 4:
                                onOtherButtonClicked();
                                break;
                        }
                    }
                });

            }
        });

        // Load-more stays enabled only after full pages, as loadZzals decides.
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the list, so the request's offset is its current size and the next
                        // page is added at the end.
                        loadZzals(m_nCurrentCategory);
                    }
                });
            }
        });

        // confirmation dialog
        m_dlgConfirm = ConfirmDialogFragment.newInstance(this);
        // The delete confirmation can only be closed with its buttons.
        m_dlgConfirm.setCancelable(false);
    }

    SwipeRefreshLayout mSryt;

    /**
     * Runs from onCreate, before any view exists; sets up the shared list, its adapter and the
     * refresh timer, and checks the event popup.
     */
    private void initData() {
        m_lstZzals = new ArrayList<ZzalInfo>();

        // Gets m_app, which onAttach set, and this fragment as its action listener.
        m_zzalListAdapter = new ZzalListAdapter(m_app, m_lstZzals, this);

        // Created on the main thread, so ticks run there and may touch the adapter.
        m_hZzalListUpdateTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Queues the next tick before redrawing, so the loop goes on every 120 seconds.
                m_hZzalListUpdateTimer.sendEmptyMessageDelayed(0, ZZALLIST_UPDATE_INTERVAL * 1000);
                // Refresh zzalbe items in the list.
                m_zzalListAdapter.notifyDataSetChanged();
            }
        };
        // Queues the first tick; onResume also sends an immediate one.
        m_hZzalListUpdateTimer.sendEmptyMessageDelayed(0, ZZALLIST_UPDATE_INTERVAL * 1000);

        // Asks the server when the event popup was last registered; the popup may open from the
        // reply.
        getPhotoEventPopup();
    }

    private void loadZzals(int p_nCategory) {
        // Uses 1 as the second argument.
        loadZzals(p_nCategory, 1);
    }
    /**
     * Raised by each request; only the reply whose number still matches may change the list.
     */
    private int m_nZzalsRequestSeq = 0;

    private void loadZzals(int p_nCategory, int p_nReason) {
        // E.g. a category switch sends request 4 while request 3 is still open; when 3 replies, 3
        // != 4 and it is dropped.
        final int w_nRequestSeq = ++m_nZzalsRequestSeq;
        // Sends the user's location, the category and the offset m_lstZzals.size(): 0 after a
        // clear, 30 after one full page.
        m_app.getNet().getZzalbes(m_mainActivity, m_app.getMe().UserId, p_nCategory, m_app.getMe().Latitude, m_app.getMe().Longitude
                , m_lstZzals.size(), LOAD_PAGINATION_SIZE, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if (w_nRequestSeq != m_nZzalsRequestSeq) {
                    return;
                }
                Net.GetZzalbesResult w_result = (Net.GetZzalbesResult) p_result;

                if (w_result.Zzalbes.size() > 0) {
                    // Appends, so pages build up in request order.
                    m_lstZzals.addAll(w_result.Zzalbes);

                    if (m_lstZzals.size() > 0) {
                        m_zzalListAdapter.notifyDataSetChanged();
                    }

                    // Ends both the pull-to-refresh and load-more indicators.
                    mSwipeRefreshHelper.refreshComplete();
                    if (mSwipeRefreshHelper.isLoadingMore()) {
                        mSwipeRefreshHelper.loadMoreComplete(true);
                    }
                    // 30 rows leave load-more on; 12 rows mean the last page, so it turns off.
                    mSwipeRefreshHelper.setLoadMoreEnable(w_result.Zzalbes.size() < LOAD_PAGINATION_SIZE ? false : true);



                } else {
                    // Still redraws, so a list cleared before the request now shows as empty.
                    m_zzalListAdapter.notifyDataSetChanged();
                    mSwipeRefreshHelper.refreshComplete();
                    if (mSwipeRefreshHelper.isLoadingMore()) {
                        mSwipeRefreshHelper.loadMoreComplete(false);
                    }
                    // An empty page means nothing follows, so load-more is turned off.
                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                // The toast shows even for a stale request; only the indicator reset below is
                // skipped.
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
                if (w_nRequestSeq != m_nZzalsRequestSeq) {
                    return;
                }
                mSwipeRefreshHelper.refreshComplete();
                if (mSwipeRefreshHelper.isLoadingMore()) {
                    mSwipeRefreshHelper.loadMoreComplete(true);
                }
            }
        });
    }

    /**
     * Fetches the banner list with the user's sex; only the first banner image is loaded into
     * iv_board.
     */
    private void initBanner() {
        // Cleared before the request, so each call holds only that call's banners.
        m_arrBannerImages.clear();
        m_app.getNet().getBannerList(getContext(), 1, m_app.getMe().Sex, 4, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetBannerResult w_result = (Net.GetBannerResult) p_result;

                m_arrBannerImages.addAll(w_result.Banners);
                if (m_arrBannerImages.size() > 0) {
                    // With no banners, the image view keeps its layout default.
                    Glide.with(getContext()).load(m_arrBannerImages.get(0).imageUrl).into(iv_board);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });


    }
    /**
     * Drag-tracking state shared with the grid's touch listener in initUI.
     */
    boolean firstDragFlag = true;
    boolean motionFlag = true;

    boolean dragFlag = false;
    float startYPosition = 0;
    float endYPosition = 0;

    /**
     * Fetches recommended photos for the user's location into the strip.
     */
    private void getRealtimelist() {
        // Empties the strip at once; the reply clears it again before filling, so it never holds
        // two result sets.
        m_lstRealTime.clear();
        m_adapter.notifyDataSetChanged();
        m_app.getNet().getRecommendsPhoto(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetZzalbesResult w_result = (Net.GetZzalbesResult) p_result;
                m_lstRealTime.clear();
                m_lstRealTime.addAll(w_result.Zzalbes);
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Called when the event popup closes with its checkbox ticked; the success reply is ignored
     * and failures show a toast.
     */
    private void setPhotoEventPopup() {
        m_app.getNet().setPhotoEventShow(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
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
     * The reply gives RegTime; the popup opens when more than 86400000 ms (24 hours) have passed
     * or the day of the month differs.
     */
    private void getPhotoEventPopup() {
        m_app.getNet().getPhotoEventShow(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.PhotoEventShowResult w_result = (Net.PhotoEventShowResult) p_result;

                Date curDate = new Date();
                // Date.getDate returns the day of the month, so 23:00 yesterday and 01:00 today
                // are only 2 hours apart, but 14 != 15 still opens the popup.
                int reg = w_result.RegTime.getDate();
                int cur = curDate.getDate();

                if ((curDate.getTime() - w_result.RegTime.getTime()) > 86400000)
                    showEnentPopup(true);
                else if (reg != cur)
                    showEnentPopup(true);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Passes isCheckShow to the dialog; true for the automatic open and false for a banner tap.
     */
    private void showEnentPopup(boolean isCheckShow) {
        final PhotoEventDialog dialog = new PhotoEventDialog(m_mainActivity, isCheckShow, new PhotoEventDialog.PhotoEventDialogListener() {
            @Override
            public void onClose(boolean isChecked) {
                // Only a close with the box checked reports back to the server.
                if (isChecked) {
                    setPhotoEventPopup();
                }
            }
        });

        dialog.show();

    }


    /**
     * Adapter for the recommended strip; it reads the same ArrayList the fragment fills, so it
     * needs no copy or setter.
     */
    class RealtimeListAdater extends BaseAdapter {
        private MilktalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<ZzalInfo> m_lstRealTime;

        public RealtimeListAdater(Context p_context, ArrayList<ZzalInfo> p_lstRealtime) {
            // Uses the application context, which Glide loads images with below.
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstRealTime = p_lstRealtime;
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
            // The row position serves as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given; the child views are looked up again each
            // time.
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_real_time_photo_list, viewGroup, false);
            }
            ZzalInfo w_ZzalInfo = m_lstRealTime.get(i);

            ImageView niv_user = (ImageView) view.findViewById(R.id.niv_user);
            ImageView iv_Busy = (ImageView) view.findViewById(R.id.iv_busy);
            TextView tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
            TextView tv_point = (TextView) view.findViewById(R.id.tv_point);
            ImageView iv_polygon = (ImageView) view.findViewById(R.id.iv_polygon);
            // Prefers the item's own image when ImageUrl is not null, not empty and not one space;
            // else it shows the poster's profile image.
            if (w_ZzalInfo.ImageUrl != null && !w_ZzalInfo.ImageUrl.isEmpty() && !w_ZzalInfo.ImageUrl.equals(" ")) {
                // ImageCheck 0 shows a checking placeholder instead of the real image.
                if (w_ZzalInfo.ImageCheck == 0)
                {
                    Glide.with(m_app).load(R.drawable.ic_image_checking_right).into(niv_user);
                }
                else
                {
                    Glide.with(m_app).load(w_ZzalInfo.ImageUrl).into(niv_user);
                }
            }
            else {
                // Profile status 0 shows the checking placeholder, 2 a default picture chosen by
                // Sex (0 selects the first), and any other value loads PhotoURL.
                if (w_ZzalInfo.UserInfo.ProfileCheckStatus == 0)
                {
                    Glide.with(m_app).load(R.drawable.ic_image_checking_right).into(niv_user);
                }
                else if (w_ZzalInfo.UserInfo.ProfileCheckStatus == 2)
                {
                    Glide.with(m_app).load(w_ZzalInfo.UserInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right).into(niv_user);
                }
                else
                {
                    Glide.with(m_app).load(w_ZzalInfo.UserInfo.PhotoURL).into(niv_user);
                }
            }
            // The busy icon is always hidden in this strip.
            iv_Busy.setVisibility(View.GONE);

            // The first three positions get rank badges and fixed labels: 0 shows "5,000", 1
            // "3,000", 2 "1,000".
            switch (i) {
                case 0:
                    iv_polygon.setImageResource(R.drawable.photo_icon_1st);
                    tv_point.setText("5,000");
                    break;
                case 1:
                    iv_polygon.setImageResource(R.drawable.photo_icon_2nd);
                    tv_point.setText("3,000");
                    break;
                case 2:
                    iv_polygon.setImageResource(R.drawable.photo_icon_3rd);
                    tv_point.setText("1,000");
                    break;
                default:
                    // Clears the badge and label, because a recycled row may still hold one from
                    // positions 0 to 2.
                    iv_polygon.setImageDrawable(null);
                    tv_point.setText("");
                    break;
            }


            return view;
        }
    }
}

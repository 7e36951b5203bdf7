/*
 * Shows recent conversations from the local database and keeps the list current. The view is built
 * in initUI, then reloaded on resume, on each friend-filter toggle, every three seconds by a
 * handler loop, and when the messaging screen returns. When the view is built, it checks each
 * listed peer with the server, one request at a time: it removes messages for some statuses,
 * refreshes stored profiles for the rest, and rereads the list after the last entry. Vertical
 * drags on the list show or hide the main activity's floating charge button. Two confirmation
 * dialogs drive mark-all-read and delete-all, and both come back through onAlertDialog_Ok.
 */
package com.dalvolor.talk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.RecentMessageInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MessagingActivity;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.listadapter.RecentMessageListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageFragment extends Fragment implements AlertDialogFragment.OnAlertDialog_ActionListener {

    /**
     * Request code given to startActivityForResult when a conversation is opened; onActivityResult
     * matches it before refreshing.
     */
    private static final int MESSAGING_ACTIVITY_CALL = 1;
    /**
     * Holds the instance most recently built by newInstance; onDetach clears it only if it still
     * points at the detaching instance, so a newer instance's reference is kept.
     */
    private static MessageFragment m_fragment= null;

    /**
     * Records the new fragment in m_fragment; instances built directly through the public
     * constructor are not recorded.
     */
    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        m_fragment = fragment;

        return fragment;
    }

    public MessageFragment() {
    }


    private MilktalkApplication                 m_app;
    private MainActivity m_mainActivity;
    /**
     * After the adapter is built on it, this list is refilled with clear and addAll, then
     * notifyDataSetChanged is called.
     */
    private ArrayList<RecentMessageInfo>        m_lstRecentMessages = new ArrayList<>();
    private RecentMessageListAdapter            m_adapter;

    private ListView                            m_lvRecentMessages;
    private TextView                            m_txtFriendToggleBtn;

    private Handler                             m_hRecentMessagesUpdateHandler = null;
    /**
     * In seconds; multiplied by 1000 for the handler delay, so 3 gives 3000 ms.
     */
    private static final int                            RECENT_MESSAGES_UPDATE_INTERVAL = 3;

    /**
     * Passed to getRecentMessages to choose which conversations to load; initData resets it to
     * false on every attach.
     */
    private boolean                             m_bFriendToggled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View w_view = inflater.inflate(R.layout.fragment_message, container, false);


        initUI(w_view);







        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The fragment can only attach to a MainActivity; any other host fails this cast with a
        // ClassCastException.
        m_mainActivity = (MainActivity) activity;
        m_app = (MilktalkApplication) activity.getApplicationContext();
        // onAttach runs before onCreateView, so the toggle is already false when initUI reads it.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // m_adapter is set in initUI during onCreateView, which runs before onResume, so the
        // adapter exists here.
        updateRecentMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The handler only ever posts what 0, so removing it ends the three-second loop;
        // handleMessage reposts before it updates.
        m_hRecentMessagesUpdateHandler.removeMessages(0);
        if (m_fragment == this) m_fragment = null;
    }

    /**
     * 각종 DATA 들을 초기화한다.
     */
    private void initData() {
        m_bFriendToggled = false;
    }

    /**
     * 주어진 _view 를 기초로 하여 UI 들을 초기화한다.
     * @param p_view
     */
    private void initUI(View p_view) {

        // Reads the background_show flag, defaulting to false, into the static is_snow_show that
        // the next lines test.
        SharedPreferences pref = m_app.getSharedPreferences("Milk_Prefs", Context.MODE_PRIVATE);
        PrefMgr m_pref = new PrefMgr(pref);
        MilktalkApplication.is_snow_show = m_pref.getBoolean("background_show", false);

        ImageView iv_background = (ImageView) p_view.findViewById(R.id.iv_background);

        if (m_app.is_snow_show){
            iv_background.setVisibility(View.VISIBLE);
            Glide.with(m_app).load(R.drawable.snow).into(iv_background);
        }else{
            iv_background.setVisibility(View.GONE);
        }

        m_lvRecentMessages = (ListView)p_view.findViewById(R.id.lv_recent_messages);
        m_txtFriendToggleBtn = (TextView) p_view.findViewById(R.id.friendToggleBtn);
        m_txtFriendToggleBtn.setTextColor(getResources().getColor(m_bFriendToggled ? R.color.sub_tab_btn_color_on : R.color.sub_tab_btn_color_off));
        m_txtFriendToggleBtn.setText(m_bFriendToggled ? "전체쪽지" : "친구쪽지");

        m_txtFriendToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_bFriendToggled = !m_bFriendToggled;

                m_txtFriendToggleBtn.setTextColor(getResources().getColor(m_bFriendToggled ? R.color.sub_tab_btn_color_on : R.color.sub_tab_btn_color_off));
                m_txtFriendToggleBtn.setText(m_bFriendToggled ? "전체쪽지" : "친구쪽지");

                updateRecentMessages();
            }
        });

        // Replaces the field with a fresh query result, and the adapter below is built on that
        // object.
        m_lstRecentMessages = m_app.getDbManager().getRecentMessages(m_bFriendToggled);
        m_adapter = new RecentMessageListAdapter(m_app, m_lstRecentMessages);
        m_lvRecentMessages.setAdapter(m_adapter);

        m_mainActivity.showFloatingChargeBtn(true,"Message");


        m_lvRecentMessages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The first MOVE records the start Y and UP records the end Y. A drift over 10 px
                // hides or shows the charge button: start 300 and end 250 is an upward move of 50,
                // so the button hides. Returning false lets the list scroll and click normally.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragFlag = true;
                        if (firstDragFlag) {
                            startYPosition = motionEvent.getY();
                            firstDragFlag = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        endYPosition = motionEvent.getY();

                        firstDragFlag = true;
                        if(dragFlag){
                            if (startYPosition > endYPosition) {
                                if (startYPosition - endYPosition > 10)
                                    m_mainActivity.showFloatingChargeBtn(false,"Message");

                            } else if (startYPosition < endYPosition) {
                                if (endYPosition - startYPosition > 10)
                                    m_mainActivity.showFloatingChargeBtn(true,"Message");
                            }
                        }
                        // Resets the gesture state so the next MOVE records a new start position.
                        startYPosition = 0;
                        endYPosition = 0;
                        motionFlag =false;
                        dragFlag = false;
                        break;
                }
                return false;
            }
        });

        // Starts the sequential server check of every listed peer, once per view creation.
        checkMessageList();


        m_lvRecentMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RecentMessageInfo w_messageInfo = m_lstRecentMessages.get(i);


                // Shows the limit toast only for a same-sex peer who is not "관리자" and whose
                // message is not a received one starting with the gift prefix. A received gift
                // notice from a same-sex peer still opens the conversation.
                if (!w_messageInfo.MessageInfo.PeerUser.NickName.equals("관리자") &&
                        (!w_messageInfo.MessageInfo.Message.startsWith("포토 포인트 선물전송") ||
                                w_messageInfo.MessageInfo.IsSent) &&
                        m_app.getMe().Sex == w_messageInfo.MessageInfo.PeerUser.Sex) {
                    Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                } else {
                    Intent w_i = new Intent(m_mainActivity, MessagingActivity.class);
                    // The cast requires RecentMessageInfo to be Serializable; otherwise it throws
                    // a ClassCastException at runtime.
                    w_i.putExtra("RecentMessageInfo", (Serializable) m_lstRecentMessages.get(i));
                    startActivityForResult(w_i, MESSAGING_ACTIVITY_CALL);

                    m_app.clearNotification();
                }

            }
        });

        //  쪽지 update 설정
        m_hRecentMessagesUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reposts before updating, so the refresh repeats every 3000 ms until onDetach
                // removes the pending message.
                m_hRecentMessagesUpdateHandler.sendEmptyMessageDelayed(0, RECENT_MESSAGES_UPDATE_INTERVAL * 1000);

                updateRecentMessages();
            }
        };
        m_hRecentMessagesUpdateHandler.sendEmptyMessageDelayed(0, RECENT_MESSAGES_UPDATE_INTERVAL * 1000);



        //  버튼 설정
        TextView w_txtRemoveAll = (TextView)p_view.findViewById(R.id.deleteAllBtn);
        TextView w_txtReadAll = (TextView)p_view.findViewById(R.id.confirmAllBtn);

        //  모두삭제 눌렀을때
        //  삭제 확인 Dialog 표시
        w_txtRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialogs are assigned at the end of initUI, which returns before any click
                // can arrive, so they are non-null here.
                m_dlgRemoveAllConfirm.show(
                        "모두삭제",
                        "모든 쪽지를 삭제하시겠습니까?\n\n쪽지를 삭제하면 상대방 쪽지함에서도 삭제됩니다.",
                        getFragmentManager());
            }
        });
        //  모두읽음 눌렀을때
        //  읽음처리 확인 Dialog 표시
        w_txtReadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_dlgReadAllConfirm.show(
                        "모두읽음",
                        "모든 쪽지를 읽음처리 하시겠습니까?",
                        getFragmentManager());
            }
        });

        //  Dialog Fragment 들 초기화
        m_dlgReadAllConfirm = AlertDialogFragment.newInstance(this);
        m_dlgReadAllConfirm.setCancelable(false);
        m_dlgRemoveAllConfirm = AlertDialogFragment.newInstance(this);
        m_dlgRemoveAllConfirm.setCancelable(false);
    }

    private void checkMessageList() {
        if (m_lstRecentMessages.size() > 0) {
            checkMessageList_one(0);
        }
    }
    /**
     * Each request for the next index is sent only from the previous callback, so lookups never
     * overlap. With three entries the order is 0, 1, 2, and then the list is reread.
     */
    private void checkMessageList_one(final int index) {
        if (index < m_lstRecentMessages.size()) {
            final RecentMessageInfo w_info = m_lstRecentMessages.get(index);
            m_app.getNet().getUserInfo(m_mainActivity, m_lstRecentMessages.get(index).MessageInfo.PeerUser.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
                    // Peers with status 2, 6 or 7 have their local conversation deleted; every
                    // other status refreshes the stored profile.
                    if (w_result.UserInfo.UserStatus == 2 ||
                            w_result.UserInfo.UserStatus == 7 ||
                            w_result.UserInfo.UserStatus == 6) {

                        // Uses the entry captured before the request, because polling may refill
                        // the list while the request is pending.
                        m_app.getDbManager().removeAllMessagesWithUser(w_info.MessageInfo.PeerUser);

                    } else {
                        // Bounds are checked again because the list may have been refilled, and
                        // possibly shortened, during the request.
                        if (index < m_lstRecentMessages.size()) {
                            // Copies the server profile into the listed peer, then persists it so
                            // later database reads return the new details.
                            m_lstRecentMessages.get(index).MessageInfo.PeerUser.copy(w_result.UserInfo);

                            m_app.getDbManager().saveUserInfo(w_result.UserInfo);
                        }
                    }

                    // After the last index, rereads from the database so that removals and profile
                    // updates show in the list.
                    if (index == m_lstRecentMessages.size() - 1) {
                        m_lstRecentMessages.clear();
                        m_lstRecentMessages.addAll(m_app.getDbManager().getRecentMessages(m_bFriendToggled));
                        m_adapter.notifyDataSetChanged();
                    } else {
                        checkMessageList_one(index + 1);
                    }
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    // A failed lookup keeps the stored messages and moves on to the next peer.

                    if (index == m_lstRecentMessages.size() - 1) {
                        m_lstRecentMessages.clear();
                        m_lstRecentMessages.addAll(m_app.getDbManager().getRecentMessages(m_bFriendToggled));
                        m_adapter.notifyDataSetChanged();
                    } else {
                        checkMessageList_one(index + 1);
                    }
                }
            });
        }
    }

    /**
     * Touch-gesture state for the list listener; firstDragFlag true means the next MOVE records
     * the start Y.
     */
    boolean firstDragFlag = true;
    boolean motionFlag = true;
    boolean dragFlag = false;
    float startYPosition = 0;
    float endYPosition = 0;

    /**
     * 최근쪽지 ListView 및 Adapter 를 초기화한다.
     */
    private void initRecentMessagesList() {
        m_lstRecentMessages.clear();
        m_lstRecentMessages.addAll(m_app.getDbManager().getRecentMessages(m_bFriendToggled));
        m_adapter = new RecentMessageListAdapter(m_app, m_lstRecentMessages);
        m_lvRecentMessages.setAdapter(m_adapter);
    }

    /**
     * 쪽지리스트를 최신화한다.
     */
    private void updateRecentMessages() {
        // Needs m_adapter, so it can only run after initUI has built the view.
        m_lstRecentMessages.clear();
        m_lstRecentMessages.addAll(m_app.getDbManager().getRecentMessages(m_bFriendToggled));
        m_adapter.notifyDataSetChanged();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Activity.RESULT_OK || requestCode == MESSAGING_ACTIVITY_CALL) {
            m_mainActivity.updateUnreadMessageNumber();
            updateRecentMessages();
        }
    }


    private AlertDialogFragment m_dlgReadAllConfirm, m_dlgRemoveAllConfirm;


    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_dlg) {
        // Matched by reference; any dialog other than the read-all one is treated as delete-all.
        if (p_dlg == m_dlgReadAllConfirm) {
            m_app.getDbManager().readAllMessages();
            updateRecentMessages();
            m_mainActivity.updateUnreadMessageNumber();
        } else {
            m_app.getDbManager().removeAllMessages();

            // The database is already cleared, but the in-memory list still holds the old entries
            // until updateRecentMessages, so every former peer is sent "쪽지 삭제" when an XMPP
            // endpoint exists.
            for (int i = 0; i < m_lstRecentMessages.size(); i++) {
                if (m_app.getXmppEndPoint() != null)
                    m_app.getXmppEndPoint().sendMessageText(m_lstRecentMessages.get(i).MessageInfo.PeerUser, "쪽지 삭제");
            }

            updateRecentMessages();
            m_mainActivity.updateUnreadMessageNumber();
        }
    }

    /**
     * Both dialogs are non-cancelable, so cancel arrives only from the dialog's own button and
     * changes nothing.
     */
    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_dlg) {
    }

}

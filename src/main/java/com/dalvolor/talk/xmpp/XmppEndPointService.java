/*
 * Keeps the signed-in user's XMPP connection running in the background and turns incoming messages
 * into database rows, balance updates, status-bar notifications and actions on the call screens.
 * onStartCommand waits on a worker thread until the application has created its endpoint, connects
 * with the user id and device id, and on success registers this service as a messaging listener.
 * onBind and onRebind instead start a handler loop that retries endpoint creation and connection
 * once a second. The endpoint then calls the four onNewMessage callbacks, which compare the
 * endpoint's open-conversation state with the sender to store a message as read or unread and to
 * decide whether to notify. onDestroy disconnects, unregisters and stops the retry loop.
 */
package com.dalvolor.talk.xmpp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.MessageInfo.MessageStatus;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.db.DBManager;
import com.dalvolor.talk.ui.DirectVideoMsgActivity;
import com.dalvolor.talk.ui.DirectVoiceMsgActivity;
import com.dalvolor.talk.ui.JewelReceivedPopup;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MyVideoChatActivity;
import com.dalvolor.talk.ui.MyVoiceChatActivity;
import com.dalvolor.talk.util.Util;

/**
 * The service adds itself to the endpoint's listener list only after a doConnect call returns
 * true, so the callbacks below start arriving only after a successful connection.
 */
public class XmppEndPointService extends Service implements MessagingListener {
    private static final String TAG = "XmppEndPointService";
    /*
     * variables
     */
    private MilktalkApplication m_app = null;
    /**
     * Set only after a successful doConnect; onDestroy relies on it being non-null to know there
     * is a connection to close and a listener to remove.
     */
    private XmppEndPoint m_xmppEndpoint = null;
    /**
     * Created in onStartCommand, which runs on the main thread, so runnables posted through it run
     * on the main thread. It stays null until the first onStartCommand.
     */
    private Handler m_hUIThread = null;
    /**
     * Passed as the type argument of the notification helpers. Only LOGIN_ARLARM changes their
     * output, setting the login-alert title and the "LikeAlarmMessage" extra; every other value
     * gives the app-name title and the "NewMessage" extra.
     */
    public static int OTHER_ARLARM = -1;
    public static int LOGIN_ARLARM = 0;
    public static int PHOTO_FAVOR_ARLARM = 1;
    public static int MESSAGE_FAVOR_ARLARM = 2;
    public static int SEND_PHOTO_ARLARM = 3;
    public static int NO_EXIST_ARLARM = 4;
    public static int VIDEO_CALL_END = 5;
    public static int VIDEO_CALL_ALARM = 6;
    public static int VOICE_CALL_END = 7;
    public static int VOICE_CALL_ALARM = 8;
    /**
     * 서비스 시작 시 딜레이 주고 리커넥 하는 핸들러
     */
    Handler m_appLoginHandler = new Handler()
    {
        // Each message runs one step of a self-rescheduling loop. Every branch queues message 0
        // again after 1000 ms, so once started the loop runs until onDestroy removes its messages.
        // Because the handler is built with the no-argument constructor during field
        // initialization, these steps run on the thread that created the service.
        @Override
        public void handleMessage(Message msg)
        {
            // With no endpoint yet, this pass only asks the application to create one and leaves
            // connecting to the next pass a second later.
            if (m_app.getXmppEndPoint() == null)
            {
                m_app.initXmppEndPoint();
                sendEmptyMessageDelayed(0, 1000);
            }
            else if (m_app.isXmppConnected() == false)
            {
                // Runs only while the application reports the endpoint as disconnected, so a lost
                // connection is retried every second until isXmppConnected turns true.
                boolean w_bSuccess = m_app.getXmppEndPoint()
                        .doConnect(String.valueOf(m_app.getMe().UserId), Util.getDeviceId(m_app));
                if(!w_bSuccess) {
                    m_hUIThread.post(new Runnable() {
                        public void run() {
                        }
                    });
                }
                else {
                    // 재접속 후 접속핸들러 살려주기
                    m_xmppEndpoint = m_app.getXmppEndPoint();
                    // Registered at position 0 of the endpoint's listener list, then the
                    // open-conversation state is cleared, so later messages count as unread until
                    // the UI sets a conversation again.
                    m_xmppEndpoint.addMessagingListenerAt(0, XmppEndPointService.this);
                    m_xmppEndpoint.setMessageReading(false, null);
                }

                // Rescheduled whatever the outcome, so a failed attempt is simply retried on the
                // next tick.
                sendEmptyMessageDelayed(0, 1000);
            }
            else {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    /*
     * interfaces to xmpp
     */
    @Override
    public IBinder onBind(Intent p_intent)
    {
        // Binding only starts the reconnect loop. The null return gives clients no interface to
        // call.
        m_appLoginHandler.sendEmptyMessage(0);
        return null;
    }

    @Override
    public boolean onUnbind(Intent p_intent)
    {

        return false;
    }

    @Override
    public void onRebind(Intent p_intent)
    {
        // Restarts the reconnect loop, the same as onBind.
        m_appLoginHandler.sendEmptyMessage(0);
    }

    @Override
    public int onStartCommand(Intent p_intent, int p_nFlags, int p_nServiceId)
    {
        super.onStartCommand(p_intent, p_nFlags, p_nServiceId);
        // A new main-thread handler is made on every start, replacing the previous one.
        m_hUIThread = new Handler();

        // The application object holds the endpoint, the database manager and the signed-in user's
        // profile that the rest of the service reads.
        m_app = (MilktalkApplication) getApplicationContext();
        // Connecting is attempted only for a valid stored user. Without one the service just logs
        // and stays sticky with nothing connected.
        if (m_app != null && m_app.getMe() != null && m_app.getMe().isValid() == true)
        {
            // The wait and the connect run off the main thread. The loop polls every 100 ms until
            // the application has created the endpoint.
            Thread w_thread = new Thread() {
                public void run() {
                    while (m_app.getXmppEndPoint() == null) {
                        try {
                            Thread.sleep(100);
                        }
                        catch (Exception e) {
                        }
                    }
                    Log.d("XMPPConnection", "==============================================doConnect : ");
                    boolean w_bSuccess = m_app.getXmppEndPoint()
                            .doConnect(String.valueOf(m_app.getMe().UserId), Util.getDeviceId(m_app));
                    if(!w_bSuccess) {
                        m_hUIThread.post(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                    else {
                        // On success the endpoint is stored and the service is registered as a
                        // listener, the same steps the handler loop and checkconnect take.
                        m_xmppEndpoint = m_app.getXmppEndPoint();
                        m_xmppEndpoint.addMessagingListenerAt(0, XmppEndPointService.this);
                        m_xmppEndpoint.setMessageReading(false, null);
                    }
                }
            };
            w_thread.start();
        }
        else                                                                // 등록된 유저정보가 없네요.
            Log.i(TAG, "onStartCommand() : 등록된 유저정보가 없습니다.");
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, which repeats the wait-and-connect sequence.
        return START_STICKY;
    }

    /**
     * Starts the one-second reconnect loop from its first step.
     */
    private void startReconnect(){
        m_appLoginHandler.sendEmptyMessage(0);
    }

    /**
     * One connection attempt on the caller's thread, with the same success steps as the other
     * paths. It expects m_app and the application's endpoint to be set, so it can only run after
     * onStartCommand and after the endpoint has been created.
     */
    public void checkconnect(){
        boolean w_bSuccess = m_app.getXmppEndPoint()
                .doConnect(String.valueOf(m_app.getMe().UserId), Util.getDeviceId(m_app));
        if(!w_bSuccess) {
            m_hUIThread.post(new Runnable() {
                public void run() {
                }
            });
        }
        else {
            m_xmppEndpoint = m_app.getXmppEndPoint();
            m_xmppEndpoint.addMessagingListenerAt(0, this);
            m_xmppEndpoint.setMessageReading(false, null);
        }
    }

    @Override
    public void onDestroy()
    {
        // Skipped when no connection ever succeeded. Otherwise the service disconnects first, then
        // unregisters and clears the open-conversation state so no callback reaches it afterwards.
        if (m_app != null && m_xmppEndpoint != null)
        {
            m_xmppEndpoint.doDisconnect();
            m_xmppEndpoint.removeMessagingListener(this);
            m_xmppEndpoint.setMessageReading(false, null);
        }
        // Drops every pending loop message so the handler does not keep reconnecting after the
        // service is gone.
        m_appLoginHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The sender is saved first, and a failed save drops the message entirely. The content is then
     * matched by exact text or by prefix in a fixed order, so earlier prefixes win.
     */
    @Override
    public void onNewMessageText(UserInfo p_fromUserInfo, String p_strContent)
    {
        DBManager w_db = m_app.getDbManager();
        boolean w_bSuccess = w_db.saveUserInfo(p_fromUserInfo);
        if (w_bSuccess == true)
        {
            // This exact control text deletes the whole stored conversation with the sender and
            // stores nothing. Texts containing the login-notice phrase are ignored.
            if(p_strContent.equals("쪽지 삭제")){
                m_app.getDbManager().removeAllMessagesWithUser(p_fromUserInfo);
            }
            else if(p_strContent.contains("님이 접속하였습니다.")){

            }
            else {

                MessageStatus w_status;
                // Read only when the endpoint reports an open conversation and its peer's UserId
                // equals the sender's; any other case, including no open conversation, gives
                // Unread.
                if (m_app.getXmppEndPoint().getMessageReading() == true && m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId)
                    w_status = MessageStatus.MessageStatus_Read;
                else
                    w_status = MessageStatus.MessageStatus_Unread;

                // All special handling runs only for Unread. A text from the peer of the open
                // conversation, even a gift text, goes to the else branch and is only stored as
                // read, so its amount is not added to the balance.
                if (w_status == MessageStatus.MessageStatus_Unread) {
                    int w_point;
                    if (p_strContent.startsWith("포토 포인트 선물전송"))//포인트수신
                    {
                        // The raw text is stored before parsing, so the row exists even if the
                        // amount below fails to parse.
                        w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                        String w_msg = p_strContent;
                        w_msg = w_msg.replace("포토 포인트 선물전송", "");
                        // Removing the prefix must leave a bare integer. For example, the prefix
                        // followed by "50" leaves "50", and Points grows by 50. Leftover spaces or
                        // other text make parseInt throw NumberFormatException out of this
                        // callback.
                        w_point = Integer.parseInt(w_msg);
                        notifyNewMessage_s(String.format("포토에서 %d포인트를 선물받았습니다.", w_point), PHOTO_FAVOR_ARLARM);
                        // The new balance is changed in memory, then saved, then the main screen's
                        // balance display is refreshed if that screen is registered.
                        m_app.getMe().Points += w_point;
                        m_app.getMe().save(getApplicationContext());
                        if (m_app.g_mainActivity != null)
                            m_app.g_mainActivity.showPointCash();
                    }
                    else if (p_strContent.startsWith("쪽지 포인트 선물전송"))//포인트수신
                    {
                        // Same steps as the photo gift, with a shorter notice and
                        // MESSAGE_FAVOR_ARLARM as the type.
                        w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                        String w_msg = p_strContent;
                        w_msg = w_msg.replace("쪽지 포인트 선물전송", "");
                        w_point = Integer.parseInt(w_msg);
                        notifyNewMessage_s(String.format("%d포인트를 선물받았습니다.", w_point), MESSAGE_FAVOR_ARLARM);
                        m_app.getMe().Points += w_point;
                        m_app.getMe().save(getApplicationContext());
                        if (m_app.g_mainActivity != null)
                            m_app.g_mainActivity.showPointCash();
                    }
                    else if(p_strContent.startsWith("보석 선물전송"))
                    {
                        w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                        String w_msg = p_strContent;
                        w_msg = w_msg.replace("보석 선물전송", "");
                        // The jewel amount is parsed the same way as the point gifts, but this row
                        // is written before the parse and no status-bar notification follows.
                        int w_jewel = Integer.parseInt(w_msg);
                        m_app.getMe().Jewel += w_jewel;
                        m_app.getMe().save(getApplicationContext());

                        if (m_app.g_mainActivity != null)
                            m_app.g_mainActivity.showPointCash();

                        //Notify popup
                        Intent _intent = new Intent(XmppEndPointService.this, JewelReceivedPopup.class);
                        _intent.putExtra("user", p_fromUserInfo);
                        _intent.putExtra("jewels", w_jewel);
                        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Log.e("video_call----", "FLAG_ACTIVITY_NEW_TASK");
                        startActivity(_intent);
                    }
                    else if (p_strContent.startsWith("영상채팅종료"))//영상채팅종료
                    {
                        w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                        // The call-end text is split on spaces, and its second token is the call
                        // length, converted to an int by Util.getSeccondFronTimeString.
                        String[] w_temp = p_strContent.split(" ");
                        if(w_temp.length > 1){
                            int w_ntime = Util.getSeccondFronTimeString(w_temp[1]);
                            // The toast appears only when the length is over 10 and the user's Sex
                            // is 1. It shows length × 10, so 30 gives "300". It only displays the
                            // figure and changes no stored balance.
                            if(w_ntime > 10 && m_app.getMe().Sex == 1) {
                                Toast.makeText(XmppEndPointService.this, String.format("%d캐시가 적립되었습니다.", w_ntime * 10), Toast.LENGTH_SHORT).show();
                            }
                        }
                        notifyNewMessage_s(p_strContent, VIDEO_CALL_END);
                    }
                    else if (p_strContent.startsWith("부재중 영상채팅 요청이 왔습니다.")) // 메시지 저장
                    {
                        // A missed-video-request text is stored without a notification.
                        w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                    }
                    else if (p_strContent.startsWith("음성채팅종료"))//음성채팅종료
                    {
                        // Mirrors the video call-end branch for voice, but the toast shows length
                        // × 5, so 30 gives "150".
                        w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                        String[] w_temp = p_strContent.split(" ");
                        if(w_temp.length > 1){
                            int w_ntime = Util.getSeccondFronTimeString(w_temp[1]);
                            if(w_ntime > 10 && m_app.getMe().Sex == 1) {
                                Toast.makeText(XmppEndPointService.this, String.format("%d캐시가 적립되었습니다.", w_ntime * 5), Toast.LENGTH_SHORT).show();
                            }
                        }
                        notifyNewMessage_s(p_strContent, VOICE_CALL_END);
                    }
                    else if (p_strContent.startsWith("부재중 영상채팅 요청이 왔습니다.")) // 메시지 저장
                    {
                        w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                    }
                    else{
                        // Any other text is stored as received. The parameter is then overwritten
                        // with a notice built from the sender's nickname and age, which is used
                        // only for the notification.
                        w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                        p_strContent = String.format("%s(%d세)님께 쪽지가 왔습니다." , p_fromUserInfo.NickName,p_fromUserInfo.Age);
                        notifyNewMessage_s(p_strContent, OTHER_ARLARM);
                    }
                }
                else
                {
                    // A text from the open conversation's peer is stored as read.
                    w_db.insertMessage(p_fromUserInfo, false, p_strContent, false, w_status.ordinal());
                }
            }
        }
    }

    /**
     * Follows the text path: save the sender, decide read or unread from the open conversation,
     * store the row with the image flag true and the URL as content, and notify only when it is
     * unread.
     */
    @Override
    public void onNewMessageImage(UserInfo p_fromUserInfo, String p_strImageUrl)
    {
        DBManager w_db = m_app.getDbManager();
        boolean w_bSuccess = w_db.saveUserInfo(p_fromUserInfo);

        if (w_bSuccess == true)
        {
            MessageStatus w_status;
            if (m_app.getXmppEndPoint().getMessageReading() == true && m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId)
                w_status = MessageStatus.MessageStatus_Read;
            else
                w_status = MessageStatus.MessageStatus_Unread;
            w_db.insertMessage(p_fromUserInfo,
                    false,
                    p_strImageUrl,
                    true,
                    w_status.ordinal());

            if (w_status == MessageStatus.MessageStatus_Unread)
                notifyNewMessage_s("상대방이 사진을 전송하였습니다.", SEND_PHOTO_ARLARM);
        }
    }

    @Override
    public void onNewMessageVideo(UserInfo p_fromUserInfo, String p_strContent)
    {
        // Short control codes act on the current top activity. Anything else is taken as a call
        // request whose second "_"-separated field is the room's creation time in milliseconds.
        Log.e("video_call----", p_strContent);
        if("0".equals(p_strContent) || "100".equals(p_strContent))
        {
            // "0" ends an ongoing video chat screen. "100" matches the outer test but triggers
            // nothing.
            if("0".equals(p_strContent)) {
                Activity activity = ActivityUtils.getTopActivity();
                if(activity != null) {
                    String w_class = activity.getLocalClassName();
                    // getLocalClassName gives the activity's name relative to the package, so a
                    // substring test identifies the screen. The second getTopActivity call is cast
                    // on the assumption that it returns the same activity.
                    if(w_class.contains("MyVideoChatActivity")){
                        MyVideoChatActivity w_Activity = (MyVideoChatActivity)ActivityUtils.getTopActivity();
                        w_Activity.disconnect();
                    }
                }
            }
        }
        else if("cancel_001".equals(p_strContent))
        {
            Activity activity = ActivityUtils.getTopActivity();
            if(activity != null) {
                String w_class = activity.getLocalClassName();
                if (w_class.contains("DirectVideoMsgActivity")) {
                    DirectVideoMsgActivity w_Activity = (DirectVideoMsgActivity) ActivityUtils.getTopActivity();
                    // cancel_001 closes an incoming-request screen when it is on top.
                    w_Activity.OnConnectCancel();
                }
            }
        }
        else if("cancel_002".equals(p_strContent))
        {
            Toast.makeText(XmppEndPointService.this, "상대방의 포인트가 부족하여 영상채팅을 진행할 수 없습니다.", Toast.LENGTH_SHORT).show();
            // cancel_002 tests with instanceof instead of the class name, and the toast is shown
            // even if no chat screen is on top.
            MyVideoChatActivity w_Activity = ActivityUtils.getTopActivity() instanceof MyVideoChatActivity ? (MyVideoChatActivity)ActivityUtils.getTopActivity() : null;
            if(w_Activity != null){
                w_Activity.disconnect();
            }
        }
        else if("cancel_003".equals(p_strContent))
        {
            Toast.makeText(XmppEndPointService.this, "상대방이 영상채팅 요청을 거절하였습니다.", Toast.LENGTH_SHORT).show();
            Activity activity = ActivityUtils.getTopActivity();
            if(activity != null) {
                String w_class = activity.getLocalClassName();
                if(w_class.contains("MyVideoChatActivity")){
                    MyVideoChatActivity w_Activity = (MyVideoChatActivity)ActivityUtils.getTopActivity();
                    w_Activity.disconnect();
                }
            }
        }
        else if("cancel_004".equals(p_strContent))
        {
            // cancel_004 only shows a toast and leaves any open screen alone. "1004" is ignored.
            Toast.makeText(XmppEndPointService.this, "상대방의 포인트가 부족하여 영상채팅이 종료되었습니다.", Toast.LENGTH_SHORT).show();
        }
        else if("1004".equals(p_strContent)){
            // nothing
        }
        else
        {
            DBManager w_db = m_app.getDbManager();
            // Unlike the text path, a failed sender save does not stop the request from being
            // logged.
            w_db.saveUserInfo(p_fromUserInfo);
            String[] videoLog = p_strContent.split("_");//videLog[1]=대화방생성시간(long)

            long nowTime = System.currentTimeMillis();
            // A content with no "_" throws ArrayIndexOutOfBoundsException, and a non-numeric
            // second field throws NumberFormatException.
            long roomTime = Long.parseLong(videoLog[1]);
            long time = nowTime - roomTime;//15초 이내만 처리된다
            MessageStatus w_status;
            if (m_app.getXmppEndPoint().getMessageReading() == true &&
                    m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId)
                w_status = MessageStatus.MessageStatus_Read;
            else
                w_status = MessageStatus.MessageStatus_Unread;

            // A request entry is logged with the room time whatever the request's age, so stale
            // requests still appear in the conversation.
            String msg = String.format("%s_%d","영상채팅요청", roomTime);
            w_db.insertMessage(p_fromUserInfo, false, msg, false, w_status.ordinal());

            // Only fresh requests open the incoming-call screen. A room made 10 000 ms ago gives
            // time = 10000 and opens it; one made 20 000 ms ago is only logged.
            if(time < 15000){
                Log.e("video_call----","DirectVideoMsgActivity");
                // Setting the video-call flag before the screen opens makes later notifications
                // omit their tap action.
                m_app.g_isVideoCall=true;

                Intent _intent = new Intent(this, DirectVideoMsgActivity.class);
                _intent.putExtra("user", p_fromUserInfo);
                // The whole content, not just the first field, is passed as the room id.
                // SINGLE_TOP with REORDER_TO_FRONT brings an existing request screen forward
                // instead of stacking another.
                _intent.putExtra("roomid", p_strContent);
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                _intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Log.e("video_call----", "FLAG_ACTIVITY_NEW_TASK");

                startActivity(_intent);
            }
        }
    }


    @Override
    public void onNewMessageVoice(UserInfo p_fromUserInfo, String p_strContent)
    {
        // Same control-code handling and request flow as onNewMessageVideo, using the voice chat
        // screens, the voice-request log text and g_isVoiceCall.
        Log.e("voice_call----", p_strContent);
        if("0".equals(p_strContent) || "100".equals(p_strContent))
        {
            if("0".equals(p_strContent)) {
                Activity activity = ActivityUtils.getTopActivity();
                if(activity != null) {
                    String w_class = activity.getLocalClassName();
                    if(w_class.contains("MyVoiceChatActivity")){
                        MyVoiceChatActivity w_Activity = (MyVoiceChatActivity)ActivityUtils.getTopActivity();
                        w_Activity.disconnect();
                    }
                }
            }
        }
        else if("cancel_001".equals(p_strContent))
        {
            Activity activity = ActivityUtils.getTopActivity();
            if(activity != null) {
                String w_class = activity.getLocalClassName();
                if (w_class.contains("DirectVoiceMsgActivity")) {
                    DirectVoiceMsgActivity w_Activity = (DirectVoiceMsgActivity) ActivityUtils.getTopActivity();
                    w_Activity.OnConnectCancel();
                }
            }
        }
        else if("cancel_002".equals(p_strContent))
        {
            Toast.makeText(XmppEndPointService.this, "상대방의 포인트가 부족하여 음성채팅을 진행할 수 없습니다.", Toast.LENGTH_SHORT).show();
            MyVoiceChatActivity w_Activity = ActivityUtils.getTopActivity() instanceof MyVoiceChatActivity ? (MyVoiceChatActivity)ActivityUtils.getTopActivity() : null;
            if(w_Activity != null){
                w_Activity.disconnect();
            }
        }
        else if("cancel_003".equals(p_strContent))
        {
            Toast.makeText(XmppEndPointService.this, "상대방이 음성채팅 요청을 거절하였습니다.", Toast.LENGTH_SHORT).show();
            Activity activity = ActivityUtils.getTopActivity();
            if(activity != null) {
                String w_class = activity.getLocalClassName();
                if(w_class.contains("MyVoiceChatActivity")){
                    MyVoiceChatActivity w_Activity = (MyVoiceChatActivity)ActivityUtils.getTopActivity();
                    w_Activity.disconnect();
                }
            }
        }
        else if("cancel_004".equals(p_strContent))
        {
            Toast.makeText(XmppEndPointService.this, "상대방의 포인트가 부족하여 음성채팅이 종료되었습니다.", Toast.LENGTH_SHORT).show();
        }
        else if("1004".equals(p_strContent)){
            // nothing
        }
        else
        {
            DBManager w_db = m_app.getDbManager();
            w_db.saveUserInfo(p_fromUserInfo);
            String[] videoLog = p_strContent.split("_");//videLog[1]=대화방생성시간(long)

            long nowTime = System.currentTimeMillis();
            // The same parse rules apply: a missing "_" or a non-numeric second field throws.
            long roomTime = Long.parseLong(videoLog[1]);
            long time = nowTime - roomTime;//15초 이내만 처리된다
            MessageStatus w_status;
            if (m_app.getXmppEndPoint().getMessageReading() == true &&
                    m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId)
                w_status = MessageStatus.MessageStatus_Read;
            else
                w_status = MessageStatus.MessageStatus_Unread;

            String msg = String.format("%s_%d","음성채팅요청", roomTime);
            w_db.insertMessage(p_fromUserInfo, false, msg, false, w_status.ordinal());

            // Like the video path, only requests under 15 000 ms old open the incoming-call
            // screen; older ones are only logged.
            if(time < 15000){
                Log.e("voice_call----","DirectVoiceMsgActivity");
                m_app.g_isVoiceCall = true;

                Intent _intent = new Intent(this, DirectVoiceMsgActivity.class);
                _intent.putExtra("user", p_fromUserInfo);
                _intent.putExtra("roomid", p_strContent);
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                _intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Log.e("voice_call----", "FLAG_ACTIVITY_NEW_TASK");

                startActivity(_intent);
            }
        }
    }


    /*
     * helper methods
     */
    private void notifyNewMessage(String p_strMessage, int type)
    {
        // Does nothing unless the user's NotifyMessage setting is on. Unlike notifyNewMessage_s,
        // it sets no channel id on the notification.
        if (m_app.getMe().NotifyMessage == true)
        {
            Bitmap w_largeIconBitmap = BitmapFactory.decodeResource(
                    getApplicationContext().getResources(),
                    R.mipmap.icon_milktalk);

            NotificationManager w_notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            Intent w_notificationIntent = null;
            PendingIntent w_pendingIntentToApp = null;
            // While a voice or video call flag is set, no content intent is built, so tapping the
            // notification only dismisses it.
            if(!m_app.g_isVoiceCall && !m_app.g_isVideoCall) {
                w_notificationIntent = new Intent(this, MainActivity.class);
                w_notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if(type == LOGIN_ARLARM)
                    w_notificationIntent.putExtra("Notification", "LikeAlarmMessage");
                else
                    w_notificationIntent.putExtra("Notification", "NewMessage");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and the newest
                // extra replaces the previous one.
                w_pendingIntentToApp = PendingIntent.getActivity(this,
                        0,
                        w_notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            String w_notification_title = "";
            if(type == XmppEndPointService.LOGIN_ARLARM) w_notification_title = "찜회원 접속 알림";
            else w_notification_title = getString(R.string.app_name);
            Notification w_notification =
                    new Notification.Builder(getApplicationContext())
                            .setSmallIcon(R.mipmap.icon_milktalk)
                            .setLargeIcon(w_largeIconBitmap)
                            .setContentIntent(w_pendingIntentToApp)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(w_notification_title)
                            .setContentText(p_strMessage)
                            .build();

            // Sound and vibration defaults are added only when the user's matching settings are
            // on.
            if (m_app.getMe().NotifySound == true)
                w_notification.defaults |= Notification.DEFAULT_SOUND;
            if (m_app.getMe().NotifyVibrate == true)
                w_notification.defaults |= Notification.DEFAULT_VIBRATE;

            // The fixed id 1 makes each new notification replace the one before.
            w_notificationManager.notify(1, w_notification);
        }
    }
    private void notifyNewMessage_s(String p_strMessage, int type)
    {
        // This is the helper every message callback uses. It is gated on NotifyMessage and builds
        // the same tap intent and title as notifyNewMessage.
        if (m_app.getMe().NotifyMessage == true)
        {
            PendingIntent w_pendingIntentToApp = null;
            Intent w_notificationIntent = null;
            if(!m_app.g_isVoiceCall && !m_app.g_isVideoCall) {
                w_notificationIntent = new Intent(this, MainActivity.class);
                w_notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if(type == LOGIN_ARLARM)
                    w_notificationIntent.putExtra("Notification", "LikeAlarmMessage");
                else
                    w_notificationIntent.putExtra("Notification", "NewMessage");
                w_pendingIntentToApp = PendingIntent.getActivity(this,
                        0,
                        w_notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Bitmap w_largeIconBitmap = BitmapFactory.decodeResource(
                    getApplicationContext().getResources(),
                    R.mipmap.icon_milktalk);
            Notification w_notification = null;
            String w_notification_title = "";
            if(type == XmppEndPointService.LOGIN_ARLARM) w_notification_title = "찜회원 접속 알림";
            else w_notification_title = getString(R.string.app_name);
            String CHANNEL_ID = "my_channel_01";
            CharSequence name = "milktalk";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationManager w_notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 the channel is created before each notification. Creating a channel with
            // an existing id keeps the existing channel, so repeated calls are harmless. The
            // notification is then tied to that channel.
            if (Build.VERSION.SDK_INT >= 26)
            {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                w_notificationManager.createNotificationChannel(mChannel);

                w_notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.icon_milktalk)
                        .setLargeIcon(w_largeIconBitmap)
                        .setContentIntent(w_pendingIntentToApp)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(w_notification_title)
                        .setContentText(p_strMessage)
                        .setChannelId(CHANNEL_ID)
                        .build();
            }
            else
            {
                w_notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.icon_milktalk)
                        .setLargeIcon(w_largeIconBitmap)
                        .setContentIntent(w_pendingIntentToApp)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(w_notification_title)
                        .setContentText(p_strMessage)
                        .build();
            }

            if (m_app.getMe().NotifySound == true)
                w_notification.defaults |= Notification.DEFAULT_SOUND;
            if (m_app.getMe().NotifyVibrate == true)
                w_notification.defaults |= Notification.DEFAULT_VIBRATE;

            // Uses the same fixed id 1 as notifyNewMessage, so both helpers replace each other's
            // notification.
            w_notificationManager.notify(1, w_notification);
        }
    }
    /**
     * Fills the icon, title and content views of the custom notification layout and returns them
     * for use as a notification's custom view.
     */
    private RemoteViews getContentView(final Context ctx, int icon, String title, String content) {
        RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.layout_custom_noti);
        remoteViews.setImageViewResource(R.id.iv_icon, icon);
        remoteViews.setTextViewText(R.id.tv_title, title);
        remoteViews.setTextViewText(R.id.tv_content, content);
        return remoteViews;
    }
}

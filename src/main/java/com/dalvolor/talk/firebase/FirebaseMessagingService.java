/*
 * Handles Firebase data messages. It reads title, body and type from the payload, maps the type
 * string to an integer push code, then routes on that code. Some codes only refresh the main
 * screen's user info, some wipe stored messages, and the video and voice codes bring MainActivity
 * forward. The message codes and most others fetch the sender, store the message in the local
 * database and post a notification through sendNotification_8. That method also refreshes user
 * info and the unread count. The m_app and m_db fields are set inside onMessageReceived before any
 * helper that reads m_db runs.
 */
package com.dalvolor.talk.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.MessageInfo;
import com.dalvolor.talk.data.RecentMessageInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.db.DBManager;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.MainActivity;

import java.util.ArrayList;

/**
 * Receives FCM payloads on the platform's messaging thread; all routing starts in
 * onMessageReceived.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    /**
     * Reassigned from the application context on every incoming message.
     */
    private MilktalkApplication m_app = null;
    /**
     * Set from the application during each message. receiveVideoCall, receiveVoiceCall,
     * receiveMessage and the network callbacks read it afterwards.
     */
    private DBManager m_db = null;

    /**
     * Routes one payload by its "type" value. A null or unrecognised type leaves the code at -1,
     * which lands in the final else branch. That branch still fetches user info, stores the body
     * and notifies.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Assumes the application class is MilktalkApplication; any other application type would
        // throw ClassCastException here.
        m_app = ((MilktalkApplication) getApplicationContext());

        // Push FCM
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String type = remoteMessage.getData().get("type");

        // Payloads missing title or body are dropped before any routing: nothing is stored,
        // refreshed or shown.
        if (title == null || body == null) {
            return;
        }

        // The numeric codes set below are what sendNotification_8 checks to pick the tab extra and
        // the extra refreshes.
        int push_Type = -1;
        if (type != null) {
            if (type.equals("msg_push")){ //쪽지 수신
                push_Type = 0;
            }else if (type.equals("profile_allow_push")){ //프로필 허용
                push_Type = 1;
            }else if (type.equals("profile_reject_push")){ //프로필 반려
                push_Type = 2;
            }else if (type.equals("photo_allow_push")){ //포토 허용
                push_Type = 3;
            }else if (type.equals("photo_reject_push")){ //포토 반려
                push_Type = 4;
            }else if (type.equals("talk_allow_push")){ //톡 허용
                push_Type = 5;
            }else if (type.equals("talk_reject_push")){ //톡 반려
                push_Type = 6;
            }else if (type.equals("admin_push")){ //운영자
                push_Type = 7;
            }else if (type.equals("bonus_push")){
                push_Type = 8;
            }else if (type.equals("adsync_push")){ //광고적립
                push_Type = 9;
            }else if (type.equals("deposit_cancel_push")){
                push_Type = 10;
            }else if (type.equals("receive_cash_push")){
                push_Type = 11;
            }else if (type.equals("receive_point_push")){
                push_Type = 12;
            }else if (type.equals("member_delete")){
                push_Type = 13;
            }else if (type.equals("member_exit")){
                push_Type = 14;
            }else if (type.equals("aline_push")){
                push_Type = 15; //Aline광고 푸시
            }else if (type.equals("offline_push")){ //오프라인 푸시
                push_Type = 16;
            }else if (type.equals("send_message")){ //쪽지 수신
                push_Type = 17;
            }else if (type.equals("send_video")){
                push_Type = 18; //화상전화
            }else if (type.equals("send_message_2")){
                push_Type = 19;
            }else if (type.equals("member_stop")){
                push_Type = 20;
            }else if (type.equals("photo_point_push")){
                push_Type = 21;
            }else if (type.equals("member_modify")){
                push_Type = 22;
            }else if (type.equals("like_alarm")){
                push_Type = 23;
            }else if (type.equals("jewel_modify")){ //보석 적립
                push_Type = 24;
            }else if (type.equals("send_voice")){
                push_Type = 25; //음성 통화
            }
        }

        // Assigned before every branch, so the helpers and the asynchronous callbacks below find
        // the database manager already set.
        m_db = m_app.getDbManager();

        if (push_Type == 11 || push_Type == 12 //캐시 수신, 포인트 수신
            || push_Type == 22) { // 프로필 변경

            // Codes 11, 12 and 22 only refresh user info. When the main activity is not alive
            // nothing happens, and no notification is posted for these codes.
            if (m_app != null && m_app.g_mainActivity != null) {
                m_app.g_mainActivity.getUserInfo();
            }
        }else if(push_Type == 13 ||
                push_Type == 14 ||
                push_Type == 20){ //회원 삭제, 탈퇴, 정지
            // Codes 13, 14 and 20 take this path: clear local messages without posting a
            // notification.
            memberDeleteExit(m_app);
        }else if (push_Type == 18) //화상 전화
        {
            receiveVideoCall(remoteMessage);
        }else if (push_Type == 25){ //음성 전화

            receiveVoiceCall(remoteMessage);
        }else if ((push_Type == 7) || (push_Type == 17) || (push_Type == 23)) //운영자 푸시, 쪽지 수신, 좋아요 알림
        {
            // Code 17 goes through nickname parsing and storage. Codes 7 and 23 show the raw body
            // directly without touching the database.
            if (push_Type == 17) {
                receiveMessage(body, title, push_Type);
            } else {
                sendNotification_8(title, body, push_Type);
            }
        }else { //그 외 푸시: 유저 정보 저장 후 메시지 저장 및 알림 표시

            // Code 21 shows a toast and refreshes. It then continues into the common fetch, store
            // and notify path below like the other codes.
            if (push_Type == 21) { //포토 포인트 지급
                if (m_app != null && m_app.g_mainActivity != null) {
                    m_app.g_mainActivity.getUserInfo();
                    m_app.g_mainActivity.showToast("포토를 등록하여 50포인트를 지급받았습니다.");
                }
            }


            /* 유저 정보 저장하기 */
            final int w_pushType = push_Type;
            // Asynchronous fetch. The callback runs later, so the push code is copied into a final
            // local the listener can capture. On success it saves the user, picks a read status,
            // inserts the message and notifies.
            m_app.getNet().getUserInfo(m_app, 1, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    // Cast assumes the network layer returns a GetUserInfoResult for this request.
                    Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
                    final UserInfo w_user = new UserInfo();
                    w_user.copy(w_result.UserInfo);
                    // The message is stored and the notification posted only when saving the user
                    // succeeds.
                    boolean w_bSuccess = m_db.saveUserInfo(w_user);
                    if(w_bSuccess == true) {
                        // Stays unread unless the XMPP endpoint reports a conversation open with
                        // this same user. For example, if the reading peer has UserId 42 and the
                        // fetched user is 42, the message is stored as read.
                        MessageInfo.MessageStatus w_status = MessageInfo.MessageStatus.MessageStatus_Unread;
                        if(m_app != null && m_app.getXmppEndPoint() != null) {
                            boolean w_bReading = m_app.getXmppEndPoint().getMessageReading();
                            if(w_bReading == true) {
                                UserInfo w_readingUser = m_app.getXmppEndPoint().getMessageReadingPeerUser();
                                if(w_readingUser.UserId == w_user.UserId) {
                                    w_status = MessageInfo.MessageStatus.MessageStatus_Read;
                                }
                                else {
                                    w_status = MessageInfo.MessageStatus.MessageStatus_Unread;
                                }
                            }
                        }

                        // For code 0 a body of "hi##there" splits into two parts. "hi" is inserted
                        // with the false flag, "there" with the true flag, and the notification
                        // shows "hi". A body like "hi##" yields one part, because split drops
                        // trailing empty strings, so the whole body is stored once.
                        String[] vol=body.split("##");
                        if(w_pushType == 0 && vol.length == 2) {
                            m_db.insertMessage(w_user, false, vol[0], false, w_status.ordinal());
                            m_db.insertMessage(w_user, false, vol[1], true, w_status.ordinal());

                            sendNotification_8(title, vol[0], w_pushType);
                        }
                        else {
                            m_db.insertMessage(w_user, false, body, false, w_status.ordinal());
                            sendNotification_8(title, body, w_pushType);
                        }
                    }
                }

                // A failed fetch is ignored, so the push produces no stored message and no
                // notification.
                @Override
                public void onFailure(String p_strErrorMsg) {

                }
            });
        }
    }

    // 오레오 8.0 이상 버전 대응
    private void sendNotification_8(String p_strTitle, String p_strContent, int push_type) {

        // Local variable shadowing the field; fetched fresh because this method is also reached
        // from network callbacks.
        MilktalkApplication m_app = ((MilktalkApplication) getApplicationContext());

        // 안드로이드 8.0 (오레오) 부터는 NotificationChannel을 만들고 이 Notification Channel에 대한 Importance 설정해야 함.

        // Notification List에 Notification을 놓고 Tap했을 때 수행될 Intent
        Intent w_intentMain = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, clearing activities above it,
        // instead of stacking a new copy.
        w_intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent w_pendingIntentMain;

        // During a voice or video call the notification gets no tap action. The extras and the
        // user-info refresh in the else branch are skipped too.
        if(MilktalkApplication.g_isVoiceCall == true || MilktalkApplication.g_isVideoCall == true)
        {
            w_pendingIntentMain = null;

        }
        else
        {
            // Admin, cash, point, member-exit/delete and like pushes open the live room tab
            // ("LikeAlarmMessage", as MainActivity reads it); all others the message tab.
            if (push_type == 7
                    || push_type == 11
                    || push_type == 12
                    || push_type == 14 //탈퇴
                    || push_type == 13
                    || push_type == 23
            ) {
                w_intentMain.putExtra("Notification", "LikeAlarmMessage");

                // For these tab-switching codes the main screen's user info is refreshed as well
                // when the activity is alive.
                if (m_app != null && m_app.g_mainActivity != null) {
                    m_app.g_mainActivity.getUserInfo();
                }
            } else {
                w_intentMain.putExtra("Notification", "NewMessage");
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, whose extras are replaced by the latest push.
            w_pendingIntentMain = PendingIntent.getActivity(this, 0, w_intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Large Icon에 표시할 Bitmap 생성
        Bitmap w_bmLargeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon_milktalk);

        // Notification 생성

        int w_nID = 1;
        // One fixed channel serves every push type. Creating a channel that already exists leaves
        // its user-visible settings as they are.
        String w_strChannelID = "my_channel_01";
        CharSequence w_channelName = "milktalk";
        // Every notification is posted with ID 1, so each new push replaces the previous one in
        // the shade rather than adding another.
        NotificationManager w_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification w_notification;
        // From Android 8.0 a notification must name a channel, so the channel is created and
        // attached here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(w_strChannelID, w_channelName, NotificationManager.IMPORTANCE_HIGH);
            w_notificationManager.createNotificationChannel(mChannel);

            w_notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.icon_milktalk)
                    .setLargeIcon(w_bmLargeIcon)
                    .setContentIntent(w_pendingIntentMain)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(p_strTitle)
                    .setContentText(p_strContent)
                    .setChannelId(w_strChannelID)
                    .build();
        } else {
            // Before Android 8.0 channels do not exist, so the builder omits the channel ID.
            w_notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.icon_milktalk)
                    .setLargeIcon(w_bmLargeIcon)
                    .setContentIntent(w_pendingIntentMain)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(p_strTitle)
                    .setContentText(p_strContent)
                    .build();
        }

        // Notification Sound 설정
        if(m_app.getMe().NotifySound == true) {
            // Sound and vibration are OR-ed into defaults only when the current user's settings
            // enable them; each flag is independent.
            w_notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Notification Vibration 설정
        if(m_app.getMe().NotifyVibrate == true) {
            w_notification.defaults |= Notification.DEFAULT_VIBRATE;
        }


        // System 표시
        w_notificationManager.notify(w_nID, w_notification);

        if (m_app != null) {
            UserInfo user = m_app.getMe();
            // Reloads the current user's stored fields after the notification is posted.
            user.load(getApplicationContext());
        }

        // Codes 1, 4, 8, 9 and 10 refresh the main screen's user info.
        if (push_type == 1 || push_type == 4
                || push_type == 8 || push_type == 9
                || push_type == 10) { //프로필 허용, 포토 반려, 보너스, 광고 적립, 충전 취소 시
            if (m_app != null && m_app.g_mainActivity != null) {
                m_app.g_mainActivity.getUserInfo();
            }
        }

        // Code 24 refreshes user info the same way.
        if (push_type == 24) { //보석 추가시
            if (m_app != null && m_app.g_mainActivity != null) {
                m_app.g_mainActivity.getUserInfo();
            }
        }

        //광고 푸시
        if(push_type == 15)
        {

        // Code 15 refreshes user info too.
        if (m_app != null && m_app.g_mainActivity != null) {
            m_app.g_mainActivity.getUserInfo();
        }

        }

        // Runs after every posted notification so the unread badge reflects any message just
        // inserted.
        if (m_app != null && m_app.g_mainActivity != null) {
            m_app.g_mainActivity.updateUnreadMessageNumber();
        }
    }


    /**
     * Refreshes user info, notifies each recent conversation partner over XMPP, then deletes all
     * local messages and updates the badge. The peers are read from the database, so sending must
     * happen before the removal.
     */
    private void memberDeleteExit(MilktalkApplication w_app){
        if (w_app != null && w_app.g_mainActivity != null) {
            w_app.g_mainActivity.getUserInfo();
        }

        // The empty list is replaced at once by the database result.
        ArrayList<RecentMessageInfo> m_lstRecentMessages = new ArrayList<>();
        m_lstRecentMessages = w_app.getDbManager().getRecentMessages(false);
        for(int i=0; i<m_lstRecentMessages.size();i++) {
            if (w_app.getXmppEndPoint() != null) {
                // Skipped silently per conversation when no XMPP endpoint exists; the local wipe
                // below still runs.
                w_app.getXmppEndPoint().sendMessageText(m_lstRecentMessages.get(i).MessageInfo.PeerUser, "쪽지 삭제");
            }
        }
        w_app.getDbManager().removeAllMessages();
        if (w_app.g_mainActivity != null) {
            w_app.g_mainActivity.updateUnreadMessageNumber();
        }
    }

    /**
     * Acts only on Android 8.0 and above. The body is split on "_". With exactly four parts, the
     * fourth is the sender ID checked against the block list. Any other part count skips the check
     * and still launches.
     */
    private void receiveVideoCall(RemoteMessage w_remoteMessage)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String content = w_remoteMessage.getData().get("body");
            String[] vol = content.split("_"); // vol[3] - sender userid

            /* 차단된 유저인지 검사 */
            if(vol.length != 4 || m_db.isBlockUser(Integer.parseInt(vol[3])) == false){
                // Launches only when no video call is already in progress.
                if(MilktalkApplication.g_isVideoCall == false) {

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK is required when starting an activity from a service context.
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 음성 전화 올경우 처리
     * */
    private void receiveVoiceCall(RemoteMessage w_remoteMessage) {
        // Same flow as receiveVideoCall but gated on the voice-call flag. For example, "a_b_c_17"
        // checks user 17, and a non-numeric fourth part throws NumberFormatException from
        // parseInt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String content = w_remoteMessage.getData().get("body");
            String[] vol = content.split("_"); // vol[3] - sender userid

            /* 차단된 유저인지 검사 */
            if (vol.length != 4 || m_db.isBlockUser(Integer.parseInt(vol[3])) == false) {
                if (MilktalkApplication.g_isVoiceCall == false) {

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 쪽지 받았을 경우 처리
     */
    private void receiveMessage(String p_strContent, String p_strTitle, int push_Type){

        // With message notifications off, the message is neither stored nor shown.
        if(false == m_app.getMe().NotifyMessage) {
            return;
        }

        final String strTitle = p_strTitle;
        final int nPushtype = push_Type;

        // "Alice_25_hi" gives nickname "Alice", age "25" and text "hi". Text containing "_" yields
        // more than three parts and falls to the raw notification below without storage.
        String[] vol= p_strContent.split("_"); // vol[0] - nickname  vol[1] - age  vol[2] - chat

        if(vol.length == 3) {

            // The sender is looked up by nickname, not by ID; the callback runs asynchronously.
            m_app.getNet().getUserInfofromNickname(m_app, vol[0], new Net.OnResponseListener() {
                @Override
                public void onSuccess(final Net.ResponseResult p_result) {
                    final Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
                    UserInfo w_user = new UserInfo();
                    w_user.copy(w_result.UserInfo);
                    boolean w_bSuccess = m_db.saveUserInfo(w_user);


                    // Blocked senders and failed saves produce no stored message and no
                    // notification.
                    if (m_app.getDbManager().isBlockUser(w_user) == false &&  w_bSuccess == true) {
                        MessageInfo.MessageStatus w_status = MessageInfo.MessageStatus.MessageStatus_Unread;
                        if(m_app != null && m_app.getXmppEndPoint() != null) {
                            boolean w_bReading = m_app.getXmppEndPoint().getMessageReading();
                            if(w_bReading == true) {
                                UserInfo w_readingUser = m_app.getXmppEndPoint().getMessageReadingPeerUser();
                                if(w_readingUser.UserId == w_user.UserId) {
                                    w_status = MessageInfo.MessageStatus.MessageStatus_Read;
                                }
                                else {
                                    w_status = MessageInfo.MessageStatus.MessageStatus_Unread;
                                }
                            }
                        }

                        m_db.insertMessage(w_user, false, vol[2], false, w_status.ordinal());

                        // For the example above the notification text reads "Alice(25세)님께 쪽지가
                        // 왔습니다.".
                        String ss = String.format("%s(%s세)님께 쪽지가 왔습니다.", vol[0], vol[1]);
                        sendNotification_8(strTitle, ss, nPushtype);
                    }
                }

                // A failed lookup is ignored, so the message is lost locally and nothing is shown.
                @Override
                public void onFailure(String p_strErrorMsg) {

                }
            });
        }
        else {
            // Bodies not in nickname_age_text form are shown as is and not stored.
            sendNotification_8(strTitle, p_strContent, nPushtype);
        }
    }

}

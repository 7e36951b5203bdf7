package com.dalvolor.talk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalvolor.talk.data.MessageInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.DirectVideoMsgActivity;
import com.dalvolor.talk.ui.DirectVoiceMsgActivity;
import com.dalvolor.talk.ui.JewelReceivedPopup;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MyVideoChatActivity;
import com.dalvolor.talk.ui.MyVoiceChatActivity;
import com.dalvolor.talk.ui.StartPopupSActivity;
import com.dalvolor.talk.xmpp.XmppPacket;
import com.dalvolor.talk.xmpp.XmppPacket.PacketSubType;
import com.dalvolor.talk.xmpp.XmppPacket.PacketType;

import org.bradarex.apprtc.AppRTCClient;
import org.bradarex.apprtc.AppRTCClient.RoomConnectionParameters;
import org.bradarex.apprtc.AppRTCClient.SignalingParameters;
import org.bradarex.apprtc.PeerConnectionClient;
import org.bradarex.apprtc.PeerConnectionClient.PeerConnectionParameters;
import org.bradarex.apprtc.WebSocketRTCClient;
import org.bradarex.apprtc.util.LooperExecutor;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 and J16, calls between two users. The app is one user, run from its start through Host; the
 * other is played as its phone would: a Smack client and its own AppRTC clients (WebSocketRTCClient
 * and a second PeerConnectionClient) against the same servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CallJobsTest {
    private MilktalkApplication m_app;
    private Host m_host;
    private Peer m_peer;

    @BeforeClass
    public static void servers() throws Exception {
        TalkServers.start();
    }

    @After
    public void end() throws Exception {
        if (m_peer != null) {
            m_peer.close();
        }
        System.clearProperty("talk.device.id");
    }

    /** The other user's phone. */
    static class Peer implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
        final UserInfo m_me;
        final XMPPTCPConnection m_xmpp;
        final List<XmppPacket> m_lstGot = new CopyOnWriteArrayList<XmppPacket>();
        AppRTCClient m_rtc;
        PeerConnectionClient m_pc;
        volatile SignalingParameters m_params;
        volatile boolean m_bConnected, m_bClosed;

        /** Signs up and logs in (so that the live list shows it first), then goes online on XMPP. */
        Peer(MilktalkApplication p_app, int p_nSex, int p_nPoints) throws Exception {
            String w_strDevice = "peer-" + System.nanoTime();
            int w_nId = CoreTest.signup(p_app, w_strDevice, "Peer" + System.nanoTime() % 100000, p_nSex);
            addPoints(p_app, w_nId, p_nPoints);
            AtomicReference<Object> w_ref = new AtomicReference<>();
            p_app.getNet().login(p_app, w_strDevice, "adid", "token", 37.5f, 127.0f, "1.0", 4, 1, CoreTest.into(w_ref));
            CoreTest.await(w_ref);
            m_me = userInfo(p_app, w_nId);
            ConnectionConfiguration w_config = new ConnectionConfiguration("localhost", TalkServers.XMPP_PORT);
            w_config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            m_xmpp = new XMPPTCPConnection(w_config);
            m_xmpp.connect();
            m_xmpp.login(String.valueOf(w_nId), w_strDevice);
            m_xmpp.addPacketListener(p_packet -> {
                XmppPacket w_pkt = XmppPacket.fromJSONString(((Message) p_packet).getBody());
                if (w_pkt != null) {
                    m_lstGot.add(w_pkt);
                }
            }, new MessageTypeFilter(Message.Type.chat));
        }

        void send(UserInfo p_to, PacketType p_type, PacketSubType p_subType, String p_strContent) throws Exception {
            Message w_msg = new Message(p_to.UserId + "@localhost", Message.Type.chat);
            w_msg.setBody(new XmppPacket(p_type, p_subType, m_me, p_to, p_strContent).toJSONString());
            m_xmpp.sendPacket(w_msg);
        }

        /** What came from the app starting with the text, waiting for it on the app's looper. */
        String await(Host p_host, String p_strStart) throws Exception {
            p_host.waitFor(() -> got(p_strStart) != null, 20);
            return got(p_strStart);
        }

        String got(String p_strStart) {
            for (XmppPacket w_pkt : m_lstGot) {
                if (w_pkt.Content != null && w_pkt.Content.startsWith(p_strStart)) {
                    return w_pkt.Content;
                }
            }
            return null;
        }

        /** Joins the call's room as the call screen does: the room server is the part before "?". */
        void join(String p_strRoomUrl, boolean p_bVideo) throws Exception {
            Constructor<PeerConnectionClient> w_ctor = PeerConnectionClient.class.getDeclaredConstructor();
            w_ctor.setAccessible(true);
            m_pc = w_ctor.newInstance();
            m_pc.createPeerConnectionFactory(RuntimeEnvironment.getApplication(), new PeerConnectionParameters(
                    p_bVideo, false, false, 0, 0, 0, 0, null, true, false, 0, null, false, false, false), this);
            m_rtc = new WebSocketRTCClient(this, new LooperExecutor());
            m_rtc.connectToRoom(new RoomConnectionParameters(p_strRoomUrl.split("\\?")[0],
                    Uri.parse(p_strRoomUrl).getQueryParameter("r"), false));
        }

        void hangUp() {
            if (m_rtc != null) {
                m_rtc.disconnectFromRoom();
                m_pc.close();
                m_rtc = null;
            }
        }

        void close() throws Exception {
            hangUp();
            m_xmpp.disconnect();
        }

        public void onConnectedToRoom(SignalingParameters p_params) {
            m_params = p_params;
            m_pc.createPeerConnection(null, null, null, p_params);
            if (p_params.initiator) {
                m_pc.createOffer();
            } else {
                if (p_params.offerSdp != null) {
                    m_pc.setRemoteDescription(p_params.offerSdp);
                    m_pc.createAnswer();
                }
                for (IceCandidate w_candidate : p_params.iceCandidates) {
                    m_pc.addRemoteIceCandidate(w_candidate);
                }
            }
        }

        public void onRemoteDescription(SessionDescription p_sdp) {
            m_pc.setRemoteDescription(p_sdp);
            if (!m_params.initiator) {
                m_pc.createAnswer();
            }
        }

        public void onRemoteIceCandidate(IceCandidate p_candidate) {
            m_pc.addRemoteIceCandidate(p_candidate);
        }

        public void onChannelClose() {
            m_bClosed = true;
        }

        public void onChannelError(String p_strDescription) {
            m_bClosed = true;
        }

        public void onLocalDescription(SessionDescription p_sdp) {
            if (m_params.initiator) {
                m_rtc.sendOfferSdp(p_sdp);
            } else {
                m_rtc.sendAnswerSdp(p_sdp);
            }
        }

        public void onIceCandidate(IceCandidate p_candidate) {
            m_rtc.sendLocalIceCandidate(p_candidate);
        }

        public void onIceConnected() {
            m_bConnected = true;
        }

        public void onIceDisconnected() {
        }

        public void onPeerConnectionClosed() {
        }

        public void onPeerConnectionStatsReady(StatsReport[] p_reports) {
        }

        public void onPeerConnectionError(String p_strDescription) {
        }
    }

    static UserInfo userInfo(MilktalkApplication p_app, int p_nId) throws Exception {
        AtomicReference<Object> w_ref = new AtomicReference<>();
        p_app.getNet().getUserInfo(p_app, p_nId, CoreTest.into(w_ref));
        return ((Net.GetUserInfoResult) CoreTest.await(w_ref)).UserInfo;
    }

    /** Moves points through the backend: cash from referred installs turned into points, or points turned into cash. */
    static void addPoints(MilktalkApplication p_app, int p_nId, int p_nPoints) throws Exception {
        for (int w_nCash = 0; w_nCash < p_nPoints; w_nCash += 500) {
            AtomicReference<Object> w_ref = new AtomicReference<>();
            p_app.getNet().appInstalledWithReferrer(p_app, p_nId, CoreTest.into(w_ref));
            CoreTest.await(w_ref);
        }
        AtomicReference<Object> w_ref = new AtomicReference<>();
        if (p_nPoints > 0) {
            p_app.getNet().transCashToPoint(p_app, p_nId, (p_nPoints + 499) / 500 * 500, CoreTest.into(w_ref));
            CoreTest.await(w_ref);
        } else if (p_nPoints < 0) {
            p_app.getNet().transPointToCash(p_app, p_nId, -p_nPoints, CoreTest.into(w_ref));
            CoreTest.await(w_ref);
        }
    }

    /** A new user of this device (p_nSex, p_nPoints more than sign-up gives) starts the app from its launcher and reaches the main screen. */
    private void start(int p_nSex, int p_nPoints) throws Exception {
        m_app = (MilktalkApplication) RuntimeEnvironment.getApplication();
        String w_strDevice = "call-" + System.nanoTime();
        int w_nId = CoreTest.signup(m_app, w_strDevice, "Me" + System.nanoTime() % 100000, p_nSex);
        addPoints(m_app, w_nId, p_nPoints);
        System.setProperty("talk.device.id", w_strDevice);
        m_host = new Host(System.out);
        m_host.launch();
        m_host.waitFor(() -> m_host.top() instanceof StartPopupSActivity, 30);
        m_host.back();
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && m_app.getMe().UserId == w_nId && m_app.isXmppConnected()
                && m_host.top().getSharedPreferences("Milk_Prefs", 0).contains("USE_PRICE"), 30);
    }

    /** Opens the peer's profile from the live list (tab 0), where the peer is first, being the last to log in. */
    private void openPeerProfile() throws Exception {
        m_host.waitFor(() -> {
            List<android.view.View> w_names = m_host.windows().size() == 1 ? m_host.find("tv_name") : null;
            return w_names != null && ((TextView) w_names.get(0)).getText().toString().equals(m_peer.m_me.NickName);
        }, 20);
        m_host.command("tap gv_users 0");
    }

    private int serverPoints(int p_nId) throws Exception {
        return userInfo(m_app, p_nId).Points;
    }

    /** Whether the app's chat with the peer holds a line starting with the text. */
    private boolean chatLine(String p_strStart) {
        for (MessageInfo w_msg : m_app.getDbManager().getMessagesWithUser(m_peer.m_me)) {
            if (w_msg.Message.startsWith(p_strStart)) {
                return true;
            }
        }
        return false;
    }

    /** The peer calls the app's user: the call is registered, the invite goes over XMPP and (p_bJoin) the peer waits in the room. */
    private String callFromPeer(boolean p_bVideo, boolean p_bJoin) throws Exception {
        String w_strRoom = m_app.getSignalUrl() + "/?r=misstalk_" + System.currentTimeMillis() + "_" + m_app.getMe().UserId + "_" + m_peer.m_me.UserId;
        AtomicReference<Object> w_ref = new AtomicReference<>();
        if (p_bVideo) {
            m_app.getNet().sendVideo(m_app, m_peer.m_me.UserId, m_app.getMe().UserId, w_strRoom, CoreTest.into(w_ref));
        } else {
            m_app.getNet().sendVoice(m_app, m_peer.m_me.UserId, m_app.getMe().UserId, w_strRoom, CoreTest.into(w_ref));
        }
        TalkServers.waitFor(() -> w_ref.get() != null, 20);
        m_peer.send(m_app.getMe(), p_bVideo ? PacketType.PacketType_Video : PacketType.PacketType_Voice,
                p_bVideo ? PacketSubType.PacketSubType_Video : PacketSubType.PacketSubType_Voice, w_strRoom);
        if (p_bJoin) {
            m_peer.join(w_strRoom, p_bVideo);
        }
        return w_strRoom;
    }

    private String text(String p_strId) {
        return ((TextView) m_host.top().findViewById(m_host.top().getResources().getIdentifier(p_strId, "id", m_app.getPackageName()))).getText().toString();
    }

    /**
     * J15: a man calls a woman by video from the live list; she accepts; both reach the connected
     * screen and the timer runs; in the call he gifts points and a jewel and reports her; after the
     * first charged period he hangs up: she is told, the call line is in his chat, and the main
     * screen shows the points the server kept (one period at the full price, the gifts).
     */
    @Test
    public void videoCallFromTheLiveListConnectsAndHangUpShowsTheNewBalance() throws Exception {
        m_peer = new Peer((MilktalkApplication) RuntimeEnvironment.getApplication(), 1, 0);
        start(0, 5000);
        int w_nPoints = m_app.getMe().Points;
        openPeerProfile();
        m_host.command("tap btn_ok");
        m_host.waitFor(() -> m_host.top() instanceof MyVideoChatActivity, 10);
        String w_strRoom = m_peer.await(m_host, m_app.getSignalUrl());
        // VideoConnectingDialog counts down (read directly: Host takes a dialog shown in onCreate for the window below its activity's).
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_second)).getText().toString().matches("\\d+"));
        // Her phone rings (DirectVideoMsgActivity answers "1004"), she accepts (getVideoLog) and joins the room.
        m_peer.send(m_app.getMe(), PacketType.PacketType_Video, PacketSubType.PacketSubType_Video, "1004");
        String[] w_log = w_strRoom.split("_");
        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().getVideoLog(m_app, w_log[1], w_log[2], w_log[3], CoreTest.into(w_ref));
        CoreTest.await(w_ref);
        m_peer.join(w_strRoom, true);
        m_host.waitFor(() -> m_peer.m_bConnected && !text("tv_time").equals("00:00"), 20);

        m_host.command("tap bt_point_favor");
        m_host.command("tap rly_point1");
        m_host.command("tap rly_send");
        assertEquals("쪽지 포인트 선물전송100", m_peer.await(m_host, "쪽지 포인트"));
        m_host.command("tap bt_jewel");
        m_host.command("tap rly_point1");
        m_host.command("tap rly_send");
        assertEquals("보석 선물전송1", m_peer.await(m_host, "보석"));
        assertEquals(1, userInfo(m_app, m_peer.m_me.UserId).Jewel);
        m_host.command("tap button_danger");
        m_host.command("type content rude");
        m_host.command("tap tv_done");
        m_host.waitFor(() -> ShadowToast.showedToast("신고하였습니다."), 10);

        m_host.waitFor(() -> text("tv_time").compareTo("00:00:11") >= 0, 20);
        m_host.command("tap button_disconnect");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && m_peer.m_bClosed, 20);
        assertTrue(m_peer.await(m_host, "영상채팅종료").startsWith("영상채팅종료 00:00:1"));
        assertTrue(chatLine("영상채팅종료 00:00:1"));
        int w_nExpected = w_nPoints - 300 - 100 - 5000;
        m_host.waitFor(() -> m_app.getMe().Points == w_nExpected, 10);
        assertEquals(w_nExpected, serverPoints(m_app.getMe().UserId));
        assertEquals(String.format("%,d", w_nExpected), text("tv_point_value"));
    }

    /**
     * J16: a woman calls a man by voice; his phone rings (DirectVoiceMsgActivity) and he accepts;
     * both connect; she gives him a jewel (his JewelReceivedPopup); after the first charged period,
     * half the video price, she hangs up: his call screen closes, her call line is in his chat and
     * his main screen shows the points the server kept and the jewel.
     */
    @Test
    public void voiceCallAcceptedConnectsChargesHalfPriceAndEndsWhenThePeerHangsUp() throws Exception {
        start(0, 0);
        m_peer = new Peer(m_app, 1, 5000);
        int w_nPoints = m_app.getMe().Points;
        callFromPeer(false, true);
        m_host.waitFor(() -> m_host.top() instanceof DirectVoiceMsgActivity, 20);
        assertNotNull(m_peer.await(m_host, "1004"));
        assertEquals(1, userInfo(m_app, m_app.getMe().UserId).Busy);
        m_host.command("tap dvm_btn_ok");
        m_host.waitFor(() -> m_host.top() instanceof MyVoiceChatActivity && m_peer.m_bConnected && !text("tv_time").equals("00:00"), 20);

        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().sendJewel(m_app, m_peer.m_me.UserId, m_app.getMe().UserId, 1, 1, CoreTest.into(w_ref));
        TalkServers.waitFor(() -> w_ref.get() != null, 20);
        m_peer.send(m_app.getMe(), PacketType.PacketType_Message, PacketSubType.PacketSubType_MessageText, "보석 선물전송1");
        m_host.waitFor(() -> m_host.top() instanceof JewelReceivedPopup, 20);
        assertTrue(text("tv_comment2").contains("1개"));
        m_host.command("tap btn_ok");

        m_host.waitFor(() -> m_host.top() instanceof MyVoiceChatActivity && text("tv_time").compareTo("00:00:11") >= 0, 20);
        m_peer.send(m_app.getMe(), PacketType.PacketType_Message, PacketSubType.PacketSubType_MessageText, "음성채팅종료 " + text("tv_time"));
        m_peer.hangUp();
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && chatLine("음성채팅종료 00:00:1"), 20);
        assertEquals(w_nPoints - 150, m_app.getMe().Points);
        assertEquals(w_nPoints - 150, serverPoints(m_app.getMe().UserId));
        assertEquals(String.format("%,d", w_nPoints - 150), text("tv_point_value"));
        assertEquals("1", text("tv_jewel_value"));
    }

    /**
     * A video call from the peer's talk board row rings as from the live list: the countdown runs
     * and the call screen stays. As the start runs it (tab bar, native drawing), the board's ticker
     * keeps drawing frames under the call screen unless the covered window is hidden.
     */
    @Test
    @Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void videoCallFromABoardRowRings() throws Exception {
        m_app = (MilktalkApplication) RuntimeEnvironment.getApplication();
        m_peer = new Peer(m_app, 1, 0);
        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().createTopic(m_app, m_peer.m_me.UserId, "call me", " ", 0, 1, CoreTest.into(w_ref));
        CoreTest.await(w_ref);
        start(0, 5000);
        m_host.command("tap tabs 1");
        m_host.waitFor(() -> m_host.windows().size() == 1 && m_host.top().findViewById(R.id.btn_video_talk) != null
                && m_host.top().findViewById(R.id.btn_video_talk).isShown(), 20);
        m_host.command("tap btn_video_talk 0");
        m_host.command("tap btn_ok");
        m_host.waitFor(() -> m_host.top() instanceof MyVideoChatActivity, 10);
        m_peer.await(m_host, m_app.getSignalUrl());
        m_host.pump(2);
        assertTrue(m_host.top() instanceof MyVideoChatActivity && !m_host.top().isFinishing());
        assertFalse(ShadowToast.showedToast(m_app.getString(R.string.msg_peer_user_logout_1)));
    }

    /** A refused video call (cancel_003) closes the caller's call screen uncharged, and neither side stays busy. */
    @Test
    public void refusedVideoCallClosesTheCallScreenUncharged() throws Exception {
        m_peer = new Peer((MilktalkApplication) RuntimeEnvironment.getApplication(), 1, 0);
        start(0, 0);
        int w_nPoints = m_app.getMe().Points;
        openPeerProfile();
        m_host.command("tap btn_ok");
        m_peer.await(m_host, m_app.getSignalUrl());
        m_host.waitFor(() -> userInfo(m_app, m_app.getMe().UserId).Busy == 1, 10);
        m_peer.send(m_app.getMe(), PacketType.PacketType_Video, PacketSubType.PacketSubType_Video, "cancel_003");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity, 20);
        assertTrue(ShadowToast.showedToast("상대방이 영상채팅 요청을 거절하였습니다."));
        m_host.waitFor(() -> userInfo(m_app, m_app.getMe().UserId).Busy == 0, 10);
        assertEquals(w_nPoints, serverPoints(m_app.getMe().UserId));
        assertEquals(w_nPoints, m_app.getMe().Points);
    }

    /** The caller cancelling before an answer (cancel_001) closes the ringing screen, which frees the callee. */
    @Test
    public void callCancelledBeforeAnswerStopsTheRinging() throws Exception {
        start(0, 0);
        m_peer = new Peer(m_app, 1, 0);
        callFromPeer(true, false);
        m_host.waitFor(() -> m_host.top() instanceof DirectVideoMsgActivity, 20);
        m_peer.await(m_host, "1004");
        m_peer.send(m_app.getMe(), PacketType.PacketType_Video, PacketSubType.PacketSubType_Video, "cancel_001");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity, 20);
        assertTrue(ShadowToast.showedToast("상대방이 영상채팅 요청을 취소했습니다."));
        m_host.waitFor(() -> userInfo(m_app, m_app.getMe().UserId).Busy == 0, 10);
    }

    /** A late cancel_002 (the caller's points ran short) reaching the main screen only tells the user. */
    @Test
    public void pointLackCancelOnTheMainScreenOnlyTellsTheUser() throws Exception {
        start(0, 0);
        m_peer = new Peer(m_app, 1, 0);
        m_peer.send(m_app.getMe(), PacketType.PacketType_Video, PacketSubType.PacketSubType_Video, "cancel_002");
        m_host.waitFor(() -> ShadowToast.showedToast("상대방의 포인트가 부족하여 영상채팅을 진행할 수 없습니다."), 20);
        assertTrue(m_host.top() instanceof MainActivity);
    }

    /** A man with less than the video price is sent to the point-lack path, not into a call. */
    @Test
    public void tooFewPointsForAVideoCallOpensThePointLackPath() throws Exception {
        m_peer = new Peer((MilktalkApplication) RuntimeEnvironment.getApplication(), 1, 0);
        start(0, -900);
        openPeerProfile();
        m_host.command("tap btn_ok");
        m_host.waitFor(() -> m_host.windows().size() > 1, 10);
        assertEquals(m_host.top().getString(R.string.point_lack_title), ((TextView) m_host.find("popup_title").get(0)).getText().toString());
        m_host.command("tap btn_ok");
        m_host.waitFor(() -> !(m_host.top() instanceof MainActivity), 10);
        assertFalse(m_host.top() instanceof MyVideoChatActivity);
        assertNull(m_peer.got(m_app.getSignalUrl()));
    }

    /** A call screen refused the microphone returns no result data; the main screen carries on. */
    @Test
    public void callScreenWithoutMicrophoneReturnsToTheMainScreen() throws Exception {
        start(0, 0);
        Activity w_main = m_host.top();
        shadowOf(m_app).denyPermissions("android.permission.RECORD_AUDIO");
        Intent w_intent = new Intent(w_main, MyVideoChatActivity.class);
        w_main.startActivityForResult(w_intent, 10);
        m_host.settle();
        assertTrue(m_host.top() == w_main && !w_main.isFinishing());
    }
}

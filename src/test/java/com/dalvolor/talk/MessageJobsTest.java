package com.dalvolor.talk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvolor.talk.data.MessageInfo;
import com.dalvolor.talk.data.RecentMessageInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MessagingActivity;
import com.dalvolor.talk.ui.StartPopupSActivity;
import com.dalvolor.talk.xmpp.XmppPacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages between two users: this app, started from its launcher as user A (a man), and user B
 * (a woman), a second XMPP client signed up through the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
public class MessageJobsTest {
    private MilktalkApplication m_app;
    private Host m_host;
    private UserInfo m_peer;
    private XMPPTCPConnection m_peerConn;
    /** What B's client received: each packet's content, "image:" before an image URL. */
    private final List<String> m_lstPeerGot = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void servers() throws Exception {
        TalkServers.start();
    }

    @After
    public void close() throws Exception {
        System.clearProperty("talk.device.id");
        if (m_peerConn != null) {
            m_peerConn.disconnect();
        }
    }

    private UserInfo userInfo(int p_nId) throws Exception {
        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().getUserInfo(m_app, p_nId, CoreTest.into(w_ref));
        return ((Net.GetUserInfoResult) CoreTest.await(w_ref)).UserInfo;
    }

    /** Signs B up, logs B's client in and collects what it receives. */
    private void peer() throws Exception {
        String w_strDevice = "mb-" + System.nanoTime();
        m_peer = userInfo(CoreTest.signup(m_app, w_strDevice, "B" + System.nanoTime() % 100000, 1));
        ConnectionConfiguration w_config = new ConnectionConfiguration("localhost", TalkServers.XMPP_PORT);
        w_config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        m_peerConn = new XMPPTCPConnection(w_config);
        m_peerConn.connect();
        m_peerConn.login(String.valueOf(m_peer.UserId), w_strDevice);
        m_peerConn.addPacketListener(new PacketListener() {
            public void processPacket(Packet p_packet) {
                XmppPacket w_pkt = XmppPacket.fromJSONString(((Message) p_packet).getBody());
                if (w_pkt != null) {
                    m_lstPeerGot.add((w_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_MessageImage ? "image:" : "") + w_pkt.Content);
                }
            }
        }, new PacketTypeFilter(Message.class));
    }

    /** B sends a text (or an image URL) to A. */
    private void peerSends(String p_strContent, boolean p_bImage) throws Exception {
        Message w_msg = new Message(m_app.getMe().UserId + "@localhost", Message.Type.chat);
        w_msg.setBody(new XmppPacket(XmppPacket.PacketType.PacketType_Message, p_bImage ? XmppPacket.PacketSubType.PacketSubType_MessageImage
                : XmppPacket.PacketSubType.PacketSubType_MessageText, m_peer, m_app.getMe(), p_strContent).toJSONString());
        m_peerConn.sendPacket(w_msg);
    }

    /** B signed up and online, then the app from its launcher as a new user A of this device, up to the main screen with XMPP on. */
    private void startAsA() throws Exception {
        m_app = (MilktalkApplication) RuntimeEnvironment.getApplication();
        // A new process: no call flags left over from other tests' screens.
        MilktalkApplication.g_isVideoCall = MilktalkApplication.g_isVoiceCall = false;
        peer();
        String w_strDevice = "ma-" + System.nanoTime();
        CoreTest.signup(m_app, w_strDevice, "A" + System.nanoTime() % 100000, 0);
        System.setProperty("talk.device.id", w_strDevice);
        m_host = new Host(System.out);
        m_host.launch();
        m_host.waitFor(() -> m_host.top() instanceof StartPopupSActivity || m_host.top() instanceof MainActivity, 20);
        if (m_host.top() instanceof StartPopupSActivity) {
            m_host.command("tap btn_start");
        }
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && m_app.isXmppConnected(), 20);
        // the end point starts listening just after it is connected
        m_host.pump(1);
    }

    private String text(String p_strId) {
        return ((TextView) m_host.find(p_strId).get(0)).getText().toString();
    }

    private int count(String p_strId) {
        try {
            AdapterView<?> w_list = (AdapterView<?>) m_host.find(p_strId).get(0);
            return w_list.getAdapter() == null ? -1 : w_list.getAdapter().getCount();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    private String currentTab() {
        return ((TabHost) m_host.top().findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    private int points(int p_nUserId) throws Exception {
        return userInfo(p_nUserId).Points;
    }

    private Notification lastNotification() {
        List<Notification> w_lst = shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return w_lst.isEmpty() ? null : w_lst.get(w_lst.size() - 1);
    }

    /** Taps the notification: its intent goes to the app as the phone would start it. */
    private void tapNotification(Notification p_notification) throws Exception {
        Intent w_intent = shadowOf(p_notification.contentIntent).getSavedIntent();
        m_app.startActivity(new Intent(w_intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        m_host.pump(0.5);
    }

    private void waitPeerGot(String p_strContent) throws Exception {
        m_host.waitFor(() -> m_lstPeerGot.contains(p_strContent), 20);
    }

    /** J12: a paid message from a talk board row reaches B; A pays for it and keeps it. */
    @Test
    public void paidMessageFromBoardRowReachesPeer() throws Exception {
        startAsA();
        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().createTopic(m_app, m_peer.UserId, "talk to me", " ", 0, 2, CoreTest.into(w_ref));
        CoreTest.await(w_ref);
        m_host.command("tap tabs 1");
        m_host.waitFor(() -> count("marketListView") > 0, 20);
        m_host.command("tap bt_memo");
        m_host.command("type message 카톡 아이디 주세요");
        m_host.command("tap btn_send");
        m_host.pump(1);
        assertEquals(1000, points(m_app.getMe().UserId));

        m_host.command("tap bt_memo");
        m_host.command("type message hello from a");
        m_host.command("tap btn_send");
        waitPeerGot("hello from a");
        assertEquals(970, points(m_app.getMe().UserId));
        m_host.waitFor(() -> "970".equals(text("tv_top_point_cash_value")), 10);
        assertEquals("hello from a", m_app.getDbManager().getMessagesWithUser(m_peer).get(0).Message);
        assertFalse(m_lstPeerGot.contains("카톡 아이디 주세요"));
    }

    /**
     * J13 and the end point's service: B's message, received while another screen is open, is
     * stored, notified and counted on the tab; the tab lists it, the friends toggle hides it,
     * read all clears the count, delete all empties the list and tells B.
     */
    @Test
    public void messagesTabListsCountsReadsAndDeletesWhatPeerSent() throws Exception {
        startAsA();
        m_host.command("tap ib_MyInfo");
        peerSends("hello from b", false);
        m_host.waitFor(() -> m_app.getDbManager().getUnreadMessageNumber() == 1, 20);
        assertTrue(lastNotification().extras.getString(Notification.EXTRA_TEXT).contains(m_peer.NickName));
        m_host.command("back");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity, 10);
        View w_badge = m_host.top().findViewById(R.id.txt_cnt);
        assertEquals("1 " + View.VISIBLE, ((TextView) w_badge).getText() + " " + w_badge.getVisibility());

        m_host.command("tap tabs 4");
        assertEquals(1, count("lv_recent_messages"));
        assertEquals("hello from b", text("lastMsg"));
        assertEquals("1", text("unConfirmCnt"));
        m_host.command("tap friendToggleBtn");
        assertEquals(0, count("lv_recent_messages"));
        m_host.command("tap friendToggleBtn");
        assertEquals(1, count("lv_recent_messages"));

        m_host.command("tap confirmAllBtn");
        m_host.command("tap btn_ok");
        assertEquals(View.INVISIBLE, w_badge.getVisibility());
        assertEquals(0, m_app.getDbManager().getUnreadMessageNumber());

        m_host.command("tap deleteAllBtn");
        m_host.command("tap btn_ok");
        assertEquals(0, count("lv_recent_messages"));
        waitPeerGot("쪽지 삭제");
    }

    /** A conversation whose peer can't be looked up for a network failure keeps its messages. */
    @Test
    public void messagesTabKeepsTheConversationWhenTheNetworkFails() throws Exception {
        startAsA();
        peerSends("kept", false);
        m_host.waitFor(() -> m_app.getDbManager().getUnreadMessageNumber() == 1, 20);
        String w_strServer = Net.URL_SERVER;
        Net.URL_SERVER = "http://127.0.0.1:1/index.php/";
        try {
            m_host.command("tap tabs 4");
            // the client retries a refused connection five times, 1.5 s apart, before it fails
            m_host.pump(12);
        } finally {
            Net.URL_SERVER = w_strServer;
        }
        assertEquals(1, m_app.getDbManager().getMessagesWithUser(m_peer).size());
    }

    /** A small PNG, as a gallery would hand it over. */
    private static File photo() throws Exception {
        File w_file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", w_file);
        return w_file;
    }

    /**
     * J14: the chat opened from the conversation: history, text and photo both ways live, gift
     * points, friend, like, report, close (saveChatLog), then history again and delete.
     */
    @Test
    public void chatExchangesTextAndPhotosLiveBothWays() throws Exception {
        startAsA();
        peerSends("hi a", false);
        m_host.waitFor(() -> m_app.getDbManager().getUnreadMessageNumber() == 1, 20);
        m_host.command("tap tabs 4");
        m_host.command("tap lv_recent_messages 0");
        m_host.waitFor(() -> m_host.top() instanceof MessagingActivity && count("chattingList") == 2, 20);

        m_host.command("type edit_text_out hi b");
        m_host.command("tap button_send");
        waitPeerGot("hi b");
        peerSends("live text", false);
        m_host.waitFor(() -> count("chattingList") == 4, 20);

        m_host.command("tap menu");
        m_host.command("tap pop_gallery");
        m_host.pick(photo());
        m_host.waitFor(() -> m_lstPeerGot.size() == 2 && m_lstPeerGot.get(1).startsWith("image:http"), 20);
        peerSends(m_lstPeerGot.get(1).substring(6), true);
        m_host.waitFor(() -> count("chattingList") == 6, 20);

        m_host.command("tap btn_favor");
        m_host.command("tap rly_point1");
        m_host.command("tap rly_send");
        waitPeerGot("쪽지 포인트 선물전송100");
        assertEquals(1100, points(m_peer.UserId));
        assertEquals(1000 - 100, points(m_app.getMe().UserId));
        m_host.waitFor(() -> m_host.windows().size() == 1, 10);
        m_host.command("tap menu");
        m_host.command("tap pop_add_friend");
        assertTrue(m_app.getDbManager().isFriend(m_peer));
        m_host.waitFor(() -> m_host.windows().size() == 1, 10);
        m_host.command("tap menu");
        m_host.command("tap pop_add_like");
        m_host.pump(1);
        assertEquals(m_app.getString(R.string.msg_registered_like_list), ShadowToast.getTextOfLatestToast());
        m_host.command("tap report");
        m_host.command("type content rude");
        m_host.command("tap tv_done");
        m_host.pump(1);
        assertEquals(m_app.getString(R.string.msg_report_success), ShadowToast.getTextOfLatestToast());

        m_host.command("tap close");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity, 10);
        m_host.command("tap lv_recent_messages 0");
        m_host.waitFor(() -> m_host.top() instanceof MessagingActivity && count("chattingList") == 7, 20);
        m_host.command("tap rly_delete");
        m_host.command("tap btn_ok");
        waitPeerGot("쪽지 삭제");
        assertTrue(m_host.top() instanceof MainActivity);
        assertEquals(0, m_app.getDbManager().getMessagesWithUser(m_peer).size());
    }

    /**
     * J27: pushes by type: a message is stored and its notification opens the message tab; an
     * operator's notice opens the live tab; another notice is stored as the operator's message;
     * a member deletion clears the messages and tells each peer.
     */
    @Test
    public void pushesAreStoredNotifiedAndOpenTheirTab() throws Exception {
        startAsA();
        m_host.command("push type=send_message title=talk body=" + m_peer.NickName + "_25_pushed");
        m_host.waitFor(() -> m_app.getDbManager().getUnreadMessageNumber() == 1, 20);
        assertEquals("pushed", m_app.getDbManager().getMessagesWithUser(m_peer).get(0).Message);
        tapNotification(lastNotification());
        assertEquals("Message", currentTab());

        m_host.command("push type=admin_push title=talk body=notice");
        tapNotification(lastNotification());
        assertEquals("Room", currentTab());

        m_host.command("push type=profile_allow_push title=talk body=allowed");
        m_host.waitFor(() -> m_app.getDbManager().getUnreadMessageNumber() == 2, 20);
        assertEquals("관리자", m_app.getDbManager().getRecentMessages(false).get(0).MessageInfo.PeerUser.NickName);

        m_host.command("push type=member_delete title=talk body=bye");
        assertEquals(0, m_app.getDbManager().getRecentMessages(false).size());
        waitPeerGot("쪽지 삭제");
    }

    /**
     * The rules the chat rests on: the first message to a peer is paid and the next is free; a
     * break word is refused; a blocked sender's messages and pushes are dropped.
     */
    @Test
    public void firstMessagePaidBreakWordRefusedBlockedSenderDropped() throws Exception {
        startAsA();
        RecentMessageInfo w_recent = new RecentMessageInfo();
        w_recent.MessageInfo = new MessageInfo(m_peer, false, "", false, new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
        m_app.startActivity(new Intent(m_app, MessagingActivity.class).putExtra("RecentMessageInfo", w_recent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        m_host.waitFor(() -> m_host.top() instanceof MessagingActivity && count("chattingList") == 0, 20);
        m_host.command("type edit_text_out first");
        m_host.command("tap button_send");
        waitPeerGot("first");
        assertEquals(970, points(m_app.getMe().UserId));
        m_host.command("type edit_text_out second");
        m_host.command("tap button_send");
        waitPeerGot("second");
        assertEquals(970, points(m_app.getMe().UserId));
        m_host.command("type edit_text_out 전화번호 알려줘");
        m_host.command("tap button_send");
        m_host.pump(1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("금지어 <전화번호>"));

        m_host.command("tap menu");
        m_host.command("tap pop_block_user");
        m_host.pump(1);
        m_host.command("tap close");
        peerSends("blocked text", false);
        m_host.command("push type=send_message title=talk body=" + m_peer.NickName + "_25_blocked");
        m_host.pump(2);
        assertEquals(2, m_app.getDbManager().getMessagesWithUser(m_peer).size());
        assertEquals(0, m_app.getDbManager().getUnreadMessageNumber());
    }
}

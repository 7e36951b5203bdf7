/*
 * Exercises the app's core against servers that TalkServers brings up: Net sign-up and log-in for
 * a fresh device, a log-in the server refuses, and a chat message carried over XMPP from one
 * user's connection to another user's listener. Each Net call reports into an AtomicReference
 * through the listener from into(). await() then polls that reference, failing on a String and
 * casting anything else to a result. Device names carry System.nanoTime(), so each run signs up
 * users the server has not seen before.
 */
package com.dalvolor.talk;

import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.xmpp.MessagingListener;
import com.dalvolor.talk.xmpp.XmppEndPoint;
import com.dalvolor.talk.xmpp.XmppPacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The core against the stand-ins: sign-up and log-in through Net, an error reply, XMPP. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Runs once before the first test of the class, so every test shares whatever
     * TalkServers.start() brings up.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TalkServers.start();
    }

    /**
     * Polls the reference through TalkServers.waitFor with 20 as its limit. A stored String means
     * onFailure or a null success and becomes an AssertionError carrying that text; anything else
     * is cast to the result and returned.
     */
    static Net.ResponseResult await(AtomicReference<Object> p_ref) throws Exception {
        TalkServers.waitFor(() -> p_ref.get() != null, 20);
        if (p_ref.get() instanceof String) {
            throw new AssertionError("onFailure: " + p_ref.get());
        }
        return (Net.ResponseResult) p_ref.get();
    }

    /**
     * A null success is stored as the text "null result", so the reference is filled and await()
     * reports it as a failure rather than casting null. Prefixing "" in onFailure stores even a
     * null message as the String "null".
     */
    static Net.OnResponseListener into(AtomicReference<Object> p_ref) {
        return new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                p_ref.set(p_result == null ? "null result" : p_result);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                p_ref.set("" + p_strErrorMsg);
            }
        };
    }

    /** Signs a new device up through Net and returns its user id. */
    static int signup(MilktalkApplication p_app, String p_strDevice, String p_strNick, int p_nSex) throws Exception {
        AtomicReference<Object> w_ref = new AtomicReference<>();
        // Every argument but the device, nickname and sex is fixed; the listener from into() fills
        // w_ref when Net calls back.
        p_app.getNet().signup(p_app, p_strDevice, "adid", "token", "01012345678", p_strNick, p_nSex, 25, "hello",
                0, 37.5f, 127.0f, "0", "", "1.0", "", 0, 1, 4, "phone", 1, into(w_ref));
        // The cast assumes Net answers signup with a SignupResult; the nickname check shows the
        // server kept what was sent.
        Net.SignupResult w_result = (Net.SignupResult) await(w_ref);
        assertEquals(p_strNick, w_result.Nickname);
        return w_result.UserId;
    }

    @Test
    public void newDeviceSignsUpThenLogsInAsSameUser() throws Exception {
        MilktalkApplication w_app = (MilktalkApplication) RuntimeEnvironment.getApplication();
        // A device id never used before, so the sign-up creates a new user rather than finding an
        // old one.
        String w_strDevice = "core-" + System.nanoTime();
        int w_nId = signup(w_app, w_strDevice, "Core Kim", 0);

        AtomicReference<Object> w_ref = new AtomicReference<>();
        // Logging in with the same device id must yield the user id that sign-up returned.
        w_app.getNet().login(w_app, w_strDevice, "adid", "token", 37.5f, 127.0f, "1.0", 4, 1, into(w_ref));
        Net.LoginResult w_login = (Net.LoginResult) await(w_ref);
        assertEquals(w_nId, w_login.UserId);
    }

    @Test
    public void errorReplyReachesOnFailureWithServerMessage() throws Exception {
        MilktalkApplication w_app = (MilktalkApplication) RuntimeEnvironment.getApplication();
        AtomicReference<Object> w_ref = new AtomicReference<>();
        // A device id that never signed up, so the server is expected to answer with an error.
        w_app.getNet().login(w_app, "never-signed-up-" + System.nanoTime(), "adid", "token", 0f, 0f, "1.0", 4, 1, into(w_ref));
        // Waits directly instead of through await(), which would throw on the String this test
        // expects; the assertion prints the stored value if it is not a non-empty String.
        TalkServers.waitFor(() -> w_ref.get() != null, 20);
        assertTrue("" + w_ref.get(), w_ref.get() instanceof String && !((String) w_ref.get()).isEmpty());
    }

    @Test
    public void packetFromOneUserReachesTheOthersListener() throws Exception {
        MilktalkApplication w_app = (MilktalkApplication) RuntimeEnvironment.getApplication();
        // Two distinct device ids give two separate users, sender A and receiver B.
        String w_strDevA = "xa-" + System.nanoTime(), w_strDevB = "xb-" + System.nanoTime();
        UserInfo w_a = new UserInfo();
        w_a.UserId = signup(w_app, w_strDevA, "Sender", 0);
        w_a.NickName = "Sender";
        UserInfo w_b = new UserInfo();
        w_b.UserId = signup(w_app, w_strDevB, "Receiver", 1);
        w_b.NickName = "Receiver";
        // The app's own user is set to the receiver before the endpoint connects as that user; the
        // test checks getMe() is still set at its end.
        w_app.setMe(w_b);

        XmppEndPoint w_endPoint = new XmppEndPoint(w_app, "localhost", TalkServers.XMPP_PORT, "conference.localhost");
        AtomicReference<String> w_got = new AtomicReference<>();
        // Records "userId:text" for text messages only; image, voice and video callbacks are left
        // empty.
        w_endPoint.addMessagingListener(new MessagingListener() {
            public void onNewMessageText(UserInfo p_userInfo, String p_strMessage) {
                w_got.set(p_userInfo.UserId + ":" + p_strMessage);
            }
            public void onNewMessageImage(UserInfo p_userInfo, String p_strImagePath) {
            }
            public void onNewMessageVoice(UserInfo p_userInfo, String p_strVoicePath) {
            }
            public void onNewMessageVideo(UserInfo p_userInfo, String p_strVideoPath) {
            }
        });
        // Connects with the receiver's user id and device id, the same kind of pair the sender
        // uses for its own login below.
        assertTrue(w_endPoint.doConnect(String.valueOf(w_b.UserId), w_strDevB));
        TalkServers.waitFor(w_endPoint::isConnected, 20);

        // A plain Smack connection with security disabled, separate from XmppEndPoint, acts as the
        // sender.
        ConnectionConfiguration w_config = new ConnectionConfiguration("localhost", TalkServers.XMPP_PORT);
        w_config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection w_sender = new XMPPTCPConnection(w_config);
        w_sender.connect();
        w_sender.login(String.valueOf(w_a.UserId), w_strDevA);
        // Addressed to "<receiver id>@localhost" as a chat message; the body is the JSON of a
        // text-message XmppPacket from A to B.
        Message w_msg = new Message(w_b.UserId + "@localhost", Message.Type.chat);
        w_msg.setBody(new XmppPacket(XmppPacket.PacketType.PacketType_Message,
                XmppPacket.PacketSubType.PacketSubType_MessageText, w_a, w_b, "hello over xmpp").toJSONString());
        w_sender.sendPacket(w_msg);

        // The expected "id:text" shows that the endpoint parsed the body back into a UserInfo
        // carrying the sender's id.
        TalkServers.waitFor(() -> w_got.get() != null, 20);
        assertEquals(w_a.UserId + ":hello over xmpp", w_got.get());
        assertNotNull(w_app.getMe());
        // Both connections are closed so the next test starts without this session.
        w_sender.disconnect();
        w_endPoint.doDisconnect();
    }
}

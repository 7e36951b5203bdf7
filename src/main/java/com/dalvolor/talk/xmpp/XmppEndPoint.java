/*
 * Runs one XMPP client session over a Smack TCP connection and carries app packets as JSON in the
 * bodies of chat messages. The session covers a one-to-one chat handshake (request, accept,
 * refuse, busy, start, end), room presence and chat started/ended notices in a multi-user chat
 * room, and direct text, image, video and voice messages. doConnect builds the connection and
 * starts run() as the receive loop. run() parses each message body with XmppPacket.fromJSONString
 * and passes it to processXmppMessage, which changes m_chatStatus and the request lists under the
 * object lock and posts listener callbacks through m_hUIHandler. enterRoom must come before the
 * chat request methods, because it creates the lists they use; leaveRoom sets them back to null.
 */
package com.dalvolor.talk.xmpp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.data.RoomInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Extends Thread so that its own run() can be the receive loop. doConnect starts this object
 * directly the first time, while its state is still NEW. On later calls it wraps the object in a
 * new Thread, because a Thread can be started only once.
 */
public class XmppEndPoint extends Thread {

    /**
     * Handshake states: None outside a room, Ready when idle in a room, Sender_WaitAcept after
     * sending requests, WaitAccept while received requests are pending, WaitStart after accepting
     * until the sender's start packet arrives, and Chatting.
     */
    public enum ChatStatus {
        ChatStatus_None, ChatStatus_Ready, ChatStatus_Sender_WaitAcept, ChatStatus_WaitAccept, ChatStatus_WaitStart, ChatStatus_Chatting
    }

    /**
     * Application object cast from the context; it supplies the local user through getMe() and the
     * block list through getDbManager().
     */
    private MilktalkApplication m_app;
    /**
     * Created in the constructor, so it is bound to the looper of the constructing thread; every
     * listener callback and toast runs there.
     */
    private Handler m_hUIHandler;
    /**
     * Domain appended to a room id to form the room JID in enterRoom.
     */
    private String m_strConferenceService;
    private ChatRequestSenderListener m_chatRequestSenderListener;
    private ChatRequestReceiverListener m_chatRequestReceiverListener;
    private ChattingListener m_chattingListener;
    private RoomUsersChangeListener m_roomUsersChangeListener;
    /**
     * Holds the server host and port; getJidName also reads the first host address from it to
     * build user JIDs.
     */
    private ConnectionConfiguration m_xmppConfiguration;
    /**
     * Replaced with a fresh connection on each doConnect that gets past the isConnected check.
     */
    private XMPPConnection m_xmppConnection;
    /**
     * Written by the synchronized methods and by processXmppMessage, which also holds the object
     * lock.
     */
    private ChatStatus m_chatStatus;
    /**
     * Parallel to m_lstChatRequestTypes: entry i of both lists describes the same pending incoming
     * request. Both are null outside a room.
     */
    private ArrayList<UserInfo> m_lstChatRequesters;
    /**
     * 1 when the request carried non-empty content (the "VideoChat" marker sent by
     * sendChatRequest), 0 otherwise.
     */
    private ArrayList<Integer> m_lstChatRequestTypes;
    /**
     * Users this side has sent a request to and is still waiting on; entries are matched by
     * UserId.
     */
    private ArrayList<UserInfo> m_lstChatRequestPeers;
    /**
     * Room joined by the latest enterRoom; leaveRoom leaves it but keeps the reference.
     */
    private MultiUserChat m_muc;
    /**
     * The receive loop compares the current thread with this field on every pass, so setting it to
     * null or to another thread makes the old loop exit. It is volatile so the loop sees the
     * change made by another thread.
     */
    private volatile Thread m_receiveThread;

    /**
     * Set and read only through setMessageReading/getMessageReading, together with
     * m_messageReadingPeerUser; nothing else in this class acts on it.
     */
    private boolean m_bMessageReading;
    private UserInfo m_messageReadingPeerUser;

    /**
     * Created once and reused for every room, so that leaveRoom removes the same instances that
     * enterRoom added.
     */
    private PacketListener m_mucMessageListener;
    private PacketListener m_mucPresencePacketListener;


    /**
     * Told about every incoming video packet before the messaging listeners see it.
     */
    private DirectVideoListener m_DirectVideoListener = null;
    private DirectVoiceListener m_DirectVoiceListener = null;
    // 메세징 리스너
    private ArrayList<MessagingListener> m_lstMessagingListeners = new ArrayList<MessagingListener>();

    /**
     * Only stored and returned here.
     */
    private MainListener mainListListener = null;

    /**
     * Set true only after login returns inside the connection callbacks; set false when the
     * connection closes, closes on error or fails to reconnect.
     */
    private boolean mIsConnected = false;
    /**
     * Credentials kept so that the connected and reconnectionSuccessful callbacks can log in again
     * without the caller.
     */
    private String mID;
    private String mPwd;
    /**
     * Both flags are set true together by sendDirectVideo/sendDirectVoice for content other than
     * "0" and "100". While directVideo is true, an incoming video packet with content outside the
     * listed values is answered with "100" instead of reaching the listeners; directVoice works
     * the same way for voice packets.
     */
    public boolean directVideo = false;
    public boolean directVoice = false;
    public boolean zzalbeBtn = false;

    public XmppEndPoint(Context p_context, String p_strServerIp, int p_nPort, String p_strConferenceService) {
        m_app = (MilktalkApplication) p_context.getApplicationContext();
        m_strConferenceService = p_strConferenceService;
        // Server address and port used for each connection doConnect builds.
        m_xmppConfiguration = new ConnectionConfiguration(p_strServerIp, p_nPort);
        // Smack's enabled mode uses TLS when the server offers it.
        m_xmppConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        m_chatStatus = ChatStatus.ChatStatus_None;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one; Android throws otherwise.
        m_hUIHandler = new Handler();
        // Initialises Smack's Android support once, before any connection is made.
        SmackAndroid.init(m_app);
    }

    /**
     * Returns the live list, not a copy; it is null before enterRoom and after leaveRoom.
     */
    public ArrayList<UserInfo> getChatRequesters() {
        return m_lstChatRequesters;
    }

    public ArrayList<Integer> getChatRequestTypes() {
        return m_lstChatRequestTypes;
    }

    /**
     * The last entry is the most recently received request; null outside a room or when none are
     * pending.
     */
    public UserInfo getLastChatRequester() {
        if (m_lstChatRequesters == null || m_lstChatRequesters.size() == 0)
            return null;
        return m_lstChatRequesters.get(m_lstChatRequesters.size() - 1);
    }

    /**
     * 0 both when nothing is pending and for a non-video request; 1 marks a video request.
     */
    public int getLastChatRequestType() {
        if (m_lstChatRequestTypes == null || m_lstChatRequestTypes.size() == 0)
            return 0;
        return m_lstChatRequestTypes.get(m_lstChatRequestTypes.size() - 1);
    }

    public void setChatRequestSenderListener(ChatRequestSenderListener p_listener) {
        m_chatRequestSenderListener = p_listener;
    }

    public void setChatRequestReceiverListener(ChatRequestReceiverListener p_listener) {
        m_chatRequestReceiverListener = p_listener;
    }

    public void setChattingListener(ChattingListener p_listener) {
        m_chattingListener = p_listener;
    }

    /**
     * Reports only whether a listener is set, not the listener itself.
     */
    public boolean getChattingListener() {
        return m_chattingListener == null ? false : true;
    }

    public boolean getMessageReading() {
        return m_bMessageReading;
    }

    /**
     * Both values are only stored here; they are read back through the getters.
     */
    public void setMessageReading(boolean p_bMessageReading, UserInfo p_messageReadingPeerUser) {
        m_bMessageReading = p_bMessageReading;
        m_messageReadingPeerUser = p_messageReadingPeerUser;
    }

    public UserInfo getMessageReadingPeerUser() {
        return m_messageReadingPeerUser;
    }

    public void addMessagingListenerAt(int p_nIndex, MessagingListener p_listener) {
        // A reconnect adds the service again; it must not hear each message twice.
        m_lstMessagingListeners.remove(p_listener);
        // The index applies to the list after the earlier copy is removed. For example, re-adding
        // B at index 0 to [A, B] gives [B, A]. Delivery follows list order.
        m_lstMessagingListeners.add(p_nIndex, p_listener);
    }

    public void addMessagingListener(MessagingListener p_listener) {
        // Unlike addMessagingListenerAt, this does not remove an earlier copy, so adding the same
        // listener twice delivers each message to it twice.
        m_lstMessagingListeners.add(p_listener);
    }

    public void removeMessagingListener(MessagingListener p_listener) {
        m_lstMessagingListeners.remove(p_listener);
    }

    public void setMainListener(MainListener p_listener) {
        mainListListener = p_listener;
    }

    public MainListener getMainListener() {
        return mainListListener;
    }

    public void setDirectVideoListener(DirectVideoListener p_listener) {
        m_DirectVideoListener = p_listener;
    }

    public boolean isThereAnyMessagingListener() {
        // The list is initialised at declaration; the null test only guards it.
        return m_lstMessagingListeners == null || m_lstMessagingListeners.isEmpty() ? false : true;
    }

    public void setRoomUsersChangeListener(RoomUsersChangeListener p_listener) {
        m_roomUsersChangeListener = p_listener;
    }

    public boolean getRoomUsersChangeListener() {
        // Reports only whether a listener is set.
        return m_roomUsersChangeListener == null ? false : true;
    }

    /** The room's members, or null when joining fails. */
    public synchronized List<String> enterRoom(RoomInfo p_roomInfo) {
        // Stays empty if join throws but the room still reports itself joined; it is replaced by
        // the occupant list on success.
        List<String> w_lstMembers = new ArrayList<String>();
        // Status and fresh lists are set before joining. A failed join resets the status to None,
        // but the new empty lists stay in place.
        m_chatStatus = ChatStatus.ChatStatus_Ready;
        m_lstChatRequesters = new ArrayList<UserInfo>();
        m_lstChatRequestTypes = new ArrayList<Integer>();
        m_lstChatRequestPeers = new ArrayList<UserInfo>();
        // For example, RoomId 42 with the service "conf" gives "42@conf".
        String w_strRoomName = String.format("%d@%s", p_roomInfo.RoomId, m_strConferenceService);
        m_muc = new MultiUserChat(m_xmppConnection, w_strRoomName);
        try {
            // Uses the local user id as the room nickname, so occupant JIDs end in "/<userId>";
            // both packet listeners below parse that id.
            m_muc.join(String.valueOf(m_app.getMe().UserId));
            w_lstMembers = m_muc.getOccupants();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        // One check covers every caught exception above: a join that did not complete yields null
        // and the None state.
        if (!m_muc.isJoined()) {
            m_chatStatus = ChatStatus.ChatStatus_None;
            return null;
        }

        // Built lazily once; the anonymous class reads the fields at call time, so later listener
        // changes take effect.
        if (m_mucPresencePacketListener == null) {
            m_mucPresencePacketListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) throws SmackException.NotConnectedException {
                    if (m_roomUsersChangeListener != null) {
                        // Exact class test, so only plain Presence packets pass.
                        if (packet.getClass() == Presence.class) {
                            Presence w_presencePacket = (Presence) packet;
                            String w_strFromUserJid = w_presencePacket.getFrom();
                            // Takes the resource after the last '/': "42@conf/1007" gives "1007",
                            // the member's user id.
                            String w_strFromUserId = w_strFromUserJid.substring(w_strFromUserJid.lastIndexOf('/') + 1);
                            final int w_nFromUserId = Integer.parseInt(w_strFromUserId);
                            if (w_presencePacket.getType() == Presence.Type.available) {
                                // The listener field is checked again inside the runnable because
                                // it can be cleared before the handler runs it.
                                m_hUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (m_roomUsersChangeListener != null)
                                            m_roomUsersChangeListener.onRoomUserJoined(w_nFromUserId);
                                    }
                                });
                            } else if (w_presencePacket.getType() == Presence.Type.unavailable) {
                                // A member leaving the room no longer counts as a pending request
                                // peer; this runs at once under the lock, not on the handler.
                                removeChatRequestedPeer(w_nFromUserId);
                                m_hUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (m_roomUsersChangeListener != null)
                                            m_roomUsersChangeListener.onRoomUserLeaved(w_nFromUserId);
                                    }
                                });
                            }
                        }
                    }
                }
            };
        }

        if (m_mucMessageListener == null) {
            m_mucMessageListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) throws SmackException.NotConnectedException {
                    // Room chat notices are handled only while a room-users listener is set, the
                    // same gate as presence.
                    if (m_roomUsersChangeListener != null) {
                        if (packet.getClass() == Message.class) {
                            Message w_messagePacket = (Message) packet;
                            String w_strFromUserJid = w_messagePacket.getFrom();
                            String w_strFromUserId = w_strFromUserJid.substring(w_strFromUserJid.lastIndexOf('/') + 1);
                            // A sender without a numeric resource is ignored quietly. A JID
                            // without '/' gives lastIndexOf -1, so substring(0) returns the whole
                            // JID and parseInt throws into the empty catch.
                            try {
                                final int w_nFromUserId = Integer.parseInt(w_strFromUserId);
                                // The room echoes a member's own messages back to it; these are
                                // skipped.
                                if (w_nFromUserId != m_app.getMe().UserId) {
                                    String w_strBody = w_messagePacket.getBody();
                                    if (w_strBody != null) {
                                        // These bodies are the exact strings sent by
                                        // notifyChatStarted and notifyChatEnded.
                                        if (w_strBody.equals("ChatStarted")) {
                                            m_hUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (m_roomUsersChangeListener != null)
                                                        m_roomUsersChangeListener.onRoomUserChatStarted(w_nFromUserId);
                                                }
                                            });
                                        } else if (w_strBody.equals("ChatEnded")) {
                                            m_hUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (m_roomUsersChangeListener != null)
                                                        m_roomUsersChangeListener.onRoomUserChatEnded(w_nFromUserId);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            };
        }

        // Listeners are attached only after a successful join; leaveRoom detaches the same
        // instances.
        m_muc.addParticipantListener(m_mucPresencePacketListener);
        m_muc.addMessageListener(m_mucMessageListener);
        return w_lstMembers;
    }

    public synchronized void leaveRoom() {
        // Status and lists are cleared first, so handshake calls fail their state checks even if
        // leaving the room throws below.
        m_chatStatus = ChatStatus.ChatStatus_None;
        m_lstChatRequesters = null;
        m_lstChatRequestTypes = null;
        m_lstChatRequestPeers = null;
        if (m_muc != null) {
            try {
                // A NotConnectedException is logged, and the listeners are still removed
                // afterwards.
                m_muc.leave();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            m_muc.removeParticipantListener(m_mucPresencePacketListener);
            m_muc.removeMessageListener(m_mucMessageListener);
        }
    }

    public synchronized boolean isChatRequestedPeer(UserInfo p_peerUserInfo) {
        // Matches by UserId, not by reference. Outside a room the list is null and the answer is
        // false.
        if (m_lstChatRequestPeers != null)
            for (UserInfo w_peerUserInfo : m_lstChatRequestPeers)
                if (w_peerUserInfo.UserId == p_peerUserInfo.UserId)
                    return true;
        return false;
    }

    public synchronized void removeChatRequestedPeer(int p_nPeerUserId) {
        UserInfo w_peerToRemove = null;
        // The match is removed after the loop, because removing inside a for-each would throw
        // ConcurrentModificationException. When duplicates exist, only the last match is removed.
        if (m_lstChatRequestPeers != null)
            for (UserInfo w_peerUserInfo : m_lstChatRequestPeers)
                if (w_peerUserInfo.UserId == p_nPeerUserId)
                    w_peerToRemove = w_peerUserInfo;
        if (w_peerToRemove != null) {
            m_lstChatRequestPeers.remove(w_peerToRemove);
        }
    }

    public void notifyChatStarted() {
        // Posts the plain body to the room. Other members' room message listeners turn it into
        // onRoomUserChatStarted; send failures are only logged.
        if (m_muc != null) {
            try {
                m_muc.sendMessage("ChatStarted");
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyChatEnded() {
        // Counterpart of notifyChatStarted; peers see onRoomUserChatEnded.
        if (m_muc != null) {
            try {
                m_muc.sendMessage("ChatEnded");
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized boolean sendChatRequest(UserInfo p_toUser, boolean p_bVideo) {
        // Allowed while idle or while already waiting, so several requests can be outstanding at
        // once.
        if (m_chatStatus != ChatStatus.ChatStatus_Ready && m_chatStatus != ChatStatus.ChatStatus_Sender_WaitAcept)
            return false;

        // The receiver treats any non-empty content as a video request, so "VideoChat" versus ""
        // carries the choice.
        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatRequest, m_app.getMe(), p_toUser, p_bVideo ? "VideoChat" : "");
        Message w_msg = new Message();
        w_msg.setType(Message.Type.chat);
        w_msg.setTo(getJidName(p_toUser));
        w_msg.setBody(w_pkt.toJSONString());
        try {
            // If the send fails, nothing has changed yet, so the caller can retry.
            m_xmppConnection.sendPacket(w_msg);
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
        // Shows a toast naming the peer.
        showToast(String.format("%s님에게 대화요청했습니다.\n상대방 수락시 대화시작.", p_toUser.NickName));
        // The peer is recorded so that a later busy, refuse or accept from it can be matched; the
        // list comes from enterRoom.
        m_chatStatus = ChatStatus.ChatStatus_Sender_WaitAcept;
        m_lstChatRequestPeers.add(p_toUser);
        return true;
    }

    public synchronized boolean acceptChatRequest(UserInfo p_toUser, boolean p_bVideo) {
        // Works only while incoming requests are pending.
        if (m_chatStatus != ChatStatus.ChatStatus_WaitAccept)
            return false;

        int w_nUserIndex = -1;
        // Picks the earliest pending request from that user.
        for (int i = 0; i < m_lstChatRequesters.size(); ++i)
            if (p_toUser.UserId == m_lstChatRequesters.get(i).UserId) {
                w_nUserIndex = i;
                break;
            }
        if (w_nUserIndex > -1) {
            // Carries the video marker back; the sender answers with a ChatStart packet, which
            // moves this side from WaitStart to Chatting.
            XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatAccept, m_app.getMe(), p_toUser, p_bVideo ? "VideoChat" : "");
            Message w_msg = new Message();
            w_msg.setType(Message.Type.chat);
            w_msg.setTo(getJidName(p_toUser));
            w_msg.setBody(w_pkt.toJSONString());
            try {
                m_xmppConnection.sendPacket(w_msg);
            } catch (SmackException.NotConnectedException e) {
                return false;
            }
            // Removes the accepted entry at the same index from both parallel lists, keeping them
            // aligned.
            m_lstChatRequesters.remove(w_nUserIndex);
            m_lstChatRequestTypes.remove(w_nUserIndex);
            // Every other pending requester is refused, because only one chat can run at a time.
            for (UserInfo w_userInfo : m_lstChatRequesters) {
                w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatRefuse, m_app.getMe(), w_userInfo);
                w_msg = new Message();
                w_msg.setType(Message.Type.chat);
                w_msg.setTo(getJidName(w_userInfo));
                w_msg.setBody(w_pkt.toJSONString());
                try {
                    m_xmppConnection.sendPacket(w_msg);
                } catch (SmackException.NotConnectedException e) {
                    return false;
                }
            }
            m_lstChatRequesters.clear();
            m_lstChatRequestTypes.clear();
            // Waits for the sender's ChatStart before counting as chatting.
            m_chatStatus = ChatStatus.ChatStatus_WaitStart;
            return true;
        } else
            return false;
    }

    public synchronized boolean refuseChatRequest(UserInfo p_toUser) {
        if (m_chatStatus != ChatStatus.ChatStatus_WaitAccept)
            return false;

        int w_nUserIndex = -1;
        // Searches from the end, so the newest request from that user is refused: for [A, B, A],
        // index 2 is removed.
        for (int i = m_lstChatRequesters.size() - 1; i >= 0; --i)
            if (p_toUser.UserId == m_lstChatRequesters.get(i).UserId) {
                w_nUserIndex = i;
                break;
            }
        if (w_nUserIndex > -1) {
            XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatRefuse, m_app.getMe(), p_toUser);
            Message w_msg = new Message();
            w_msg.setType(Message.Type.chat);
            w_msg.setTo(getJidName(p_toUser));
            w_msg.setBody(w_pkt.toJSONString());
            try {
                m_xmppConnection.sendPacket(w_msg);
            } catch (SmackException.NotConnectedException e) {
                return false;
            }
            m_lstChatRequesters.remove(w_nUserIndex);
            m_lstChatRequestTypes.remove(w_nUserIndex);
            // Once no requests remain, the side becomes idle again.
            if (m_lstChatRequesters.size() == 0)
                m_chatStatus = ChatStatus.ChatStatus_Ready;
            return true;
        } else
            return false;
    }

    public boolean sendText(UserInfo p_toUser, String p_strText) {
        boolean result = false;
        // Text is sent only during a chat; otherwise, or when disconnected, the result is false.
        if (m_chatStatus == ChatStatus.ChatStatus_Chatting) {
            XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatText, m_app.getMe(), p_toUser, p_strText);
            Message w_msg = new Message();
            w_msg.setType(Message.Type.chat);
            w_msg.setTo(getJidName(p_toUser));
            w_msg.setBody(w_pkt.toJSONString());
            try {
                m_xmppConnection.sendPacket(w_msg);
                result = true;
            } catch (SmackException.NotConnectedException e) {
            }
        }
        return result;
    }

    public boolean sendImage(UserInfo p_toUser, String p_strImageUrl) {
        boolean result = false;
        // Same rules as sendText, with an image URL as content.
        if (m_chatStatus == ChatStatus.ChatStatus_Chatting) {
            XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatImage, m_app.getMe(), p_toUser, p_strImageUrl);
            Message w_msg = new Message();
            w_msg.setType(Message.Type.chat);
            w_msg.setTo(getJidName(p_toUser));
            w_msg.setBody(w_pkt.toJSONString());
            try {
                m_xmppConnection.sendPacket(w_msg);
                result = true;
            } catch (SmackException.NotConnectedException e) {
            }
        }
        return result;
    }

    public synchronized boolean endChat(UserInfo p_toUser) {
        boolean result = false;
        if (m_chatStatus == ChatStatus.ChatStatus_Chatting) {
            // The status becomes Ready before sending, so a failed send still ends the chat
            // locally and returns false.
            m_chatStatus = ChatStatus.ChatStatus_Ready;
            XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatEnd, m_app.getMe(), p_toUser);
            Message w_msg = new Message();
            w_msg.setType(Message.Type.chat);
            w_msg.setTo(getJidName(p_toUser));
            w_msg.setBody(w_pkt.toJSONString());
            try {
                m_xmppConnection.sendPacket(w_msg);
                result = true;
            } catch (SmackException.NotConnectedException e) {
            }
        }
        return result;
    }

    public boolean isConnected()
    {
        // Needs both a connection object and a completed login.
        if( m_xmppConnection == null ) return false;

        return mIsConnected;
    }

    public synchronized boolean doConnect(final String p_strId, final String p_strPassword)
    {
        // Logins and resumes start the service back to back, so calls can overlap: one connects,
        // the others find it connected and return false, so their callers add no listener twice.
        if (isConnected())
            return false;
        // Stored before connecting, because the connected callback logs in with these fields.
        mID = p_strId;
        mPwd = p_strPassword;

        // An earlier connection is closed before it is replaced.
        if (m_xmppConnection != null && m_xmppConnection.isConnected())
            try {
                m_xmppConnection.disconnect();
            } catch (SmackException.NotConnectedException e) {
            }
        // Interrupting wakes the old loop from its sleep, and nulling the field makes its identity
        // check fail.
        if (m_receiveThread != null)
            m_receiveThread.interrupt();
        m_receiveThread = null;
        // The listener is registered before connect() so that the connected callback can log in.
        m_xmppConnection = new XMPPTCPConnection(m_xmppConfiguration);
        try
        {
            m_xmppConnection.addConnectionListener(new ConnectionListener() {
                @Override
                public void connected(XMPPConnection xmppConnection) {
                    Log.d("XMPPConnection", "==============================================connected : ");
                    try {
                        // mIsConnected turns true only if login returns; a failure is logged and
                        // leaves it false, so a later doConnect can try again.
                        xmppConnection.login(mID, mPwd);
                        mIsConnected = true;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void authenticated(XMPPConnection xmppConnection) {
                    Log.d("XMPPConnection", "authenticated");
                }

                @Override
                public void connectionClosed() {
                    Log.d("XMPPConnection", "==============================================connectionClosed : ");
                    // Lets isConnected report false after a clean close.
                    mIsConnected = false;
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    Log.d("XMPPConnection", "==============================================connectionClosedOnError : ");
                    e.printStackTrace();
                    mIsConnected = false;
                }

                @Override
                public void reconnectingIn(int i) {
                    Log.d("XMPPConnection", "==============================================reconnectingIn : " + i);
                }

                @Override
                public void reconnectionSuccessful() {
                    Log.d("XMPPConnection", "==============================================reconnectionSuccessful : ");
                    try {
                        // Logs in again on the restored connection with the stored credentials.
                        m_xmppConnection.login(mID, mPwd);
                        mIsConnected = true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void reconnectionFailed(Exception e) {
                    Log.d("XMPPConnection", "==============================================reconnectionFailed : ");
                    e.printStackTrace();
                    // After reconnecting gives up, isConnected returns false and doConnect can
                    // build a new connection.
                    mIsConnected = false;
                }
            });
            // Any exception from connect() ends in the catch below and returns false, with no
            // receive thread started.
            m_xmppConnection.connect();
            // The first call starts this object itself. Later its state is no longer NEW, so a new
            // Thread runs the same run() method.
            m_receiveThread = getState() == Thread.State.NEW ? this : new Thread(this);
            m_receiveThread.start();
            // true means the connection was made; login happens in the callback, so isConnected
            // can still be false here.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void doDisconnect() {
        // Disconnecting runs on a separate thread so that the caller does not wait on the network.
        if (m_xmppConnection != null && m_xmppConnection.isConnected())
            new Thread() {
                @Override
                public void run() {
                    try {
                        m_xmppConnection.disconnect();
                    } catch (SmackException.NotConnectedException e) {
                    }
                }
            }.start();
        // Nulling the field ends the receive loop on its next pass; the interrupt breaks it out of
        // its sleep.
        if (m_receiveThread != null)
            m_receiveThread.interrupt();
        m_receiveThread = null;
    }

    @Override
    public void run() {
        // Matches every Message packet, room messages included.
        PacketFilter filter = new AndFilter(new PacketTypeFilter(Message.class));
        // The collector is tied to the connection present when the loop starts.
        PacketCollector collector = m_xmppConnection.createPacketCollector(filter);
        for (; ; ) {
            // Leaves the loop once doConnect or doDisconnect has replaced or cleared
            // m_receiveThread.
            if (Thread.currentThread() != m_receiveThread)
                break;
            Packet packet = null;
            try {
                // Waits for the next message; any exception ends the loop.
                packet = collector.nextResult();
            } catch (Exception e) {
                break;
            }
            Message message;
            if (packet != null) {
                if (packet instanceof Message) {
                    message = (Message) packet;
                    if (message != null && message.getBody() != null) {
                        if (message != null && message.getBody() != null) {
                            // Bodies that fromJSONString cannot turn into a packet, such as the
                            // room's plain-text notices, are skipped.
                            XmppPacket w_xmpppkt = XmppPacket.fromJSONString(message.getBody());
                            if (w_xmpppkt != null)
                                processXmppMessage(w_xmpppkt);
                        }
                    }
                }
            }
            try {
                // Pauses 10 ms between packets; an interrupt during the pause ends the loop.
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        // Stops the collector so that the connection no longer queues messages for it.
        collector.cancel();
    }

    /**
     * synchronized so that incoming state changes never interleave with the public request, accept
     * and refuse methods.
     */
    private synchronized void processXmppMessage(final XmppPacket p_pkt) {
        {
            // Packets from the local user are ignored; for others, the sender's distance is filled
            // in before any callback sees it.
            if (p_pkt.FromUser != null) {
                if (p_pkt.FromUser.UserId == m_app.getMe().UserId)
                    return;
                p_pkt.FromUser.Distance = Util.getDistanceFromMe(m_app.getMe(), p_pkt.FromUser);
            }
            // Handshake transitions depend on the current status; direct message, video and voice
            // packets are handled after the switch in every status.
            switch (m_chatStatus) {
                case ChatStatus_Ready:
                    // A first incoming request is queued with its video flag, and the side moves
                    // to WaitAccept.
                    if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatRequest) {
                        m_lstChatRequesters.add(p_pkt.FromUser);
                        m_lstChatRequestTypes.add(p_pkt.Content.isEmpty() ? 0 : 1);
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chatRequestReceiverListener != null)
                                    m_chatRequestReceiverListener.onNewChatRequest(p_pkt.FromUser);
                            }
                        });
                        m_chatStatus = ChatStatus.ChatStatus_WaitAccept;
                    }
                    break;
                case ChatStatus_Sender_WaitAcept:
                    // A busy or refuse reply addressed to this user drops that peer; the side
                    // returns to Ready only when no request is still outstanding.
                    if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && (p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatBusy || p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatRefuse) && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        int w_nUserIndex = -1;
                        for (int i = 0; i < m_lstChatRequestPeers.size(); ++i)
                            if (m_lstChatRequestPeers.get(i).UserId == p_pkt.FromUser.UserId) {
                                w_nUserIndex = i;
                                break;
                            }
                        if (w_nUserIndex > -1)
                            m_lstChatRequestPeers.remove(w_nUserIndex);
                        if (m_lstChatRequestPeers.isEmpty())
                            m_chatStatus = ChatStatus.ChatStatus_Ready;
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chatRequestSenderListener != null) {
                                    if (p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatBusy)
                                        m_chatRequestSenderListener.onChatBusy(p_pkt.FromUser);
                                    else if (p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatRefuse)
                                        m_chatRequestSenderListener.onChatRefuse(p_pkt.FromUser);
                                }
                            }
                        });
                    } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatAccept && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        // An accept starts the chat at once and answers with ChatStart, echoing
                        // the content so that the accepter learns the video flag.
                        m_chatStatus = ChatStatus.ChatStatus_Chatting;
                        // Content "VideoChat" gives 1, so onChatAccept is told true; empty content
                        // gives false.
                        final int p_nChatAcceptType = p_pkt.Content.isEmpty() ? 0 : 1;
                        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatStart, m_app.getMe(), p_pkt.FromUser, p_pkt.Content);
                        Message w_msg = new Message();
                        w_msg.setType(Message.Type.chat);
                        w_msg.setTo(getJidName(p_pkt.FromUser));
                        w_msg.setBody(w_pkt.toJSONString());
                        try {
                            m_xmppConnection.sendPacket(w_msg);
                        } catch (SmackException.NotConnectedException e) {
                            return;
                        }
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chatRequestSenderListener != null)
                                    m_chatRequestSenderListener.onChatAccept(p_pkt.FromUser, p_nChatAcceptType == 1 ? true : false);
                            }
                        });
                    } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatRequest) {
                        // An incoming request while this side waits on its own requests drops
                        // them, and the side becomes the receiver.
                        m_lstChatRequestPeers.clear();
                        m_lstChatRequesters.add(p_pkt.FromUser);
                        m_lstChatRequestTypes.add(p_pkt.Content.isEmpty() ? 0 : 1);
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chatRequestReceiverListener != null)
                                    m_chatRequestReceiverListener.onNewChatRequest(p_pkt.FromUser);
                            }
                        });
                        m_chatStatus = ChatStatus.ChatStatus_WaitAccept;
                    }
                    break;
                case ChatStatus_WaitAccept:
                    // Further requests are queued behind the earlier ones.
                    if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatRequest) {
                        m_lstChatRequesters.add(p_pkt.FromUser);
                        m_lstChatRequestTypes.add(p_pkt.Content.isEmpty() ? 0 : 1);
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chatRequestReceiverListener != null)
                                    m_chatRequestReceiverListener.onNewChatRequest(p_pkt.FromUser);
                            }
                        });
                        m_chatStatus = ChatStatus.ChatStatus_WaitAccept;
                    } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatAccept && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        // An accept arriving while this side is deciding on incoming requests is
                        // answered with busy.
                        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatBusy, m_app.getMe(), p_pkt.FromUser);
                        Message w_msg = new Message();
                        w_msg.setType(Message.Type.chat);
                        w_msg.setTo(getJidName(p_pkt.FromUser));
                        w_msg.setBody(w_pkt.toJSONString());
                        try {
                            m_xmppConnection.sendPacket(w_msg);
                        } catch (SmackException.NotConnectedException e) {
                            return;
                        }
                    }
                    break;
                case ChatStatus_WaitStart:
                    // While waiting for start, new requests addressed here get busy.
                    if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatRequest && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatBusy, m_app.getMe(), p_pkt.FromUser);
                        Message w_msg = new Message();
                        w_msg.setType(Message.Type.chat);
                        w_msg.setTo(getJidName(p_pkt.FromUser));
                        w_msg.setBody(w_pkt.toJSONString());
                        try {
                            m_xmppConnection.sendPacket(w_msg);
                        } catch (SmackException.NotConnectedException e) {
                            return;
                        }
                    } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatBusy && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        // The sender reported busy, so the side goes back to Ready and a toast
                        // names that user.
                        m_chatStatus = ChatStatus.ChatStatus_Ready;
                        showToast(String.format("%s님이 지금 채팅진행중 이므로 채팅을 시작할수 없습니다.", p_pkt.FromUser.NickName));
                    } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatStart && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        // The sender's ChatStart completes the handshake; non-empty content tells
                        // the listener the chat is video.
                        m_chatStatus = ChatStatus.ChatStatus_Chatting;
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chatRequestReceiverListener != null)
                                    m_chatRequestReceiverListener.onChatStart(p_pkt.FromUser, p_pkt.Content.isEmpty() ? false : true);
                            }
                        });
                    }
                    break;
                case ChatStatus_Chatting:
                    // During a chat, any new request or accept addressed here is answered with
                    // busy.
                    if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && (p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatRequest || p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatAccept) && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Chat, XmppPacket.PacketSubType.PacketSubType_ChatBusy, m_app.getMe(), p_pkt.FromUser);
                        Message w_msg = new Message();
                        w_msg.setType(Message.Type.chat);
                        w_msg.setTo(getJidName(p_pkt.FromUser));
                        w_msg.setBody(w_pkt.toJSONString());
                        try {
                            m_xmppConnection.sendPacket(w_msg);
                        } catch (SmackException.NotConnectedException e) {
                            return;
                        }
                    } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatEnd && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        // The peer ended the chat; the side returns to Ready before the listener
                        // hears of it.
                        m_chatStatus = ChatStatus.ChatStatus_Ready;
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chattingListener != null)
                                    m_chattingListener.onChatEnd(p_pkt.FromUser);
                            }
                        });
                    } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatText && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chattingListener != null)
                                    m_chattingListener.onNewChatText(p_pkt.FromUser, p_pkt.Content);
                            }
                        });
                    } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Chat && p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_ChatImage && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                        m_hUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_chattingListener != null)
                                    m_chattingListener.onNewChatImage(p_pkt.FromUser, p_pkt.Content);
                            }
                        });
                    }
                    break;
            }
            // Runs after the switch and does not depend on chat status.
            if (p_pkt.Type == XmppPacket.PacketType.PacketType_Message && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                m_hUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The block list is checked on the handler's thread; the subtype decides
                        // between the text and image callbacks for each listener.
                        if (!m_app.getDbManager().isBlockUser(p_pkt.FromUser))
                            for (MessagingListener w_listener : m_lstMessagingListeners)
                                if (p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_MessageText)
                                    w_listener.onNewMessageText(p_pkt.FromUser, p_pkt.Content);
                                else if (p_pkt.SubType == XmppPacket.PacketSubType.PacketSubType_MessageImage)
                                    w_listener.onNewMessageImage(p_pkt.FromUser, p_pkt.Content);
                    }
                });
            } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Video && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                m_hUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The direct video listener hears of every video packet before the block
                        // and notify checks.
                        if (m_DirectVideoListener != null)
                            m_DirectVideoListener.onEndDirectVideo();
                        // With video notices on and the sender not blocked, the packet reaches the
                        // messaging listeners only when no chatting or sender listener is set and
                        // directVideo is false or the content is one of the listed values.
                        // Otherwise the reply is "100". With notices off, a non-blocked sender
                        // gets "0"; a blocked sender gets nothing.
                        if (m_app.getMe().NotifyDVideo && !m_app.getDbManager().isBlockUser(p_pkt.FromUser))
                            if (m_chattingListener == null && m_chatRequestSenderListener == null && (!directVideo || "0".equals(p_pkt.Content) || "100".equals(p_pkt.Content)
                                    || "1004".equals(p_pkt.Content) || "cancel_001".equals(p_pkt.Content) || "cancel_002".equals(p_pkt.Content)
                                    || "cancel_003".equals(p_pkt.Content) || "cancel_004".equals(p_pkt.Content))) {
                                for (MessagingListener w_listener : m_lstMessagingListeners)
                                    w_listener.onNewMessageVideo(p_pkt.FromUser, p_pkt.Content);

                            } else {
                                // Replying with "100" leaves the directVideo and directVoice flags
                                // unchanged.
                                sendDirectVideo(p_pkt.FromUser, "100");
                            }
                        else if (!m_app.getDbManager().isBlockUser(p_pkt.FromUser))
                            sendDirectVideo(p_pkt.FromUser, "0");
                    }
                });
            } else if (p_pkt.Type == XmppPacket.PacketType.PacketType_Voice && m_app.getMe().UserId == p_pkt.ToUser.UserId) {
                m_hUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same rules as the video branch, using NotifyDVoice, directVoice and the
                        // voice callbacks.
                        if (m_DirectVoiceListener != null)
                            m_DirectVoiceListener.onEndDirectVoice();
                        if (m_app.getMe().NotifyDVoice && !m_app.getDbManager().isBlockUser(p_pkt.FromUser))
                            if (m_chattingListener == null && m_chatRequestSenderListener == null && (!directVoice || "0".equals(p_pkt.Content) || "100".equals(p_pkt.Content)
                                    || "1004".equals(p_pkt.Content) || "cancel_001".equals(p_pkt.Content) || "cancel_002".equals(p_pkt.Content)
                                    || "cancel_003".equals(p_pkt.Content) || "cancel_004".equals(p_pkt.Content))) {
                                for (MessagingListener w_listener : m_lstMessagingListeners)
                                    w_listener.onNewMessageVoice(p_pkt.FromUser, p_pkt.Content);
                            } else {
                                sendDirectVoice(p_pkt.FromUser, "100");
                            }
                        else if (!m_app.getDbManager().isBlockUser(p_pkt.FromUser))
                            sendDirectVoice(p_pkt.FromUser, "0");
                    }
                });
            }
        }

    }

    public boolean sendMessageText(UserInfo p_toUserInfo, String p_strContent) {
        // Direct messages do not depend on chat status; the result is false when there is no
        // connection or it is not connected.
        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_MessageText, m_app.getMe(), p_toUserInfo, p_strContent);
        Message w_msg = new Message();
        w_msg.setType(Message.Type.chat);
        w_msg.setTo(getJidName(p_toUserInfo));
        w_msg.setBody(w_pkt.toJSONString());
        boolean result = false;
        try {
            if (m_xmppConnection != null) {
                m_xmppConnection.sendPacket(w_msg);
                result = true;
            }
        } catch (SmackException.NotConnectedException e) {
        }
        return result;
    }

    public boolean sendMessageImage(UserInfo p_toUserInfo, String p_strImageUrl) {
        // Same as sendMessageText with an image URL.
        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_MessageImage, m_app.getMe(), p_toUserInfo, p_strImageUrl);
        Message w_msg = new Message();
        w_msg.setType(Message.Type.chat);
        w_msg.setTo(getJidName(p_toUserInfo));
        w_msg.setBody(w_pkt.toJSONString());
        boolean result = false;
        try {
            m_xmppConnection.sendPacket(w_msg);
            result = true;
        } catch (SmackException.NotConnectedException e) {
        }
        return result;

    }

    public boolean sendDirectVideo(UserInfo p_toUserInfo, String roomId) {
        // The content string is sent as given, so callers pass their own values.
        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Video, XmppPacket.PacketSubType.PacketSubType_Video, m_app.getMe(), p_toUserInfo, roomId);
        Message w_msg = new Message();
        w_msg.setType(Message.Type.chat);
        w_msg.setTo(getJidName(p_toUserInfo));
        w_msg.setBody(w_pkt.toJSONString());
        boolean result = false;
        try {
            m_xmppConnection.sendPacket(w_msg);
        } catch (SmackException.NotConnectedException e) {
            return result;
        }

        // Any content other than "0" or "100", for example "1004", sets both flags together.
        if (!"0".equals(roomId) && !"100".equals(roomId)) {
            directVideo = true;
            directVoice = true;
        }

        return true;
    }

    public boolean sendDirectVoice(UserInfo p_toUserInfo, String roomId) {
        // Same as sendDirectVideo but with the voice packet type.
        XmppPacket w_pkt = new XmppPacket(XmppPacket.PacketType.PacketType_Voice, XmppPacket.PacketSubType.PacketSubType_Voice, m_app.getMe(), p_toUserInfo, roomId);
        Message w_msg = new Message();
        w_msg.setType(Message.Type.chat);
        w_msg.setTo(getJidName(p_toUserInfo));
        w_msg.setBody(w_pkt.toJSONString());
        boolean result = false;
        try {
            m_xmppConnection.sendPacket(w_msg);
        } catch (SmackException.NotConnectedException e) {
            return result;
        }

        if (!"0".equals(roomId) && !"100".equals(roomId)) {
            directVideo = true;
            directVoice = true;
        }

        return true;
    }

    private String getJidName(UserInfo p_userInfo) {
        return String.format("%d@%s", p_userInfo.UserId, m_xmppConfiguration.getHostAddresses().get(0).getFQDN());
    }

    private void showToast(final String p_strMessage) {
        // Posted to the handler so that background threads such as the receive loop can show
        // toasts; the application context outlives any activity.
        m_hUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_app, p_strMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}

package com.dalvolor.talk;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.db.DBManager;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.xmpp.XmppEndPoint;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

/**
 * The application object (manifest android:name). It holds the signed-in user, the XMPP end
 * point, the local database and the state that the screens share. Server addresses come from
 * system properties, with placeholders as defaults.
 */
public class MilktalkApplication extends Application {

    // XMPP server, read when the application is made. MainActivity.xmppRestore builds a new end
    // point from the same three values.
    public final String XMPP_SERVER_IP = System.getProperty("talk.xmpp.host", "talkservice.example");
    public final int XMPP_SERVER_PORT = Integer.parseInt(System.getProperty("talk.xmpp.port", "5222"));
    public final String XMPP_CONFERENCE_SERVICE = System.getProperty("talk.xmpp.conference", "conference.talkservice.example");

    // Room (signalling) server base url. Callers append "/?r=misstalk_<ms>_<peer>_<me>" and split
    // the result on "_", so the url must hold no underscore.
    private final String m_strSignalUrl = System.getProperty("talk.signal.url", "https://signal.talkservice.example");

    public static MainActivity g_mainActivity = null;
    public static ArrayList<String> g_arBreakWord = new ArrayList<String>();
    public static boolean g_isVideoCall = false;
    public static boolean g_isVoiceCall = false;
    public static boolean g_btnHome = false;
    public static boolean g_btnBack = false;
    public static boolean is_snow_show = false;
    public static String m_roomId = null;

    public XmppEndPoint m_xmppEndPoint = null;
    public String m_strFCMToken = null;
    public boolean xmppConnect = false;
    public boolean is_main_banner_show = true;
    public long m_mac_time = 0;
    public boolean checkVideoDelay = true;
    public boolean checkVideoDelay2 = true;
    public boolean checkVoiceDelay = true;
    public boolean checkVoiceDelay2 = true;

    private UserInfo m_me = null;
    private UserInfo m_peer = null;
    private DBManager m_dbManager = null;
    private ImageLoader m_imageLoader = null;
    private int m_nReferrerUserId = 0;
    private String m_strReferrerPath = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service only starts while an end point exists, so the first one is made here.
        initXmppEndPoint();
    }

    /**
     * Never null: before the first setMe it is the profile saved on the previous run (UserId -1
     * when nothing was saved).
     */
    public UserInfo getMe() {
        if (m_me == null) {
            m_me = UserInfo.load(this);
        }
        return m_me;
    }

    public void setMe(UserInfo p_me) {
        m_me = p_me;
    }

    public UserInfo getPeer() {
        return m_peer;
    }

    public void setPeer(UserInfo p_peer) {
        m_peer = p_peer;
    }

    /**
     * A new Net on every call: each Net cancels its own previous request, and callers fire
     * requests back to back.
     */
    public Net getNet() {
        return new Net();
    }

    public DBManager getDbManager() {
        if (m_dbManager == null) {
            m_dbManager = new DBManager(this);
        }
        return m_dbManager;
    }

    public XmppEndPoint getXmppEndPoint() {
        return m_xmppEndPoint;
    }

    public void initXmppEndPoint() {
        m_xmppEndPoint = new XmppEndPoint(this, XMPP_SERVER_IP, XMPP_SERVER_PORT, XMPP_CONFERENCE_SERVICE);
    }

    public boolean isXmppConnected() {
        return m_xmppEndPoint != null && m_xmppEndPoint.isConnected();
    }

    /**
     * The push token. MainActivity stores it in m_strFCMToken; until then it is asked for here.
     */
    public String getGcmToken() {
        if (m_strFCMToken == null || m_strFCMToken.isEmpty()) {
            m_strFCMToken = FirebaseInstanceId.getInstance().getToken();
        }
        return m_strFCMToken;
    }

    public ImageLoader getImageLoader() {
        if (m_imageLoader == null) {
            RequestQueue w_queue = Volley.newRequestQueue(this);
            m_imageLoader = new ImageLoader(w_queue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> m_cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String p_strUrl) {
                    return m_cache.get(p_strUrl);
                }

                @Override
                public void putBitmap(String p_strUrl, Bitmap p_bitmap) {
                    m_cache.put(p_strUrl, p_bitmap);
                }
            });
        }
        return m_imageLoader;
    }

    public String getSignalUrl() {
        return m_strSignalUrl;
    }

    /**
     * Points taken for one paid message: 30 for a man (Sex 0), none for a woman, as the terms
     * screen states.
     */
    public int getMsgPoint() {
        return getMe().Sex == 0 ? 30 : 0;
    }

    /**
     * Fills g_arBreakWord with the server's forbidden words. The list stays as it was when the
     * request fails.
     */
    public void loadBreakWords(Context p_context) {
        getNet().getMessageBreakKeyword(p_context, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.MessageBreakWordResult w_result = (Net.MessageBreakWordResult) p_result;
                g_arBreakWord = w_result.BreakWords;
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    public void clearNotification() {
        NotificationManager w_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (w_manager != null) {
            w_manager.cancelAll();
        }
    }

    public void setReferrerUserId(int p_nUserId) {
        m_nReferrerUserId = p_nUserId;
    }

    public void setReferrerPath(String p_strPath) {
        m_strReferrerPath = p_strPath;
    }
}

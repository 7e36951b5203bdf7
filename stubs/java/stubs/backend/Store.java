// Stand-in for the backend's database: the in-memory records BackendServer reads and changes
// (users with their balances and logs, topics, photo posts with comments, likes, rank votes,
// refunds, questions, calls) and the seed data a real server would hold, read once from
// seed.json. Callers hold the Store's lock while they use it.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    /** One balance change: the app lists these as dated log lines. */
    static class Log {
        long m_lTime;
        String m_strReason;
        int m_nAmount;
        /** Call logs with the same key (call time and title) add up in one line. */
        String m_strKey;
    }

    static class User {
        int m_nId;
        String m_strDevice, m_strAdid = "", m_strToken = "", m_strPhone = "", m_strNickName, m_strMotto = "";
        String m_strPhoto = "", m_strVersion = "", m_strPhoneInfo = "", m_strReferrer = "";
        int m_nSex, m_nAge, m_nCountry = 1, m_nVideoCharge, m_nPoints, m_nCash, m_nJewel;
        int m_nStatus, m_nGhost, m_nBusy, m_nOnline, m_nRoomId, m_nProfileCheck = 2, m_nOsType;
        int m_nVideoNoti = 1, m_nMessageNoti = 1, m_nVoiceNoti = 1, m_nLikeNoti = 1;
        int m_nClicks, m_nBlocked, m_nFriends, m_nChatRequests, m_nPurchased;
        double m_dLat, m_dLng;
        long m_lRegTime, m_lLastLogin, m_lStatusDate, m_lIntroHidden, m_lPhotoEventTime, m_lRankEventTime;
        String m_strCheckInDay = "", m_strTopicDay = "", m_strZzalbeDay = "";
        String m_strHonId = "", m_strHonPhone = "";
        final Set<String> m_setCoupons = new HashSet<String>();
        final List<Log> m_lstPointLog = new ArrayList<Log>();
        final List<Log> m_lstCashLog = new ArrayList<Log>();
        final List<Log> m_lstJewelLog = new ArrayList<Log>();
    }

    static class Topic {
        int m_nId, m_nUserId, m_nType, m_nCategory;
        String m_strText, m_strImage;
        long m_lTime;
    }

    static class Comment {
        int m_nId, m_nUserId;
        String m_strText;
        long m_lTime;
    }

    static class Zzalbe {
        int m_nId, m_nUserId, m_nCategory, m_nHits;
        String m_strTitle, m_strContent, m_strImage;
        long m_lTime;
        final Set<Integer> m_setRecommenders = new HashSet<Integer>();
        final List<Comment> m_lstComments = new ArrayList<Comment>();
    }

    static class Like {
        int m_nId, m_nFrom, m_nTo;
        long m_lTime;
    }

    static class Vote {
        int m_nFrom, m_nTo;
        long m_lTime;
    }

    static class Refund {
        int m_nUserId, m_nPayment, m_nRealMoney, m_nStatus;
        String m_strName, m_strBank, m_strAccount, m_strPhone;
        long m_lTime;
    }

    static class Qa {
        int m_nUserId, m_nKind, m_nStatus;
        String m_strEmail, m_strQuestion, m_strAnswer;
    }

    /** A video or voice call, keyed by the room id's time, callee and caller. */
    static class Call {
        String m_strTime;
        int m_nFrom, m_nTo, m_nSec;
        boolean m_bVoice, m_bAccepted, m_bEnded;
    }

    final JSONObject m_seed;
    final Map<Integer, User> m_mapUsers = new LinkedHashMap<Integer, User>();
    final List<Topic> m_lstTopics = new ArrayList<Topic>();
    final List<Zzalbe> m_lstZzalbes = new ArrayList<Zzalbe>();
    final List<Like> m_lstLikes = new ArrayList<Like>();
    final List<Vote> m_lstVotes = new ArrayList<Vote>();
    final List<Refund> m_lstRefunds = new ArrayList<Refund>();
    final List<Qa> m_lstQa = new ArrayList<Qa>();
    final List<String[]> m_lstReports = new ArrayList<String[]>();
    final List<String[]> m_lstChatLogs = new ArrayList<String[]>();
    final List<String[]> m_lstPushes = new ArrayList<String[]>();
    final List<String[]> m_lstDirectRequests = new ArrayList<String[]>();
    final Map<String, Call> m_mapCalls = new HashMap<String, Call>();
    // Setting talk.backend.firstid: backends that share one prosody start their ids apart, as users'
    // XMPP accounts are named by their ids.
    private int m_nNextId = Integer.getInteger("talk.backend.firstid", 1);

    Store(String p_strSeedPath) throws Exception {
        m_seed = new JSONObject(new String(Files.readAllBytes(Paths.get(p_strSeedPath)), StandardCharsets.UTF_8));
        // Seed questions with their answers are the help desk's answered list.
        JSONArray w_arrQa = m_seed.optJSONArray("qa");
        for (int i = 0; w_arrQa != null && i < w_arrQa.length(); i++) {
            JSONObject w_obj = w_arrQa.getJSONObject(i);
            Qa w_qa = new Qa();
            w_qa.m_nKind = w_obj.getInt("kind");
            w_qa.m_strEmail = "";
            w_qa.m_strQuestion = w_obj.getString("question");
            w_qa.m_strAnswer = w_obj.getString("answer");
            w_qa.m_nStatus = 1;
            m_lstQa.add(w_qa);
        }
        // Seed users are the accounts the app names by id: the operator (1), who sends the
        // server's notices, and the help desk (6382).
        JSONArray w_arrUsers = m_seed.optJSONArray("users");
        for (int i = 0; w_arrUsers != null && i < w_arrUsers.length(); i++) {
            JSONObject w_obj = w_arrUsers.getJSONObject(i);
            User w_user = new User();
            w_user.m_nId = w_obj.getInt("id");
            w_user.m_strDevice = "";
            w_user.m_strNickName = w_obj.getString("nickname");
            w_user.m_nSex = w_obj.getInt("sex");
            w_user.m_nAge = w_obj.getInt("age");
            m_mapUsers.put(w_user.m_nId, w_user);
        }
    }

    /** One counter for every record id, so ids never repeat (nor take a seed user's id). */
    int nextId() {
        while (m_mapUsers.containsKey(m_nNextId)) {
            m_nNextId++;
        }
        return m_nNextId++;
    }

    int seedInt(String p_strKey) throws Exception {
        return m_seed.getJSONObject("values").getInt(p_strKey);
    }

    User user(int p_nId) {
        return m_mapUsers.get(p_nId);
    }

    User userByDevice(String p_strDevice) {
        for (User w_user : m_mapUsers.values()) {
            if (w_user.m_strDevice.equals(p_strDevice)) {
                return w_user;
            }
        }
        return null;
    }

    User userByNickName(String p_strNickName) {
        for (User w_user : m_mapUsers.values()) {
            if (w_user.m_strNickName.equals(p_strNickName)) {
                return w_user;
            }
        }
        return null;
    }

    void points(User p_user, int p_nDelta, String p_strReason) {
        p_user.m_nPoints += p_nDelta;
        log(p_user.m_lstPointLog, p_nDelta, p_strReason, null);
    }

    void cash(User p_user, int p_nDelta, String p_strReason) {
        p_user.m_nCash += p_nDelta;
        log(p_user.m_lstCashLog, p_nDelta, p_strReason, null);
    }

    void jewel(User p_user, int p_nDelta, String p_strReason) {
        p_user.m_nJewel += p_nDelta;
        log(p_user.m_lstJewelLog, p_nDelta, p_strReason, null);
    }

    /** Adds a log line, or adds the amount to the line with the same key. */
    static void log(List<Log> p_lstLog, int p_nAmount, String p_strReason, String p_strKey) {
        if (p_strKey != null) {
            for (Log w_log : p_lstLog) {
                if (p_strKey.equals(w_log.m_strKey)) {
                    w_log.m_nAmount += p_nAmount;
                    w_log.m_lTime = System.currentTimeMillis();
                    return;
                }
            }
        }
        Log w_log = new Log();
        w_log.m_lTime = System.currentTimeMillis();
        w_log.m_strReason = p_strReason;
        w_log.m_nAmount = p_nAmount;
        w_log.m_strKey = p_strKey;
        p_lstLog.add(w_log);
    }

    int likesTo(int p_nUserId) {
        int w_nCount = 0;
        for (Like w_like : m_lstLikes) {
            if (w_like.m_nTo == p_nUserId) {
                w_nCount++;
            }
        }
        return w_nCount;
    }

    /** Rank votes the user got at or after p_lFrom and before p_lTo. */
    int votes(int p_nUserId, long p_lFrom, long p_lTo) {
        int w_nCount = 0;
        for (Vote w_vote : m_lstVotes) {
            if (w_vote.m_nTo == p_nUserId && w_vote.m_lTime >= p_lFrom && w_vote.m_lTime < p_lTo) {
                w_nCount++;
            }
        }
        return w_nCount;
    }

    /** Kilometres between two points on the earth (haversine). */
    static double distance(double p_dLat1, double p_dLng1, double p_dLat2, double p_dLng2) {
        double w_dLat = Math.toRadians(p_dLat2 - p_dLat1);
        double w_dLng = Math.toRadians(p_dLng2 - p_dLng1);
        double w_a = Math.sin(w_dLat / 2) * Math.sin(w_dLat / 2)
                + Math.cos(Math.toRadians(p_dLat1)) * Math.cos(Math.toRadians(p_dLat2)) * Math.sin(w_dLng / 2) * Math.sin(w_dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(w_a), Math.sqrt(1 - w_a));
    }

    static String date(long p_lTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(p_lTime);
    }

    static String day(long p_lTime) {
        return new SimpleDateFormat("yyyy-MM-dd").format(p_lTime);
    }

    /**
     * Start of the day (0), week from Monday (1) or month (2) that holds p_lTime, moved back by
     * p_nBack such periods.
     */
    static long periodStart(int p_nPeriod, long p_lTime, int p_nBack) {
        Calendar w_cal = Calendar.getInstance();
        w_cal.setTimeInMillis(p_lTime);
        w_cal.set(Calendar.HOUR_OF_DAY, 0);
        w_cal.set(Calendar.MINUTE, 0);
        w_cal.set(Calendar.SECOND, 0);
        w_cal.set(Calendar.MILLISECOND, 0);
        if (p_nPeriod == 0) {
            w_cal.add(Calendar.DATE, -p_nBack);
        } else if (p_nPeriod == 1) {
            w_cal.add(Calendar.DATE, -((w_cal.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7 * p_nBack);
        } else {
            w_cal.set(Calendar.DAY_OF_MONTH, 1);
            w_cal.add(Calendar.MONTH, -p_nBack);
        }
        return w_cal.getTimeInMillis();
    }
}

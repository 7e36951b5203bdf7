// Stand-in for the app's backend (Net.URL + "/index.php/"): an HTTP server on loopback that keeps
// everything in memory (Store) and does for each path the plain work its name says. Requests are
// GET <base>/index.php/<api|middle_manage|ai>/<path>/<field>/<field>/... with the fields in the
// order of each Net request method's format string (text URL-encoded, photo URLs Base64 and then
// URL-encoded); a few are POSTs with form fields, and uploadFile/uploadFileSignUp post a multipart
// "file" that is kept in memory and served back at <base>/files/<name>. Every reply is a JSON
// object: result_code 0 with the keys Net.parseResponse reads, or result_code 1 with result_msg.
// Sign-up also creates the user's XMPP account (<UserId>, device id as password) by in-band
// registration. Settings: talk.backend.port, talk.backend.seed, talk.xmpp.host, talk.xmpp.port,
// talk.xmpp.domain, talk.aes.key.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubs.backend.Store.Call;
import stubs.backend.Store.Comment;
import stubs.backend.Store.Like;
import stubs.backend.Store.Log;
import stubs.backend.Store.Qa;
import stubs.backend.Store.Refund;
import stubs.backend.Store.Topic;
import stubs.backend.Store.User;
import stubs.backend.Store.Vote;
import stubs.backend.Store.Zzalbe;

/**
 * Routes each request in serve. Paths under /files/ are answered from the in-memory file map,
 * which start fills with solid seed images and uploads add to. Paths after /index.php/ become a
 * Req, and readBody adds any POST body fields. handle picks the work by path name while holding
 * the Store's lock, so no two handle calls run at once; a Refusal or any other exception becomes a
 * result_code 1 reply. The XMPP account that sign-up asks for is created only after that lock is
 * released. Each "{base}" in the reply is replaced by the request's Host-header URL.
 */
public class BackendServer {

    private static final String MSG_NO_USER = "회원정보가 없습니다.";
    private static final String MSG_NO_POINT = "포인트가 부족합니다.";
    private static final String MSG_NO_CASH = "캐시가 부족합니다.";

    /** One request: its path fields, POST form fields, uploaded file and the server's own base URL. */
    private static class Req {
        String[] m_arrFields = new String[0];
        final Map<String, String> m_mapForm = new HashMap<String, String>();
        byte[] m_file;
        String m_strFileName;
        String m_strBase;
        /** Set by sign-up: the XMPP account to create once the store is released. */
        String[] m_arrXmppAccount;

        String s(int p_nIndex) {
            String w_str = p_nIndex < m_arrFields.length ? m_arrFields[p_nIndex] : "";
            // Net appends a raw space to text ending in "..", so that the path keeps the dots.
            return w_str.endsWith(".. ") ? w_str.substring(0, w_str.length() - 1) : w_str;
        }

        int i(int p_nIndex) {
            return Integer.parseInt(s(p_nIndex).trim());
        }

        double d(int p_nIndex) {
            return Double.parseDouble(s(p_nIndex).trim().replace(',', '.'));
        }

        /** A photo URL field: Base64 (lines wrapped by Base64.DEFAULT) of the URL text. */
        String photo(int p_nIndex) {
            try {
                return new String(Base64.getDecoder().decode(s(p_nIndex).replaceAll("\\s", "")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s(p_nIndex);
            }
        }
    }

    private final int m_nPort;
    private HttpServer m_server;
    private ExecutorService m_executor;
    private Store m_store;
    private final Map<String, byte[]> m_mapFiles = new HashMap<String, byte[]>();

    /** p_nPort 0 takes any free port; start() tells which. */
    public BackendServer(int p_nPort) {
        m_nPort = p_nPort;
    }

    /** Reads the seed, starts listening on 127.0.0.1 and returns the bound port. */
    public synchronized int start() throws Exception {
        if (m_server != null) {
            return m_server.getAddress().getPort();
        }
        m_store = new Store(System.getProperty("talk.backend.seed", "stubs/backend/seed.json"));
        // Seed art (banners, events) is a plain solid image per name, in the colour the seed gives.
        JSONObject w_images = m_store.m_seed.optJSONObject("images");
        for (Iterator<String> w_it = w_images != null ? w_images.keys() : Collections.<String>emptyIterator(); w_it.hasNext(); ) {
            String w_strName = w_it.next();
            BufferedImage w_image = new BufferedImage(480, 160, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics w_g = w_image.getGraphics();
            w_g.setColor(Color.decode(w_images.getString(w_strName)));
            w_g.fillRect(0, 0, 480, 160);
            w_g.dispose();
            ByteArrayOutputStream w_out = new ByteArrayOutputStream();
            ImageIO.write(w_image, "png", w_out);
            m_mapFiles.put(w_strName, w_out.toByteArray());
        }
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_nPort), 0);
        m_server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange p_exchange) {
                serve(p_exchange);
            }
        });
        m_executor = Executors.newCachedThreadPool();
        m_server.setExecutor(m_executor);
        m_server.start();
        return m_server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (m_server == null) {
            return;
        }
        m_server.stop(0);
        m_executor.shutdownNow();
        m_server = null;
    }

    /** java stubs.backend.BackendServer [port]; the port defaults to the setting talk.backend.port, else 0. */
    public static void main(String[] p_args) throws Exception {
        int w_nPort = p_args.length > 0 ? Integer.parseInt(p_args[0]) : Integer.getInteger("talk.backend.port", 0);
        final BackendServer w_backend = new BackendServer(w_nPort);
        System.out.println("backend on port " + w_backend.start());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                w_backend.stop();
            }
        });
    }

    private void serve(HttpExchange p_exchange) {
        try {
            String w_strPath = p_exchange.getRequestURI().getRawPath();
            if (w_strPath.startsWith("/files/")) {
                byte[] w_file;
                synchronized (m_mapFiles) {
                    w_file = m_mapFiles.get(URLDecoder.decode(w_strPath.substring(7), "UTF-8"));
                }
                String w_strName = w_strPath.toLowerCase();
                p_exchange.getResponseHeaders().set("Content-Type", w_strName.endsWith(".png") ? "image/png"
                        : w_strName.endsWith(".gif") ? "image/gif" : w_strName.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream");
                reply(p_exchange, w_file == null ? 404 : 200, w_file == null ? new byte[0] : w_file);
                return;
            }
            int w_nIndex = w_strPath.indexOf("/index.php/");
            if (w_nIndex < 0) {
                reply(p_exchange, 404, new byte[0]);
                return;
            }
            // <api|middle_manage|ai>/<path>/<fields...>; empty fields stay in place.
            String[] w_arrSegments = w_strPath.substring(w_nIndex + 11).split("/", -1);
            Req w_req = new Req();
            if (w_arrSegments.length > 2) {
                w_req.m_arrFields = new String[w_arrSegments.length - 2];
                for (int i = 2; i < w_arrSegments.length; i++) {
                    w_req.m_arrFields[i - 2] = URLDecoder.decode(w_arrSegments[i], "UTF-8");
                }
            }
            w_req.m_strBase = "http://" + p_exchange.getRequestHeaders().getFirst("Host");
            if ("POST".equals(p_exchange.getRequestMethod())) {
                readBody(p_exchange, w_req);
            }
            String w_strName = w_arrSegments.length > 1 ? w_arrSegments[1] : "";
            if (w_strName.equals("getEventName")) {
                // The title of the running event as plain text ("" when none runs).
                p_exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                reply(p_exchange, 200, m_store.m_seed.optString("event_name").getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject w_result;
            synchronized (m_store) {
                try {
                    w_result = handle(w_strName, w_req);
                } catch (Refusal e) {
                    w_result = fail(e.getMessage());
                } catch (Exception e) {
                    System.out.println("[backend] " + w_strName + " failed: " + e);
                    w_result = fail("요청을 처리할 수 없습니다.");
                }
            }
            if (w_req.m_arrXmppAccount != null) {
                createXmppAccount(w_req.m_arrXmppAccount[0], w_req.m_arrXmppAccount[1]);
            }
            p_exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            reply(p_exchange, 200, w_result.toString().replace("{base}", w_req.m_strBase).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("[backend] " + e);
            try {
                reply(p_exchange, 500, new byte[0]);
            } catch (Exception ignored) {
            }
        }
    }

    private static void reply(HttpExchange p_exchange, int p_nCode, byte[] p_body) throws Exception {
        p_exchange.sendResponseHeaders(p_nCode, p_body.length == 0 ? -1 : p_body.length);
        OutputStream w_out = p_exchange.getResponseBody();
        w_out.write(p_body);
        w_out.close();
    }

    /** Form fields of a url-encoded or multipart body; a multipart part with a filename is the file. */
    private static void readBody(HttpExchange p_exchange, Req p_req) throws Exception {
        ByteArrayOutputStream w_buffer = new ByteArrayOutputStream();
        InputStream w_in = p_exchange.getRequestBody();
        byte[] w_chunk = new byte[8192];
        for (int n; (n = w_in.read(w_chunk)) > 0; ) {
            w_buffer.write(w_chunk, 0, n);
        }
        byte[] w_body = w_buffer.toByteArray();
        String w_strType = String.valueOf(p_exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher w_boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(w_strType);
        if (!w_boundary.find()) {
            for (String w_strPair : new String(w_body, StandardCharsets.UTF_8).split("&")) {
                int w_nEq = w_strPair.indexOf('=');
                if (w_nEq > 0) {
                    p_req.m_mapForm.put(URLDecoder.decode(w_strPair.substring(0, w_nEq), "UTF-8"), URLDecoder.decode(w_strPair.substring(w_nEq + 1), "UTF-8"));
                }
            }
            return;
        }
        byte[] w_delim = ("--" + w_boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int w_nPos = indexOf(w_body, w_delim, 0);
        while (w_nPos >= 0 && w_nPos + w_delim.length + 2 <= w_body.length && w_body[w_nPos + w_delim.length] != '-') {
            int w_nStart = w_nPos + w_delim.length + 2;
            int w_nHeaderEnd = indexOf(w_body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), w_nStart);
            int w_nNext = w_nHeaderEnd < 0 ? -1 : indexOf(w_body, w_delim, w_nHeaderEnd + 4);
            if (w_nNext < 0) {
                break;
            }
            String w_strHeaders = new String(w_body, w_nStart, w_nHeaderEnd - w_nStart, StandardCharsets.UTF_8);
            byte[] w_content = Arrays.copyOfRange(w_body, w_nHeaderEnd + 4, w_nNext - 2);
            Matcher w_name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(w_strHeaders);
            Matcher w_file = Pattern.compile("filename=\"([^\"]*)\"").matcher(w_strHeaders);
            if (w_file.find()) {
                p_req.m_file = w_content;
                p_req.m_strFileName = w_file.group(1);
            } else if (w_name.find()) {
                p_req.m_mapForm.put(w_name.group(1), new String(w_content, StandardCharsets.UTF_8));
            }
            w_nPos = w_nNext;
        }
    }

    private static int indexOf(byte[] p_data, byte[] p_pattern, int p_nFrom) {
        outer:
        for (int i = p_nFrom; i <= p_data.length - p_pattern.length; i++) {
            for (int j = 0; j < p_pattern.length; j++) {
                if (p_data[i + j] != p_pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Creates XMPP account p_strUser by in-band registration; an unreachable server is only logged. */
    private static void createXmppAccount(String p_strUser, String p_strPassword) {
        XMPPTCPConnection w_conn = null;
        try {
            ConnectionConfiguration w_config = new ConnectionConfiguration(System.getProperty("talk.xmpp.host", "127.0.0.1"),
                    Integer.getInteger("talk.xmpp.port", 5222), System.getProperty("talk.xmpp.domain", "localhost"));
            w_config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            w_config.setReconnectionAllowed(false);
            w_config.setSendPresence(false);
            w_conn = new XMPPTCPConnection(w_config);
            w_conn.setPacketReplyTimeout(5000);
            w_conn.connect();
            AccountManager.getInstance(w_conn).createAccount(p_strUser, p_strPassword);
            System.out.println("[backend] XMPP account " + p_strUser + " created");
        } catch (Exception e) {
            System.out.println("[backend] XMPP account " + p_strUser + " not created: " + e);
        } finally {
            try {
                if (w_conn != null && w_conn.isConnected()) {
                    w_conn.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** AES-256 of a getUseInfo value, Base64, as util.AES256Cipher.getDeValue reads it (key: talk.aes.key). */
    static String encrypt(String p_strValue) throws Exception {
        byte[] w_key = System.getProperty("talk.aes.key").getBytes(StandardCharsets.UTF_8);
        Cipher w_cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        w_cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(w_key, "AES"), new IvParameterSpec(Arrays.copyOf(w_key, 16)));
        return Base64.getEncoder().encodeToString(w_cipher.doFinal(p_strValue.getBytes(StandardCharsets.UTF_8)));
    }

    /** A refused request: its message goes back as result_msg. */
    private static class Refusal extends Exception {
        Refusal(String p_strMessage) {
            super(p_strMessage);
        }
    }

    private static void refuse(boolean p_bRefused, String p_strMessage) throws Refusal {
        if (p_bRefused) {
            throw new Refusal(p_strMessage);
        }
    }

    private User need(int p_nUserId) throws Refusal {
        User w_user = m_store.user(p_nUserId);
        refuse(w_user == null, MSG_NO_USER);
        return w_user;
    }

    private static JSONObject obj(Object... p_arrPairs) throws Exception {
        JSONObject w_obj = new JSONObject();
        for (int i = 0; i < p_arrPairs.length; i += 2) {
            w_obj.put((String) p_arrPairs[i], p_arrPairs[i + 1]);
        }
        return w_obj;
    }

    private static JSONObject ok(Object... p_arrPairs) throws Exception {
        return obj(p_arrPairs).put("result_code", 0);
    }

    private static JSONObject fail(String p_strMessage) {
        try {
            return obj("result_code", 1, "result_msg", p_strMessage);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user's keys, each with p_strPrefix ("" or "fd_"), the id under p_strIdKey and the distance from a point. */
    private JSONObject user(User p_user, String p_strPrefix, String p_strIdKey, double p_dLat, double p_dLng) throws Exception {
        String p = p_strPrefix;
        return obj(p_strIdKey, p_user.m_nId, p + "nickname", p_user.m_strNickName, p + "sex", p_user.m_nSex, p + "age", p_user.m_nAge,
                p + "motto", p_user.m_strMotto, p + "points", p_user.m_nPoints, p + "cash", p_user.m_nCash, p + "jewel", p_user.m_nJewel,
                p + "videochat_charge", p_user.m_nVideoCharge, p + "latitude", p_user.m_dLat, p + "longitude", p_user.m_dLng,
                p + "status", p_user.m_nStatus, p + "status_date", Store.date(p_user.m_lStatusDate), p + "ghost", p_user.m_nGhost,
                p + "busy", p_user.m_nBusy, p + "online", p_user.m_nOnline, p + "roomid", p_user.m_nRoomId,
                p.isEmpty() ? "photo_url" : "fd_photo", p_user.m_strPhoto, p + "profile_check", p_user.m_nProfileCheck,
                p + "country", p_user.m_nCountry, p + "video_noti", p_user.m_nVideoNoti, p + "message_noti", p_user.m_nMessageNoti,
                p + "voice_noti", p_user.m_nVoiceNoti, p + "version", p_user.m_strVersion, p + "os_type", p_user.m_nOsType,
                "distance", Store.distance(p_dLat, p_dLng, p_user.m_dLat, p_user.m_dLng));
    }

    private JSONObject topic(Topic p_topic, double p_dLat, double p_dLng) throws Exception {
        return user(m_store.user(p_topic.m_nUserId), "", "userid", p_dLat, p_dLng).put("id", p_topic.m_nId).put("text", p_topic.m_strText)
                .put("image", p_topic.m_strImage).put("regtime", Store.date(p_topic.m_lTime)).put("servertime", Store.date(System.currentTimeMillis()))
                .put("type", p_topic.m_nType).put("image_check", 1);
    }

    private JSONObject zzalbe(Zzalbe p_zzalbe, double p_dLat, double p_dLng) throws Exception {
        User w_owner = m_store.user(p_zzalbe.m_nUserId);
        return user(w_owner, "", "user_id", p_dLat, p_dLng).put("zzalbe_id", p_zzalbe.m_nId).put("title", p_zzalbe.m_strTitle)
                .put("content", p_zzalbe.m_strContent).put("image", p_zzalbe.m_strImage).put("image_check", 1)
                .put("regtime", Store.date(p_zzalbe.m_lTime)).put("servertime", Store.date(System.currentTimeMillis()))
                .put("category", p_zzalbe.m_nCategory).put("hits", p_zzalbe.m_nHits).put("recommends", p_zzalbe.m_setRecommenders.size())
                .put("comments", p_zzalbe.m_lstComments.size()).put("best", best(p_zzalbe) ? 1 : 0).put("user_status", w_owner.m_nStatus);
    }

    private boolean best(Zzalbe p_zzalbe) throws Exception {
        return p_zzalbe.m_setRecommenders.size() >= m_store.seedInt("best_recommends");
    }

    /** Users shown in lists: known, not withdrawn (status 2), matching the sex filter (0, 1; any other value: all). */
    private List<User> users(int p_nSex, int p_nExcept) {
        List<User> w_lst = new ArrayList<User>();
        for (User w_user : m_store.m_mapUsers.values()) {
            if (w_user.m_nStatus != 2 && w_user.m_nId != p_nExcept && (p_nSex != 0 && p_nSex != 1 || w_user.m_nSex == p_nSex)) {
                w_lst.add(w_user);
            }
        }
        return w_lst;
    }

    private static <T> List<T> page(List<T> p_lst, int p_nStart, int p_nCount) {
        return p_lst.subList(Math.min(Math.max(p_nStart, 0), p_lst.size()), Math.min(Math.max(p_nStart, 0) + Math.max(p_nCount, 0), p_lst.size()));
    }

    private static void byDistance(List<User> p_lst, final double p_dLat, final double p_dLng) {
        Collections.sort(p_lst, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Double.compare(Store.distance(p_dLat, p_dLng, a.m_dLat, a.m_dLng), Store.distance(p_dLat, p_dLng, b.m_dLat, b.m_dLng));
            }
        });
    }

    /** Users ranked by the rank votes they got in the current period (0 day, 1 week, 2 month). */
    private JSONArray ranking(int p_nPeriod, int p_nGender, int p_nLimit, double p_dLat, double p_dLng) throws Exception {
        long w_lNow = System.currentTimeMillis();
        final long w_lFrom = Store.periodStart(p_nPeriod, w_lNow, 0);
        final long w_lTo = Long.MAX_VALUE;
        List<User> w_lst = new ArrayList<User>();
        for (User w_user : users(p_nGender - 1, 0)) {
            if (m_store.votes(w_user.m_nId, w_lFrom, w_lTo) > 0) {
                w_lst.add(w_user);
            }
        }
        Collections.sort(w_lst, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return m_store.votes(b.m_nId, w_lFrom, w_lTo) - m_store.votes(a.m_nId, w_lFrom, w_lTo);
            }
        });
        JSONArray w_arr = new JSONArray();
        for (User w_user : page(w_lst, 0, p_nLimit)) {
            w_arr.put(user(w_user, "", "user_id", p_dLat, p_dLng));
        }
        return w_arr;
    }

    private JSONObject logList(List<Log> p_lstLog, String p_strKey, String p_strAmountKey, Req p_req) throws Exception {
        List<Log> w_lst = new ArrayList<Log>(p_lstLog);
        if (p_req.i(1) == 0) {
            Collections.reverse(w_lst);
        }
        JSONArray w_arr = new JSONArray();
        for (Log w_log : page(w_lst, p_req.i(2), p_req.i(3))) {
            w_arr.put(obj("fd_update_date", Store.date(w_log.m_lTime), "fd_reason", w_log.m_strReason, p_strAmountKey, w_log.m_nAmount));
        }
        return ok(p_strKey, w_arr);
    }

    /** A call log (setVideoCallPointLog and its kin): moves the balance at the getUseInfo price, one line per call and title. */
    private JSONObject callLog(Req p_req, boolean p_bCash, boolean p_bVoice) throws Exception {
        User w_user = need(p_req.i(1));
        JSONObject w_use = m_store.m_seed.getJSONObject("use_info");
        String w_strKey = p_req.s(0) + "|" + p_req.s(2);
        if (p_bCash) {
            int w_nCash = Integer.parseInt(w_use.getString("sec"));
            w_user.m_nCash += w_nCash;
            Store.log(w_user.m_lstCashLog, w_nCash, p_req.s(2), w_strKey);
        } else {
            int w_nPrice = Integer.parseInt(w_use.getString("price")) / (p_bVoice ? 2 : 1);
            refuse(w_user.m_nPoints < w_nPrice, MSG_NO_POINT);
            w_user.m_nPoints -= w_nPrice;
            Store.log(w_user.m_lstPointLog, -w_nPrice, p_req.s(2), w_strKey);
        }
        return ok();
    }

    /** Ends the call <time>_<callee>_<caller> of the request and gives both users' balances. */
    private JSONObject callEnd(Req p_req) throws Exception {
        User w_callee = need(p_req.i(1)), w_caller = need(p_req.i(2));
        Call w_call = m_store.m_mapCalls.get(p_req.s(0) + "_" + p_req.s(1) + "_" + p_req.s(2));
        if (w_call != null) {
            w_call.m_bEnded = true;
            w_call.m_nSec = p_req.i(3);
        }
        // The call is over, answered or not: neither side is busy any more.
        w_callee.m_nBusy = 0;
        w_caller.m_nBusy = 0;
        return ok("requester_point", w_caller.m_nPoints, "requester_cash", w_caller.m_nCash,
                "receiver_point", w_callee.m_nPoints, "receiver_cash", w_callee.m_nCash);
    }

    private JSONArray seedArray(String p_strKey) {
        JSONArray w_arr = m_store.m_seed.optJSONArray(p_strKey);
        return w_arr != null ? w_arr : new JSONArray();
    }

    private JSONObject handle(String p_strPath, Req r) throws Exception {
        Store w_store = m_store;
        JSONObject w_seed = w_store.m_seed;
        long w_lNow = System.currentTimeMillis();
        String w_strToday = Store.day(w_lNow);
        User u;
        switch (p_strPath) {
            // --- sign-up and log-in ---
            case "getVersionInfo_n":
                return copy(w_seed.getJSONObject("version"), ok());
            case "getMottos":
                return ok("mottos", seedArray("mottos"));
            case "getAreas":
                return ok("areas", seedArray("areas"));
            case "isAreasUpdated":
            case "isAreasUpdated2": {
                JSONArray w_arrAreas = seedArray("areas");
                int w_nFirst = w_arrAreas.length() > 0 ? w_arrAreas.getJSONObject(0).getInt("id") : 0;
                boolean w_bUpdated = r.i(0) != w_nFirst || r.m_arrFields.length > 1 && r.i(1) != w_arrAreas.length();
                return ok("updated", w_bUpdated ? 1 : 0, "first_area_id", w_nFirst, "area_count", w_arrAreas.length());
            }
            case "getUserInfoMilkTalkS": {
                u = w_store.userByDevice(r.s(0));
                if (u == null) {
                    // Status 7: no user has this device yet; the app opens sign-up.
                    u = new User();
                    u.m_strNickName = "";
                    u.m_nStatus = 7;
                }
                return user(u, "", "id", 0, 0).put("fd_profile_check", u.m_nProfileCheck).put("result_code", 0);
            }
            case "registerMilkTalkS": {
                String w_strNickName = r.s(4).trim();
                refuse(w_store.userByDevice(r.s(0)) != null, "이미 가입된 기기입니다.");
                refuse(w_strNickName.isEmpty(), "닉네임을 입력해 주세요.");
                refuse(w_store.userByNickName(w_strNickName) != null, "이미 사용중인 닉네임입니다.");
                u = new User();
                u.m_nId = w_store.nextId();
                u.m_strDevice = r.s(0);
                u.m_strAdid = r.s(1);
                u.m_strToken = r.s(2);
                u.m_strPhone = r.s(3);
                u.m_strNickName = w_strNickName;
                u.m_nSex = r.i(5);
                u.m_nAge = r.i(6);
                u.m_strMotto = r.s(7);
                // Field 8 is the app's sign-up token, not a charge: every new user starts at the base charge.
                u.m_nVideoCharge = w_store.seedInt("video_chat_base_charge");
                u.m_dLat = r.d(9);
                u.m_dLng = r.d(10);
                u.m_strReferrer = r.s(12);
                String w_strPhoto = r.photo(13);
                u.m_strPhoto = w_strPhoto.equals("empty") ? "" : w_strPhoto;
                u.m_nProfileCheck = u.m_strPhoto.isEmpty() ? 2 : 1;
                u.m_nCountry = r.i(14);
                u.m_nVideoNoti = r.i(15);
                u.m_strPhoneInfo = r.s(17);
                u.m_strVersion = r.s(18);
                u.m_nVoiceNoti = r.i(19);
                u.m_lRegTime = w_lNow;
                w_store.m_mapUsers.put(u.m_nId, u);
                w_store.points(u, w_store.seedInt("signup_point"), "가입 축하 포인트");
                JSONObject w_result = ok("id", u.m_nId, "sex", u.m_nSex, "nickname", u.m_strNickName);
                User w_referrer = r.s(11).matches("\\d+") ? w_store.user(r.i(11)) : w_store.userByNickName(r.s(11));
                if (w_referrer != null && w_referrer != u) {
                    w_store.points(w_referrer, w_store.seedInt("referrer_point"), "추천인 가입");
                    w_result.put("referrer_name", w_referrer.m_strNickName).put("referrer_paid_points", w_store.seedInt("referrer_point"));
                }
                r.m_arrXmppAccount = new String[] {String.valueOf(u.m_nId), u.m_strDevice};
                copy(w_seed.getJSONObject("ads"), w_result);
                return w_result.put("points", u.m_nPoints);
            }
            case "uploadFileSignUp":
            case "uploadFile": {
                refuse(r.m_file == null, "파일이 없습니다.");
                String w_strExt = r.m_strFileName != null && r.m_strFileName.lastIndexOf('.') >= 0
                        ? r.m_strFileName.substring(r.m_strFileName.lastIndexOf('.')).toLowerCase() : ".jpg";
                String w_strName = "f" + w_store.nextId() + (w_strExt.matches("\\.[a-z0-9]{1,5}") ? w_strExt : ".jpg");
                synchronized (m_mapFiles) {
                    m_mapFiles.put(w_strName, r.m_file);
                }
                return ok("file_url", r.m_strBase + "/files/" + w_strName);
            }
            case "login_milktalks": {
                u = w_store.userByDevice(r.s(0));
                refuse(u == null, MSG_NO_USER);
                u.m_strAdid = r.s(1);
                u.m_strToken = r.s(2);
                if (r.d(3) != 0 || r.d(4) != 0) {
                    u.m_dLat = r.d(3);
                    u.m_dLng = r.d(4);
                }
                u.m_strVersion = r.s(5);
                u.m_nVoiceNoti = r.i(7);
                u.m_nOnline = 1;
                // A pause (status 3 to 5) ends at its status date.
                if (u.m_nStatus >= 3 && u.m_nStatus <= 5 && u.m_lStatusDate <= w_lNow) {
                    u.m_nStatus = 0;
                }
                int w_nDiff = u.m_lLastLogin == 0 ? 0 : (int) ((w_lNow - u.m_lLastLogin) / 60000);
                u.m_lLastLogin = w_lNow;
                return copy(w_seed.getJSONObject("ads"), ok("status", u.m_nStatus, "status_time", Store.date(u.m_lStatusDate), "id", u.m_nId,
                        "points", u.m_nPoints, "cash", u.m_nCash, "jewel", u.m_nJewel, "login_diff", w_nDiff, "ghost", u.m_nGhost));
            }
            case "getUseInfo": {
                JSONObject w_use = w_seed.getJSONObject("use_info");
                JSONObject w_result = ok();
                for (String w_strKey : new String[] {"name", "spend_time", "receive_time", "price", "bonus", "sec", "limit"}) {
                    w_result.put("fd_" + w_strKey, encrypt(w_use.getString(w_strKey)));
                }
                return w_result;
            }
            case "getIntroPopupShow_s": {
                u = need(r.i(0));
                // Shown unless the user hid it today (setIntroPopupShow).
                boolean w_bShow = w_store.seedInt("intro_show") == 1 && !Store.day(u.m_lIntroHidden).equals(w_strToday);
                return ok("regtime", Store.date(u.m_lIntroHidden), "show", w_bShow ? 1 : 0);
            }
            case "setIntroPopupShow":
            case "setPhotoEventShow":
            case "setRankEventShow":
            case "getPhotoEventShow":
            case "getRankEventShow": {
                u = need(r.i(0));
                if (p_strPath.equals("setIntroPopupShow")) {
                    u.m_lIntroHidden = w_lNow;
                } else if (p_strPath.equals("setPhotoEventShow")) {
                    u.m_lPhotoEventTime = w_lNow;
                } else if (p_strPath.equals("setRankEventShow")) {
                    u.m_lRankEventTime = w_lNow;
                }
                return ok("regtime", Store.date(p_strPath.contains("Photo") ? u.m_lPhotoEventTime : u.m_lRankEventTime));
            }
            case "getPopupInfo": {
                JSONObject w_popup = w_seed.getJSONObject("popup");
                return ok("info", obj("fd_content", w_popup.getString("content"), "fd_link", w_popup.getString("link"), "fd_show", w_popup.getInt("show")));
            }
            case "logoutMilkTalkS": {
                u = need(r.i(0));
                // 99 leaves a notification setting as it is.
                int[] w_arrNoti = {r.i(2), r.i(3), r.m_arrFields.length > 4 ? r.i(4) : 99};
                u.m_nVideoNoti = w_arrNoti[0] == 99 ? u.m_nVideoNoti : w_arrNoti[0];
                u.m_nMessageNoti = w_arrNoti[1] == 99 ? u.m_nMessageNoti : w_arrNoti[1];
                u.m_nVoiceNoti = w_arrNoti[2] == 99 ? u.m_nVoiceNoti : w_arrNoti[2];
                u.m_nOnline = 0;
                u.m_nBusy = 0;
                return ok();
            }
            case "getUserInfo":
            case "getUserInfofromNickname": {
                u = p_strPath.equals("getUserInfo") ? need(r.i(0)) : w_store.userByNickName(r.s(0));
                refuse(u == null, MSG_NO_USER);
                return user(u, "", "id", u.m_dLat, u.m_dLng).put("result_code", 0);
            }
            case "getProfileInfo": {
                u = need(r.i(0));
                return user(u, "", "id", u.m_dLat, u.m_dLng).put("result_code", 0).put("point", u.m_nPoints)
                        .put("video_chat_base_charge", w_store.seedInt("video_chat_base_charge"))
                        .put("profile_update_charge", w_store.seedInt("profile_update_charge"));
            }
            case "setUserInfo_m": {
                u = need(r.i(0));
                String w_strNickName = r.s(1).trim();
                refuse(w_strNickName.isEmpty(), "닉네임을 입력해 주세요.");
                if (!w_strNickName.equals(u.m_strNickName)) {
                    int w_nCharge = w_store.seedInt("profile_update_charge");
                    refuse(w_store.userByNickName(w_strNickName) != null, "이미 사용중인 닉네임입니다.");
                    refuse(u.m_nPoints < w_nCharge, MSG_NO_POINT);
                    w_store.points(u, -w_nCharge, "닉네임 변경");
                    u.m_strNickName = w_strNickName;
                }
                u.m_nSex = r.i(2);
                u.m_nAge = r.i(3);
                u.m_strMotto = r.s(4);
                u.m_nVideoCharge = r.i(5) > 0 ? r.i(5) : u.m_nVideoCharge;
                String w_strPhoto = r.photo(6);
                if (w_strPhoto.equals("empty")) {
                    u.m_strPhoto = "";
                    u.m_nProfileCheck = 2;
                } else if (!w_strPhoto.equals("no_change") && !w_strPhoto.isEmpty()) {
                    u.m_strPhoto = w_strPhoto;
                    u.m_nProfileCheck = 1;
                }
                u.m_nCountry = r.i(7);
                u.m_nVideoNoti = r.i(8);
                u.m_nVoiceNoti = r.i(9);
                return ok("points", u.m_nPoints, "nickname", u.m_strNickName);
            }
            case "setUserLocation":
            case "setPhoneInfo": {
                u = need(r.i(0));
                if (p_strPath.equals("setPhoneInfo")) {
                    u.m_strPhoneInfo = r.s(1);
                } else {
                    u.m_dLat = r.d(1);
                    u.m_dLng = r.d(2);
                }
                return ok();
            }
            case "getRecommendUserList_1": {
                final double w_dLat = r.d(4), w_dLng = r.d(5);
                // Fields: sex, sort, start, user, latitude, longitude. The live list holds every
                // user of that sex, the asker too.
                List<User> w_lst = users(r.i(0), 0);
                int w_nSort = r.i(1);
                if (w_nSort == 3) {
                    byDistance(w_lst, w_dLat, w_dLng);
                } else {
                    final boolean w_bRank = w_nSort == 1;
                    Collections.sort(w_lst, new Comparator<User>() {
                        @Override
                        public int compare(User a, User b) {
                            if (w_bRank) {
                                return m_store.votes(b.m_nId, 0, Long.MAX_VALUE) - m_store.votes(a.m_nId, 0, Long.MAX_VALUE);
                            }
                            return b.m_nOnline != a.m_nOnline ? b.m_nOnline - a.m_nOnline : Long.compare(b.m_lLastLogin, a.m_lLastLogin);
                        }
                    });
                }
                JSONArray w_arr = new JSONArray();
                JSONArray w_arrLevels = seedArray("payment_levels");
                for (User w_user : page(w_lst, r.i(2), 30)) {
                    int w_nLevel = 0;
                    while (w_nLevel < w_arrLevels.length() && w_user.m_nPurchased >= w_arrLevels.getInt(w_nLevel)) {
                        w_nLevel++;
                    }
                    w_arr.put(user(w_user, "fd_", "fd_id", w_dLat, w_dLng).put("payment", w_nLevel));
                }
                return ok("users", w_arr);
            }
            case "getTopicsCategoryList":
                return ok("category_list", seedArray("topic_categories"));
            case "getNotice":
            case "getNoticeAll":
            case "getLiveNotices_1":
                return ok("notices", seedArray("notices"));
            case "getRealTimeRecommends_1": {
                List<User> w_lst = new ArrayList<User>();
                for (User w_user : users(r.i(0), 0)) {
                    if (w_user.m_nOnline == 1) {
                        w_lst.add(w_user);
                    }
                }
                Collections.sort(w_lst, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        return Long.compare(b.m_lLastLogin, a.m_lLastLogin);
                    }
                });
                JSONArray w_arr = new JSONArray();
                for (User w_user : page(w_lst, 0, 20)) {
                    w_arr.put(user(w_user, "fd_", "fd_id", r.d(1), r.d(2)).put("fd_recommend", w_store.votes(w_user.m_nId, 0, Long.MAX_VALUE)));
                }
                return ok("users", w_arr);
            }
            case "getBannerList": {
                JSONObject w_banners = w_seed.getJSONObject("banners");
                return ok("banners", w_banners.has(r.s(0)) ? w_banners.getJSONArray(r.s(0)) : new JSONArray());
            }
            case "getMessageBreakKeyword": {
                JSONArray w_arr = new JSONArray();
                for (int i = 0; i < seedArray("break_words").length(); i++) {
                    w_arr.put(obj("fd_keyword", seedArray("break_words").getString(i)));
                }
                return ok("break_words", w_arr);
            }
            case "checkMessageKeyword": {
                for (int i = 0; i < seedArray("break_words").length(); i++) {
                    refuse(r.s(0).contains(seedArray("break_words").getString(i)), "사용할 수 없는 단어가 포함되어 있습니다.");
                }
                return ok();
            }

            // --- users, rooms, likes and ranks ---
            case "setBusy":
            case "clickUser":
            case "getUserCash":
            case "checkIn":
            case "getLikeNotiStatus":
            case "setLikeNotiStatus": {
                u = need(r.i(0));
                if (p_strPath.equals("setBusy")) {
                    u.m_nBusy = r.i(1);
                } else if (p_strPath.equals("clickUser")) {
                    u.m_nClicks++;
                } else if (p_strPath.equals("setLikeNotiStatus")) {
                    u.m_nLikeNoti = r.i(1);
                } else if (p_strPath.equals("checkIn")) {
                    refuse(u.m_strCheckInDay.equals(w_strToday), "오늘은 이미 출석체크를 하셨습니다.");
                    u.m_strCheckInDay = w_strToday;
                    w_store.points(u, w_store.seedInt("checkin_point"), "출석체크");
                }
                return ok("user_id", u.m_nId, "click_cnt", u.m_nClicks, "cash", u.m_nCash, "point", u.m_nPoints, "status", u.m_nLikeNoti);
            }
            case "setBusyTwo":
            case "videoChatStarted": {
                User w_from = need(r.i(0)), w_to = need(r.i(1));
                if (p_strPath.equals("setBusyTwo")) {
                    w_from.m_nBusy = r.i(2);
                    w_to.m_nBusy = r.i(2);
                    return ok();
                }
                // videoChatStarted: both become busy unless the receiver already is.
                int w_nFlag = w_to.m_nBusy == 0 ? 1 : 0;
                if (w_nFlag == 1) {
                    w_from.m_nBusy = 1;
                    w_to.m_nBusy = 1;
                }
                return ok("flag", w_nFlag);
            }
            case "checkTwoUsersStatus": {
                User w_sender = need(r.i(0)), w_receiver = need(r.i(1));
                return ok("sender_status", w_sender.m_nStatus, "receiver_status", w_receiver.m_nStatus,
                        "sender_status_date", Store.date(w_sender.m_lStatusDate), "receiver_status_date", Store.date(w_receiver.m_lStatusDate));
            }
            case "enterRoom":
            case "leaveRoom": {
                u = need(r.i(0));
                u.m_nRoomId = p_strPath.equals("enterRoom") ? r.i(1) : u.m_nRoomId == r.i(1) ? 0 : u.m_nRoomId;
                return ok();
            }
            case "getRooms": {
                JSONArray w_arr = new JSONArray();
                for (int i = 0; i < seedArray("rooms").length(); i++) {
                    JSONObject w_room = seedArray("rooms").getJSONObject(i);
                    if (w_room.getInt("areaid") == r.i(0)) {
                        int w_nCount = 0;
                        for (User w_user : w_store.m_mapUsers.values()) {
                            w_nCount += w_user.m_nRoomId == w_room.getInt("id") ? 1 : 0;
                        }
                        w_arr.put(new JSONObject(w_room.toString()).put("number", w_nCount));
                    }
                }
                return ok("rooms", w_arr);
            }
            case "getRoomUsers":
            case "getNearUsers":
            case "getNearUsersPage":
            case "getUsers": {
                double w_dLat = r.d(1), w_dLng = r.d(2);
                List<User> w_lst = users(p_strPath.equals("getUsers") ? -1 : p_strPath.equals("getRoomUsers") ? r.i(4) : r.i(3), r.i(0));
                if (p_strPath.equals("getUsers")) {
                    List<String> w_lstIds = Arrays.asList(String.valueOf(r.m_mapForm.get("ids")).split("[^0-9]+"));
                    for (Iterator<User> w_it = w_lst.iterator(); w_it.hasNext(); ) {
                        if (!w_lstIds.contains(String.valueOf(w_it.next().m_nId))) {
                            w_it.remove();
                        }
                    }
                } else if (p_strPath.equals("getRoomUsers")) {
                    for (Iterator<User> w_it = w_lst.iterator(); w_it.hasNext(); ) {
                        if (w_it.next().m_nRoomId != r.i(3)) {
                            w_it.remove();
                        }
                    }
                }
                byDistance(w_lst, w_dLat, w_dLng);
                if (p_strPath.equals("getNearUsersPage")) {
                    w_lst = page(w_lst, r.i(4), r.i(5));
                }
                JSONArray w_arr = new JSONArray();
                for (User w_user : w_lst) {
                    w_arr.put(user(w_user, "", "id", w_dLat, w_dLng));
                }
                return ok("users", w_arr);
            }
            case "setLike": {
                User w_from = need(r.i(0)), w_to = need(r.i(1));
                for (Like w_like : w_store.m_lstLikes) {
                    if (w_like.m_nFrom == w_from.m_nId && w_like.m_nTo == w_to.m_nId) {
                        return ok("status", 1);
                    }
                }
                Like w_like = new Like();
                w_like.m_nId = w_store.nextId();
                w_like.m_nFrom = w_from.m_nId;
                w_like.m_nTo = w_to.m_nId;
                w_like.m_lTime = w_lNow;
                w_store.m_lstLikes.add(w_like);
                return ok("status", 0);
            }
            case "likeDel": {
                for (Iterator<Like> w_it = w_store.m_lstLikes.iterator(); w_it.hasNext(); ) {
                    if (w_it.next().m_nId == r.i(0)) {
                        w_it.remove();
                    }
                }
                return ok();
            }
            case "getLikes": {
                JSONArray w_arr = new JSONArray();
                for (int i = w_store.m_lstLikes.size() - 1; i >= 0; i--) {
                    Like w_like = w_store.m_lstLikes.get(i);
                    User w_liked = w_store.user(w_like.m_nTo);
                    if (w_like.m_nFrom == r.i(0) && w_liked != null) {
                        w_arr.put(user(w_liked, "", "userid", r.d(1), r.d(2)).put("id", w_like.m_nId).put("like_date", Store.date(w_like.m_lTime))
                                .put("ranks", w_store.votes(w_liked.m_nId, 0, Long.MAX_VALUE))
                                .put("fd_video_noti", w_liked.m_nVideoNoti).put("fd_voice_noti", w_liked.m_nVoiceNoti));
                    }
                }
                return ok("likes", w_arr);
            }
            case "getLikedMeUserList_s": {
                u = need(r.i(0));
                // Each user who liked this one hears that they are back, if they allow like notices.
                JSONArray w_arr = new JSONArray();
                for (Like w_like : w_store.m_lstLikes) {
                    User w_liker = w_store.user(w_like.m_nFrom);
                    if (w_like.m_nTo == u.m_nId && w_liker != null) {
                        w_arr.put(user(w_liker, "", "user_id", r.d(1), r.d(2)));
                        if (w_liker.m_nLikeNoti == 1) {
                            w_store.m_lstPushes.add(new String[] {String.valueOf(w_liker.m_nId), "like", u.m_strNickName, Store.date(w_lNow)});
                        }
                    }
                }
                return ok("liked_users", w_arr);
            }
            case "setRank": {
                User w_from = need(r.i(0)), w_to = need(r.i(1));
                // One vote a day for each pair.
                for (Vote w_vote : w_store.m_lstVotes) {
                    if (w_vote.m_nFrom == w_from.m_nId && w_vote.m_nTo == w_to.m_nId && Store.day(w_vote.m_lTime).equals(w_strToday)) {
                        return ok("status", 1);
                    }
                }
                Vote w_vote = new Vote();
                w_vote.m_nFrom = w_from.m_nId;
                w_vote.m_nTo = w_to.m_nId;
                w_vote.m_lTime = w_lNow;
                w_store.m_lstVotes.add(w_vote);
                return ok("status", 0);
            }
            case "getRankCount":
                return ok("count", w_store.votes(r.i(0), 0, Long.MAX_VALUE));
            case "getDayRankingList":
            case "getWeekRankingList":
            case "getMonthRankingList":
                return ok("users", ranking(p_strPath.startsWith("getDay") ? 0 : p_strPath.startsWith("getWeek") ? 1 : 2, r.i(2), 50, r.d(0), r.d(1)));
            case "getTopRankList":
                // Winners: the top three of the day, week and month that the screen's labels name (the current ones).
                return ok("day_users", ranking(0, r.i(2), 3, r.d(0), r.d(1)), "week_users", ranking(1, r.i(2), 3, r.d(0), r.d(1)),
                        "month_users", ranking(2, r.i(2), 3, r.d(0), r.d(1)));
            case "report_s": {
                w_store.m_lstReports.add(new String[] {r.s(0), r.s(1), r.s(2), r.s(3), String.valueOf(r.m_mapForm.get("content")), Store.date(w_lNow)});
                return ok();
            }
            case "isBlocked":
            case "addedFriend":
            case "chatRequestAccepted":
            case "chatRequestReceived": {
                u = need(p_strPath.equals("addedFriend") ? r.i(1) : r.i(0));
                if (p_strPath.equals("isBlocked")) {
                    u.m_nBlocked++;
                } else if (p_strPath.equals("addedFriend")) {
                    u.m_nFriends++;
                } else {
                    u.m_nChatRequests++;
                }
                return ok();
            }

            // --- talk board and photo board ---
            case "createTopic": {
                u = need(r.i(0));
                Topic w_topic = new Topic();
                w_topic.m_nId = w_store.nextId();
                w_topic.m_nUserId = u.m_nId;
                w_topic.m_strText = r.s(1);
                w_topic.m_strImage = r.photo(2);
                w_topic.m_nType = r.i(3);
                w_topic.m_nCategory = r.i(4);
                w_topic.m_lTime = w_lNow;
                w_store.m_lstTopics.add(w_topic);
                int w_nPaid = 0;
                if (!u.m_strTopicDay.equals(w_strToday)) {
                    u.m_strTopicDay = w_strToday;
                    w_nPaid = w_store.seedInt("topic_first_bonus");
                    w_store.points(u, w_nPaid, "금일 첫 토크 등록");
                }
                return ok("topicid", w_topic.m_nId, "point", u.m_nPoints, "paid_points", w_nPaid);
            }
            case "getTopics": {
                // Fields: type, user, latitude, longitude, distance (-1 all, 0 mine, else km), start, count, category.
                double w_dLat = r.d(2), w_dLng = r.d(3);
                int w_nDistance = r.i(4), w_nCategory = r.i(7);
                List<Topic> w_lst = new ArrayList<Topic>();
                for (int i = w_store.m_lstTopics.size() - 1; i >= 0; i--) {
                    Topic w_topic = w_store.m_lstTopics.get(i);
                    User w_author = w_store.user(w_topic.m_nUserId);
                    if (w_topic.m_nType == r.i(0) && w_author.m_nStatus != 2
                            && (w_nCategory == w_store.seedInt("all_category_id") || w_topic.m_nCategory == w_nCategory)
                            && (w_nDistance < 0 || w_nDistance == 0 && w_author.m_nId == r.i(1)
                            || w_nDistance > 0 && Store.distance(w_dLat, w_dLng, w_author.m_dLat, w_author.m_dLng) <= w_nDistance)) {
                        w_lst.add(w_topic);
                    }
                }
                JSONArray w_arr = new JSONArray();
                for (Topic w_topic : page(w_lst, r.i(5), r.i(6))) {
                    w_arr.put(topic(w_topic, w_dLat, w_dLng));
                }
                return ok("topics", w_arr);
            }
            case "deleteTopic":
            case "deleteZzalbe": {
                List<?> w_lst = p_strPath.equals("deleteTopic") ? w_store.m_lstTopics : w_store.m_lstZzalbes;
                for (Iterator<?> w_it = w_lst.iterator(); w_it.hasNext(); ) {
                    Object w_item = w_it.next();
                    int w_nId = w_item instanceof Topic ? ((Topic) w_item).m_nId : ((Zzalbe) w_item).m_nId;
                    int w_nOwner = w_item instanceof Topic ? ((Topic) w_item).m_nUserId : ((Zzalbe) w_item).m_nUserId;
                    if (w_nId == r.i(1)) {
                        refuse(w_nOwner != r.i(0), "본인이 쓴 글만 삭제할 수 있습니다.");
                        w_it.remove();
                        return ok();
                    }
                }
                return fail("삭제된 글입니다.");
            }
            case "getTopicNotice": {
                JSONArray w_arr = new JSONArray();
                for (int i = 0; i < seedArray("topic_notices").length(); i++) {
                    w_arr.put(obj("content", seedArray("topic_notices").getString(i)));
                }
                return ok("notices", w_arr);
            }
            case "getTopicBanner":
                return ok("banners", seedArray("topic_banners"));
            case "createZzalbe": {
                u = need(r.i(0));
                Zzalbe w_zzalbe = new Zzalbe();
                w_zzalbe.m_nId = w_store.nextId();
                w_zzalbe.m_nUserId = u.m_nId;
                w_zzalbe.m_strTitle = r.s(1);
                w_zzalbe.m_strContent = r.s(2);
                w_zzalbe.m_strImage = r.photo(3);
                w_zzalbe.m_nCategory = r.i(4);
                w_zzalbe.m_lTime = w_lNow;
                w_store.m_lstZzalbes.add(w_zzalbe);
                int w_nPaid = 0;
                if (!u.m_strZzalbeDay.equals(w_strToday)) {
                    u.m_strZzalbeDay = w_strToday;
                    w_nPaid = w_store.seedInt("zzalbe_first_bonus");
                    w_store.points(u, w_nPaid, "금일 첫 포토 등록");
                }
                return ok("id", w_zzalbe.m_nId, "point", u.m_nPoints, "paid_points", w_nPaid, "is_paid_point", 0);
            }
            case "getZzalbes":
            case "getRecommendsPhoto": {
                // getZzalbes category: -1 all, -2 best, else the category; getRecommendsPhoto (-3): the most recommended.
                boolean w_bTop = p_strPath.equals("getRecommendsPhoto");
                int w_nCategory = w_bTop ? -3 : r.i(1);
                double w_dLat = r.d(w_bTop ? 0 : 2), w_dLng = r.d(w_bTop ? 1 : 3);
                List<Zzalbe> w_lst = new ArrayList<Zzalbe>();
                for (int i = w_store.m_lstZzalbes.size() - 1; i >= 0; i--) {
                    Zzalbe w_zzalbe = w_store.m_lstZzalbes.get(i);
                    if (w_store.user(w_zzalbe.m_nUserId).m_nStatus != 2
                            && (w_nCategory == -1 || w_nCategory == -2 && best(w_zzalbe) || w_nCategory == w_zzalbe.m_nCategory
                            || w_nCategory == -3 && !w_zzalbe.m_setRecommenders.isEmpty())) {
                        w_lst.add(w_zzalbe);
                    }
                }
                if (w_bTop) {
                    Collections.sort(w_lst, new Comparator<Zzalbe>() {
                        @Override
                        public int compare(Zzalbe a, Zzalbe b) {
                            return b.m_setRecommenders.size() - a.m_setRecommenders.size();
                        }
                    });
                }
                JSONArray w_arr = new JSONArray();
                for (Zzalbe w_zzalbe : w_bTop ? page(w_lst, 0, 10) : page(w_lst, r.i(4), r.i(5))) {
                    w_arr.put(zzalbe(w_zzalbe, w_dLat, w_dLng));
                }
                return ok("zzalbes", w_arr);
            }
            case "getZzalbeContent":
            case "getZzalbeComments":
            case "recommendZzalbe2":
            case "writeZzalbeComment":
            case "deleteZzalbeComment": {
                u = need(r.i(0));
                Zzalbe w_zzalbe = null;
                for (Zzalbe w_item : w_store.m_lstZzalbes) {
                    w_zzalbe = w_item.m_nId == r.i(p_strPath.equals("recommendZzalbe2") ? 2 : 1) ? w_item : w_zzalbe;
                }
                refuse(w_zzalbe == null, "삭제된 포토입니다.");
                if (p_strPath.equals("getZzalbeContent")) {
                    w_zzalbe.m_nHits++;
                    return ok("content", w_zzalbe.m_strContent, "recommend_status", w_zzalbe.m_setRecommenders.contains(u.m_nId) ? 1 : 0);
                } else if (p_strPath.equals("recommendZzalbe2")) {
                    refuse(!w_zzalbe.m_setRecommenders.add(u.m_nId), "이미 추천하셨습니다.");
                    return ok("recommends", w_zzalbe.m_setRecommenders.size());
                } else if (p_strPath.equals("writeZzalbeComment")) {
                    Comment w_comment = new Comment();
                    w_comment.m_nId = w_store.nextId();
                    w_comment.m_nUserId = u.m_nId;
                    w_comment.m_strText = r.s(2);
                    w_comment.m_lTime = w_lNow;
                    w_zzalbe.m_lstComments.add(w_comment);
                    return ok();
                } else if (p_strPath.equals("deleteZzalbeComment")) {
                    for (Iterator<Comment> w_it = w_zzalbe.m_lstComments.iterator(); w_it.hasNext(); ) {
                        Comment w_comment = w_it.next();
                        if (w_comment.m_nId == r.i(2)) {
                            refuse(w_comment.m_nUserId != u.m_nId && w_zzalbe.m_nUserId != u.m_nId, "본인이 쓴 글만 삭제할 수 있습니다.");
                            w_it.remove();
                        }
                    }
                    return ok();
                }
                JSONArray w_arr = new JSONArray();
                for (Comment w_comment : w_zzalbe.m_lstComments) {
                    User w_writer = w_store.user(w_comment.m_nUserId);
                    w_arr.put(user(w_writer, "", "user_id", r.d(2), r.d(3)).put("comment_id", w_comment.m_nId).put("comment", w_comment.m_strText)
                            .put("regtime", Store.date(w_comment.m_lTime)).put("servertime", Store.date(w_lNow)).put("user_status", w_writer.m_nStatus));
                }
                return ok("comments", w_arr);
            }

            // --- messages ---
            case "sentMessageWithPoints":
            case "sentMessageWithOutPoints": {
                u = need(r.i(0));
                need(r.i(2));
                // A man (sex 0) pays for a message; a woman sends for nothing (the terms screen).
                if (p_strPath.equals("sentMessageWithPoints") && u.m_nSex == 0) {
                    int w_nCharge = w_store.seedInt("message_charge");
                    refuse(u.m_nPoints < w_nCharge, MSG_NO_POINT);
                    w_store.points(u, -w_nCharge, "쪽지 발송");
                }
                w_store.m_lstChatLogs.add(new String[] {r.s(0), r.s(2), r.s(1), Store.date(w_lNow)});
                return ok("sender_point", u.m_nPoints);
            }
            case "saveChatLog":
                w_store.m_lstChatLogs.add(new String[] {r.s(0), r.s(1), r.s(2), Store.date(w_lNow)});
                return ok();
            case "sendPushMessage":
            case "sendMessage":
                // No push service here: the notice is kept as the server's record of what it sent.
                w_store.m_lstPushes.add(new String[] {r.s(0), p_strPath.equals("sendMessage") ? "message" : r.s(1), r.s(p_strPath.equals("sendMessage") ? 1 : 2), Store.date(w_lNow)});
                return ok();

            // --- calls ---
            case "sendVideo":
            case "sendVoice": {
                // Room "misstalk_<time>_<callee>_<caller>" from the caller (field 0) to the callee (field 1).
                String[] w_arrRoom = r.s(2).split("_");
                Call w_call = new Call();
                w_call.m_strTime = w_arrRoom[1];
                w_call.m_nFrom = r.i(0);
                w_call.m_nTo = r.i(1);
                w_call.m_bVoice = p_strPath.equals("sendVoice");
                w_store.m_mapCalls.put(w_arrRoom[1] + "_" + w_arrRoom[2] + "_" + w_arrRoom[3], w_call);
                w_store.m_lstPushes.add(new String[] {r.s(1), p_strPath, r.s(2), Store.date(w_lNow)});
                return ok();
            }
            case "getVideoLog": {
                String w_strRoom = r.s(0) + "_" + r.s(1) + "_" + r.s(2);
                Call w_call = w_store.m_mapCalls.get(w_strRoom);
                if (w_call != null) {
                    w_call.m_bAccepted = true;
                }
                return ok("roomid", "misstalk_" + w_strRoom);
            }
            case "addVideoPointLog2": {
                u = need(r.i(0));
                String w_strRoom = "";
                for (Map.Entry<String, Call> w_entry : w_store.m_mapCalls.entrySet()) {
                    Call w_call = w_entry.getValue();
                    if (!w_call.m_bEnded && (w_call.m_nFrom == r.i(0) && w_call.m_nTo == r.i(1) || w_call.m_nFrom == r.i(1) && w_call.m_nTo == r.i(0))) {
                        w_strRoom = "misstalk_" + w_entry.getKey();
                    }
                }
                return ok("point", u.m_nPoints, "roomid", w_strRoom);
            }
            case "setVideoCallPointLog":
                return callLog(r, false, false);
            case "setVideoCallCashLog":
                return callLog(r, true, false);
            case "setVoiceCallPointLog":
                return callLog(r, false, true);
            case "setVoiceCallCashLog":
                return callLog(r, true, true);
            case "videoChatFinished_s":
            case "voiceChatFinished": {
                // Fields: call time, caller, callee, seconds; the balances moved with the call logs.
                User w_caller = need(r.i(1));
                Call w_call = w_store.m_mapCalls.get(r.s(0) + "_" + r.s(2) + "_" + r.s(1));
                if (w_call != null) {
                    w_call.m_bEnded = true;
                    w_call.m_nSec = r.i(3);
                }
                int w_nDiff = 0;
                for (Log w_log : w_caller.m_lstCashLog) {
                    w_nDiff += w_log.m_strKey != null && w_log.m_strKey.startsWith(r.s(0) + "|") ? w_log.m_nAmount : 0;
                }
                return ok("requester_point", w_caller.m_nPoints, "requester_cash_diff", w_nDiff, "requester_cash", w_caller.m_nCash);
            }
            case "getVideoEndLog_s":
            case "getReceiverVideoEndLog_1":
            case "getVoiceEndLog":
                return callEnd(r);
            case "getAiRoom":
                return fail("AI 상대가 없습니다.");
            case "getIpPort":
                return ok("ip", System.getProperty("talk.xmpp.host", "127.0.0.1"), "port", Integer.getInteger("talk.xmpp.port", 5222));

            // --- balances ---
            case "sendPoint":
            case "sendJewel": {
                User w_from = need(r.i(0)), w_to = need(r.i(1));
                boolean w_bJewel = p_strPath.equals("sendJewel");
                int w_nCost = r.i(2) * (w_bJewel ? w_store.seedInt("jewel_price") : 1);
                refuse(r.i(2) <= 0 || w_from.m_nPoints < w_nCost, MSG_NO_POINT);
                w_store.points(w_from, -w_nCost, w_bJewel ? "보석 선물" : "포인트 선물");
                if (w_bJewel) {
                    w_store.jewel(w_to, r.i(2), "보석 선물 받음");
                } else {
                    w_store.points(w_to, r.i(2), "포인트 선물 받음");
                }
                return ok();
            }
            case "transPointToCash":
            case "transCashToPoint":
            case "transJewelToCash":
            case "cam_change": {
                u = need(r.i(0));
                int w_nAmount = r.i(p_strPath.equals("cam_change") ? 2 : 1);
                int w_nHave = p_strPath.equals("transCashToPoint") ? u.m_nCash : p_strPath.equals("transJewelToCash") ? u.m_nJewel : u.m_nPoints;
                refuse(w_nAmount <= 0 || w_nHave < w_nAmount, p_strPath.equals("transCashToPoint") ? MSG_NO_CASH : p_strPath.equals("transJewelToCash") ? "보석이 부족합니다." : MSG_NO_POINT);
                if (p_strPath.equals("transPointToCash")) {
                    w_store.points(u, -w_nAmount, "캐시로 전환");
                    w_store.cash(u, w_nAmount * w_store.seedInt("point_to_cash_percent") / 100, "포인트에서 전환");
                } else if (p_strPath.equals("transCashToPoint")) {
                    w_store.cash(u, -w_nAmount, "포인트로 전환");
                    w_store.points(u, w_nAmount * w_store.seedInt("cash_to_point_percent") / 100, "캐시에서 전환");
                } else if (p_strPath.equals("transJewelToCash")) {
                    w_store.jewel(u, -w_nAmount, "캐시로 전환");
                    w_store.cash(u, w_nAmount * w_store.seedInt("jewel_to_cash"), "보석에서 전환");
                } else {
                    w_store.points(u, -w_nAmount, "게임머니로 전환");
                }
                return ok("point", u.m_nPoints, "points", u.m_nPoints, "cash", u.m_nCash, "jewel", u.m_nJewel);
            }
            case "transferCash": {
                u = need(r.i(0));
                return ok("point", u.m_nPoints, "cash", u.m_nCash);
            }
            case "getUserPointsList":
            case "getUserCashList":
            case "getJewelList": {
                u = need(r.i(0));
                return p_strPath.equals("getUserPointsList") ? logList(u.m_lstPointLog, "point_list", "fd_point", r)
                        : p_strPath.equals("getUserCashList") ? logList(u.m_lstCashLog, "cash_list", "fd_cash", r)
                        : logList(u.m_lstJewelLog, "jewel_list", "fd_jewel", r);
            }
            case "getCheckInPointConst2":
                return ok("checkin_point", w_store.seedInt("checkin_point"), "referrer_point", w_store.seedInt("referrer_point"));
            case "getReferrerPointConst":
                return ok("point", w_store.seedInt("referrer_point"));
            case "getProfileUpdateCharge":
                return ok("charge", w_store.seedInt("profile_update_charge"));
            case "getVideoChatBaseCharge":
                return ok("charge", w_store.seedInt("video_chat_base_charge"));
            case "getMessageCharge":
                return ok("charge", w_store.seedInt("message_charge"));
            case "appInstalledWithReferrer": {
                u = need(r.i(0));
                w_store.cash(u, w_store.seedInt("referrer_point"), "추천 설치");
                return ok("cash", u.m_nCash);
            }
            case "saveCoupon": {
                u = need(r.i(0));
                JSONObject w_coupons = w_seed.getJSONObject("coupons");
                refuse(!w_coupons.has(r.s(1)), "유효하지 않은 쿠폰입니다.");
                refuse(!u.m_setCoupons.add(r.s(1)), "이미 사용한 쿠폰입니다.");
                w_store.points(u, w_coupons.getInt(r.s(1)), "쿠폰");
                return ok("point", w_coupons.getInt(r.s(1)));
            }
            case "boughtPoint_m":
            case "boughtPoint_onestore":
            case "boughtPoint_check":
                // No store can confirm a purchase here, so none is accepted and no points are added.
                return fail("결제를 확인할 수 없습니다.");
            case "registerDirect": {
                u = need(r.i(0));
                // A bank transfer order: points come when the deposit is confirmed, not now.
                w_store.m_lstDirectRequests.add(new String[] {r.s(0), r.m_mapForm.get("name"), r.m_mapForm.get("phone"), r.m_mapForm.get("money"), Store.date(w_lNow)});
                return ok("points", u.m_nPoints, "msg", w_seed.getString("direct_msg"));
            }
            case "getChargeStatus_s": {
                JSONObject w_charge = w_seed.getJSONObject("charge");
                return ok("info", obj("fd_status", w_charge.getInt("status"), "fd_link_url", w_charge.getString("link_url")));
            }
            case "getInAppAdvertisement":
                return ok("ad_list", seedArray("ad_list"));
            case "cam_connect":
            case "cam_register": {
                u = need(r.i(0));
                if (p_strPath.equals("cam_register")) {
                    u.m_strHonPhone = r.s(1);
                    u.m_strHonId = r.s(3);
                }
                return ok("option", w_store.seedInt("hon_option"), "honid", u.m_strHonId);
            }

            // --- refunds, notices, help desk ---
            case "requestRefund_1": {
                u = need(r.i(0));
                int w_nPayment = r.i(8);
                refuse(w_nPayment <= 0 || u.m_nCash < w_nPayment, MSG_NO_CASH);
                w_store.cash(u, -w_nPayment, "환급 신청");
                Refund w_refund = new Refund();
                w_refund.m_nUserId = u.m_nId;
                w_refund.m_strName = r.s(1);
                w_refund.m_strPhone = r.s(3);
                w_refund.m_strBank = r.s(6);
                w_refund.m_strAccount = r.s(7);
                w_refund.m_nPayment = w_nPayment;
                w_refund.m_nRealMoney = r.i(9);
                w_refund.m_lTime = w_lNow;
                w_store.m_lstRefunds.add(w_refund);
                return ok();
            }
            case "getRefundList": {
                JSONArray w_arr = new JSONArray();
                for (int i = w_store.m_lstRefunds.size() - 1; i >= 0; i--) {
                    Refund w_refund = w_store.m_lstRefunds.get(i);
                    if (w_refund.m_nUserId == r.i(0)) {
                        w_arr.put(obj("fd_user_id", w_refund.m_nUserId, "fd_request_date", Store.date(w_refund.m_lTime), "fd_pay_date", "0000-00-00 00:00:00",
                                "fd_bank", w_refund.m_strBank, "fd_credit_number", w_refund.m_strAccount, "fd_payment", w_refund.m_nPayment,
                                "fd_real_money", w_refund.m_nRealMoney, "fd_status", w_refund.m_nStatus));
                    }
                }
                return ok("refund_list", w_arr);
            }
            case "getEventListOption":
                return ok("events", seedArray("events"));
            case "sendQA": {
                Qa w_qa = new Qa();
                w_qa.m_nUserId = r.i(0);
                w_qa.m_strEmail = r.s(1);
                w_qa.m_nKind = r.i(2);
                w_qa.m_strQuestion = r.s(3);
                w_qa.m_strAnswer = "";
                w_store.m_lstQa.add(w_qa);
                return ok();
            }
            case "getQAList": {
                JSONArray w_arr = new JSONArray();
                for (Qa w_qa : w_store.m_lstQa) {
                    if (w_qa.m_nKind == r.i(0)) {
                        w_arr.put(obj("fd_question", w_qa.m_strQuestion, "fd_answer", w_qa.m_strAnswer, "fd_kind_no", w_qa.m_nKind, "fd_status", w_qa.m_nStatus));
                    }
                }
                return ok("QA", w_arr);
            }
            default:
                return fail("없는 기능입니다: " + p_strPath);
        }
    }

    private static JSONObject copy(JSONObject p_from, JSONObject p_to) throws Exception {
        for (Iterator<String> w_it = p_from.keys(); w_it.hasNext(); ) {
            String w_strKey = w_it.next();
            p_to.put(w_strKey, p_from.get(w_strKey));
        }
        return p_to;
    }
}

package com.dalvolor.talk.net;
import android.content.Context;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalvolor.talk.data.TopicBannerInfo;
import com.dalvolor.talk.data.TopicNoticeInfo;
import com.dalvolor.talk.data.TopicsCategory;
import com.dalvolor.talk.data.refundInfo;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class Net
{

    /**
     * Being a non-static inner class, each subclass instance holds a reference to an enclosing
     * Net, so it can only be created from a Net instance.
     */
    public abstract class AlwaysAsyncJsonHttpResponseHandler extends
            JsonHttpResponseHandler {
        /**
         * Always reports asynchronous mode, so the library delivers callbacks through its handler
         * rather than on the request's worker thread, whatever mode it would otherwise pick.
         */
        @Override
        public boolean getUseSynchronousMode() {
            return false;
        }
    }
	
    /**
     * Empty base type so every result class below can be handed to OnResponseListener.onSuccess
     * through one signature.
     */
    public static class ResponseResult
    {

    }

    public static class AiRoom extends ResponseResult
    {
        public int Ai_UID;
        public String RoomUrl;
        public String RoomId;
    }

    public static class ClickUserResult extends ResponseResult
    {
        public int userID;
        public int clickCnt;
    }
    public static class LikeNotiStatusResult extends ResponseResult
    {
        public int status;
    }
    public static class LikeStatusResult extends ResponseResult
    {
        public int status;
    }
    public static class RankStatusResult extends ResponseResult
    {
        public int status;
    }
    public static class PhotoEventShowResult extends ResponseResult
    {
        public Date RegTime;
    }
    public static class RankEventShowResult extends ResponseResult
    {
        public Date RegTime;
    }
    public static class IntroPopupShowResult extends ResponseResult
    {
        public int Show;
        public Date RegTime;
    }

    public static class GetRankCountResult extends ResponseResult
    {
        public int count;
    }

    public static class GetRefundListResult extends ResponseResult
    {
        public ArrayList<refundInfo> Refunds;
    }


    public static class GetTopicBannerResult extends ResponseResult
    {
        public ArrayList<TopicBannerInfo> Banners;
    }
    public static class TopicsCategoryList extends ResponseResult
    {
        public ArrayList<TopicsCategory> Categories;
    }
    public static class TopicNoticeResult extends ResponseResult
    {
        public ArrayList<TopicNoticeInfo> Notices;
    }

    public static class GetTwoUserStatusResult extends ResponseResult
    {
        public int sender_status;
        public Date sender_status_date;
        public int receiver_status;
        public Date receiver_status_date;
    }
    public static class GetVersionResult extends ResponseResult
    {
        public int version_code;
        public String version_name;
        public String market_url;
        public long time;
        public int close_type;
        public String move_url;
        public int background_show;
        public String toast;
    }

    public static class CouponResult extends ResponseResult
    {
        public int coupon_point;
    }

    public static class MessageBreakWordResult extends ResponseResult
    {
        public ArrayList<String> BreakWords;
    }

    public static class ChargeStatusResult extends ResponseResult
    {
        public int status;
        public String link_url;
    }
    public static class PopupResult extends ResponseResult
    {
        public int show;
        public String content;
        public String link;
    }
    public static class UseResult extends ResponseResult
    {
        public String name;
        public String price;
        public String bonus;
        public String receive_time;
        public String spend_time;
        public String limit;
        public String sec;
    }
	/**
	 * Exactly one of these is expected per request; onSuccess receives the ResponseResult subclass
	 * that matches the call made.
	 */
	public interface OnResponseListener
    {
        void onFailure(String p_strMessage);
        void onSuccess(ResponseResult p_result);
    }

    public void videoChatStared(Context p_context, int sendID, int recivedID, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;

        // Every call sends its arguments as one slash-joined path, here sender then receiver, e.g.
        // 12 and 34 give "12/34".
        String w_strParams = String.format("%d/%d", sendID, recivedID);

        int w_nFuncId = 64;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }


    public void getTopicsCategoryList(Context p_context, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        // Sends an empty parameter path; getMessageBreakKeyword passes null instead, so the two
        // are not interchangeable without checking how each is handled.
        String w_strParams = "";

        int w_nFuncId = 65;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void clickUser(Context p_context, int userID, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userID);

        int w_nFuncId = 66;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setLike(Context p_context, int fromUserId, int toUserId, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", fromUserId, toUserId);

        int w_nFuncId = 69;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }
    public void getLikes(Context p_context, int userId, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        // %f always writes six decimals using the default locale, e.g. 37.5f becomes "37.500000";
        // the same applies to every latitude/longitude pair here.
        String w_strParams = String.format("%d/%f/%f", userId, p_fLatitude, p_fLongitude);

        int w_nFuncId = 70;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setRank(Context p_context, int fromUserId, int toUserId, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", fromUserId, toUserId);

        int w_nFuncId = 71;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getRankCount(Context p_context, int toUserId, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", toUserId);

        int w_nFuncId = 84;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getRealTimeRecommends(Context p_context, int p_kind, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%f/%f", p_kind, p_fLatitude, p_fLongitude);

        int w_nFuncId = 72;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void likeDel(Context p_context, int p_likeid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", p_likeid);

        int w_nFuncId = 73;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getLikeNotiStatus(Context p_context, int userId, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userId);

        // Reading this status uses id 75 while setting it uses 74, the reverse of the method
        // order, so ids cannot be inferred from neighbours.
        int w_nFuncId = 75;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setLikeNotiStatus(Context p_context, int userId, int status, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        // Argument order is user then status, e.g. user 7 and status 1 give "7/1".
        String w_strParams = String.format("%d/%d", userId, status);

        int w_nFuncId = 74;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }


    public void setPhotoEventShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 76;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getPhotoEventShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 77;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void sendPoint(Context p_context, int from_userid, int to_userid, int point, int type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        // Four fields in fixed order: sender, receiver, amount, type; swapping sender and receiver
        // changes who is debited in the path sent.
        String w_strParams = String.format("%d/%d/%d/%d", from_userid, to_userid, point, type);

        int w_nFuncId = 78;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void sendJewel(Context p_context, int from_userid, int to_userid, int jewel, int type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d/%d/%d", from_userid, to_userid, jewel, type);

        int w_nFuncId = 115;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getRankEventShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 81;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setRankEventShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 82;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void transJewelToCash(Context p_context, int userid, int jewel, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userid, jewel);

        int w_nFuncId = 117;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void transPointToCash(Context p_context, int userid, int point, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userid, point);

        int w_nFuncId = 85;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void transCashToPoint(Context p_context, int userid, int cash, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userid, cash);

        int w_nFuncId = 86;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getRefundList(Context p_context, int userid, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userid, p_app_type);

        int w_nFuncId = 87;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setIntroPopupShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 88;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getIntroPopupShow(Context p_context, int userid, String p_nickname, int p_sex, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;
        try {
            // URLEncoder writes a space as "+" and a literal "+" as "%2B", so replacing "+"
            // afterwards only touches former spaces: "a b+c" becomes "a%20b%2Bc". Doing the
            // replace before encoding would turn real plus signs into spaces.
            p_nickname = URLEncoder.encode(p_nickname, "utf-8").replace("+", "%20");
            // The space is appended after encoding, so it goes out raw rather than as %20, and the
            // value sent differs from the nickname passed in.
            if (p_nickname.endsWith(".."))
                p_nickname += " ";
        } catch (UnsupportedEncodingException e) {
        }
        // The encoded nickname can contain no "/" because URLEncoder turns it into %2F, so it
        // stays a single path segment between user id and sex.
        String w_strParams = String.format("%d/%s/%d/%d", userid, p_nickname, p_sex, p_app_type);

        int w_nFuncId = 89;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getRecommendsPhoto(Context p_context, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%f/%f", p_fLatitude, p_fLongitude);

        int w_nFuncId = 90;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }


    public void getQAList(Context p_context, int p_kind, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", p_kind);

        int w_nFuncId = 92;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void sendQA(Context p_context, int p_user_id, String p_email, int p_kind, String p_question, OnResponseListener p_listener)
    {
        // Shows a progress dialog, unlike most calls here; the same holds for saveCoupon,
        // boughtPoint_onestore, getMessageBreakKeyword, boughtPoint_check and getChargeStatus.
        boolean w_bShowProgressDialog = true;
        try {
            // Both free-text fields are encoded, but only the question gets the trailing-".."
            // treatment below; an email ending in ".." is sent unchanged.
            p_question = URLEncoder.encode(p_question, "utf-8").replace("+", "%20");
            p_email = URLEncoder.encode(p_email, "utf-8").replace("+", "%20");
            if (p_question.endsWith(".."))
                p_question += " ";
        } catch (UnsupportedEncodingException e) {
        }
        // Email comes before kind and question, not in the method's parameter order.
        String w_strParams = String.format("%d/%s/%d/%s",  p_user_id, p_email, p_kind, p_question);

        int w_nFuncId = 93;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getLikedMeUserList(Context p_context, int p_user_id, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%f/%f", p_user_id, p_fLatitude, p_fLongitude);

        int w_nFuncId = 94;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getTopicBanner(Context p_context, int p_app_type, int p_sex, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", p_app_type, p_sex);

        int w_nFuncId = 95;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void checkMessageKeyword(Context p_context, String p_msg, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        try {
            // The whole message becomes the only path segment, e.g. "hi there" is sent as
            // "hi%20there".
            p_msg = URLEncoder.encode(p_msg, "utf-8").replace("+", "%20");
            if (p_msg.endsWith(".."))
                p_msg += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%s", p_msg);

        int w_nFuncId = 98;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void checkTwoUsersStatus(Context p_context, int p_sender, int p_receiver, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        String w_strParams = String.format("%d/%d", p_sender, p_receiver);
        int w_nFuncId = 99;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void saveChatLog(Context p_context, int p_user_id, int p_peer_user_id, String p_content, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            p_content = URLEncoder.encode(p_content, "utf-8").replace("+", "%20");
            if (p_content.endsWith(".."))
                p_content += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%d/%s", p_user_id, p_peer_user_id, p_content);
        int w_nFuncId = 100;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setPhoneInfo(Context p_context, int p_user_id, String p_info, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            p_info = URLEncoder.encode(p_info, "utf-8").replace("+", "%20");
            if (p_info.endsWith(".."))
                p_info += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%s", p_user_id, p_info);
        int w_nFuncId = 104;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getVersionInfo(Context p_context, int p_app_type, int p_os, String p_package, int p_user_id, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        // Path order differs from the parameter list: os, package, user id, app type. The package
        // name is inserted unencoded, so it must not contain "/" or characters that are illegal in
        // a URL path.
        String w_strParams = String.format("%d/%s/%d/%d", p_os, p_package, p_user_id, p_app_type);
        int w_nFuncId = 105;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setPointLog(Context p_context, String p_time, int p_user_id, String p_title, int p_point, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            // Only the title is encoded; p_time goes into the path as given, so a "/" inside it
            // would split it into extra segments and shift every field after it.
            p_title = URLEncoder.encode(p_title, "utf-8").replace("+", "%20");
            if (p_title.endsWith(".."))
                p_title += " ";
        } catch (UnsupportedEncodingException e) {
        }
        // Layout is time/user/title/amount; setCashLog, setVoiceCashLog and setVoicePointLog build
        // the same shape and differ only in function id.
        String w_strParams = String.format("%s/%d/%s/%d", p_time, p_user_id, p_title, p_point);
        int w_nFuncId = 107;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setCashLog(Context p_context, String p_time, int p_user_id, String p_title, int p_cash, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            p_title = URLEncoder.encode(p_title, "utf-8").replace("+", "%20");
            if (p_title.endsWith(".."))
                p_title += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%s/%d/%s/%d", p_time, p_user_id, p_title, p_cash);
        int w_nFuncId = 108;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setVoiceCashLog(Context p_context, String p_time, int p_user_id, String p_title, int p_cash, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            p_title = URLEncoder.encode(p_title, "utf-8").replace("+", "%20");
            if (p_title.endsWith(".."))
                p_title += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%s/%d/%s/%d", p_time, p_user_id, p_title, p_cash);
        int w_nFuncId = 127;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setVoicePointLog(Context p_context, String p_time, int p_user_id, String p_title, int p_point, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            p_title = URLEncoder.encode(p_title, "utf-8").replace("+", "%20");
            if (p_title.endsWith(".."))
                p_title += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%s/%d/%s/%d", p_time, p_user_id, p_title, p_point);
        int w_nFuncId = 126;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void sendMessage(Context p_context, int user_id, String msg, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;

        try {
            msg = URLEncoder.encode(msg, "utf-8").replace("+", "%20");
            if (msg.endsWith(".."))
                msg += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%s", user_id,  msg);
        int w_nFuncId = 109;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void sendVideo(Context p_context, int from_user_id, int to_user_id, String room_id, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        // room_id must split on "_" into at least four parts, or the indexing below throws
        // ArrayIndexOutOfBoundsException. String.split drops trailing empty strings, so "a_1_2_"
        // yields only three parts and also throws.
        String[] videoLog = room_id.split("_");
        // The first part is replaced by a fixed prefix and any parts after the fourth are dropped,
        // e.g. "x_1_2_3_4" becomes "misstalk_1_2_3".
        String s = "misstalk_" + videoLog[1] + "_" + videoLog[2] + "_" + videoLog[3];
        try {
            s = URLEncoder.encode(s, "utf-8").replace("+", "%20");
            if (s.endsWith(".."))
                s += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%d/%s", from_user_id, to_user_id, s);
        int w_nFuncId = 110;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void sendVoice(Context p_context, int from_user_id, int to_user_id, String room_id, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        // Same room_id rules as sendVideo: at least four non-trailing-empty parts; only parts 1 to
        // 3 are kept.
        String[] voiceLog = room_id.split("_");
        String s = "misstalk_" + voiceLog[1] + "_" + voiceLog[2] + "_" + voiceLog[3];
        try {
            s = URLEncoder.encode(s, "utf-8").replace("+", "%20");
            if (s.endsWith(".."))
                s += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%d/%s", from_user_id, to_user_id, s);
        int w_nFuncId = 125;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void saveCoupon(Context p_context, int p_user_id, String p_coupon, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        try {
            p_coupon = URLEncoder.encode(p_coupon, "utf-8").replace("+", "%20");
            if (p_coupon.endsWith(".."))
                p_coupon += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%s",  p_user_id, p_coupon);

        int w_nFuncId = 112;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getTopiNotice(Context p_context, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;
        String w_strParams = String.format("%d", p_app_type);
        int w_nFuncId = 113;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void boughtPoint_onestore(Context p_context, int p_user_id, String p_order_id, String p_product_id, String p_purchase_id, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        try {
            p_order_id = URLEncoder.encode(p_order_id, "utf-8").replace("+", "%20");
            p_product_id = URLEncoder.encode(p_product_id, "utf-8").replace("+", "%20");
            p_purchase_id = URLEncoder.encode(p_purchase_id, "utf-8").replace("+", "%20");
            // Each id is checked separately, so any of the three can gain a raw trailing space
            // while the others are sent unchanged.
            if (p_order_id.endsWith(".."))
                p_order_id += " ";
            if (p_product_id.endsWith(".."))
                p_product_id += " ";
            if (p_purchase_id.endsWith(".."))
                p_purchase_id += " ";
        } catch (UnsupportedEncodingException e) {
        }
        // Order is user, order id, product id, purchase id; the ids are already encoded, so none
        // can add a path segment.
        String w_strParams = String.format("%d/%s/%s/%s",  p_user_id, p_order_id, p_product_id, p_purchase_id);

        int w_nFuncId = 114;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getMessageBreakKeyword(Context p_context, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        // null, not "", is passed as the parameter path for this call.
        String w_strParams = null;
        int w_nFuncId = 118;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void boughtPoint_check(Context p_context, int p_user_id, String p_phone_number, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        try {
            // Unlike the other encoded fields, the phone number gets no trailing-".." handling.
            p_phone_number = URLEncoder.encode(p_phone_number, "utf-8").replace("+", "%20");;
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%s",  p_user_id, p_phone_number);

        int w_nFuncId = 119;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getChargeStatus(Context p_context, int p_user_id, String p_nickname, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        try {
            p_nickname = URLEncoder.encode(p_nickname, "utf-8").replace("+", "%20");
            if (p_nickname.endsWith(".."))
                p_nickname += " ";
        } catch (UnsupportedEncodingException e) {
        }
        // Nickname sits between user id and app type; it is encoded above, so spaces arrive as
        // %20.
        String w_strParams = String.format("%d/%s/%d",  p_user_id, p_nickname, p_app_type);

        int w_nFuncId = 121;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getPopupInfo(Context p_context, int p_user_id, int p_sex, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;
        // Three integer fields in order user, sex, app type, e.g. "5/1/2".
        String w_strParams = String.format("%d/%d/%d",  p_user_id, p_sex, p_app_type);
        int w_nFuncId = 122;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getUseInfo(Context p_context, int p_user_id, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;
        String w_strParams = String.format("%d/%d",  p_user_id, p_app_type);
        int w_nFuncId = 124;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }
}

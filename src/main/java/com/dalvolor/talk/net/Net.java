/*
 * Client for a server API addressed by slash-separated URL paths. Most public methods turn their
 * arguments into an encoded path suffix, and sometimes a form body, then pass a numeric function
 * id to doRequest (GET) or doPostRequest (POST). Those two build the URL from URL_SERVER, the id's
 * path in m_mapFuncInfo and the suffix, and send it on a fresh AsyncHttpClient. A reply with
 * result_code 0 goes through parseResponse, which switches on the same id to fill a ResponseResult
 * subclass for the listener's onSuccess; every other outcome ends in onFailure with a message. The
 * id constants, the constructor's path table and parseResponse's literal case numbers must stay in
 * step. Each Net instance shares one m_httpClient, so a new doRequest or doPostRequest cancels
 * whatever that instance still had running, while uploadFile and report use private clients
 * outside that rule.
 */
package com.dalvolor.talk.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.AreaInfo;
import com.dalvolor.talk.data.BannerInfo;
import com.dalvolor.talk.data.EventInfo;
import com.dalvolor.talk.data.GongjiInfo;
import com.dalvolor.talk.data.InAppAdvertisementInfo;
import com.dalvolor.talk.data.LikeInfo;
import com.dalvolor.talk.data.LogInfo;
import com.dalvolor.talk.data.QADataInfo;
import com.dalvolor.talk.data.RoomInfo;
import com.dalvolor.talk.data.TopicBannerInfo;
import com.dalvolor.talk.data.TopicInfo;
import com.dalvolor.talk.data.TopicNoticeInfo;
import com.dalvolor.talk.data.TopicsCategory;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.data.ZzalbeCommentInfo;
import com.dalvolor.talk.data.refundInfo;
import com.dalvolor.talk.util.Util;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Net {
    /**
     * Each f_ constant is the key for one endpoint. The constructor maps it to a server path, and
     * parseResponse uses the same number as a case label. The numbers are not contiguous, and
     * parseResponse writes them as literals rather than by name. Changing a value here therefore
     * means changing the matching case too. An id with no case, such as f_logout (2), reaches the
     * listener as a null result on success.
     */
    private static final int f_login = 1;
    private static final int f_logout = 2;
    /**
     * Maps to the same server path as f_logout. The two ids differ only in the path segments that
     * logout and logout_1 append.
     */
    private static final int f_logout_1 = 106;
    private static final int f_signup = 3;
    private static final int f_getUserInfo = 4;
    /**
     * Parsed by its own case 401, which builds GetUserInfoWithDeviceIdResult and puts status on
     * the result itself, not on the nested UserInfo as case 4 does.
     */
    private static final int f_getUserInfoWithDeviceId = 401;
    private static final int f_setUserInfo = 5;
    private static final int f_setUserLocation = 7;
    private static final int f_setBusy = 8;
    private static final int f_enterRoom = 9;
    private static final int f_leaveRoom = 10;
    private static final int f_uploadFile = 11;
    private static final int f_getAreas = 12;
    private static final int f_getRooms = 13;
    private static final int f_getRoomUsers = 14;
    private static final int f_createTopic = 15;
    private static final int f_getTopics = 16;
    private static final int f_getNearUsers = 17;
    /**
     * Sent by getUsers through doPostRequest, with the id list in the form body. Case 141 reads
     * its users array with plain keys such as id and nickname.
     */
    private static final int f_getUsers = 141;
    /**
     * Shares its parse case with f_getNearUsers (17), so both deliver GetNearUsersResult. Only the
     * server path and the two extra paging segments differ.
     */
    private static final int f_getNearUsersPage = 171;
    private static final int f_getMottos = 18;
    private static final int f_report = 19;
    private static final int f_createZzalbe = 20;
    private static final int f_getZzalbes = 21;
    private static final int f_getZzalbeContent = 22;
    private static final int f_getZzalbeComments = 23;
    private static final int f_recommendZzalbe = 24;
    private static final int f_writeZzalbeComment = 25;
    private static final int f_getWeekRankingList = 27;
    private static final int f_getDayRankingList = 28;
    private static final int f_getProfileUpdateCharge = 29;
    private static final int f_getUserCash = 30;
    private static final int f_sendPushMessage = 31;
    private static final int f_appInstalledWithReferrer = 32;
    private static final int f_videoChatFinished = 33;
    private static final int f_getVideoChatBaseCharge = 34;
    private static final int f_sentMessageWithPoints = 35;
    /**
     * Parsed by case 123 into SentMessageWithOutPointsResult. It reads the same sender_point key
     * as case 35 does for the paid variant.
     */
    private static final int f_sentMessageWithOutPoints = 123;
    private static final int f_isBlocked = 36;
    private static final int f_addedFriend = 37;
    private static final int f_chatRequestAccepted = 38;
    private static final int f_chatRequestReceived = 39;
    private static final int f_checkIn = 40;
    private static final int f_getCheckInPointConst = 41;
    private static final int f_boughtPoint = 42;
    private static final int f_transferCash = 43;
    private static final int f_getProfileInfo = 44;
    private static final int f_deleteTopic = 45;
    private static final int f_deleteZzalbe = 46;
    private static final int f_requestRefund = 47;
    private static final int f_getMessageCharge = 48;
    private static final int f_deleteZzalbeComment = 49;
    private static final int f_getReferrerPointConst = 50;
    private static final int f_getInAppAdvertisement = 51;
    private static final int f_getVideoLog = 52;
    private static final int f_getVideoEndLog = 53;
    private static final int f_getVideoPoint = 54;
    private static final int f_getIpPort = 55;
    private static final int f_isGamehon = 56;
    private static final int f_setGamehon = 57;
    private static final int f_setGamehonChange = 58;
    private static final int f_registerDirect = 59;
    private static final int f_getPointList = 60;
    private static final int f_getCashList = 61;
    private static final int f_getAiRoom = 62;
    private static final int f_getRecommendUserList = 63;
    private static final int f_videoChatStarted = 64;
    private static final int f_getTopicsCaegoryList = 65;
    private static final int f_clickUser = 66;
    private static final int f_banner = 67;
    private static final int f_notice = 68;
    private static final int f_setlike = 69;
    private static final int f_getLikes = 70;
    private static final int f_setRank = 71;
    /**
     * Numbered 84 although declared among the 70s. parseResponse matches the number, not the
     * declaration order, and case 84 fills GetRankCountResult.
     */
    private static final int f_getRankCount = 84;
    private static final int f_getRealTimeRecommends = 72;
    private static final int f_likeDel = 73;
    private static final int f_setLikeNotiStatus = 74;
    private static final int f_getLikeNotiStatus = 75;
    private static final int f_setPhotoEventShow = 76;
    private static final int f_getPhotoEventShow = 77;
    private static final int f_sendPoint = 78;
    private static final int f_getTopRankList = 80;
    private static final int f_getRankEventShow = 81;
    private static final int f_setRankEventShow = 82;
    private static final int f_uploadFileSignUp = 83;
    private static final int f_transPointToCash = 85;
    private static final int f_transCashToPoint = 86;
    private static final int f_getRefundList = 87;
    private static final int f_setIntroPopupShow = 88;
    private static final int f_getIntroPopupShow = 89;
    private static final int f_getRecommendsPhoto = 90;
    private static final int f_getEventList = 91;
    private static final int f_getQAList = 92;
    private static final int f_sendQA = 93;
    private static final int f_getLikedMeUserList = 94;
    private static final int f_getTopicBanner = 95;
    private static final int f_getReceiverVideoEndLog = 96;
    private static final int f_getNoticeAll = 97;
    private static final int f_checkMessageKeyword = 98;
    private static final int f_checkTwoUsersStatus = 99;
    private static final int f_saveChatLog = 100;
    private static final int f_setBusyTwo = 101;
    private static final int f_checkTwoBusyStatus = 102;
    private static final int f_getLiveNotices = 103;
    private static final int f_setPhoneInfo = 104;
    private static final int f_getVersionInfo = 105;
    private static final int f_setPointLog = 107;
    private static final int f_setCashLog = 108;
    private static final int f_sendMessage = 109;
    private static final int f_sendVideo = 110;
    private static final int f_getUserInfofromNickname = 111;
    private static final int f_saveCoupon = 112;
    private static final int f_getTopicNotice = 113;
    private static final int f_boughtPoint_onestore = 114;
    private static final int f_boughtPoint_check = 119;
    private static final int f_sendJewel = 115;
    private static final int f_getJewelList = 116;
    private static final int f_transJewelToCash = 117;
    private static final int f_getMessageBreakKeyword = 118;
    private static final int f_isAreasUpdated = 120;
    /**
     * Four-digit id with its own case 1201. That case reads the same two keys as case 120 plus
     * area_count.
     */
    private static final int f_isAreasUpdated2 = 1201;
    private static final int f_getChargeStatus = 121;
    private static final int f_getPopupInfo = 122;
    private static final int f_getUseInfo = 124;
    private static final int f_sendVoice = 125;
    //음성채팅 로그
    private static final int f_setVoicePointLog = 126;
    private static final int f_setVoiceCashLog = 127;
    /**
     * Case 128 parses this reply exactly like case 33 for the video variant: the requester's
     * point, cash difference and cash.
     */
    private static final int f_voiceChatFinished = 128;
    private static final int f_getVoiceEndLog = 129;
    /**
     * Declared last but numbered 79. Case 79 reads the same per-user keys as the day ranking list,
     * including the notification flags.
     */
    private static final int f_getMonthRankingList = 79;

    /**
     * Base host, taken from the system property talk.url when it is set and from the literal
     * default otherwise. It is read once, when the class loads.
     */
    public static String URL = System.getProperty("talk.url", "https://talkservice.example");
    /**
     * Computed once at class load from URL's value at that moment. Assigning URL later leaves this
     * prefix unchanged, so anything that redirects requests must set URL_SERVER itself. Mapped
     * paths are appended directly, so the trailing slash here is what separates them from
     * index.php.
     */
    public static String URL_SERVER = URL + "/index.php/";
    /**
     * Id-to-path table filled by the constructor and only read afterwards. Looking up an id with
     * no entry returns null, and string concatenation then writes the text null into the URL.
     */
    HashMap<Integer, String> 			m_mapFuncInfo = null;
    /**
     * Client of the most recent doRequest or doPostRequest call. Both methods cancel it before
     * replacing it. The progress dialog's cancel listener reads this field at the moment the user
     * cancels, so it acts on whichever client is current then.
     */
    AsyncHttpClient						m_httpClient = null;

    /**
     * Registers the relative server path for each id. Most paths start with api/, but the three
     * f_*Gamehon ids sit under middle_manage/ and f_getAiRoom under ai/. URL_SERVER is prepended
     * to all of them unchanged.
     */
    public Net() {
        m_mapFuncInfo = new HashMap<Integer, String>();
        m_mapFuncInfo.put(f_login, "api/login_milktalks");
        m_mapFuncInfo.put(f_logout, "api/logoutMilkTalkS");
        m_mapFuncInfo.put(f_signup, "api/registerMilkTalkS");
        m_mapFuncInfo.put(f_getUserInfo, "api/getUserInfo");
        m_mapFuncInfo.put(f_getUserInfoWithDeviceId, "api/getUserInfoMilkTalkS");
        m_mapFuncInfo.put(f_setUserInfo, "api/setUserInfo_m");
        m_mapFuncInfo.put(f_setUserLocation, "api/setUserLocation");
        m_mapFuncInfo.put(f_setBusy, "api/setBusy");
        m_mapFuncInfo.put(f_enterRoom, "api/enterRoom");
        m_mapFuncInfo.put(f_leaveRoom, "api/leaveRoom");
        m_mapFuncInfo.put(f_uploadFile, "api/uploadFile");
        m_mapFuncInfo.put(f_isAreasUpdated, "api/isAreasUpdated");
        m_mapFuncInfo.put(f_isAreasUpdated2, "api/isAreasUpdated2");
        m_mapFuncInfo.put(f_getAreas, "api/getAreas");
        m_mapFuncInfo.put(f_getRooms, "api/getRooms");
        m_mapFuncInfo.put(f_getRoomUsers, "api/getRoomUsers");
        m_mapFuncInfo.put(f_getUsers, "api/getUsers");
        m_mapFuncInfo.put(f_createTopic, "api/createTopic");
        m_mapFuncInfo.put(f_getTopics, "api/getTopics");
        m_mapFuncInfo.put(f_getNearUsers, "api/getNearUsers");
        m_mapFuncInfo.put(f_getNearUsersPage, "api/getNearUsersPage");
        m_mapFuncInfo.put(f_getMottos, "api/getMottos");
        m_mapFuncInfo.put(f_report, "api/report_s");
        m_mapFuncInfo.put(f_createZzalbe, "api/createZzalbe");
        m_mapFuncInfo.put(f_getZzalbes, "api/getZzalbes");
        m_mapFuncInfo.put(f_getZzalbeContent, "api/getZzalbeContent");
        m_mapFuncInfo.put(f_getZzalbeComments, "api/getZzalbeComments");
        m_mapFuncInfo.put(f_recommendZzalbe, "api/recommendZzalbe2");
        m_mapFuncInfo.put(f_writeZzalbeComment, "api/writeZzalbeComment");
        m_mapFuncInfo.put(f_getWeekRankingList, "api/getWeekRankingList");
        m_mapFuncInfo.put(f_getDayRankingList, "api/getDayRankingList");
        m_mapFuncInfo.put(f_getMonthRankingList, "api/getMonthRankingList");
        m_mapFuncInfo.put(f_getProfileUpdateCharge, "api/getProfileUpdateCharge");
        m_mapFuncInfo.put(f_getUserCash, "api/getUserCash");
        m_mapFuncInfo.put(f_appInstalledWithReferrer, "api/appInstalledWithReferrer");
        m_mapFuncInfo.put(f_videoChatFinished, "api/videoChatFinished_s");
        m_mapFuncInfo.put(f_getVideoChatBaseCharge, "api/getVideoChatBaseCharge");
        m_mapFuncInfo.put(f_sentMessageWithPoints, "api/sentMessageWithPoints");
        m_mapFuncInfo.put(f_sentMessageWithOutPoints, "api/sentMessageWithOutPoints");
        m_mapFuncInfo.put(f_isBlocked, "api/isBlocked");
        m_mapFuncInfo.put(f_addedFriend, "api/addedFriend");
        m_mapFuncInfo.put(f_chatRequestAccepted, "api/chatRequestAccepted");
        m_mapFuncInfo.put(f_chatRequestReceived, "api/chatRequestReceived");
        m_mapFuncInfo.put(f_checkIn, "api/checkIn");
        m_mapFuncInfo.put(f_getCheckInPointConst, "api/getCheckInPointConst2");
        m_mapFuncInfo.put(f_boughtPoint, "api/boughtPoint_m");
        m_mapFuncInfo.put(f_transferCash, "api/transferCash");
        m_mapFuncInfo.put(f_getProfileInfo, "api/getProfileInfo");
        m_mapFuncInfo.put(f_deleteTopic, "api/deleteTopic");
        m_mapFuncInfo.put(f_deleteZzalbe, "api/deleteZzalbe");
        m_mapFuncInfo.put(f_requestRefund, "api/requestRefund_1");
        m_mapFuncInfo.put(f_getMessageCharge, "api/getMessageCharge");
        m_mapFuncInfo.put(f_deleteZzalbeComment, "api/deleteZzalbeComment");
        m_mapFuncInfo.put(f_getReferrerPointConst, "api/getReferrerPointConst");
        m_mapFuncInfo.put(f_getInAppAdvertisement, "api/getInAppAdvertisement");
        m_mapFuncInfo.put(f_getVideoLog, "api/getVideoLog");
        m_mapFuncInfo.put(f_getVideoEndLog, "api/getVideoEndLog_s");
        m_mapFuncInfo.put(f_getVideoPoint, "api/addVideoPointLog2");
        m_mapFuncInfo.put(f_getIpPort, "api/getIpPort");
        m_mapFuncInfo.put(f_isGamehon, "middle_manage/cam_connect");
        m_mapFuncInfo.put(f_setGamehon, "middle_manage/cam_register");
        m_mapFuncInfo.put(f_setGamehonChange, "middle_manage/cam_change");
        m_mapFuncInfo.put(f_registerDirect, "api/registerDirect");
        m_mapFuncInfo.put(f_getPointList, "api/getUserPointsList");
        m_mapFuncInfo.put(f_getCashList, "api/getUserCashList");
        m_mapFuncInfo.put(f_getAiRoom, "ai/getAiRoom");
        m_mapFuncInfo.put(f_getRecommendUserList, "api/getRecommendUserList_1");
        m_mapFuncInfo.put(f_videoChatStarted, "api/videoChatStarted");
        m_mapFuncInfo.put(f_getTopicsCaegoryList, "api/getTopicsCategoryList");
        m_mapFuncInfo.put(f_clickUser, "api/clickUser");
        m_mapFuncInfo.put(f_banner, "api/getBannerList");
        m_mapFuncInfo.put(f_notice, "api/getNotice");
        m_mapFuncInfo.put(f_setlike, "api/setLike");
        m_mapFuncInfo.put(f_getLikes, "api/getLikes");
        m_mapFuncInfo.put(f_setRank, "api/setRank");
        m_mapFuncInfo.put(f_getRankCount, "api/getRankCount");
        m_mapFuncInfo.put(f_getRealTimeRecommends, "api/getRealTimeRecommends_1");
        m_mapFuncInfo.put(f_likeDel, "api/likeDel");
        m_mapFuncInfo.put(f_setLikeNotiStatus, "api/setLikeNotiStatus");
        m_mapFuncInfo.put(f_getLikeNotiStatus, "api/getLikeNotiStatus");
        m_mapFuncInfo.put(f_setPhotoEventShow, "api/setPhotoEventShow");
        m_mapFuncInfo.put(f_getPhotoEventShow, "api/getPhotoEventShow");
        m_mapFuncInfo.put(f_sendPoint, "api/sendPoint");
        m_mapFuncInfo.put(f_getTopRankList, "api/getTopRankList");
        m_mapFuncInfo.put(f_getRankEventShow, "api/getRankEventShow");
        m_mapFuncInfo.put(f_setRankEventShow, "api/setRankEventShow");
        m_mapFuncInfo.put(f_uploadFileSignUp, "api/uploadFileSignUp");

        m_mapFuncInfo.put(f_transPointToCash, "api/transPointToCash");
        m_mapFuncInfo.put(f_transCashToPoint, "api/transCashToPoint");
        m_mapFuncInfo.put(f_getRefundList, "api/getRefundList");
        m_mapFuncInfo.put(f_setIntroPopupShow, "api/setIntroPopupShow");
        m_mapFuncInfo.put(f_getIntroPopupShow, "api/getIntroPopupShow_s");
        m_mapFuncInfo.put(f_getRecommendsPhoto, "api/getRecommendsPhoto");

        m_mapFuncInfo.put(f_getEventList, "api/getEventListOption");
        m_mapFuncInfo.put(f_getQAList, "api/getQAList");
        m_mapFuncInfo.put(f_sendQA, "api/sendQA");
        m_mapFuncInfo.put(f_getLikedMeUserList, "api/getLikedMeUserList_s");
        m_mapFuncInfo.put(f_getTopicBanner, "api/getTopicBanner");
        m_mapFuncInfo.put(f_getReceiverVideoEndLog, "api/getReceiverVideoEndLog_1");
        m_mapFuncInfo.put(f_getNoticeAll, "api/getNoticeAll");
        m_mapFuncInfo.put(f_checkMessageKeyword, "api/checkMessageKeyword");
        m_mapFuncInfo.put(f_checkTwoUsersStatus, "api/checkTwoUsersStatus");
        m_mapFuncInfo.put(f_saveChatLog, "api/saveChatLog");
        m_mapFuncInfo.put(f_setBusyTwo, "api/setBusyTwo");
        m_mapFuncInfo.put(f_getLiveNotices, "api/getLiveNotices_1");
        m_mapFuncInfo.put(f_setPhoneInfo, "api/setPhoneInfo");
        m_mapFuncInfo.put(f_getVersionInfo, "api/getVersionInfo_n");
        // Same path as f_logout. The server tells the two apart only by how many segments follow
        // the path.
        m_mapFuncInfo.put(f_logout_1, "api/logoutMilkTalkS");
        m_mapFuncInfo.put(f_setPointLog, "api/setVideoCallPointLog");
        m_mapFuncInfo.put(f_setCashLog, "api/setVideoCallCashLog");

        m_mapFuncInfo.put(f_sendMessage, "api/sendMessage");
        m_mapFuncInfo.put(f_sendVideo, "api/sendVideo");
        m_mapFuncInfo.put(f_sendPushMessage, "api/sendPushMessage");
        m_mapFuncInfo.put(f_getUserInfofromNickname, "api/getUserInfofromNickname");
        m_mapFuncInfo.put(f_saveCoupon, "api/saveCoupon");
        m_mapFuncInfo.put(f_getTopicNotice, "api/getTopicNotice");

        m_mapFuncInfo.put(f_boughtPoint_onestore, "api/boughtPoint_onestore");
        m_mapFuncInfo.put(f_sendJewel, "api/sendJewel");
        m_mapFuncInfo.put(f_getJewelList, "api/getJewelList");
        m_mapFuncInfo.put(f_transJewelToCash, "api/transJewelToCash");
        m_mapFuncInfo.put(f_getMessageBreakKeyword, "api/getMessageBreakKeyword");
        m_mapFuncInfo.put(f_boughtPoint_check, "api/boughtPoint_check");

        m_mapFuncInfo.put(f_getChargeStatus, "api/getChargeStatus_s");
        m_mapFuncInfo.put(f_getPopupInfo, "api/getPopupInfo");
        m_mapFuncInfo.put(f_getUseInfo, "api/getUseInfo");
        m_mapFuncInfo.put(f_sendVoice, "api/sendVoice");
        //음성채팅 로그
        m_mapFuncInfo.put(f_setVoicePointLog, "api/setVoiceCallPointLog");
        m_mapFuncInfo.put(f_setVoiceCashLog, "api/setVoiceCallCashLog");
        m_mapFuncInfo.put(f_voiceChatFinished, "api/voiceChatFinished");
        m_mapFuncInfo.put(f_getVoiceEndLog, "api/getVoiceEndLog");
    }

    /**
     * Empty base type for every parsed reply. Listeners receive it through onSuccess and must cast
     * it to the subclass that parseResponse builds for the request's id. The value is null for ids
     * without a parse case and for report.
     */
    public static class ResponseResult {

        public ResponseResult() {
        }
    }

    /**
     * Callback pair for one request. The handlers here call at most one of the two per request,
     * and only after trying to dismiss the progress dialog. The text given to onFailure is either
     * the server's result_msg or one of the app's string resources (network error or JSON parse
     * error).
     */
    public static interface OnResponseListener {
        public abstract void onSuccess(ResponseResult p_result);
        public abstract void onFailure(String p_strMessage);
    }
    /**
     * Handler base for doRequest and doPostRequest. Overriding getUseSynchronousMode to always
     * return false keeps the library from running the callbacks on its own worker thread. They are
     * instead posted through a Handler to the thread that created this object, which is the thread
     * the request methods were called on.
     */
    public abstract class AlwaysAsyncJsonHttpResponseHandler extends JsonHttpResponseHandler {
        @Override
        public boolean getUseSynchronousMode(){
            return false;
        }
    }

    /**
     * POST form of doRequest. p_strRequestParams becomes the path suffix and p_postParams the form
     * body. The steps match doRequest one for one, except that dismissing the dialog in onSuccess
     * is not wrapped in a try, so an exception there leaves the callback before the listener is
     * reached.
     */
    private void doPostRequest(boolean p_bShowProgressDialog, final Context p_context, final int p_nFuncId, final String p_strRequestParams,
                               RequestParams p_postParams, final OnResponseListener p_responseListener) {
        // Cancelling first means each Net instance has at most one doRequest or doPostRequest call
        // outstanding. An earlier call that is still waiting is interrupted by this one.
        if (m_httpClient != null) {
            m_httpClient.cancelAllRequests(true);
        }

        ProgressDialog w_dlgProgress = null;
        // The dialog is shown before the request starts, so p_context must be able to host a
        // dialog window whenever p_bShowProgressDialog is true.
        if (p_bShowProgressDialog) {
            w_dlgProgress = ProgressDialog.show(p_context, null, p_context.getString(R.string.msg_please_wait));
        }
        if (w_dlgProgress != null) {
            // A cancelable dialog lets the back key abort the wait. The cancel listener then
            // cancels the client's requests as well, so a cancelled wait does not later deliver a
            // reply.
            w_dlgProgress.setCancelable(true);
            w_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (m_httpClient != null) {
                        m_httpClient.cancelAllRequests(true);
                    }
                }
            });
        }
        // The id's path plus an optional slash and suffix. For example, f_getUserInfo with suffix
        // 42 gives URL_SERVER + api/getUserInfo/42. A null or empty suffix, as from getAreas or
        // getCheckInPointConst, leaves just URL_SERVER + the path with no trailing slash.
        String w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
        if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
            w_strFuncUrl += "/" + p_strRequestParams;
        }

        // A new client for every call. It is stored in the shared field so that the next call and
        // the dialog's cancel listener can cancel it.
        m_httpClient = new AsyncHttpClient();
        // 50000 ms, that is 50 seconds, before the library gives up and reports the request
        // through onFailure.
        m_httpClient.setTimeout(50000);
        // Copied into a final local so the anonymous handler can capture it. The callbacks dismiss
        // this captured dialog even if a later call has shown another one.
        final ProgressDialog dialog = w_dlgProgress;
        m_httpClient.post(w_strFuncUrl, p_postParams, new AlwaysAsyncJsonHttpResponseHandler()  {

            @Override
            public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
                // Hide Progress Dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    // result_code must be present. Its absence throws JSONException and lands in
                    // the catch below, which reports a parse error instead of any result.
                    int w_nRsCode = p_jsonResponse.getInt("result_code");
                    // Only 0 counts as success. Any other value, positive or negative, is treated
                    // as a server-side refusal and its result_msg is passed on verbatim.
                    if (w_nRsCode == 0) {
                        // SUCCESS
                        ResponseResult w_result = Net.this.parseResponse(p_nFuncId, p_jsonResponse);
                        if (p_responseListener != null) {
                            p_responseListener.onSuccess(w_result);
                        }
                    } else {
                        // ERROR
                        String w_strRsMsg = p_jsonResponse.getString("result_msg");
                        if (p_responseListener != null) {
                            p_responseListener.onFailure(w_strRsMsg);
                        }
                    }
                } catch (JSONException e) {
                    // This one message covers a missing result_code, a missing result_msg and a
                    // missing field inside parseResponse, so the listener cannot tell these cases
                    // apart.
                    String w_strRsMsg = p_context.getString(R.string.msg_jsonparse_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(w_strRsMsg);
                    }
                }
            }

            @Override
            public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable error, JSONObject response) {
                // The status code, the error and any body are ignored, and every failure gets the
                // same network-error text. The try discards every exception, including one thrown
                // by the listener's own onFailure.
                try {
                    // Hide Progress Dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String w_strRsMsg = p_context.getString(R.string.msg_network_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(w_strRsMsg);
                    }
                }catch (Exception e){
                }
            }

        });


    }

    /**
     * GET request for function id p_nFuncId. The id picks the path through m_mapFuncInfo and later
     * the case in parseResponse. p_strRequestParams is the already-encoded, slash-joined suffix
     * and is appended verbatim, so callers must escape every free-text segment themselves. The
     * listener hears the outcome on the thread the call was made from.
     */
    private void doRequest(boolean p_bShowProgressDialog, final Context p_context, final int p_nFuncId, final String p_strRequestParams, final OnResponseListener p_responseListener) {
        // Same single-request rule as doPostRequest: the previous client of this instance is
        // cancelled, even if it was started by a different public method.
        if (m_httpClient != null) {
            m_httpClient.cancelAllRequests(true);
        }

        ProgressDialog w_dlgProgress = null;
        if (p_bShowProgressDialog) {
            // Uses the same wait message as doPostRequest. Most quiet lookups pass false here,
            // while purchases, sign-up and content creation pass true.
            w_dlgProgress = ProgressDialog.show(p_context, null, p_context.getString(R.string.msg_please_wait));
        }
        if (w_dlgProgress != null) {
            w_dlgProgress.setCancelable(true);
            w_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (m_httpClient != null) {
                        m_httpClient.cancelAllRequests(true);
                    }
                }
            });
        }
        // An id missing from m_mapFuncInfo still produces a URL, with the text null in place of
        // the path. The request then goes out and its reply is handled like any other.
        String w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
        if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
            w_strFuncUrl += "/" + p_strRequestParams;
        }

        m_httpClient = new AsyncHttpClient();
        m_httpClient.setTimeout(50000);
        final ProgressDialog dialog = w_dlgProgress;
        // No body is sent; every argument travels in the path built above.
        m_httpClient.get(w_strFuncUrl, new AlwaysAsyncJsonHttpResponseHandler()  {

            @Override
            public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
                // Hide Progress Dialog.
                if (dialog != null) {
                    // If dismissing throws, for example because the dialog's window is no longer
                    // attached, the callback returns here and the listener never learns about this
                    // reply.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        return;
                    }
                }

                try {
                    // Same decision as in doPostRequest. A result_code of 0 goes through
                    // parseResponse, any other code reports result_msg, and a missing key reports
                    // the parse-error resource.
                    int w_nRsCode = p_jsonResponse.getInt("result_code");
                    if (w_nRsCode == 0) {
                        // SUCCESS
                        ResponseResult w_result = Net.this.parseResponse(p_nFuncId, p_jsonResponse);
                        if (p_responseListener != null) {
                            p_responseListener.onSuccess(w_result);
                        }
                    } else {
                        // ERROR
                        String w_strRsMsg = p_jsonResponse.getString("result_msg");
                        if (p_responseListener != null) {
                            p_responseListener.onFailure(w_strRsMsg);
                        }
                    }
                } catch (JSONException e) {
                    String w_strRsMsg = p_context.getString(R.string.msg_jsonparse_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(w_strRsMsg);
                    }
                }
            }

            @Override
            public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable error, JSONObject response) {
                // The dismissal is inside the try. If dismissing throws, control jumps to the
                // empty catch and the listener's onFailure call below is skipped as well.
                try {
                    // Hide Progress Dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String w_strRsMsg = p_context.getString(R.string.msg_network_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(w_strRsMsg);
                    }
                }catch (Exception e){
                }
            }

        });
    }

    // 서버로부터 받은 뒤의 응답결과를 보관하는 구조체들.

    public static class UseResult extends ResponseResult
    {
        /**
         * Filled only by case 124. It reads every field as a string from its fd_-prefixed key
         * (fd_bonus, fd_limit, fd_name and so on), even the ones that look numeric, so converting
         * them is up to the caller.
         */
        public String bonus;
        public String limit;
        public String name;
        public String price;
        public String receive_time;
        public String sec;
        public String spend_time;
    }

    /**
     * Built by case 122. Its three fields are set only when the reply has an info object;
     * otherwise content and link stay null and show stays 0.
     */
    public static class PopupResult extends ResponseResult
    {
        public String content;
        public String link;
        public int show;
    }

    /**
     * Built by case 121. If info has fd_status, both fields come from info. If info lacks
     * fd_status, they become an empty string and 0. If there is no info at all, link_url stays
     * null and status stays 0.
     */
    public static class ChargeStatusResult extends ResponseResult
    {
        public String link_url;
        public int status;
    }

    public static class MessageBreakWordResult extends ResponseResult
    {
        /**
         * Filled by case 118 with the fd_keyword of each break_words element, in array order. A
         * missing array gives an empty list, never null.
         */
        public ArrayList<String> BreakWords;
    }

    public static class CouponResult extends ResponseResult
    {
        /**
         * Case 112 copies the reply's point key into this field.
         */
        public int coupon_point;
    }

    /**
     * Filled by case 105. Every field is a required key; time is read with getLong, and the others
     * are read as int or string.
     */
    public static class GetVersionResult extends ResponseResult
    {
        public int background_show;
        public int close_type;
        public String market_url;
        public String move_url;
        public long time;
        public String toast;
        public int version_code;
        public String version_name;
    }

    /**
     * Filled by case 99. Both dates are parsed in one try, so if either string is malformed, both
     * dates become the device's current time, including one that had already parsed.
     */
    public static class GetTwoUserStatusResult extends ResponseResult
    {
        public int receiver_status;
        public Date receiver_status_date;
        public int sender_status;
        public Date sender_status_date;
    }

    /**
     * Case 113 keeps only the content string of each entry in notices.
     */
    public static class TopicNoticeResult extends ResponseResult
    {
        public ArrayList<TopicNoticeInfo> Notices;
    }

    /**
     * Case 95 fills this from banners, reading title, content, image and link for each entry.
     */
    public static class GetTopicBannerResult extends ResponseResult
    {
        public ArrayList<TopicBannerInfo> Banners;
    }

    public static class GetRefundListResult extends ResponseResult
    {
        /**
         * Case 87 fills this from refund_list; a missing array leaves it as an empty list.
         */
        public ArrayList<refundInfo> Refunds;
    }

    public static class GetRankCountResult extends ResponseResult
    {
        /**
         * Case 84 copies the reply's count.
         */
        public int count;
    }

    /**
     * Filled by case 89. RegTime falls back to the current time if it cannot be parsed, while a
     * missing show key fails the whole parse.
     */
    public static class IntroPopupShowResult extends ResponseResult
    {
        public Date RegTime;
        public int Show;
    }

    /**
     * Case 81 fills RegTime from regtime, falling back to the current time on a malformed value.
     */
    public static class RankEventShowResult extends ResponseResult
    {
        public Date RegTime;
    }

    /**
     * Case 77 fills RegTime the same way case 81 does for the rank event.
     */
    public static class PhotoEventShowResult extends ResponseResult
    {
        public Date RegTime;
    }

    /**
     * Case 71 copies status from the setRank reply.
     */
    public static class RankStatusResult extends ResponseResult
    {
        public int status;
    }

    /**
     * Case 69 copies status from the setLike reply.
     */
    public static class LikeStatusResult extends ResponseResult
    {
        public int status;
    }

    /**
     * Case 75 copies status. The matching setter, setLikeNotiStatus (74), has no parse case and so
     * yields null.
     */
    public static class LikeNotiStatusResult extends ResponseResult
    {
        public int status;
    }

    /**
     * Case 66 reads user_id into userID and click_cnt into clickCnt.
     */
    public static class ClickUserResult extends ResponseResult
    {
        public int clickCnt;
        public int userID;
    }

    /**
     * Case 65 reads fd_id and fd_name of each category_list entry; a missing array gives an empty
     * list.
     */
    public static class TopicsCategoryList extends ResponseResult
    {
        public ArrayList<TopicsCategory> Categories;
    }

    /**
     * Case 62 reads uid, r_url and r_id. RoomId is read as a string, unlike the integer room ids
     * elsewhere.
     */
    public static class AiRoom extends ResponseResult
    {
        public int Ai_UID;
        public String RoomId;
        public String RoomUrl;
    }

    /**
     * Shared by cases 60, 61 and 116. Each entry's value comes from fd_point, fd_cash or fd_jewel
     * depending on which list was requested, and its date stays the raw server string.
     */
    public static class GetLogListResult extends ResponseResult
    {
        public ArrayList<LogInfo> LogList;
    }

    public static class RegisterDirect extends ResponseResult
    {
        /**
         * Case 59 reads msg into this field and points into Point.
         */
        public String Msg;
        public int Point;
    }

    public static class GetHonGameChange extends ResponseResult
    {
        /**
         * Case 58 reads the plural key points, not point.
         */
        public int Point;
    }

    public static class GetHonGame extends ResponseResult
    {
        /**
         * Filled identically by cases 56 and 57. ChangePer comes from the reply's option key and
         * HonId from honid.
         */
        public int ChangePer;
        public String HonId;
    }

    public static class GetIpProt extends ResponseResult
    {
        /**
         * Case 55 reads ip as a string and port as an int.
         */
        public String Ip;
        public int Port;
    }

    public static class GetSignalUrl extends ResponseResult
    {
        /**
         * The empty default is replaced by case 52 with the reply's roomid, read through
         * getString.
         */
        public String roomUrl = "";
    }

    public static class GetNowPoint extends ResponseResult
    {
        /**
         * Case 54 sets Point and roomUrl, replacing the empty default with the roomid string.
         */
        public int Point;
        public String roomUrl = "";
    }

    public static class GetInAppAdvertisementResult extends ResponseResult
    {
        /**
         * Case 51 fills this from ad_list, with each ad's start and end parsed as date-only
         * values.
         */
        public ArrayList<InAppAdvertisementInfo> AdList;
    }

    public static class GetReferrerPointConstResult extends ResponseResult
    {
        /**
         * Case 50 copies point.
         */
        public int Point;
    }

    public static class GetMessageChargeResult extends ResponseResult
    {
        /**
         * Case 48 copies charge.
         */
        public int Charge;
    }

    public static class GetProfileInfoResult extends ResponseResult
    {
        /**
         * Case 44 fills the four top-level numbers and a nested UserInfo. That nested UserInfo
         * gets no UserId, because case 44 does not read an id key.
         */
        public int Cash;
        public int Point;
        public int ProfileUpdateCharge;
        public UserInfo UserInfo;
        public int VideoChatBaseCharge;
    }

    public static class TransferCashResult extends ResponseResult
    {
        /**
         * Cases 43, 85 and 86 set Point and Cash; case 117 sets Jewel and Cash. Whichever field a
         * case does not read stays 0.
         */
        public int Cash;
        public int Jewel;
        public int Point;
    }

    public static class BoughtPointResult extends ResponseResult
    {
        /**
         * Shared by case 42 (Play purchase) and case 114, which read the same point and
         * purchased_point keys.
         */
        public int Point;
        public int PurchasedPoint;
    }

    public static class GetCheckInPointConstResult extends ResponseResult
    {
        /**
         * Case 41 reads checkin_point and referrer_point.
         */
        public int CheckInPoint;
        public int ReferrerPoint;
    }

    public static class CheckInResult extends ResponseResult
    {
        /**
         * Case 40 copies point from the check-in reply.
         */
        public int Point;
    }

    public static class SentMessageWithOutPointsResult extends ResponseResult
    {
        /**
         * Case 123 reads sender_point.
         */
        public int SenderPoint;
    }

    public static class SentMessageWithPointsResult extends ResponseResult
    {
        /**
         * Case 35 reads sender_point.
         */
        public int SenderPoint;
    }

    public static class GetVideoChatBaseChargeResult extends ResponseResult
    {
        /**
         * Case 34 copies charge.
         */
        public int Charge;
    }

    public static class VideoChatStartedResult extends ResponseResult
    {
        /**
         * Case 64 copies flag from the video-chat-started reply.
         */
        public int flag;
    }

    public static class VideoChatFinishedResult extends ResponseResult
    {
        /**
         * Cases 33 and 128 fill only the three requester fields, so ReceiverPoint and ReceiverCash
         * stay 0. Cases 53, 96 and 129 fill the four point and cash fields but not
         * RequesterCashDiff, which then stays 0.
         */
        public int ReceiverCash;
        public int ReceiverPoint;
        public int RequesterCash;
        public int RequesterCashDiff;
        public int RequesterPoint;
    }

    public static class AppInstalledWithReferrerResult extends ResponseResult
    {
        /**
         * Case 32 copies cash.
         */
        public int Cash;
    }

    public static class GetUserCashResult extends ResponseResult
    {
        /**
         * Case 30 copies cash.
         */
        public int Cash;
    }

    public static class GetQAResult extends ResponseResult
    {
        /**
         * Case 92 fills this from the upper-case QA key.
         */
        public ArrayList<QADataInfo> QA;
    }

    public static class GetEventResult extends ResponseResult
    {
        /**
         * Case 91 fills this from events, parsing three dates per entry.
         */
        public ArrayList<EventInfo> Events;
    }

    // 요청 id에 따라 서버의 json 응답을 해당 결과 구조체로 변환한다. 알수 없는 id이면 null.
    private ResponseResult parseResponse(int p_nFuncId, JSONObject p_jsonResponse) throws JSONException
    {
        // Stays null when no case matches. That is how ids such as setBusy (8) or likeDel (73)
        // reach onSuccess with a null result.
        ResponseResult w_responseResult = null;
        // The case labels are the numeric values of the f_ constants, written out. For example, 1
        // is f_login, 17 and 171 are the two near-user lists, and 401 is
        // f_getUserInfoWithDeviceId.
        switch (p_nFuncId)
        {
            case 1:
            {
                LoginResult w_result = new LoginResult();

                // Reading status with getInt throws if the key is missing or non-numeric, and that
                // failure is reported through onFailure as a parse error.
                w_result.Status = p_jsonResponse.getInt("status");
                // Server timestamps use the pattern year-month-day hour:minute:second. The
                // formatter applies the device's default time zone, so the same string maps to
                // different instants on devices in different zones.
                SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    // Only a present but malformed status_time falls back below. A missing key
                    // makes getString throw JSONException, which fails the whole parse.
                    w_result.StatusTime = w_dt.parse(p_jsonResponse.getString("status_time"));
                }
                catch(ParseException e)
                {
                    // The fallback is the device's clock at the moment of parsing.
                    w_result.StatusTime = new Date();
                }
                w_result.UserId = p_jsonResponse.getInt("id");
                w_result.Points = p_jsonResponse.getInt("points");
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_result.Jewel = p_jsonResponse.getInt("jewel");
                w_result.ExitAd = p_jsonResponse.getInt("exit_ad");
                w_result.ZzalAdInterval = p_jsonResponse.getInt("zzal_ad_interval");
                w_result.ZzalAdInterval2 = p_jsonResponse.getInt("zzal_ad_interval2");
                w_result.BannerAd = p_jsonResponse.getInt("banner_ad");
                w_result.CaulyBanerCount = p_jsonResponse.getInt("cauly_interval");
                // The login_diff key lands in likeAlarmDiff; search by the key name when tracing a
                // server-side change.
                w_result.likeAlarmDiff = p_jsonResponse.getInt("login_diff");
                w_result.Ghost = p_jsonResponse.getInt("ghost");

                w_responseResult = w_result;
                break;
            }
            case 3:
            {
                SignupResult w_result = new SignupResult();
                w_result.UserId = p_jsonResponse.getInt("id");
                w_result.Points = p_jsonResponse.getInt("points");
                w_result.Sex = p_jsonResponse.getInt("sex");
                w_result.Nickname = p_jsonResponse.getString("nickname");
                // referrer_name and referrer_paid_points are optional. When absent they become an
                // empty string and 0, rather than failing the parse as every other key here would.
                w_result.ReferrerName = p_jsonResponse.has("referrer_name") ? p_jsonResponse.getString("referrer_name") : "";
                w_result.ReferrerPaidPoint = p_jsonResponse.has("referrer_paid_points") ? p_jsonResponse.getInt("referrer_paid_points") : 0;
                w_result.ExitAd = p_jsonResponse.getInt("exit_ad");
                w_result.ZzalAdInterval = p_jsonResponse.getInt("zzal_ad_interval");
                w_result.ZzalAdInterval2 = p_jsonResponse.getInt("zzal_ad_interval2");
                w_result.BannerAd = p_jsonResponse.getInt("banner_ad");
                w_responseResult = w_result;
                break;
            }
            case 4:
            {
                GetUserInfoResult w_result = new GetUserInfoResult();
                w_result.UserInfo = new UserInfo();
                w_result.UserInfo.UserId = p_jsonResponse.getInt("id");
                w_result.UserInfo.NickName = p_jsonResponse.getString("nickname");
                w_result.UserInfo.Sex = p_jsonResponse.getInt("sex");
                w_result.UserInfo.Age = p_jsonResponse.getInt("age");
                w_result.UserInfo.Motto = p_jsonResponse.getString("motto");
                w_result.UserInfo.Points = p_jsonResponse.getInt("points");
                w_result.UserInfo.Cash = p_jsonResponse.getInt("cash");
                w_result.UserInfo.Jewel = p_jsonResponse.getInt("jewel");
                w_result.UserInfo.VideoChatCharge = p_jsonResponse.getInt("videochat_charge");
                // Coordinates arrive as doubles and are narrowed to float, which keeps about seven
                // significant digits.
                w_result.UserInfo.Latitude = (float)p_jsonResponse.getDouble("latitude");
                w_result.UserInfo.Longitude = (float)p_jsonResponse.getDouble("longitude");
                w_result.UserInfo.UserStatus = p_jsonResponse.getInt("status");
                w_result.UserInfo.Ghost = p_jsonResponse.getInt("ghost");
                SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    w_result.UserInfo.UserStatusDate = w_dt.parse(p_jsonResponse.getString("status_date"));
                }
                catch(ParseException e)
                {
                    w_result.UserInfo.UserStatusDate = new Date();
                }
                w_result.UserInfo.Busy = p_jsonResponse.getInt("busy");
                w_result.UserInfo.Online = p_jsonResponse.getInt("online");
                w_result.UserInfo.RoomId = p_jsonResponse.getInt("roomid");
                w_result.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
                w_result.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("profile_check");
                w_result.UserInfo.Country = p_jsonResponse.getInt("country");
                // Notification flags are true only for the exact value 1; 0, 2 or any other number
                // reads as false.
                w_result.UserInfo.NotifyDVideo = (p_jsonResponse.getInt("video_noti") == 1);
                w_result.UserInfo.NotifyMessage = (p_jsonResponse.getInt("message_noti") == 1);
                w_result.UserInfo.NotifyDVoice = (p_jsonResponse.getInt("voice_noti") == 1);
                w_result.UserInfo.Version = p_jsonResponse.getString("version");
                w_result.UserInfo.OS_type = p_jsonResponse.getInt("os_type");
                w_responseResult = w_result;
                break;
            }
            case 5:
            {
                SetUserInfoResult w_result = new SetUserInfoResult();
                w_result.Points = p_jsonResponse.getInt("points");
                w_result.Nickname = p_jsonResponse.getString("nickname");

                w_responseResult = w_result;
                break;
            }
            case 11:
            {
                UploadFileResult w_result = new UploadFileResult();
                // Case 83 builds the same result from the same key, so both upload routes give the
                // caller a FileUrl.
                w_result.FileUrl = p_jsonResponse.getString("file_url");

                w_responseResult = w_result;
                break;
            }
            case 12:
            {
                GetAreasResult w_result = new GetAreasResult();
                w_result.Areas = new ArrayList<AreaInfo>();

                // A missing areas key yields an empty list rather than an error. A present key
                // whose value is not an array still throws from getJSONArray.
                if (p_jsonResponse.has("areas"))
                {
                    JSONArray w_arrAreas = p_jsonResponse.getJSONArray("areas");
                    for (int i = 0; i < w_arrAreas.length(); i++)
                    {
                        // The cast requires every element to be a JSON object.
                        JSONObject w_objArea = (JSONObject)w_arrAreas.get(i);
                        AreaInfo w_areaInfo = new AreaInfo();
                        w_areaInfo.AreaId = w_objArea.getInt("id");
                        w_areaInfo.Name = w_objArea.getString("name");
                        w_result.Areas.add(w_areaInfo);
                    }
                }

                w_responseResult = w_result;
                break;
            }
            case 13:
            {
                GetRoomsResult w_result = new GetRoomsResult();
                w_result.Rooms = new ArrayList<RoomInfo>();

                if (p_jsonResponse.has("rooms"))
                {
                    JSONArray w_arrRooms = p_jsonResponse.getJSONArray("rooms");
                    for (int i = 0; i < w_arrRooms.length(); i++)
                    {
                        JSONObject w_objRoom = (JSONObject)w_arrRooms.get(i);
                        RoomInfo w_roomInfo = new RoomInfo();
                        w_roomInfo.RoomId = w_objRoom.getInt("id");
                        w_roomInfo.AreaId = w_objRoom.getInt("areaid");
                        w_roomInfo.Name = w_objRoom.getString("name");
                        // The room's number key is stored as UserNumber.
                        w_roomInfo.UserNumber = w_objRoom.getInt("number");
                        w_result.Rooms.add(w_roomInfo);
                    }
                }

                w_responseResult = w_result;
                break;
            }
            case 14:
            {
                GetRoomUsersResult w_result = new GetRoomUsersResult();
                w_result.Users = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = (JSONObject)w_arrUsers.get(i);
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objUser.getInt("id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.Latitude = (float)w_objUser.getDouble("latitude");
                        w_userInfo.Longitude = (float)w_objUser.getDouble("longitude");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        // distance is supplied by the server for each user; the client does no
                        // distance calculation anywhere in this class.
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_result.Users.add(w_userInfo);
                    }
                }

                w_responseResult = w_result;
                break;
            }
            case 15:
            {
                CreateTopicResult w_result = new CreateTopicResult();
                w_result.TopicId = p_jsonResponse.getInt("topicid");
                w_result.Point = p_jsonResponse.getInt("point");
                // paid_points is optional and defaults to 0, while topicid and point are required.
                w_result.PaidPoint = p_jsonResponse.has("paid_points") ? p_jsonResponse.getInt("paid_points") : 0;
                w_responseResult = w_result;
                break;
            }
            case 16:
            {
                GetTopicsResult w_result = new GetTopicsResult();
                w_result.Topics = new ArrayList<TopicInfo>();

                if (p_jsonResponse.has("topics"))
                {
                    JSONArray w_arrTopics = p_jsonResponse.getJSONArray("topics");

                    // The length is read once before the loop; the array is not modified while it
                    // is walked.
                    int listLength = w_arrTopics.length();

                    for (int i = 0; i < listLength; i++)
                    {
                        JSONObject w_objTopic = (JSONObject)w_arrTopics.get(i);
                        TopicInfo w_topicInfo = new TopicInfo();
                        w_topicInfo.TopicId = w_objTopic.getInt("id");
                        w_topicInfo.Text = w_objTopic.getString("text");
                        w_topicInfo.ImageUrl = w_objTopic.getString("image");
                        // A separate formatter is created for each topic. The same instance is
                        // reused for status_date further down in this iteration.
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            // RegTime and ServerTime share one try, so one malformed value resets
                            // both to the current time.
                            w_topicInfo.RegTime = w_dt.parse(w_objTopic.getString("regtime"));
                            w_topicInfo.ServerTime = w_dt.parse(w_objTopic.getString("servertime"));
                        }
                        catch(ParseException e)
                        {
                            w_topicInfo.RegTime = new Date();
                            w_topicInfo.ServerTime = new Date();
                        }
                        w_topicInfo.Type = w_objTopic.getInt("type");
                        w_topicInfo.ImageCheck = w_objTopic.getInt("image_check");
                        // Author fields sit flat in each topic object and are gathered into a
                        // nested UserInfo.
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objTopic.getInt("userid");
                        w_userInfo.NickName = w_objTopic.getString("nickname");
                        w_userInfo.Sex = w_objTopic.getInt("sex");
                        w_userInfo.Age = w_objTopic.getInt("age");
                        w_userInfo.Motto = w_objTopic.getString("motto");
                        w_userInfo.Points = w_objTopic.getInt("points");
                        w_userInfo.Cash = w_objTopic.getInt("cash");
                        w_userInfo.UserStatus = w_objTopic.getInt("status");
                        // status_date has its own try, so a bad value here leaves RegTime and
                        // ServerTime as already parsed.
                        try
                        {
                            w_userInfo.UserStatusDate = w_dt.parse(w_objTopic.getString("status_date"));
                        }
                        catch(ParseException e)
                        {
                            w_userInfo.UserStatusDate = new Date();
                        }
                        w_userInfo.Distance = (float)w_objTopic.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objTopic.getInt("videochat_charge");
                        w_userInfo.NotifyDVideo = (w_objTopic.getInt("video_noti") == 1);
                        w_userInfo.NotifyMessage = (w_objTopic.getInt("message_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objTopic.getInt("voice_noti") == 1);
                        w_userInfo.PhotoURL = w_objTopic.getString("photo_url");
                        w_userInfo.Country = w_objTopic.getInt("country");
                        w_userInfo.Busy = w_objTopic.getInt("busy");
                        w_userInfo.Online = w_objTopic.getInt("online");
                        w_userInfo.ProfileCheckStatus = w_objTopic.getInt("profile_check");
                        w_userInfo.OS_type = w_objTopic.getInt("os_type");

                        w_topicInfo.UserInfo = w_userInfo;
                        w_result.Topics.add(w_topicInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            // Both near-user ids fall into this block, so a paged request returns the same shape
            // as an unpaged one.
            case 17:
            case 171:
            {
                GetNearUsersResult w_result = new GetNearUsersResult();
                w_result.Users = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = (JSONObject)w_arrUsers.get(i);
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objUser.getInt("id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.Latitude = (float)w_objUser.getDouble("latitude");
                        w_userInfo.Longitude = (float)w_objUser.getDouble("longitude");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");

                        w_result.Users.add(w_userInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }

            case 18:
            {
                GetMottosResult w_result = new GetMottosResult();
                w_result.Mottos = new ArrayList<String>();

                if (p_jsonResponse.has("mottos"))
                {
                    JSONArray w_arrMottos = p_jsonResponse.getJSONArray("mottos");
                    for (int i = 0; i < w_arrMottos.length(); i++)
                    {
                        // Each element is converted with toString, so a number or a nested value
                        // comes through as its JSON text instead of failing.
                        w_result.Mottos.add(w_arrMottos.get(i).toString());
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 20:
            {
                CreateZzalbeResult w_result = new CreateZzalbeResult();
                w_result.ZzalbeId = p_jsonResponse.getInt("id");
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.PaidPoint = p_jsonResponse.has("paid_points") ? p_jsonResponse.getInt("paid_points") : 0;
                // Both paid fields are optional and default to 0. ZzalbeId is read from the key id
                // here, while the list cases read zzalbe_id.
                w_result.IsPaidPoint = p_jsonResponse.has("is_paid_point") ? p_jsonResponse.getInt("is_paid_point") : 0;
                w_responseResult = w_result;
                break;
            }
            case 21:
            {
                GetZzalbesResult w_result = new GetZzalbesResult();
                w_result.Zzalbes = new ArrayList<ZzalInfo>();

                if (p_jsonResponse.has("zzalbes"))
                {
                    JSONArray w_arrZzalbes = p_jsonResponse.getJSONArray("zzalbes");
                    int listLength = w_arrZzalbes.length();

                    for (int i = 0; i < listLength; i++)
                    {
                        // getJSONObject throws JSONException for a non-object element, which the
                        // request handlers report as a parse error.
                        JSONObject w_objZzalbe = w_arrZzalbes.getJSONObject(i);
                        ZzalInfo w_zzalInfo = new ZzalInfo();
                        w_zzalInfo.ZzalbeId = w_objZzalbe.getInt("zzalbe_id");
                        w_zzalInfo.Title = w_objZzalbe.getString("title");
                        w_zzalInfo.Content = w_objZzalbe.getString("content");
                        w_zzalInfo.ImageUrl = w_objZzalbe.getString("image");
                        w_zzalInfo.ImageCheck = w_objZzalbe.getInt("image_check");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            // Both timestamps share one try; a single bad value resets both.
                            w_zzalInfo.RegTime = w_dt.parse(w_objZzalbe.getString("regtime"));
                            w_zzalInfo.ServerTime = w_dt.parse(w_objZzalbe.getString("servertime"));
                        }
                        catch(ParseException e)
                        {
                            w_zzalInfo.RegTime = new Date();
                            w_zzalInfo.ServerTime = new Date();
                        }
                        w_zzalInfo.Category = w_objZzalbe.getInt("category");
                        w_zzalInfo.Hits = w_objZzalbe.getInt("hits");
                        w_zzalInfo.Recommends = w_objZzalbe.getInt("recommends");
                        w_zzalInfo.Comments = w_objZzalbe.getInt("comments");
                        w_zzalInfo.Best = w_objZzalbe.getInt("best");
                        UserInfo w_userInfo = new UserInfo();
                        // This list names the author key user_id, where the topic list uses
                        // userid.
                        w_userInfo.UserId = w_objZzalbe.getInt("user_id");
                        w_userInfo.NickName = w_objZzalbe.getString("nickname");
                        w_userInfo.Sex = w_objZzalbe.getInt("sex");
                        w_userInfo.PhotoURL = w_objZzalbe.getString("photo_url");
                        w_userInfo.Age = w_objZzalbe.getInt("age");
                        w_userInfo.Distance = (float)w_objZzalbe.getDouble("distance");
                        w_userInfo.ProfileCheckStatus = w_objZzalbe.getInt("profile_check");
                        // User status comes from user_status here, not from the status key used in
                        // the user lists.
                        w_userInfo.UserStatus = w_objZzalbe.getInt("user_status");
                        w_zzalInfo.UserInfo = w_userInfo;
                        w_result.Zzalbes.add(w_zzalInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 22:
            {
                GetZzalbeContentResult w_result = new GetZzalbeContentResult();
                // Case 22 reads content and recommend_status as required keys.
                w_result.Content = p_jsonResponse.getString("content");
                w_result.RecommendStatus = p_jsonResponse.getInt("recommend_status");

                w_responseResult = w_result;
                break;
            }
            case 23:
            {
                GetZzalbeCommentsResult w_result = new GetZzalbeCommentsResult();
                w_result.Comments = new ArrayList<ZzalbeCommentInfo>();

                if (p_jsonResponse.has("comments"))
                {
                    JSONArray w_arrComments = p_jsonResponse.getJSONArray("comments");
                    for (int i = 0; i < w_arrComments.length(); i++)
                    {
                        JSONObject w_objComment = w_arrComments.getJSONObject(i);
                        ZzalbeCommentInfo w_commentInfo = new ZzalbeCommentInfo();
                        w_commentInfo.CommentId = w_objComment.getInt("comment_id");
                        w_commentInfo.Comment = w_objComment.getString("comment");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            // The comment's two times share one try, so a bad value resets both to
                            // the current time.
                            w_commentInfo.RegTime = w_dt.parse(w_objComment.getString("regtime"));
                            w_commentInfo.ServerTime = w_dt.parse(w_objComment.getString("servertime"));
                        }
                        catch(ParseException e)
                        {
                            w_commentInfo.RegTime = new Date();
                            w_commentInfo.ServerTime = new Date();
                        }
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objComment.getInt("user_id");
                        w_userInfo.NickName = w_objComment.getString("nickname");
                        w_userInfo.Sex = w_objComment.getInt("sex");
                        w_userInfo.Age = w_objComment.getInt("age");
                        w_userInfo.Distance = (float)w_objComment.getDouble("distance");
                        w_userInfo.PhotoURL = w_objComment.getString("photo_url");
                        w_userInfo.ProfileCheckStatus = w_objComment.getInt("profile_check");
                        w_userInfo.UserStatus = w_objComment.getInt("user_status");
                        w_commentInfo.UserInfo = w_userInfo;
                        w_result.Comments.add(w_commentInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 24:
            {
                RecommendZzalbeResult w_result = new RecommendZzalbeResult();
                // Case 24 returns the updated recommends count from the reply.
                w_result.Recommends = p_jsonResponse.getInt("recommends");
                w_responseResult = w_result;
                break;
            }
            case 27:
            {
                GetWeekRankingListResult w_result = new GetWeekRankingListResult();
                w_result.Users = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = w_arrUsers.getJSONObject(i);
                        UserInfo w_userInfo = new UserInfo();
                        // Ranking entries use user_id, where the nearby and room lists use id.
                        w_userInfo.UserId = w_objUser.getInt("user_id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Points = w_objUser.getInt("points");
                        w_userInfo.Cash = w_objUser.getInt("cash");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_userInfo.Online = w_objUser.getInt("online");
                        w_userInfo.ProfileCheckStatus = w_objUser.getInt("profile_check");
                        w_userInfo.UserStatus = w_objUser.getInt("status");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_userInfo.UserStatusDate = w_dt.parse(w_objUser.getString("status_date"));
                        }
                        catch(ParseException e)
                        {
                            w_userInfo.UserStatusDate = new Date();
                        }
                        w_userInfo.OS_type = w_objUser.getInt("os_type");

                        w_result.Users.add(w_userInfo);
                    }
                }

                w_responseResult = w_result;
                break;
            }
            case 28:
            {
                GetDayRankingListResult w_result = new GetDayRankingListResult();
                w_result.Users = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = w_arrUsers.getJSONObject(i);
                        UserInfo w_userInfo = new UserInfo();
                        // Same keys as the weekly list plus the three notification flags.
                        w_userInfo.UserId = w_objUser.getInt("user_id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Points = w_objUser.getInt("points");
                        w_userInfo.Cash = w_objUser.getInt("cash");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_userInfo.Online = w_objUser.getInt("online");
                        w_userInfo.ProfileCheckStatus = w_objUser.getInt("profile_check");
                        w_userInfo.NotifyDVideo = (w_objUser.getInt("video_noti") == 1);
                        w_userInfo.NotifyMessage = (w_objUser.getInt("message_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objUser.getInt("voice_noti") == 1);
                        w_userInfo.UserStatus = w_objUser.getInt("status");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_userInfo.UserStatusDate = w_dt.parse(w_objUser.getString("status_date"));
                        }
                        catch(ParseException e)
                        {
                            w_userInfo.UserStatusDate = new Date();
                        }
                        w_userInfo.OS_type = w_objUser.getInt("os_type");

                        w_result.Users.add(w_userInfo);
                    }
                }

                w_responseResult = w_result;
                break;
            }
            case 29:
            {
                GetProfileUpdateChargeResult w_result = new GetProfileUpdateChargeResult();
                // Case 29 copies charge.
                w_result.Charge = p_jsonResponse.getInt("charge");

                w_responseResult = w_result;
                break;
            }
            case 30:
            {
                GetUserCashResult w_result = new GetUserCashResult();
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_responseResult = w_result;
                break;
            }
            case 32:
            {
                AppInstalledWithReferrerResult w_result = new AppInstalledWithReferrerResult();
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_responseResult = w_result;
                break;
            }
            case 33:
            {
                VideoChatFinishedResult w_result = new VideoChatFinishedResult();
                // Only the requester's values are read here; case 128 reads the same three keys
                // for voice calls.
                w_result.RequesterPoint = p_jsonResponse.getInt("requester_point");
                w_result.RequesterCashDiff = p_jsonResponse.getInt("requester_cash_diff");
                w_result.RequesterCash = p_jsonResponse.getInt("requester_cash");
                w_responseResult = w_result;
                break;
            }
            case 34:
            {
                GetVideoChatBaseChargeResult w_result = new GetVideoChatBaseChargeResult();
                w_result.Charge = p_jsonResponse.getInt("charge");
                w_responseResult = w_result;
                break;
            }
            case 35:
            {
                SentMessageWithPointsResult w_result = new SentMessageWithPointsResult();
                w_result.SenderPoint = p_jsonResponse.getInt("sender_point");
                w_responseResult = w_result;
                break;
            }
            case 40:
            {
                CheckInResult w_result = new CheckInResult();
                w_result.Point = p_jsonResponse.getInt("point");
                w_responseResult = w_result;
                break;
            }
            case 41:
            {
                GetCheckInPointConstResult w_result = new GetCheckInPointConstResult();
                w_result.CheckInPoint = p_jsonResponse.getInt("checkin_point");
                w_result.ReferrerPoint = p_jsonResponse.getInt("referrer_point");
                w_responseResult = w_result;
                break;
            }
            case 42:
            {
                BoughtPointResult w_result = new BoughtPointResult();
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.PurchasedPoint = p_jsonResponse.getInt("purchased_point");
                w_responseResult = w_result;
                break;
            }
            case 43:
            {
                TransferCashResult w_result = new TransferCashResult();
                // Case 43 reads point and cash; Jewel stays 0.
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_responseResult = w_result;
                break;
            }
            case 44:
            {
                GetProfileInfoResult w_result = new GetProfileInfoResult();
                // The reply is flat, and everything other than the four numbers is copied into a
                // new UserInfo.
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_result.VideoChatBaseCharge = p_jsonResponse.getInt("video_chat_base_charge");
                w_result.ProfileUpdateCharge = p_jsonResponse.getInt("profile_update_charge");
                w_result.UserInfo = new UserInfo();
                w_result.UserInfo.NickName = p_jsonResponse.getString("nickname");
                w_result.UserInfo.Sex = p_jsonResponse.getInt("sex");
                w_result.UserInfo.Age = p_jsonResponse.getInt("age");
                w_result.UserInfo.Motto = p_jsonResponse.getString("motto");
                w_result.UserInfo.VideoChatCharge = p_jsonResponse.getInt("videochat_charge");
                w_result.UserInfo.Latitude = (float)p_jsonResponse.getDouble("latitude");
                w_result.UserInfo.Longitude = (float)p_jsonResponse.getDouble("longitude");
                w_result.UserInfo.Busy = p_jsonResponse.getInt("busy");
                w_result.UserInfo.RoomId = p_jsonResponse.getInt("roomid");
                w_result.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
                w_result.UserInfo.Country = p_jsonResponse.getInt("country");
                w_result.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("profile_check");
                w_result.UserInfo.UserStatus = p_jsonResponse.getInt("status");
                // jewel is read into the nested UserInfo rather than into a top-level field.
                w_result.UserInfo.Jewel = p_jsonResponse.getInt("jewel");
                w_responseResult = w_result;
                break;
            }
            case 48:
            {
                GetMessageChargeResult w_result = new GetMessageChargeResult();
                w_result.Charge = p_jsonResponse.getInt("charge");
                w_responseResult = w_result;
                break;
            }
            case 50:
            {
                GetReferrerPointConstResult w_result = new GetReferrerPointConstResult();
                w_result.Point = p_jsonResponse.getInt("point");
                w_responseResult = w_result;
                break;
            }
            case 51:
            {
                GetInAppAdvertisementResult w_result = new GetInAppAdvertisementResult();
                w_result.AdList = new ArrayList<InAppAdvertisementInfo>();

                if (p_jsonResponse.has("ad_list"))
                {
                    JSONArray w_arrAdList = p_jsonResponse.getJSONArray("ad_list");
                    // Ad dates use a date-only pattern, unlike the date-time pattern used
                    // elsewhere. Each date becomes midnight in the device's time zone.
                    SimpleDateFormat w_sdf = new SimpleDateFormat("yyyy-MM-dd");
                    for (int i = 0; i < w_arrAdList.length(); i++)
                    {
                        JSONObject w_objAdInfo = (JSONObject)w_arrAdList.get(i);
                        InAppAdvertisementInfo w_adInfo = new InAppAdvertisementInfo();
                        w_adInfo.Id = w_objAdInfo.getInt("id");
                        w_adInfo.Status = w_objAdInfo.getInt("status");
                        w_adInfo.ImageUrl = w_objAdInfo.getString("image_url");
                        w_adInfo.Title = w_objAdInfo.getString("title");
                        w_adInfo.Description = w_objAdInfo.getString("description");
                        w_adInfo.LinkUrl = w_objAdInfo.getString("link_url");
                        try
                        {
                            // start_date and end_date are parsed in separate tries. A bad value
                            // falls back to now and prints its stack trace without affecting the
                            // other date.
                            w_adInfo.StartDate = w_sdf.parse(w_objAdInfo.getString("start_date"));
                        }
                        catch(ParseException e)
                        {
                            w_adInfo.StartDate = new Date();
                            e.printStackTrace();
                        }
                        try
                        {
                            w_adInfo.EndDate = w_sdf.parse(w_objAdInfo.getString("end_date"));
                        }
                        catch(ParseException e)
                        {
                            w_adInfo.EndDate = new Date();
                            e.printStackTrace();
                        }
                        w_adInfo.Exposure = w_objAdInfo.getInt("exposure");
                        w_result.AdList.add(w_adInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 52:
            {
                GetSignalUrl w_result = new GetSignalUrl();
                // roomid is read as a string here, while the user cases read a roomid as an int.
                // org.json's getString turns a numeric value into its text, so either form parses.
                w_result.roomUrl = p_jsonResponse.getString("roomid");
                w_responseResult = w_result;
                break;
            }
            case 53:
            {
                VideoChatFinishedResult w_result = new VideoChatFinishedResult();
                w_result.RequesterPoint = p_jsonResponse.getInt("requester_point");
                w_result.RequesterCash = p_jsonResponse.getInt("requester_cash");
                w_result.ReceiverPoint = p_jsonResponse.getInt("receiver_point");
                w_result.ReceiverCash = p_jsonResponse.getInt("receiver_cash");
                w_responseResult = w_result;
                break;
            }
            case 54:
            {
                GetNowPoint w_result = new GetNowPoint();
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.roomUrl = p_jsonResponse.getString("roomid");
                w_responseResult = w_result;
                break;
            }
            case 55:
            {
                GetIpProt w_result = new GetIpProt();
                w_result.Ip = p_jsonResponse.getString("ip");
                w_result.Port = p_jsonResponse.getInt("port");
                w_responseResult = w_result;
                break;
            }
            case 56:
            {
                GetHonGame w_result = new GetHonGame();
                // The option key becomes ChangePer; case 57 below repeats this exactly.
                w_result.ChangePer = p_jsonResponse.getInt("option");
                w_result.HonId = p_jsonResponse.getString("honid");
                w_responseResult = w_result;
                break;
            }
            case 57:
            {
                GetHonGame w_result = new GetHonGame();
                w_result.ChangePer = p_jsonResponse.getInt("option");
                w_result.HonId = p_jsonResponse.getString("honid");
                w_responseResult = w_result;
                break;
            }
            case 58:
            {
                GetHonGameChange w_result = new GetHonGameChange();
                // Uses the plural key points, unlike the point key used by most other cases.
                w_result.Point = p_jsonResponse.getInt("points");
                w_responseResult = w_result;
                break;
            }
            case 59:
            {
                RegisterDirect w_result = new RegisterDirect();
                w_result.Point = p_jsonResponse.getInt("points");
                w_result.Msg = p_jsonResponse.getString("msg");
                w_responseResult = w_result;
                break;
            }
            case 60:
            {
                GetLogListResult w_result = new GetLogListResult();
                w_result.LogList = new ArrayList<LogInfo>();

                // Case 61 reads cash_list and fd_cash, and case 116 reads jewel_list and fd_jewel;
                // otherwise the three log cases are identical.
                if (p_jsonResponse.has("point_list"))
                {
                    JSONArray w_arrAdList = p_jsonResponse.getJSONArray("point_list");
                    new SimpleDateFormat("MM/dd HH:mm");
                    for (int i = 0; i < w_arrAdList.length(); i++)
                    {
                        JSONObject w_objLogInfo = (JSONObject)w_arrAdList.get(i);
                        LogInfo w_LogInfo = new LogInfo();
                        // The date stays the raw server string; no date parsing is applied to log
                        // entries.
                        w_LogInfo.date = w_objLogInfo.getString("fd_update_date");
                        w_LogInfo.content = w_objLogInfo.getString("fd_reason");
                        w_LogInfo.value = w_objLogInfo.getInt("fd_point");
                        w_result.LogList.add(w_LogInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 61:
            {
                GetLogListResult w_result = new GetLogListResult();
                w_result.LogList = new ArrayList<LogInfo>();

                if (p_jsonResponse.has("cash_list"))
                {
                    JSONArray w_arrAdList = p_jsonResponse.getJSONArray("cash_list");
                    new SimpleDateFormat("MM/dd HH:mm");
                    for (int i = 0; i < w_arrAdList.length(); i++)
                    {
                        JSONObject w_objLogInfo = (JSONObject)w_arrAdList.get(i);
                        LogInfo w_LogInfo = new LogInfo();
                        w_LogInfo.date = w_objLogInfo.getString("fd_update_date");
                        w_LogInfo.content = w_objLogInfo.getString("fd_reason");
                        w_LogInfo.value = w_objLogInfo.getInt("fd_cash");
                        w_result.LogList.add(w_LogInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 62:
            {
                AiRoom w_result = new AiRoom();
                // The AI room id and URL are both strings, while the partner's uid is an int.
                w_result.Ai_UID = p_jsonResponse.getInt("uid");
                w_result.RoomUrl = p_jsonResponse.getString("r_url");
                w_result.RoomId = p_jsonResponse.getString("r_id");
                w_responseResult = w_result;
                break;
            }
            case 63:
            {
                GetUsersResult w_result = new GetUsersResult();
                w_result.Users = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = (JSONObject)w_arrUsers.get(i);
                        UserInfo w_userInfo = new UserInfo();
                        // This endpoint uses fd_-prefixed keys for every field except distance and
                        // payment.
                        w_userInfo.UserId = w_objUser.getInt("fd_id");
                        w_userInfo.NickName = w_objUser.getString("fd_nickname");
                        w_userInfo.Sex = w_objUser.getInt("fd_sex");
                        w_userInfo.Age = w_objUser.getInt("fd_age");
                        w_userInfo.Motto = w_objUser.getString("fd_motto");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("fd_videochat_charge");
                        w_userInfo.Latitude = (float)w_objUser.getDouble("fd_latitude");
                        w_userInfo.Longitude = (float)w_objUser.getDouble("fd_longitude");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.UserStatus = w_objUser.getInt("fd_status");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            // fd_status_date falls back to the current time when malformed, as
                            // status_date does in the other lists.
                            w_userInfo.UserStatusDate = w_dt.parse(w_objUser.getString("fd_status_date"));
                        }
                        catch(ParseException e)
                        {
                            w_userInfo.UserStatusDate = new Date();
                        }
                        w_userInfo.Points = w_objUser.getInt("fd_points");
                        w_userInfo.Cash = w_objUser.getInt("fd_cash");
                        w_userInfo.Busy = w_objUser.getInt("fd_busy");
                        w_userInfo.Online = w_objUser.getInt("fd_online");
                        w_userInfo.PhotoURL = w_objUser.getString("fd_photo");
                        w_userInfo.Country = w_objUser.getInt("fd_country");
                        w_userInfo.ProfileCheckStatus = w_objUser.getInt("fd_profile_check");
                        w_userInfo.NotifyDVideo = (w_objUser.getInt("fd_video_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objUser.getInt("fd_voice_noti") == 1);
                        w_userInfo.OS_type = w_objUser.getInt("fd_os_type");
                        // The payment key is stored as Level.
                        w_userInfo.Level = w_objUser.getInt("payment");
                        w_result.Users.add(w_userInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 64:
            {
                VideoChatStartedResult w_result = new VideoChatStartedResult();
                // flag is the only value read from the started-call reply.
                w_result.flag = p_jsonResponse.getInt("flag");
                w_responseResult = w_result;
                break;
            }
            case 65:
            {
                TopicsCategoryList w_result = new TopicsCategoryList();
                w_result.Categories = new ArrayList<TopicsCategory>();

                if (p_jsonResponse.has("category_list"))
                {
                    JSONArray w_arrCategories = p_jsonResponse.getJSONArray("category_list");
                    for (int i = 0; i < w_arrCategories.length(); i++)
                    {
                        JSONObject w_objCategory = (JSONObject)w_arrCategories.get(i);
                        TopicsCategory w_category = new TopicsCategory();
                        w_category.id = w_objCategory.getInt("fd_id");
                        w_category.name = w_objCategory.getString("fd_name");
                        w_result.Categories.add(w_category);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 66:
            {
                ClickUserResult w_result = new ClickUserResult();
                // Both keys are required; a reply without click_cnt fails the parse.
                w_result.userID = p_jsonResponse.getInt("user_id");
                w_result.clickCnt = p_jsonResponse.getInt("click_cnt");
                w_responseResult = w_result;
                break;
            }
            case 79:
            {
                GetMonthRankingListResult w_result = new GetMonthRankingListResult();
                w_result.Users = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = w_arrUsers.getJSONObject(i);
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objUser.getInt("user_id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Points = w_objUser.getInt("points");
                        w_userInfo.Cash = w_objUser.getInt("cash");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_userInfo.Online = w_objUser.getInt("online");
                        w_userInfo.ProfileCheckStatus = w_objUser.getInt("profile_check");
                        w_userInfo.UserStatus = w_objUser.getInt("status");
                        w_userInfo.NotifyDVideo = (w_objUser.getInt("video_noti") == 1);
                        w_userInfo.NotifyMessage = (w_objUser.getInt("message_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objUser.getInt("voice_noti") == 1);
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_userInfo.UserStatusDate = w_dt.parse(w_objUser.getString("status_date"));
                        }
                        catch(ParseException e)
                        {
                            w_userInfo.UserStatusDate = new Date();
                        }
                        w_userInfo.OS_type = w_objUser.getInt("os_type");

                        w_result.Users.add(w_userInfo);
                    }
                }

                w_responseResult = w_result;
                break;
            }
            case 80:
            {
                // Three independent lists, each behind its own has check. Any of day_users,
                // week_users or month_users may be absent, and each missing one becomes an empty
                // list.
                GetTopRankingListResult w_result = new GetTopRankingListResult();
                w_result.DayUsers = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("day_users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("day_users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = w_arrUsers.getJSONObject(i);
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objUser.getInt("user_id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        // Only day entries read points and cash; week and month entries leave
                        // those fields unset.
                        w_userInfo.Points = w_objUser.getInt("points");
                        w_userInfo.Cash = w_objUser.getInt("cash");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_userInfo.Online = w_objUser.getInt("online");
                        w_userInfo.ProfileCheckStatus = w_objUser.getInt("profile_check");
                        w_userInfo.UserStatus = w_objUser.getInt("status");
                        w_userInfo.NotifyDVideo = (w_objUser.getInt("video_noti") == 1);
                        w_userInfo.NotifyMessage = (w_objUser.getInt("message_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objUser.getInt("voice_noti") == 1);
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_userInfo.UserStatusDate = w_dt.parse(w_objUser.getString("status_date"));
                        }
                        catch(ParseException e)
                        {
                            w_userInfo.UserStatusDate = new Date();
                        }
                        w_userInfo.OS_type = w_objUser.getInt("os_type");
                        w_result.DayUsers.add(w_userInfo);
                    }
                }

                // Created before the has check, so WeekUsers is never null even when the key is
                // missing.
                w_result.WeekUsers = new ArrayList<UserInfo>();
                if (p_jsonResponse.has("week_users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("week_users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = w_arrUsers.getJSONObject(i);
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objUser.getInt("user_id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_userInfo.Online = w_objUser.getInt("online");
                        w_userInfo.ProfileCheckStatus = w_objUser.getInt("profile_check");
                        w_userInfo.UserStatus = w_objUser.getInt("status");
                        w_userInfo.NotifyDVideo = (w_objUser.getInt("video_noti") == 1);
                        w_userInfo.NotifyMessage = (w_objUser.getInt("message_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objUser.getInt("voice_noti") == 1);
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_userInfo.UserStatusDate = w_dt.parse(w_objUser.getString("status_date"));
                        }
                        catch(ParseException e)
                        {
                            w_userInfo.UserStatusDate = new Date();
                        }
                        w_userInfo.OS_type = w_objUser.getInt("os_type");
                        w_result.WeekUsers.add(w_userInfo);
                    }
                }

                // Same rule for MonthUsers: always a list, possibly empty.
                w_result.MonthUsers = new ArrayList<UserInfo>();
                if (p_jsonResponse.has("month_users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("month_users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = w_arrUsers.getJSONObject(i);
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objUser.getInt("user_id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_userInfo.Online = w_objUser.getInt("online");
                        w_userInfo.ProfileCheckStatus = w_objUser.getInt("profile_check");
                        w_userInfo.UserStatus = w_objUser.getInt("status");
                        w_userInfo.NotifyDVideo = (w_objUser.getInt("video_noti") == 1);
                        w_userInfo.NotifyMessage = (w_objUser.getInt("message_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objUser.getInt("voice_noti") == 1);
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_userInfo.UserStatusDate = w_dt.parse(w_objUser.getString("status_date"));
                        }
                        catch(ParseException e)
                        {
                            w_userInfo.UserStatusDate = new Date();
                        }
                        w_userInfo.OS_type = w_objUser.getInt("os_type");
                        w_result.MonthUsers.add(w_userInfo);
                    }
                }

                w_responseResult =w_result;
                break;
            }
            case 67:
            {
                GetBannerResult w_result = new GetBannerResult();
                w_result.Banners = new ArrayList<BannerInfo>();

                if (p_jsonResponse.has("banners"))
                {
                    JSONArray w_arrBanners = p_jsonResponse.getJSONArray("banners");
                    int listLength = w_arrBanners.length();
                    for (int i = 0; i < listLength; i++)
                    {
                        JSONObject w_objbanner = (JSONObject)w_arrBanners.get(i);
                        BannerInfo w_bannerInfo = new BannerInfo();
                        // Banner keys are case-sensitive: imageUrl, LinkUrl and height.
                        w_bannerInfo.imageUrl = w_objbanner.getString("imageUrl");
                        w_bannerInfo.LinkUrl = w_objbanner.getString("LinkUrl");
                        w_bannerInfo.photoHeight = w_objbanner.getInt("height");
                        w_result.Banners.add(w_bannerInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 68:
            {
                GetNoticeResult w_result = new GetNoticeResult();
                w_result.Notices = new ArrayList<GongjiInfo>();

                if (p_jsonResponse.has("notices"))
                {
                    JSONArray w_arrNotices = p_jsonResponse.getJSONArray("notices");
                    for (int i = 0; i < w_arrNotices.length(); i++)
                    {
                        JSONObject w_objNotice = (JSONObject)w_arrNotices.get(i);
                        GongjiInfo w_GongjiInfo = new GongjiInfo();
                        // Notices use fd_-prefixed keys. Cases 97 and 103 parse their replies
                        // exactly the same way into the same result type.
                        w_GongjiInfo.id = w_objNotice.getInt("fd_id");
                        w_GongjiInfo.title = w_objNotice.getString("fd_title");
                        w_GongjiInfo.content = w_objNotice.getString("fd_content");
                        w_GongjiInfo.ImageUrl = w_objNotice.getString("fd_photo");
                        w_GongjiInfo.type = w_objNotice.getInt("fd_type");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_GongjiInfo.RegTime = w_dt.parse(w_objNotice.getString("fd_reg_date"));
                        }
                        catch(ParseException e)
                        {
                            w_GongjiInfo.RegTime = new Date();
                        }
                        w_result.Notices.add(w_GongjiInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 69:
            {
                LikeStatusResult w_result = new LikeStatusResult();
                // Case 69 copies the status returned for setLike.
                w_result.status = p_jsonResponse.getInt("status");
                w_responseResult = w_result;
                break;
            }

            case 70:
            {
                GetLikesResult w_result = new GetLikesResult();
                w_result.Likes = new ArrayList<LikeInfo>();

                if (p_jsonResponse.has("likes"))
                {
                    JSONArray w_arrLikes = p_jsonResponse.getJSONArray("likes");
                    for (int i = 0; i < w_arrLikes.length(); i++)
                    {
                        JSONObject w_objLike = (JSONObject)w_arrLikes.get(i);
                        LikeInfo w_likeInfo = new LikeInfo();
                        // The like's own id goes into LikeId, and the liker's id, from userid,
                        // goes into the nested UserInfo.
                        w_likeInfo.LikeId = w_objLike.getInt("id");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_likeInfo.RegTime = w_dt.parse(w_objLike.getString("like_date"));
                        }
                        catch(ParseException e)
                        {
                            w_likeInfo.RegTime = new Date();
                        }
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objLike.getInt("userid");
                        w_userInfo.NickName = w_objLike.getString("nickname");
                        w_userInfo.Sex = w_objLike.getInt("sex");
                        w_userInfo.Age = w_objLike.getInt("age");
                        w_userInfo.Distance = (float)w_objLike.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objLike.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objLike.getString("photo_url");
                        w_userInfo.Country = w_objLike.getInt("country");
                        w_userInfo.Ranks = w_objLike.getInt("ranks");
                        w_userInfo.Motto = w_objLike.getString("motto");
                        w_userInfo.Points = w_objLike.getInt("points");
                        w_userInfo.Cash = w_objLike.getInt("cash");
                        w_userInfo.Busy = w_objLike.getInt("busy");
                        w_userInfo.Online = w_objLike.getInt("online");
                        // The notification flags here use fd_-prefixed keys while their neighbours
                        // do not, so the server must send both naming styles in one object.
                        w_userInfo.NotifyDVideo = (w_objLike.getInt("fd_video_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objLike.getInt("fd_voice_noti") == 1);
                        w_userInfo.ProfileCheckStatus = w_objLike.getInt("profile_check");

                        w_likeInfo.UserInfo = w_userInfo;
                        w_result.Likes.add(w_likeInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 71:
            {
                RankStatusResult w_result = new RankStatusResult();
                w_result.status = p_jsonResponse.getInt("status");
                w_responseResult = w_result;
                break;
            }
            case 72:
            {
                // Builds the same GetUsersResult type as cases 63 and 141, but with fd_ keys,
                // fd_recommend stored as Recommends, and no status date.
                GetUsersResult w_result = new GetUsersResult();
                w_result.Users = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = (JSONObject)w_arrUsers.get(i);
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objUser.getInt("fd_id");
                        w_userInfo.NickName = w_objUser.getString("fd_nickname");
                        w_userInfo.Sex = w_objUser.getInt("fd_sex");
                        w_userInfo.Age = w_objUser.getInt("fd_age");
                        w_userInfo.Motto = w_objUser.getString("fd_motto");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("fd_videochat_charge");
                        w_userInfo.Latitude = (float)w_objUser.getDouble("fd_latitude");
                        w_userInfo.Longitude = (float)w_objUser.getDouble("fd_longitude");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.UserStatus = w_objUser.getInt("fd_status");
                        w_userInfo.Points = w_objUser.getInt("fd_points");
                        w_userInfo.Cash = w_objUser.getInt("fd_cash");
                        w_userInfo.Busy = w_objUser.getInt("fd_busy");
                        w_userInfo.Online = w_objUser.getInt("fd_online");
                        w_userInfo.PhotoURL = w_objUser.getString("fd_photo");
                        w_userInfo.Country = w_objUser.getInt("fd_country");
                        w_userInfo.Recommends = w_objUser.getInt("fd_recommend");
                        w_userInfo.ProfileCheckStatus = w_objUser.getInt("fd_profile_check");
                        w_userInfo.NotifyDVideo = (w_objUser.getInt("fd_video_noti") == 1);
                        w_userInfo.NotifyDVoice = (w_objUser.getInt("fd_voice_noti") == 1);
                        w_userInfo.OS_type = w_objUser.getInt("fd_os_type");
                        w_result.Users.add(w_userInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 75:
            {
                LikeNotiStatusResult w_result = new LikeNotiStatusResult();
                // Case 75 copies the stored like-notification status.
                w_result.status = p_jsonResponse.getInt("status");
                w_responseResult = w_result;
                break;
            }
            case 77:
            {
                PhotoEventShowResult w_result = new PhotoEventShowResult();
                SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    // A malformed regtime falls back to the current time; a missing one fails the
                    // parse.
                    w_result.RegTime = w_dt.parse(p_jsonResponse.getString("regtime"));
                }
                catch(ParseException e)
                {
                    w_result.RegTime = new Date();
                }
                w_responseResult = w_result;
                break;
            }
            case 94:
            {
                GetLikedMeResult w_result = new GetLikedMeResult();
                w_result.Users = new ArrayList<UserInfo>();

                // The array key is liked_users, not users.
                if (p_jsonResponse.has("liked_users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("liked_users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = w_arrUsers.getJSONObject(i);
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objUser.getInt("user_id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_result.Users.add(w_userInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 81:
            {
                RankEventShowResult w_result = new RankEventShowResult();
                SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    w_result.RegTime = w_dt.parse(p_jsonResponse.getString("regtime"));
                }
                catch(ParseException e)
                {
                    w_result.RegTime = new Date();
                }
                w_responseResult = w_result;
                break;
            }
            case 83:
            {
                UploadFileResult w_result = new UploadFileResult();
                // Same key and result type as case 11, so a room upload also reports FileUrl.
                w_result.FileUrl = p_jsonResponse.getString("file_url");
                w_responseResult = w_result;
                break;
            }
            case 84:
            {
                GetRankCountResult w_result = new GetRankCountResult();
                w_result.count = p_jsonResponse.getInt("count");
                w_responseResult = w_result;
                break;
            }
            case 85:
            {
                TransferCashResult w_result = new TransferCashResult();
                // Cases 85 and 86 read the same two keys as case 43, giving balances after the
                // conversion.
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_responseResult = w_result;
                break;
            }
            case 86:
            {
                TransferCashResult w_result = new TransferCashResult();
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_responseResult = w_result;
                break;
            }
            case 87:
            {
                GetRefundListResult w_result = new GetRefundListResult();
                w_result.Refunds = new ArrayList<refundInfo>();

                if (p_jsonResponse.has("refund_list"))
                {
                    JSONArray w_arrRefunds = p_jsonResponse.getJSONArray("refund_list");
                    // One formatter serves every entry of the refund list.
                    SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < w_arrRefunds.length(); i++)
                    {
                        JSONObject w_objRefund = (JSONObject)w_arrRefunds.get(i);
                        refundInfo w_refundInfo = new refundInfo();
                        w_refundInfo.user_id = w_objRefund.getInt("fd_user_id");
                        try
                        {
                            // Request and pay dates share one try, so a bad pay date also resets
                            // the request date to now.
                            w_refundInfo.request_date = w_dt.parse(w_objRefund.getString("fd_request_date"));
                            w_refundInfo.input_date = w_dt.parse(w_objRefund.getString("fd_pay_date"));
                        }
                        catch(ParseException e)
                        {
                            w_refundInfo.request_date = new Date();
                            w_refundInfo.input_date = new Date();
                        }
                        w_refundInfo.bank_name = w_objRefund.getString("fd_bank");
                        // fd_credit_number is stored as request_account, and fd_bank as bank_name.
                        w_refundInfo.request_account = w_objRefund.getString("fd_credit_number");
                        w_refundInfo.request_money = w_objRefund.getInt("fd_payment");
                        w_refundInfo.input_money = w_objRefund.getInt("fd_real_money");
                        w_refundInfo.status = w_objRefund.getInt("fd_status");
                        w_result.Refunds.add(w_refundInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 89:
            {
                IntroPopupShowResult w_result = new IntroPopupShowResult();
                SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    w_result.RegTime = w_dt.parse(p_jsonResponse.getString("regtime"));
                }
                catch(ParseException e)
                {
                    w_result.RegTime = new Date();
                }
                // show is a required int read after the date; a missing key fails the parse even
                // when regtime is valid.
                w_result.Show = p_jsonResponse.getInt("show");
                w_responseResult = w_result;
                break;
            }
            case 90:
            {
                // Same parsing as case 21, so the recommended-photo list has exactly the shape of
                // the regular list.
                GetZzalbesResult w_result = new GetZzalbesResult();
                w_result.Zzalbes = new ArrayList<ZzalInfo>();

                if (p_jsonResponse.has("zzalbes"))
                {
                    JSONArray w_arrZzalbes = p_jsonResponse.getJSONArray("zzalbes");
                    int listLength = w_arrZzalbes.length();
                    for (int i = 0; i < listLength; i++)
                    {
                        JSONObject w_objZzalbe = w_arrZzalbes.getJSONObject(i);
                        ZzalInfo w_zzalInfo = new ZzalInfo();
                        w_zzalInfo.ZzalbeId = w_objZzalbe.getInt("zzalbe_id");
                        w_zzalInfo.Title = w_objZzalbe.getString("title");
                        w_zzalInfo.Content = w_objZzalbe.getString("content");
                        w_zzalInfo.ImageUrl = w_objZzalbe.getString("image");
                        w_zzalInfo.ImageCheck = w_objZzalbe.getInt("image_check");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_zzalInfo.RegTime = w_dt.parse(w_objZzalbe.getString("regtime"));
                            w_zzalInfo.ServerTime = w_dt.parse(w_objZzalbe.getString("servertime"));
                        }
                        catch(ParseException e)
                        {
                            w_zzalInfo.RegTime = new Date();
                            w_zzalInfo.ServerTime = new Date();
                        }
                        w_zzalInfo.Category = w_objZzalbe.getInt("category");
                        w_zzalInfo.Hits = w_objZzalbe.getInt("hits");
                        w_zzalInfo.Recommends = w_objZzalbe.getInt("recommends");
                        w_zzalInfo.Comments = w_objZzalbe.getInt("comments");
                        w_zzalInfo.Best = w_objZzalbe.getInt("best");
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objZzalbe.getInt("user_id");
                        w_userInfo.NickName = w_objZzalbe.getString("nickname");
                        w_userInfo.Sex = w_objZzalbe.getInt("sex");
                        w_userInfo.PhotoURL = w_objZzalbe.getString("photo_url");
                        w_userInfo.Age = w_objZzalbe.getInt("age");
                        w_userInfo.Distance = (float)w_objZzalbe.getDouble("distance");
                        w_userInfo.ProfileCheckStatus = w_objZzalbe.getInt("profile_check");
                        w_userInfo.UserStatus = w_objZzalbe.getInt("user_status");
                        w_zzalInfo.UserInfo = w_userInfo;
                        w_result.Zzalbes.add(w_zzalInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 91:
            {
                GetEventResult w_result = new GetEventResult();
                w_result.Events = new ArrayList<EventInfo>();

                if (p_jsonResponse.has("events"))
                {
                    JSONArray w_arrEvents = p_jsonResponse.getJSONArray("events");
                    for (int i = 0; i < w_arrEvents.length(); i++)
                    {
                        JSONObject w_objEvent = (JSONObject)w_arrEvents.get(i);
                        EventInfo w_EventInfo = new EventInfo();
                        w_EventInfo.id = w_objEvent.getInt("fd_id");
                        w_EventInfo.title = w_objEvent.getString("fd_title");
                        w_EventInfo.content = w_objEvent.getString("fd_content");
                        w_EventInfo.ImageUrl = w_objEvent.getString("fd_photo");
                        w_EventInfo.ImageDetailUrl = w_objEvent.getString("fd_photo_detail");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            // Start, end and registration dates share one try; one bad value
                            // resets all three to now.
                            w_EventInfo.StartDate = w_dt.parse(w_objEvent.getString("fd_start_date"));
                            w_EventInfo.EndDate = w_dt.parse(w_objEvent.getString("fd_end_date"));
                            w_EventInfo.RegTime = w_dt.parse(w_objEvent.getString("fd_reg_date"));
                        }
                        catch(ParseException e)
                        {
                            w_EventInfo.StartDate = new Date();
                            w_EventInfo.EndDate = new Date();
                            w_EventInfo.RegTime = new Date();
                        }
                        w_result.Events.add(w_EventInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 92:
            {
                GetQAResult w_result = new GetQAResult();
                w_result.QA = new ArrayList<QADataInfo>();

                if (p_jsonResponse.has("QA"))
                {
                    // The key is upper-case QA, unlike the lower-case keys elsewhere.
                    JSONArray w_arrQA = p_jsonResponse.getJSONArray("QA");
                    for (int i = 0; i < w_arrQA.length(); i++)
                    {
                        JSONObject w_objQA = (JSONObject)w_arrQA.get(i);
                        QADataInfo w_QAInfo = new QADataInfo();
                        w_QAInfo.question = w_objQA.getString("fd_question");
                        w_QAInfo.answer = w_objQA.getString("fd_answer");
                        w_QAInfo.kind = w_objQA.getInt("fd_kind_no");
                        w_QAInfo.status = w_objQA.getInt("fd_status");
                        w_result.QA.add(w_QAInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 95:
            {
                GetTopicBannerResult w_result = new GetTopicBannerResult();
                w_result.Banners = new ArrayList<TopicBannerInfo>();

                if (p_jsonResponse.has("banners"))
                {
                    JSONArray w_arrBanners = p_jsonResponse.getJSONArray("banners");
                    for (int i = 0; i < w_arrBanners.length(); i++)
                    {
                        // getJSONObject rejects non-object entries with JSONException, which
                        // surfaces as a parse error.
                        JSONObject w_objBanner = w_arrBanners.getJSONObject(i);
                        TopicBannerInfo info = new TopicBannerInfo();
                        info.title = w_objBanner.getString("title");
                        info.content = w_objBanner.getString("content");
                        info.imageUrl = w_objBanner.getString("image");
                        info.linkUrl = w_objBanner.getString("link");
                        w_result.Banners.add(info);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 96:
            {
                VideoChatFinishedResult w_result = new VideoChatFinishedResult();
                // Cases 53, 96 and 129 read the same four keys into VideoChatFinishedResult.
                w_result.RequesterPoint = p_jsonResponse.getInt("requester_point");
                w_result.RequesterCash = p_jsonResponse.getInt("requester_cash");
                w_result.ReceiverPoint = p_jsonResponse.getInt("receiver_point");
                w_result.ReceiverCash = p_jsonResponse.getInt("receiver_cash");
                w_responseResult = w_result;
                break;
            }
            case 97:
            {
                GetNoticeResult w_result = new GetNoticeResult();
                w_result.Notices = new ArrayList<GongjiInfo>();

                if (p_jsonResponse.has("notices"))
                {
                    JSONArray w_arrNotices = p_jsonResponse.getJSONArray("notices");
                    for (int i = 0; i < w_arrNotices.length(); i++)
                    {
                        JSONObject w_objNotice = (JSONObject)w_arrNotices.get(i);
                        GongjiInfo w_GongjiInfo = new GongjiInfo();
                        w_GongjiInfo.id = w_objNotice.getInt("fd_id");
                        w_GongjiInfo.title = w_objNotice.getString("fd_title");
                        w_GongjiInfo.content = w_objNotice.getString("fd_content");
                        w_GongjiInfo.ImageUrl = w_objNotice.getString("fd_photo");
                        w_GongjiInfo.type = w_objNotice.getInt("fd_type");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_GongjiInfo.RegTime = w_dt.parse(w_objNotice.getString("fd_reg_date"));
                        }
                        catch(ParseException e)
                        {
                            w_GongjiInfo.RegTime = new Date();
                        }
                        w_result.Notices.add(w_GongjiInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 99:
            {
                GetTwoUserStatusResult w_result = new GetTwoUserStatusResult();
                // Both statuses are required ints read before the dates.
                w_result.sender_status = p_jsonResponse.getInt("sender_status");
                w_result.receiver_status = p_jsonResponse.getInt("receiver_status");
                SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    w_result.sender_status_date = w_dt.parse(p_jsonResponse.getString("sender_status_date"));
                    w_result.receiver_status_date = w_dt.parse(p_jsonResponse.getString("receiver_status_date"));
                }
                catch(ParseException e)
                {
                    w_result.sender_status_date = new Date();
                    w_result.receiver_status_date = new Date();
                }
                w_responseResult = w_result;
                break;
            }
            case 103:
            {
                GetNoticeResult w_result = new GetNoticeResult();
                w_result.Notices = new ArrayList<GongjiInfo>();

                if (p_jsonResponse.has("notices"))
                {
                    JSONArray w_arrNotices = p_jsonResponse.getJSONArray("notices");
                    for (int i = 0; i < w_arrNotices.length(); i++)
                    {
                        JSONObject w_objNotice = (JSONObject)w_arrNotices.get(i);
                        GongjiInfo w_GongjiInfo = new GongjiInfo();
                        w_GongjiInfo.id = w_objNotice.getInt("fd_id");
                        w_GongjiInfo.title = w_objNotice.getString("fd_title");
                        w_GongjiInfo.content = w_objNotice.getString("fd_content");
                        w_GongjiInfo.ImageUrl = w_objNotice.getString("fd_photo");
                        w_GongjiInfo.type = w_objNotice.getInt("fd_type");
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            w_GongjiInfo.RegTime = w_dt.parse(w_objNotice.getString("fd_reg_date"));
                        }
                        catch(ParseException e)
                        {
                            w_GongjiInfo.RegTime = new Date();
                        }
                        w_result.Notices.add(w_GongjiInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 105:
            {
                GetVersionResult w_result = new GetVersionResult();
                w_result.version_code = p_jsonResponse.getInt("version_code");
                w_result.version_name = p_jsonResponse.getString("version_name");
                w_result.background_show = p_jsonResponse.getInt("background_show");
                w_result.close_type = p_jsonResponse.getInt("close_type");
                w_result.market_url = p_jsonResponse.getString("market_url");
                w_result.move_url = p_jsonResponse.getString("move_url");
                w_result.toast = p_jsonResponse.getString("toast");
                // time is read with getLong; the other fields are int or string.
                w_result.time = p_jsonResponse.getLong("time");
                w_responseResult = w_result;
                break;
            }
            case 111:
            {
                // Same keys as case 4 minus jewel, ghost, voice_noti and os_type, so those fields
                // keep their UserInfo defaults.
                GetUserInfoResult w_result = new GetUserInfoResult();
                w_result.UserInfo = new UserInfo();
                w_result.UserInfo.UserId = p_jsonResponse.getInt("id");
                w_result.UserInfo.NickName = p_jsonResponse.getString("nickname");
                w_result.UserInfo.Sex = p_jsonResponse.getInt("sex");
                w_result.UserInfo.Age = p_jsonResponse.getInt("age");
                w_result.UserInfo.Motto = p_jsonResponse.getString("motto");
                w_result.UserInfo.Points = p_jsonResponse.getInt("points");
                w_result.UserInfo.Cash = p_jsonResponse.getInt("cash");
                w_result.UserInfo.VideoChatCharge = p_jsonResponse.getInt("videochat_charge");
                w_result.UserInfo.Latitude = (float)p_jsonResponse.getDouble("latitude");
                w_result.UserInfo.Longitude = (float)p_jsonResponse.getDouble("longitude");
                w_result.UserInfo.UserStatus = p_jsonResponse.getInt("status");
                SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    w_result.UserInfo.UserStatusDate = w_dt.parse(p_jsonResponse.getString("status_date"));
                }
                catch(ParseException e)
                {
                    w_result.UserInfo.UserStatusDate = new Date();
                }
                w_result.UserInfo.Busy = p_jsonResponse.getInt("busy");
                w_result.UserInfo.Online = p_jsonResponse.getInt("online");
                w_result.UserInfo.RoomId = p_jsonResponse.getInt("roomid");
                w_result.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
                w_result.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("profile_check");
                w_result.UserInfo.Country = p_jsonResponse.getInt("country");
                w_result.UserInfo.NotifyDVideo = (p_jsonResponse.getInt("video_noti") == 1);
                w_result.UserInfo.NotifyMessage = (p_jsonResponse.getInt("message_noti") == 1);
                w_result.UserInfo.Version = p_jsonResponse.getString("version");
                w_responseResult = w_result;
                break;
            }
            case 113:
            {
                TopicNoticeResult w_result = new TopicNoticeResult();
                w_result.Notices = new ArrayList<TopicNoticeInfo>();

                if (p_jsonResponse.has("notices"))
                {
                    JSONArray w_arrNotices = p_jsonResponse.getJSONArray("notices");
                    for (int i = 0; i < w_arrNotices.length(); i++)
                    {
                        JSONObject w_objNotice = w_arrNotices.getJSONObject(i);
                        TopicNoticeInfo info = new TopicNoticeInfo();
                        // Only content is read from each notice entry.
                        info.content = w_objNotice.getString("content");
                        w_result.Notices.add(info);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 114:
            {
                BoughtPointResult w_result = new BoughtPointResult();
                // Same parsing as case 42.
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.PurchasedPoint = p_jsonResponse.getInt("purchased_point");
                w_responseResult = w_result;
                break;
            }
            case 116:
            {
                GetLogListResult w_result = new GetLogListResult();
                w_result.LogList = new ArrayList<LogInfo>();

                if (p_jsonResponse.has("jewel_list"))
                {
                    JSONArray w_arrAdList = p_jsonResponse.getJSONArray("jewel_list");
                    new SimpleDateFormat("MM/dd HH:mm");
                    for (int i = 0; i < w_arrAdList.length(); i++)
                    {
                        JSONObject w_objLogInfo = (JSONObject)w_arrAdList.get(i);
                        LogInfo w_LogInfo = new LogInfo();
                        w_LogInfo.date = w_objLogInfo.getString("fd_update_date");
                        w_LogInfo.content = w_objLogInfo.getString("fd_reason");
                        w_LogInfo.value = w_objLogInfo.getInt("fd_jewel");
                        w_result.LogList.add(w_LogInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 117:
            {
                TransferCashResult w_result = new TransferCashResult();
                // Jewel and Cash are set; Point stays 0.
                w_result.Jewel = p_jsonResponse.getInt("jewel");
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_responseResult = w_result;
                break;
            }

            case 401:
            {
                GetUserInfoWithDeviceIdResult w_result = new GetUserInfoWithDeviceIdResult();
                w_result.UserInfo = new UserInfo();
                w_result.UserInfo.UserId = p_jsonResponse.getInt("id");
                w_result.UserInfo.NickName = p_jsonResponse.getString("nickname");
                w_result.UserInfo.Sex = p_jsonResponse.getInt("sex");
                w_result.UserInfo.Age = p_jsonResponse.getInt("age");
                w_result.UserInfo.Motto = p_jsonResponse.getString("motto");
                w_result.UserInfo.Points = p_jsonResponse.getInt("points");
                w_result.UserInfo.Cash = p_jsonResponse.getInt("cash");
                w_result.UserInfo.VideoChatCharge = p_jsonResponse.getInt("videochat_charge");
                w_result.UserInfo.Latitude = (float)p_jsonResponse.getDouble("latitude");
                w_result.UserInfo.Longitude = (float)p_jsonResponse.getDouble("longitude");
                w_result.UserInfo.Busy = p_jsonResponse.getInt("busy");
                w_result.UserInfo.RoomId = p_jsonResponse.getInt("roomid");
                // Status goes onto the result itself, not into the nested UserInfo.
                w_result.Status = p_jsonResponse.getInt("status");
                w_result.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
                w_result.UserInfo.Country = p_jsonResponse.getInt("country");
                // The profile check comes from fd_profile_check here, while case 4 reads
                // profile_check.
                w_result.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("fd_profile_check");
                w_result.UserInfo.Ghost = p_jsonResponse.getInt("ghost");
                w_responseResult = w_result;
                break;
            }

            case 120:
            {
                IsAreasUpdatedResult w_result = new IsAreasUpdatedResult();
                // Both keys are required ints.
                w_result.Updated = p_jsonResponse.getInt("updated");
                w_result.FirstAreaId = p_jsonResponse.getInt("first_area_id");

                w_responseResult = w_result;
                break;
            }
            case 124:
            {
                UseResult w_result = new UseResult();
                // Every field is read with getString, including fd_price and fd_sec.
                w_result.name = p_jsonResponse.getString("fd_name");
                w_result.spend_time = p_jsonResponse.getString("fd_spend_time");
                w_result.receive_time = p_jsonResponse.getString("fd_receive_time");
                w_result.price = p_jsonResponse.getString("fd_price");
                w_result.bonus = p_jsonResponse.getString("fd_bonus");
                w_result.sec = p_jsonResponse.getString("fd_sec");
                w_result.limit = p_jsonResponse.getString("fd_limit");
                w_responseResult = w_result;
                break;
            }
            case 122:
            {
                PopupResult w_result = new PopupResult();
                // Without info the result keeps null strings and 0.
                if (p_jsonResponse.has("info"))
                {
                    JSONObject w_info = p_jsonResponse.getJSONObject("info");
                    w_result.content = w_info.getString("fd_content");
                    w_result.link = w_info.getString("fd_link");
                    w_result.show = w_info.getInt("fd_show");
                }
                w_responseResult = w_result;
                break;
            }
            case 121:
            {
                ChargeStatusResult w_result = new ChargeStatusResult();
                if (p_jsonResponse.has("info"))
                {
                    JSONObject w_info = p_jsonResponse.getJSONObject("info");
                    // With info present, a missing fd_status yields an empty link and status 0
                    // instead of failing.
                    if(w_info.has("fd_status"))
                    {
                        w_result.link_url = w_info.getString("fd_link_url");
                        w_result.status = w_info.getInt("fd_status");
                    }
                    else
                    {
                        w_result.link_url = "";
                        w_result.status = 0;
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 118:
            {
                MessageBreakWordResult w_result = new MessageBreakWordResult();
                w_result.BreakWords = new ArrayList<String>();

                if (p_jsonResponse.has("break_words"))
                {
                    JSONArray w_arrWords = p_jsonResponse.getJSONArray("break_words");
                    for (int i = 0; i < w_arrWords.length(); i++)
                    {
                        // Each entry must be an object holding fd_keyword; only that string is
                        // kept.
                        JSONObject w_objWord = w_arrWords.getJSONObject(i);
                        w_result.BreakWords.add(w_objWord.getString("fd_keyword"));
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 112:
            {
                CouponResult w_result = new CouponResult();
                // The point key is stored as coupon_point.
                w_result.coupon_point = p_jsonResponse.getInt("point");
                w_responseResult = w_result;
                break;
            }
            case 123:
            {
                SentMessageWithOutPointsResult w_result = new SentMessageWithOutPointsResult();
                // Case 123 reads the same key as case 35.
                w_result.SenderPoint = p_jsonResponse.getInt("sender_point");
                w_responseResult = w_result;
                break;
            }
            case 128:
            {
                VideoChatFinishedResult w_result = new VideoChatFinishedResult();
                // Only the requester's values are read, as in case 33.
                w_result.RequesterPoint = p_jsonResponse.getInt("requester_point");
                w_result.RequesterCashDiff = p_jsonResponse.getInt("requester_cash_diff");
                w_result.RequesterCash = p_jsonResponse.getInt("requester_cash");
                w_responseResult = w_result;
                break;
            }
            case 129:
            {
                VideoChatFinishedResult w_result = new VideoChatFinishedResult();
                // Same four keys as case 53.
                w_result.RequesterPoint = p_jsonResponse.getInt("requester_point");
                w_result.RequesterCash = p_jsonResponse.getInt("requester_cash");
                w_result.ReceiverPoint = p_jsonResponse.getInt("receiver_point");
                w_result.ReceiverCash = p_jsonResponse.getInt("receiver_cash");
                w_responseResult = w_result;
                break;
            }
            case 141:
            {
                GetUsersResult w_result = new GetUsersResult();
                w_result.Users = new ArrayList<UserInfo>();

                if (p_jsonResponse.has("users"))
                {
                    JSONArray w_arrUsers = p_jsonResponse.getJSONArray("users");
                    for (int i = 0; i < w_arrUsers.length(); i++)
                    {
                        JSONObject w_objUser = (JSONObject)w_arrUsers.get(i);
                        UserInfo w_userInfo = new UserInfo();
                        // Plain keys here, unlike the fd_ keys of cases 63 and 72 that fill the
                        // same result type.
                        w_userInfo.UserId = w_objUser.getInt("id");
                        w_userInfo.NickName = w_objUser.getString("nickname");
                        w_userInfo.Sex = w_objUser.getInt("sex");
                        w_userInfo.Age = w_objUser.getInt("age");
                        w_userInfo.Motto = w_objUser.getString("motto");
                        w_userInfo.VideoChatCharge = w_objUser.getInt("videochat_charge");
                        w_userInfo.Latitude = (float)w_objUser.getDouble("latitude");
                        w_userInfo.Longitude = (float)w_objUser.getDouble("longitude");
                        w_userInfo.Busy = w_objUser.getInt("busy");
                        w_userInfo.Distance = (float)w_objUser.getDouble("distance");
                        w_userInfo.PhotoURL = w_objUser.getString("photo_url");
                        w_userInfo.Country = w_objUser.getInt("country");
                        w_result.Users.add(w_userInfo);
                    }
                }
                w_responseResult = w_result;
                break;
            }
            case 1201:
            {
                IsAreasUpdated2Result w_result = new IsAreasUpdated2Result();
                w_result.Updated = p_jsonResponse.getInt("updated");
                w_result.FirstAreaId = p_jsonResponse.getInt("first_area_id");
                // area_count is the extra key beyond case 120.
                w_result.AreaCount = p_jsonResponse.getInt("area_count");
                w_responseResult = w_result;
                break;
            }
            // Ids without a case leave the result null. A listener for such a request learns only
            // that result_code was 0.
            default:
                break;
        }

        return w_responseResult;
    }


	/**
	 * Logs in by GET (id 1) with a progress dialog. The segments, in order, are device id, adid,
	 * push token, latitude, longitude, version, app type and voice flag. None is URL-encoded, so
	 * they must not contain slashes or other reserved characters.
	 */
	public void login(Context p_context, String p_strDeviceId, String p_strAdid, String p_strGcmToken, float p_fLatitude, float p_fLongitude, String ver, int p_app_type, int p_voice_noti, OnResponseListener p_listener) {		
		try
		{
			// An empty token becomes none so the path never has an empty segment at that position.
			if (p_strGcmToken.isEmpty()) {
				p_strGcmToken = "none";
			}
		}
		catch(Exception e)
		{
			// A null token makes isEmpty throw. The catch only prints it, and the token is then
			// formatted as the text null.
			e.printStackTrace();
		}
		// Example: dev, ad, an empty token, 37.5f, 127.0f, 1.0, 2 and 1 give
		// dev/ad/none/37.500000/127.000000/1.0/2/1. %f always prints six decimals.
		String w_strParams = String.format("%s/%s/%s/%f/%f/%s/%d/%d", p_strDeviceId, p_strAdid, p_strGcmToken, p_fLatitude, p_fLongitude, ver, p_app_type, p_voice_noti);
		doRequest(true, p_context, 1, w_strParams, p_listener);
	}
	
	public void logout(Context p_context, int p_nUserId, String p_strAdid, OnResponseListener p_listener) {		
		// The two trailing 99 segments are fixed, whereas logout_1 sends caller-chosen flags in
		// that place.
		String w_strParams = String.format("%d/%s/%d/%d", p_nUserId, p_strAdid, 99, 99);		
		doRequest(false, p_context, 2, w_strParams, p_listener);
	}

	/**
	 * Logs out quietly through the same server path as logout, with three caller-supplied flags
	 * after user id and adid.
	 */
	public void logout_1(Context p_context, int p_nUserId, String p_strAdid, int p_videoLink, int p_messageLink, int p_voiceLink, OnResponseListener p_listener) {
		String w_strParams = String.format("%d/%s/%d/%d/%d", p_nUserId, p_strAdid, p_videoLink, p_messageLink, p_voiceLink);
		doRequest(false, p_context, 106, w_strParams, p_listener);
	}

	/**
	 * Registers a new user by GET (id 3) with a progress dialog. Free-text values are
	 * percent-encoded, the photo URL is Base64-encoded and then percent-encoded, and the twenty
	 * segments are joined in an order that differs from the parameter order. The device id, adid
	 * and version are not encoded.
	 */
	public void signup(Context p_context, String p_strDeviceId, String p_strAdid, String p_strGcmToken, String p_strPhoneNumber, String p_strNickName, int p_nSex, int p_nAge, String p_strMotto, long p_nVideoChatCharge, float p_fLatitude, float p_fLongitude, String p_nReferrerId, String p_strReferrerPath, String ver, String p_strPhoto, int p_nCountry, int p_video_noti, int p_app_type, String p_phone_info, int p_voice_noti, OnResponseListener p_listener) {
		try
		{
			// Empty token, referrer path and phone info get placeholders (none, null, none) so no
			// segment is empty. A null here throws and skips every encoding step after it.
			if (p_strGcmToken.isEmpty()) {
				p_strGcmToken = "none";
			}
			if (p_strReferrerPath.isEmpty()) {
				p_strReferrerPath = "null";
			}
			if (p_phone_info.isEmpty()) {
				p_phone_info = "none";
			}
			// URLEncoder produces form encoding, so + is replaced with %20 to keep spaces correct
			// in a path.
			p_strGcmToken = URLEncoder.encode(p_strGcmToken, "utf-8").replace("+", "%20");
			p_strPhoneNumber = URLEncoder.encode(p_strPhoneNumber, "utf-8").replace("+", "%20");
			p_strNickName = URLEncoder.encode(p_strNickName, "utf-8").replace("+", "%20");
			p_strMotto = URLEncoder.encode(p_strMotto, "utf-8").replace("+", "%20");
			p_strReferrerPath = URLEncoder.encode(p_strReferrerPath, "utf-8").replace("+", "%20");
			p_nReferrerId = URLEncoder.encode(p_nReferrerId, "utf-8").replace("+", "%20");
			p_phone_info = URLEncoder.encode(p_phone_info, "utf-8").replace("+", "%20");
			// URLEncoder leaves dots alone, so a nickname ending in .. would keep those dots; a
			// space is appended after encoding.
			if (p_strNickName.endsWith(".."))
				p_strNickName = p_strNickName+" ";
		}
		catch (Exception e)
		{
			// If any value is null, encoding stops at that value and every later value in the
			// block is formatted raw.
			e.printStackTrace();
		}

		// This check is outside any try, so p_strPhoto must not be null.
		if (p_strPhoto.isEmpty()) {
			p_strPhoto = "empty";
		}
		String url = p_strPhoto;
		// After the substitution above the photo string is never empty, so this branch always runs
		// and even the placeholder empty is Base64-encoded.
		if (p_strPhoto != null && !p_strPhoto.isEmpty()) {
			// Base64.DEFAULT ends its output with a newline, which the substring drops. Example:
			// ab encodes to YWI= plus a newline, is cut to YWI=, and is then percent-encoded to
			// YWI%3D.
			String w_strBase64ImageFileUrl = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
			String s = w_strBase64ImageFileUrl.substring(0, w_strBase64ImageFileUrl.length() - 1);
			try {
				url = URLEncoder.encode(s, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		// The last six segments run country, video flag, app type, phone info, version, voice
		// flag, which differs from the parameter order; keep both lists aligned when adding a
		// field.
		String w_strParams = String.format("%s/%s/%s/%s/%s/%d/%d/%s/%d/%f/%f/%s/%s/%s/%d/%d/%d/%s/%s/%d", p_strDeviceId, p_strAdid, p_strGcmToken, p_strPhoneNumber, p_strNickName, p_nSex, p_nAge, p_strMotto, p_nVideoChatCharge, p_fLatitude, p_fLongitude, p_nReferrerId, p_strReferrerPath, url, p_nCountry, p_video_noti, p_app_type, p_phone_info, ver, p_voice_noti);
		doRequest(true, p_context, 3, w_strParams, p_listener);
	}
	
	/**
	 * Quiet lookup by numeric id; case 4 parses the reply into GetUserInfoResult.
	 */
	public void getUserInfo(Context p_context, int p_nUserId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d", p_nUserId);
		doRequest(false, p_context, 4, w_strParams, p_listener);
	}

	public void getUserInfofromNickname(Context p_context, String p_Nickname, OnResponseListener p_listener) {
		// A null nickname throws inside the try and leaves this empty. The suffix is then empty,
		// and doRequest calls the bare path with no nickname segment.
		String w_strNickName = "";
		try
		{
			w_strNickName = URLEncoder.encode(p_Nickname, "utf-8").replace("+", "%20");
			if (w_strNickName.endsWith(".."))
				w_strNickName = w_strNickName+" ";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String w_strParams = String.format("%s", w_strNickName);
		doRequest(false, p_context, 111, w_strParams, p_listener);
	}

	/**
	 * Device id, adid and app type go into the path raw. Case 401 parses the reply.
	 */
	public void getUserInfoWithDeviceId(Context p_context, String p_strDeviceId, String p_strAdid, int p_app_type, OnResponseListener p_listener) {		
		String w_strParams = String.format("%s/%s/%d", p_strDeviceId, p_strAdid, p_app_type);
		doRequest(false, p_context, 401, w_strParams, p_listener);		
	}	

	public void setUserInfo(Context p_context, UserInfo p_userInfo, OnResponseListener p_listener) {
		// Both start empty. A null NickName throws before either is encoded, leaving two empty
		// segments in the path.
		String w_strNickName = "";
		String w_strMotto = "";
		try
		{
			w_strNickName = URLEncoder.encode(p_userInfo.NickName, "utf-8").replace("+", "%20");
			if (w_strNickName.endsWith(".."))
				w_strNickName = w_strNickName+" ";
			w_strMotto = URLEncoder.encode(p_userInfo.Motto, "utf-8").replace("+", "%20");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// A null or empty photo URL is formatted as is, giving the text null or an empty segment.
		// Any other value is Base64-encoded with its trailing newline dropped, then
		// percent-encoded.
		String url = p_userInfo.PhotoURL;
		if (p_userInfo.PhotoURL != null && !p_userInfo.PhotoURL.isEmpty()) {
			String w_strBase64ImageFileUrl = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
			String s = w_strBase64ImageFileUrl.substring(0, w_strBase64ImageFileUrl.length() - 1);
			try {
				url = URLEncoder.encode(s, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		// Both booleans are sent as 1 or 0.
		int w_videoNoti = p_userInfo.NotifyDVideo ? 1 : 0;
		int i = p_userInfo.NotifyDVoice ? 1 : 0;
		// The order is user id, nickname, sex, age, motto, video charge, photo, country, video
		// flag, voice flag. The message flag is not sent.
		String w_strParams = String.format("%d/%s/%d/%d/%s/%d/%s/%d/%d/%d", p_userInfo.UserId, w_strNickName, p_userInfo.Sex, p_userInfo.Age, w_strMotto, p_userInfo.VideoChatCharge, url, p_userInfo.Country,w_videoNoti,i);
		doRequest(true, p_context, 5, w_strParams, p_listener);		
	}
	
	public void setUserLocation(Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, String p_sPrmissions, OnResponseListener p_listener) {		
		// The permissions string is appended raw as the last segment.
		String w_strParams = String.format("%d/%f/%f/%s", p_nUserId, p_fLatitude, p_fLongitude,p_sPrmissions);
		doRequest(false, p_context, 7, w_strParams, p_listener);		
	}
	
	public void setBusy(Context p_context, int p_nUserId, int p_nBusy, OnResponseListener p_listener) {		
		// No parse case exists for id 8, so success reaches the listener as null.
		String w_strParams = String.format("%d/%d", p_nUserId, p_nBusy);
		doRequest(false, p_context, 8, w_strParams, p_listener);		
	}	
	public void setBusyTwo(Context p_context, int p_nFromUserId, int p_nToUserId,int p_nBusy, OnResponseListener p_listener) {
		// Sends both user ids before the busy value; like setBusy, success carries a null result.
		String w_strParams = String.format("%d/%d/%d", p_nFromUserId, p_nToUserId, p_nBusy);
		doRequest(false, p_context, 101, w_strParams, p_listener);
	}

	/**
	 * The method shares its name with a private id constant. Inside the body the bare name
	 * resolves to that int field, which becomes the function id.
	 */
	public void f_checkTwoBusyStatus(Context p_context, int p_nFromUserId, int p_nToUserId, OnResponseListener p_listener) {
		String w_strParams = String.format("%d/%d", p_nFromUserId, p_nToUserId);
		doRequest(false, p_context, f_checkTwoBusyStatus, w_strParams, p_listener);
	}

	public void enterRoom(Context p_context, int p_nUserId, int p_nRoomId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%d", p_nUserId, p_nRoomId);
		// Shows a dialog while entering; leaving the room below does not.
		doRequest(true, p_context, 9, w_strParams, p_listener);		
	}
	
	public void leaveRoom(Context p_context, int p_nUserId, int p_nRoomId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%d", p_nUserId, p_nRoomId);
		doRequest(false, p_context, 10, w_strParams, p_listener);		
	}
	
	//p_nUserId is 0 or more, uploads a file for chatting
	//otherwise uploads a file for chatting room
	public boolean uploadFile(Context p_context, final int p_nUserId, String p_strFilePath, final OnResponseListener p_responseListener) {
		// Builds the URL directly instead of going through doRequest, so m_httpClient is neither
		// used nor cancelled here.
		String w_strFuncUrl = null;
		
		if (p_nUserId < 0) {
			// A negative id selects the sign-up upload path (id 83) with no id segment.
			w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(83);  //room file uploading
		} else {
			w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(11);
			// For a non-negative id the id becomes the single path segment after the chat upload
			// path.
			w_strFuncUrl = w_strFuncUrl+"/"+String.valueOf(p_nUserId);
		}
		
		RequestParams w_reqParams = new RequestParams();
		try {
			// RequestParams throws FileNotFoundException for a missing file. The method then
			// returns false before any dialog appears.
			w_reqParams.put("file", new File(p_strFilePath));
		}
		catch (FileNotFoundException e) {
			return false;
		}		
		
		// The dialog is left at its default settings and no cancel listener is attached, so the
		// upload cannot be aborted from it.
		final ProgressDialog w_dlgProgress = ProgressDialog.show(p_context, null,
				p_context.getString(R.string.msg_file_uploading));
		// A private client that is never stored. Later doRequest calls cannot cancel this upload,
		// and this upload does not cancel them.
		AsyncHttpClient w_httpClient = new AsyncHttpClient();
		w_httpClient.post(w_strFuncUrl, w_reqParams, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
				ResponseResult w_result = null;
				
				if(w_dlgProgress != null)
					w_dlgProgress.dismiss();
				
				try {
					int w_nRsCode = p_jsonResponse.getInt("result_code");
					
					if (w_nRsCode == 0) {
						// The same sign test picks the parse id, and both ids give
						// UploadFileResult.
						if (p_nUserId < 0) {
							w_result = Net.this.parseResponse(83, p_jsonResponse);
						} else {
							w_result = Net.this.parseResponse(11, p_jsonResponse);											
						}
						
						if(p_responseListener != null)
							p_responseListener.onSuccess(w_result);
					} else {
						String w_strRsMsg = p_jsonResponse.getString("result_msg");
						if(p_responseListener != null)
							p_responseListener.onFailure(w_strRsMsg);
					}					
				} catch (JSONException e) {
					String w_strRsMsg = p_context.getString(R.string.msg_jsonparse_error);
					if(p_responseListener != null)
						p_responseListener.onFailure(w_strRsMsg);
				}
			}

			@Override
			public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable error, JSONObject response) {
				try
				{
					if(w_dlgProgress != null)
						w_dlgProgress.dismiss();
					
					String w_strRsMsg = p_context.getString(R.string.msg_network_error);
					if(p_responseListener != null)
						p_responseListener.onFailure(w_strRsMsg);
				}
				catch(Exception e)
				{
				}
			}
		});
		// true means only that the upload was queued; its outcome arrives later through the
		// listener.
		return true;
	}

	public void isAreasUpdated(Context p_context, int p_nFirstAreaId, OnResponseListener p_listener) {		
		// Sends the client's current first area id; case 120 answers with an updated flag and the
		// server's first area id.
		String w_strParams = String.format("%d", p_nFirstAreaId);		
		doRequest(false, p_context, 120, w_strParams, p_listener);
	}

	public void isAreasUpdated2(Context p_context, int p_nFirstAreaId, int p_nAreaCount, OnResponseListener p_listener) {
		// The area count is sent as a second segment and echoed back by case 1201.
		String w_strParams = String.format("%d/%d", p_nFirstAreaId, p_nAreaCount);
		doRequest(false, p_context, 1201, w_strParams, p_listener);
	}

	public void getAreas(Context p_context, OnResponseListener p_listener) {		
		// An empty suffix means doRequest calls the bare path.
		doRequest(false, p_context, 12, "", p_listener);
	}
	
	public void getRooms(Context p_context, int p_nAreaId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d", p_nAreaId);		
		doRequest(true, p_context, 13, w_strParams, p_listener);
	}
	
	public void getRoomUsers(boolean p_bShowProgress, Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nRoomId, int p_nType, OnResponseListener p_listener) {		
		// The caller decides whether a dialog is shown; the other list methods here fix that
		// choice.
		String w_strParams = String.format("%d/%f/%f/%d/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nRoomId, p_nType);		
		doRequest(p_bShowProgress, p_context, 14, w_strParams, p_listener);
	}

	public void getUsers(boolean p_bShowProgress, Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude,  String p_strIds, OnResponseListener p_listener) {
		String w_strParams = String.format("%d/%f/%f", p_nUserId, p_fLatitude, p_fLongitude);
		RequestParams w_postParams = new RequestParams();
		// The id list goes in the form body, so it needs no path escaping. User id and coordinates
		// stay in the path.
		w_postParams.put("ids", p_strIds);
		doPostRequest(p_bShowProgress, p_context, 141, w_strParams, w_postParams, p_listener);
	}

	public void createTopic(Context p_context, int p_nUserId, String p_strText, String p_strImageUrl, int p_nType, int category_id, OnResponseListener p_listener) {

		// getBytes runs outside the try, so p_strImageUrl must not be null.
		String w_strBase64ImageFileUrl = Base64.encodeToString(p_strImageUrl.getBytes(), Base64.DEFAULT);
		// Drops the newline that Base64.DEFAULT appends.
		w_strBase64ImageFileUrl = w_strBase64ImageFileUrl.substring(0, w_strBase64ImageFileUrl.length() - 1);
		try {
			// Base64 output can contain +, / and =, which would break the path without
			// percent-encoding.
			w_strBase64ImageFileUrl = URLEncoder.encode(w_strBase64ImageFileUrl, "utf-8");
			// Topic text is encoded with the %20 substitution, and a trailing .. gets a space
			// appended.
			p_strText = URLEncoder.encode(p_strText, "utf-8").replace("+", "%20");
			if (p_strText.endsWith(".."))
				p_strText = p_strText+" ";
		}catch (UnsupportedEncodingException e) {

		}
		String w_strParams = String.format("%d/%s/%s/%d/%d", p_nUserId, p_strText, w_strBase64ImageFileUrl, p_nType, category_id);
		
		doRequest(true, p_context, 15, w_strParams, p_listener);		
	}
	
	public void getBannerList(Context p_context, int type, int sex, int app_type, OnResponseListener p_listener) {
		
		// Type, sex and app type form the path; case 67 parses the banners.
		String w_strParams = String.format("%d/%d/%d", type, sex, app_type);
		
		doRequest(true, p_context, 67, w_strParams, p_listener);		
	}	
	
	public void getTopics(Context p_context, int p_nType, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nDistance, int p_nStart, int p_nCount, int p_nCategoryID, OnResponseListener p_listener) {		
		// Order: type, user id, latitude, longitude, distance, start, count, category.
		String w_strParams = String.format("%d/%d/%f/%f/%d/%d/%d/%d", p_nType, p_nUserId, p_fLatitude, p_fLongitude, p_nDistance, p_nStart, p_nCount, p_nCategoryID);		
		doRequest(true, p_context, 16, w_strParams, p_listener);		
	}
	
	public void getNearUsers(Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nType, OnResponseListener p_listener) {		
		// Parsed by case 17 into GetNearUsersResult.
		String w_strParams = String.format("%d/%f/%f/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nType);		
		doRequest(true, p_context, 17, w_strParams, p_listener);		
	}

	public void getNearUsersPage(Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nType, int p_nStart, int p_nCount, OnResponseListener p_listener) {
		// The concatenated format equals %d/%f/%f/%d/%d/%d; start and count are appended after the
		// unpaged arguments.
		String w_strParams = String.format("%d/%f/%f/%d" + "/" + "%d/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nType, p_nStart, p_nCount);
		doRequest(true, p_context, 171, w_strParams, p_listener);
	}

	public void getMottos(Context p_context, OnResponseListener p_listener) {		
		doRequest(false, p_context, 18, "", p_listener);
	}
	
	public void report(Context p_context, int p_nUserId, int p_nPeerUserId, String p_strContent, int p_nType, int p_nReportType, 
			final OnResponseListener p_responseListener) {
		// Builds the URL directly rather than through doRequest, so this report is not cancelled
		// by other calls.
		String w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(19);
		w_strFuncUrl = w_strFuncUrl+"/"+String.format("%d/%d/%d/%d", p_nUserId, p_nPeerUserId, p_nType, p_nReportType);
		
		RequestParams w_reqParams = new RequestParams();
		// The report text goes in the form body, so it needs no path escaping.
		w_reqParams.put("content", p_strContent);
		
		// A dialog is always shown, whatever the caller's context.
		final ProgressDialog w_dlgProgress = ProgressDialog.show(p_context, null,
				p_context.getString(R.string.msg_please_wait));
		// A private client, never stored in m_httpClient.
		AsyncHttpClient w_httpClient = new AsyncHttpClient();
		w_httpClient.post(w_strFuncUrl, w_reqParams, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {				
				if(w_dlgProgress != null)
					w_dlgProgress.dismiss();
				
				try {
					int w_nRsCode = p_jsonResponse.getInt("result_code");
					
					if (w_nRsCode == 0) {						
						// No parsing is done; success reaches the listener as null.
						if(p_responseListener != null)
							p_responseListener.onSuccess(null);
					} else {
						String w_strRsMsg = p_jsonResponse.getString("result_msg");
						if(p_responseListener != null)
							p_responseListener.onFailure(w_strRsMsg);
					}					
				} catch (JSONException e) {
					String w_strRsMsg = p_context.getString(R.string.msg_jsonparse_error);
					if(p_responseListener != null)
						p_responseListener.onFailure(w_strRsMsg);
				}
			}

			@Override
			public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable error, JSONObject response) {
				try
				{
					if(w_dlgProgress != null)
						w_dlgProgress.dismiss();
					
					String w_strRsMsg = p_context.getString(R.string.msg_network_error);
					if(p_responseListener != null)
						p_responseListener.onFailure(w_strRsMsg);
				}
				catch(Exception e)
				{
				}
			}
		});
	}

	public void createZzalbe(Context context, int userId, String title, String contents, String imageUrl, int category, final OnResponseListener listener) {

		// getBytes is outside the try, so imageUrl must not be null.
		String base64ImageFileUrl = Base64.encodeToString(imageUrl.getBytes(), Base64.DEFAULT);
		// drop the trailing newline added by Base64.DEFAULT
		base64ImageFileUrl = base64ImageFileUrl.substring(0, base64ImageFileUrl.length() - 1);
		try {
			// The Base64 image URL is percent-encoded; title and contents get the %20 substitution
			// and the trailing .. rule.
			base64ImageFileUrl = URLEncoder.encode(base64ImageFileUrl, "utf-8");
			title = URLEncoder.encode(title, "utf-8").replace("+", "%20");
			contents = URLEncoder.encode(contents, "utf-8").replace("+", "%20");
			if (title.endsWith("..")) title = title + " ";
			if (contents.endsWith("..")) contents = contents + " ";
		} catch (UnsupportedEncodingException e) {
			// ignore
		}
		String params = String.format("%d/%s/%s/%s/%d", userId, title, contents, base64ImageFileUrl, category);
		doRequest(true, context, 20, params, listener);
	}

	public void getZzalbes(Context context, int userId, int category, float latitude, float longitude, int start, int count, OnResponseListener listener) {
		// Order: user id, category, latitude, longitude, start, count; case 21 parses the list.
		String params = String.format("%d/%d/%f/%f/%d/%d", userId, category, latitude, longitude, start, count);
		doRequest(true, context, 21, params, listener);
	}

	public void getZzalbeContent(Context context, int userId, int zzalbeId, OnResponseListener listener) {
		// Case 22 returns the body text and this user's recommend status.
		String params = String.format("%d/%d", userId, zzalbeId);
		doRequest(true, context, 22, params, listener);
	}

	public void getZzalbeComments(Context context, int user_id, int zzalbeId, float latitude, float longitude, OnResponseListener listener) {
		// Case 23 parses the comments, each with its author in a nested UserInfo.
		String params = String.format("%d/%d/%f/%f", user_id, zzalbeId, latitude, longitude);
		doRequest(true, context, 23, params, listener);
	}

	public void recommendZzalbe(Context context, int userId, int ownerId, int zzalbeId, OnResponseListener listener) {
		// Case 24 returns the new recommend count.
		String params = String.format("%d/%d/%d", userId, ownerId, zzalbeId);
		doRequest(true, context, 24, params, listener);
	}

	public void writeZzalbeComment(Context context, int userId, int zzalbeId, String comment, final OnResponseListener listener) {
		try {
			// The comment is encoded and may gain a trailing space. Id 25 has no parse case, so
			// success yields null.
			comment = URLEncoder.encode(comment, "utf-8").replace("+", "%20");
			if (comment.endsWith("..")) comment = comment + " ";
		} catch (UnsupportedEncodingException e) {
			// ignore
		}
		String params = String.format("%d/%d/%s", userId, zzalbeId, comment);
		doRequest(true, context, 25, params, listener);
	}

	/**
	 * Latitude and longitude come first, then gender; case 27 parses the reply.
	 */
	public void getWeekRankingList(Context context, float latitude, float longitude, int gender, OnResponseListener listener) {
		// 7일주기 랭킹목록을 얻는다.
		String params = String.format("%f/%f/%d", latitude, longitude, gender);
		doRequest(true, context, 27, params, listener);
	}

	/**
	 * Same argument order as the weekly list; case 28 parses it.
	 */
	public void getDayRankingList(Context context, float latitude, float longitude, int gender, OnResponseListener listener) {
		// 1일주기 랭킹목록을 얻는다.
		String params = String.format("%f/%f/%d", latitude, longitude, gender);
		doRequest(true, context, 28, params, listener);
	}
	
	/**
	 * Same argument order again; case 79 parses it.
	 */
	public void getMonthRankingList(Context context, float latitude, float longitude, int gender, OnResponseListener listener) {
		// 1달주기 랭킹목록을 얻는다.
		String params = String.format("%f/%f/%d", latitude, longitude, gender);
		doRequest(true, context, 79, params, listener);
	}
	
	/**
	 * No dialog is shown. Case 80 returns the day, week and month lists together.
	 */
	public void getTopRankList(Context context, float latitude, float longitude, int type, OnResponseListener listener) {
		// Top Rank를 얻는다.
		String params = String.format("%f/%f/%d", latitude, longitude, type);
		doRequest(false, context, 80, params, listener);
	}

	/**
	 * The null suffix makes doRequest call the bare path.
	 */
	public void getProfileUpdateCharge(Context context, OnResponseListener listener) {
		// 프로필갱신요금을 얻는다.
		doRequest(true, context, 29, null, listener);
	}

	/**
	 * Case 68 parses the notices.
	 */
	public void getNotice(Context context, int appType, OnResponseListener listener) {
		String params = String.format("%d", appType);
		doRequest(true, context, 68, params, listener);
	}

    /**
     * Parsed by case 103, which is identical to case 68.
     */
    public void getLiveNotices(Context context, int appType, OnResponseListener listener) {
		String params = String.format("%d", appType);
		doRequest(true, context, 103, params, listener);
    }


    /**
     * Parsed by case 97, identical to case 68. The caller chooses whether a dialog is shown.
     */
    public void getNoticeAll(Context context, int appType, boolean showLoading, OnResponseListener listener) {
		String params = String.format("%d", appType);
		doRequest(showLoading, context, 97, params, listener);
	}

    public void getEventList(Context context, int app_type, int user_id, boolean showLoading, OnResponseListener listener) {
        // Case 91 parses the events.
        String params = String.format("%d/%d", app_type, user_id);
        doRequest(showLoading, context, 91, params, listener);
    }

	public void getUserCash(Context context, int userId, OnResponseListener listener) {
		// Case 30 returns the cash balance.
		String params = String.format("%d", userId);
		doRequest(true, context, 30, params, listener);
	}

	public void sendPushMessage(Context context, int peerId, int messageId, String message, OnResponseListener listener) {
		try {
			// The message is encoded, but unlike most text senders here no space is appended for a
			// trailing dot pair.
			message = URLEncoder.encode(message, "utf-8").replace("+", "%20");
		}catch (Exception e){
			e.printStackTrace();
		}
		String params = String.format("%d/%d/%s", peerId, messageId, message);
		doRequest(false, context, 31, params, listener);
	}

	public void appInstalledWithReferrer(Context context, int referUserId, OnResponseListener listener) {
		// A single numeric segment; case 32 returns cash.
		String params = String.valueOf(referUserId);
		doRequest(false, context, 32, params, listener);
	}

	public void videoChatFinished(Context context, String time, int userId, int peerId, int sec, OnResponseListener listener) {
		// The time string is appended raw, before the two user ids and the seconds count.
		String params = String.format("%s/%d/%d/%d", time, userId, peerId, sec);
		doRequest(true, context, 33, params, listener);
	}

	public void voiceChatFinished(Context context, String time, int userId, int peerId, int sec, OnResponseListener listener) {
		// Same layout as videoChatFinished; case 128 parses the reply.
		String params = String.format("%s/%d/%d/%d", time, userId, peerId, sec);
		doRequest(true, context, 128, params, listener);
	}

	/**
	 * The null suffix calls the bare path; case 34 returns the charge.
	 */
	public void getVideoChatBaseCharge(Context context, OnResponseListener listener) {
		//영상채팅요금을 얻는다.
		doRequest(true, context, 34, null, listener);
	}

	public void sentMessageWithPoints(Context context, int userId, int peerId, String message, OnResponseListener listener) {
		Util.getTimeExpressionFull_2(new Date());
		try {
			message = URLEncoder.encode(message, "utf-8").replace("+", "%20");
			if (message.endsWith("..")) message = message + " ";
		} catch (UnsupportedEncodingException e) {
			// ignore
		}
		// The peer id comes after the message, not next to the user id.
		String params = String.format("%d/%s/%d", userId, message, peerId);
		doRequest(true, context, 35, params, listener);
	}

	public void sentMessageWithOutPoints(Context context, int userId, int peerId, String message, OnResponseListener listener) {
		Util.getTimeExpressionFull_2(new Date());
		try {
			message = URLEncoder.encode(message, "utf-8").replace("+", "%20");
			if (message.endsWith("..")) message = message + " ";
		} catch (UnsupportedEncodingException e) {
			// ignore
		}
		String params = String.format("%d/%s/%d", userId, message, peerId);
		// Same layout as the paid variant, but quiet; case 123 parses the reply.
		doRequest(false, context, 123, params, listener);
	}

	public void isBlocked(Context context, int blockedUserId, OnResponseListener listener) {
		// Id 36 has no parse case, so success yields null.
		String params = String.format("%d", blockedUserId);
		doRequest(true, context, 36, params, listener);
	}

	public void addedFriend(Context context, int friendshipRequesterUserId, int friendshipAccepterUserId, OnResponseListener listener) {
		// Requester id, then accepter id. Success yields null.
		String params = String.format("%d/%d", friendshipRequesterUserId, friendshipAccepterUserId);
		doRequest(true, context, 37, params, listener);
	}

	public void chatRequestAccepted(Context context, int chatRequesterUserId, OnResponseListener listener) {
		// Quiet, and success yields null.
		String params = String.format("%d", chatRequesterUserId);
		doRequest(false, context, 38, params, listener);
	}

	public void chatRequestReceived(Context context, int receiverUserId, OnResponseListener listener) {
		String params = String.format("%d", receiverUserId);
		doRequest(false, context, 39, params, listener);
	}

	public void checkIn(Context context, int userId, OnResponseListener listener) {
		// Case 40 returns the user's points after check-in.
		String params = String.format("%d", userId);
		doRequest(true, context, 40, params, listener);
	}

	public void getCheckInPointConst(Context context, OnResponseListener listener) {
		// No suffix; case 41 returns the check-in and referrer amounts.
		doRequest(true, context, 41, null, listener);
	}

	public void boughtPoint(Context context, int buyerUserId, String purchaseData, String signature, OnResponseListener listener) {
		try{
			purchaseData =   URLEncoder.encode(purchaseData , "utf-8").replace("+", "%20");
			signature =   URLEncoder.encode(signature , "utf-8").replace("+", "%20");
		}catch(Exception e){
			e.printStackTrace();
		}

		// Only the buyer id goes into the path.
		String strParams = String.format("%d", buyerUserId);

		RequestParams postParams = new RequestParams();
		// Purchase data and signature travel in the form body, posted through doPostRequest.
		postParams.put("PurchaseData", purchaseData);
		postParams.put("DataSignature", signature);

		doPostRequest(true, context, 42, strParams, postParams, listener);
	}

	public void transferCash(Context context, int userId, int applyId, OnResponseListener listener) {
		// Case 43 returns point and cash after the transfer.
		String params = String.format("%d/%d", userId, applyId);
		doRequest(true, context, 43, params, listener);
	}

	public void getProfileInfo(Context context, int guestUserId, OnResponseListener listener) {
		// Case 44 returns balances, charges and the guest's profile.
		String params = String.format("%d", guestUserId);
		doRequest(true, context, 44, params, listener);
	}

	public void deleteTopic(Context context, int userId, int topicId, OnResponseListener listener) {
		// 게시글 삭제
		String params = String.format("%d/%d", userId, topicId);
		// Quiet. Id 45 has no parse case, so success yields null.
		doRequest(false, context, 45, params, listener);
	}

	public void deleteZzalbe(Context context, int userId, int zzalbeId, OnResponseListener listener) {
		// 짤베 삭제
		String params = String.format("%d/%d", userId, zzalbeId);
		// Quiet, and success yields null.
		doRequest(false, context, 46, params, listener);
	}

	public void requestRefund(Context context, int userId, String name, String residentNumber,
							  String phoneNumber, String address, String company, String bank, String account,
							  int payment, int realMoney, int point, int app_type, OnResponseListener listener) {
		try {
			// Only name, address and company are percent-encoded.
			name = URLEncoder.encode(name, "utf-8").replace("+", "%20");
			address = URLEncoder.encode(address, "utf-8").replace("+", "%20");
			company = URLEncoder.encode(company, "utf-8").replace("+", "%20");
			if (name.endsWith("..")) name = name + " ";
			if (address.endsWith("..")) address = address + " ";
			if (company.endsWith("..")) company = company + " ";
		} catch (UnsupportedEncodingException e) {
			// ignore
		}

		// residentNumber, phoneNumber, bank and account go in unencoded, so they must be free of
		// slashes and other reserved characters. Four integers follow.
		String params = String.format("%d/%s/%s/%s/%s/%s/%s/%s/%d/%d/%d/%d", userId, name, residentNumber, phoneNumber, address, company, bank, account, payment, realMoney, point, app_type);
		doRequest(true, context, 47, params, listener);
	}

	/**
	 * No suffix; case 48 returns the message charge.
	 */
	public void getMessageCharge(Context context, OnResponseListener listener) {
		//채팅메세지요금을 얻는다.
		doRequest(true, context, 48, null, listener);
	}

	public void deleteZzalbeComment(Context context, int userId, int zzalbeId, int commentId, OnResponseListener listener) {
		// 짤베댓글삭제
		String params = String.format("%d/%d/%d", userId, zzalbeId, commentId);
		// User, post and comment ids in that order. Success yields null.
		doRequest(false, context, 49, params, listener);
	}

	public void getReferrerPointConst(Context context, OnResponseListener listener) {
		// No suffix; case 50 returns the point constant.
		doRequest(true, context, 50, null, listener);
	}

	/**
	 * Quiet, no suffix; case 51 parses the ad list.
	 */
	public void getInAppAdvertisement(Context context, OnResponseListener listener) {
		// 인앱광고를 얻는다.
		doRequest(false, context, 51, null, listener);
	}

	public void getVideoLog(Context context, String time, String user1, String user2, OnResponseListener listener) {
		// All three strings are appended raw; case 52 returns the room id as text.
		String params = String.format("%s/%s/%s", time, user1, user2);
		doRequest(true, context, 52, params, listener);
	}

	public void getVideoEndLog(Context context, String time, String user1, String user2, int point, OnResponseListener listener) {
		// Case 53 returns both parties' point and cash.
		String params = String.format("%s/%s/%s/%d", time, user1, user2, point);
		doRequest(true, context, 53, params, listener);
	}
	
	public void getVoiceEndLog(Context context, String time, String user1, String user2, int point, OnResponseListener listener) {
		// Same layout as getVideoEndLog; case 129 parses the reply.
		String params = String.format("%s/%s/%s/%d", time, user1, user2, point);
		doRequest(true, context, 129, params, listener);
	}

	public void getReceiverVideoEndLog(Context context, String time, String user1, String user2, int point, OnResponseListener listener) {
		//수신자 동영상채팅종료기록얻기
		String params = String.format("%s/%s/%s/%d", time, user1, user2, point);
		doRequest(true, context, 96, params, listener);
	}

	public void getVideoPoint(Context context, int user1, int user2, OnResponseListener listener) {
		// Case 54 returns the point and a room id string.
		String params = String.format("%d/%d", user1, user2);
		doRequest(true, context, 54, params, listener);
	}

	public void getIpPort(Context context, OnResponseListener listener) {
		// Quiet, no suffix; case 55 returns ip and port.
		doRequest(false, context, 55, null, listener);
	}

	public void isGamehon(Context context, int user_id, String phone, OnResponseListener listener) {
		// The phone string is appended raw; case 56 parses the reply.
		String params = String.format("%d/%s", user_id, phone);
		doRequest(false, context, 56, params, listener);
	}

	public void setGamehon(Context context, int user_id, String phone, String device, String hon_id, String hon_pw, OnResponseListener listener) {
		// All string arguments go into the path raw; case 57 parses the reply like case 56.
		String params = String.format("%d/%s/%s/%s/%s", user_id, phone, device, hon_id, hon_pw);
		doRequest(false, context, 57, params, listener);
	}

	public void setGamehonChange(Context context, int user_id, String phone, int ChangePoint, OnResponseListener listener) {
		// Case 58 returns the points after the change.
		String params = String.format("%d/%s/%d", user_id, phone, ChangePoint);
		doRequest(false, context, 58, params, listener);
	}

	public void registerDirect(Context context, int user_id, String name, String phone, String money, final OnResponseListener listener) {

		// Only the user id is in the path. Name, phone and money go raw into the form body.
		String strParams = String.format("%d", user_id);

		RequestParams postParams = new RequestParams();
		postParams.put("name", name);
		postParams.put("phone", phone);
		postParams.put("money", money);

		doPostRequest(true, context, 59, strParams, postParams, listener);

	}

	public void getPointList(Context context, int userId, int sort, int start, int count, OnResponseListener listener) {
		// Case 60 parses the point log; sort, start and count follow the user id.
		String params = String.format("%d/%d/%d/%d", userId, sort, start, count);
		doRequest(false, context, 60, params, listener);
	}

	public void getCashList(Context context, int userId, int sort, int start, int count, OnResponseListener listener) {
		// Case 61 parses the cash log with the same paging layout.
		String params = String.format("%d/%d/%d/%d", userId, sort, start, count);
		doRequest(false, context, 61, params, listener);
	}

	public void getJewelList(Context context, int userId, int sort, int start, int count, OnResponseListener listener) {
		// Case 116 parses the jewel log with the same paging layout.
		String params = String.format("%d/%d/%d/%d", userId, sort, start, count);
		doRequest(false, context, 116, params, listener);
	}

	public void getAiRoom(Context context, int user_id, OnResponseListener listener) {
		// Case 62 returns the AI partner's id and room details.
		String params = String.format("%d", user_id);
		doRequest(false, context, 62, params, listener);
	}

	public void getRecomentUserList(Context context, int gender, int sort, int last_id, int user_id, float lat, float lng, OnResponseListener listener) {
		// Order: gender, sort, last_id, user id, latitude, longitude; case 63 parses the users.
		String params = String.format("%d/%d/%d/%d/%f/%f", gender, sort, last_id, user_id, lat, lng);
		doRequest(true, context, 63, params, listener);
	}

    /**
     * Sends sender and receiver ids quietly; case 64 returns flag.
     */
    public void videoChatStared(Context p_context, int sendID, int recivedID, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", sendID, recivedID);

        int w_nFuncId = 64;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }


    /**
     * An empty suffix calls the bare path; case 65 parses the categories.
     */
    public void getTopicsCategoryList(Context p_context, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = "";

        int w_nFuncId = 65;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 66 returns the clicked user's id and click count.
     */
    public void clickUser(Context p_context, int userID, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userID);

        int w_nFuncId = 66;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 69 returns the resulting like status.
     */
    public void setLike(Context p_context, int fromUserId, int toUserId, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", fromUserId, toUserId);

        int w_nFuncId = 69;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }
    /**
     * Case 70 parses the likes, each with the liker's profile.
     */
    public void getLikes(Context p_context, int userId, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%f/%f", userId, p_fLatitude, p_fLongitude);

        int w_nFuncId = 70;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 71 returns a status.
     */
    public void setRank(Context p_context, int fromUserId, int toUserId, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", fromUserId, toUserId);

        int w_nFuncId = 71;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 84 returns count.
     */
    public void getRankCount(Context p_context, int toUserId, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", toUserId);

        int w_nFuncId = 84;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Kind first, then coordinates; case 72 parses the users.
     */
    public void getRealTimeRecommends(Context p_context, int p_kind, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%f/%f", p_kind, p_fLatitude, p_fLongitude);

        int w_nFuncId = 72;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Id 73 has no parse case, so success yields null.
     */
    public void likeDel(Context p_context, int p_likeid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", p_likeid);

        int w_nFuncId = 73;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 75 returns status.
     */
    public void getLikeNotiStatus(Context p_context, int userId, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userId);

        int w_nFuncId = 75;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * No parse case; success yields null.
     */
    public void setLikeNotiStatus(Context p_context, int userId, int status, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userId, status);

        int w_nFuncId = 74;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }


    /**
     * No parse case; success yields null.
     */
    public void setPhotoEventShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 76;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 77 returns the stored time, or the current time if it is malformed.
     */
    public void getPhotoEventShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 77;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Order: sender, receiver, amount, type. Id 78 has no parse case.
     */
    public void sendPoint(Context p_context, int from_userid, int to_userid, int point, int type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d/%d/%d", from_userid, to_userid, point, type);

        int w_nFuncId = 78;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Same layout as sendPoint. Id 115 has no parse case.
     */
    public void sendJewel(Context p_context, int from_userid, int to_userid, int jewel, int type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d/%d/%d", from_userid, to_userid, jewel, type);

        int w_nFuncId = 115;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 81 returns the stored time.
     */
    public void getRankEventShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 81;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * No parse case; success yields null.
     */
    public void setRankEventShow(Context p_context, int userid, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d", userid);

        int w_nFuncId = 82;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 117 returns jewel and cash.
     */
    public void transJewelToCash(Context p_context, int userid, int jewel, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userid, jewel);

        int w_nFuncId = 117;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 85 returns point and cash.
     */
    public void transPointToCash(Context p_context, int userid, int point, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userid, point);

        int w_nFuncId = 85;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 86 returns point and cash.
     */
    public void transCashToPoint(Context p_context, int userid, int cash, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userid, cash);

        int w_nFuncId = 86;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * Case 87 parses the refund list.
     */
    public void getRefundList(Context p_context, int userid, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        String w_strParams = String.format("%d/%d", userid, p_app_type);

        int w_nFuncId = 87;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    /**
     * No parse case; success yields null.
     */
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
            // The nickname gets the %20 substitution and the trailing .. rule before being placed
            // between the user id and sex.
            p_nickname = URLEncoder.encode(p_nickname, "utf-8").replace("+", "%20");
            if (p_nickname.endsWith(".."))
                p_nickname += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%s/%d/%d", userid, p_nickname, p_sex, p_app_type);

        int w_nFuncId = 89;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getRecommendsPhoto(Context p_context, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        // Two coordinates only; case 90 parses the photo list.
        String w_strParams = String.format("%f/%f", p_fLatitude, p_fLongitude);

        int w_nFuncId = 90;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }


    public void getQAList(Context p_context, int p_kind, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        // Case 92 parses the question list for this kind.
        String w_strParams = String.format("%d", p_kind);

        int w_nFuncId = 92;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void sendQA(Context p_context, int p_user_id, String p_email, int p_kind, String p_question, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        try {
            // Question and email are encoded. Only the question gets the trailing-space rule,
            // since it is the last segment.
            p_question = URLEncoder.encode(p_question, "utf-8").replace("+", "%20");
            p_email = URLEncoder.encode(p_email, "utf-8").replace("+", "%20");
            if (p_question.endsWith(".."))
                p_question += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%s/%d/%s",  p_user_id, p_email, p_kind, p_question);

        int w_nFuncId = 93;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getLikedMeUserList(Context p_context, int p_user_id, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        // Case 94 parses the users from liked_users.
        String w_strParams = String.format("%d/%f/%f", p_user_id, p_fLatitude, p_fLongitude);

        int w_nFuncId = 94;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getTopicBanner(Context p_context, int p_app_type, int p_sex, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        // Case 95 parses the banners.
        String w_strParams = String.format("%d/%d", p_app_type, p_sex);

        int w_nFuncId = 95;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void checkMessageKeyword(Context p_context, String p_msg, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;

        try {
            // The message is encoded as the only segment. Id 98 has no parse case, so the listener
            // learns only whether result_code was 0.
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
        // Case 99 returns both statuses and dates.
        String w_strParams = String.format("%d/%d", p_sender, p_receiver);
        int w_nFuncId = 99;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void saveChatLog(Context p_context, int p_user_id, int p_peer_user_id, String p_content, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            // The content is the last segment. Id 100 has no parse case.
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
            // The info string is encoded. Id 104 has no parse case.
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
        // The OS goes first and the app type last, unlike the parameter order. The package name is
        // appended raw.
        String w_strParams = String.format("%d/%s/%d/%d", p_os, p_package, p_user_id, p_app_type);
        int w_nFuncId = 105;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setPointLog(Context p_context, String p_time, int p_user_id, String p_title, int p_point, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            // The title is encoded while the time string stays raw. Id 107 has no parse case.
            p_title = URLEncoder.encode(p_title, "utf-8").replace("+", "%20");
            if (p_title.endsWith(".."))
                p_title += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%s/%d/%s/%d", p_time, p_user_id, p_title, p_point);
        int w_nFuncId = 107;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void setCashLog(Context p_context, String p_time, int p_user_id, String p_title, int p_cash, OnResponseListener p_listener) {
        boolean w_bShowProgressDialog = false;
        try {
            // Same layout as setPointLog. Id 108 has no parse case.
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
            // Same layout. Id 127 has no parse case.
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
            // Same layout. Id 126 has no parse case.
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
            // The message is encoded and placed after the user id. No parse case.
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
        // room_id must contain at least four underscore-separated parts, or indexing throws
        // ArrayIndexOutOfBoundsException.
        String[] videoLog = room_id.split("_");
        // Parts 1 to 3 are kept after a fixed prefix, and part 0 and anything past part 3 are
        // dropped. Example: a_1_2_3 yields the prefix followed by 1_2_3.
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
        // Same four-part requirement as sendVideo.
        String[] voiceLog = room_id.split("_");
        // Rebuilt the same way as in sendVideo.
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
            // The coupon is encoded; case 112 returns its point value.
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
        // Case 113 parses the topic notices.
        String w_strParams = String.format("%d", p_app_type);
        int w_nFuncId = 113;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void boughtPoint_onestore(Context p_context, int p_user_id, String p_order_id, String p_product_id, String p_purchase_id, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        try {
            // All three ids are encoded and each gets the trailing .. rule.
            p_order_id = URLEncoder.encode(p_order_id, "utf-8").replace("+", "%20");
            p_product_id = URLEncoder.encode(p_product_id, "utf-8").replace("+", "%20");
            p_purchase_id = URLEncoder.encode(p_purchase_id, "utf-8").replace("+", "%20");
            if (p_order_id.endsWith(".."))
                p_order_id += " ";
            if (p_product_id.endsWith(".."))
                p_product_id += " ";
            if (p_purchase_id.endsWith(".."))
                p_purchase_id += " ";
        } catch (UnsupportedEncodingException e) {
        }
        String w_strParams = String.format("%d/%s/%s/%s",  p_user_id, p_order_id, p_product_id, p_purchase_id);

        int w_nFuncId = 114;
        // Case 114 parses the reply like case 42.
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getMessageBreakKeyword(Context p_context, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        // A null suffix calls the bare path, with a dialog. Case 118 parses the keywords.
        String w_strParams = null;
        int w_nFuncId = 118;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void boughtPoint_check(Context p_context, int p_user_id, String p_phone_number, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = true;
        try {
            // The phone number is encoded. Id 119 has no parse case.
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
        // Case 121 parses the reply into ChargeStatusResult.
        String w_strParams = String.format("%d/%s/%d",  p_user_id, p_nickname, p_app_type);

        int w_nFuncId = 121;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getPopupInfo(Context p_context, int p_user_id, int p_sex, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;
        // Case 122 parses the popup info.
        String w_strParams = String.format("%d/%d/%d",  p_user_id, p_sex, p_app_type);
        int w_nFuncId = 122;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

    public void getUseInfo(Context p_context, int p_user_id, int p_app_type, OnResponseListener p_listener)
    {
        boolean w_bShowProgressDialog = false;
        // Case 124 parses the usage info as strings.
        String w_strParams = String.format("%d/%d",  p_user_id, p_app_type);
        int w_nFuncId = 124;
        doRequest(w_bShowProgressDialog, p_context, w_nFuncId, w_strParams, p_listener);
    }

//------------------------------------------------------------------------------------------------

    public static class SignupResult extends ResponseResult {

        /**
         * Filled by case 3. ReferrerName and ReferrerPaidPoint are the only fields with fallbacks,
         * an empty string and 0, when the reply lacks them.
         */
        public int UserId;
        public String Nickname;
        public int Sex;
        public String ReferrerName;
        public int ReferrerPaidPoint;
        public int Points;

        public int BannerAd;
        public int ExitAd;
        public int ZzalAdInterval;
        public int ZzalAdInterval2;
    }

    /**
     * Filled by case 1. StatusTime falls back to the current time when malformed, and every other
     * field is a required key.
     */
    public static class LoginResult extends ResponseResult {

        public int UserId;
        public int Status;
        public int Points;
        public int Cash;
        public int Jewel;
        public int Ghost;
        public Date StatusTime;

        public int BannerAd;
        public int ExitAd;
        public int ZzalAdInterval;
        public int ZzalAdInterval2;

        public int CaulyBanerCount;

        public int likeAlarmDiff;
    }
    /**
     * Shared by cases 4 and 111. Case 111 leaves jewel, ghost, os type and the voice flag unset.
     */
    public static class GetUserInfoResult extends ResponseResult {

        public UserInfo UserInfo;
    }
    /**
     * Filled by case 401. Status here comes from the reply's top-level status key.
     */
    public static class GetUserInfoWithDeviceIdResult extends ResponseResult {

        public int Status;
        public UserInfo UserInfo;
    }
    /**
     * Case 5 returns points and nickname after the update.
     */
    public static class SetUserInfoResult extends ResponseResult {

        public int Points;
        public String Nickname;
    }
    /**
     * Filled by cases 11 and 83 from file_url.
     */
    public static class UploadFileResult extends ResponseResult {

        public String FileUrl;
    }
    /**
     * Case 120 reads updated and first_area_id.
     */
    public static class IsAreasUpdatedResult extends ResponseResult{

        public int Updated;
        public int FirstAreaId;
    }
    /**
     * Case 1201 adds area_count to the two fields of case 120.
     */
    public static class IsAreasUpdated2Result extends ResponseResult {

        public int Updated;
        public int FirstAreaId;
        public int AreaCount;
    }
    public static class GetAreasResult extends ResponseResult {

        /**
         * Case 12 reads id and name per area.
         */
        public ArrayList<AreaInfo> Areas;
    }
    public static class GetRoomsResult extends ResponseResult {

        /**
         * Case 13 reads id, areaid, name and number per room.
         */
        public ArrayList<RoomInfo> Rooms;
    }

    public static class GetRoomUsersResult extends ResponseResult {

        /**
         * Case 14 reads the users of a room, including distance.
         */
        public ArrayList<UserInfo> Users;
    }


    public static class GetUsersResult extends ResponseResult {

        /**
         * Filled by cases 63, 72 and 141, each with its own key names and field subset.
         */
        public ArrayList<UserInfo> Users;
    }
    public static class CreateTopicResult extends ResponseResult {

        /**
         * Case 15 reads topicid and point, plus paid_points when present.
         */
        public int TopicId;
        public int Point;
        public int PaidPoint;
    }
    public static class GetTopicsResult extends ResponseResult {

        /**
         * Case 16 fills each topic together with its author's UserInfo.
         */
        public ArrayList<TopicInfo> Topics;
    }
    public static class GetLikedMeResult extends ResponseResult {

        /**
         * Case 94 fills this from liked_users.
         */
        public ArrayList<UserInfo> Users;
    }
    public static class GetLikesResult extends ResponseResult {

        /**
         * Case 70 fills this, one entry per like.
         */
        public ArrayList<LikeInfo> Likes;
    }
    public static class GetBannerResult extends ResponseResult {

        /**
         * Case 67 fills this from banners.
         */
        public ArrayList<BannerInfo> Banners;
    }
    public static class GetNearUsersResult extends ResponseResult {

        /**
         * Filled by both near-user cases, 17 and 171.
         */
        public ArrayList<UserInfo> Users;
    }
    public static class GetMottosResult extends ResponseResult {

        /**
         * Case 18 fills this; each element is kept as its string form.
         */
        public ArrayList<String> Mottos;
    }
    public static class CreateZzalbeResult extends ResponseResult {

        /**
         * Case 20 reads id, point and the two optional paid fields.
         */
        public int ZzalbeId;
        public int Point;
        public int PaidPoint;
        public int IsPaidPoint;
    }
    public static class GetZzalbesResult extends ResponseResult {

        /**
         * Filled by cases 21 and 90 with the same parsing.
         */
        public ArrayList<ZzalInfo> Zzalbes;
    }
    public static class GetZzalbeContentResult extends ResponseResult {

        /**
         * Case 22 reads content and recommend_status.
         */
        public String Content;
        public int RecommendStatus;
    }
    public static class GetZzalbeCommentsResult extends ResponseResult {

        /**
         * Case 23 fills this from comments.
         */
        public ArrayList<ZzalbeCommentInfo> Comments;
    }
    public static class RecommendZzalbeResult extends ResponseResult {

        /**
         * Case 24 reads recommends.
         */
        public int Recommends;
    }
    public static class GetWeekRankingListResult extends ResponseResult {

        /**
         * Case 27 fills this.
         */
        public ArrayList<UserInfo> Users;
    }
    public static class GetDayRankingListResult extends ResponseResult {

        /**
         * Case 28 fills this, including notification flags.
         */
        public ArrayList<UserInfo> Users;
    }
    public static class GetMonthRankingListResult extends ResponseResult {

        /**
         * Case 79 fills this.
         */
        public ArrayList<UserInfo> Users;
    }
    public static class GetTopRankingListResult extends ResponseResult {

        /**
         * Case 80 creates all three lists, each empty when its key is missing.
         */
        public ArrayList<UserInfo> DayUsers;
        public ArrayList<UserInfo> WeekUsers;
        public ArrayList<UserInfo> MonthUsers;
    }
    public static class GetProfileUpdateChargeResult extends ResponseResult {

        /**
         * Case 29 reads charge.
         */
        public int Charge;
    }
    public static class GetNoticeResult extends ResponseResult {

        /**
         * Shared by cases 68, 97 and 103, which parse notices identically.
         */
        public ArrayList<GongjiInfo> Notices;
    }
}

package com.dalvolor.talk.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvolor.talk.R;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps numeric function ids to server paths, sends them with AsyncHttpClient and reports the JSON
 * replies through OnResponseListener. Each instance runs one request at a time.
 */
public class Net {
    /**
     * Request ids, used as keys into m_mapFuncInfo. Each must differ from the others. They need
     * not be contiguous or in order, and some sit far outside the main range.
     */
    private static final int f_login = 1;
    private static final int f_logout = 2;
    private static final int f_logout_1 = 106;
    private static final int f_signup = 3;
    private static final int f_getUserInfo = 4;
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
    private static final int f_getUsers = 141;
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
    private static final int f_isAreasUpdated2 = 1201;
    private static final int f_getChargeStatus = 121;
    private static final int f_getPopupInfo = 122;
    private static final int f_getUseInfo = 124;
    private static final int f_sendVoice = 125;
    //음성채팅 로그
    private static final int f_setVoicePointLog = 126;
    private static final int f_setVoiceCashLog = 127;
    private static final int f_voiceChatFinished = 128;
    private static final int f_getVoiceEndLog = 129;
    private static final int f_getMonthRankingList = 79;

    public static String URL = "https://talkservice.example";
    /**
     * Built once when the class loads, so assigning a new value to URL afterwards leaves
     * URL_SERVER pointing at the old host. Change both together.
     */
    public static String URL_SERVER = URL + "/index.php/";
    /**
     * Filled in the constructor and only read afterwards.
     */
    HashMap<Integer, String> 			m_mapFuncInfo = null;
    /**
     * Null until the first request. After that it holds the client of the most recent request.
     */
    AsyncHttpClient						m_httpClient = null;

    public Net() {
        m_mapFuncInfo = new HashMap<Integer, String>();
        // Keys are the f_ ids above and values are paths under URL_SERVER. The prefix is part of
        // each value (api/, middle_manage/, ai/), and a path does not always match its constant
        // name. Look the id up here rather than guessing from the name. Putting the same key twice
        // keeps only the last path.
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
        // Two ids may share one path: f_logout and f_logout_1 both reach the same endpoint.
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
     * Object handed to onSuccess, built from the JSON reply by parseResponse for the request's
     * function id.
     */
    public static class ResponseResult {

        public ResponseResult() {
        }
    }

    /**
     * Each request calls at most one of these two methods.
     */
    public static interface OnResponseListener {
        public abstract void onSuccess(ResponseResult p_result);
        /**
         * Receives either the server's result_msg or one of the localized parse-error or
         * network-error strings.
         */
        public abstract void onFailure(String p_strMessage);
    }
    /**
     * Returning false makes the library post callbacks through the Looper of the thread that
     * created the handler, instead of running them on the request thread. Dialog dismissal and
     * listener calls then happen on that thread, which is the UI thread when the request starts
     * from it.
     */
    public abstract class AlwaysAsyncJsonHttpResponseHandler extends JsonHttpResponseHandler {
        @Override
        public boolean getUseSynchronousMode(){
            return false;
        }
    }

    /**
     * Same flow as doRequest, but as a POST with p_postParams as the body. Path parameters are
     * still appended to the URL.
     */
    private void doPostRequest(boolean p_bShowProgressDialog, final Context p_context, final int p_nFuncId, final String p_strRequestParams,
                               RequestParams p_postParams, final OnResponseListener p_responseListener) {
        // One Net instance keeps one client at a time. Starting any request cancels every request
        // still running on the previous client, so of two overlapping calls on the same instance
        // only the later one stays alive.
        if (m_httpClient != null) {
            m_httpClient.cancelAllRequests(true);
        }

        ProgressDialog w_dlgProgress = null;
        if (p_bShowProgressDialog) {
            w_dlgProgress = ProgressDialog.show(p_context, null, p_context.getString(R.string.msg_please_wait));
        }
        if (w_dlgProgress != null) {
            // The user can close the wait dialog with back, and that cancels the request instead
            // of only hiding the dialog.
            w_dlgProgress.setCancelable(true);
            w_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Reads the field at the moment the user cancels, so this cancels whichever
                    // client is current then. That is the one created below unless another request
                    // has started since.
                    if (m_httpClient != null) {
                        m_httpClient.cancelAllRequests(true);
                    }
                }
            });
        }
        String w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
        // Null or empty parameters add no trailing slash. The text is appended as it is, so the
        // caller must pass it already shaped as path segments.
        if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
            w_strFuncUrl += "/" + p_strRequestParams;
        }

        m_httpClient = new AsyncHttpClient();
        // The timeout is in milliseconds, so 50000 is 50 seconds.
        m_httpClient.setTimeout(50000);
        final ProgressDialog dialog = w_dlgProgress;
        m_httpClient.post(w_strFuncUrl, p_postParams, new AlwaysAsyncJsonHttpResponseHandler()  {

            @Override
            public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
                // Hide Progress Dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    int w_nRsCode = p_jsonResponse.getInt("result_code");
                    if (w_nRsCode == 0) {
                        // SUCCESS
                        ResponseResult w_result = parseResponse(p_nFuncId, p_jsonResponse);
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
     * Sends a GET to the path mapped from p_nFuncId plus the optional path parameters and reports
     * the outcome to p_responseListener. The listener may be null when the caller does not need
     * the result. With p_bShowProgressDialog set, p_context must be able to show a dialog window,
     * such as an Activity.
     */
    private void doRequest(boolean p_bShowProgressDialog, final Context p_context, final int p_nFuncId, final String p_strRequestParams, final OnResponseListener p_responseListener) {
        if (m_httpClient != null) {
            m_httpClient.cancelAllRequests(true);
        }

        ProgressDialog w_dlgProgress = null;
        if (p_bShowProgressDialog) {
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
        String w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
        if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
            w_strFuncUrl += "/" + p_strRequestParams;
        }

        // A fresh client for every call, stored before the request starts so that the next call
        // and the cancel listener can reach it.
        m_httpClient = new AsyncHttpClient();
        m_httpClient.setTimeout(50000);
        final ProgressDialog dialog = w_dlgProgress;
        // Only the JSONObject overloads of JsonHttpResponseHandler are overridden. A reply that is
        // a JSON array or not JSON at all goes to the other overloads, so the listener hears
        // nothing for it.
        m_httpClient.get(w_strFuncUrl, new AlwaysAsyncJsonHttpResponseHandler()  {

            @Override
            public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
                // Hide Progress Dialog.
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        // If dismiss throws, the response is dropped here and the listener hears
                        // neither success nor failure.
                        return;
                    }
                }

                try {
                    // Reply rule: result_code 0 means success, and any other value comes with a
                    // message in result_msg. A missing or non-numeric result_code, or a missing
                    // result_msg on error, ends in the JSONException branch, and the listener gets
                    // the generic parse-error text.
                    int w_nRsCode = p_jsonResponse.getInt("result_code");
                    if (w_nRsCode == 0) {
                        // SUCCESS
                        ResponseResult w_result = parseResponse(p_nFuncId, p_jsonResponse);
                        // The null check lets callers fire a request without listening to it.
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
                // Every exception in this block is swallowed, including one thrown by the
                // listener. If dismiss throws, the listener is not told.
                try {
                    // Hide Progress Dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The HTTP status code and any JSON body the server sent are ignored. The
                    // listener only sees the localized network-error string.
                    String w_strRsMsg = p_context.getString(R.string.msg_network_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(w_strRsMsg);
                    }
                }catch (Exception e){
                }
            }

        });
    }
}

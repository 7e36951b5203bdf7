package com.dalvolor.talk.net;

import com.dalvolor.talk.data.AreaInfo;
import com.dalvolor.talk.data.BannerInfo;
import com.dalvolor.talk.data.EventInfo;
import com.dalvolor.talk.data.GongjiInfo;
import com.dalvolor.talk.data.InAppAdvertisementInfo;
import com.dalvolor.talk.data.LikeInfo;
import com.dalvolor.talk.data.LogInfo;
import com.dalvolor.talk.data.QADataInfo;
import com.dalvolor.talk.data.RoomInfo;
import com.dalvolor.talk.data.TopicInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.data.ZzalbeCommentInfo;
import java.util.ArrayList;
import java.util.Date;

/**
 * Nested response result types returned by network calls, plus the
 * listener interface used to report a call's success or failure.
 */
public class Net {

    /**
     * Each network call takes one of these listeners and reports its outcome through one of the
     * two methods below.
     */
    public interface OnResponseListener {

        /**
         * result is declared as the empty base type, so the listener must cast it to the subclass
         * that belongs to the call it made before reading any field.
         */
        void onSuccess(ResponseResult result);
        /**
         * This path carries only a message string and no ResponseResult, so no partial fields are
         * available when a call fails.
         */
        void onFailure(String message);
    }

    /**
     * This class declares no members and only serves as a common type. It lets one listener
     * interface serve every call, and each subclass below adds that call's fields.
     */
    public static class ResponseResult {

    }

//------------------------------------------------------------------------------------------------

    public static class SignupResult extends ResponseResult {

        /**
         * All fields in these classes are public, mutable and have no initializer unless one is
         * shown. An int that is never assigned therefore reads 0, and an unassigned String, Date
         * or list reads null, which a reader cannot tell apart from a value that was actually set.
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

    public static class LoginResult extends ResponseResult {

        public int UserId;
        public int Status;
        public int Points;
        public int Cash;
        public int Jewel;
        public int Ghost;
        /**
         * This Date is null until assigned. Because java.util.Date is mutable, any holder of this
         * result can change it.
         */
        public Date StatusTime;

        public int BannerAd;
        public int ExitAd;
        public int ZzalAdInterval;
        public int ZzalAdInterval2;

        public int CaulyBanerCount;

        public int likeAlarmDiff;
    }
    public static class GetUserInfoResult extends ResponseResult {

        public UserInfo UserInfo;
    }
    public static class GetUserInfoWithDeviceIdResult extends ResponseResult {

        public int Status;
        public UserInfo UserInfo;
    }
    public static class SetUserInfoResult extends ResponseResult {

        public int Points;
        public String Nickname;
    }
    public static class UploadFileResult extends ResponseResult {

        public String FileUrl;
    }
    public static class IsAreasUpdatedResult extends ResponseResult{

        public int Updated;
        public int FirstAreaId;
    }
    public static class IsAreasUpdated2Result extends ResponseResult {

        public int Updated;
        public int FirstAreaId;
        public int AreaCount;
    }
    public static class GetAreasResult extends ResponseResult {

        /**
         * An unassigned list field is null rather than empty, so code that iterates it has to
         * handle null. The same applies to every ArrayList field in this file.
         */
        public ArrayList<AreaInfo> Areas;
    }
    public static class GetRoomsResult extends ResponseResult {

        public ArrayList<RoomInfo> Rooms;
    }

    public static class GetRoomUsersResult extends ResponseResult {

        public ArrayList<UserInfo> Users;
    }


    public static class GetUsersResult extends ResponseResult {

        public ArrayList<UserInfo> Users;
    }
    public static class CreateTopicResult extends ResponseResult {

        public int TopicId;
        public int Point;
        public int PaidPoint;
    }
    public static class GetTopicsResult extends ResponseResult {

        public ArrayList<TopicInfo> Topics;
    }
    public static class GetLikedMeResult extends ResponseResult {

        public ArrayList<UserInfo> Users;
    }
    public static class GetLikesResult extends ResponseResult {

        public ArrayList<LikeInfo> Likes;
    }
    public static class GetBannerResult extends ResponseResult {

        public ArrayList<BannerInfo> Banners;
    }
    public static class GetNearUsersResult extends ResponseResult {

        public ArrayList<UserInfo> Users;
    }
    public static class GetMottosResult extends ResponseResult {

        public ArrayList<String> Mottos;
    }
    public static class CreateZzalbeResult extends ResponseResult {

        public int ZzalbeId;
        public int Point;
        public int PaidPoint;
        public int IsPaidPoint;
    }
    public static class GetZzalbesResult extends ResponseResult {

        public ArrayList<ZzalInfo> Zzalbes;
    }
    public static class GetZzalbeContentResult extends ResponseResult {

        public String Content;
        public int RecommendStatus;
    }
    public static class GetZzalbeCommentsResult extends ResponseResult {

        public ArrayList<ZzalbeCommentInfo> Comments;
    }
    public static class RecommendZzalbeResult extends ResponseResult {

        public int Recommends;
    }
    public static class GetWeekRankingListResult extends ResponseResult {

        public ArrayList<UserInfo> Users;
    }
    public static class GetDayRankingListResult extends ResponseResult {

        public ArrayList<UserInfo> Users;
    }
    public static class GetMonthRankingListResult extends ResponseResult {

        public ArrayList<UserInfo> Users;
    }
    /**
     * Each of the three lists is assigned on its own, so any one of them may be null while the
     * others are filled.
     */
    public static class GetTopRankingListResult extends ResponseResult {

        public ArrayList<UserInfo> DayUsers;
        public ArrayList<UserInfo> WeekUsers;
        public ArrayList<UserInfo> MonthUsers;
    }
    public static class GetProfileUpdateChargeResult extends ResponseResult {

        public int Charge;
    }
    public static class GetNoticeResult extends ResponseResult {

        public ArrayList<GongjiInfo> Notices;
    }
    public static class GetEventResult extends ResponseResult {

        public ArrayList<EventInfo> Events;
    }
    public static class GetQAResult extends ResponseResult {

        public ArrayList<QADataInfo> QA;
    }
    public static class GetUserCashResult extends ResponseResult {

        public int Cash;
    }
    public static class AppInstalledWithReferrerResult extends ResponseResult {

        public int Cash;
    }
    public static class VideoChatFinishedResult extends ResponseResult {

        public int RequesterPoint;
        public int RequesterCash;
        public int RequesterCashDiff;
        public int ReceiverPoint;
        public int ReceiverCash;
    }
    public static class VideoChatStartedResult extends ResponseResult {

        public int flag;
    }
    public static class GetVideoChatBaseChargeResult extends ResponseResult {

        public int Charge;
    }
    public static class SentMessageWithPointsResult extends ResponseResult {

        public int SenderPoint;
    }
    public static class SentMessageWithOutPointsResult extends ResponseResult {

        public int SenderPoint;
    }
    public static class CheckInResult extends ResponseResult {

        public int Point;
    }
    public static class GetCheckInPointConstResult extends ResponseResult {

        public int CheckInPoint;
        public int ReferrerPoint;
    }
    public static class BoughtPointResult extends ResponseResult {

        public int Point;
        public int PurchasedPoint;
    }
    public static class TransferCashResult extends ResponseResult {

        public int Cash;
        public int Jewel;
        public int Point;
    }
    public static class GetProfileInfoResult extends ResponseResult {

        public UserInfo UserInfo;
        public int ProfileUpdateCharge;
        public int VideoChatBaseCharge;
        public int Point;
        public int Cash;
    }
    public static class GetMessageChargeResult extends ResponseResult {

        public int Charge;
    }
    public static class GetReferrerPointConstResult extends ResponseResult {

        public int Point;
    }
    public static class GetInAppAdvertisementResult extends ResponseResult{

        public ArrayList<InAppAdvertisementInfo> AdList;
    }
    /**
     * This class and the ones after it do not end in "Result" but still extend ResponseResult, so
     * they reach the listener the same way.
     */
    public static class GetNowPoint extends ResponseResult {

        public int Point;
        /**
         * roomUrl starts as an empty string, unlike the other String fields, so it reads as
         * non-null even when it is never assigned. The same holds in GetSignalUrl.
         */
        public String roomUrl = "";
    }
    public static class GetSignalUrl extends ResponseResult {
        public String roomUrl = "";
    }
    public static class GetIpProt extends ResponseResult {
        public String Ip;
        public int Port;
    }
    public static class GetHonGame extends ResponseResult {
        public int ChangePer;
        public String HonId;
    }
    public static class GetHonGameChange extends ResponseResult {
        public int Point;
    }
    public static class RegisterDirect extends ResponseResult {
        public int Point;
        public String Msg;
    }
    public static class GetLogListResult extends ResponseResult {
        public ArrayList<LogInfo> LogList;
    }
}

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
import com.dalvolor.talk.data.TopicBannerInfo;
import com.dalvolor.talk.data.TopicInfo;
import com.dalvolor.talk.data.TopicNoticeInfo;
import com.dalvolor.talk.data.TopicsCategory;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.data.ZzalbeCommentInfo;
import com.dalvolor.talk.data.refundInfo;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 통신: 서버와 json 데이터로 주고받는다.
 */

public class Net
{
    // 요청을 한 후 기본 응답결과.
    public static class ResponseResult
    {
    }

    // 서버로부터 받은 뒤의 응답결과를 보관하는 구조체들.

    public static class UseResult extends ResponseResult
    {
        /**
         * Every value stays as the server's string, including those named for prices and times.
         * Filled only by case 124.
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
     * Filled by case 122. Content and link stay null and show stays 0 when the response has no
     * info object.
     */
    public static class PopupResult extends ResponseResult
    {
        public String content;
        public String link;
        public int show;
    }

    /**
     * Filled by case 121. link_url is null, "" or the server value depending on which keys are
     * present.
     */
    public static class ChargeStatusResult extends ResponseResult
    {
        public String link_url;
        public int status;
    }

    /**
     * One entry per fd_keyword. After case 118 the list is empty, never null.
     */
    public static class MessageBreakWordResult extends ResponseResult
    {
        public ArrayList<String> BreakWords;
    }

    public static class CouponResult extends ResponseResult
    {
        public int coupon_point;
    }

    /**
     * Filled by case 105. time is a long so it can exceed the int range.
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
     * Both dates are set together, and a malformed one replaces both with the current time.
     */
    public static class GetTwoUserStatusResult extends ResponseResult
    {
        public int receiver_status;
        public Date receiver_status_date;
        public int sender_status;
        public Date sender_status_date;
    }

    public static class TopicNoticeResult extends ResponseResult
    {
        public ArrayList<TopicNoticeInfo> Notices;
    }

    public static class GetTopicBannerResult extends ResponseResult
    {
        public ArrayList<TopicBannerInfo> Banners;
    }

    public static class GetRefundListResult extends ResponseResult
    {
        public ArrayList<refundInfo> Refunds;
    }

    public static class GetRankCountResult extends ResponseResult
    {
        public int count;
    }

    /**
     * RegTime is the parsing moment when regtime is malformed. Show is always read.
     */
    public static class IntroPopupShowResult extends ResponseResult
    {
        public Date RegTime;
        public int Show;
    }

    public static class RankEventShowResult extends ResponseResult
    {
        public Date RegTime;
    }

    public static class PhotoEventShowResult extends ResponseResult
    {
        public Date RegTime;
    }

    public static class RankStatusResult extends ResponseResult
    {
        public int status;
    }

    public static class LikeStatusResult extends ResponseResult
    {
        public int status;
    }

    public static class LikeNotiStatusResult extends ResponseResult
    {
        public int status;
    }

    public static class ClickUserResult extends ResponseResult
    {
        public int clickCnt;
        public int userID;
    }

    /**
     * Filled by case 65 from fd_id and fd_name.
     */
    public static class TopicsCategoryList extends ResponseResult
    {
        public ArrayList<TopicsCategory> Categories;
    }

    /**
     * Filled by case 62. RoomId is text, not an int.
     */
    public static class AiRoom extends ResponseResult
    {
        public int Ai_UID;
        public String RoomId;
        public String RoomUrl;
    }

    /**
     * Filled by cases 60, 61 and 116. Dates stay as raw strings.
     */
    public static class GetLogListResult extends ResponseResult
    {
        public ArrayList<LogInfo> LogList;
    }

    public static class RegisterDirect extends ResponseResult
    {
        public String Msg;
        public int Point;
    }

    public static class GetHonGameChange extends ResponseResult
    {
        public int Point;
    }

    /**
     * Filled by cases 56 and 57. ChangePer holds the option value.
     */
    public static class GetHonGame extends ResponseResult
    {
        public int ChangePer;
        public String HonId;
    }

    public static class GetIpProt extends ResponseResult
    {
        public String Ip;
        public int Port;
    }

    /**
     * roomUrl holds the roomid value from case 52. The "" default is always overwritten or parsing
     * fails.
     */
    public static class GetSignalUrl extends ResponseResult
    {
        public String roomUrl = "";
    }

    /**
     * Filled by case 54. Point and roomUrl are both required.
     */
    public static class GetNowPoint extends ResponseResult
    {
        public int Point;
        public String roomUrl = "";
    }

    public static class GetInAppAdvertisementResult extends ResponseResult
    {
        public ArrayList<InAppAdvertisementInfo> AdList;
    }

    public static class GetReferrerPointConstResult extends ResponseResult
    {
        public int Point;
    }

    public static class GetMessageChargeResult extends ResponseResult
    {
        public int Charge;
    }

    /**
     * Filled by case 44. Point and Cash sit here, outside UserInfo, and UserInfo.UserId is not
     * set.
     */
    public static class GetProfileInfoResult extends ResponseResult
    {
        public int Cash;
        public int Point;
        public int ProfileUpdateCharge;
        public UserInfo UserInfo;
        public int VideoChatBaseCharge;
    }

    /**
     * Filled by cases 43, 85, 86 (Point, Cash) and 117 (Jewel, Cash). The unread field stays 0.
     */
    public static class TransferCashResult extends ResponseResult
    {
        public int Cash;
        public int Jewel;
        public int Point;
    }

    /**
     * Filled by cases 42 and 114 from the same keys.
     */
    public static class BoughtPointResult extends ResponseResult
    {
        public int Point;
        public int PurchasedPoint;
    }

    public static class GetCheckInPointConstResult extends ResponseResult
    {
        public int CheckInPoint;
        public int ReferrerPoint;
    }

    public static class CheckInResult extends ResponseResult
    {
        public int Point;
    }

    /**
     * Filled by case 123 from sender_point.
     */
    public static class SentMessageWithOutPointsResult extends ResponseResult
    {
        public int SenderPoint;
    }

    /**
     * Filled by case 35 from sender_point.
     */
    public static class SentMessageWithPointsResult extends ResponseResult
    {
        public int SenderPoint;
    }

    public static class GetVideoChatBaseChargeResult extends ResponseResult
    {
        public int Charge;
    }

    public static class VideoChatStartedResult extends ResponseResult
    {
        public int flag;
    }

    /**
     * Case 33 and 128 fill the requester fields and RequesterCashDiff. Cases 53, 96 and 129 fill
     * requester and receiver point and cash. Unfilled fields stay 0.
     */
    public static class VideoChatFinishedResult extends ResponseResult
    {
        public int ReceiverCash;
        public int ReceiverPoint;
        public int RequesterCash;
        public int RequesterCashDiff;
        public int RequesterPoint;
    }

    public static class AppInstalledWithReferrerResult extends ResponseResult
    {
        public int Cash;
    }

    public static class GetUserCashResult extends ResponseResult
    {
        public int Cash;
    }

    /**
     * Filled by case 92. The list is empty, never null, when QA is absent.
     */
    public static class GetQAResult extends ResponseResult
    {
        public ArrayList<QADataInfo> QA;
    }

    /**
     * Filled by case 91. The list is empty, never null, when events is absent.
     */
    public static class GetEventResult extends ResponseResult
    {
        public ArrayList<EventInfo> Events;
    }

    // 요청 id에 따라 서버의 json 응답을 해당 결과 구조체로 변환한다. 알수 없는 id이면 null.
    private ResponseResult parseResponse(int p_nFuncId, JSONObject p_jsonResponse) throws JSONException
    {
        // Every required key is read with getInt, getString, getDouble or getLong, which throw
        // JSONException when the key is absent or its value cannot be converted. That exception
        // leaves this method, so one missing required field fails the whole response and no
        // partial result is returned. Only keys checked with has() first are optional.
        ResponseResult w_responseResult = null;
        // Case order carries no meaning and ids are sparse. Several ids share identical parsing
        // (17/171, 11/83, 21/90, 33/128, 42/114, 53/96/129, 56/57, 68/97/103, 43/85/86), so a
        // change to one key list usually has to be repeated in its twins.
        switch (p_nFuncId)
        {
            case 1:
            {
                LoginResult w_result = new LoginResult();

                w_result.Status = p_jsonResponse.getInt("status");
                // Timestamps use the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone
                // and locale. The same server string therefore maps to different instants on
                // devices set to different zones.
                SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    // A missing status_time key throws JSONException from getString, not
                    // ParseException, so the fallback below covers only text that is present but
                    // malformed. SimpleDateFormat is lenient by default, so out-of-range fields
                    // roll over instead of failing (month 13 becomes January of the next year).
                    // Text after the seconds is ignored.
                    w_result.StatusTime = w_dt.parse(p_jsonResponse.getString("status_time"));
                }
                catch(ParseException e)
                {
                    // On malformed text the status time becomes the moment of parsing on this
                    // device. Afterwards it cannot be told apart from a real server value.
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
                // Key names differ from field names here (cauly_interval, login_diff), so match
                // server changes by key.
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
                // referrer_name and referrer_paid_points are optional. Without them the name is ""
                // and the paid amount 0, so a signup without a referrer still parses. Every other
                // key in this case is required.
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
                // Every key in this case is required. Only status_date has a fallback, and only
                // when it is present but malformed.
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
                // Latitude and longitude arrive as doubles and are narrowed to float, which keeps
                // about seven significant digits. Near 37 degrees the float step is about
                // 0.0000038 degrees, and near 127 degrees it is about 0.000015 degrees.
                w_result.UserInfo.Latitude = (float)p_jsonResponse.getDouble("latitude");
                w_result.UserInfo.Longitude = (float)p_jsonResponse.getDouble("longitude");
                // getInt truncates non-integer numbers (12.9 gives 12) and also accepts numeric
                // strings, so either form from the server parses to the same int.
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
                // Only exactly 1 turns a notification flag on. The values 0, 2 and -1 all read as
                // off.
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
                w_result.FileUrl = p_jsonResponse.getString("file_url");

                w_responseResult = w_result;
                break;
            }
            case 12:
            {
                GetAreasResult w_result = new GetAreasResult();
                w_result.Areas = new ArrayList<AreaInfo>();

                // A missing areas key yields an empty list, never null. Afterwards an empty array
                // and an absent key look the same.
                if (p_jsonResponse.has("areas"))
                {
                    JSONArray w_arrAreas = p_jsonResponse.getJSONArray("areas");
                    for (int i = 0; i < w_arrAreas.length(); i++)
                    {
                        // Each element must be a JSON object. A bare number or string here makes
                        // the cast throw ClassCastException, which is unchecked and is not a
                        // JSONException, so a handler for JSONException will not see it.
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
                        w_roomInfo.UserNumber = w_objRoom.getInt("number");
                        w_result.Rooms.add(w_roomInfo);
                    }
                }

                w_responseResult = w_result;
                break;
            }
            case 14:
            {
                // Room users carry distance but no photo_url, status or online keys, so those
                // UserInfo fields are not set here.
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

                    // The length is read once, and the array does not change during the loop.
                    int listLength = w_arrTopics.length();

                    for (int i = 0; i < listLength; i++)
                    {
                        // Topic and author fields come from the same flat object. The author part
                        // is built into a separate UserInfo attached to the topic.
                        JSONObject w_objTopic = (JSONObject)w_arrTopics.get(i);
                        TopicInfo w_topicInfo = new TopicInfo();
                        w_topicInfo.TopicId = w_objTopic.getInt("id");
                        w_topicInfo.Text = w_objTopic.getString("text");
                        w_topicInfo.ImageUrl = w_objTopic.getString("image");
                        // One formatter per topic is reused below for status_date, so the author's
                        // status date uses the same pattern and zone as the topic times.
                        SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            // If regtime parses but servertime is malformed, both are replaced
                            // with the current time, so the valid regtime is lost too. Splitting
                            // these two parses into separate try blocks would change that outcome.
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
                        UserInfo w_userInfo = new UserInfo();
                        w_userInfo.UserId = w_objTopic.getInt("userid");
                        w_userInfo.NickName = w_objTopic.getString("nickname");
                        w_userInfo.Sex = w_objTopic.getInt("sex");
                        w_userInfo.Age = w_objTopic.getInt("age");
                        w_userInfo.Motto = w_objTopic.getString("motto");
                        w_userInfo.Points = w_objTopic.getInt("points");
                        w_userInfo.Cash = w_objTopic.getInt("cash");
                        w_userInfo.UserStatus = w_objTopic.getInt("status");
                        // The author's status date has its own try, so a bad status_date does not
                        // reset the topic times, and a bad topic time does not reset the status
                        // date.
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
            // Ids 17 and 171 produce the same result type from the same keys, so a change here
            // affects both.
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
                        // toString keeps non-string entries as their text: a number 5 becomes "5"
                        // and a JSON null becomes "null". The list therefore never holds a Java
                        // null.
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
                // Both paid fields are optional and default to 0 when their keys are absent.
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
                        // getJSONObject throws JSONException for a non-object element, unlike the
                        // cast used in the area, room and user lists.
                        JSONObject w_objZzalbe = w_arrZzalbes.getJSONObject(i);
                        ZzalInfo w_zzalInfo = new ZzalInfo();
                        // Zzalbe items use the user_id and user_status keys, not the id and status
                        // keys of the topic and user lists.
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
            case 22:
            {
                GetZzalbeContentResult w_result = new GetZzalbeContentResult();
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
                w_result.Recommends = p_jsonResponse.getInt("recommends");
                w_responseResult = w_result;
                break;
            }
            case 27:
            {
                // Ranking lists share keys but not field sets. The weekly list (27) reads no
                // notification flags, while the daily (28) and monthly (79) lists do.
                GetWeekRankingListResult w_result = new GetWeekRankingListResult();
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
                // This finish variant fills only the requester fields, including
                // RequesterCashDiff. ReceiverPoint and ReceiverCash stay 0. Case 128 reads the
                // same keys.
                VideoChatFinishedResult w_result = new VideoChatFinishedResult();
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
                // Only Point and Cash are filled here and in cases 85 and 86, so Jewel stays 0.
                // Case 117 fills Jewel and Cash and leaves Point at 0.
                TransferCashResult w_result = new TransferCashResult();
                w_result.Point = p_jsonResponse.getInt("point");
                w_result.Cash = p_jsonResponse.getInt("cash");
                w_responseResult = w_result;
                break;
            }
            case 44:
            {
                // Point and Cash go on the result itself, not into UserInfo. UserInfo.UserId is
                // not read here, so this result carries no user id.
                GetProfileInfoResult w_result = new GetProfileInfoResult();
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
                    // Ad dates use a date-only pattern, so each parses to midnight at the start of
                    // that day in the device's zone. An end date therefore marks the start of its
                    // last day. The formatter is local, so no other thread shares it.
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
                            // Start and end dates are parsed separately, so one malformed value
                            // falls back to the current time without resetting the other. The
                            // stack trace is printed and parsing continues with the next field.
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
                // The room URL is read from the roomid key and kept as a string. An absent key
                // throws JSONException rather than leaving the "" default.
                w_result.roomUrl = p_jsonResponse.getString("roomid");
                w_responseResult = w_result;
                break;
            }
            case 53:
            {
                // This finish variant fills requester and receiver point and cash but not
                // RequesterCashDiff, which stays 0. Cases 96 and 129 read the same keys.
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
                // Same roomid key as case 52, stored as text in roomUrl next to the current point.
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
                // ChangePer is taken from the option key. Cases 56 and 57 parse identically.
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

                // Point (60), cash (61) and jewel (116) logs share LogInfo, and only the amount
                // key differs: fd_point, fd_cash or fd_jewel. The date stays the raw server string
                // and is not parsed.
                if (p_jsonResponse.has("point_list"))
                {
                    JSONArray w_arrAdList = p_jsonResponse.getJSONArray("point_list");
                    new SimpleDateFormat("MM/dd HH:mm");
                    for (int i = 0; i < w_arrAdList.length(); i++)
                    {
                        JSONObject w_objLogInfo = (JSONObject)w_arrAdList.get(i);
                        LogInfo w_LogInfo = new LogInfo();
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
                // Ai_UID comes from uid, RoomUrl from r_url and RoomId from r_id. RoomId is kept
                // as text here, unlike the int RoomId filled into UserInfo elsewhere.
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
                        // This list uses fd_-prefixed keys except distance and payment. Level is
                        // filled from payment.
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
                GetTopRankingListResult w_result = new GetTopRankingListResult();
                // Each of the three lists is created even when its key is absent. DayUsers,
                // WeekUsers and MonthUsers are therefore never null after this case, and any one
                // of them may be empty on its own.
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

                // Week and month entries read no points or cash, unlike day entries, so those
                // UserInfo fields are not set for them.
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
                        // Banner keys are mixed case (imageUrl, LinkUrl) and must match exactly,
                        // since JSON keys are case-sensitive.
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
                        w_likeInfo.LikeId = w_objLike.getInt("id");
                        // The like date goes into LikeInfo.RegTime, and the liking user's data
                        // goes into a separate UserInfo.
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
                        // The like list mixes prefixed keys (fd_video_noti, fd_voice_noti) with
                        // unprefixed ones, and NotifyMessage is not read.
                        w_userInfo.Ranks = w_objLike.getInt("ranks");
                        w_userInfo.Motto = w_objLike.getString("motto");
                        w_userInfo.Points = w_objLike.getInt("points");
                        w_userInfo.Cash = w_objLike.getInt("cash");
                        w_userInfo.Busy = w_objLike.getInt("busy");
                        w_userInfo.Online = w_objLike.getInt("online");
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
                // Same fd_-prefixed keys as case 63 plus fd_recommend. It reads no status date,
                // payment or message flag.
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

                // The key is liked_users, not users. Only basic profile fields are read.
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
                    // One formatter serves every refund in the loop. Both dates share one try, so
                    // a malformed pay date also replaces a valid request date with the current
                    // time.
                    SimpleDateFormat w_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < w_arrRefunds.length(); i++)
                    {
                        // Amounts are ints from fd_payment and fd_real_money. The bank and account
                        // number are kept as strings.
                        JSONObject w_objRefund = (JSONObject)w_arrRefunds.get(i);
                        refundInfo w_refundInfo = new refundInfo();
                        w_refundInfo.user_id = w_objRefund.getInt("fd_user_id");
                        try
                        {
                            w_refundInfo.request_date = w_dt.parse(w_objRefund.getString("fd_request_date"));
                            w_refundInfo.input_date = w_dt.parse(w_objRefund.getString("fd_pay_date"));
                        }
                        catch(ParseException e)
                        {
                            w_refundInfo.request_date = new Date();
                            w_refundInfo.input_date = new Date();
                        }
                        w_refundInfo.bank_name = w_objRefund.getString("fd_bank");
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
                // show is required even though regtime may fall back to the current time.
                w_result.Show = p_jsonResponse.getInt("show");
                w_responseResult = w_result;
                break;
            }
            // Same keys and parsing as case 21.
            case 90:
            {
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
                            w_EventInfo.StartDate = w_dt.parse(w_objEvent.getString("fd_start_date"));
                            w_EventInfo.EndDate = w_dt.parse(w_objEvent.getString("fd_end_date"));
                            w_EventInfo.RegTime = w_dt.parse(w_objEvent.getString("fd_reg_date"));
                        }
                        catch(ParseException e)
                        {
                            w_EventInfo.StartDate = new Date();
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

                // The key QA is upper case and must match exactly.
                if (p_jsonResponse.has("QA"))
                {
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
                w_result.RequesterPoint = p_jsonResponse.getInt("requester_point");
                w_result.RequesterCash = p_jsonResponse.getInt("requester_cash");
                w_result.ReceiverPoint = p_jsonResponse.getInt("receiver_point");
                w_result.ReceiverCash = p_jsonResponse.getInt("receiver_cash");
                w_responseResult = w_result;
                break;
            }
            case 97:
            {
                // Cases 68, 97 and 103 parse notices identically into GetNoticeResult.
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
                w_result.sender_status = p_jsonResponse.getInt("sender_status");
                w_result.receiver_status = p_jsonResponse.getInt("receiver_status");
                // Both status dates share one try. If either is malformed, both become the current
                // time.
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
                // time is read with getLong, so values above 2147483647 are kept whole where an
                // int could not hold them.
                w_result.time = p_jsonResponse.getLong("time");
                w_responseResult = w_result;
                break;
            }
            case 111:
            {
                // Like case 4 but without jewel, ghost, voice_noti and os_type, so those fields
                // are not set here.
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
                // Status goes on the result, not into UserInfo.UserStatus. Profile check is read
                // from fd_profile_check, while the other keys here are unprefixed.
                w_result.Status = p_jsonResponse.getInt("status");
                w_result.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
                w_result.UserInfo.Country = p_jsonResponse.getInt("country");
                w_result.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("fd_profile_check");
                w_result.UserInfo.Ghost = p_jsonResponse.getInt("ghost");
                w_responseResult = w_result;
                break;
            }

            case 120:
            {
                IsAreasUpdatedResult w_result = new IsAreasUpdatedResult();
                // Updated is kept as an int. Case 1201 reads the same two keys and adds
                // area_count.
                w_result.Updated = p_jsonResponse.getInt("updated");
                w_result.FirstAreaId = p_jsonResponse.getInt("first_area_id");

                w_responseResult = w_result;
                break;
            }
            case 124:
            {
                // Every field, including numeric-looking ones like price and sec, is kept as the
                // server's string. No number parsing happens here.
                UseResult w_result = new UseResult();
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
                // Without info the result is still returned, with content and link null and show
                // 0. When info is present, all three keys are required.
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
                // There are three outcomes. Without info, link_url stays null and status 0. Info
                // without fd_status gives "" and 0. Info with fd_status also requires fd_link_url.
                if (p_jsonResponse.has("info"))
                {
                    JSONObject w_info = p_jsonResponse.getJSONObject("info");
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
                        // Each break word must be an object carrying fd_keyword. A plain string
                        // element throws JSONException.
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
                // coupon_point is filled from the point key.
                w_result.coupon_point = p_jsonResponse.getInt("point");
                w_responseResult = w_result;
                break;
            }
            case 123:
            {
                SentMessageWithOutPointsResult w_result = new SentMessageWithOutPointsResult();
                // Same key as case 35, but stored in a separate result type.
                w_result.SenderPoint = p_jsonResponse.getInt("sender_point");
                w_responseResult = w_result;
                break;
            }
            case 128:
            {
                VideoChatFinishedResult w_result = new VideoChatFinishedResult();
                w_result.RequesterPoint = p_jsonResponse.getInt("requester_point");
                w_result.RequesterCashDiff = p_jsonResponse.getInt("requester_cash_diff");
                w_result.RequesterCash = p_jsonResponse.getInt("requester_cash");
                w_responseResult = w_result;
                break;
            }
            case 129:
            {
                VideoChatFinishedResult w_result = new VideoChatFinishedResult();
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
                        // Unprefixed keys with the same fields as the near-user list, but stored
                        // in GetUsersResult.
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
                w_result.AreaCount = p_jsonResponse.getInt("area_count");
                w_responseResult = w_result;
                break;
            }
            // Unknown ids return null without reading the json.
            default:
                break;
        }

        return w_responseResult;
    }

}

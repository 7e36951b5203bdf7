package com.dalvolor.talk.net;
import android.content.Context;
import android.util.Base64;
import com.loopj.android.http.RequestParams;
import com.dalvolor.talk.util.Util;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class Net {

	public interface OnResponseListener {
		void onSuccess(ResponseResult result);
		void onFailure(String errMessage);
	}

	public void createZzalbe(Context context, int userId, String title, String contents, String imageUrl, int category, final OnResponseListener listener) {

		String base64ImageFileUrl = Base64.encodeToString(imageUrl.getBytes(), Base64.DEFAULT);
		// drop the trailing newline added by Base64.DEFAULT
		base64ImageFileUrl = base64ImageFileUrl.substring(0, base64ImageFileUrl.length() - 1);
		try {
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
		String params = String.format("%d/%d/%f/%f/%d/%d", userId, category, latitude, longitude, start, count);
		doRequest(true, context, 21, params, listener);
	}

	public void getZzalbeContent(Context context, int userId, int zzalbeId, OnResponseListener listener) {
		String params = String.format("%d/%d", userId, zzalbeId);
		doRequest(true, context, 22, params, listener);
	}

	public void getZzalbeComments(Context context, int user_id, int zzalbeId, float latitude, float longitude, OnResponseListener listener) {
		String params = String.format("%d/%d/%f/%f", user_id, zzalbeId, latitude, longitude);
		doRequest(true, context, 23, params, listener);
	}

	public void recommendZzalbe(Context context, int userId, int ownerId, int zzalbeId, OnResponseListener listener) {
		String params = String.format("%d/%d/%d", userId, ownerId, zzalbeId);
		doRequest(true, context, 24, params, listener);
	}

	public void writeZzalbeComment(Context context, int userId, int zzalbeId, String comment, final OnResponseListener listener) {
		try {
			comment = URLEncoder.encode(comment, "utf-8").replace("+", "%20");
			if (comment.endsWith("..")) comment = comment + " ";
		} catch (UnsupportedEncodingException e) {
			// ignore
		}
		String params = String.format("%d/%d/%s", userId, zzalbeId, comment);
		doRequest(true, context, 25, params, listener);
	}

	public void getWeekRankingList(Context context, float latitude, float longitude, int gender, OnResponseListener listener) {
		// 7일주기 랭킹목록을 얻는다.
		String params = String.format("%f/%f/%d", latitude, longitude, gender);
		doRequest(true, context, 27, params, listener);
	}

	public void getDayRankingList(Context context, float latitude, float longitude, int gender, OnResponseListener listener) {
		// 1일주기 랭킹목록을 얻는다.
		String params = String.format("%f/%f/%d", latitude, longitude, gender);
		doRequest(true, context, 28, params, listener);
	}
	
	public void getMonthRankingList(Context context, float latitude, float longitude, int gender, OnResponseListener listener) {
		// 1달주기 랭킹목록을 얻는다.
		String params = String.format("%f/%f/%d", latitude, longitude, gender);
		doRequest(true, context, 79, params, listener);
	}
	
	public void getTopRankList(Context context, float latitude, float longitude, int type, OnResponseListener listener) {
		// Top Rank를 얻는다.
		String params = String.format("%f/%f/%d", latitude, longitude, type);
		doRequest(false, context, 80, params, listener);
	}

	public void getProfileUpdateCharge(Context context, OnResponseListener listener) {
		// 프로필갱신요금을 얻는다.
		doRequest(true, context, 29, null, listener);
	}

	public void getNotice(Context context, int appType, OnResponseListener listener) {
		String params = String.format("%d", appType);
		doRequest(true, context, 68, params, listener);
	}

    public void getLiveNotices(Context context, int appType, OnResponseListener listener) {
		String params = String.format("%d", appType);
		doRequest(true, context, 103, params, listener);
    }


    public void getNoticeAll(Context context, int appType, boolean showLoading, OnResponseListener listener) {
		String params = String.format("%d", appType);
		doRequest(showLoading, context, 97, params, listener);
	}

    public void getEventList(Context context, int app_type, int user_id, boolean showLoading, OnResponseListener listener) {
        String params = String.format("%d/%d", app_type, user_id);
        doRequest(showLoading, context, 91, params, listener);
    }

	public void getUserCash(Context context, int userId, OnResponseListener listener) {
		String params = String.format("%d", userId);
		doRequest(true, context, 30, params, listener);
	}

	public void sendPushMessage(Context context, int peerId, int messageId, String message, OnResponseListener listener) {
		try {
			message = URLEncoder.encode(message, "utf-8").replace("+", "%20");
		}catch (Exception e){
			e.printStackTrace();
		}
		String params = String.format("%d/%d/%s", peerId, messageId, message);
		doRequest(false, context, 31, params, listener);
	}

	public void appInstalledWithReferrer(Context context, int referUserId, OnResponseListener listener) {
		String params = String.valueOf(referUserId);
		doRequest(false, context, 32, params, listener);
	}

	public void videoChatFinished(Context context, String time, int userId, int peerId, int sec, OnResponseListener listener) {
		String params = String.format("%s/%d/%d/%d", time, userId, peerId, sec);
		doRequest(true, context, 33, params, listener);
	}

	public void voiceChatFinished(Context context, String time, int userId, int peerId, int sec, OnResponseListener listener) {
		String params = String.format("%s/%d/%d/%d", time, userId, peerId, sec);
		doRequest(true, context, 128, params, listener);
	}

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
		doRequest(false, context, 123, params, listener);
	}

	public void isBlocked(Context context, int blockedUserId, OnResponseListener listener) {
		String params = String.format("%d", blockedUserId);
		doRequest(true, context, 36, params, listener);
	}

	public void addedFriend(Context context, int friendshipRequesterUserId, int friendshipAccepterUserId, OnResponseListener listener) {
		String params = String.format("%d/%d", friendshipRequesterUserId, friendshipAccepterUserId);
		doRequest(true, context, 37, params, listener);
	}

	public void chatRequestAccepted(Context context, int chatRequesterUserId, OnResponseListener listener) {
		String params = String.format("%d", chatRequesterUserId);
		doRequest(false, context, 38, params, listener);
	}

	public void chatRequestReceived(Context context, int receiverUserId, OnResponseListener listener) {
		String params = String.format("%d", receiverUserId);
		doRequest(false, context, 39, params, listener);
	}

	public void checkIn(Context context, int userId, OnResponseListener listener) {
		String params = String.format("%d", userId);
		doRequest(true, context, 40, params, listener);
	}

	public void getCheckInPointConst(Context context, OnResponseListener listener) {
		doRequest(true, context, 41, null, listener);
	}

	public void boughtPoint(Context context, int buyerUserId, String purchaseData, String signature, OnResponseListener listener) {
		try{
			purchaseData =   URLEncoder.encode(purchaseData , "utf-8").replace("+", "%20");
			signature =   URLEncoder.encode(signature , "utf-8").replace("+", "%20");
		}catch(Exception e){
			e.printStackTrace();
		}

		String strParams = String.format("%d", buyerUserId);

		RequestParams postParams = new RequestParams();
		postParams.put("PurchaseData", purchaseData);
		postParams.put("DataSignature", signature);

		doPostRequest(true, context, 42, strParams, postParams, listener);
	}

	public void transferCash(Context context, int userId, int applyId, OnResponseListener listener) {
		String params = String.format("%d/%d", userId, applyId);
		doRequest(true, context, 43, params, listener);
	}

	public void getProfileInfo(Context context, int guestUserId, OnResponseListener listener) {
		String params = String.format("%d", guestUserId);
		doRequest(true, context, 44, params, listener);
	}

	public void deleteTopic(Context context, int userId, int topicId, OnResponseListener listener) {
		// 게시글 삭제
		String params = String.format("%d/%d", userId, topicId);
		doRequest(false, context, 45, params, listener);
	}

	public void deleteZzalbe(Context context, int userId, int zzalbeId, OnResponseListener listener) {
		// 짤베 삭제
		String params = String.format("%d/%d", userId, zzalbeId);
		doRequest(false, context, 46, params, listener);
	}

	public void requestRefund(Context context, int userId, String name, String residentNumber,
							  String phoneNumber, String address, String company, String bank, String account,
							  int payment, int realMoney, int point, int app_type, OnResponseListener listener) {
		try {
			name = URLEncoder.encode(name, "utf-8").replace("+", "%20");
			address = URLEncoder.encode(address, "utf-8").replace("+", "%20");
			company = URLEncoder.encode(company, "utf-8").replace("+", "%20");
			if (name.endsWith("..")) name = name + " ";
			if (address.endsWith("..")) address = address + " ";
			if (company.endsWith("..")) company = company + " ";
		} catch (UnsupportedEncodingException e) {
			// ignore
		}

		String params = String.format("%d/%s/%s/%s/%s/%s/%s/%s/%d/%d/%d/%d", userId, name, residentNumber, phoneNumber, address, company, bank, account, payment, realMoney, point, app_type);
		doRequest(true, context, 47, params, listener);
	}

	public void getMessageCharge(Context context, OnResponseListener listener) {
		//채팅메세지요금을 얻는다.
		doRequest(true, context, 48, null, listener);
	}

	public void deleteZzalbeComment(Context context, int userId, int zzalbeId, int commentId, OnResponseListener listener) {
		// 짤베댓글삭제
		String params = String.format("%d/%d/%d", userId, zzalbeId, commentId);
		doRequest(false, context, 49, params, listener);
	}

	public void getReferrerPointConst(Context context, OnResponseListener listener) {
		doRequest(true, context, 50, null, listener);
	}

	public void getInAppAdvertisement(Context context, OnResponseListener listener) {
		// 인앱광고를 얻는다.
		doRequest(false, context, 51, null, listener);
	}

	public void getVideoLog(Context context, String time, String user1, String user2, OnResponseListener listener) {
		String params = String.format("%s/%s/%s", time, user1, user2);
		doRequest(true, context, 52, params, listener);
	}

	public void getVideoEndLog(Context context, String time, String user1, String user2, int point, OnResponseListener listener) {
		String params = String.format("%s/%s/%s/%d", time, user1, user2, point);
		doRequest(true, context, 53, params, listener);
	}
	
	public void getVoiceEndLog(Context context, String time, String user1, String user2, int point, OnResponseListener listener) {
		String params = String.format("%s/%s/%s/%d", time, user1, user2, point);
		doRequest(true, context, 129, params, listener);
	}

	public void getReceiverVideoEndLog(Context context, String time, String user1, String user2, int point, OnResponseListener listener) {
		//수신자 동영상채팅종료기록얻기
		String params = String.format("%s/%s/%s/%d", time, user1, user2, point);
		doRequest(true, context, 96, params, listener);
	}

	public void getVideoPoint(Context context, int user1, int user2, OnResponseListener listener) {
		String params = String.format("%d/%d", user1, user2);
		doRequest(true, context, 54, params, listener);
	}

	public void getIpPort(Context context, OnResponseListener listener) {
		doRequest(false, context, 55, null, listener);
	}

	public void isGamehon(Context context, int user_id, String phone, OnResponseListener listener) {
		String params = String.format("%d/%s", user_id, phone);
		doRequest(false, context, 56, params, listener);
	}

	public void setGamehon(Context context, int user_id, String phone, String device, String hon_id, String hon_pw, OnResponseListener listener) {
		String params = String.format("%d/%s/%s/%s/%s", user_id, phone, device, hon_id, hon_pw);
		doRequest(false, context, 57, params, listener);
	}

	public void setGamehonChange(Context context, int user_id, String phone, int ChangePoint, OnResponseListener listener) {
		String params = String.format("%d/%s/%d", user_id, phone, ChangePoint);
		doRequest(false, context, 58, params, listener);
	}

	public void registerDirect(Context context, int user_id, String name, String phone, String money, final OnResponseListener listener) {

		String strParams = String.format("%d", user_id);

		RequestParams postParams = new RequestParams();
		postParams.put("name", name);
		postParams.put("phone", phone);
		postParams.put("money", money);

		doPostRequest(true, context, 59, strParams, postParams, listener);

	}

	public void getPointList(Context context, int userId, int sort, int start, int count, OnResponseListener listener) {
		String params = String.format("%d/%d/%d/%d", userId, sort, start, count);
		doRequest(false, context, 60, params, listener);
	}

	public void getCashList(Context context, int userId, int sort, int start, int count, OnResponseListener listener) {
		String params = String.format("%d/%d/%d/%d", userId, sort, start, count);
		doRequest(false, context, 61, params, listener);
	}

	public void getJewelList(Context context, int userId, int sort, int start, int count, OnResponseListener listener) {
		String params = String.format("%d/%d/%d/%d", userId, sort, start, count);
		doRequest(false, context, 116, params, listener);
	}

	public void getAiRoom(Context context, int user_id, OnResponseListener listener) {
		String params = String.format("%d", user_id);
		doRequest(false, context, 62, params, listener);
	}

	public void getRecomentUserList(Context context, int gender, int sort, int last_id, int user_id, float lat, float lng, OnResponseListener listener) {
		String params = String.format("%d/%d/%d/%d/%f/%f", gender, sort, last_id, user_id, lat, lng);
		doRequest(true, context, 63, params, listener);
	}

}

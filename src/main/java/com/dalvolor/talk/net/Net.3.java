package com.dalvolor.talk.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is a path under URL_SERVER: a function name, then "/"-separated positional fields.
 * Field order in each format string must match the order the server reads.
 */
public class Net {
	//////////////////////////////////////////////////
	//const strings
	//////////////////////////////////////////////////
	public static String URL_SERVER = URL+"/index.php/";

	/**
	 * Function id used by the method of the same name below.
	 */
	private static final int f_checkTwoBusyStatus = 102;
	//const strings

	//////////////////////////////////////////////////
	//inner interface
	//////////////////////////////////////////////////
	public interface OnResponseListener
	{
		void onSuccess(ResponseResult result);
		void onFailure(String strMsg);		
	}
	//inner interface
	
	HashMap<Integer, String> m_mapFuncInfo = null;

	public void login(Context p_context, String p_strDeviceId, String p_strAdid, String p_strGcmToken, float p_fLatitude, float p_fLongitude, String ver, int p_app_type, int p_voice_noti, OnResponseListener p_listener) {		
		try
		{
			// An empty field would leave "//" in the path and shift every later field, so "none"
			// fills the slot. A null token throws here and is only logged, and "%s" then writes
			// "null".
			if (p_strGcmToken.isEmpty()) {
				p_strGcmToken = "none";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// "%f" always prints six decimals, so a latitude of 37.5 is sent as "37.500000".
		String w_strParams = String.format("%s/%s/%s/%f/%f/%s/%d/%d", p_strDeviceId, p_strAdid, p_strGcmToken, p_fLatitude, p_fLongitude, ver, p_app_type, p_voice_noti);
		doRequest(true, p_context, 1, w_strParams, p_listener);
	}
	
	public void logout(Context p_context, int p_nUserId, String p_strAdid, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%s/%d/%d", p_nUserId, p_strAdid, 99, 99);		
		doRequest(false, p_context, 2, w_strParams, p_listener);
	}

	public void logout_1(Context p_context, int p_nUserId, String p_strAdid, int p_videoLink, int p_messageLink, int p_voiceLink, OnResponseListener p_listener) {
		String w_strParams = String.format("%d/%s/%d/%d/%d", p_nUserId, p_strAdid, p_videoLink, p_messageLink, p_voiceLink);
		doRequest(false, p_context, 106, w_strParams, p_listener);
	}

	public void signup(Context p_context, String p_strDeviceId, String p_strAdid, String p_strGcmToken, String p_strPhoneNumber, String p_strNickName, int p_nSex, int p_nAge, String p_strMotto, long p_nVideoChatCharge, float p_fLatitude, float p_fLongitude, String p_nReferrerId, String p_strReferrerPath, String ver, String p_strPhoto, int p_nCountry, int p_video_noti, int p_app_type, String p_phone_info, int p_voice_noti, OnResponseListener p_listener) {
		try
		{
			if (p_strGcmToken.isEmpty()) {
				p_strGcmToken = "none";
			}
			if (p_strReferrerPath.isEmpty()) {
				p_strReferrerPath = "null";
			}
			if (p_phone_info.isEmpty()) {
				p_phone_info = "none";
			}
			// URLEncoder does form encoding, turning a space into '+', which a path does not read
			// as a space. A literal '+' is already "%2B" at this point, so the replace only
			// touches spaces. For example, "a b" becomes "a+b" and then "a%20b".
			p_strGcmToken = URLEncoder.encode(p_strGcmToken, "utf-8").replace("+", "%20");
			p_strPhoneNumber = URLEncoder.encode(p_strPhoneNumber, "utf-8").replace("+", "%20");
			p_strNickName = URLEncoder.encode(p_strNickName, "utf-8").replace("+", "%20");
			p_strMotto = URLEncoder.encode(p_strMotto, "utf-8").replace("+", "%20");
			p_strReferrerPath = URLEncoder.encode(p_strReferrerPath, "utf-8").replace("+", "%20");
			// If any value above is null, the exception ends the block, and this value and those
			// after it are sent unencoded.
			p_nReferrerId = URLEncoder.encode(p_nReferrerId, "utf-8").replace("+", "%20");
			p_phone_info = URLEncoder.encode(p_phone_info, "utf-8").replace("+", "%20");
			// The space is appended after encoding, so it goes into the path as a raw space.
			if (p_strNickName.endsWith(".."))
				p_strNickName = p_strNickName+" ";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// p_strPhoto must not be null, because this call is outside the try. An empty value
		// becomes "empty", so the block below always runs.
		if (p_strPhoto.isEmpty()) {
			p_strPhoto = "empty";
		}
		String url = p_strPhoto;
		if (p_strPhoto != null && !p_strPhoto.isEmpty()) {
			// Base64.DEFAULT ends its output with a newline, which the substring drops. URLEncoder
			// then escapes '+', '/' and '=' so they cannot split path segments. For example, "ab"
			// gives "YWI=\n", then "YWI=", then "YWI%3D".
			String w_strBase64ImageFileUrl = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
			String s = w_strBase64ImageFileUrl.substring(0, w_strBase64ImageFileUrl.length() - 1);
			try {
				url = URLEncoder.encode(s, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		// ver sits near the end here but third from last in login, so each function keeps its own
		// field order.
		String w_strParams = String.format("%s/%s/%s/%s/%s/%d/%d/%s/%d/%f/%f/%s/%s/%s/%d/%d/%d/%s/%s/%d", p_strDeviceId, p_strAdid, p_strGcmToken, p_strPhoneNumber, p_strNickName, p_nSex, p_nAge, p_strMotto, p_nVideoChatCharge, p_fLatitude, p_fLongitude, p_nReferrerId, p_strReferrerPath, url, p_nCountry, p_video_noti, p_app_type, p_phone_info, ver, p_voice_noti);
		doRequest(true, p_context, 3, w_strParams, p_listener);
	}
	
	public void getUserInfo(Context p_context, int p_nUserId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d", p_nUserId);
		doRequest(false, p_context, 4, w_strParams, p_listener);
	}

	public void getUserInfofromNickname(Context p_context, String p_Nickname, OnResponseListener p_listener) {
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

	public void getUserInfoWithDeviceId(Context p_context, String p_strDeviceId, String p_strAdid, int p_app_type, OnResponseListener p_listener) {		
		String w_strParams = String.format("%s/%s/%d", p_strDeviceId, p_strAdid, p_app_type);
		doRequest(false, p_context, 401, w_strParams, p_listener);		
	}	

	public void setUserInfo(Context p_context, UserInfo p_userInfo, OnResponseListener p_listener) {
		String w_strNickName = "";
		String w_strMotto = "";
		try
		{
			// NickName or Motto being null throws and is logged, and the field is then sent as an
			// empty segment.
			w_strNickName = URLEncoder.encode(p_userInfo.NickName, "utf-8").replace("+", "%20");
			if (w_strNickName.endsWith(".."))
				w_strNickName = w_strNickName+" ";
			w_strMotto = URLEncoder.encode(p_userInfo.Motto, "utf-8").replace("+", "%20");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// A null PhotoURL is formatted as "null". An empty one leaves an empty segment.
		String url = p_userInfo.PhotoURL;
		if (p_userInfo.PhotoURL != null && !p_userInfo.PhotoURL.isEmpty()) {
			String w_strBase64ImageFileUrl = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
			String s = w_strBase64ImageFileUrl.substring(0, w_strBase64ImageFileUrl.length() - 1);
			try {
				url = URLEncoder.encode(s, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		// The server receives the flags as 1 or 0.
		int w_videoNoti = p_userInfo.NotifyDVideo ? 1 : 0;
		int i = p_userInfo.NotifyDVoice ? 1 : 0;
		String w_strParams = String.format("%d/%s/%d/%d/%s/%d/%s/%d/%d/%d", p_userInfo.UserId, w_strNickName, p_userInfo.Sex, p_userInfo.Age, w_strMotto, p_userInfo.VideoChatCharge, url, p_userInfo.Country,w_videoNoti,i);
		doRequest(true, p_context, 5, w_strParams, p_listener);		
	}
	
	public void setUserLocation(Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, String p_sPrmissions, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%f/%f/%s", p_nUserId, p_fLatitude, p_fLongitude,p_sPrmissions);
		doRequest(false, p_context, 7, w_strParams, p_listener);		
	}
	
	public void setBusy(Context p_context, int p_nUserId, int p_nBusy, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%d", p_nUserId, p_nBusy);
		doRequest(false, p_context, 8, w_strParams, p_listener);		
	}	
	public void setBusyTwo(Context p_context, int p_nFromUserId, int p_nToUserId,int p_nBusy, OnResponseListener p_listener) {
		String w_strParams = String.format("%d/%d/%d", p_nFromUserId, p_nToUserId, p_nBusy);
		doRequest(false, p_context, 101, w_strParams, p_listener);
	}

	public void f_checkTwoBusyStatus(Context p_context, int p_nFromUserId, int p_nToUserId, OnResponseListener p_listener) {
		String w_strParams = String.format("%d/%d", p_nFromUserId, p_nToUserId);
		doRequest(false, p_context, f_checkTwoBusyStatus, w_strParams, p_listener);
	}

	public void enterRoom(Context p_context, int p_nUserId, int p_nRoomId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%d", p_nUserId, p_nRoomId);
		doRequest(true, p_context, 9, w_strParams, p_listener);		
	}
	
	public void leaveRoom(Context p_context, int p_nUserId, int p_nRoomId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%d", p_nUserId, p_nRoomId);
		doRequest(false, p_context, 10, w_strParams, p_listener);		
	}
	
	//p_nUserId is 0 or more, uploads a file for chatting
	//otherwise uploads a file for chatting room
	public boolean uploadFile(Context p_context, final int p_nUserId, String p_strFilePath, final OnResponseListener p_responseListener) {
		String w_strFuncUrl = null;
		
		// The sign of p_nUserId picks both the function (83 or 11) and the id used to parse the
		// reply. The two must stay paired.
		if (p_nUserId < 0) {
			// m_mapFuncInfo is read directly, so it must be non-null by now. A missing id yields
			// "null" in the URL.
			w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(83);  //room file uploading
		} else {
			w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(11);
			w_strFuncUrl = w_strFuncUrl+"/"+String.valueOf(p_nUserId);
		}
		
		RequestParams w_reqParams = new RequestParams();
		try {
			w_reqParams.put("file", new File(p_strFilePath));
		}
		catch (FileNotFoundException e) {
			return false;
		}		
		
		final ProgressDialog w_dlgProgress = ProgressDialog.show(p_context, null,
				p_context.getString(R.string.msg_file_uploading));
		AsyncHttpClient w_httpClient = new AsyncHttpClient();
		w_httpClient.post(w_strFuncUrl, w_reqParams, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
				ResponseResult w_result = null;
				
				// The dialog is dismissed first so it closes even when parsing fails.
				if(w_dlgProgress != null)
					w_dlgProgress.dismiss();
				
				try {
					int w_nRsCode = p_jsonResponse.getInt("result_code");
					
					// result_code 0 means success. Any other code is reported with the server's
					// result_msg, and a missing result_msg ends in the parse-error message.
					if (w_nRsCode == 0) {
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
				// Any exception here is swallowed. If it comes from dismiss, the listener is not
				// called.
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
		return true;
	}

	public void isAreasUpdated(Context p_context, int p_nFirstAreaId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d", p_nFirstAreaId);		
		doRequest(false, p_context, 120, w_strParams, p_listener);
	}

	public void isAreasUpdated2(Context p_context, int p_nFirstAreaId, int p_nAreaCount, OnResponseListener p_listener) {
		String w_strParams = String.format("%d/%d", p_nFirstAreaId, p_nAreaCount);
		doRequest(false, p_context, 1201, w_strParams, p_listener);
	}

	public void getAreas(Context p_context, OnResponseListener p_listener) {		
		doRequest(false, p_context, 12, "", p_listener);
	}
	
	public void getRooms(Context p_context, int p_nAreaId, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d", p_nAreaId);		
		doRequest(true, p_context, 13, w_strParams, p_listener);
	}
	
	public void getRoomUsers(boolean p_bShowProgress, Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nRoomId, int p_nType, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%f/%f/%d/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nRoomId, p_nType);		
		doRequest(p_bShowProgress, p_context, 14, w_strParams, p_listener);
	}

	/**
	 * The id list travels in the POST body, so its length does not grow the path.
	 */
	public void getUsers(boolean p_bShowProgress, Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude,  String p_strIds, OnResponseListener p_listener) {
		String w_strParams = String.format("%d/%f/%f", p_nUserId, p_fLatitude, p_fLongitude);
		RequestParams w_postParams = new RequestParams();
		w_postParams.put("ids", p_strIds);
		doPostRequest(p_bShowProgress, p_context, 141, w_strParams, w_postParams, p_listener);
	}

	/**
	 * p_strImageUrl must not be null. It is sent Base64-encoded, in the same way as the photo in
	 * signup.
	 */
	public void createTopic(Context p_context, int p_nUserId, String p_strText, String p_strImageUrl, int p_nType, int category_id, OnResponseListener p_listener) {

		String w_strBase64ImageFileUrl = Base64.encodeToString(p_strImageUrl.getBytes(), Base64.DEFAULT);
		w_strBase64ImageFileUrl = w_strBase64ImageFileUrl.substring(0, w_strBase64ImageFileUrl.length() - 1);
		try {
			w_strBase64ImageFileUrl = URLEncoder.encode(w_strBase64ImageFileUrl, "utf-8");
			p_strText = URLEncoder.encode(p_strText, "utf-8").replace("+", "%20");
			if (p_strText.endsWith(".."))
				p_strText = p_strText+" ";
		}catch (UnsupportedEncodingException e) {

		}
		String w_strParams = String.format("%d/%s/%s/%d/%d", p_nUserId, p_strText, w_strBase64ImageFileUrl, p_nType, category_id);
		
		doRequest(true, p_context, 15, w_strParams, p_listener);		
	}
	
	public void getBannerList(Context p_context, int type, int sex, int app_type, OnResponseListener p_listener) {
		
		String w_strParams = String.format("%d/%d/%d", type, sex, app_type);
		
		doRequest(true, p_context, 67, w_strParams, p_listener);		
	}	
	
	public void getTopics(Context p_context, int p_nType, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nDistance, int p_nStart, int p_nCount, int p_nCategoryID, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%d/%f/%f/%d/%d/%d/%d", p_nType, p_nUserId, p_fLatitude, p_fLongitude, p_nDistance, p_nStart, p_nCount, p_nCategoryID);		
		doRequest(true, p_context, 16, w_strParams, p_listener);		
	}
	
	public void getNearUsers(Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nType, OnResponseListener p_listener) {		
		String w_strParams = String.format("%d/%f/%f/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nType);		
		doRequest(true, p_context, 17, w_strParams, p_listener);		
	}

	public void getNearUsersPage(Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nType, int p_nStart, int p_nCount, OnResponseListener p_listener) {
		// This equals "%d/%f/%f/%d/%d/%d": the last two fields, p_nStart and p_nCount, are added
		// to getNearUsers' four.
		String w_strParams = String.format("%d/%f/%f/%d" + "/" + "%d/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nType, p_nStart, p_nCount);
		doRequest(true, p_context, 171, w_strParams, p_listener);
	}

	public void getMottos(Context p_context, OnResponseListener p_listener) {		
		doRequest(false, p_context, 18, "", p_listener);
	}
	
	/**
	 * The content goes in the POST body, so it needs no path escaping and may contain '/'.
	 */
	public void report(Context p_context, int p_nUserId, int p_nPeerUserId, String p_strContent, int p_nType, int p_nReportType, 
			final OnResponseListener p_responseListener) {
		// This builds the URL here instead of using doRequest, so function 19 must be present in
		// m_mapFuncInfo.
		String w_strFuncUrl = URL_SERVER + m_mapFuncInfo.get(19);
		w_strFuncUrl = w_strFuncUrl+"/"+String.format("%d/%d/%d/%d", p_nUserId, p_nPeerUserId, p_nType, p_nReportType);
		
		RequestParams w_reqParams = new RequestParams();
		w_reqParams.put("content", p_strContent);
		
		final ProgressDialog w_dlgProgress = ProgressDialog.show(p_context, null,
				p_context.getString(R.string.msg_please_wait));
		AsyncHttpClient w_httpClient = new AsyncHttpClient();
		w_httpClient.post(w_strFuncUrl, w_reqParams, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {				
				if(w_dlgProgress != null)
					w_dlgProgress.dismiss();
				
				try {
					int w_nRsCode = p_jsonResponse.getInt("result_code");
					
					// Success carries no payload, so the listener gets null.
					if (w_nRsCode == 0) {						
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
	
	/**
	 * Empty base type. What parseResponse returns for each function is what callers receive.
	 */
	public static class ResponseResult {		
	}	
	
}

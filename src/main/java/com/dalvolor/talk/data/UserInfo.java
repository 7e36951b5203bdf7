/*
 * Holds one user's profile, balances, location, status and notification settings as public mutable
 * fields, and converts them to and from an app-private SharedPreferences file named "UserInfo"
 * (save, load) and a JSONObject with lowercase keys (toJSONObject, fromJSONObject). Each of these
 * paths, and copy, covers a different subset of fields and uses its own defaults, so a value kept
 * by one path can be reset by another. A UserId above zero marks a usable record, and two helpers
 * derive a display line and a location check from the stored fields.
 */
package com.dalvolor.talk.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int 		UserId;		
	public int 		Ranks;		
	public int 		Recommends;	
	public String 	NickName;		 
	public String 	PhotoURL = "";	 	
	public int 		Sex;			
	public int 		Age;			 
	public String 	Motto;			
	
	public int 		VideoChatCharge;
	public int      Points;         
	public int      Cash;           
	public int      Jewel;          
	
	public float  	Latitude; 		
	public float  	Longitude;		
	public float  	Distance;		
	
	public int 		Busy;			
	public int 		Online;         
	
	public int 		RoomId;			
	public Date     UserStatusDate; 
	
	public boolean  NotifyDVideo;   
	public boolean  NotifyVibrate;  
	public boolean  NotifySound;    
	public boolean  NotifyDVoice;   
	public boolean  NotifyMessage;  
	public int 		Country;        
	public int OS_type;        
	public int 		App_type;       
	public int      Ghost;			
	public int      Level;          
	public String   Version;        
	
	public int 		ProfileCheckStatus;
	public int 		UserStatus; 	
	
	/**
	 * Sets placeholder defaults: UserId 0 (so isValid is false), Sex, Age and RoomId -1, Country
	 * 1, App_type 4 and every notification flag on.
	 */
	public UserInfo() {
		UserId = 0;      
		NickName = "";
		PhotoURL = "";   
		Sex = -1;        
		Age = -1;        
		Motto = "";      
		VideoChatCharge = 0; 
		Points = 0;    
		Cash = 0;      
		Jewel = 0;     
		Latitude = 0.0f; 
		Longitude = 0.0f;
		Busy = 0;       
		Online = 0;     
		RoomId = -1;    
		Country = 1;    
		Distance = 0.0f;
		Recommends = 0; 
		Ranks = 0;      
		NotifyDVideo = true;  
		NotifyVibrate = true; 
		NotifySound = true;   
		NotifyDVoice = true;  
		NotifyMessage = true; 
		ProfileCheckStatus = 0;
		UserStatus = 0;
		Version="";      
		OS_type=0;       
		App_type=4;      
		Ghost=0;		
		Level=0;        
	}
	
	/**
	 * Fields without a parameter keep Java defaults: Points, Cash, Jewel, Distance and UserStatus
	 * are 0, Version is null, and NotifyMessage is false, unlike the no-arg constructor, which
	 * turns it on.
	 */
	public UserInfo(int p_nUserId, String p_strNickName, int p_nSex, int p_nAge, String p_strMotto, int p_nVideoChatCharge, 
		float p_fLatitude, float p_fLongitude, int p_nBusy, int p_nRoomId, int country, String photo,
		int p_nProfileCheckStatus, int p_app_type, int p_ghost, int p_level) {					
		UserId = p_nUserId;
		NickName = p_strNickName;
		Sex = p_nSex;
		Age = p_nAge;
		Motto = p_strMotto;
		VideoChatCharge = p_nVideoChatCharge;
		Latitude = p_fLatitude;
		Longitude = p_fLongitude;
		Busy = p_nBusy;
		RoomId = p_nRoomId;
		NotifyDVideo = true;  
		NotifyVibrate = true; 
		NotifySound = true;   
		NotifyDVoice = true;  
		Country = country;
		PhotoURL = photo;
		ProfileCheckStatus = p_nProfileCheckStatus;
		App_type = p_app_type;
		Ghost=p_ghost;
		Level=p_level;

	}
	
	/**
	 * Overwrites this instance field by field from the argument; Ghost, NotifyMessage, OS_type,
	 * Version and UserStatusDate keep their current values, and the strings are shared references,
	 * not new copies.
	 */
	public void copy(UserInfo userInfo) {
		UserId = userInfo.UserId;
		NickName = userInfo.NickName;
		PhotoURL = userInfo.PhotoURL;
		Sex = userInfo.Sex;
		Age = userInfo.Age;
		Motto = userInfo.Motto;
		VideoChatCharge = userInfo.VideoChatCharge;
		Points = userInfo.Points;
		Cash = userInfo.Cash;
		Jewel = userInfo.Jewel;
		Latitude = userInfo.Latitude;
		Longitude = userInfo.Longitude;
		Busy = userInfo.Busy;
		Online = userInfo.Online;
		RoomId = userInfo.RoomId;
		Country = userInfo.Country;
		Distance = userInfo.Distance;
		Recommends = userInfo.Recommends;
		Ranks = userInfo.Ranks;
		NotifySound = userInfo.NotifySound;
		NotifyVibrate = userInfo.NotifyVibrate;
		NotifyDVideo = userInfo.NotifyDVideo;
		NotifyDVoice = userInfo.NotifyDVoice;
		ProfileCheckStatus = userInfo.ProfileCheckStatus;
		UserStatus = userInfo.UserStatus;
		App_type = userInfo.App_type;
		Level=userInfo.Level;
	}
	
	/**
	 * Both a fresh instance (UserId 0) and a load with nothing stored (UserId -1) fail this check.
	 */
	public boolean isValid() {
		return UserId > 0;
	}
	
	/**
	 * Writes under the same keys that load reads; PhotoURL is stored under "Photo". Online,
	 * Distance, Recommends, Ranks, OS_type, Version and UserStatusDate are not written.
	 */
	public void save(Context p_context) {
		SharedPreferences w_sp = p_context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor w_editor = w_sp.edit();
		
		w_editor.putInt("UserId", UserId);
		w_editor.putString("NickName", NickName);
		w_editor.putInt("Sex", Sex);
		w_editor.putInt("Age", Age);
		w_editor.putString("Motto", Motto);
		w_editor.putInt("VideoChatCharge", VideoChatCharge);
		w_editor.putInt("Points", Points);
		w_editor.putInt("Cash", Cash);
		w_editor.putInt("Jewel", Jewel);
		w_editor.putFloat("Latitude", Latitude);
		w_editor.putFloat("Longitude", Longitude);
		w_editor.putInt("Busy", Busy);
		w_editor.putInt("RoomId", RoomId);
		w_editor.putBoolean("NotifySound", NotifySound);
		w_editor.putBoolean("NotifyVibrate", NotifyVibrate);
		w_editor.putBoolean("NotifyDVideo", NotifyDVideo);
		w_editor.putBoolean("NotifyDVoice", NotifyDVoice);
		w_editor.putBoolean("NotifyMessage", NotifyMessage);
		w_editor.putInt("Country", Country);
		w_editor.putString("Photo", PhotoURL);
		w_editor.putInt("ProfileCheckStatus", ProfileCheckStatus);
		w_editor.putInt("UserStatus", UserStatus);
		w_editor.putInt("App_type", App_type);
		w_editor.putInt("Ghost", Ghost);
		w_editor.putInt("Level", Level);

		// commit writes synchronously on the calling thread, so the data is on disk before save
		// returns.
		w_editor.commit();
	}

	/**
	 * Any key never saved falls back to the default given here, not the constructor's. For
	 * example, on a fresh install UserId is -1 (invalid) and VideoChatCharge is 900 rather than 0.
	 */
	public static UserInfo load(Context p_context) {
		UserInfo w_userInfo = null;
		SharedPreferences w_sp = p_context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if (w_sp != null) {
			w_userInfo = new UserInfo();
			w_userInfo.UserId = w_sp.getInt("UserId", -1);
			w_userInfo.NickName = w_sp.getString("NickName", "");
			w_userInfo.Sex = w_sp.getInt("Sex", -1);
			w_userInfo.Age = w_sp.getInt("Age", -1);
			w_userInfo.Motto = w_sp.getString("Motto", "");
			w_userInfo.VideoChatCharge = w_sp.getInt("VideoChatCharge", 900);
			w_userInfo.Points = w_sp.getInt("Points", 0);
			w_userInfo.Cash = w_sp.getInt("Cash", 0);
			w_userInfo.Jewel = w_sp.getInt("Jewel", 0);
			w_userInfo.Latitude = w_sp.getFloat("Latitude", 0.0f);
			w_userInfo.Longitude = w_sp.getFloat("Longitude", 0.0f);
			w_userInfo.Busy = w_sp.getInt("Busy", 0);
			w_userInfo.RoomId = w_sp.getInt("RoomId", -1);
			w_userInfo.NotifySound = w_sp.getBoolean("NotifySound", true);
			w_userInfo.NotifyVibrate = w_sp.getBoolean("NotifyVibrate", true);
			w_userInfo.NotifyDVideo = w_sp.getBoolean("NotifyDVideo", true);
			w_userInfo.NotifyDVoice = w_sp.getBoolean("NotifyDVoice", true);
			w_userInfo.NotifyMessage = w_sp.getBoolean("NotifyMessage", true);
			w_userInfo.PhotoURL = w_sp.getString("Photo", "");
			w_userInfo.Country = w_sp.getInt("Country", 1);
			w_userInfo.ProfileCheckStatus = w_sp.getInt("ProfileCheckStatus", 0);
			w_userInfo.UserStatus = w_sp.getInt("UserStatus", 0);
			w_userInfo.App_type = w_sp.getInt("App_type", 4);
			w_userInfo.Ghost = w_sp.getInt("Ghost", 0);
			w_userInfo.Level = w_sp.getInt("Level", 0);

		}
		
		return w_userInfo;
	}
	
	/**
	 * Writes only profile and location keys; App_type, the balances, Online, UserStatus and the
	 * notification flags are left out. If put throws, for example because Latitude or Longitude is
	 * NaN or infinite, the result is null instead of a partial object.
	 */
	public JSONObject toJSONObject() {
		JSONObject w_json = new JSONObject();
		try {
			w_json.put("userid", UserId);
			w_json.put("nickname", NickName);		
			w_json.put("sex", Sex);				
			w_json.put("age", Age);			
			w_json.put("motto", Motto);
			w_json.put("videochatcharge", VideoChatCharge);
			w_json.put("latitude", Latitude);
			w_json.put("longitude", Longitude);
			w_json.put("busy", Busy);
			w_json.put("photo", PhotoURL);
			w_json.put("profilecheckstatus", ProfileCheckStatus);
			w_json.put("country", Country);				
			w_json.put("roomid", RoomId);				
			w_json.put("ghost",Ghost);
			w_json.put("level", Level);

		} catch(JSONException e) {
			w_json = null;
		}
		return w_json;
	}
	
	/**
	 * userid, nickname, sex, age, latitude and longitude are required: if any is missing or not
	 * convertible, the JSONException is caught and null is returned. The other keys fall back to
	 * the defaults below.
	 */
	public static UserInfo fromJSONObject(JSONObject p_json) {
		UserInfo w_userInfo = null;
		try {
			int w_nUserId = p_json.getInt("userid");
			String w_strNickName = p_json.getString("nickname");		
			int w_nSex = p_json.getInt("sex");				
			int w_nAge = p_json.getInt("age");			
			String w_strMotto = p_json.has("motto") ? p_json.getString("motto") : "";
			int w_nVideoChatCharge = p_json.has("videochatcharge") ? p_json.getInt("videochatcharge") : 0;
			float w_fLatitude = (float)p_json.getDouble("latitude");
			float w_fLongitude = (float)p_json.getDouble("longitude");
			int w_nBusy = p_json.has("busy") ? p_json.getInt("busy") : 0;
			// A missing roomid becomes 0 here, whereas the no-arg constructor and load use -1.
			int w_nRoomId = p_json.has("roomid") ? p_json.getInt("roomid") : 0; 
			int w_nCountry = p_json.has("country") ? p_json.getInt("country") : 1;
			String w_strPhoto = p_json.has("photo") ? p_json.getString("photo") : "";
			int w_nProfileCheckStatus = p_json.has("profilecheckstatus") ? p_json.getInt("profilecheckstatus") : 0;
			// Reads "apptype", a key toJSONObject does not write, so an object built by
			// toJSONObject comes back with App_type 4.
			int w_appType = p_json.has("apptype")?p_json.getInt("apptype"):4;
			int w_ghost = p_json.has("ghost")?p_json.getInt("ghost"):0;
			int w_nLevel = p_json.has("level") ? p_json.getInt("level") : 0;

			// Fields not passed to this constructor (Distance, Points, Online and others) stay at
			// Java defaults.
			w_userInfo = new UserInfo(w_nUserId, w_strNickName, w_nSex, w_nAge, w_strMotto, w_nVideoChatCharge,
								w_fLatitude, w_fLongitude, w_nBusy, w_nRoomId, w_nCountry, w_strPhoto, w_nProfileCheckStatus,
								w_appType, w_ghost, w_nLevel);
		} catch(JSONException e) {
			w_userInfo = null;
		}
		return w_userInfo;
	}
	
	/**
	 * Builds a one-line summary of distance, sex label, age and motto. Example: Distance 3.24, Sex
	 * 1, Age 25, Motto "hi" gives "3.2km/", then the second sex label, then "25", the age suffix
	 * and " hi".
	 */
	public String getUserDescription() {
		String w_strDistance;
		// Only values strictly between 0 and 5000 are shown. Both 0 (never set) and 5000 or more
		// print "???km". The decimal separator follows the default locale.
		if(Distance < 5000.0f && Distance > 0.0f) {
			w_strDistance = String.format("%.1fkm", Distance);
		} else {
			w_strDistance = "???km";
		}

		String w_strMotto = "";
		// Sex 0 selects the first label and any other value, including -1, selects the second.
		// With a null Motto the age goes in parentheses and no motto follows.
		if(Motto != null) {
			w_strMotto = String.format("%s/%s%d세 %s", w_strDistance, Sex == 0 ? "남" : "여", Age, Motto);
		} else {
			w_strMotto = String.format("%s/%s(%d세)", w_strDistance, Sex == 0 ? "남" : "여", Age);
		}
		
		return w_strMotto;
	}
	
	/**
	 * Both coordinates must exceed 1, so the default (0, 0) and any coordinate at or below 1,
	 * including negative ones, count as unknown.
	 */
	public boolean isLocationKnown() {
		return Latitude > 1 && Longitude > 1;
	}
}

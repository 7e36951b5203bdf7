/*
 * Holds one user's profile, location and notification settings in public mutable fields, filled
 * either one by one after the no-argument constructor or all at once by the full constructor, and
 * isValid checks only for a positive user id.
 */
package org.bradarex.apprtc;

public class UserInfo {
	private static final long serialVersionUID = 1L;
	public int UserId;
	public String NickName;
	public int Sex;
	public int Age;
	public String Motto;
	public int VideoChatCharge;
	public float Latitude;
	public float Longitude;
	public int Busy;
	public int Country;
	public int RoomId;
	public String PhotoURL="";

	public int Points;
	public float Distance;
	public int Cash;
	
	public boolean NotifyDVideo=true;
	public boolean NotifyVibrate=true;
	public boolean NotifySound=true;
	public int Recommends=0;
	

    /**
     * Leaves every field at its default, so UserId stays 0 and isValid returns false until UserId
     * is assigned.
     */
    public UserInfo(){
    	
    }
    /**
     * The country argument comes after the room id, unlike the field order, and Points, Distance,
     * Cash and Recommends keep their 0 defaults.
     */
    public UserInfo(
                    int        p_nUserId,
                    String     p_strNickName,
                    int        p_nSex,
                    int        p_nAge,
                    String     p_strMotto, 
                    int        p_nVideoChatCharge,
                    float      p_fLatitude,
                    float      p_fLongitude,
                    int        p_nBusy,
                    int        p_nRoomId,
                    int        country,
                    String     photo)
    {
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
        NotifyDVideo=true;
        NotifyVibrate=true;
    	NotifySound=true;
    	Country = country;
    	PhotoURL = photo;
    }
    /**
     * A UserId of 0 or below, such as the default 0, counts as invalid.
     */
    public boolean isValid()
    {
        return UserId > 0;
    }

}

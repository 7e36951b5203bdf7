/*
 * Keeps a local SQLite store for a chat client. It holds reference lists of areas and mottos,
 * cached peer profiles, a message log, friend and block lists, and a log of chat requests. The
 * class is an SQLiteOpenHelper, so the framework runs onCreate on first open and onUpgrade when
 * the version number rises. The data methods open the database through getReadableDatabase or
 * getWritableDatabase on each call. Messages, friends, blocks and request history are keyed by
 * peer user id, and the list queries inner-join them to tb_users, so a peer appears there only
 * after saveUserInfo has cached that profile.
 */
package com.dalvolor.talk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvolor.talk.data.AreaInfo;
import com.dalvolor.talk.data.MessageInfo;
import com.dalvolor.talk.data.RecentMessageInfo;
import com.dalvolor.talk.data.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DBManager extends SQLiteOpenHelper {
	
	Context m_context;
	
	public DBManager(Context context) {
		// Raising the version 20 makes the framework call onUpgrade on the next open, which drops
		// every table, so local messages, friends and blocks are lost along with the cached lists.
		super(context, "hitalk.db", null, 20);
		m_context = context;
	}

	// On db create
	public void onCreate(SQLiteDatabase db) {
		// Areas
        db.execSQL("CREATE TABLE tb_areas (" +
                    "fd_id INTEGER, " +
                    "fd_name TEXT" + 
                ");");
        
        // Rooms
        db.execSQL("CREATE TABLE tb_rooms (" +
	        	"fd_id INTEGER, " +
	        	"fd_area_id INTEGER, " +
	        	"fd_name TEXT" + 
                ");");
        
        // Mottos
        db.execSQL("CREATE TABLE tb_mottos (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_name TEXT" + 
            ");");
        
        // Users
        db.execSQL("CREATE TABLE tb_users (" +
                "fd_id INTEGER, " +
                "fd_nickname TEXT, " + 
            	"fd_sex INTEGER, " + 
            	"fd_age INTEGER, " + 
            	"fd_motto TEXT, " + 
            	"fd_latitude FLOAT, " + 
            	"fd_longitude FLOAT, " + 
            	"fd_distance FLOAT, " + 
            	"fd_profile_check INTEGER, " + 
            	"fd_status INTEGER, " + 
            	"fd_photo TEXT" + 
            ");");
        
        // Messages
        db.execSQL("CREATE TABLE tb_messages (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_peer_user_id INTEGER, " +
                "fd_is_sent INTEGER, " +
                "fd_message TEXT, " +
                "fd_is_image INTEGER, " +
                "fd_time TEXT, " +
                "fd_status INTEGER" + 
            ");");
        
        // Friends 
        db.execSQL("CREATE TABLE tb_friends (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_user_id INTEGER" + 
            ");");
        
        // Block Users
        db.execSQL("CREATE TABLE tb_block_users (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_user_id INTEGER" + 
            ");");

        // Chat Request History
        db.execSQL("CREATE TABLE tb_chat_request_history (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_peer_user_id INTEGER, " + 
                "fd_type INTEGER, " + 
                "fd_time TEXT" + 
            ");");
	}

	// On db upgrade
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop exist tables
		db.execSQL("DROP TABLE IF EXISTS tb_areas;"); //Areas
		// Each table made in onCreate is dropped here before onCreate runs again; since onCreate
		// uses plain CREATE TABLE without IF NOT EXISTS, a table added there but not dropped here
		// would make the upgrade stop with a "table already exists" error.
		db.execSQL("DROP TABLE IF EXISTS tb_rooms;"); // Rooms
		db.execSQL("DROP TABLE IF EXISTS tb_mottos;"); // Mottos
		db.execSQL("DROP TABLE IF EXISTS tb_users;"); // Users
		db.execSQL("DROP TABLE IF EXISTS tb_messages;"); // Messages
		db.execSQL("DROP TABLE IF EXISTS tb_friends"); // Friends
		db.execSQL("DROP TABLE IF EXISTS tb_block_users;"); // Block Users
		db.execSQL("DROP TABLE IF EXISTS tb_chat_request_history"); // Chat Request History
		
		// Creation
		onCreate(db);
	}
	
	// Set areas.
	public void setAreas(ArrayList<AreaInfo> p_lstAreas) {
		SQLiteDatabase w_db = this.getWritableDatabase();		
		// Replaces the table's whole content: the delete runs first and each row is then inserted
		// as its own statement without a transaction, so an empty list leaves tb_areas empty, and
		// since fd_id has no key, duplicate ids in the list become separate rows.
		w_db.execSQL("DELETE FROM tb_areas;");
		
		// A null list throws here, after the delete above has already emptied the table.
		for (AreaInfo w_areaInfo : p_lstAreas) {
			ContentValues w_newAreaInfo = new ContentValues();
			w_newAreaInfo.put("fd_id", w_areaInfo.AreaId);
			w_newAreaInfo.put("fd_name", w_areaInfo.Name);
			w_db.insert("tb_areas", null, w_newAreaInfo);
		}
	}
	
	// Set mottos.
	public void setMottos(ArrayList<String> p_lstMottos) {
		SQLiteDatabase w_db = this.getWritableDatabase();		
		// Same replace-all pattern as setAreas; because fd_id autoincrements, rows get rising ids
		// in list order, which getMottos restores through ORDER BY fd_id.
		w_db.execSQL("DELETE FROM tb_mottos;");
		
		for (String w_strMotto : p_lstMottos) {
			ContentValues w_newMotto = new ContentValues();
			w_newMotto.put("fd_name", w_strMotto);
			w_db.insert("tb_mottos", "", w_newMotto);
		}
	}
		
	// Get areas.
	public ArrayList<AreaInfo> getAreas() {
		ArrayList<AreaInfo> w_lstResult = new ArrayList<AreaInfo>();
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// No ORDER BY, so the list comes back in whatever order SQLite scans the table.
		String w_strQuery = "SELECT fd_id, fd_name FROM tb_areas;";		
		Cursor w_cursor = w_db.rawQuery(w_strQuery, null);
		
		if (w_cursor != null) {
			while (w_cursor.moveToNext()) {
				AreaInfo w_areaInfo = new AreaInfo();
				w_areaInfo.AreaId = w_cursor.getInt(0);
				w_areaInfo.Name = w_cursor.getString(1);
				w_lstResult.add(w_areaInfo);
			}
			w_cursor.close();
		}
		
		return w_lstResult;
	}
	
	// Get area minimum id.
	public int getAreaMinId() {
		int w_nMinId = 0;
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// An aggregate without GROUP BY yields exactly one row even on an empty table, so the loop
		// runs once; on an empty table that row holds NULL and the result is whatever getInt
		// returns for it, while the initial 0 only survives a null cursor.
		String w_strQuery = "SELECT MIN(fd_id) FROM tb_areas;";		
		Cursor w_cursor = w_db.rawQuery(w_strQuery, null);
		
		if (w_cursor != null) {
			while (w_cursor.moveToNext()) {
				w_nMinId = w_cursor.getInt(0);
			}
			w_cursor.close();
		}
		
		return w_nMinId;
	}
	
	// Get mottos.
	public ArrayList<String> getMottos() {
		ArrayList<String> w_lstResult = new ArrayList<String>();
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		String w_strQuery = "SELECT fd_name FROM tb_mottos ORDER BY fd_id ASC;";		
		Cursor w_cursor = w_db.rawQuery(w_strQuery, null);
		
		if (w_cursor != null) {
			while (w_cursor.moveToNext()) {
				w_lstResult.add(w_cursor.getString(0));
			}
			w_cursor.close();
		}
		
		return w_lstResult;
	}
	
	// Save user info.
	public boolean saveUserInfo(UserInfo p_userInfo) {
		boolean w_bAlreadyExist = false;
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// Upsert done by hand: fd_id in tb_users is not a key, so this existence check is what
		// keeps one row per user id; the id is concatenated straight into the SQL text.
		String w_strQuery = "SELECT * FROM tb_users WHERE fd_id = " + p_userInfo.UserId;		
		Cursor w_cursor = w_db.rawQuery(w_strQuery, null);
		
		if ((w_cursor != null) && (w_cursor.moveToNext()))
			w_bAlreadyExist = true;
		
		if (w_cursor != null)
			w_cursor.close();
		w_db = this.getWritableDatabase();
		
		// The update path rewrites every profile column except fd_id and touches every row
		// carrying that id; the insert path writes fd_id as well.
		if (w_bAlreadyExist) {
			// Update
			ContentValues w_newValues = new ContentValues();
			
			w_newValues.put("fd_nickname", p_userInfo.NickName);
			w_newValues.put("fd_sex", p_userInfo.Sex);
			w_newValues.put("fd_age", p_userInfo.Age);
			w_newValues.put("fd_motto", p_userInfo.Motto);
			w_newValues.put("fd_latitude", p_userInfo.Latitude);
			w_newValues.put("fd_longitude", p_userInfo.Longitude);
			w_newValues.put("fd_distance", p_userInfo.Distance);
			w_newValues.put("fd_profile_check", p_userInfo.ProfileCheckStatus);
			w_newValues.put("fd_status", p_userInfo.UserStatus);
			w_newValues.put("fd_photo", p_userInfo.PhotoURL);
			
			w_db.update("tb_users", w_newValues, "fd_id=?", new String[]{String.valueOf(p_userInfo.UserId)});
		}
		else {
			// Insert
			ContentValues w_newValues = new ContentValues();
			
			w_newValues.put("fd_id", p_userInfo.UserId);
			w_newValues.put("fd_nickname", p_userInfo.NickName);
			w_newValues.put("fd_sex", p_userInfo.Sex);
			w_newValues.put("fd_age", p_userInfo.Age);
			w_newValues.put("fd_motto", p_userInfo.Motto);
			w_newValues.put("fd_latitude", p_userInfo.Latitude);
			w_newValues.put("fd_longitude", p_userInfo.Longitude);
			w_newValues.put("fd_distance", p_userInfo.Distance);
			w_newValues.put("fd_profile_check", p_userInfo.ProfileCheckStatus);
			w_newValues.put("fd_status", p_userInfo.UserStatus);
			w_newValues.put("fd_photo", p_userInfo.PhotoURL);
			
			w_db.insert("tb_users", null, w_newValues);
		}
		
		// True on both paths, so callers cannot tell an insert from an update.
		return true;
	}
		
	// Is exist user
	public boolean isExistUser(UserInfo p_userInfo) {
		boolean w_bAlreadyExist = false;
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// Same lookup as the existence check in saveUserInfo, without any write.
		String w_strQuery = "SELECT * FROM tb_users WHERE fd_id = " + p_userInfo.UserId;		
		Cursor w_cursor = w_db.rawQuery(w_strQuery, null);
		
		if ((w_cursor != null) && (w_cursor.moveToNext()))
			w_bAlreadyExist = true;
		
		if (w_cursor != null)
			w_cursor.close();
		return w_bAlreadyExist;		
	}
	
	// Insert message into tb_messages
	public void insertMessage(UserInfo p_peerUserInfo, boolean p_bIsSent, String p_strMessage, boolean p_bIsImage, int p_nStatus) {
		String w_strMessage = p_strMessage;

		// A text message may carry a send time as "<text>_<epoch millis>" (13 digits, no other
		// underscore). For "hi_1500000000000" the stored text is "hi" and the time is that
		// instant. Any other text, such as user text with "_", is stored whole with the current
		// time.
		String[] msg_log = p_strMessage.split("_");
		// A full match guarantees the split gave exactly two parts, the second being 13 digits, so
		// parseLong below cannot throw; without a match the array is reset to one element, which
		// turns off both timestamp branches.
		if (!p_strMessage.matches("[^_]*_\\d{13}"))
			msg_log = new String[] {p_strMessage};
		
		// For an image both branches are skipped even when the text has the suffix, so an image
		// message is stored whole and stamped with the current time.
		if (msg_log.length > 1 && !p_bIsImage)
		{
			w_strMessage = msg_log[0];
		}
		    
		SQLiteDatabase w_db = this.getWritableDatabase();
		
		ContentValues w_newMessage = new ContentValues();
		
		w_newMessage.put("fd_peer_user_id", p_peerUserInfo.UserId);
		w_newMessage.put("fd_is_sent", p_bIsSent ? 1 : 0);
		w_newMessage.put("fd_message", w_strMessage);
		w_newMessage.put("fd_is_image", p_bIsImage ? 1 : 0);
		
		if (msg_log.length > 1 && !p_bIsImage)
		{
			long msg_milliseconds = Long.parseLong(msg_log[1]);
			// The pattern carries no zone, so the instant is written as wall-clock time in the
			// device's default time zone; the readers parse it back with the same pattern, and the
			// julianday checks compare it with local time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.KOREA);
			java.util.Date resultdate = new java.util.Date(msg_milliseconds);
			System.out.println(sdf.format(resultdate));
			w_newMessage.put("fd_time", sdf.format(resultdate));
		}
		else
		{
			SimpleDateFormat w_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" ,Locale.KOREA);
			w_newMessage.put("fd_time", w_sdf.format(new Date()));
		}
		
		// Status 1 is the value the unread counts look for, and readAllMessages and
		// readAllMessagesWithUser set it back to 0.
		w_newMessage.put("fd_status", p_nStatus);
		
		w_db.insert("tb_messages", null, w_newMessage);
	}
	
	/**
	 * The enum's ordinal is stored, and readers map it back with values()[n], so reordering the
	 * MessageStatus constants would remap rows already stored.
	 */
	public void insertMessage(MessageInfo p_messageInfo) {
		insertMessage(p_messageInfo.PeerUser, p_messageInfo.IsSent, p_messageInfo.Message, p_messageInfo.IsImage, p_messageInfo.Status.ordinal());
	}
	 
	// Get recent messages
	public ArrayList<RecentMessageInfo> getRecentMessages(boolean p_bFriendToggled) {
		ArrayList<RecentMessageInfo> w_lstRecentMessages = new ArrayList<RecentMessageInfo>();
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// One row per peer: MAX(tb_messages.fd_id) picks the id of that peer's newest message, and
		// the inner join drops peers with no tb_users row. The correlated subquery, read as column
		// 12, counts that peer's status-1 messages across the whole table.
		String w_query1 = "SELECT MAX(tb_messages.fd_id) AS message_id, tb_users.fd_id AS user_id, tb_users.fd_nickname AS user_nickname, tb_users.fd_sex AS user_sex, tb_users.fd_age AS user_age, " +
				"tb_users.fd_motto AS user_motto, tb_users.fd_latitude AS user_latitude, tb_users.fd_longitude AS user_longitude, tb_users.fd_distance AS user_distance, " +
				"tb_users.fd_profile_check AS user_profile_check, tb_users.fd_status AS status, tb_users.fd_photo AS user_photo, " +
				"(SELECT COUNT(*) AS unread_number FROM tb_messages WHERE tb_messages.fd_peer_user_id = tb_users.fd_id AND tb_messages.fd_status = 1) " +
				"FROM tb_messages JOIN tb_users ON tb_messages.fd_peer_user_id = tb_users.fd_id ";
		
		if (p_bFriendToggled) {
			// The extra inner join keeps only peers listed in tb_friends; repeated friend rows for
			// one id fold into the same group.
			w_query1 += "JOIN tb_friends ON tb_users.fd_id = tb_friends.fd_user_id ";
		}
		
		// In SQLite, when the only aggregate is MAX, a bare column takes its value from the row
		// holding the max, so ordering by fd_id desc lists peers by newest message first.
		w_query1 += "GROUP BY tb_messages.fd_peer_user_id ORDER BY tb_messages.fd_id desc;";

		Cursor w_cursor1 = w_db.rawQuery(w_query1, null);
		
		if (w_cursor1 != null) {
			while (w_cursor1.moveToNext()) {
				RecentMessageInfo w_recentMessageInfo = new RecentMessageInfo();
				MessageInfo w_messageInfo = new MessageInfo();
				
				// Indexes follow the SELECT list order, so adding a column there shifts every
				// index after it.
				int w_nMessageId = w_cursor1.getInt(0);
				
				UserInfo w_userInfo = new UserInfo();
				
				w_userInfo.UserId = w_cursor1.getInt(1);
				w_userInfo.NickName = w_cursor1.getString(2);
				w_userInfo.Sex = w_cursor1.getInt(3);
				w_userInfo.Age = w_cursor1.getInt(4);
				w_userInfo.Motto = w_cursor1.getString(5);
				w_userInfo.Latitude = w_cursor1.getFloat(6);
				w_userInfo.Longitude = w_cursor1.getFloat(7);
				w_userInfo.Distance = w_cursor1.getFloat(8);
				w_userInfo.ProfileCheckStatus = w_cursor1.getInt(9);
				w_userInfo.UserStatus = w_cursor1.getInt(10);
				w_userInfo.PhotoURL = w_cursor1.getString(11);
				
				w_messageInfo.PeerUser = w_userInfo;
				
				w_recentMessageInfo.UnreadNumber = w_cursor1.getInt(12);
				
				// A second query per peer fetches the newest message's content, since the grouped
				// query carries only its id; N peers cost N+1 queries.
				String w_query2 = "SELECT fd_is_sent, fd_message, fd_is_image, fd_time, fd_status FROM tb_messages WHERE fd_id = " + w_nMessageId;
				Cursor w_cursor2 = w_db.rawQuery(w_query2, null);
				if (w_cursor2.moveToNext()) {
					w_messageInfo.IsSent = w_cursor2.getInt(0) == 1;
					w_messageInfo.Message = w_cursor2.getString(1);
					w_messageInfo.IsImage = w_cursor2.getInt(2) == 1;
					SimpleDateFormat w_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						// Parses the text written by insertMessage; a malformed time falls back to
						// the current time rather than dropping the row.
						w_messageInfo.Time = w_sdf.parse(w_cursor2.getString(3));
					}
					catch (ParseException e) {
						w_messageInfo.Time = new Date();
					}
					w_messageInfo.Status = MessageInfo.MessageStatus.values()[w_cursor2.getInt(4)];
				}
				
				w_recentMessageInfo.MessageInfo = w_messageInfo;
				
				w_lstRecentMessages.add(w_recentMessageInfo);
				
				w_cursor2.close();
			}
			w_cursor1.close();
		}
		
		return w_lstRecentMessages;
	}

	// Get block users.
	public ArrayList<UserInfo> getBlockUsers() {
		ArrayList<UserInfo> w_lsBlockUsers = new ArrayList<UserInfo>();
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// Inner join, so a blocked id without a cached profile is left out; ordering by
		// tb_block_users.fd_id desc puts the most recently blocked user first.
		String w_query1 = "SELECT tb_users.fd_id AS user_id, tb_users.fd_nickname AS user_nickname, tb_users.fd_sex AS user_sex, tb_users.fd_age AS user_age, " +
				"tb_users.fd_motto AS user_motto, tb_users.fd_latitude AS user_latitude, tb_users.fd_longitude AS user_longitude, tb_users.fd_distance AS user_distance, " +
				"tb_users.fd_profile_check AS user_profile_check, tb_users.fd_status AS status, tb_users.fd_photo AS user_photo " +
				"FROM tb_block_users JOIN tb_users ON tb_block_users.fd_user_id = tb_users.fd_id " +
				"ORDER BY tb_block_users.fd_id desc;";
		
		Cursor w_cursor1 = w_db.rawQuery(w_query1, null);
		
		if (w_cursor1 != null) {
			while (w_cursor1.moveToNext()) {
				UserInfo w_userInfo = new UserInfo();
				
				w_userInfo.UserId = w_cursor1.getInt(0);
				w_userInfo.NickName = w_cursor1.getString(1);
				w_userInfo.Sex = w_cursor1.getInt(2);
				w_userInfo.Age = w_cursor1.getInt(3);
				w_userInfo.Motto = w_cursor1.getString(4);
				w_userInfo.Latitude = w_cursor1.getFloat(5);
				w_userInfo.Longitude = w_cursor1.getFloat(6);
				w_userInfo.Distance = w_cursor1.getFloat(7);
				w_userInfo.ProfileCheckStatus = w_cursor1.getInt(8);
				w_userInfo.UserStatus = w_cursor1.getInt(9);
				w_userInfo.PhotoURL = w_cursor1.getString(10);
				
				w_lsBlockUsers.add(w_userInfo);
			}
			w_cursor1.close();
		}
		
		return w_lsBlockUsers;
	}
	
	// Get messages with user.
	public ArrayList<MessageInfo> getMessagesWithUser(UserInfo p_peerUserInfo) {
		ArrayList<MessageInfo> w_lstMessageInfo = new ArrayList<MessageInfo>();
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// SELECT * is read by position, so indexes 0 to 6 below follow the column order of
		// tb_messages in onCreate; no ORDER BY is given.
		Cursor w_cursor = w_db.rawQuery("SELECT * FROM tb_messages WHERE fd_peer_user_id = ?", new String[]{String.valueOf(p_peerUserInfo.UserId)});
		
		if (w_cursor != null) {
			while (w_cursor.moveToNext()) {
				MessageInfo w_messageInfo = new MessageInfo();
				
				// Every returned message shares the caller's UserInfo object rather than a profile
				// read from tb_users.
				w_messageInfo.PeerUser = p_peerUserInfo;
				w_messageInfo.MessageId = w_cursor.getInt(0);
				w_messageInfo.IsSent = w_cursor.getInt(2) == 1;
				w_messageInfo.Message = w_cursor.getString(3);
				w_messageInfo.IsImage = w_cursor.getInt(4) == 1;
				SimpleDateFormat w_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// Unlike getRecentMessages, any Exception during parsing, not only
					// ParseException, falls back to the current time.
					w_messageInfo.Time = w_sdf.parse(w_cursor.getString(5));
				}
				catch (Exception e) {
					w_messageInfo.Time = new Date();
				}
				w_messageInfo.Status = MessageInfo.MessageStatus.values()[w_cursor.getInt(6)];
				
				w_lstMessageInfo.add(w_messageInfo);
			}
			w_cursor.close();
		}
		
		return w_lstMessageInfo;
	}
	
	// Get unread message number
	public int getUnreadMessageNumber() {
		int w_nUnreadMessageNumber = 0;
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// Counts status-1 messages for all peers, including peers with no tb_users row, whom
		// getRecentMessages leaves out, so this total can exceed the sum of its per-peer counts.
		Cursor w_cursor = w_db.rawQuery("SELECT COUNT(*) FROM tb_messages WHERE fd_status = 1;", null);
		
		if ((w_cursor != null) && w_cursor.moveToNext()) {
			w_nUnreadMessageNumber = w_cursor.getInt(0);
		}
		if (w_cursor != null)
			w_cursor.close();
		
		return w_nUnreadMessageNumber;
	}
	
	// Remove all messages
	public void removeAllMessages() {
		SQLiteDatabase w_db = this.getWritableDatabase();
		// Only messages with peers absent from tb_friends are deleted; conversations with friends
		// are kept.
		w_db.delete("tb_messages", "fd_peer_user_id NOT IN (SELECT fd_user_id FROM tb_friends)", null);
	}
	
	// Remove all messages with user
	public void removeAllMessagesWithUser(UserInfo p_peerUserInfo) {
		SQLiteDatabase w_db = this.getWritableDatabase();
		w_db.delete("tb_messages", "fd_peer_user_id = ?", new String[]{String.valueOf(p_peerUserInfo.UserId)});
	}
	
	// Read all messages
	public void readAllMessages() {
		SQLiteDatabase w_db = this.getWritableDatabase();
		
		ContentValues w_cv = new ContentValues();
		w_cv.put("fd_status", 0);
		
		// Sets every status-1 message to 0; messages with any other status are untouched.
		w_db.update("tb_messages", w_cv, "fd_status=?", new String[]{"1"});
	}
	
	// Read all messages with user
	public void readAllMessagesWithUser(UserInfo p_peerUserInfo) {
		SQLiteDatabase w_db = this.getWritableDatabase();
		
		ContentValues w_cv = new ContentValues();
		w_cv.put("fd_status", 0);
		
		// Same as readAllMessages, narrowed to one peer.
		w_db.update("tb_messages", w_cv, "fd_status=? AND fd_peer_user_id = ?", new String[]{"1", String.valueOf(p_peerUserInfo.UserId)});
	}
	
	// Add friend
	public void addFriend(UserInfo p_peerUserInfo) {
		SQLiteDatabase w_db = this.getWritableDatabase();
		
		ContentValues w_cv = new ContentValues();
		w_cv.put("fd_user_id", p_peerUserInfo.UserId);
		
		// No duplicate check, so adding twice stores two rows; removeFriend deletes all rows for
		// the id, and isFriend stays true while any row remains.
		w_db.insert("tb_friends", null, w_cv);
	}
	
	// Remove friend
	public void removeFriend(UserInfo p_peerUserInfo) {
		SQLiteDatabase w_db = this.getWritableDatabase();
		w_db.delete("tb_friends", "fd_user_id=?", new String[]{String.valueOf(p_peerUserInfo.UserId)});
	}
	
	// Is friend
	public boolean isFriend(UserInfo p_peerUserInfo) {
		boolean w_bIsFriend = false;
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		Cursor w_cursor = w_db.query("tb_friends", new String[]{"fd_id"}, "fd_user_id=?", new String[]{String.valueOf(p_peerUserInfo.UserId)}, "", "", "");
		if (w_cursor != null) {
			w_bIsFriend = w_cursor.moveToNext();
			w_cursor.close();
		}
		
		return w_bIsFriend;
	}
	
	// Add block user
	public void addBlockUser(UserInfo p_peerUserInfo) {
		SQLiteDatabase w_db = this.getWritableDatabase();
		
		ContentValues w_cv = new ContentValues();
		w_cv.put("fd_user_id", p_peerUserInfo.UserId);
		
		// Same rules as addFriend: duplicates are stored, removeBlockUser deletes all of them, and
		// isBlockUser is true while any remains.
		w_db.insert("tb_block_users", null, w_cv);
	}
	
	// Remove block user
	public void removeBlockUser(UserInfo p_peerUserInfo) {
		SQLiteDatabase w_db = this.getWritableDatabase();
		w_db.delete("tb_block_users", "fd_user_id=?", new String[]{String.valueOf(p_peerUserInfo.UserId)});
	}
	
	// Is block user
	public boolean isBlockUser(UserInfo p_peerUserInfo) {
		boolean w_bIsBlock = false;
		
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		Cursor w_cursor = w_db.query("tb_block_users", new String[]{"fd_id"}, "fd_user_id=?", new String[]{String.valueOf(p_peerUserInfo.UserId)}, "", "", "");
		if (w_cursor != null) {
			w_bIsBlock = w_cursor.moveToNext();
			w_cursor.close();
		}
		
		return w_bIsBlock;
	}
	
	/**
	 * Same check as the UserInfo overload, keyed by a raw id for callers that hold only the
	 * number.
	 */
	public boolean isBlockUser(int p_usr_id) {
		boolean w_bIsBlock = false;

		SQLiteDatabase w_db = this.getReadableDatabase();

		Cursor w_cursor = w_db.query("tb_block_users", new String[]{"fd_id"}, "fd_user_id=?", new String[]{String.valueOf(p_usr_id)}, "", "", "");
		if (w_cursor != null) {
			w_bIsBlock = w_cursor.moveToNext();
			w_cursor.close();
		}

		return w_bIsBlock;
	}

	// Add chat request history.
	public void addChatRequestHistory(int p_nPeerUserId, int p_nType) {
		SQLiteDatabase w_db = this.getWritableDatabase();
		
		ContentValues w_cv = new ContentValues();
		w_cv.put("fd_peer_user_id", p_nPeerUserId);
		w_cv.put("fd_type", p_nType);
		// Stamped in device local time with the pattern that the two julianday checks read;
		// p_nType 0 is what isFirstAcceptOfToday looks for and 1 what isFirstRequestOfToday looks
		// for.
		SimpleDateFormat w_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		w_cv.put("fd_time", w_sdf.format(new Date()));
		
		w_db.insert("tb_chat_request_history", null, w_cv);
	}
	
	// Is first accept of today
	public boolean isFirstAcceptOfToday(int p_nPeerUserId) {
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// julianday reads the zone-less text as is, so subtracting it from 'now' in localtime
		// gives a locally stamped row's age in days. The window is the last 24 hours, not the
		// calendar day: a type-0 row from 23 hours ago gives about 0.96 and makes this return
		// false, while one from 25 hours ago gives about 1.04 and is ignored.
		String w_strQuery = "SELECT * FROM tb_chat_request_history WHERE fd_peer_user_id = ? AND fd_type = 0 AND julianday('now', 'localtime') - julianday(fd_time) <= 1.0";
		Cursor w_cur = w_db.rawQuery(w_strQuery, new String[]{String.valueOf(p_nPeerUserId)});
		boolean w_bFirst = !w_cur.moveToNext();
		w_cur.close();
		return w_bFirst;
	}
	
	// Is first request of today
	public boolean isFirstRequestOfToday(int p_nPeerUserId) {
		SQLiteDatabase w_db = this.getReadableDatabase();
		
		// Same 24-hour window as isFirstAcceptOfToday, applied to type-1 rows; true means no such
		// row was found.
		String w_strQuery = "SELECT * FROM tb_chat_request_history WHERE fd_peer_user_id = ? AND fd_type = 1 AND julianday('now', 'localtime') - julianday(fd_time) <= 1.0";
		Cursor w_cur = w_db.rawQuery(w_strQuery, new String[]{String.valueOf(p_nPeerUserId)});
		boolean w_bFirst = !w_cur.moveToNext();
		w_cur.close();
		return w_bFirst;
	}
}

/*
 * Carries one message between two users as JSON text. toJSONString writes the type and subtype as
 * enum constant names, both users as nested objects, and the content. fromJSONString reads the
 * same keys back and gives null, not an exception, for any body that does not fit that shape.
 */
package com.dalvolor.talk.xmpp;

import com.dalvolor.talk.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a one-to-one XMPP message: kind, sender, receiver and content, sent as JSON text.
 */
public class XmppPacket {

	/**
	 * The constant names are the wire format, because they are written with name() and read with
	 * valueOf, so renaming a constant breaks parsing of packets that use the old name.
	 */
	public enum PacketType {
		PacketType_Chat, PacketType_Message, PacketType_Video, PacketType_Voice
	}

	public enum PacketSubType {
		PacketSubType_ChatRequest, PacketSubType_ChatAccept, PacketSubType_ChatRefuse, PacketSubType_ChatBusy,
		PacketSubType_ChatStart, PacketSubType_ChatEnd, PacketSubType_ChatText, PacketSubType_ChatImage,
		PacketSubType_MessageText, PacketSubType_MessageImage, PacketSubType_Video, PacketSubType_Voice
	}

	public PacketType Type;
	public PacketSubType SubType;
	public UserInfo FromUser;
	public UserInfo ToUser;
	public String Content;

	public XmppPacket(PacketType p_type, PacketSubType p_subType, UserInfo p_fromUser, UserInfo p_toUser) {
		// The content defaults to the empty string rather than null, which matches what
		// fromJSONString gives when the key is missing.
		this(p_type, p_subType, p_fromUser, p_toUser, "");
	}

	public XmppPacket(PacketType p_type, PacketSubType p_subType, UserInfo p_fromUser, UserInfo p_toUser, String p_strContent) {
		Type = p_type;
		SubType = p_subType;
		FromUser = p_fromUser;
		ToUser = p_toUser;
		Content = p_strContent;
	}

	public String toJSONString() {
		JSONObject w_json = new JSONObject();
		try {
			// Writing name() here is the counterpart of PacketType.valueOf in fromJSONString. For
			// example, PacketType_Chat goes out as "PacketType_Chat" and reads back as the same
			// constant.
			w_json.put("type", Type.name());
			w_json.put("subtype", SubType.name());
			w_json.put("from", FromUser.toJSONObject());
			w_json.put("to", ToUser.toJSONObject());
			w_json.put("content", Content);
		} catch (JSONException e) {
			// Any JSON error gives an empty string rather than partly built JSON.
			return "";
		}
		return w_json.toString();
	}

	/**
	 * Returns null for a body that is not such a packet, e.g. the room's "ChatStarted" text.
	 */
	public static XmppPacket fromJSONString(String p_strJson) {
		try {
			JSONObject w_json = new JSONObject(p_strJson);
			// getJSONObject throws JSONException when "from" or "to" is missing or is not an
			// object, and the catch below turns that into null.
			UserInfo w_fromUser = UserInfo.fromJSONObject(w_json.getJSONObject("from"));
			UserInfo w_toUser = UserInfo.fromJSONObject(w_json.getJSONObject("to"));
			if (w_fromUser == null || w_toUser == null)
				return null;
			// valueOf throws IllegalArgumentException for a name with no matching constant. A
			// missing "content" key becomes "" through optString.
			return new XmppPacket(PacketType.valueOf(w_json.getString("type")), PacketSubType.valueOf(w_json.getString("subtype")),
					w_fromUser, w_toUser, w_json.optString("content", ""));
		} catch (JSONException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// An unknown type or subtype name ends up here as null, the same as malformed JSON.
			return null;
		}
	}
}

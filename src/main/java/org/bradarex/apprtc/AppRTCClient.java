package org.bradarex.apprtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.List;

/** A call's link to the room server: joins a room and relays descriptions and candidates. */
public interface AppRTCClient {

	/** Where the room server is and which room to join. */
	public static class RoomConnectionParameters {
		public final String roomUrl;
		public final String roomId;
		public final boolean loopback;

		public RoomConnectionParameters(String p_roomUrl, String p_roomId, boolean p_loopback) {
			roomUrl = p_roomUrl;
			roomId = p_roomId;
			loopback = p_loopback;
		}
	}

	/** What joining the room gave: whether this side offers, and what the other side sent already. */
	public static class SignalingParameters {
		public final boolean initiator;
		public final SessionDescription offerSdp;
		public final List<IceCandidate> iceCandidates;

		public SignalingParameters(boolean p_initiator, SessionDescription p_offerSdp,
				List<IceCandidate> p_iceCandidates) {
			initiator = p_initiator;
			offerSdp = p_offerSdp;
			iceCandidates = p_iceCandidates;
		}
	}

	/** Joins the room; the answer comes through SignalingEvents.onConnectedToRoom. */
	public void connectToRoom(RoomConnectionParameters p_connectionParameters);

	public void sendOfferSdp(final SessionDescription p_sdp);

	public void sendAnswerSdp(final SessionDescription p_sdp);

	public void sendLocalIceCandidate(final IceCandidate p_candidate);

	/** Leaves the room; the other member is told the call is over. */
	public void disconnectFromRoom();

	/** Signalling callbacks, all called on the client's looper thread. */
	public static interface SignalingEvents {
		public void onConnectedToRoom(final SignalingParameters p_params);

		public void onRemoteDescription(final SessionDescription p_sdp);

		public void onRemoteIceCandidate(final IceCandidate p_candidate);

		public void onChannelClose();

		public void onChannelError(final String p_description);
	}
}

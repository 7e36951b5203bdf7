/*
 * Every public call and every socket callback is turned into a task on the LooperExecutor, so
 * m_state, m_webSocket and m_httpClient are changed only inside those tasks, one at a time.
 * connectToRoom opens the socket, and sends are dropped with a warning until a joined reply sets
 * CONNECTED. The state moves to CLOSED on bye, on a server close or on disconnectFromRoom, and to
 * ERROR on the first error. Only that first error is passed on to SignalingEvents.
 * disconnectFromRoom also stops the executor.
 */
package org.bradarex.apprtc;

import android.util.Log;

import org.bradarex.apprtc.util.LooperExecutor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Talks to the room server over one WebSocket, <roomUrl>/join/<roomId> (http/https or ws/wss).
 * The server answers {"cmd":"joined","initiator":..,"messages":[..]} with what the other member
 * sent before this one came, or {"cmd":"error","msg":..}. Afterwards every text frame is a JSON
 * message that the server hands to the other member: {"type":"offer"|"answer","sdp":..},
 * {"type":"candidate","sdpMid":..,"sdpMLineIndex":..,"candidate":..}; {"type":"bye"} comes from
 * the server when the other member has left.
 */
public class WebSocketRTCClient implements AppRTCClient {
	private static final String TAG = "WSRTCClient";
	private static final String JOIN_PATH = "/join/";

	private enum ConnectionState {
		NEW, CONNECTED, CLOSED, ERROR
	}

	private final SignalingEvents m_events;
	private final LooperExecutor m_executor;
	private OkHttpClient m_httpClient = null;
	private WebSocket m_webSocket = null;
	private ConnectionState m_state = ConnectionState.NEW;

	public WebSocketRTCClient(SignalingEvents p_events, LooperExecutor p_executor) {
		m_events = p_events;
		m_executor = p_executor;
		// The executor is started here because execute drops tasks while it is not running;
		// disconnectFromRoom stops it again, after which this client's calls are dropped.
		m_executor.requestStart();
	}

	@Override
	public void connectToRoom(final RoomConnectionParameters p_connectionParameters) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				connectToRoomInternal(p_connectionParameters);
			}
		});
	}

	private void connectToRoomInternal(RoomConnectionParameters p_connectionParameters) {
		// This reset lets a reconnect after a bye or an error handle room messages again, since
		// onRoomMessage ignores everything in CLOSED or ERROR.
		m_state = ConnectionState.NEW;
		String w_strUrl = p_connectionParameters.roomUrl;
		// Trailing slashes are stripped so the path is not doubled: a roomUrl ending in "//" with
		// room id "a b" becomes the roomUrl without the slashes plus "/join/a+b".
		while (w_strUrl.endsWith("/")) {
			w_strUrl = w_strUrl.substring(0, w_strUrl.length() - 1);
		}
		try {
			w_strUrl += JOIN_PATH + URLEncoder.encode(p_connectionParameters.roomId, "UTF-8");
			// Request.Builder.url maps ws/wss to http/https and throws IllegalArgumentException
			// for a URL it cannot parse, which the catch reports as a channel error.
			Request w_request = new Request.Builder().url(w_strUrl).build();
			Log.d(TAG, "Connecting to room: " + w_strUrl);
			// A new client is made for each connection, and disconnectFromRoom shuts down its
			// dispatcher threads.
			m_httpClient = new OkHttpClient();
			// The socket opens asynchronously; the server's first frame, the joined reply, comes
			// through SocketListener.onMessage.
			m_webSocket = m_httpClient.newWebSocket(w_request, new SocketListener());
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			reportError("Bad room URL: " + w_strUrl);
		}
	}

	@Override
	public void sendOfferSdp(final SessionDescription p_sdp) {
		sendDescription(p_sdp);
	}

	@Override
	public void sendAnswerSdp(final SessionDescription p_sdp) {
		sendDescription(p_sdp);
	}

	/**
	 * Offers and answers share one wire form and are told apart only by the type field from
	 * canonicalForm.
	 */
	private void sendDescription(final SessionDescription p_sdp) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject w_json = new JSONObject();
				try {
					w_json.put("type", p_sdp.type.canonicalForm());
					w_json.put("sdp", p_sdp.description);
				} catch (JSONException e) {
					reportError("Cannot write description: " + e.getMessage());
					return;
				}
				send(w_json.toString());
			}
		});
	}

	@Override
	public void sendLocalIceCandidate(final IceCandidate p_candidate) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject w_json = new JSONObject();
				try {
					w_json.put("type", "candidate");
					w_json.put("sdpMid", p_candidate.sdpMid);
					w_json.put("sdpMLineIndex", p_candidate.sdpMLineIndex);
					w_json.put("candidate", p_candidate.sdp);
				} catch (JSONException e) {
					reportError("Cannot write candidate: " + e.getMessage());
					return;
				}
				send(w_json.toString());
			}
		});
	}

	@Override
	public void disconnectFromRoom() {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Disconnecting from room in state " + m_state);
				// CLOSED is set first so that a later close or failure callback for this socket
				// raises no close or error event, and late frames are ignored.
				m_state = ConnectionState.CLOSED;
				if (m_webSocket != null) {
					// 1000 is the WebSocket normal-closure code.
					m_webSocket.close(1000, "bye");
					m_webSocket = null;
				}
				if (m_httpClient != null) {
					m_httpClient.dispatcher().executorService().shutdown();
					m_httpClient = null;
				}
			}
		});
		// requestStop posts the looper quit behind the close task, so the close still runs first.
		// It then waits up to two seconds for the thread, unless it is called on that thread.
		m_executor.requestStop();
	}

	// Runs on the looper thread.
	private void send(String p_strMessage) {
		if (m_state != ConnectionState.CONNECTED) {
			// Not in the room (any more): nobody to send to.
			Log.w(TAG, "Not sending in state " + m_state + ": " + p_strMessage);
			return;
		}
		Log.d(TAG, "C->R: " + p_strMessage);
		m_webSocket.send(p_strMessage);
	}

	// Runs on the looper thread.
	private void onRoomMessage(String p_strMessage) {
		// After a bye, close, disconnect or error, late frames are dropped without parsing.
		if (m_state == ConnectionState.CLOSED || m_state == ConnectionState.ERROR) {
			return;
		}
		Log.d(TAG, "R->C: " + p_strMessage);
		try {
			JSONObject w_json = new JSONObject(p_strMessage);
			// optString returns an empty string when cmd is absent, so member messages, which
			// carry type instead, fall to the last branch.
			String w_strCmd = w_json.optString("cmd");
			if (w_strCmd.equals("joined")) {
				SessionDescription w_offerSdp = null;
				List<IceCandidate> w_candidates = new ArrayList<IceCandidate>();
				// getJSONArray throws if messages is missing, so such a joined reply becomes a
				// parse error and the room is never entered.
				JSONArray w_messages = w_json.getJSONArray("messages");
				// Only the last offer in the backlog is kept, candidates keep their order, and
				// other types are skipped; for example, [offer, candidate, candidate] gives one
				// offer and two candidates.
				for (int i = 0; i < w_messages.length(); i++) {
					JSONObject w_message = w_messages.getJSONObject(i);
					String w_strType = w_message.getString("type");
					if (w_strType.equals("offer")) {
						w_offerSdp = toDescription(w_message);
					} else if (w_strType.equals("candidate")) {
						w_candidates.add(toCandidate(w_message));
					}
				}
				// The state is set before the callback so that sends made inside
				// onConnectedToRoom, which run in place on this thread, are not dropped.
				m_state = ConnectionState.CONNECTED;
				m_events.onConnectedToRoom(new SignalingParameters(
						w_json.getBoolean("initiator"), w_offerSdp, w_candidates));
			} else if (w_strCmd.equals("error")) {
				reportError(w_json.getString("msg"));
			} else {
				String w_strType = w_json.getString("type");
				if (w_strType.equals("offer") || w_strType.equals("answer")) {
					m_events.onRemoteDescription(toDescription(w_json));
				} else if (w_strType.equals("candidate")) {
					m_events.onRemoteIceCandidate(toCandidate(w_json));
				} else if (w_strType.equals("bye")) {
					// A bye ends this connection; the check at the top then ignores later frames.
					m_state = ConnectionState.CLOSED;
					m_events.onChannelClose();
				} else {
					reportError("Unexpected room message: " + p_strMessage);
				}
			}
		} catch (JSONException e) {
			// Any missing or mistyped field, such as a candidate without sdpMLineIndex, ends up
			// here as one channel error.
			reportError("Room message JSON parsing error: " + e.toString());
		}
	}

	private static SessionDescription toDescription(JSONObject p_json) throws JSONException {
		return new SessionDescription(
				SessionDescription.Type.fromCanonicalForm(p_json.getString("type")),
				p_json.getString("sdp"));
	}

	private static IceCandidate toCandidate(JSONObject p_json) throws JSONException {
		return new IceCandidate(p_json.getString("sdpMid"), p_json.getInt("sdpMLineIndex"),
				p_json.getString("candidate"));
	}

	// Runs on the looper thread.
	private void reportError(String p_strDescription) {
		Log.e(TAG, p_strDescription);
		// Only the first error reaches SignalingEvents; later ones are only logged until a new
		// connectToRoom resets the state.
		if (m_state != ConnectionState.ERROR) {
			m_state = ConnectionState.ERROR;
			m_events.onChannelError(p_strDescription);
		}
	}

	/** Called on OkHttp's threads; hands everything to the looper thread. */
	private class SocketListener extends WebSocketListener {
		@Override
		public void onMessage(WebSocket p_webSocket, final String p_strText) {
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					onRoomMessage(p_strText);
				}
			});
		}

		@Override
		public void onClosing(WebSocket p_webSocket, int p_nCode, String p_strReason) {
			// Answering the server's close completes the closing handshake. The close event is
			// raised only if no bye, disconnect or error came first, so onChannelClose is not
			// raised twice.
			p_webSocket.close(1000, null);
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					if (m_state != ConnectionState.CLOSED && m_state != ConnectionState.ERROR) {
						m_state = ConnectionState.CLOSED;
						m_events.onChannelClose();
					}
				}
			});
		}

		@Override
		public void onFailure(WebSocket p_webSocket, final Throwable p_t, Response p_response) {
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					// A failure after a bye or a disconnect is not reported; any other failure
					// becomes at most one channel error, since reportError ignores repeats.
					if (m_state != ConnectionState.CLOSED) {
						reportError("WebSocket error: " + p_t.toString());
					}
				}
			});
		}
	}
}

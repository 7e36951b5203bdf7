/*
 * Runs one WebRTC peer connection through a single shared instance whose state lives in fields
 * changed by tasks on one looper thread. Callers use it in order: optionally
 * setPeerConnectionFactoryOptions, then createPeerConnectionFactory, which resets per-call state,
 * starts the looper and builds the factory; then createPeerConnection; then createOffer or
 * createAnswer alongside setRemoteDescription and addRemoteIceCandidate. SDPObserver sets each
 * created description locally and decides from the initiator flag whether to report it or release
 * the queued remote candidates. reportError latches m_isError, after which most tasks do nothing.
 * close stops stats, disposes everything on the looper and stops it.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.util.Log;

import org.bradarex.apprtc.util.LooperExecutor;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the call's peer connection: makes the offer or the answer, takes the other side's
 * description and candidates, and reports local descriptions, candidates and connection
 * changes through PeerConnectionEvents. All work runs on one looper thread.
 */
public class PeerConnectionClient {
	private static final String TAG = "PCRTCClient";

	/**
	 * Created at class load and reused for every call. Leftover state is cleared only by
	 * createPeerConnectionFactory.
	 */
	private static final PeerConnectionClient g_instance = new PeerConnectionClient();

	/**
	 * Each posted task runs on this executor's one thread in posting order, and that ordering is
	 * what the create, offer and answer sequence relies on.
	 */
	private final LooperExecutor m_executor = new LooperExecutor();
	private final PCObserver m_pcObserver = new PCObserver();
	/**
	 * One observer serves both create and set callbacks for offers and answers alike.
	 */
	private final SDPObserver m_sdpObserver = new SDPObserver();

	/**
	 * Read only when the factory is built. closeInternal sets it to null, so options must be set
	 * again before the next createPeerConnectionFactory.
	 */
	private PeerConnectionFactory.Options m_options = null;
	private PeerConnectionFactory m_factory = null;
	private PeerConnection m_peerConnection = null;
	private PeerConnectionParameters m_peerConnectionParameters = null;
	private PeerConnectionEvents m_events = null;
	/**
	 * Built in createPeerConnectionInternal and shared by createOffer and createAnswer.
	 */
	private MediaConstraints m_sdpMediaConstraints = null;
	private VideoSource m_videoSource = null;
	/**
	 * Tracks whether stop was called, so that stop and restart each act only once in turn.
	 */
	private boolean m_videoSourceStopped = false;
	/**
	 * Set by createOffer or createAnswer before anything is created. onSetSuccess uses it to tell
	 * which of the two descriptions was set first.
	 */
	private boolean m_isInitiator = false;
	/**
	 * Latched by reportError and cleared only by createPeerConnectionFactory.
	 */
	private boolean m_isError = false;
	/**
	 * Keeps the created description from onCreateSuccess until onSetSuccess reports it.
	 */
	private SessionDescription m_localSdp = null;
	// Remote candidates that came before the remote description; null once it is set.
	private List<IceCandidate> m_queuedRemoteCandidates = null;
	/**
	 * The timer is null while stats are off.
	 */
	private Timer m_statsTimer = null;

	/** What the call sends and how. */
	public static class PeerConnectionParameters {
		public final boolean videoCallEnabled;
		public final boolean loopback;
		public final boolean tracing;
		public final int videoWidth;
		public final int videoHeight;
		public final int videoFps;
		public final int videoStartBitrate;
		public final String videoCodec;
		public final boolean videoCodecHwAcceleration;
		public final boolean captureToTexture;
		public final int audioStartBitrate;
		public final String audioCodec;
		public final boolean noAudioProcessing;
		public final boolean aecDump;
		public final boolean useOpenSLES;

		public PeerConnectionParameters(boolean p_videoCallEnabled, boolean p_loopback,
				boolean p_tracing, int p_videoWidth, int p_videoHeight, int p_videoFps,
				int p_videoStartBitrate, String p_videoCodec, boolean p_videoCodecHwAcceleration,
				boolean p_captureToTexture, int p_audioStartBitrate, String p_audioCodec,
				boolean p_noAudioProcessing, boolean p_aecDump, boolean p_useOpenSLES) {
			videoCallEnabled = p_videoCallEnabled;
			loopback = p_loopback;
			tracing = p_tracing;
			videoWidth = p_videoWidth;
			videoHeight = p_videoHeight;
			videoFps = p_videoFps;
			videoStartBitrate = p_videoStartBitrate;
			videoCodec = p_videoCodec;
			videoCodecHwAcceleration = p_videoCodecHwAcceleration;
			captureToTexture = p_captureToTexture;
			audioStartBitrate = p_audioStartBitrate;
			audioCodec = p_audioCodec;
			noAudioProcessing = p_noAudioProcessing;
			aecDump = p_aecDump;
			useOpenSLES = p_useOpenSLES;
		}
	}

	/** Peer connection callbacks, all called on the client's looper thread. */
	public static interface PeerConnectionEvents {
		/** The local offer or answer is set and must go to the other side. */
		public void onLocalDescription(final SessionDescription p_sdp);

		public void onIceCandidate(final IceCandidate p_candidate);

		/**
		 * Runs on ICE state CONNECTED. onIceDisconnected runs on DISCONNECTED, and FAILED goes to
		 * onPeerConnectionError instead.
		 */
		public void onIceConnected();

		public void onIceDisconnected();

		public void onPeerConnectionClosed();

		/**
		 * Called once per stats timer tick while stats are enabled.
		 */
		public void onPeerConnectionStatsReady(final StatsReport[] p_reports);

		/**
		 * Called at most once per factory setup, because reportError latches m_isError.
		 */
		public void onPeerConnectionError(final String p_description);
	}

	private PeerConnectionClient() {
	}

	/**
	 * All callers share this one instance.
	 */
	public static PeerConnectionClient getInstance() {
		return g_instance;
	}

	public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options p_options) {
		m_options = p_options;
	}

	public void createPeerConnectionFactory(final Context p_context,
			final PeerConnectionParameters p_peerConnectionParameters,
			final PeerConnectionEvents p_events) {
		// Per-call state is reset synchronously on the caller's thread before the looper starts,
		// so an earlier call's error flag or candidate queue cannot leak into this one.
		m_peerConnectionParameters = p_peerConnectionParameters;
		m_events = p_events;
		m_factory = null;
		m_peerConnection = null;
		m_videoSource = null;
		m_videoSourceStopped = false;
		m_isInitiator = false;
		m_isError = false;
		m_localSdp = null;
		m_queuedRemoteCandidates = null;
		// Started before the first execute, so the factory task has a running looper.
		m_executor.requestStart();
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Create peer connection factory, video call: "
						+ m_peerConnectionParameters.videoCallEnabled);
				// m_options is null here unless setPeerConnectionFactoryOptions was called after
				// the last close.
				m_factory = new PeerConnectionFactory(m_options);
			}
		});
	}

	public void createPeerConnection(final EglBase.Context p_renderEGLContext,
			final SurfaceViewRenderer p_localRender, final SurfaceViewRenderer p_remoteRender,
			final AppRTCClient.SignalingParameters p_signalingParameters) {
		// Checked on the caller's thread. The parameters are non-null only after
		// createPeerConnectionFactory has run.
		if (m_peerConnectionParameters == null) {
			Log.e(TAG, "Creating peer connection without initializing factory.");
			return;
		}
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				createPeerConnectionInternal();
			}
		});
	}

	private void createPeerConnectionInternal() {
		// The factory task was posted earlier, so in order a null factory means it was never built
		// or was already disposed.
		if (m_factory == null || m_isError) {
			Log.e(TAG, "Peerconnection factory is not created");
			return;
		}
		m_sdpMediaConstraints = new MediaConstraints();
		// Audio reception is always requested, and video only for video calls. For example,
		// videoCallEnabled false makes OfferToReceiveVideo "false".
		m_sdpMediaConstraints.mandatory.add(
				new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		m_sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
				"OfferToReceiveVideo", Boolean.toString(m_peerConnectionParameters.videoCallEnabled)));

		// Creating the queue here makes remote candidates that arrive before both descriptions are
		// set wait in it until drainCandidates.
		m_queuedRemoteCandidates = new ArrayList<IceCandidate>();
		m_peerConnection = m_factory.createPeerConnection(m_pcObserver);
		if (m_peerConnection == null) {
			// A failure latches the error state, so later offer, answer and remote-description
			// tasks do nothing.
			reportError("Failed to create peer connection");
			return;
		}
		if (m_peerConnectionParameters.videoCallEnabled) {
			// A video source exists only for video calls. The camera and format methods below do
			// nothing when it is null.
			m_videoSource = m_factory.createVideoSource(m_peerConnectionParameters.videoWidth,
					m_peerConnectionParameters.videoHeight, m_peerConnectionParameters.videoFps);
			m_videoSourceStopped = false;
		}
		Log.d(TAG, "Peer connection created.");
	}

	public void createOffer() {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (m_peerConnection != null && !m_isError) {
					Log.d(TAG, "PC create OFFER");
					// The flag is set before createOffer starts, so onSetSuccess reads the
					// initiator branch when the local offer is set.
					m_isInitiator = true;
					m_peerConnection.createOffer(m_sdpObserver, m_sdpMediaConstraints);
				}
			}
		});
	}

	public void createAnswer() {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (m_peerConnection != null && !m_isError) {
					Log.d(TAG, "PC create ANSWER");
					m_isInitiator = false;
					m_peerConnection.createAnswer(m_sdpObserver, m_sdpMediaConstraints);
				}
			}
		});
	}

	public void setRemoteDescription(final SessionDescription p_sdp) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (m_peerConnection == null || m_isError) {
					return;
				}
				Log.d(TAG, "Set remote SDP " + p_sdp.type);
				// The outcome arrives at SDPObserver.onSetSuccess or onSetFailure.
				m_peerConnection.setRemoteDescription(m_sdpObserver, p_sdp);
			}
		});
	}

	public void addRemoteIceCandidate(final IceCandidate p_candidate) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (m_peerConnection == null || m_isError) {
					return;
				}
				// Candidates are queued while the list exists, that is until drainCandidates runs
				// after both descriptions are set, and after that they go straight to the
				// connection.
				if (m_queuedRemoteCandidates != null) {
					m_queuedRemoteCandidates.add(p_candidate);
				} else {
					m_peerConnection.addIceCandidate(p_candidate);
				}
			}
		});
	}

	/**
	 * Runs on the looper from onSetSuccess with a non-null connection. Setting the list to null
	 * makes later calls do nothing and sends new candidates directly.
	 */
	private void drainCandidates() {
		if (m_queuedRemoteCandidates != null) {
			Log.d(TAG, "Add " + m_queuedRemoteCandidates.size() + " remote candidates");
			for (IceCandidate w_candidate : m_queuedRemoteCandidates) {
				m_peerConnection.addIceCandidate(w_candidate);
			}
			m_queuedRemoteCandidates = null;
		}
	}

	public void switchCamera() {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (m_videoSource != null && !m_isError) {
					Log.d(TAG, "Switch camera");
					m_videoSource.switchCamera();
				}
			}
		});
	}

	public void stopVideoSource() {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				// The stopped flag makes a repeated stop do nothing, and startVideoSource restarts
				// only after a stop.
				if (m_videoSource != null && !m_videoSourceStopped) {
					Log.d(TAG, "Stop video source.");
					m_videoSource.stop();
					m_videoSourceStopped = true;
				}
			}
		});
	}

	public void startVideoSource() {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (m_videoSource != null && m_videoSourceStopped) {
					Log.d(TAG, "Restart video source.");
					m_videoSource.restart();
					m_videoSourceStopped = false;
				}
			}
		});
	}

	public void changeCaptureFormat(final int p_width, final int p_height, final int p_framerate) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (m_videoSource != null && !m_isError) {
					Log.d(TAG, "changeCaptureFormat: " + p_width + "x" + p_height + "@" + p_framerate);
					m_videoSource.adaptOutputFormat(p_width, p_height, p_framerate);
				}
			}
		});
	}

	/**
	 * Any running timer is cancelled first, so repeated calls never leave two timers. The timer
	 * runs on its own daemon thread and only posts getStats to the looper. The first tick comes at
	 * once, and java.util.Timer rejects a period of zero or less, so p_periodMs must be positive
	 * when enabling.
	 */
	public void enableStatsEvents(boolean p_enable, int p_periodMs) {
		if (m_statsTimer != null) {
			m_statsTimer.cancel();
			m_statsTimer = null;
		}
		if (p_enable) {
			m_statsTimer = new Timer(TAG + "Stats", true);
			m_statsTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					m_executor.execute(new Runnable() {
						@Override
						public void run() {
							getStats();
						}
					});
				}
			}, 0, p_periodMs);
		}
	}

	private void getStats() {
		if (m_peerConnection == null || m_isError) {
			return;
		}
		boolean w_success = m_peerConnection.getStats(new StatsObserver() {
			@Override
			public void onComplete(final StatsReport[] p_reports) {
				// Reports go to m_events directly from the stats callback.
				m_events.onPeerConnectionStatsReady(p_reports);
			}
		});
		if (!w_success) {
			Log.e(TAG, "getStats() returns false!");
		}
	}

	public void close() {
		// Stats are stopped first, so no new getStats tasks are queued behind the close.
		enableStatsEvents(false, 0);
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				closeInternal();
			}
		});
		// closeInternal is queued ahead of requestStop.
		m_executor.requestStop();
	}

	/**
	 * The peer connection and video source are disposed before the factory that created them.
	 */
	private void closeInternal() {
		Log.d(TAG, "Closing peer connection.");
		if (m_peerConnection != null) {
			m_peerConnection.dispose();
			m_peerConnection = null;
		}
		if (m_videoSource != null) {
			m_videoSource.dispose();
			m_videoSource = null;
		}
		if (m_factory != null) {
			m_factory.dispose();
			m_factory = null;
		}
		// The options are cleared, so the next factory uses null options unless new ones are set.
		m_options = null;
		Log.d(TAG, "Closing peer connection done.");
		// Sent only after every object has been disposed.
		m_events.onPeerConnectionClosed();
	}

	private void reportError(final String p_errorMessage) {
		Log.e(TAG, "Peerconnection error: " + p_errorMessage);
		// Only the first error reaches m_events, and later ones are only logged.
		if (!m_isError) {
			m_isError = true;
			m_events.onPeerConnectionError(p_errorMessage);
		}
	}

	/** Called by the peer connection; hands everything to the looper thread. */
	private class PCObserver implements PeerConnection.Observer {
		@Override
		public void onIceCandidate(final IceCandidate p_candidate) {
			// Callbacks are posted to the looper, so events reach m_events on the same thread as
			// every other task.
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					m_events.onIceCandidate(p_candidate);
				}
			});
		}

		@Override
		public void onIceConnectionChange(final PeerConnection.IceConnectionState p_newState) {
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "IceConnectionState: " + p_newState);
					// Only CONNECTED, DISCONNECTED and FAILED are acted on, and other states are
					// only logged.
					if (p_newState == PeerConnection.IceConnectionState.CONNECTED) {
						m_events.onIceConnected();
					} else if (p_newState == PeerConnection.IceConnectionState.DISCONNECTED) {
						m_events.onIceDisconnected();
					} else if (p_newState == PeerConnection.IceConnectionState.FAILED) {
						reportError("ICE connection failed.");
					}
				}
			});
		}
	}

	/** Sets the created description locally, then tells what each set step leads to. */
	private class SDPObserver implements SdpObserver {
		@Override
		public void onCreateSuccess(final SessionDescription p_sdp) {
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					if (m_peerConnection != null && !m_isError) {
						Log.d(TAG, "Set local SDP from " + p_sdp.type);
						// Stored before the local set, so onSetSuccess can report this exact
						// description.
						m_localSdp = p_sdp;
						m_peerConnection.setLocalDescription(m_sdpObserver, p_sdp);
					}
				}
			});
		}

		@Override
		public void onSetSuccess() {
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					if (m_peerConnection == null || m_isError) {
						return;
					}
					// Initiator trace: createOffer leads to setLocalDescription, and onSetSuccess
					// sees no remote description and reports the offer. A later
					// setRemoteDescription of the answer leads to onSetSuccess with a remote
					// description present, which drains the candidates. Answerer trace:
					// setRemoteDescription of the offer leads to onSetSuccess with no local
					// description, so nothing happens. createAnswer then sets the local
					// description, and onSetSuccess reports it and drains the candidates.
					if (m_isInitiator) {
						// The offer is set first, then the answer.
						if (m_peerConnection.getRemoteDescription() == null) {
							Log.d(TAG, "Local SDP set succesfully");
							m_events.onLocalDescription(m_localSdp);
						} else {
							Log.d(TAG, "Remote SDP set succesfully");
							drainCandidates();
						}
					} else {
						// The remote offer is set first, then the local answer.
						if (m_peerConnection.getLocalDescription() != null) {
							Log.d(TAG, "Local SDP set succesfully");
							m_events.onLocalDescription(m_localSdp);
							drainCandidates();
						} else {
							Log.d(TAG, "Remote SDP set succesfully");
						}
					}
				}
			});
		}

		@Override
		public void onCreateFailure(final String p_error) {
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					// Create and set failures both go through reportError, so only the first one
					// is reported.
					reportError("createSDP error: " + p_error);
				}
			});
		}

		@Override
		public void onSetFailure(final String p_error) {
			m_executor.execute(new Runnable() {
				@Override
				public void run() {
					reportError("setSDP error: " + p_error);
				}
			});
		}
	}
}

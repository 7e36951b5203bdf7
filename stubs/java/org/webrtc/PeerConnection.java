// Stand-in for WebRTC's PeerConnection (org.webrtc): a plain peer connection with no media. It
// writes real SDP offers and answers (an audio and, if asked for, a video section, with ICE
// credentials, a fingerprint and codec lines; an answer mirrors the offer's sections), gathers one
// loopback host candidate per media section once its local description is set, and reports ICE as
// connected once both descriptions are set and the remote side gave a candidate. Callbacks run in
// order on the connection's own thread, as on the real signalling thread.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps the signalling state, both descriptions and the ICE flags under the object's lock. Every
 * observer callback goes to a one-thread daemon executor, so callbacks arrive after the calling
 * method returns and in the order they were posted. nextState allows or refuses each description
 * set. The first successful local set gathers candidates from that description's media sections.
 * Each set, and each added candidate, calls checkConnected, which moves ICE out of NEW at most
 * once. After dispose the executor is shut down, and any later callback is dropped.
 */
public class PeerConnection {

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public interface Observer {
        void onIceCandidate(IceCandidate p_candidate);

        void onIceConnectionChange(IceConnectionState p_newState);
    }

    /** Which offer/answer step the connection is at. */
    private enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER,
        CLOSED
    }

    private static final String CRLF = "\r\n";
    private static final SecureRandom g_random = new SecureRandom();

    private final Observer m_observer;
    private final ExecutorService m_executor;
    private final String m_strIceUfrag = randomToken(4);
    private final String m_strIcePwd = randomToken(24);
    private final String m_strFingerprint = randomFingerprint();
    private final long m_lSessionId = g_random.nextLong() >>> 2;
    private int m_nSessionVersion = 2;

    private SessionDescription m_localDescription = null;
    private SessionDescription m_remoteDescription = null;
    private SignalingState m_signalingState = SignalingState.STABLE;
    private boolean m_bGathered = false;
    private boolean m_bRemoteCandidate = false;
    private IceConnectionState m_iceState = IceConnectionState.NEW;

    PeerConnection(Observer p_observer) {
        m_observer = p_observer;
        m_executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable p_runnable) {
                Thread w_thread = new Thread(p_runnable, "PeerConnection-signaling");
                w_thread.setDaemon(true);
                return w_thread;
            }
        });
    }

    public synchronized SessionDescription getLocalDescription() {
        return m_localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return m_remoteDescription;
    }

    /** Offers audio, and video when OfferToReceiveVideo is "true". */
    public void createOffer(SdpObserver p_observer, MediaConstraints p_constraints) {
        String w_strSdp = null;
        synchronized (this) {
            if (m_signalingState != SignalingState.CLOSED) {
                List<String> w_lstKinds = new ArrayList<String>();
                w_lstKinds.add("audio");
                if (p_constraints != null && p_constraints.isTrue("OfferToReceiveVideo")) {
                    w_lstKinds.add("video");
                }
                w_strSdp = writeSdp(w_lstKinds, "actpass");
            }
        }
        reportCreated(p_observer, SessionDescription.Type.OFFER, w_strSdp, "peer connection is closed");
    }

    /** Answers the remote offer with one media section for each of its sections, in its order. */
    public void createAnswer(SdpObserver p_observer, MediaConstraints p_constraints) {
        String w_strSdp = null;
        synchronized (this) {
            if (m_signalingState == SignalingState.HAVE_REMOTE_OFFER) {
                w_strSdp = writeSdp(mediaKinds(m_remoteDescription.description), "active");
            }
        }
        reportCreated(p_observer, SessionDescription.Type.ANSWER, w_strSdp, "no remote offer to answer");
    }

    public void setLocalDescription(SdpObserver p_observer, SessionDescription p_sdp) {
        boolean w_bGather = false;
        boolean w_bSet;
        synchronized (this) {
            SignalingState w_next = nextState(p_sdp.type, true);
            w_bSet = w_next != null;
            if (w_bSet) {
                m_localDescription = p_sdp;
                m_signalingState = w_next;
                w_bGather = !m_bGathered;
                m_bGathered = true;
            }
        }
        reportSet(p_observer, w_bSet, "cannot set local " + p_sdp.type.canonicalForm() + " now");
        if (w_bGather) {
            gatherCandidates(p_sdp.description);
        }
        checkConnected();
    }

    public void setRemoteDescription(SdpObserver p_observer, SessionDescription p_sdp) {
        boolean w_bSet;
        synchronized (this) {
            SignalingState w_next = nextState(p_sdp.type, false);
            w_bSet = w_next != null;
            if (w_bSet) {
                m_remoteDescription = p_sdp;
                m_signalingState = w_next;
                m_bRemoteCandidate |= p_sdp.description.contains("a=candidate:");
            }
        }
        reportSet(p_observer, w_bSet, "cannot set remote " + p_sdp.type.canonicalForm() + " now");
        checkConnected();
    }

    /** Takes a candidate of the remote side; false before the remote description is set. */
    public boolean addIceCandidate(IceCandidate p_candidate) {
        synchronized (this) {
            if (m_remoteDescription == null || m_signalingState == SignalingState.CLOSED) {
                return false;
            }
            m_bRemoteCandidate = true;
        }
        checkConnected();
        return true;
    }

    /** Reports the connection's one candidate pair; there is no media, so no bytes moved. */
    public boolean getStats(final StatsObserver p_observer) {
        final StatsReport w_report;
        synchronized (this) {
            if (m_signalingState == SignalingState.CLOSED) {
                return false;
            }
            String w_strActive = String.valueOf(m_iceState == IceConnectionState.CONNECTED);
            w_report = new StatsReport("Conn-audio-1-0", "googCandidatePair", System.currentTimeMillis(),
                    new StatsReport.Value[] {
                            new StatsReport.Value("googActiveConnection", w_strActive),
                            new StatsReport.Value("googLocalAddress", "127.0.0.1"),
                            new StatsReport.Value("googRemoteAddress", "127.0.0.1"),
                            new StatsReport.Value("bytesSent", "0"),
                            new StatsReport.Value("bytesReceived", "0")
                    });
        }
        post(new Runnable() {
            @Override
            public void run() {
                p_observer.onComplete(new StatsReport[] {w_report});
            }
        });
        return true;
    }

    /** Closes the connection, reports ICE closed and ends its thread once pending callbacks ran. */
    public void dispose() {
        boolean w_bWasOpen;
        synchronized (this) {
            w_bWasOpen = m_signalingState != SignalingState.CLOSED;
            m_signalingState = SignalingState.CLOSED;
            m_iceState = IceConnectionState.CLOSED;
        }
        if (w_bWasOpen) {
            post(new Runnable() {
                @Override
                public void run() {
                    m_observer.onIceConnectionChange(IceConnectionState.CLOSED);
                }
            });
        }
        m_executor.shutdown();
    }

    private void post(Runnable p_runnable) {
        try {
            m_executor.execute(p_runnable);
        } catch (RejectedExecutionException e) {
            // disposed: nobody listens any more
        }
    }

    private void reportCreated(final SdpObserver p_observer, final SessionDescription.Type p_type, final String p_strSdp,
            final String p_strError) {
        post(new Runnable() {
            @Override
            public void run() {
                if (p_strSdp != null) {
                    p_observer.onCreateSuccess(new SessionDescription(p_type, p_strSdp));
                } else {
                    p_observer.onCreateFailure(p_strError);
                }
            }
        });
    }

    private void reportSet(final SdpObserver p_observer, final boolean p_bSet, final String p_strError) {
        post(new Runnable() {
            @Override
            public void run() {
                if (p_bSet) {
                    p_observer.onSetSuccess();
                } else {
                    p_observer.onSetFailure(p_strError);
                }
            }
        });
    }

    /** The state after setting a description, or null if that step is not allowed now. */
    private SignalingState nextState(SessionDescription.Type p_type, boolean p_bLocal) {
        boolean w_bOffer = p_type == SessionDescription.Type.OFFER;
        switch (m_signalingState) {
            case STABLE:
                return !w_bOffer ? null : p_bLocal ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            case HAVE_LOCAL_OFFER:
                return p_bLocal == w_bOffer ? (w_bOffer ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE) : null;
            case HAVE_REMOTE_OFFER:
                return p_bLocal != w_bOffer ? (w_bOffer ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE) : null;
            default:
                return null;
        }
    }

    /** Writes this side's SDP with one media section per kind ("audio", "video"), in order. */
    private String writeSdp(List<String> p_lstKinds, String p_strSetup) {
        StringBuilder w_sb = new StringBuilder();
        w_sb.append("v=0").append(CRLF);
        w_sb.append("o=- ").append(m_lSessionId).append(' ').append(m_nSessionVersion++).append(" IN IP4 127.0.0.1").append(CRLF);
        w_sb.append("s=-").append(CRLF);
        w_sb.append("t=0 0").append(CRLF);
        w_sb.append("a=group:BUNDLE");
        for (String w_strKind : p_lstKinds) {
            w_sb.append(' ').append(w_strKind);
        }
        w_sb.append(CRLF);
        for (String w_strKind : p_lstKinds) {
            boolean w_bAudio = "audio".equals(w_strKind);
            w_sb.append("m=").append(w_strKind).append(" 9 UDP/TLS/RTP/SAVPF ").append(w_bAudio ? "111 0 8" : "100 101 107").append(CRLF);
            w_sb.append("c=IN IP4 0.0.0.0").append(CRLF);
            w_sb.append("a=ice-ufrag:").append(m_strIceUfrag).append(CRLF);
            w_sb.append("a=ice-pwd:").append(m_strIcePwd).append(CRLF);
            w_sb.append("a=fingerprint:sha-256 ").append(m_strFingerprint).append(CRLF);
            w_sb.append("a=setup:").append(p_strSetup).append(CRLF);
            w_sb.append("a=mid:").append(w_strKind).append(CRLF);
            w_sb.append("a=sendrecv").append(CRLF);
            w_sb.append("a=rtcp-mux").append(CRLF);
            if (w_bAudio) {
                w_sb.append("a=rtpmap:111 opus/48000/2").append(CRLF);
                w_sb.append("a=rtpmap:0 PCMU/8000").append(CRLF);
                w_sb.append("a=rtpmap:8 PCMA/8000").append(CRLF);
            } else {
                w_sb.append("a=rtpmap:100 VP8/90000").append(CRLF);
                w_sb.append("a=rtpmap:101 VP9/90000").append(CRLF);
                w_sb.append("a=rtpmap:107 H264/90000").append(CRLF);
            }
        }
        return w_sb.toString();
    }

    /** The kinds of the SDP's media sections, in order. */
    private static List<String> mediaKinds(String p_strSdp) {
        List<String> w_lstKinds = new ArrayList<String>();
        for (String w_strLine : p_strSdp.split("\r?\n")) {
            if (w_strLine.startsWith("m=")) {
                int w_nEnd = w_strLine.indexOf(' ');
                w_lstKinds.add(w_strLine.substring(2, w_nEnd < 0 ? w_strLine.length() : w_nEnd));
            }
        }
        return w_lstKinds;
    }

    /** Gathers one loopback host candidate per media section of the local SDP. */
    private void gatherCandidates(String p_strLocalSdp) {
        final List<IceCandidate> w_lstCandidates = new ArrayList<IceCandidate>();
        List<String> w_lstKinds = mediaKinds(p_strLocalSdp);
        for (int i = 0; i < w_lstKinds.size(); i++) {
            String w_strLine = String.format(Locale.US, "candidate:%d 1 udp 2122260223 127.0.0.1 %d typ host generation 0",
                    1000000000L + g_random.nextInt(1000000000), 49152 + g_random.nextInt(16383));
            w_lstCandidates.add(new IceCandidate(w_lstKinds.get(i), i, w_strLine));
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (IceCandidate w_candidate : w_lstCandidates) {
                    m_observer.onIceCandidate(w_candidate);
                }
            }
        });
    }

    /** Moves ICE to connected once both sides described themselves and the remote gave a candidate. */
    private void checkConnected() {
        synchronized (this) {
            if (m_iceState != IceConnectionState.NEW || m_localDescription == null || m_remoteDescription == null
                    || !m_bRemoteCandidate) {
                return;
            }
            // In WebRTC, CONNECTED follows successful connectivity checks between candidates. This
            // stub sends no packets and reports CHECKING then CONNECTED as soon as both
            // descriptions and a remote candidate are present.
            m_iceState = IceConnectionState.CONNECTED;
        }
        post(new Runnable() {
            @Override
            public void run() {
                m_observer.onIceConnectionChange(IceConnectionState.CHECKING);
                m_observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            }
        });
    }

    private static String randomToken(int p_nLength) {
        String w_strChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder w_sb = new StringBuilder();
        for (int i = 0; i < p_nLength; i++) {
            w_sb.append(w_strChars.charAt(g_random.nextInt(w_strChars.length())));
        }
        return w_sb.toString();
    }

    private static String randomFingerprint() {
        StringBuilder w_sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            w_sb.append(i > 0 ? ":" : "").append(String.format(Locale.US, "%02X", g_random.nextInt(256)));
        }
        return w_sb.toString();
    }
}

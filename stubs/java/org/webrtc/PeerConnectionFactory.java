// Stand-in for WebRTC's PeerConnectionFactory (org.webrtc): makes the plain peer connection of this
// package and a video source with no camera behind it. There is no native engine to set up.
package org.webrtc;

public class PeerConnectionFactory {

    /** Settings of the factory's network use; the plain connection only uses loopback. */
    public static class Options {
        public int networkIgnoreMask;
    }

    public PeerConnectionFactory(Options p_options) {
    }

    public PeerConnection createPeerConnection(PeerConnection.Observer p_observer) {
        return new PeerConnection(p_observer);
    }

    public VideoSource createVideoSource(int p_nWidth, int p_nHeight, int p_nFramerate) {
        return new VideoSource(p_nWidth, p_nHeight, p_nFramerate);
    }

    public void dispose() {
    }
}

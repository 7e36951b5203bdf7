// Stand-in for WebRTC's IceCandidate (org.webrtc): one "candidate:" line for the media section it
// names, as the peers hand it to each other through the signalling server.
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String p_strSdpMid, int p_nSdpMLineIndex, String p_strSdp) {
        sdpMid = p_strSdpMid;
        sdpMLineIndex = p_nSdpMLineIndex;
        sdp = p_strSdp;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}

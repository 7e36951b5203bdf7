// Stand-in for WebRTC's SdpObserver (org.webrtc): the answer to creating or setting a session
// description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription p_sdp);

    void onSetSuccess();

    void onCreateFailure(String p_strError);

    void onSetFailure(String p_strError);
}

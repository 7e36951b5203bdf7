// Stand-in for WebRTC's RendererCommon (org.webrtc): how a renderer fits frames to its view, and the
// type of the listener a renderer reports frame events to.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }

    /** Frame events of a renderer; there are no frames, so none is reported. */
    public interface RendererEvents {
    }
}

// Stand-in for WebRTC's SurfaceViewRenderer (org.webrtc): the SurfaceView a call shows its local or
// remote video in. There is no media: it only keeps how it would draw (scaling, mirror).
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {

    private RendererCommon.ScalingType m_scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private boolean m_bMirror = false;

    public SurfaceViewRenderer(Context p_context) {
        super(p_context);
    }

    public SurfaceViewRenderer(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
    }

    public void init(EglBase.Context p_sharedContext, RendererCommon.RendererEvents p_events) {
    }

    public void release() {
    }

    public void setScalingType(RendererCommon.ScalingType p_scalingType) {
        m_scalingType = p_scalingType;
    }

    public void setMirror(boolean p_bMirror) {
        m_bMirror = p_bMirror;
    }
}

package org.bradarex.apprtc;

import android.app.Fragment;

import org.webrtc.RendererCommon.ScalingType;

/** The call controls; the activity holding them takes their events through OnCallEvents. */
public class CallFragment extends Fragment {

	/** What the call controls ask the call screen to do. */
	public interface OnCallEvents {
		public void onCallHangUp();

		public void onCameraSwitch();

		public void onVideoScalingSwitch(ScalingType p_scalingType);

		public void onCaptureFormatChange(int p_width, int p_height, int p_framerate);
	}
}

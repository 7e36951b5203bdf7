// Stand-in for WebRTC's VideoSource (org.webrtc): the camera of a video call. There is no camera
// and no frames: it keeps whether it runs, which camera (front or back) it would use and the size
// and frame rate asked of it.
package org.webrtc;

public class VideoSource {

    private boolean m_bRunning = true;
    private boolean m_bFrontCamera = true;
    private int m_nWidth;
    private int m_nHeight;
    private int m_nFramerate;

    VideoSource(int p_nWidth, int p_nHeight, int p_nFramerate) {
        m_nWidth = p_nWidth;
        m_nHeight = p_nHeight;
        m_nFramerate = p_nFramerate;
    }

    public synchronized void stop() {
        m_bRunning = false;
    }

    public synchronized void restart() {
        m_bRunning = true;
    }

    public synchronized void switchCamera() {
        m_bFrontCamera = !m_bFrontCamera;
    }

    public synchronized void adaptOutputFormat(int p_nWidth, int p_nHeight, int p_nFramerate) {
        m_nWidth = p_nWidth;
        m_nHeight = p_nHeight;
        m_nFramerate = p_nFramerate;
    }

    public synchronized void dispose() {
        m_bRunning = false;
    }
}

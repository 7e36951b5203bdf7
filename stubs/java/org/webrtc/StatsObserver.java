// Stand-in for WebRTC's StatsObserver (org.webrtc): receives the reports asked for with getStats.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] p_arrReports);
}

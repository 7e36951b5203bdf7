// Stand-in for WebRTC's MediaConstraints (org.webrtc): the mandatory key/value settings of an offer
// or answer, such as OfferToReceiveAudio / OfferToReceiveVideo.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String m_strKey;
        private final String m_strValue;

        public KeyValuePair(String p_strKey, String p_strValue) {
            m_strKey = p_strKey;
            m_strValue = p_strValue;
        }

        public String getKey() {
            return m_strKey;
        }

        public String getValue() {
            return m_strValue;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<KeyValuePair>();

    /** True when p_strKey is set to "true". */
    boolean isTrue(String p_strKey) {
        for (KeyValuePair w_pair : mandatory) {
            if (w_pair.getKey().equals(p_strKey)) {
                return "true".equalsIgnoreCase(w_pair.getValue());
            }
        }
        return false;
    }
}

// Stand-in for WebRTC's SessionDescription (org.webrtc): an SDP text and whether it is an offer or an
// answer, as the peers hand it to each other through the signalling server.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        OFFER,
        ANSWER;

        /** The lower-case name that the signalling messages carry ("offer", "answer"). */
        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String p_strCanonical) {
            return Type.valueOf(p_strCanonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type p_type, String p_strDescription) {
        type = p_type;
        description = p_strDescription;
    }
}

// Stand-in for WebRTC's StatsReport (org.webrtc): one named group of statistics values.
package org.webrtc;

/**
 * Holds one report's id, type, timestamp and name/value pairs, and toString joins them into one
 * comma-separated line.
 */
public class StatsReport {

    public static class Value {
        public final String name;
        public final String value;

        public Value(String p_strName, String p_strValue) {
            name = p_strName;
            value = p_strValue;
        }

        @Override
        public String toString() {
            return name + ": " + value;
        }
    }

    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String p_strId, String p_strType, double p_dTimestamp, Value[] p_arrValues) {
        id = p_strId;
        type = p_strType;
        timestamp = p_dTimestamp;
        values = p_arrValues;
    }

    @Override
    public String toString() {
        StringBuilder w_sb = new StringBuilder();
        w_sb.append("id: ").append(id).append(", type: ").append(type).append(", timestamp: ").append(timestamp);
        for (Value w_value : values) {
            w_sb.append(", ").append(w_value);
        }
        return w_sb.toString();
    }
}

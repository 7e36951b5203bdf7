// Stand-in for Firebase's RemoteMessage: the key/value data of one push, built by the host from
// what it delivers.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> m_mapData;

    public RemoteMessage(Map<String, String> p_mapData) {
        m_mapData = Collections.unmodifiableMap(new HashMap<String, String>(p_mapData));
    }

    public Map<String, String> getData() {
        return m_mapData;
    }
}

// Stand-in for aSmack's SmackAndroid: the Android set-up call of aSmack. The served Smack 4.0.7 jars
// need no Android set-up, so init only hands back the one instance.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid g_instance = null;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context p_context) {
        if (g_instance == null) {
            g_instance = new SmackAndroid();
        }
        return g_instance;
    }
}

// Stand-in for Firebase's FirebaseMessagingService: a plain Service whose onMessageReceived the
// host calls with a RemoteMessage when it delivers a push.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each delivered push; subclasses handle it. */
    public void onMessageReceived(RemoteMessage p_message) {
    }

    @Override
    public IBinder onBind(Intent p_intent) {
        return null;
    }
}

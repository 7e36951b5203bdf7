// Stand-in for Firebase's FirebaseInstanceId: hands out this device's push token with no network.
// The token is made from the device id that the start sets (system property talk.device.id), so
// two starts with two device ids get two tokens, and one device always gets the same one.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId g_instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return g_instance;
    }

    public String getToken() {
        return "fcm-" + System.getProperty("talk.device.id", "device");
    }
}

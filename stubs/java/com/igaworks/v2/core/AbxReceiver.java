// Stand-in for IGAWorks AdBrix's AbxReceiver: the ad SDK's install-referrer receiver. There is no
// ad service to report to, so a received broadcast is only logged.
package com.igaworks.v2.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AbxReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context p_context, Intent p_intent) {
        Log.d("AbxReceiver", "received " + p_intent.getAction());
    }
}

/*
 * Reads the install referrer for attribution. Each broadcast first initialises PrefMgr with the
 * private "Milk_Prefs" preferences and is passed to AbxReceiver. For the INSTALL_REFERRER action
 * only, the referrer extra is parsed into a path and a referring user id, which are stored on
 * MilktalkApplication.
 */
package com.dalvolor.talk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igaworks.v2.core.AbxReceiver;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;

public class ReferrerReceiver extends BroadcastReceiver {
    public SharedPreferences prefs;


    @Override
    public void onReceive (Context context, Intent intent) {

        prefs = context.getSharedPreferences("Milk_Prefs", Context.MODE_PRIVATE);
        new PrefMgr(prefs);

        AbxReceiver abxReceiver = new AbxReceiver();
        abxReceiver.onReceive(context, intent);


        if(intent.getAction() != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
            // A missing referrer extra, a missing second part or a non-numeric id throws here. The
            // exception is caught and nothing is stored on the application.
            try {
                // The referrer is split on '#'. The first part is the path, and for "user" or
                // "kakaolink" the second part is the user id, so "user#42" gives path "user" and
                // id 42. Any other path keeps id 0.
                String[] w_arrParams = intent.getStringExtra("referrer").split("#");

                if(w_arrParams.length >= 1){
                    String w_strReferrerPath = w_arrParams[0];
                    int w_nReferrerUserId = 0;
                    if(w_strReferrerPath.equals("user") || w_strReferrerPath.equals("kakaolink")){
                        w_nReferrerUserId = Integer.parseInt(w_arrParams[1]);
                    }
                    MilktalkApplication w_app = (MilktalkApplication) context.getApplicationContext();
                    w_app.setReferrerUserId(w_nReferrerUserId);
                    w_app.setReferrerPath(w_strReferrerPath);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}

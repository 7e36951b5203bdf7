/*
 * Startup screen that locks the window to portrait with FLAG_SECURE, checks that every listed
 * runtime permission is granted, and waits for a Firebase instance token before running a server
 * version check on a new thread. The token may already exist when nextStep runs, or it may arrive
 * later through the local "tokenReceiver" broadcast; in both cases wait2Seconds starts the check.
 * The check's result picks the path: a non-empty move URL opens that URL and closes, a newer
 * server version code shows an update popup, and otherwise mottos are loaded into the app's
 * database before MainActivity starts. A failed permission or network step shows a toast and
 * finishes the activity.
 */
package com.dalvolor.talk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.igaworks.v2.core.AdBrixRm;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;
import com.dalvolor.talk.R;
import com.dalvolor.talk.net.Net;

/**
 * Implements the compat permission callback so the PERMISSION_ALL result arrives in
 * onRequestPermissionsResult.
 */
public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, which
     * ignores any other code.
     */
    public static final int PERMISSION_ALL = 1;
    /**
     * Set by viewPopupWindow and dismissed in notUpdate, so it exists by the time the cancel
     * button can fire.
     */
    private PopupWindow popupWindow;
    private ProgressBar progress;
    /**
     * All entries are checked and requested as one batch, and a single denial closes the app at
     * this screen.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
    };

    /**
     * Built in onCreate before either registration path; it is registered only once permissions
     * pass, and unregistered in onDestroy.
     */
    BroadcastReceiver tokenReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Sets the analytics SDK's event upload count interval to its MIN setting before startup
        // continues.
        AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.MIN);
        // FLAG_SECURE blocks screenshots and showing this window on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // doVersionCheck and the load methods read m_app, so it is set before any path can reach
        // them.
        m_app = (MilktalkApplication) getApplicationContext();

        // The receiver must exist before either branch below registers it.
        createBroadcastReceiver();

        // Runtime permission prompts exist only from API 23; below that, the flow goes straight
        // on.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions(SplashActivity.this, PERMISSIONS)) {
                // The flow resumes in onRequestPermissionsResult, and the receiver is not
                // registered on this branch.
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
            else {
                // Registration comes before nextStep, so a token that arrives after the check
                // below still starts the version check.
                LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
                nextStep();
            }
        }
        else {
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
            nextStep();
        }
    }

    private void nextStep() {
        // With no token yet this does nothing, and progress then depends on tokenReceiver getting
        // a broadcast with a non-null "token" extra.
        if(FirebaseInstanceId.getInstance().getToken() != null) {
            wait2Seconds();
        }
    }

    /**
     * Returns false at the first permission that is not granted; a null context or null array
     * skips the loop and counts as all granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL: {
                // Continues only on a full grant, with the same registration and nextStep as in
                // onCreate.
                if (getPermissionCheckAllStatus(grantResults)) {
                    LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
                    nextStep();
                }
                else {
                    String w_permissions = "";
                    for (String per : permissions) {
                        w_permissions += "\n" + per;
                    }

                    // On any denial, shows a toast and closes the splash with no transition
                    // animation.
                    Toast.makeText(this, "권한을 동의 안하시면 어플을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(0, 0);
                }
                return;
            }
        }
    }

    /**
     * True only if the array is non-empty and holds no -1 (PackageManager.PERMISSION_DENIED); an
     * empty array, as from an interrupted request, counts as failure. For example, [0, 0, -1]
     * breaks at index 2 and returns false.
     */
    private boolean getPermissionCheckAllStatus(int[] grantResults) {
        boolean w_result = true;
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == -1) {
                    w_result = false;
                    break;
                }
            }
        }
        else {
            w_result = false;
        }
        return w_result;
    }

    private void doVersionCheck() {
        // Sends the fixed arguments 4 and 0 along with the package name and current user id, so
        // getMe() must be non-null here.
        m_app.getNet().getVersionInfo(SplashActivity.this, 4, 0, m_app.getPackageName(), m_app.getMe().UserId,new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.GetVersionResult w_result = (Net.GetVersionResult) p_result;
                        // Integer division by 113 drops any remainder, so for example 2260 and
                        // 2300 both store 20.
                        m_app.m_mac_time = w_result.time / 113L;

                        // A value of 1 turns the flag on and any other value turns it off; the
                        // result is also saved under "background_show" in "Milk_Prefs".
                        m_app.is_snow_show = w_result.background_show == 1;
                        SharedPreferences pref = getSharedPreferences("Milk_Prefs", MODE_PRIVATE);
                        PrefMgr prefMgr = new PrefMgr(pref);
                        prefMgr.put("background_show", m_app.is_snow_show);

                        // Holds the installed versionCode; if the lookup throws, it stays 0, so
                        // any positive server code shows the update popup.
                        int version_code = 0;
                        try {
                            version_code = SplashActivity.this.m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0).versionCode;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A non-empty move_url takes priority over the version comparison.
                        // Otherwise server 12 against installed 10 shows the popup, while 10
                        // against 10 goes on to initApp.
                        if(w_result.move_url.isEmpty()) {
                            if (w_result.version_code > version_code)
                                viewPopupWindow(w_result.market_url, w_result.toast, w_result.close_type);
                            else
                                initApp();
                        }
                        else
                            goto_url(w_result.move_url);
                    }

                    @Override
                    public void onFailure(final String p_strErrorMsg) {
                        // The toast and finish are posted to the UI thread so they work whichever
                        // thread runs this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SplashActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Shows a full-screen, focusable popup over the decor view with the server message. With
     * close_type 1 the cancel button ends the app; with any other value it lets the user continue
     * into initApp.
     */
    public void viewPopupWindow(final String market_url, final String toast, final int close_type){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View popupView = getLayoutInflater().inflate(R.layout.dialog_update, null);
                popupWindow = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,0);

                TextView tvUpdateMessage = (TextView)popupView.findViewById(R.id.tvUpdateMessage);
                tvUpdateMessage.setText(toast);
                Button btnUpdate = (Button) popupView.findViewById(R.id.btnUpdate);
                Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
                if(close_type == 1) btnCancel.setText("종료");
                else btnCancel.setText("나중에");

                btnUpdate.setOnClickListener(v1 -> gotoPlaystore(market_url, toast, close_type));
                btnCancel.setOnClickListener(V1 -> notUpdate(close_type));
            }
        });
    }


    /**
     * Dismisses the popup, then either finishes (close_type 1) or continues startup as if no
     * update were needed.
     */
    private void notUpdate(int close_type){
        popupWindow.dismiss();
        if(close_type == 1)
            finish();
        else
            initApp();
    }

    /**
     * Startup after the version check goes straight to loading mottos, which then opens
     * MainActivity.
     */
    private void initApp(){
        loadMottoData();
    }

    /**
     * Shows the update message and opens market_url in a viewer. With close_type 0 the splash
     * finishes; with other values it stays, and the popup is not dismissed here.
     */
    private void gotoPlaystore(final String market_url, final String toast, final int close_type) {
        final String w_strUpdateMessage = toast;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SplashActivity.this, w_strUpdateMessage, Toast.LENGTH_SHORT).show();
                getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market_url)));

                if(close_type==0)
                    finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses the transition animation whenever the splash leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so a later token broadcast cannot start a check on
        // this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    /**
     * Opens the URL in a viewer activity and closes the splash instead of continuing normal
     * startup.
     */
    private void goto_url(final String url){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Stores the server's areas, then fetches mottos only if none are stored yet; otherwise
     * MainActivity opens right away.
     */
    private void loadAreaData() {
        m_app.getNet().getAreas(SplashActivity.this, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.GetAreasResult w_result = (Net.GetAreasResult) p_result;
                        m_app.getDbManager().setAreas(w_result.Areas);
                        if(m_app.getDbManager().getMottos().isEmpty()) {
                            loadMottoData();
                        }
                        else
                            startMainActivity();
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(SplashActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
        );
    }

    /**
     * Replaces the stored mottos with the server list and then opens MainActivity; on failure it
     * shows the error and closes.
     */
    private void loadMottoData() {
        m_app.getNet().getMottos(SplashActivity.this, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetMottosResult w_result = (Net.GetMottosResult) p_result;
                m_app.getDbManager().setMottos(w_result.Mottos);
                startMainActivity();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(SplashActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private MilktalkApplication m_app = null;

    private void createBroadcastReceiver() {
        // Acts only on broadcasts whose "token" extra is non-null; it ignores any other broadcast,
        // and the splash keeps waiting.
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String token = intent.getStringExtra("token");
                if (token != null) {
                    wait2Seconds();
                }
            }
        };
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and clears the
     * activities above it rather than stacking a new copy; the splash then finishes.
     */
    private void startMainActivity() {
        Intent w_i = new Intent(SplashActivity.this, MainActivity.class);
        w_i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(w_i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Starts doVersionCheck on a new thread with no delay, so the check begins off the UI thread.
     */
    private void wait2Seconds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doVersionCheck();
            }
        }).start();
    }
}

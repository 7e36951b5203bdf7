/*
 * Shows the refund terms from a bundled HTML page and opens the refund form only after the
 * agreement box is ticked and a fresh user-status check allows it. The agree button runs
 * goRefundActivity, which fetches user info and stores the new status on the shared user object.
 * It starts RefundActivity unless the main activity's stop check returns true. A separate button
 * opens the refund history without any of these checks.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.net.Net;

public class RefundAgreementActivity extends Activity {

    MilktalkApplication m_app;

    private WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_agreement);
        // This call goes through the override below, so on Android 8.0 (API level 26) the portrait
        // lock is not applied.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_app = (MilktalkApplication) getApplicationContext();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        ImageView w_ivClose = (ImageView) this.findViewById(R.id.close);
        w_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wvContent = findViewById(R.id.wv_content);
        // Telling the parent not to intercept lets the WebView keep scroll gestures inside a
        // scrolling layout; returning false leaves the event to the WebView's normal handling.
        wvContent.setOnTouchListener(new View.OnTouchListener() {
                                         @Override
                                         public boolean onTouch(View v, MotionEvent event) {
                                             ((WebView) v).requestDisallowInterceptTouchEvent(true);
                                             return false;
                                         }
                                     }
        );
        wvContent.loadUrl("file:///android_asset/html/refund_agree.html");

        Button w_btnAgree = this.findViewById(R.id.btn_agree);
        w_btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is read at click time, so only its state at the moment of the press
                // matters.
                CheckBox w_chkAgree = findViewById(R.id.chk_agree);
                if (!w_chkAgree.isChecked())
                    Toast.makeText(RefundAgreementActivity.this, "환급신청 정보 입력 및 활용에 동의해 주세요.", Toast.LENGTH_LONG).show();
                else
                    goRefundActivity();

            }
        });

        Button w_btnRefundHistory = this.findViewById(R.id.btn_refund_history);
        w_btnRefundHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RefundAgreementActivity.this, RefundDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Every orientation request is dropped on API level 26 and passed to the platform on all
        // other versions.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            super.setRequestedOrientation(requestedOrientation);
    }

    private void goRefundActivity() {
        // Fetches the current status from the server before opening the form. If proc_stop_member
        // returns true, RefundActivity is not started. On failure the error message is shown and
        // nothing opens.
        m_app.getNet().getUserInfo(this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
                m_app.getMe().UserStatus = w_result.UserInfo.UserStatus;
                m_app.getMe().UserStatusDate = w_result.UserInfo.UserStatusDate;
                // The new status is persisted before the stop check, with the main activity as
                // context, so it is stored even when the form is then refused.
                m_app.getMe().save(m_app.g_mainActivity);

                if(m_app.g_mainActivity.proc_stop_member(m_app.getMe(), w_result.UserInfo.UserStatusDate) != true) {
                    startActivity(new Intent(RefundAgreementActivity.this, RefundActivity.class));
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(RefundAgreementActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}

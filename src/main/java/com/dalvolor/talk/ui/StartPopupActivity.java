/*
 * Intro popup whose background and foreground images depend on the current user's Sex value, with
 * a checkbox to stop showing it and buttons to close, start or charge. Leaving by the close icon,
 * the start button or the back key first reports the checkbox choice to the server, then finishes.
 * The charge button instead hands off to the main activity held by the application and finishes
 * without reporting the checkbox.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.net.Net;

public class StartPopupActivity extends Activity implements View.OnClickListener{

    private RelativeLayout rly_background;
    private ImageView iv_foreground;
    private ImageView m_ivClose;
    private Button m_btnCharge;
    private Button m_btnStart;
    private CheckBox m_chkVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_popup);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initUI must run first because initData sets images on the views it finds.
        initUI();
        initData();
    }

    private void initUI(){
        rly_background = (RelativeLayout)findViewById(R.id.rly_background);
        iv_foreground = (ImageView)findViewById(R.id.iv_foreground);
        m_ivClose = (ImageView)findViewById(R.id.iv_close);
        m_btnCharge = (Button)findViewById(R.id.btn_charge);
        m_btnStart = (Button)findViewById(R.id.btn_start);
        m_chkVisible = (CheckBox) findViewById(R.id.chk_visible);

        m_ivClose.setOnClickListener(this);
        m_btnCharge.setOnClickListener(this);
        m_btnStart.setOnClickListener(this);
    }

    private void initData(){
        m_app = (MilktalkApplication) getApplicationContext();

        // With no current user, the layout's default images stay. Sex 0 gets one image set; any
        // other value gets the other set, a centered foreground and a hidden charge button.
        if(m_app.getMe() != null){
            if(m_app.getMe().Sex == 0){
                rly_background.setBackgroundResource(R.drawable.intro_popup_m_bg);
                iv_foreground.setImageResource(R.drawable.intro_popup_m_1);
            }
            else{
                rly_background.setBackgroundResource(R.drawable.intro_popup_f_bg);
                iv_foreground.setImageResource(R.drawable.intro_popup_f_1);
                iv_foreground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // INVISIBLE hides the button but keeps its space in the layout.
                m_btnCharge.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed(){
        setIntroPopupShow();
        finish();
    }

    private MilktalkApplication m_app = null;
    /**
     * Asks the server to turn point into cash, copies the returned Points and Cash into the
     * current user and saves them. The toast formats the amount with grouping, so 12000 shows as
     * "12,000".
     */
    private void onPointToCash(final int point){
        m_app.getNet().transPointToCash(StartPopupActivity.this, m_app.getMe().UserId, point, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TransferCashResult w_result = (Net.TransferCashResult) p_result;
                m_app.getMe().Points = w_result.Point;
                m_app.getMe().Cash = w_result.Cash;
                m_app.getMe().save(StartPopupActivity.this);
                Toast.makeText(StartPopupActivity.this, String.format("%,d포인트가 캐시로 전환되었습니다.", point), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(StartPopupActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports only when the checkbox is checked. The server reply is ignored either way, so
     * callers finish without waiting for it.
     */
    private void setIntroPopupShow(){
        if(m_chkVisible.isChecked())
            m_app.getNet().setIntroPopupShow(StartPopupActivity.this, m_app.getMe().UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {

                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                }
            });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                setIntroPopupShow();
                finish();
                break;
            case R.id.btn_start:
                setIntroPopupShow();
                finish();
                break;
            case R.id.btn_charge:
                // Relies on the application's g_mainActivity being set; this popup does not check
                // it.
                m_app.g_mainActivity.goto_charge();
                finish();
                break;
        }
    }
}

/*
 * Shows a dimmed dialog with a summary of the peer's profile, the point cost of one message and a
 * text box. The constructor stores the peer, registration date, cost and listener, and onCreate
 * fills the views from them and wires the buttons. Sending passes the text to the listener, saves
 * it under "LastMessage" in private shared preferences, and dismisses. Cancel and the close area
 * clear the text and report a cancel. onStart and onStop add and remove a keyboard toggle listener
 * that pads the content upward while the keyboard is shown. Tapping the profile image opens a web
 * view of the photo or a placeholder, depending on ProfileCheckStatus.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.Const;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.widget.CircledNetworkImageView;
import com.dalvolor.talk.util.SoftKeyboardUtil;
import com.dalvolor.talk.util.Util;

import java.util.Date;

public class SendMessageDialog extends Dialog implements Const {

    private EditText w_txtMessage;

    private OnMessageSendButtonClickedListener m_onSendButtonClickedListener = null;
    private CircledNetworkImageView m_ivProfile;
    private ImageView m_ivSex;
    private TextView m_tvUser, m_tvAge, m_tvDistance, m_tvTime;
    private LinearLayout m_lyTime;
    private TextView m_txtPoints = null;
    ViewGroup.LayoutParams lpParam;
    private LinearLayout ly_inside;
    View vwTemp;
    private LinearLayout ly_parent;

    private UserInfo m_peerUesrInfo = null;

    /**
     * The constructor always replaces this default with the point argument.
     */
    private int msg_point = 30;

    private Activity m_activity;
    /**
     * When null, the elapsed-time row is hidden instead of filled.
     */
    private Date m_regDate = null;

    private RelativeLayout m_rl_content;

    private boolean isRegisteredKeyboardListener = false;
    private boolean isFlag  = false;

    public interface OnMessageSendButtonClickedListener {
        public void onMessageSendButtonClicked(String message);
        public void onMessageCancleBtnClick();
        public void onVideoCallBtnClick();
    }

    public SendMessageDialog(Context context, UserInfo peerUserInfo, int point, Date regDate, OnMessageSendButtonClickedListener listener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_onSendButtonClickedListener = listener;
        // The context must be an Activity; it is used for resources, preferences, starting
        // activities and runOnUiThread.
        m_activity = (Activity) context;
        m_peerUesrInfo = peerUserInfo;
        m_regDate = regDate;
        msg_point = point;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_send_message);

        final MilktalkApplication w_app = (MilktalkApplication)getContext().getApplicationContext();

        m_rl_content = (RelativeLayout)findViewById(R.id.rl_content);
        ly_inside = (LinearLayout)findViewById(R.id.ly_inside);
        ly_parent = (LinearLayout)findViewById(R.id.lly_parent);
        lpParam = m_rl_content.getLayoutParams();

        // On first show this registers the listener, and onStart then skips because the flag is
        // already set.
        if (isRegisteredKeyboardListener == false)
            registerKeyboardListener();

        m_ivProfile = (CircledNetworkImageView) findViewById(R.id.niv_user);
        m_tvUser = (TextView) findViewById(R.id.tv_name);
        m_ivSex = (ImageView) findViewById(R.id.iv_sex);
        m_tvAge = (TextView) findViewById(R.id.tv_age);
        m_tvDistance = (TextView) findViewById(R.id.tv_distance);
        m_tvTime = (TextView) findViewById(R.id.tv_time);
        m_lyTime = (LinearLayout)findViewById(R.id.ly_time);

        // With no peer, the profile views keep their layout defaults, and profile taps do nothing.
        if (m_peerUesrInfo!=null) {

            // profile img
            if (m_peerUesrInfo.ProfileCheckStatus == 0)
                m_ivProfile.setDefaultImageResId(R.drawable.ic_image_checking_right);
            else  {
                // Sex 0 selects the male resources and any other value selects the female ones;
                // the same test drives the image, name colour and icon.
                m_ivProfile.setDefaultImageResId(m_peerUesrInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w);
                m_ivProfile.setImageUrl(m_peerUesrInfo.PhotoURL, w_app.getImageLoader());
            }
            m_tvUser.setText(m_peerUesrInfo.NickName);
            m_tvUser.setTextColor(m_activity.getResources().getColor(m_peerUesrInfo.Sex == 0 ? R.color.male_color : R.color.female_color));
            m_ivSex.setBackgroundResource(m_peerUesrInfo.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small);
            m_tvAge.setText(String.format("%d세", m_peerUesrInfo.Age));
            String w_strDistance="";
            // Only distances from 0 up to, but not including, 5000 are shown with one decimal (for
            // example, 3.14 becomes "3.1km"); negative values and values of 5000 or more show
            // "???km".
            if (m_peerUesrInfo.Distance >= 0 && m_peerUesrInfo.Distance < 5000)
                w_strDistance = String.format("%.1fkm", m_peerUesrInfo.Distance);
            else
                w_strDistance = "???km";
            m_tvDistance.setText(w_strDistance);

            if(m_regDate != null) {
                // The interval is computed once, when the dialog is created, so it does not update
                // while the dialog stays open.
                String w_strTime = Util.getTimeIntervalExpression(m_regDate, new Date());
                m_tvTime.setText(w_strTime);
            } else {
                m_lyTime.setVisibility(View.GONE);
            }
        }

        m_txtPoints = (TextView)findViewById(R.id.point);
        // The format takes the per-message cost first, then the current point balance of the
        // application's own user; for example, 30 and 1200 fill the two %d slots in that order.
        m_txtPoints.setText(String.format("*건당 %dP 차감됩니다. (현재포인트:%dP)", msg_point, w_app.getMe().Points));

        w_txtMessage = (EditText) findViewById(R.id.message);
        m_activity.getSharedPreferences("LastMessage", Context.MODE_PRIVATE);

        Button w_btnSend = (Button) findViewById(R.id.btn_send);
        Button w_btnCancel= (Button) findViewById(R.id.btn_cancel);
        RelativeLayout w_RlyClose = (RelativeLayout) findViewById(R.id.rly_close);

        w_btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty message keeps the dialog open and shows a toast.
                if (!w_txtMessage.getText().toString().isEmpty())
                {
                    // Without a listener, nothing is sent or saved and the dialog stays open.
                    if(m_onSendButtonClickedListener != null) {
                        m_onSendButtonClickedListener.onMessageSendButtonClicked(w_txtMessage.getText().toString());
                        // The file name and the key are both "LastMessage"; commit() writes
                        // synchronously before the dialog is dismissed.
                        SharedPreferences w_sp = m_activity.getSharedPreferences("LastMessage", Context.MODE_PRIVATE);
                        SharedPreferences.Editor w_editor = w_sp.edit();
                        w_editor.putString("LastMessage", w_txtMessage.getText().toString());
                        w_editor.commit();
                        dismiss();
                    }
                }
                else {
                    Toast.makeText(m_activity, R.string.msg_input_message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        w_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel and the close area behave the same: they clear the text, notify the
                // listener, then dismiss.
                w_txtMessage.setText("");
                if (m_onSendButtonClickedListener != null)
                    m_onSendButtonClickedListener.onMessageCancleBtnClick();
                dismiss();
            }
        });

        w_RlyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                w_txtMessage.setText("");
                if (m_onSendButtonClickedListener != null)
                    m_onSendButtonClickedListener.onMessageCancleBtnClick();
                dismiss();
            }
        });

        m_ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_peerUesrInfo == null)
                    return;
                Intent intent = new Intent(m_activity, WebViewActivity.class);
                // Status 0 shows the checking image, status 2 shows the placeholder matching the
                // peer's sex, and any other status shows the peer's own photo URL.
                if (m_peerUesrInfo.ProfileCheckStatus == 0) {
                    intent.putExtra("GIFURL", "http://app.example/images/common/image_checking.png");
                } else if(m_peerUesrInfo.ProfileCheckStatus == 2) {
                    intent.putExtra("GIFURL", m_peerUesrInfo.Sex == 0 ? "http://app.example/images/common/main_img_nopicture_m.png" : "http://app.example/images/common/main_img_nopicture_w.png");
                } else {
                    intent.putExtra("GIFURL",  m_peerUesrInfo.PhotoURL);
                }
                m_activity.startActivity(intent);
            }
        });
    }

    public void registerKeyboardListener() {
        isRegisteredKeyboardListener = true;
        SoftKeyboardUtil.addKeyboardToggleListener(m_activity, keyboardToggleListener);
    }

    public void unRegisterKeyboardListener() {
        // The early return lets both onStop and onBackPressed call this without removing the
        // listener twice.
        if (!isRegisteredKeyboardListener)
            return;
        isRegisteredKeyboardListener = false;
        SoftKeyboardUtil.removeKeyboardToggleListener(keyboardToggleListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After an onStop, this re-registers the listener when the dialog is shown again.
        if (isRegisteredKeyboardListener == false)
            registerKeyboardListener();
    }

    @Override
    protected void onStop() {
        unRegisterKeyboardListener();
        super.onStop();
    }

    SoftKeyboardUtil.SoftKeyboardToggleListener keyboardToggleListener = new SoftKeyboardUtil.SoftKeyboardToggleListener() {
        @Override
        public void onToggleSoftKeyboard(final boolean isToggle, Rect rect) {

            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isToggle) {
                        // Adds 750 px of bottom padding while the keyboard is shown, so the input
                        // stays above it.
                        m_rl_content.setPadding(0,0,0,750);
                    } else {
                        m_rl_content.setPadding(0,0,0,0);
                    }
                }
            });
        }
    };

    /**
     * The keyboard listener is removed whenever the dialog stops, whichever way it is dismissed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        unRegisterKeyboardListener();
    }

}

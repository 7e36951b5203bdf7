/*
 * Pops up a notice that another user sent jewels as a gift. It names the sender by nickname and
 * age and gives the jewel count, with each part in its own colour. The window is marked secure and
 * may show over the lock screen and turn the screen on. onCreate reads the "user" and "jewels"
 * extras before initUI, which builds the two text lines and wires the OK button to close.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;

public class JewelReceivedPopup extends Activity {

    private MilktalkApplication m_app = null;

    UserInfo fromUser = null;
    private int fromUserId = -1;
    private int jewels = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("direct video --- ", "onCreate");
        setContentView(R.layout.activity_jewel_received);
        m_app = (MilktalkApplication)getApplicationContext();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // These flags let the notice appear over the keyguard and wake the device when the
        // activity is launched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                 | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                 | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent intent = getIntent();
        // Callers must pass a UserInfo under "user", because initUI reads fromUser.NickName and
        // fromUser.Age without a null check.
        fromUser = (UserInfo)intent.getSerializableExtra("user");
        // A missing "jewels" extra defaults to 0, so the text would report 0 jewels.
        jewels = intent.getIntExtra("jewels", 0);

        initUI();
    }

    private void initUI() {
        TextView tvComment1 = (TextView)findViewById(R.id.tv_comment1);

        // The first line is the nickname in blue followed by "(age세)님에게" in black; for Age 25 the
        // black part reads "(25세)님에게".
        Spannable w_sp1 = new SpannableString(fromUser.NickName);
        // Each span covers its whole piece, and appending the pieces to a SpannableStringBuilder
        // keeps their spans, so each segment keeps its own colour.
        w_sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_color)), 0, w_sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable w_sp2 = new SpannableString(String.format("(%d세)님에게", fromUser.Age));
        w_sp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_color)), 0, w_sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder w_sp = new SpannableStringBuilder(w_sp1);
        w_sp.append(w_sp2);

        tvComment1.setText(w_sp);


        TextView tvComment2 = (TextView)findViewById(R.id.tv_comment2);

        // The second line joins three pieces; for jewels 3 it reads "보석 3개를 선물받았습니다.^^", with only
        // the 3 in red.
        Spannable w_sp11 = new SpannableString("보석 ");
        w_sp11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_color)), 0, w_sp11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable w_sp21 = new SpannableString(String.format("%d", jewels));
        w_sp21.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_color)), 0, w_sp21.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable w_sp3 = new SpannableString("개를 선물받았습니다.^^");
        w_sp3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_color)), 0, w_sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder w_sp4 = new SpannableStringBuilder(w_sp11);
        w_sp4.append(w_sp21);
        w_sp4.append(w_sp3);

        tvComment2.setText(w_sp4);

        Button btnOK = (Button)findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

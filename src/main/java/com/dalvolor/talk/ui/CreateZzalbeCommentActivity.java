/*
 * Takes a comment on the post passed in the "ZzalbeInfo" intent extra, checks it against forbidden
 * characters and banned words, and sends it with the post's id. On success it builds a
 * ZzalbeCommentInfo locally from the current user, the typed text and the current time, and
 * returns it as "ZzalbeCommentInfo" with RESULT_OK. initData has to run before initUI and any
 * register tap, since both read m_app and the post.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.data.ZzalbeCommentInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.util.Util;

import java.util.Date;

public class CreateZzalbeCommentActivity extends Activity {

    private MilktalkApplication m_app;

    private TextView m_txtName;

    private EditText m_txtComment;
    private Button m_btnRegister;
    private ImageView m_btnClose;

    /**
     * The post being commented on, read once from the launching intent.
     */
    private ZzalInfo m_zzalInfo;
    private TextView m_txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_zzalbe_comment);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        initData();

        initUI();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only on Android 8.0 (API 26) is the orientation request dropped.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            return;

        super.setRequestedOrientation(requestedOrientation);
    }

    private void onCloseButtonClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onRegisterButtonClicked() {
        // Each failed check shows a toast and returns, leaving the typed text in place so it can
        // be edited.
        if (m_txtComment.getText() == null || m_txtComment.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.msg_input_zzalbe_comment, Toast.LENGTH_LONG).show();
            return ;
        }

        String strComment = m_txtComment.getText().toString();
        // 특수문자 금지
        if (Util.checkTopicContent(strComment)) {
            Toast.makeText(this, "내용에 특수문자는 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            return ;
        }
        // 금지어 검사
        int index_break_word = Util.checkBreakKeyword(m_app, strComment);
        if (index_break_word >= 0) {
            String p_strErrorMsg = String.format("댓글내용에 금지어 <%s>  (이)가 포함되어 있으므로 등록할 수 없습니다.", MilktalkApplication.g_arBreakWord.get(index_break_word));
            Toast.makeText(this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            return ;
        }

        doRegister();
    }

    private void initUI() {
        //프로파일
        UserInfo w_me = m_app.getMe();
        m_txtName = (TextView) findViewById(R.id.tv_name);
        // Unlike the post screen, there is no space before the age. Sex 1 and Age 30 give "[여30세]"
        // followed by the motto.
        m_txtName.setText(String.format("[%s%d세]%s", w_me.Sex == 0 ? "남" : "여", w_me.Age, w_me.Motto));

        m_txtComment = (EditText) findViewById(R.id.txt_comment);

        //등록단추
        m_btnRegister = (Button) findViewById(R.id.bt_send);
        //닫기단추
        m_btnClose = (ImageView) findViewById(R.id.close);

        m_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButtonClicked();
            }
        });

        m_btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterButtonClicked();
            }
        });
    }

    private void initData() {
        m_app = (MilktalkApplication) getApplicationContext();
        // Callers must put a serialized ZzalInfo under this key, because doRegister reads its
        // ZzalbeId.
        m_zzalInfo = (ZzalInfo) getIntent().getSerializableExtra("ZzalbeInfo");
    }

    private void doRegister() {
        m_app.getNet().writeZzalbeComment(this, m_app.getMe().UserId, m_zzalInfo.ZzalbeId, m_txtComment.getText().toString(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // The returned comment is assembled on the device rather than taken from the
                // server response.
                ZzalbeCommentInfo w_commentInfo = new ZzalbeCommentInfo();
                w_commentInfo.UserInfo = m_app.getMe();
                w_commentInfo.Comment = m_txtComment.getText().toString();
                w_commentInfo.RegTime = new Date();
                Intent w_i = new Intent();
                w_i.putExtra("ZzalbeCommentInfo", w_commentInfo);
                setResult(Activity.RESULT_OK, w_i);
                finish();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                // On failure the screen stays open with the comment intact so it can be sent
                // again.
                Toast.makeText(CreateZzalbeCommentActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Server-driven start popup. For a known user it loads background and event images chosen by Sex,
 * then fetches popup content and a link from the server. Content containing "/>" is rendered as
 * HTML whose images imgGetter and LoadImage download, replacing placeholders as each one arrives;
 * other content is shown as plain text with clickable web links. A non-empty link lets the start
 * button and the content text open ChargeWebActivity. With no user, or a failed fetch, the popup
 * closes at once.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.net.Net;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class StartPopupSActivity extends Activity implements View.OnClickListener{

    private RelativeLayout rly_background;
    private ImageView iv_popup_bg;
    private ImageView m_ivClose;
    private Button m_btnCharge;
    private Button m_btnStart;
    private Context context;
    private TextView tv_content;
    private ImageView iv_event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_popup_s);
        // context is set before initData so imgGetter and LoadImage, which run later, can load
        // resources through it.
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        initUI();
        initData();
    }

    private void initUI(){
        rly_background = (RelativeLayout)findViewById(R.id.rly_background);
        iv_popup_bg = (ImageView)findViewById(R.id.iv_popup_bg);
        m_ivClose = (ImageView)findViewById(R.id.iv_close);
        m_btnCharge = (Button)findViewById(R.id.btn_charge);
        m_btnStart = (Button)findViewById(R.id.btn_start);
        iv_event = (ImageView)findViewById(R.id.iv_event);
        tv_content = (TextView) findViewById(R.id.tv_popup_content);

        m_ivClose.setOnClickListener(this);
        m_btnCharge.setOnClickListener(this);
        m_btnStart.setOnClickListener(this);
        tv_content.setOnClickListener(this);
    }

    private void initData(){

        m_app = (MilktalkApplication) getApplicationContext();

        // With no current user there is nothing to show, so the else branch closes immediately.
        if(m_app.getMe() != null){
            Glide.with(this)
                    .load(m_app.getMe().Sex == 0? "http://images.example/common/popup/intro_popup_m_bg.png" : "http://images.example/common/popup/intro_popup_f_bg.png")
                    .into(iv_popup_bg);

            Glide.with(this)
                    .load(m_app.getMe().Sex == 0? "http://images.example/common/event_m_01.png" : "http://images.example/common/event_w_01.png")
                    .into(iv_event);

            // Sends the user id, Sex and a fixed 4 to fetch this popup's content and link.
            m_app.getNet().getPopupInfo(StartPopupSActivity.this, m_app.getMe().UserId,m_app.getMe().Sex,4,new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.PopupResult result = (Net.PopupResult) p_result;
                    m_htmlContent = result.content;
                    m_linkUrl = result.link;
                    // Content with "/>" after its first character is treated as HTML with images,
                    // for example "<img src='a.png'/>"; a match only at index 0 falls into the
                    // plain-text branch.
                    if(m_htmlContent.indexOf("/>") > 0) {//img html
                        tv_content.setAutoLinkMask(0);

                        // The result is kept in spanned so that LoadImage can set the same text
                        // again after each image arrives.
                        spanned = Html.fromHtml(m_htmlContent, imgGetter, null);

                        tv_content.setText(spanned);
                    }
                    else {
                        tv_content.setAutoLinkMask(Linkify.WEB_URLS);
                        tv_content.setText(m_htmlContent);
                    }

                    // Any non-empty content hides the event image.
                    if(result.content.length() > 0){
                        iv_event.setVisibility(View.GONE);
                    }

                    // LinkMovementMethod makes the link spans from either branch respond to taps.
                    tv_content.setMovementMethod(LinkMovementMethod.getInstance());

                    if(!m_linkUrl.isEmpty())
                        m_btnStart.setText("확인하기");
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
        else{
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(0, 0);
    }

    private MilktalkApplication m_app = null;
    String m_htmlContent = "";
    String m_linkUrl = "";
    public Spanned spanned;

    /**
     * Html.fromHtml calls this once per image tag. It returns a LevelListDrawable that shows the
     * app icon at its intrinsic size at level 0, and starts LoadImage to fill level 1.
     */
    public Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {

            LevelListDrawable d = new LevelListDrawable();
            Drawable empty = ContextCompat.getDrawable(context, R.mipmap.icon_milktalk);

            d.addLevel(0, 0, empty);
            d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

            new LoadImage().execute(source, d);

            return d;
        }
    };


    /**
     * Downloads one image for imgGetter; params must be the source URL string and then the
     * LevelListDrawable, in that order.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... params) {
            String source = (String) params[0];
            mDrawable = (LevelListDrawable) params[1];

            try {
                // Reads the stream on the background thread, and the finally block closes it
                // whether or not decoding succeeds.
                InputStream is = new URL(source).openStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On any failure it returns null, which leaves the placeholder icon showing.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread: adds the bitmap as level 1, resizes the bounds to the bitmap
            // (for example 600 by 400) and switches to that level.
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);

                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
                // Setting the same spanned text again makes the TextView lay out the image span at
                // its new size.
                CharSequence t = spanned;
                tv_content.setText(t);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                overridePendingTransition(0, 0);
                break;
            // With a link, opens ChargeWebActivity with it under "link_url" before closing;
            // without one, the button just closes the popup.
            case R.id.btn_start: {
                if(!m_linkUrl.isEmpty()) {
                    Intent intent = new Intent(this, ChargeWebActivity.class);
                    intent.putExtra("link_url", m_linkUrl);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                finish();
                overridePendingTransition(0, 0);
                break;
            }
            case R.id.btn_charge: {
                m_app.g_mainActivity.goto_charge();
                finish();
                overridePendingTransition(0, 0);
                break;
            }
            case R.id.tv_popup_content: {
                // Unlike the start button, tapping the content opens the link but keeps the popup
                // open.
                if(!m_linkUrl.isEmpty()) {
                    Intent intent = new Intent(this, ChargeWebActivity.class);
                    intent.putExtra("link_url", m_linkUrl);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                break;
            }
        }
    }
}

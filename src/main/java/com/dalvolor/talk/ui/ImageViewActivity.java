/*
 * Shows one image full screen, loaded from the URL passed in the launching intent's "GIFURL"
 * extra, in a touch-enabled image view. The close button ends the activity. onCreate sets the
 * layout and the secure window flag. It then calls initData, which stores the URL, before initUI,
 * which binds the views and decides whether to load.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.ui.widget.ViewTouchImage;

public class ImageViewActivity extends Activity {

    private MilktalkApplication m_app;

    SliderLayout m_slImageViewer; // 슬라이드
    ViewTouchImage m_vtImageViewer;
    private ImageView m_ivClose;
    /**
     * Set by initData from the intent and read by initUI; it is null when the extra is absent.
     */
    private String m_strImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);
        //화면캡처 방지
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // This order matters because initUI reads m_strImageUrl, which initData assigns.
        initData();
        initUI();
    }

    private void initData()
    {
        // The cast only succeeds if the manifest names MilktalkApplication as the application
        // class.
        m_app = (MilktalkApplication)getApplicationContext();

        Intent w_intent = getIntent();
        m_strImageUrl = w_intent.getStringExtra("GIFURL");
    }

    private void initUI()
    {
        m_ivClose = (ImageView)findViewById(R.id.iv_close);

        m_slImageViewer = (SliderLayout)findViewById(R.id.sl_image_viewer);
        m_vtImageViewer = (ViewTouchImage)findViewById(R.id.vt_image_viewer);

        // The slider stays hidden, so only the touch image view shows the picture.
        m_slImageViewer.setVisibility(LinearLayout.GONE);
        m_vtImageViewer.setVisibility(ViewTouchImage.VISIBLE);

        // A null URL, an empty URL or a single space skips loading and leaves the view blank; " "
        // would otherwise reach Glide as a URL.
        if (m_strImageUrl != null && !m_strImageUrl.isEmpty() && !m_strImageUrl.equals(" ")) {
            // Binding Glide to the application context ties the request to the application's
            // lifecycle rather than this activity's.
            Glide.with(m_app).load(m_strImageUrl).into(m_vtImageViewer);
        }

        m_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

package com.dalvolor.talk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.GongjiInfo;
import com.dalvolor.talk.util.Util;

/**
 * One notice in full: title, date, photo (when it has one) and text. The notice comes in the
 * extra "gongji_info". EventDetailActivity shows an event on the same screen.
 */
public class GongjiDetailActivity extends Activity {

	private MilktalkApplication m_app;

	private TextView m_txtClose;
	private TextView m_txtTitle;
	private TextView m_txtDate;
	private TextView m_txtContent;
	private ImageView m_ivPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gongji_detail);

		// 화면 캡처 및 최근 앱 미리보기 차단
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		m_app = (MilktalkApplication) getApplicationContext();

		initUI();
		showContent();
	}

	private void initUI()
	{
		m_txtClose = (TextView) findViewById(R.id.close);
		m_txtTitle = (TextView) findViewById(R.id.tv_title);
		m_txtDate = (TextView) findViewById(R.id.tv_date);
		m_txtContent = (TextView) findViewById(R.id.tv_content);
		m_ivPhoto = (ImageView) findViewById(R.id.iv_photo);

		m_txtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Fills the screen from the intent's extra. */
	protected void showContent()
	{
		GongjiInfo w_gongjiInfo = (GongjiInfo) getIntent().getSerializableExtra("gongji_info");
		if (w_gongjiInfo == null)
			return;

		setContent(w_gongjiInfo.title, Util.getDateExpression(w_gongjiInfo.RegTime), w_gongjiInfo.content, w_gongjiInfo.ImageUrl);
	}

	/** An empty or null image url hides the photo. */
	protected void setContent(String p_strTitle, String p_strDate, String p_strContent, String p_strImageUrl)
	{
		m_txtTitle.setText(p_strTitle);
		m_txtDate.setText(p_strDate);
		m_txtContent.setText(p_strContent);

		if (p_strImageUrl != null && !p_strImageUrl.isEmpty()) {
			m_ivPhoto.setVisibility(View.VISIBLE);
			Glide.with(m_app).load(p_strImageUrl).into(m_ivPhoto);
		} else {
			m_ivPhoto.setVisibility(View.GONE);
		}
	}
}

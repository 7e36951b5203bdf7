/*
 * Shows one of three bundled legal HTML documents in a WebView, chosen by the int extra "type"
 * that initData reads before initUI builds the screen. Types 1, 2 and 3 map to the usage terms,
 * the location service terms and the privacy policy. A missing extra falls back to 1.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

public class UseRuleActivity extends Activity {
	
	private ImageView					m_ivClose;
	private TextView					m_txtTitle;
	private WebView						m_wvContent;
	
	private MilktalkApplication			m_app;
	private int type = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_use_rule);

		// 화면 캡처 및 최근 앱 미리보기 차단
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		
		initData();
		initUI();
	}
	
	private void initData()
	{
		m_app = (MilktalkApplication) getApplicationContext();
		type = getIntent().getIntExtra("type", 1);
	}
	
	private void initUI()
	{
		m_ivClose = (ImageView) findViewById(R.id.close);
		m_txtTitle = (TextView) findViewById(R.id.title);
		m_wvContent = (WebView) findViewById(R.id.webview);
		
		m_ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// There is no default case, so a type other than 1, 2 or 3 leaves the WebView unloaded and
		// the title as the layout sets it.
		switch (type) {
		case 1:
			m_txtTitle.setText("이용약관");
			m_wvContent.loadUrl("file:///android_asset/html/usage_agreement.html");
			break;
		case 2:
			m_txtTitle.setText("위치기반서비스 이용약관");
			m_wvContent.loadUrl("file:///android_asset/html/locationservice_agreement.html");
			break;

		case 3:
			m_txtTitle.setText("개인정보 취급방침");
			m_wvContent.loadUrl("file:///android_asset/html/privacy_policy.html");
			break;	
		}
	}
}

package com.dalvolor.talk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvolor.talk.R;

/**
 * An event page: the extra "title" in the title bar, the page at "link_url" below it, never from
 * the cache. Links open in the same view; Back goes back in the page history before it closes the
 * screen. ChargeWebActivity shows the charge page on the same screen.
 */
public class WebViewEventActivity extends Activity {

	private TextView m_txtClose;
	protected TextView m_txtTitle;
	protected WebView m_wvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_view_event);

		// 화면 캡처 및 최근 앱 미리보기 차단
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		initUI();
	}

	private void initUI()
	{
		m_txtClose = (TextView) findViewById(R.id.close);
		m_txtTitle = (TextView) findViewById(R.id.title);
		m_wvContent = (WebView) findViewById(R.id.webview);

		m_txtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_txtTitle.setText(getIntent().getStringExtra("title"));

		m_wvContent.setWebChromeClient(new WebChromeClient());
		m_wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings w_settings = m_wvContent.getSettings();
		w_settings.setJavaScriptEnabled(true);
		w_settings.setLoadWithOverviewMode(true);
		w_settings.setUseWideViewPort(true);
		w_settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		String w_strLinkUrl = getIntent().getStringExtra("link_url");
		if (w_strLinkUrl != null)
			m_wvContent.loadUrl(w_strLinkUrl);
	}

	@Override
	public void onBackPressed() {
		if (m_wvContent != null && m_wvContent.canGoBack()) {
			m_wvContent.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_wvContent.getParent() instanceof ViewGroup) {
			((ViewGroup) m_wvContent.getParent()).removeView(m_wvContent);
		}
		m_wvContent.destroy();
	}
}

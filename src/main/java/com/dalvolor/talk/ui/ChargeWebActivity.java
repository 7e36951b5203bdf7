package com.dalvolor.talk.ui;

import android.os.Bundle;
import android.view.View;

import com.dalvolor.talk.R;

/**
 * The web charge page at the extra "link_url", on the event page screen. Its title bar (with the
 * close button) is hidden when the extra "title_visible" is "GONE"; Back then leaves the page.
 */
public class ChargeWebActivity extends WebViewEventActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_txtTitle.setText(R.string.charge_web_title);
		findViewById(R.id.rly_title).setVisibility("GONE".equals(getIntent().getStringExtra("title_visible")) ? View.GONE : View.VISIBLE);
	}
}

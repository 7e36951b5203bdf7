/*
 * Displays an image through a server-side viewer page. onCreate builds the address from Net.URL, a
 * fixed viewer path and the GIFURL extra. It then sets up a zoomable, JavaScript-enabled WebView
 * with caching off and loads that address. WebClient keeps every navigation inside the same
 * WebView, and onDestroy detaches and destroys the view.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalvolor.talk.R;
import com.dalvolor.talk.net.Net;

public class WebViewActivity extends Activity{
	WebView webview;
	String url = "/imageview1/imageviewer.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_webview);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// 화면 캡처 및 최근 앱 미리보기 차단
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// url starts as a relative path and is made absolute here before the query is added.
		// Because the field is rewritten in place, this must run only once per instance.
		url = Net.URL + url;
		
		String imgUrl = getIntent().getStringExtra("GIFURL");
		// Uri.encode escapes the image address so its own ?, & and / characters cannot break the
		// viewer's url parameter.
		url = url + "?url="+Uri.encode(imgUrl);
		
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebChromeClient(new WebChromeClient());
		webview.getSettings().setBuiltInZoomControls(true);  
		webview.setVerticalScrollbarOverlay(true);
		webview.setWebViewClient(new WebClient());
		
		WebSettings set = webview.getSettings();
		  set.setLoadWithOverviewMode(true);
		  set.setUseWideViewPort(true);
		 set.setJavaScriptEnabled(true);
		 set.setPluginState(WebSettings.PluginState.ON_DEMAND);
		 set.setSupportZoom(true);
		 set.setBuiltInZoomControls(true);
		  set.setDisplayZoomControls(true);
		 set.setJavaScriptCanOpenWindowsAutomatically(true);
		  set.setSupportMultipleWindows(false);
		  set.setLoadsImagesAutomatically(true);
		  set.setUseWideViewPort(true);
		  set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		 webview.loadUrl(url);
		
		Toast.makeText(this, R.string.msg_image_click, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.clearCache(true);
		webview.freeMemory();
		// The view is removed from its parent before destroy, because WebView.destroy expects it
		// to be out of the view hierarchy.
		if (webview.getParent() instanceof ViewGroup) {
			((ViewGroup) webview.getParent()).removeView(webview);
		}
		webview.destroy();
	}
	
	class WebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the target here and returning true keeps every link inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
}

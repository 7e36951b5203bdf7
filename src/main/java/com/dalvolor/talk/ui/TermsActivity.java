/*
 * Shows a usage guide that explains point costs and rewards. It picks one of two guide panels by
 * the current user's Sex value and fills text views with colored spans. onCreate locks portrait,
 * loads the layout and opens the shared preferences before it runs initData and initUI. That order
 * matters because initUI reads both the preferences and the application's current user. Three
 * agree buttons replace the guide panels with a WebView showing a bundled HTML document and
 * retitle the screen to match.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.util.AES256Cipher;

public class TermsActivity extends Activity {
	
	private ImageView						m_ivClose;
	private TextView						m_txtTitle;
	private LinearLayout 					m_llGuideTop, m_llGuideTop2, m_llGuideTop3;
	private WebView							m_wvContent;
	private TextView 						m_txtMessagePoint;
	/**
	 * Opened in onCreate before initUI runs; it holds the encrypted values under USE_RECEIVE_TIME,
	 * USE_BONUS and USE_PRICE that initUI decrypts with AES256Cipher.getDeValue.
	 */
	private SharedPreferences 				prefs;
	
	private MilktalkApplication				m_app;
	
	/**
	 * Several of these rows receive the same built text: tv_comment2 and tv_female_comment6,
	 * tv_comment4 and tv_female_comment7, and tv_comment1_1 and tv_female_comment5 each get one
	 * shared builder.
	 */
	private TextView tv_comment1,tv_comment2,tv_comment3,tv_comment4,tv_comment5,tv_comment1_1;
	private TextView tv_female_comment1,tv_female_comment2,tv_female_comment3,tv_female_comment4,tv_female_comment5,tv_female_comment6,tv_female_comment7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// This goes through the override below, so on API level 26 the portrait lock is not
		// applied.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_terms);

        // Mode 0 is MODE_PRIVATE. This must run before initUI, which reads the encrypted point
        // settings from these preferences.
        prefs = getSharedPreferences("Milk_Prefs", 0);
		// 화면 캡처 및 최근 앱 미리보기 차단
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// initData must come first because initUI dereferences m_app to read the current user.
		initData();
		initUI();
	}
	
	@Override
    public void setRequestedOrientation(int requestedOrientation) {
        // A request made on exactly API level 26 is dropped without calling super, so orientation
        // stays unlocked there; every other level passes the request through.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {}
        else
        {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
	
	private void initData()
	{
		m_app = (MilktalkApplication) getApplicationContext();
	}
	
	private void initUI()
	{
		m_ivClose = (ImageView) findViewById(R.id.close);
		m_txtTitle = (TextView) findViewById(R.id.title);
		m_txtTitle.setText("이용안내");
		
		m_llGuideTop = (LinearLayout) findViewById(R.id.guideTop);
		m_llGuideTop2 = (LinearLayout) findViewById(R.id.guideTop2);
		m_llGuideTop3 = (LinearLayout) findViewById(R.id.guideTop3);
		m_wvContent = (WebView) findViewById(R.id.webview);
		// SINGLE_COLUMN makes the HTML pages wrap to the screen width instead of needing
		// horizontal scrolling.
		m_wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		tv_comment1 = (TextView)findViewById(R.id.tv_comment1);
		tv_comment1_1 = (TextView)findViewById(R.id.tv_comment1_1);
		tv_comment2 = (TextView)findViewById(R.id.tv_comment2);
		tv_comment3 = (TextView)findViewById(R.id.tv_comment3);
		tv_comment4 = (TextView)findViewById(R.id.tv_comment4);
		tv_comment5 = (TextView)findViewById(R.id.tv_comment5);
		tv_female_comment1 = (TextView)findViewById(R.id.tv_female_comment1);
		tv_female_comment2 = (TextView)findViewById(R.id.tv_female_comment2);
		tv_female_comment3 = (TextView)findViewById(R.id.tv_female_comment3);
		tv_female_comment4 = (TextView)findViewById(R.id.tv_female_comment4);
		tv_female_comment5 = (TextView)findViewById(R.id.tv_female_comment5);
		tv_female_comment6 = (TextView)findViewById(R.id.tv_female_comment6);
		tv_female_comment7 = (TextView)findViewById(R.id.tv_female_comment7);
		
		// Each stored value is decrypted, with an encrypted default used when the key is absent,
		// and then parsed as an int. Java evaluates 60 / receiveTime with integer division before
		// multiplying. If the decrypted values were 7 and 10, 60/7 gives 8 and 8*10 gives 80. A
		// receive time above 60 yields 0, zero throws ArithmeticException, and non-numeric text
		// throws NumberFormatException.
		String cash = String.valueOf(60/Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_RECEIVE_TIME", "bmwVfqVUWCZpFg=="))) * Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_BONUS", "ljakjkXeR8RD69oiO1h2Sg==")))) ;
		// replaceAll treats !!cash!! as a regex, but it has no metacharacters, so every literal
		// occurrence in the resource string becomes the computed amount.
		tv_female_comment1.setText(getString(R.string.term_female_comment1).replaceAll("!!cash!!", cash));
		
		// getMe() must be non-null here. Sex 0 shows guideTop2 and hides guideTop3, and any other
		// value does the reverse; guideTop keeps its layout visibility.
		if(m_app.getMe().Sex==0)
		{
			m_llGuideTop2.setVisibility(View.VISIBLE);
			m_llGuideTop3.setVisibility(View.GONE);
		} 
		else
		{
			m_llGuideTop2.setVisibility(View.GONE);
			m_llGuideTop3.setVisibility(View.VISIBLE);
		}
				
		m_ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each of the three agree buttons hides all guide panels, shows the WebView and loads a
		// different asset page under a matching title. These are the same three documents
		// UseRuleActivity opens for types 1, 2 and 3.
		LinearLayout w_btnAgree1 = (LinearLayout)findViewById(R.id.btn_agree1);
		w_btnAgree1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_llGuideTop.setVisibility(View.GONE);
				m_llGuideTop2.setVisibility(View.GONE);
				m_llGuideTop3.setVisibility(View.GONE);

				m_wvContent.setVisibility(View.VISIBLE);
				m_txtTitle.setText("이용약관");
				m_wvContent.loadUrl("file:///android_asset/html/usage_agreement.html");
			}
		});

		LinearLayout w_btnAgree2 = (LinearLayout)findViewById(R.id.btn_agree2);
		w_btnAgree2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_llGuideTop.setVisibility(View.GONE);
				m_llGuideTop2.setVisibility(View.GONE);
				m_llGuideTop3.setVisibility(View.GONE);

				m_wvContent.setVisibility(View.VISIBLE);
				m_txtTitle.setText("위치기반서비스 이용약관");
				m_wvContent.loadUrl("file:///android_asset/html/locationservice_agreement.html");
			}
		});

		LinearLayout w_btnAgree3 = (LinearLayout)findViewById(R.id.btn_agree3);
		w_btnAgree3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_llGuideTop.setVisibility(View.GONE);
				m_llGuideTop2.setVisibility(View.GONE);
				m_llGuideTop3.setVisibility(View.GONE);

				m_wvContent.setVisibility(View.VISIBLE);
				m_txtTitle.setText("개인정보 취급방침");
				m_wvContent.loadUrl("file:///android_asset/html/privacy_policy.html");
			}
		});
		
		String w_str2 = getResources().getString(R.string.term_comment2);
		String w_str3 = getResources().getString(R.string.term_comment3);
		String w_str4 = getResources().getString(R.string.term_comment4);
		
		// Each sentence is built from separately colored pieces, with black text around a red or
		// blue amount. Every span covers its whole piece, from 0 to length. SpannableStringBuilder
		// then joins the pieces and keeps each span at its new offset.
		Spannable w_sp1 = new SpannableString("쪽지발송 시 ");
		w_sp1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		Spannable w_sp2;
		
		// The per-message deduction uses the same Sex check as the panel choice: 30 points when
		// Sex is 0, 0 points otherwise.
		if(m_app.getMe().Sex == 0){
			w_sp2 = new SpannableString("30포인트 ");
		}else{
			w_sp2 = new SpannableString("0포인트 ");
		}
		w_sp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_color_1)), 0, w_sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Spannable w_sp3 = new SpannableString("차감됩니다. (쪽지 답장은 24시간 무료)");
		w_sp3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder w_sp = new SpannableStringBuilder(w_sp1);
		w_sp.append(w_sp2);
		w_sp.append(w_sp3);
		tv_comment2.setText(w_sp);
		tv_female_comment6.setText(w_sp);
		
		Spannable w_sp11 = new SpannableString("영상채팅 신청 후 연결 시 분당 ");
		w_sp11.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The per-minute video chat price is the decrypted USE_PRICE text, shown without parsing,
		// so whatever it holds appears in red before the points suffix.
		Spannable w_sp21 = new SpannableString(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w==")) +"포인트");
		w_sp21.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_color_1)), 0, w_sp21.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Spannable w_sp31 = new SpannableString("가 선차감됩니다.");
		w_sp31.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp31.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder w_sp4 = new SpannableStringBuilder(w_sp11);
		w_sp4.append(w_sp21);
		w_sp4.append(w_sp31);
		tv_comment3.setText(w_sp4);
		
		Spannable w_sp12 = new SpannableString("프로필에서 닉네임 변경 시 ");
		w_sp12.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp12.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		Spannable w_sp22 = new SpannableString("10포인트 ");
		w_sp22.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_color_1)), 0, w_sp22.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		Spannable w_sp32 = new SpannableString("차감됩니다.");
		w_sp32.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp32.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder w_sp5 = new SpannableStringBuilder(w_sp12);
		w_sp5.append(w_sp22);
		w_sp5.append(w_sp32);
		tv_comment4.setText(w_sp5);		
		tv_female_comment7.setText(w_sp5);		
		
		Spannable w_sp13 = new SpannableString("토크, 포토 등록 시 각각 ");
		w_sp13.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp13.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Both reward amounts use text_blue_color, unlike the red used for the deductions above.
		Spannable w_sp23 = new SpannableString("20포인트");
		w_sp23.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_color)), 0, w_sp23.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		Spannable w_sp33 = new SpannableString(", ");
		w_sp33.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		Spannable w_sp41 = new SpannableString("50포인트");
		w_sp41.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_color)), 0, w_sp41.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		Spannable w_sp51 = new SpannableString(" 적립됩니다.(매일 1회)");
		w_sp51.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp51.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder w_sp6 = new SpannableStringBuilder(w_sp13);
		w_sp6.append(w_sp23);
		w_sp6.append(w_sp33);
		w_sp6.append(w_sp41);
		w_sp6.append(w_sp51);
		tv_comment1_1.setText(w_sp6);		
		tv_female_comment5.setText(w_sp6);		
	}	
}

/*
 * Drives the notice, event, support Q&A, terms and start-popup screens from a signed-in start,
 * checking texts served by the test servers. Where a screen loads one of the app's bundled HTML
 * pages, the test also opens that page's file from the assets to prove it exists. loadedUrl reads
 * what the top screen's "webview" view last loaded. j28 instead launches with a device id that has
 * no user and sends the install-referrer broadcast.
 */
package com.dalvolor.talk;

import android.webkit.WebView;
import android.widget.AdapterView;

import com.dalvolor.talk.data.QADataInfo;
import com.dalvolor.talk.ui.ChargeOneActivity;
import com.dalvolor.talk.ui.EventDetailActivity;
import com.dalvolor.talk.ui.GongjiDetailActivity;
import com.dalvolor.talk.ui.GongjiEventActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MyinfoActivity;
import com.dalvolor.talk.ui.ProfileActivity;
import com.dalvolor.talk.ui.TermsActivity;
import com.dalvolor.talk.ui.UseRuleActivity;
import com.dalvolor.talk.ui.WebViewEventActivity;
import com.dalvolor.talk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start: notices and events, support Q&A, terms, the install referrer, the start popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NoticeJobsTest extends SignedInStart {

    private String loadedUrl() {
        // Only the first view with the id "webview" is read.
        return shadowOf((WebView) m_host.find("webview").get(0)).getLastLoadedUrl();
    }

    /** The app's own page at that file:///android_asset/ url opens. */
    private void assertAssetPage(String p_strUrl) throws Exception {
        // Strips the asset prefix, e.g. down to html/usage_agreement.html; AssetManager.open
        // throws if no such file is bundled.
        m_app.getAssets().open(p_strUrl.replace("file:///android_asset/", "")).close();
    }

    @Test
    public void j22EventLinkNoticesAndEventsOpenInFullAndNoticeIsMarkedRead() throws Exception {
        start(1);
        run("tap ib_MyInfo");
        waitText("tv_event", "무료 영상채팅 이벤트");
        run("tap ll_event");
        m_host.waitFor(() -> m_host.top() instanceof WebViewEventActivity, 10);
        assertEquals("무료 영상채팅 이벤트", text("title"));
        // The event page is the talk.url server plus the signed-in user's id.
        assertEquals(System.getProperty("talk.url") + "/index.php/freechat/page/" + m_nMe, loadedUrl());

        run("tap close", "tap btn_gongji");
        m_host.waitFor(() -> m_host.top() instanceof GongjiEventActivity, 10);
        // The notice list must hold exactly the three notices served.
        waitList("lv_gongji", 3);
        run("tap lv_gongji 0");
        m_host.waitFor(() -> m_host.top() instanceof GongjiDetailActivity, 10);
        assertEquals("서비스 이용 안내", text("tv_title"));
        assertEquals("2024.01.01", text("tv_date"));
        assertEquals("건전한 대화 문화를 지켜 주세요.", text("tv_content"));
        // Opening the notice stores its posting time, read back here under 1; both sides are
        // parsed in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-01 09:00:00"), Util.loadNoticeIdLastRegdate(m_app, 1));

        run("tap close", "tap ly_tab_event");
        waitList("lv_event", 1);
        run("tap lv_event 0");
        m_host.waitFor(() -> m_host.top() instanceof EventDetailActivity, 10);
        assertEquals("포토 추천 이벤트", text("tv_title"));
        // The event period is shown as month and day only.
        assertEquals("기간  |  01월 01일 ~ 12월 31일", text("tv_date"));
        assertTrue(shown("iv_photo"));
    }

    @Test
    public void j23QuestionNeedsTextThenIsSentAndListedWithTheAnswers() throws Exception {
        start(0);
        run("tap ib_MyInfo", "tap ll_query1", "type et_email me@mail.example", "tap ly_Category", "tap tv_done");
        // Accepting the picker's preselected entry gives the payment category.
        assertEquals("결제 관련 문의", text("tv_category"));
        run("tap bt_question");
        // A question with empty content is refused before anything is sent.
        assertEquals("문의 내용을 입력하세요.", ShadowToast.getTextOfLatestToast());

        String w_strQuestion = "결제가 두 번 되었어요 " + m_nMe;
        run("type et_content " + w_strQuestion, "tap bt_question");
        m_host.waitFor(() -> m_host.top() instanceof MyinfoActivity, 10);
        assertEquals("문의가 접수되었습니다.", ShadowToast.getTextOfLatestToast());

        run("tap ll_query1", "tap ly_tab_q_a");
        // Waits for at least two entries: the served, already answered question and the one just
        // sent.
        m_host.waitFor(() -> shown("lv_Q_A") && ((AdapterView<?>) m_host.find("lv_Q_A").get(0)).getCount() >= 2, 10);
        AdapterView<?> w_list = (AdapterView<?>) m_host.find("lv_Q_A").get(0);
        QADataInfo w_first = (QADataInfo) w_list.getAdapter().getItem(0);
        // The new question is the last item and the served answer the first, so the list runs
        // oldest first.
        QADataInfo w_last = (QADataInfo) w_list.getAdapter().getItem(w_list.getCount() - 1);
        assertEquals("충전 화면에서 상품을 골라 결제하시면 됩니다.", w_first.answer);
        assertEquals(w_strQuestion, w_last.question);
        run("tap ly_question");
        // Tapping a question shows its answer with an "A: " prefix.
        assertEquals("A: 충전 화면에서 상품을 골라 결제하시면 됩니다.", text("tv_answer"));
    }

    @Test
    public void j24TermsShowTheServerPricesAndTheAgreementTexts() throws Exception {
        start(0);
        run("tap ib_MyInfo", "tap btn_information");
        m_host.waitFor(() -> m_host.top() instanceof TermsActivity, 10);
        // The per-minute price in this line comes from the server, here 300 points.
        assertEquals("영상채팅 신청 후 연결 시 분당 300포인트가 선차감됩니다.", text("tv_comment3"));
        run("tap btn_agree1");
        assertEquals("이용약관", text("title"));
        assertEquals("file:///android_asset/html/usage_agreement.html", loadedUrl());
        assertAssetPage(loadedUrl());

        // As the sign-up's agreement lines start it.
        UseRuleActivity w_rule = Robolectric.buildActivity(UseRuleActivity.class,
                new android.content.Intent(m_app, UseRuleActivity.class).putExtra("type", 2)).setup().get();
        // This activity is built directly rather than through the host, so its views are read with
        // findViewById instead of m_host.find.
        assertEquals("위치기반서비스 이용약관", ((android.widget.TextView) w_rule.findViewById(R.id.title)).getText().toString());
        String w_strRuleUrl = shadowOf((WebView) w_rule.findViewById(R.id.webview)).getLastLoadedUrl();
        // Type 2 opens the location-service terms page.
        assertEquals("file:///android_asset/html/locationservice_agreement.html", w_strRuleUrl);
        assertAssetPage(w_strRuleUrl);
    }

    @Test
    public void j28InstallReferrerBroadcastIsStoredByTheApplication() throws Exception {
        // A new device id with no sign-up behind it, so the launch stops on the profile screen.
        System.setProperty("talk.device.id", "referred-" + System.nanoTime());
        m_host.launch();
        m_host.waitFor(() -> m_host.top() instanceof ProfileActivity, 20);
        // The referrer value is split at '#': "kakaolink" becomes the path and 4321 the referring
        // user id, both read from the application's private fields.
        run("broadcast com.android.vending.INSTALL_REFERRER referrer=kakaolink#4321");
        assertEquals(4321, (int) ReflectionHelpers.getField(m_app, "m_nReferrerUserId"));
        assertEquals("kakaolink", ReflectionHelpers.getField(m_app, "m_strReferrerPath"));
    }

    @Test
    public void startPopupShowsTheServerTextAndItsChargeButtonOpensTheStore() throws Exception {
        startToPopup(0);
        // The popup text comes from the server.
        waitText("tv_popup_content", "반갑습니다. 출석체크와 첫 토크 등록으로 포인트를 받으세요.");
        run("tap btn_charge");
        m_host.waitFor(() -> m_host.top() instanceof ChargeOneActivity, 10);
        run("tap close");
        // Closing the store returns to the main screen, not to the popup.
        assertTrue(m_host.top() instanceof MainActivity);
    }
}

/*
 * Drives the signed-in app through the my-info screen, the main screen's More tab and the screens
 * they open. It uses the run, wait and server helpers inherited from SignedInStart to check both
 * what the views show and what the backend holds. Each test starts from a user freshly signed up
 * on a new device id, so balances start at known values: 1,000 points on screen. Store purchases
 * are handed in through the static PurchaseClient.g_testPurchase, which is reset after every test.
 */
package com.dalvolor.talk;

import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dalvolor.talk.data.LogInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.ui.ChargeOneActivity;
import com.dalvolor.talk.ui.LogListActivity;
import com.dalvolor.talk.ui.LogListWomanActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MyinfoActivity;
import com.dalvolor.talk.ui.ProfileActivity;
import com.dalvolor.talk.ui.RefundActivity;
import com.dalvolor.talk.ui.RefundAgreementActivity;
import com.dalvolor.talk.ui.RefundDetailActivity;
import com.dalvolor.talk.ui.dialog.AttentionCheckDialog;
import com.dalvolor.talk.ui.dialog.DeletePopupDialog;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start: my info, charging, transfers, logs, refund, check-in, the More tab, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MyInfoJobsTest extends SignedInStart {

    @After
    public void storeUnpaid() {
        // g_testPurchase is static and outlives the test, so it is cleared here; the next test
        // then starts with no purchase handed over.
        PurchaseClient.g_testPurchase = null;
    }

    private String toast() {
        // This is the latest toast of the whole run, not one tied to the last command, so an older
        // toast can still match; j26 relies on this to prove a share showed no new toast.
        return ShadowToast.getTextOfLatestToast();
    }

    private static LogInfo row(AdapterView<?> p_list, int p_nIndex) {
        // The cast holds only for lists whose adapter serves LogInfo rows, as the log screens do;
        // indexes include rows from pages loaded later.
        return (LogInfo) p_list.getAdapter().getItem(p_nIndex);
    }

    @Test
    public void j3ProfileEditStoresNewNicknameAndPhotoShownInMyInfo() throws Exception {
        start(0);
        run("tap ib_MyInfo", "tap ibProfile");
        m_host.waitFor(() -> m_host.top() instanceof ProfileActivity, 10);
        // 1,000 is a new user's starting balance, and the later point checks count from it.
        waitText("txt_points", "1,000");

        File w_photo = File.createTempFile("photo", ".png");
        // A real 64x64 PNG on disk, so the gallery pick has an image it can decode and upload.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", w_photo);
        // The modulo keeps the nickname short but distinct between runs, e.g. "New 42917".
        String w_strNick = "New " + System.nanoTime() % 100000;
        run("tap btn_gallary_photo", "pick " + w_photo, "type nickname " + w_strNick, "tap btn_abroad", "tap save");
        // Landing back on MyinfoActivity means the save request has finished, so the server read
        // below sees the new values.
        m_host.waitFor(() -> m_host.top() instanceof MyinfoActivity, 20);

        UserInfo w_server = server(m_nMe);
        assertEquals(w_strNick, w_server.NickName);
        // The URL doubles as the assertion message, so a failure shows what the server stored.
        assertTrue(w_server.PhotoURL, w_server.PhotoURL.contains("/files/"));
        assertEquals(500, w_server.Points);    // the nickname change costs profile_update_charge
        assertNotEquals(1, w_server.Country);    // 1 is domestic

        run("tap ibBack", "tap ib_MyInfo");
        waitText("tv_user", w_strNick);
        // The image view's private mUrl is read reflectively and polled, because it matches the
        // server's PhotoURL only after the screen has reloaded the user.
        m_host.waitFor(() -> w_server.PhotoURL.equals(ReflectionHelpers.getField(m_host.find("iv_user").get(0), "mUrl")), 10);
    }

    @Test
    public void j17StoreScreenOpensAndNeitherUnpaidNorUnsignedPurchaseAddsPoints() throws Exception {
        start(0);
        run("tap ib_MyInfo", "tap ll_charge");
        m_host.waitFor(() -> m_host.top() instanceof ChargeOneActivity, 10);
        assertEquals("1,000", text("txt_my_point"));

        // The first tap runs while g_testPurchase is still null, so no purchase comes back at all.
        run("tap btn_buypoint_3800");
        // A purchase the store hands over is still checked for the store's signature: none holds.
        PurchaseClient.g_testPurchase = new PurchaseData("{\"orderId\":\"o1\",\"productId\":\"item_1\",\"purchaseId\":\"p1\"}", "unsigned");
        run("tap btn_buypoint_3800");
        // Waiting for a change that should not happen cannot end early, so one fixed pump gives
        // the purchase reply time to run before the unchanged balance is checked.
        m_host.pump(1);
        assertEquals("1,000", text("txt_my_point"));
        // Both the screen and the backend must still hold 1,000.
        assertEquals(1000, server(m_nMe).Points);
    }

    /** Opens the main screen's More tab, as a tap on its tab does. */
    private void moreTab() throws Exception {
        // Only the top activity is searched, so MainActivity must be on top when this is called.
        TabHost w_tabs = (TabHost) m_host.top().findViewById(android.R.id.tabhost);
        w_tabs.setCurrentTabByTag("More");
        m_host.settle();
        // Confirms that a tab tagged "More" exists and is now the current one.
        assertEquals("More", w_tabs.getCurrentTabTag());
    }

    @Test
    public void j18TransfersInTheMoreTabRefuseMoreThanHeldAndShowTheNewBalances() throws Exception {
        startToPopup(1);
        // Three jewels from a man who earned the points for them (5000 each).
        int w_nGiver = CoreTest.signup(m_app, "giver-" + System.nanoTime(), "Giver" + System.nanoTime() % 100000, 0);
        // 15,000 cash comes from 30 referral installs at 500 each.
        earnCash(w_nGiver, 15000);
        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().transCashToPoint(m_app, w_nGiver, 15000, CoreTest.into(w_ref));
        CoreTest.await(w_ref);
        // Cleared so that the wait below sees the jewel reply and not the earlier conversion
        // reply.
        w_ref.set(null);
        m_app.getNet().sendJewel(m_app, w_nGiver, m_nMe, 3, 1, CoreTest.into(w_ref));
        m_host.waitFor(() -> w_ref.get() != null, 10);
        run("tap iv_close");
        // The app's own copy of the user showing 3 jewels means the main screen has loaded the
        // gift.
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && m_app.getMe().Jewel == 3, 20);
        moreTab();

        run("tap ll_cash_trans", "tap bt_trans3000");
        // Holding 1,000 points, asking for 3,000 is refused with a toast and no confirmation
        // dialog.
        assertEquals("보유하고 있는 포인트가 충분하지 않습니다.", toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DeletePopupDialog);
        run("tap bt_trans1000", "tap btn_ok");
        // Converting 1,000 points leaves 0 points and 1,000 cash.
        m_host.waitFor(() -> m_app.getMe().Cash == 1000, 10);
        assertEquals("1,000", text("tv_top_point_cash_value"));

        run("tap ll_point_trans", "tap bt_trans500", "tap btn_ok");
        // Converting 500 cash gives 500 points and leaves 500 cash.
        m_host.waitFor(() -> m_app.getMe().Points == 500, 10);

        run("tap ll_jewel_trans", "tap bt_trans5");
        assertEquals("보유하고 있는 보석이 충분하지 않습니다.", toast());
        run("tap bt_trans3", "tap btn_ok");
        m_host.waitFor(() -> m_app.getMe().Jewel == 0, 10);
        // 500 cash plus 3 jewels gives 12,500, so each jewel converts to 4,000 cash.
        assertEquals("12,500", text("tv_top_point_cash_value"));
        assertEquals(500, m_app.getMe().Points);    // the jewel reply carries no points
        UserInfo w_server = server(m_nMe);
        assertEquals(500, w_server.Points);
        assertEquals(12500, w_server.Cash);
    }

    @Test
    public void j25BlockedUserIsListedInTheMoreTabAndUnblocked() throws Exception {
        start(0);
        // Fetched from the server so the stored row carries the peer's real id and nickname.
        UserInfo w_peer = server(CoreTest.signup(m_app, "blocked-" + System.nanoTime(), "Blocked" + System.nanoTime() % 100000, 1));
        // As a profile's block button (J6) leaves it: the user stored, then blocked.
        m_app.getDbManager().saveUserInfo(w_peer);
        m_app.getDbManager().addBlockUser(w_peer);
        moreTab();
        run("tap ll_block");
        waitList("lv_block", 1);
        assertEquals(w_peer.NickName, text("user"));
        // The row's button unblocks the peer, and the list must drop to empty, show its empty view
        // and clear the local database.
        run("tap btn_block");
        assertEquals("차단이 해제되었습니다.", toast());
        waitList("lv_block", 0);
        assertTrue(shown("no_exist"));
        assertTrue(m_app.getDbManager().getBlockUsers().isEmpty());
    }

    @Test
    public void j19WomanLogsListCashByPagesOf20ThenPointsAndJewels() throws Exception {
        startToPopup(1);
        // 21 transfers of 1 point: 21 cash lines, 22 point lines with the sign-up bonus.
        for (int i = 0; i < 21; i++) {
            AtomicReference<Object> w_ref = new AtomicReference<>();
            // Each transfer waits for its reply before the next, so the server logs all 21 in
            // order.
            m_app.getNet().transPointToCash(m_app, m_nMe, 1, CoreTest.into(w_ref));
            CoreTest.await(w_ref);
        }
        run("tap iv_close", "tap ib_MyInfo", "tap ll_pointlist1");
        m_host.waitFor(() -> m_host.top() instanceof LogListWomanActivity, 10);
        ListView w_list = (ListView) waitList("log_ListView", 20);
        // Scrolling to the 20th row makes the list fetch the next page, which brings in the 21st
        // row.
        w_list.setSelection(19);
        waitList("log_ListView", 21);
        assertEquals(1, row(w_list, 20).value);

        run("tap log_btn_point");
        waitList("log_ListView", 20);
        w_list.setSelection(19);
        waitList("log_ListView", 22);
        assertEquals("가입 축하 포인트", row(w_list, 21).content);
        // The newest entry comes first: the last 1-point transfer, shown as -1, while the sign-up
        // bonus is at the bottom, index 21.
        assertEquals(-1, row(w_list, 0).value);

        run("tap log_btn_jewel");
        // No jewels were moved, so the jewel tab lists nothing.
        waitList("log_ListView", 0);
    }

    @Test
    public void j20RefundAfterAgreementAndFieldChecksIsStoredAndListed() throws Exception {
        startToPopup(1);
        // 30,000 cash is exactly the refund minimum, from 60 installs.
        earnCash(m_nMe, 30000);
        run("tap iv_close", "tap ib_MyInfo", "tap ll_refund");
        // The agreement page's URL must name a file that exists in the app's assets; open throws
        // otherwise.
        m_app.getAssets().open(shadowOf((WebView) m_host.find("wv_content").get(0)).getLastLoadedUrl().replace("file:///android_asset/", "")).close();
        run("tap btn_agree");
        // Agreeing without ticking the checkbox is refused.
        assertEquals("환급신청 정보 입력 및 활용에 동의해 주세요.", toast());
        run("tap chk_agree", "tap btn_agree");
        m_host.waitFor(() -> m_host.top() instanceof RefundActivity, 10);
        waitText("txt_my_cash", "30,000");

        // Every field except the carrier and the bank is filled, so the checks below fail one at a
        // time in order.
        run("type txt_account_holder 김하나", "type txt_birthday 900101", "type txt_resident_number 2345678",
                "type txt_phone_number 01012345678", "type txt_address 서울시 중구", "type txt_account_number 110123456789", "tap btn_request");
        assertEquals("통신사를 선택하세요.", toast());
        // Opening the picker and tapping done accepts its preselected choice.
        run("tap ly_communi_select", "tap tv_done", "tap btn_request");
        assertEquals("은행을 선택하세요.", toast());
        run("tap ly_bank_select", "tap tv_done", "type txt_amount 2", "tap btn_request");
        // An amount of 2 means 20,000, below the 30,000 minimum.
        assertEquals("환급은 3만 캐시 이상부터 신청 가능합니다.", toast());
        // 429497 units times 10000 passes an int's range: the request must still count as short.
        run("type txt_amount 429497", "tap btn_request");
        assertEquals("캐시가 부족합니다.", toast());
        // The refused requests deducted nothing.
        assertEquals(30000, server(m_nMe).Cash);
        run("type txt_amount 3");
        // A request of 3 (30,000) shows 29,010 as the amount actually paid.
        assertEquals("29,010", text("txt_real_money"));
        run("tap btn_request");
        m_host.waitFor(() -> !(m_host.top() instanceof RefundActivity), 10);
        assertEquals("환급신청이 성공하였습니다.", toast());
        // The accepted request takes the whole 30,000 from the backend balance.
        assertEquals(0, server(m_nMe).Cash);

        // The screen left on top after the request may vary, so the agreement screen is reopened
        // from my info when it is not already showing.
        if (!(m_host.top() instanceof RefundAgreementActivity)) {
            run("tap ll_refund");
        }
        run("tap btn_refund_history");
        m_host.waitFor(() -> m_host.top() instanceof RefundDetailActivity, 10);
        waitList("lv_list", 1);
        // The bank preselected in the picker is listed with the account number that was typed.
        assertEquals("국민은행 110123456789", text("tv_request_account"));
        assertEquals("30,000", text("tv_request_money"));
        assertEquals("29,010", text("tv_input_money"));
        assertEquals("대기", text("tv_status"));
    }

    @Test
    public void j21CheckInAddsPointsOnceADayAndIsLogged() throws Exception {
        start(0);
        run("tap ib_MyInfo", "tap ll_present_check");
        m_host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AttentionCheckDialog, 10);
        run("tap btn_ok");
        assertEquals("출석체크를 하여 100포인트를 받았습니다.", toast());
        // 1,000 plus the 100 check-in points.
        assertEquals("1,100", text("tvPoint"));

        run("tap ll_present_check");
        m_host.waitFor(() -> "오늘은 이미 출석체크를 하셨습니다.".equals(toast()), 10);
        // The second tap on the same day is refused, and the backend keeps 1,100.
        assertEquals(1100, server(m_nMe).Points);

        run("tap ll_pointlist1");
        m_host.waitFor(() -> m_host.top() instanceof LogListActivity, 10);
        // Two rows: the check-in (newest, at index 0) and the sign-up bonus.
        AdapterView<?> w_list = waitList("log_ListView", 2);
        assertEquals("출석체크", row(w_list, 0).content);
        assertEquals(100, row(w_list, 0).value);
    }

    @Test
    public void j26ShareGoesThroughKakaoAndVersionCheckOpensTheStorePage() throws Exception {
        start(0);
        run("tap ib_MyInfo");
        assertEquals("version 1.2.8", text("tv_version"));
        // The toast from before the share is kept so the check below can show the share added
        // none.
        String w_strToast = toast();
        // The share prints its feed, which must name the user in angle brackets.
        assertTrue(shared("tap ll_kakao_share").contains("<" + m_app.getMe().NickName + ">"));
        assertEquals(w_strToast, toast());
        run("tap ll_updatecheck");
        // The host keeps the last intent started outside the app in a private field, read
        // reflectively here.
        ShadowActivity.IntentForResult w_outside = ReflectionHelpers.getField(m_host, "m_request");
        assertEquals("market://details?id=" + m_app.getPackageName(), w_outside.intent.getDataString());
        // The store page opens outside the app, so my info stays on top.
        assertTrue(m_host.top() instanceof MyinfoActivity);

        run("tap ibBack");
        moreTab();
        // The More tab's share row must produce the same feed.
        assertTrue(shared("tap ll_kakao_share").contains("<" + m_app.getMe().NickName + ">"));
    }

    /** What the start prints while the command runs (the Kakao stand-in prints the shared feed). */
    private String shared(String p_strCommand) throws Exception {
        PrintStream w_out = System.out;
        ByteArrayOutputStream w_bytes = new ByteArrayOutputStream();
        // Host received System.out when it was built and keeps printing there, so only code that
        // reads System.out during the command lands in this buffer.
        System.setOut(new PrintStream(w_bytes, true, "UTF-8"));
        try {
            run(p_strCommand);
        } finally {
            // Restored in finally, so output goes back to the console even if the command throws.
            System.setOut(w_out);
        }
        return w_bytes.toString("UTF-8");
    }
}

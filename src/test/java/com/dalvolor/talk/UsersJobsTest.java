/*
 * Tests the main screen's user lists, profile dialog, favourites, real-time strip, banners and
 * ranking against the shared test servers. SignedInStart supplies the app, the Host, the signed-in
 * id m_nMe and the start, tap and text helpers. Each test first creates peers, topics and votes
 * through Net as a second client, then starts the app so that its lists load the data already on
 * the server. It then drives taps and waits until the expected item, toast or dialog appears. The
 * static helpers are package-visible so other tests in the package can build the same setup.
 */
package com.dalvolor.talk;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.dalvolor.talk.data.LikeInfo;
import com.dalvolor.talk.data.TopicInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.GongjiDetailActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.StartPopupSActivity;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.dialog.RankingEventDialog;
import com.dalvolor.talk.ui.dialog.VideoProfileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the start: live users (J5), a user's profile (J6), favourites (J7), the real-time strip and banners (J8), ranking (J11). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UsersJobsTest extends SignedInStart {

    /** Another user, signed up and logged in (online) through Net at that position. */
    static UserInfo peer(MilktalkApplication p_app, int p_nSex, double p_dLat, double p_dLng) throws Exception {
        String w_strDevice = "peer-" + System.nanoTime();
        UserInfo w_user = new UserInfo();
        // "P" plus up to seven digits of nanoTime keeps nicknames distinct, since list checks
        // match on nickname only.
        w_user.NickName = "P" + System.nanoTime() % 10000000;
        w_user.UserId = CoreTest.signup(p_app, w_strDevice, w_user.NickName, p_nSex);
        AtomicReference<Object> w_ref = new AtomicReference<>();
        // Logging in with a position makes the peer online at that place; Net takes the
        // coordinates as floats.
        p_app.getNet().login(p_app, w_strDevice, "adid", "token", (float) p_dLat, (float) p_dLng, "1.0", 4, 1, CoreTest.into(w_ref));
        // await blocks until the callback has filled the reference with the result.
        CoreTest.await(w_ref);
        return w_user;
    }

    static void vote(MilktalkApplication p_app, UserInfo p_from, UserInfo p_to) throws Exception {
        AtomicReference<Object> w_ref = new AtomicReference<>();
        // A rank vote from one user to another, the count that the rank order and ranking lists
        // use.
        p_app.getNet().setRank(p_app, p_from.UserId, p_to.UserId, CoreTest.into(w_ref));
        CoreTest.await(w_ref);
    }

    /** As start(0), but the man signed up at that position (the one a new user's lists are measured from). */
    static void startAt(SignedInStart p_test, double p_dLat, double p_dLng) throws Exception {
        String w_strDevice = "job-" + System.nanoTime();
        AtomicReference<Object> w_ref = new AtomicReference<>();
        // Signs up a man (sex 0) at the given position, so distances in his lists are measured
        // from there.
        p_test.m_app.getNet().signup(p_test.m_app, w_strDevice, "adid", "token", "01012345678", "Me" + System.nanoTime() % 100000, 0, 25,
                "hello", 0, (float) p_dLat, (float) p_dLng, "0", "", "1.0", "", 0, 1, 4, "phone", 1, CoreTest.into(w_ref));
        // Kept in m_nMe, which later checks and Net calls use as the app's own id.
        p_test.m_nMe = ((Net.SignupResult) CoreTest.await(w_ref)).UserId;
        System.setProperty("talk.device.id", w_strDevice);
        p_test.m_host.launch();
        p_test.m_host.waitFor(() -> p_test.m_host.top() instanceof StartPopupSActivity, 20);
        // iv_close dismisses the start popup, where logIn in the start tests taps btn_start.
        p_test.m_host.command("tap iv_close");
        // Waiting on the user id, not only the screen, makes sure the app is signed in as this new
        // man.
        p_test.m_host.waitFor(() -> p_test.m_host.top() instanceof MainActivity && p_test.m_app.getMe().UserId == p_test.m_nMe, 20);
    }

    /** The main screen's tab with that tag, as a tap on its button selects it. */
    static void tab(SignedInStart p_test, String p_strTag) throws Exception {
        ((TabHost) p_test.m_host.top().findViewById(android.R.id.tabhost)).setCurrentTabByTag(p_strTag);
        // settle lets the selected tab load its content before the caller looks at it.
        p_test.m_host.settle();
    }

    static void waitToast(Host p_host, String p_strText) throws Exception {
        p_host.waitFor(() -> p_strText.equals(toast()), 10);
    }

    /** The nickname (users) or text (topics, photos) of each item of the list with that id. */
    static List<String> items(Host p_host, String p_strId) {
        AdapterView<?> w_list = (AdapterView<?>) p_host.find(p_strId).get(0);
        List<String> w_items = new ArrayList<>();
        for (int i = 0; i < w_list.getCount(); i++) {
            Object w_item = w_list.getItemAtPosition(i);
            // The text is chosen by item type; any other type is cast to UserInfo, so an
            // unexpected item fails here with a ClassCastException.
            w_items.add(w_item instanceof TopicInfo ? ((TopicInfo) w_item).Text : w_item instanceof ZzalInfo ? ((ZzalInfo) w_item).Content
                    : w_item instanceof LikeInfo ? ((LikeInfo) w_item).UserInfo.NickName : ((UserInfo) w_item).NickName);
        }
        return w_items;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean listed(String p_strId, String p_strItem) {
        // A list that is not shown counts as not listing anything, even if its adapter still holds
        // items.
        return shown(p_strId) && items(m_host, p_strId).contains(p_strItem);
    }

    private void waitListed(String p_strId, UserInfo p_user) throws Exception {
        m_host.waitFor(() -> listed(p_strId, p_user.NickName), 20);
    }

    private int index(String p_strId, UserInfo p_user) {
        // -1 when the user is not in the list, which the ordering checks rely on.
        return items(m_host, p_strId).indexOf(p_user.NickName);
    }

    private VideoProfileDialog profile() {
        // Null unless the latest dialog is a profile dialog still showing, so a dismissed one is
        // not found.
        return ShadowDialog.getLatestDialog() instanceof VideoProfileDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (VideoProfileDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void j5LiveUsersListedNoticeOpensAndRegionOpensItsTalks() throws Exception {
        UserInfo w_peer = peer(m_app, 1, 37.5, 127.0);
        AtomicReference<Object> w_ref = new AtomicReference<>();
        // The last argument is the region; localspinner entry 2 later lists region 2's topic but
        // must not list region 3's.
        m_app.getNet().createTopic(m_app, w_peer.UserId, "seoul " + w_peer.NickName, " ", 0, 2, CoreTest.into(w_ref));
        CoreTest.await(w_ref);
        // Cleared so that the second await waits for the new result instead of returning the
        // first.
        w_ref.set(null);
        m_app.getNet().createTopic(m_app, w_peer.UserId, "gyeonggi " + w_peer.NickName, " ", 0, 3, CoreTest.into(w_ref));
        CoreTest.await(w_ref);
        start(0);
        waitListed("gv_users", w_peer);

        // The notice text arrives from the server, so it must be non-empty before the tap.
        m_host.waitFor(() -> shown("tv_gongji_1") && !text("tv_gongji_1").isEmpty(), 10);
        run("tap tv_gongji_1");
        m_host.waitFor(() -> m_host.top() instanceof GongjiDetailActivity, 10);
        assertTrue(text("tv_title"), text("tv_title").matches("서비스 이용 안내|출석체크 이벤트|신고 안내"));

        // Closing the notice returns to the main screen, and entry 2 of the region spinner opens
        // that region's talks.
        run("tap close", "tap localspinner 2");
        m_host.waitFor(() -> listed("marketListView", "seoul " + w_peer.NickName), 20);
        assertFalse(items(m_host, "marketListView").contains("gyeonggi " + w_peer.NickName));
    }

    @Test
    public void liveUsersFilteredBySexAndSortedByConnectRankAndDistance() throws Exception {
        // 0.1 degrees of latitude north, about 11 km, makes this woman the farther one.
        UserInfo w_far = peer(m_app, 1, 33.6, 126.5);
        UserInfo w_near = peer(m_app, 1, 33.5, 126.5);
        UserInfo w_man = peer(m_app, 0, 33.5, 126.5);
        // Votes give far 2 and near 1, so rank order puts far before near.
        vote(m_app, w_man, w_far);
        vote(m_app, w_near, w_far);
        vote(m_app, w_man, w_near);
        // Signing up at the peers' own position gives near and the man distance 0.
        startAt(this, 33.5, 126.5);
        waitListed("gv_users", w_far);
        // Connect order: the last logged in first.
        assertTrue(index("gv_users", w_near) < index("gv_users", w_far));
        run("tap tv_rank_order");
        // Rank order: far with 2 votes before near with 1.
        m_host.waitFor(() -> index("gv_users", w_far) >= 0 && index("gv_users", w_far) < index("gv_users", w_near), 20);
        run("tap tv_near_order");
        // Near order: near at distance 0 comes first.
        m_host.waitFor(() -> index("gv_users", w_near) == 0 && index("gv_users", w_far) > 0, 20);
        for (int i = 0; i < 2; i++) {
            // The default filter shows women only, so the first two items are women.
            assertEquals(1, ((UserInfo) ((AdapterView<?>) m_host.find("gv_users").get(0)).getItemAtPosition(i)).Sex);
        }

        // The spinner's drop-down leaves out the sex shown: 여성 shown, so 남성 and 전체.
        run("tap sp_sex", "tap sp_sex 1");
        // Entry 1 here is 전체, so the man now appears alongside the women.
        waitListed("gv_users", w_man);
        assertTrue(listed("gv_users", w_near.NickName));
        run("tap sp_sex", "tap sp_sex 0");
        m_host.waitFor(() -> !listed("gv_users", w_near.NickName) && listed("gv_users", w_man.NickName), 20);
        assertEquals("남성", text("sp_sex"));
    }

    @Test
    public void liveUsersComeThirtyAPageTheNextOnScrollAndRefreshStartsOver() throws Exception {
        // 31 women are one more than a page of 30, so a second page exists.
        for (int i = 0; i < 31; i++) {
            CoreTest.signup(m_app, "many-" + System.nanoTime(), "M" + System.nanoTime() % 10000000, 1);
        }
        start(0);
        m_host.waitFor(() -> shown("gv_users") && items(m_host, "gv_users").size() == 30, 20);
        AbsListView w_grid = (AbsListView) m_host.find("gv_users").get(0);
        // Selecting item 29 brings the last row into view, which triggers the scroll listener's
        // load-more.
        w_grid.setSelection(29);
        m_host.waitFor(() -> w_grid.getCount() > 30, 20);
        // The second page adds at most 30 more.
        assertTrue(w_grid.getCount() <= 60);
        // Equal counts of items and distinct nicknames mean the pages did not overlap.
        assertEquals(w_grid.getCount(), new HashSet<>(items(m_host, "gv_users")).size());

        SwipeRefreshLayout w_pull = (SwipeRefreshLayout) m_host.find("swipe_layout").get(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(w_pull, "mListener")).onRefresh();
        // Refreshing starts over from the first page, back to 30.
        m_host.waitFor(() -> w_grid.getCount() == 30, 20);
    }

    @Test
    public void j6ProfileTakesLikeRankVoteReportAndBlock() throws Exception {
        UserInfo w_peer = peer(m_app, 1, 37.5, 127.0);
        start(0);
        waitListed("gv_users", w_peer);
        run("tap gv_users " + index("gv_users", w_peer));
        m_host.waitFor(() -> profile() != null, 10);
        VideoProfileDialog w_dialog = profile();
        assertEquals(w_peer.NickName, text("tv_name"));
        // A new peer starts with no votes.
        assertEquals("0", text("tv_like_count"));

        run("tap btnLike");
        waitToast(m_host, "관심 목록에 등록되었습니다.");
        run("tap btnLike");
        // A second like is refused.
        waitToast(m_host, "이미 하였습니다.");
        run("tap btnRank");
        // The rank vote raises the count shown in tv_like_count from 0 to 1.
        waitText("tv_like_count", "1");
        assertEquals("인기하기가 성공하였습니다.", toast());

        run("tap btnReport", "tap tv_done");
        // A report without a reason is refused.
        assertEquals("신고사유를 입력해주세요.", toast());
        run("type content 욕을 합니다", "tap tv_done");
        waitToast(m_host, "신고하였습니다.");

        run("tap btnBlock", "tap btn_ok");
        assertEquals("차단되었습니다.", toast());
        // Blocking closes the dialog and records the block in the local database.
        assertTrue(!w_dialog.isShowing() && m_app.getDbManager().isBlockUser(w_peer));
        run("tap gv_users " + index("gv_users", w_peer));
        // A blocked user's tile gives a toast and opens no profile.
        assertEquals("차단 한 회원입니다", toast());
        assertTrue(profile() == null);
    }

    @Test
    public void j7FavouritesListTheLikedAlarmToggleStaysAndDeleteEmptiesIt() throws Exception {
        UserInfo w_peer = peer(m_app, 1, 37.5, 127.0);
        start(0);
        waitListed("gv_users", w_peer);
        run("tap gv_users " + index("gv_users", w_peer), "tap btnLike", "tap btn_cancel", "tap btn_like");
        waitListed("lv_like_list", w_peer);
        // The alarm is on when a user is first liked.
        assertTrue(m_host.find("iv_noti_check").get(0).isSelected());

        run("tap iv_noti_check");
        assertFalse(m_host.find("iv_noti_check").get(0).isSelected());
        // The server is polled with a fresh reference on each try until it has stored the alarm as
        // off.
        m_host.waitFor(() -> {
            AtomicReference<Object> w_ref = new AtomicReference<>();
            m_app.getNet().getLikeNotiStatus(m_app, m_nMe, CoreTest.into(w_ref));
            return ((Net.LikeNotiStatusResult) CoreTest.await(w_ref)).status == 0;
        }, 10);

        run("tap rly_del", "tap btn_ok");
        // Deleting the last favourite hides the list and shows the empty view.
        m_host.waitFor(() -> shown("rly_empty") && !shown("lv_like_list"), 10);
    }

    @Test
    public void j8StripListsOnlineUsersAndBannersTurnByThemselves() throws Exception {
        UserInfo w_peer = peer(m_app, 1, 37.5, 127.0);
        start(0);
        // The banner pager is the first child of vp_vertical and gets its adapter once the banners
        // have loaded.
        m_host.waitFor(() -> ((ViewPager) ((ViewGroup) m_host.find("vp_vertical").get(0)).getChildAt(0)).getAdapter() != null, 10);
        ViewPager w_pager = (ViewPager) ((ViewGroup) m_host.find("vp_vertical").get(0)).getChildAt(0);
        int w_nPage = w_pager.getCurrentItem();
        // Running 3.5 s of looper time must be enough for the banner to turn to another page by
        // itself.
        m_host.pump(3.5);
        assertTrue(w_pager.getCurrentItem() != w_nPage);

        run("tap ib_rank");
        waitListed("hlv_realtime", w_peer);
        // The peer logged in last, so it is first in the strip.
        assertEquals(0, index("hlv_realtime", w_peer));
        run("tap hlv_realtime 0");
        m_host.waitFor(() -> profile() != null, 10);
        assertEquals(w_peer.NickName, text("tv_name"));
    }

    @Test
    public void j11RankingCountsVotesBySexAndPeriodWinnersPhotoOpensEventPopupHides() throws Exception {
        UserInfo w_star = peer(m_app, 1, 37.5, 127.0);
        for (int i = 0; i < 4; i++) {
            // Four men vote for the woman, giving her 4 votes.
            vote(m_app, peer(m_app, 0, 37.5, 127.0), w_star);
        }
        start(0);
        tab(this, "Ranking");
        // Opening the Ranking tab shows the event popup.
        m_host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RankingEventDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        // chk_btn before closing is what keeps the popup from showing again, as the end of the
        // test checks.
        run("tap chk_btn", "tap ibClose");
        m_host.waitFor(() -> listed("lv_users", w_star.NickName), 20);
        assertEquals(0, index("lv_users", w_star));

        // 여성 shown: the drop-down holds 전체 and 남성.
        run("tap sp_sex", "tap sp_sex 1");
        // Entry 1 is 남성 here, and the woman drops out of the list.
        m_host.waitFor(() -> !listed("lv_users", w_star.NickName) && "남성".equals(text("sp_sex")), 20);
        run("tap sp_sex", "tap sp_sex 1");
        // With 남성 shown, entry 1 brings her back into the list.
        m_host.waitFor(() -> listed("lv_users", w_star.NickName), 20);
        // 일일랭킹 shown: 주간랭킹, then 월간랭킹, then 당첨자.
        for (int i = 0; i < 2; i++) {
            run("tap sp_period", "tap sp_period " + i);
            // She leads each period's list, since all her votes are recent.
            m_host.waitFor(() -> index("lv_users", w_star) == 0, 20);
        }
        assertEquals("월간랭킹", text("sp_period"));
        run("tap sp_period", "tap sp_period 2");
        // Entry 2 is the winners page, with separate grids for day and month winners.
        m_host.waitFor(() -> listed("gv_dayrank_users", w_star.NickName), 20);
        assertEquals(0, index("gv_dayrank_users", w_star));
        assertEquals(0, index("gv_monthrank_users", w_star));
        run("tap iv_user 0");
        // A winner's photo opens a web page.
        m_host.waitFor(() -> m_host.top() instanceof WebViewActivity, 10);

        run("back");
        // the filters stay on the winners page: 일일랭킹 lists again
        run("tap sp_period", "tap sp_period 0");
        m_host.waitFor(() -> index("lv_users", w_star) == 0, 20);
        tab(this, "Room");
        tab(this, "Ranking");
        m_host.pump(1);
        // Leaving and reopening the tab must not show the popup again; pump gives it 1 s to appear
        // if it were going to.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RankingEventDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}

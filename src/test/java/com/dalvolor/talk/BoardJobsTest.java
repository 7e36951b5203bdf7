/*
 * Drives the app's talk board and photo board end to end. Helpers post topics and photos through
 * the app's Net client as other users, then the tests tap through the screens by view id and wait
 * on list contents, toasts and the top activity. Each direct network call fills an AtomicReference
 * through CoreTest.into and is waited on before going on. Peers are placed at chosen coordinates
 * so the distance filters can be checked, and point balances are checked both on screen and on the
 * server.
 */
package com.dalvolor.talk;

import android.graphics.Bitmap;
import android.widget.AdapterView;

import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.CreateTopicActivity;
import com.dalvolor.talk.ui.CreateZzalbeActivity;
import com.dalvolor.talk.ui.CreateZzalbeCommentActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.ZzalbeDetailActivity;
import com.dalvolor.talk.ui.dialog.PhotoEventDialog;
import com.dalvolor.talk.ui.dialog.PointFavorDialog;
import com.dalvolor.talk.ui.dialog.SendMessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static com.dalvolor.talk.UsersJobsTest.items;
import static com.dalvolor.talk.UsersJobsTest.peer;
import static com.dalvolor.talk.UsersJobsTest.startAt;
import static com.dalvolor.talk.UsersJobsTest.tab;
import static com.dalvolor.talk.UsersJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the start: the talk board (J9) and the photo board (J10). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BoardJobsTest extends SignedInStart {

    /**
     * The topic is posted as p_user, not as the signed-in user, so it appears as another member's
     * row.
     */
    private void topic(UserInfo p_user, String p_strText) throws Exception {
        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().createTopic(m_app, p_user.UserId, p_strText, " ", 0, 1, CoreTest.into(w_ref));
        CoreTest.await(w_ref);
    }

    /**
     * The photo is posted as p_user with a fixed title; p_nCategory picks the board category, and
     * the category test uses 1 and 3.
     */
    private void photo(UserInfo p_user, String p_strContent, int p_nCategory) throws Exception {
        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().createZzalbe(m_app, p_user.UserId, "제목", p_strContent, " ", p_nCategory, CoreTest.into(w_ref));
        CoreTest.await(w_ref);
    }

    /**
     * Visibility is checked first, so a hidden list, which the boards show when empty in the tests
     * below, counts as listing nothing.
     */
    private boolean listed(String p_strId, String p_strItem) {
        return shown(p_strId) && items(m_host, p_strId).contains(p_strItem);
    }

    /**
     * True only while the latest dialog is a showing SendMessageDialog whose tv_name holds
     * p_user's nickname.
     */
    private boolean messageTo(UserInfo p_user) {
        return ShadowDialog.getLatestDialog() instanceof SendMessageDialog && ShadowDialog.getLatestDialog().isShowing()
                && p_user.NickName.equals(text("tv_name"));
    }

    /** Opens the photo post with that text: a finger on its row in the list. */
    private void open(String p_strContent) throws Exception {
        AdapterView<?> w_list = (AdapterView<?>) m_host.find("zzalbeListView").get(0);
        // The list index becomes a child index by subtracting the first visible position: item 5
        // with first visible 3 is child 2. The row must therefore already be on screen.
        int w_nIndex = items(m_host, "zzalbeListView").indexOf(p_strContent);
        w_list.getChildAt(w_nIndex - w_list.getFirstVisiblePosition()).performClick();
        m_host.settle();
        // The wait requires this very post's text, so an earlier detail screen of another post
        // does not satisfy it.
        m_host.waitFor(() -> m_host.top() instanceof ZzalbeDetailActivity && shown("txt_content") && p_strContent.equals(text("txt_content")), 10);
    }

    private void comment(String p_strText) throws Exception {
        run("tap btn_comment");
        m_host.waitFor(() -> m_host.top() instanceof CreateZzalbeCommentActivity, 10);
        // Nothing is awaited after sending; callers check either the new comment row or the
        // refusal toast.
        run("type txt_comment " + p_strText, "tap bt_send");
    }

    private File picture() throws Exception {
        // A real 64x48 PNG in a temp file gives the gallery pick an image to upload.
        File w_file = File.createTempFile("photo", ".png");
        try (FileOutputStream w_out = new FileOutputStream(w_file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, w_out);
        }
        return w_file;
    }

    @Test
    public void j9TalkIsWrittenListedOpensTheAuthorsMessageAndIsDeleted() throws Exception {
        UserInfo w_peer = peer(m_app, 1, 37.6, 127.0);
        // The peer's topic is created before start, so the first board load already lists it.
        topic(w_peer, "her " + w_peer.NickName);
        start(0);
        tab(this, "Talk");
        m_host.waitFor(() -> listed("marketListView", "her " + w_peer.NickName), 20);
        assertTrue(text("tv_notice").startsWith("토크 게시판에 연락처를 올리면 제재됩니다."));

        run("tap market_write");
        m_host.waitFor(() -> m_host.top() instanceof CreateTopicActivity, 10);
        // Sending before a topic is chosen must be refused with a toast.
        run("tap bt_send");
        assertEquals("토크를 선택해주세요.", toast());
        run("tap ly_token_select", "tap lv_token 1");
        assertEquals("심심해요", text("tv_token_select"));
        run("tap bt_send");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && listed("marketListView", "심심해요"), 20);
        assertEquals("금일 첫 토크를 등록하여 50포인트를 지급받았습니다.", toast());
        // The first topic of the day adds 50 points, so the shown balance goes from 1,000 to
        // 1,050.
        assertEquals("1,050", text("tv_top_point_cash_value"));
        // Index 0 shows the new topic comes first in the list.
        assertEquals(0, items(m_host, "marketListView").indexOf("심심해요"));

        // The memo button on the peer's row must open a message dialog to that row's author.
        run("tap bt_memo " + items(m_host, "marketListView").indexOf("her " + w_peer.NickName));
        m_host.waitFor(() -> messageTo(w_peer), 10);
        run("tap btn_cancel", "tap category_my");
        // category_my narrows the list to the user's own topics, so only the new one remains.
        m_host.waitFor(() -> shown("marketListView") && items(m_host, "marketListView").equals(Collections.singletonList("심심해요")), 20);
        run("tap rly_list_del", "tap btn_ok");
        // After the only own topic is deleted, the list view is hidden rather than shown empty.
        m_host.waitFor(() -> !shown("marketListView"), 20);
        assertEquals("토크가 삭제되었습니다.", toast());
    }

    @Test
    public void topicsWithinTheChosenDistanceAndOnlyTheAuthorDeletes() throws Exception {
        // The peers sit due north of the app's 36.0, 128.0: 0.03 and 0.12 degrees of latitude are
        // about 3 km and 13 km at about 111 km per degree, which the 5 km and 20 km filters split.
        UserInfo w_near = peer(m_app, 1, 36.03, 128.0);
        UserInfo w_mid = peer(m_app, 1, 36.12, 128.0);
        topic(w_near, "3km " + w_near.NickName);
        topic(w_mid, "13km " + w_mid.NickName);
        startAt(this, 36.0, 128.0);
        tab(this, "Talk");
        // The default range already lists the 13 km topic.
        m_host.waitFor(() -> listed("marketListView", "13km " + w_mid.NickName), 20);
        run("tap category_5km");
        m_host.waitFor(() -> shown("marketListView") && items(m_host, "marketListView").equals(Collections.singletonList("3km " + w_near.NickName)), 20);
        run("tap category_20km");
        // There must be exactly two rows, and the 13 km one must be among them.
        m_host.waitFor(() -> shown("marketListView") && items(m_host, "marketListView").size() == 2 && listed("marketListView", "13km " + w_mid.NickName), 20);
        run("tap category_my");
        // The app's user has written no topic here, so the own filter hides the list.
        m_host.waitFor(() -> !shown("marketListView"), 20);

        AtomicReference<Object> w_ref = new AtomicReference<>();
        // The near peer's topic is read back from the server to get its id, then deleted as the
        // app's user m_nMe.
        m_app.getNet().getTopics(m_app, 0, w_near.UserId, 36.0f, 128.0f, 0, 0, 20, 1, CoreTest.into(w_ref));
        Net.GetTopicsResult w_topics = (Net.GetTopicsResult) CoreTest.await(w_ref);
        // w_ref is cleared so that the wait below sees the delete's reply, not the topics just
        // read.
        w_ref.set(null);
        m_app.getNet().deleteTopic(m_app, m_nMe, w_topics.Topics.get(0).TopicId, CoreTest.into(w_ref));
        TalkServers.waitFor(() -> w_ref.get() != null, 20);
        assertEquals("본인이 쓴 글만 삭제할 수 있습니다.", w_ref.get());
    }

    @Test
    public void j10PhotoIsPostedOpenedRecommendedCommentedGiftedAndDeleted() throws Exception {
        UserInfo w_peer = peer(m_app, 1, 37.5, 127.0);
        photo(w_peer, "her " + w_peer.NickName, 1);
        start(0);
        tab(this, "Zzalbe");
        // The photo board's event popup is dismissed with its check ticked, which the category
        // test relies on.
        run("tap chk_btn", "tap ibClose");
        m_host.waitFor(() -> listed("zzalbeListView", "her " + w_peer.NickName), 20);

        run("tap zzalbe_write");
        m_host.waitFor(() -> m_host.top() instanceof CreateZzalbeActivity, 10);
        // The category is confirmed without a change, so the new post's Category reads 0 below.
        run("tap ly_Category", "tap tv_done", "type et_talk 바다 사진", "tap ly_gallery");
        m_host.pick(picture());
        run("tap bt_send");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && listed("zzalbeListView", "바다 사진"), 20);
        assertEquals("포토가 등록되었습니다.", toast());
        // Item 0 is the newest post, the one just written.
        ZzalInfo w_mine = (ZzalInfo) ((AdapterView<?>) m_host.find("zzalbeListView").get(0)).getItemAtPosition(0);
        assertEquals(0, w_mine.Category);
        // Reading one byte from the stored ImageUrl shows the upload reached the server.
        try (InputStream w_in = new URL(w_mine.ImageUrl).openStream()) {
            assertTrue(w_in.read() >= 0);
        }

        open("her " + w_peer.NickName);
        run("tap btn_recommend");
        waitText("txt_recommends", "추천 1");
        comment("멋진 사진이네요");
        m_host.waitFor(() -> m_host.top() instanceof ZzalbeDetailActivity && shown("subject"), 20);
        assertEquals("멋진 사진이네요", text("subject"));
        run("tap ibDelete", "tap btn_ok");
        m_host.waitFor(() -> !shown("subject"), 20);
        assertEquals("댓글이 삭제되었습니다.", toast());

        run("tap btn_favor");
        m_host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PointFavorDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        run("tap rly_point1", "tap rly_send");
        // The 100-point gift takes the user's 1,050 down to 950, and the peer's server balance
        // becomes 1,000 + 50 + 100.
        waitText("tv_top_point_cash_value", "950");
        assertEquals(w_peer.NickName + "님에게 100포인트가 선물되었습니다.", toast());
        assertEquals(1000 + 50 + 100, server(w_peer.UserId).Points);
        run("tap btn_message");
        m_host.waitFor(() -> messageTo(w_peer), 10);
        run("tap btn_cancel", "tap close");
        // Closing the detail returns to the main screen, whose hlv_realtime strip must show the
        // peer's post first.
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && shown("hlv_realtime") && items(m_host, "hlv_realtime").size() > 0, 20);
        assertEquals("her " + w_peer.NickName, ((ZzalInfo) ((AdapterView<?>) m_host.find("hlv_realtime").get(0)).getItemAtPosition(0)).Content);

        open("바다 사진");
        // On the user's own post, btn_message confirmed with btn_ok deletes the post instead of
        // opening a message.
        run("tap btn_message", "tap btn_ok");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && !listed("zzalbeListView", "바다 사진"), 20);
        assertEquals("포토가 삭제되었습니다.", toast());
    }

    @Test
    public void photosByCategoryAndACommentWithABreakWordIsRefused() throws Exception {
        UserInfo w_peer = peer(m_app, 1, 37.5, 127.0);
        photo(w_peer, "humor " + w_peer.NickName, 1);
        // Categories 1 and 3 are the ones the category_humor and category_zzalbody filters show
        // below.
        photo(w_peer, "body " + w_peer.NickName, 3);
        start(0);
        tab(this, "Zzalbe");
        run("tap chk_btn", "tap ibClose", "tap category_humor");
        m_host.waitFor(() -> listed("zzalbeListView", "humor " + w_peer.NickName), 20);
        assertFalse(listed("zzalbeListView", "body " + w_peer.NickName));
        run("tap category_zzalbody");
        m_host.waitFor(() -> listed("zzalbeListView", "body " + w_peer.NickName) && !listed("zzalbeListView", "humor " + w_peer.NickName), 20);
        // The event popup, closed with "다시 보지 않기", stays away when the tab comes back.
        tab(this, "Room");
        tab(this, "Zzalbe");
        m_host.waitFor(() -> shown("zzalbeListView"), 10);
        // Pending work is run so that a popup that would appear has had its chance before the
        // check.
        m_host.pump(1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PhotoEventDialog && ShadowDialog.getLatestDialog().isShowing());
        run("tap category_zzalbody");
        m_host.waitFor(() -> listed("zzalbeListView", "body " + w_peer.NickName), 20);

        open("body " + w_peer.NickName);
        comment("카톡 아이디 알려주세요");
        assertEquals("댓글내용에 금지어 <카톡>  (이)가 포함되어 있으므로 등록할 수 없습니다.", toast());
        // A refused comment leaves the user on the comment screen.
        assertTrue(m_host.top() instanceof CreateZzalbeCommentActivity);
        run("tap close");
        m_host.waitFor(() -> m_host.top() instanceof ZzalbeDetailActivity, 10);
        m_host.pump(1);
        // Back on the detail screen, the count stays 0 and no comment row is shown, so nothing was
        // stored.
        assertEquals("0", text("tv_comment_count"));
        assertFalse(shown("subject"));
    }
}

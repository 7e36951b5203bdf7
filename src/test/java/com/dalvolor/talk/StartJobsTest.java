/*
 * Drives the app's start in Robolectric against servers that TalkServers starts once for the
 * class. Each test sets the system property talk.device.id before Host.launch(), and the app reads
 * its device identity from that property. A device signed up beforehand through CoreTest is logged
 * in through the start popup, while a new id leads to the profile form. The tests then wait on the
 * Host until the expected screen is on top, and check the signed-in user, the live users grid and
 * the server's own record.
 */
package com.dalvolor.talk;

import android.content.Context;
import android.widget.AdapterView;

import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.ProfileActivity;
import com.dalvolor.talk.ui.StartPopupSActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1 (start and log in), J2 (sign up), J4 (exit) from SplashActivity on, driven as the start drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
public class StartJobsTest {
    // The Robolectric application, used both to make Net calls as a second client and to read the
    // app's signed-in user.
    private final MilktalkApplication m_app = (MilktalkApplication) RuntimeEnvironment.getApplication();
    private final Host m_host = new Host(System.out);

    @BeforeClass
    public static void servers() throws Exception {
        // TalkServers.start() returns at once if talk.url is already set, so the servers and the
        // settings that point at them are shared by every test in the JVM.
        TalkServers.start();
    }

    /** Starts the app as a device already signed up, through the start popup to the main screen. */
    private int logIn(String p_strNick, int p_nSex) throws Exception {
        // A nanoTime suffix gives each call a device id the backend has not seen, so the signup
        // below is the only one bound to it.
        String w_strDevice = "start-" + System.nanoTime();
        int w_nId = CoreTest.signup(m_app, w_strDevice, p_strNick, p_nSex);
        // The property must be set before launch, because the app derives its identity from it
        // while starting.
        System.setProperty("talk.device.id", w_strDevice);
        m_host.launch();
        m_host.waitFor(() -> m_host.top() instanceof StartPopupSActivity, 20);
        m_host.tap("btn_start", -1);
        // The main screen alone is not enough: the login is only complete once the XMPP connection
        // is up.
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && m_app.isXmppConnected(), 20);
        return w_nId;
    }

    private boolean listed(String p_strNick) {
        AdapterView<?> w_grid = (AdapterView<?>) m_host.find("gv_users").get(0);
        for (int i = 0; i < w_grid.getAdapter().getCount(); i++) {
            // Items are matched on NickName only, so the nickname must be unique on the shared
            // server, which the nanoTime suffixes see to.
            if (p_strNick.equals(((UserInfo) w_grid.getAdapter().getItem(i)).NickName)) {
                return true;
            }
        }
        return false;
    }

    /** Another woman on the server: a start lists women until the sex filter changes. */
    private String other() throws Exception {
        // The modulo keeps at most five digits; a nanoTime ending in 1234567 gives "Other 34567".
        String w_strNick = "Other " + System.nanoTime() % 100000;
        // Sex 1 is a woman, whom the default sex filter of a start lists.
        CoreTest.signup(m_app, "other-" + System.nanoTime(), w_strNick, 1);
        return w_strNick;
    }

    @Test
    public void j1KnownDeviceLogsInToMainScreenWithLiveUsers() throws Exception {
        String w_strOther = other();
        int w_nId = logIn("J1 " + System.nanoTime() % 100000, 1);
        assertEquals(w_nId, m_app.getMe().UserId);
        assertEquals(0, m_app.getMe().UserStatus);
        // The login stores the price setting in the Milk_Prefs preferences, so only the presence
        // of the key is checked.
        assertTrue(m_app.getSharedPreferences("Milk_Prefs", Context.MODE_PRIVATE).contains("USE_PRICE"));
        // The grid fills from the server after the main screen shows, so the other user is waited
        // for rather than asserted.
        m_host.waitFor(() -> listed(w_strOther), 20);
    }

    @Test
    public void j2NewDeviceSignsUpWithPhotoAfterEmptyNicknameIsRefused() throws Exception {
        String w_strOther = other();
        // An id never signed up makes the launch end on the profile form, not the start popup.
        System.setProperty("talk.device.id", "new-" + System.nanoTime());
        m_host.launch();
        m_host.waitFor(() -> m_host.top() instanceof ProfileActivity, 20);
        // each missing choice is refused in turn: age, motto, nickname
        String[][] w_arrSteps = {{"tap btn_female"}, {"tap ly_age_select", "tap tv_done"}, {"tap ly_token_select", "tap lv_token 1"}};
        // Message i belongs to step i: after step 0 only the sex is chosen, so age is missing;
        // after step 1 the motto is; after step 2 only the nickname is empty.
        int[] w_arrMessages = {R.string.msg_select_age, R.string.msg_select_motto, R.string.msg_input_nickname};
        for (int i = 0; i < w_arrSteps.length; i++) {
            for (String w_strCommand : w_arrSteps[i]) {
                m_host.command(w_strCommand);
            }
            m_host.command("tap save");
            // Each save must be refused with exactly the message of the first missing choice.
            assertEquals(m_app.getString(w_arrMessages[i]), ShadowToast.getTextOfLatestToast());
        }

        File w_photo = File.createTempFile("photo", ".png");
        // A 64x64 black RGB PNG written to a temp file, so the gallery pick has a real image to
        // upload.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", w_photo);
        String w_strNick = "J2 " + System.nanoTime() % 100000;
        for (String w_strCommand : new String[] {"tap btn_take_photo", "tap btn_gallery", "pick " + w_photo, "type nickname " + w_strNick, "tap save"}) {
            m_host.command(w_strCommand);
        }
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && m_app.isXmppConnected(), 20);
        assertEquals(w_strNick, m_app.getMe().NickName);
        // Sex 1 comes from the btn_female tap in the first step.
        assertEquals(1, m_app.getMe().Sex);
        // The URL is the assertion message; a path under /files/ shows the picked photo was
        // uploaded to the backend.
        assertTrue(m_app.getMe().PhotoURL, m_app.getMe().PhotoURL.contains("/files/"));
        m_host.waitFor(() -> listed(w_strOther), 20);
    }

    @Test
    public void j4BackOnMainScreenConfirmedLogsOutAndCloses() throws Exception {
        int w_nId = logIn("J4 " + System.nanoTime() % 100000, 0);
        // Back on the main screen asks for confirmation, and settle lets that dialog show before
        // btn_ok is tapped.
        m_host.back();
        m_host.settle();
        m_host.tap("btn_ok", -1);
        m_host.waitFor(m_host::isClosed, 20);
        // Closing must release the wake lock the app held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        AtomicReference<Object> w_ref = new AtomicReference<>();
        // The server is asked directly, so Online 0 proves the logout reached the backend and not
        // just the screen.
        m_app.getNet().getUserInfo(m_app, w_nId, CoreTest.into(w_ref));
        assertEquals(0, ((Net.GetUserInfoResult) CoreTest.await(w_ref)).UserInfo.Online);
    }
}

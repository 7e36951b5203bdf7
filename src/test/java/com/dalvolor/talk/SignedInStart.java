package com.dalvolor.talk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.StartPopupSActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the job tests of issues 9 and 10: a user signed up on this device through Net, then the
 * app from its start (SplashActivity) to the main screen, driven with the start's commands.
 */
public abstract class SignedInStart {
    protected final MilktalkApplication m_app = (MilktalkApplication) RuntimeEnvironment.getApplication();
    protected final Host m_host = new Host(System.out);
    protected int m_nMe;

    @BeforeClass
    public static void servers() throws Exception {
        TalkServers.start();
    }

    @After
    public void deviceBack() {
        System.clearProperty("talk.device.id");
    }

    /** Signs a user of that sex up on a new device, starts the app and waits on the start popup. */
    protected void startToPopup(int p_nSex) throws Exception {
        String w_strDevice = "job-" + System.nanoTime();
        m_nMe = CoreTest.signup(m_app, w_strDevice, "Me" + System.nanoTime() % 100000, p_nSex);
        System.setProperty("talk.device.id", w_strDevice);
        m_host.launch();
        m_host.waitFor(() -> m_host.top() instanceof StartPopupSActivity, 20);
    }

    /** As startToPopup, then the popup closed: the main screen logged in. */
    protected void start(int p_nSex) throws Exception {
        startToPopup(p_nSex);
        m_host.command("tap iv_close");
        m_host.waitFor(() -> m_host.top() instanceof MainActivity && m_app.getMe().UserId == m_nMe, 20);
    }

    /** Runs the start's commands in turn, each once no "please wait" dialog covers the screen, as a person would. */
    protected void run(String... p_arrCommands) throws Exception {
        for (String w_strCommand : p_arrCommands) {
            waitProgress();
            m_host.command(w_strCommand);
        }
        waitProgress();
    }

    private void waitProgress() throws Exception {
        m_host.waitFor(() -> {
            for (Dialog w_dialog : ShadowDialog.getShownDialogs()) {
                if (w_dialog instanceof ProgressDialog && w_dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        }, 20);
    }

    protected String text(String p_strId) {
        return ((TextView) m_host.find(p_strId).get(0)).getText().toString();
    }

    protected boolean shown(String p_strId) {
        try {
            return m_host.find(p_strId).get(0).getVisibility() == View.VISIBLE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Waits until the view with that id shows the text. */
    protected void waitText(String p_strId, String p_strText) throws Exception {
        m_host.waitFor(() -> shown(p_strId) && p_strText.equals(text(p_strId)), 20);
    }

    /** Waits until the list with that id holds p_nCount items, and returns it. */
    protected AdapterView<?> waitList(String p_strId, int p_nCount) throws Exception {
        m_host.waitFor(() -> shown(p_strId) && ((AdapterView<?>) m_host.find(p_strId).get(0)).getCount() == p_nCount, 20);
        return (AdapterView<?>) m_host.find(p_strId).get(0);
    }

    /** The user as the backend holds it now. */
    protected UserInfo server(int p_nUserId) throws Exception {
        AtomicReference<Object> w_ref = new AtomicReference<>();
        m_app.getNet().getUserInfo(m_app, p_nUserId, CoreTest.into(w_ref));
        return ((Net.GetUserInfoResult) CoreTest.await(w_ref)).UserInfo;
    }

    /** Cash the backend pays a user for installs made through the user's referral, 500 each. */
    protected void earnCash(int p_nUserId, int p_nCash) throws Exception {
        for (int i = 0; i < p_nCash / 500; i++) {
            AtomicReference<Object> w_ref = new AtomicReference<>();
            m_app.getNet().appInstalledWithReferrer(m_app, p_nUserId, CoreTest.into(w_ref));
            CoreTest.await(w_ref);
        }
    }
}

/*
 * Drives the app under Robolectric the way a phone would. launch() opens the manifest's launcher,
 * then each command() line acts on the top window, advances the looper clock 50 ms and calls
 * settle(). settle() alternates between step(), which handles one started activity, started or
 * stopped service, or finishing activity, and running one looper task. It returns only when both
 * are idle. m_stack holds the activities with the top last; windows(), find(), tap(), back() and
 * show() all read from that top. An intent leaving the package is kept in m_request and
 * m_requester until pick() answers it.
 */
package com.dalvolor.talk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app under Robolectric, for the start (Start) and the job tests: launches
 * the manifest's launcher with permissions granted, brings up the activities the app starts (a
 * stack; finish() pops and hands the result back), creates and starts its services, runs the main
 * looper while replies come in, and carries out the start's commands on the top window.
 */
public class Host {
    /** TabHost as Android has it (Robolectric's own shadow fakes it: no tab bar laid out or tapped); put in @Config(shadows). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** TabHost.TabSpec as Android has it, for RealTabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** One activity on the stack, with the request that started it. */
    private static class Entry {
        /**
         * Drives this activity through its lifecycle; get() gives the activity itself.
         */
        ActivityController<? extends Activity> m_ctrl;
        /**
         * The activity that should receive this one's result when it is popped.
         */
        Activity m_requester;
        /**
         * -1 when started without a result request; pop() delivers a result only for values of 0
         * or more.
         */
        int m_nRequestCode;
    }

    /**
     * Receives every toast, notification, outside intent, view dump and screenshot path.
     */
    private final PrintStream m_out;
    private final Application m_app = RuntimeEnvironment.getApplication();
    /**
     * Lowest activity first; the last element is the top one.
     */
    private final List<Entry> m_stack = new ArrayList<Entry>();
    /**
     * Keyed by class name, so a second start of the same service reuses the created instance, and
     * a stop destroys and removes it.
     */
    private final Map<String, ServiceController<? extends Service>> m_services = new HashMap<String, ServiceController<? extends Service>>();
    /**
     * The last intent that left the package, with its request code; pick() answers it and then
     * clears it.
     */
    private ShadowActivity.IntentForResult m_request;
    private Activity m_requester;
    /**
     * Counts screenshots so each gets a new file number.
     */
    private int m_nShot;
    /**
     * How many toasts and notifications have been printed already, so each settle() prints only
     * new ones.
     */
    private int m_nToasts;
    private int m_nNotes;

    public Host(PrintStream p_out) {
        m_out = p_out;
    }

    /** Grants what the manifest asks for and starts its launcher activity. */
    public void launch() throws Exception {
        // Every permission the manifest requests is granted up front.
        String[] w_arrPermissions = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(m_app).grantPermissions(w_arrPermissions);
        // Drawing over other apps is a setting rather than a runtime permission, so it is granted
        // separately.
        ShadowSettings.setCanDrawOverlays(true);
        // as the phone starts the app's process: its content providers come up first
        for (android.content.pm.ProviderInfo w_provider : m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each declared provider is built from its class name and created with its own
            // ProviderInfo.
            Robolectric.buildContentProvider(Class.forName(w_provider.name).asSubclass(android.content.ContentProvider.class)).create(w_provider);
        }
        // Request code -1 and no requester: when the launcher finishes, no result is handed back.
        open(m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName()), -1, null);
        settle();
    }

    public Activity top() {
        return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).m_ctrl.get();
    }

    public boolean isClosed() {
        return m_stack.isEmpty();
    }

    /**
     * Runs what is due on the main looper one task at a time, bringing up started activities and
     * services and popping finished ones as soon as a task asks for it, as a phone would.
     */
    public void settle() throws Exception {
        ShadowLooper w_looper = shadowOf(Looper.getMainLooper());
        while (true) {
            List<Toast> w_toasts = shadowOf(m_app).getShownToasts();
            // The toast text is read from its shadow by reflection. When there is none, as with a
            // toast given a custom view, the view tree is printed instead.
            for (; m_nToasts < w_toasts.size(); m_nToasts++) {
                String w_strText = ReflectionHelpers.getField(Shadow.extract(w_toasts.get(m_nToasts)), "text");
                m_out.println("toast: " + (w_strText != null ? w_strText : ""));
                if (w_strText == null && w_toasts.get(m_nToasts).getView() != null) {
                    print(w_toasts.get(m_nToasts).getView(), "  ");
                }
            }
            List<Notification> w_notes = shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            for (; m_nNotes < w_notes.size(); m_nNotes++) {
                m_out.println("notification: " + w_notes.get(m_nNotes).extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + w_notes.get(m_nNotes).extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // step() goes first, so an activity or service started by the last task comes up
            // before the next task runs.
            if (step()) {
                continue;
            }
            // Only one task at a time, so step() can act between tasks.
            if (!w_looper.isIdle()) {
                w_looper.runOneTask();
            } else {
                // idle() runs everything due now. The loop ends only if the looper is still idle
                // afterwards and step() finds nothing; otherwise it goes round again.
                w_looper.idle();
                if (w_looper.isIdle() && !step()) {
                    return;
                }
            }
        }
    }

    /** Keeps the looper (and its clock) running for the given seconds. */
    public void pump(double p_dSeconds) throws Exception {
        // Each round sleeps 20 ms of real time, letting other threads such as network replies
        // proceed, and moves the looper clock 20 ms. The do-while makes at least one round even
        // for zero seconds; pump(0.05) makes about three.
        long w_nEnd = System.currentTimeMillis() + (long) (p_dSeconds * 1000);
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        } while (System.currentTimeMillis() < w_nEnd);
    }

    /** Keeps the looper running until the condition holds (a view it finds not up yet: not yet); fails after the given seconds. */
    public void waitFor(Callable<Boolean> p_condition, double p_dSeconds) throws Exception {
        // The condition is checked before any pumping, and between checks the looper runs in
        // 0.05-second slices. The timeout names the top activity.
        long w_nEnd = System.currentTimeMillis() + (long) (p_dSeconds * 1000);
        while (!holds(p_condition)) {
            if (System.currentTimeMillis() > w_nEnd) {
                throw new AssertionError("timed out after " + p_dSeconds + " s on " + top());
            }
            pump(0.05);
        }
    }

    private static boolean holds(Callable<Boolean> p_condition) throws Exception {
        try {
            return p_condition.call();
        } catch (IllegalArgumentException e) {
            // Only find()'s "no visible view" failure counts as not yet; any other
            // IllegalArgumentException propagates. String.valueOf keeps a null message from
            // throwing.
            if (String.valueOf(e.getMessage()).startsWith("no visible view ")) {
                return false;
            }
            throw e;
        }
    }

    /**
     * Handles at most one event per call, in this order: started activity, started service,
     * stopped service, finishing activity. It returns whether it handled one.
     */
    private boolean step() throws Exception {
        Intent w_intent = shadowOf(m_app).getNextStartedActivity();
        if (w_intent != null) {
            // The request code comes from the top activity's queue of starts for a result; -1
            // means a plain start.
            ShadowActivity.IntentForResult w_req = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            open(w_intent, w_req == null ? -1 : w_req.requestCode, top());
            return true;
        }
        Intent w_service = shadowOf(m_app).getNextStartedService();
        if (w_service != null) {
            String w_strName = w_service.getComponent().getClassName();
            ServiceController<? extends Service> w_ctrl = m_services.get(w_strName);
            if (w_ctrl == null) {
                w_ctrl = Robolectric.buildService(Class.forName(w_strName).asSubclass(Service.class), w_service).create();
                m_services.put(w_strName, w_ctrl);
            }
            // Each start command is delivered with flags 0 and start id 1.
            w_ctrl.withIntent(w_service).startCommand(0, 1);
            return true;
        }
        Intent w_stopped = shadowOf(m_app).getNextStoppedService();
        if (w_stopped != null) {
            // A stopped service is destroyed and forgotten, so a later start creates it afresh.
            ServiceController<? extends Service> w_ctrl = m_services.remove(w_stopped.getComponent().getClassName());
            if (w_ctrl != null) {
                w_ctrl.destroy();
            }
            return true;
        }
        // Searches from the top down and pops the first finishing activity with back set, so the
        // one below resumes if the popped one was on top.
        for (int i = m_stack.size() - 1; i >= 0; i--) {
            if (m_stack.get(i).m_ctrl.get().isFinishing()) {
                pop(i, true);
                return true;
            }
        }
        return false;
    }

    private void open(Intent p_intent, int p_nRequestCode, Activity p_requester) throws Exception {
        ComponentName w_comp = p_intent.getComponent();
        if (w_comp == null) {
            // An intent without a component is resolved through the package manager; null if
            // nothing matches.
            ResolveInfo w_info = m_app.getPackageManager().resolveActivity(p_intent, 0);
            w_comp = w_info == null ? null : new ComponentName(w_info.activityInfo.packageName, w_info.activityInfo.name);
        }
        // Unresolved or in another package: nothing is launched, and the request is kept for
        // pick().
        if (w_comp == null || !w_comp.getPackageName().equals(m_app.getPackageName())) {
            m_request = new ShadowActivity.IntentForResult(p_intent, p_nRequestCode);
            m_requester = p_requester;
            m_out.println("(outside the app: " + p_intent + ")");
            return;
        }
        int w_nFlags = p_intent.getFlags();
        // Only with CLEAR_TOP or REORDER_TO_FRONT, it searches from the top for a live activity of
        // the target class.
        for (int i = m_stack.size() - 1; i >= 0 && (w_nFlags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0; i--) {
            if (m_stack.get(i).m_ctrl.get().getClass().getName().equals(w_comp.getClassName()) && !m_stack.get(i).m_ctrl.get().isFinishing()) {
                boolean w_bWasTop = i == m_stack.size() - 1;
                // CLEAR_TOP finishes and pops everything above the match without resuming each one
                // in turn. For example, with [A,B,C] and an intent to A, C and then B go.
                while (m_stack.size() > i + 1 && (w_nFlags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    m_stack.get(m_stack.size() - 1).m_ctrl.get().finish();
                    pop(m_stack.size() - 1, false);
                }
                // With REORDER_TO_FRONT alone, the current top is paused, hidden and stopped
                // before the match moves over it.
                if (m_stack.size() > i + 1) {
                    shown(m_stack.get(m_stack.size() - 1).m_ctrl.pause(), false).stop();
                }
                // The match moves to the top. It is paused if it was already on top, so it can
                // take the new intent; otherwise it is restarted from stopped. With [A,B,C] and
                // REORDER to A, the stack becomes [B,C,A].
                Entry w_entry = m_stack.remove(i);
                if (w_bWasTop) {
                    w_entry.m_ctrl.pause();
                } else {
                    w_entry.m_ctrl.restart();
                }
                m_stack.add(w_entry);
                shown(w_entry.m_ctrl, true).newIntent(p_intent).resume();
                return;
            }
        }
        Entry w_entry = new Entry();
        w_entry.m_requester = p_requester;
        w_entry.m_nRequestCode = p_nRequestCode;
        // As on a phone, the activity below is paused and hidden before the new one is set up, and
        // stopped only after.
        Entry w_below = m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1);
        if (w_below != null) {
            shown(w_below.m_ctrl.pause(), false);
        }
        m_stack.add(w_entry);
        // The resolved component is written into the intent, so the activity sees the class it was
        // started as.
        w_entry.m_ctrl = Robolectric.buildActivity(Class.forName(w_comp.getClassName()).asSubclass(Activity.class), p_intent.setComponent(w_comp));
        w_entry.m_ctrl.setup();
        if (w_below != null) {
            w_below.m_ctrl.stop();
        }
    }

    /**
     * Shows or hides the activity's window, as the phone does for a covered one: hidden, it draws
     * no frames (a running marquee or ticker there would else run the looper's clock on at each idle).
     */
    private static ActivityController<? extends Activity> shown(ActivityController<? extends Activity> p_ctrl, boolean p_bShown) {
        View w_decor = p_ctrl.get().getWindow().peekDecorView();
        if (w_decor != null) {
            w_decor.setVisibility(p_bShown ? View.VISIBLE : View.INVISIBLE);
        }
        return p_ctrl;
    }

    /** Takes a finished activity off the stack; the one below gets its result and (p_bBack) comes back. */
    private void pop(int p_nIndex, boolean p_bBack) {
        Entry w_entry = m_stack.remove(p_nIndex);
        Activity w_activity = w_entry.m_ctrl.get();
        // After removal, an index equal to the new size means the entry was the top, and only the
        // top is resumed and needs pausing.
        boolean w_bTop = p_nIndex == m_stack.size();
        if (w_bTop) {
            w_entry.m_ctrl.pause();
        }
        boolean w_bRequester = false;
        // A result is delivered only when a request code was given and the requester is still on
        // the stack.
        for (Entry w_below : m_stack) {
            w_bRequester |= w_below.m_ctrl.get() == w_entry.m_requester;
        }
        if (w_entry.m_nRequestCode >= 0 && w_bRequester) {
            shadowOf(w_entry.m_requester).callOnActivityResult(w_entry.m_nRequestCode,
                    shadowOf(w_activity).getResultCode(), shadowOf(w_activity).getResultIntent());
        }
        // The one below is brought back only for a top pop with p_bBack. CLEAR_TOP in open()
        // passes false because open() brings its target back itself.
        if (w_bTop && p_bBack && !m_stack.isEmpty()) {
            shown(m_stack.get(m_stack.size() - 1).m_ctrl.restart(), true).resume();
        }
        // Stop and destroy happen whether or not a result was delivered.
        w_entry.m_ctrl.stop().destroy();
    }

    /** The top activity's window and the windows over it (its dialogs, popups), lowest first. */
    public List<View> windows() {
        List<View> w_list = new ArrayList<View>();
        WindowManagerGlobal w_global = WindowManagerGlobal.getInstance();
        for (String w_strName : w_global.getViewRootNames()) {
            View w_root = w_global.getRootView(w_strName);
            Context w_context = w_root == null ? null : w_root.getContext();
            // Unwraps wrapper contexts, such as a dialog's, down to an Activity or a non-wrapper.
            while (w_context instanceof ContextWrapper && !(w_context instanceof Activity)) {
                w_context = ((ContextWrapper) w_context).getBaseContext();
            }
            // Keeps visible roots that belong to the top activity or are its own decor; covered
            // activities' windows, made INVISIBLE by shown(), drop out.
            if (top() != null && w_root != null && w_root.getVisibility() == View.VISIBLE && (w_context == top() || top().getWindow().peekDecorView() == w_root)) {
                w_list.add(w_root);
            }
        }
        // a dialog shown in onCreate is added before the activity's own window, yet stands over it
        if (w_list.remove(top() == null ? null : top().getWindow().peekDecorView())) {
            w_list.add(0, top().getWindow().peekDecorView());
        }
        return w_list;
    }

    /** The visible views with that id name in the topmost window (a dialog takes the touches). */
    public List<View> find(String p_strId) {
        // Looks the id up in the app first, then among Android's own ids.
        int w_nId = m_app.getResources().getIdentifier(p_strId, "id", m_app.getPackageName());
        if (w_nId == 0) {
            w_nId = m_app.getResources().getIdentifier(p_strId, "id", "android");
        }
        List<View> w_found = new ArrayList<View>();
        List<View> w_windows = windows();
        if (!w_windows.isEmpty()) {
            // Only the topmost window is searched, since it takes the touches.
            collect(w_windows.get(w_windows.size() - 1), w_nId, w_found);
        }
        if (w_found.isEmpty()) {
            // This message is what holds() treats as "not yet" while waiting.
            throw new IllegalArgumentException("no visible view " + p_strId);
        }
        return w_found;
    }

    private static void collect(View p_view, int p_nId, List<View> p_found) {
        // A hidden view is skipped together with its whole subtree.
        if (!p_view.isShown()) {
            return;
        }
        if (p_view.getId() == p_nId) {
            p_found.add(p_view);
        }
        if (p_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) p_view).getChildCount(); i++) {
                collect(((ViewGroup) p_view).getChildAt(i), p_nId, p_found);
            }
        }
    }

    /** Carries out one command of the start (see Start). */
    public void command(String p_strLine) throws Exception {
        // Splitting into at most three parts keeps the spaces in the text of "type ID TEXT".
        String[] w_arr = p_strLine.trim().split("\\s+", 3);
        switch (w_arr[0]) {
            case "show":
                show();
                break;
            case "tap":
                tap(w_arr[1], w_arr.length > 2 ? Integer.parseInt(w_arr[2]) : -1);
                break;
            case "type":
                ((TextView) find(w_arr[1]).get(0)).setText(w_arr.length > 2 ? w_arr[2] : "");
                break;
            case "back":
                back();
                break;
            case "wait":
                pump(Double.parseDouble(w_arr[1]));
                break;
            case "pick":
                // Takes everything after "pick ", so a path may contain spaces.
                pick(new File(p_strLine.trim().substring(5).trim()));
                break;
            case "push": {
                // Each push builds a new service and hands it a RemoteMessage made from the k=v
                // pairs after "push".
                ServiceController<? extends Service> w_ctrl = Robolectric.buildService(com.dalvolor.talk.firebase.FirebaseMessagingService.class).create();
                ((com.google.firebase.messaging.FirebaseMessagingService) w_ctrl.get()).onMessageReceived(new RemoteMessage(pairs(p_strLine.substring(4))));
                break;
            }
            case "broadcast": {
                Intent w_intent = new Intent(w_arr[1]);
                // Every extra is put as a String.
                for (Map.Entry<String, String> w_pair : pairs(w_arr.length > 2 ? w_arr[2] : "").entrySet()) {
                    w_intent.putExtra(w_pair.getKey(), w_pair.getValue());
                }
                m_app.sendBroadcast(w_intent);
                break;
            }
            default:
                throw new IllegalArgumentException("commands: show, tap ID [N], type ID TEXT, back, wait SECONDS, pick FILE, push k=v.., broadcast ACTION k=v.., quit");
        }
        // a frame passes, so that what changed is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        settle();
    }

    /**
     * Tokens without "=" are ignored. The key ends at the first "=", so "a=b=c" maps a to "b=c"; a
     * repeated key keeps its last value.
     */
    private static Map<String, String> pairs(String p_str) {
        Map<String, String> w_map = new HashMap<String, String>();
        for (String w_strPair : p_str.trim().split("\\s+")) {
            if (w_strPair.contains("=")) {
                w_map.put(w_strPair.substring(0, w_strPair.indexOf('=')), w_strPair.substring(w_strPair.indexOf('=') + 1));
            }
        }
        return w_map;
    }

    /**
     * tap ID: touches the view; tap ID N: the Nth item (from 0) of a list, grid or spinner, the
     * Nth child of another single view with that id (tabs), or the Nth view with that id.
     */
    public void tap(String p_strId, int p_nIndex) {
        List<View> w_views = find(p_strId);
        View w_view = w_views.get(0);
        // An index applies to a single matching view; with several matches it picks among them
        // instead.
        boolean w_bOne = p_nIndex >= 0 && w_views.size() == 1;
        if (w_bOne && w_view instanceof AbsSpinner) {
            ((AbsSpinner) w_view).setSelection(p_nIndex);
            return;
        } else if (w_bOne && w_view instanceof AdapterView) {
            AdapterView<?> w_list = (AdapterView<?>) w_view;
            // Children are indexed from the first visible position. With position 3 first on
            // screen, N=5 is child 2; an off-screen item gives null.
            View w_item = w_list.getChildAt(p_nIndex - w_list.getFirstVisiblePosition());
            if (w_item == null || !w_item.hasOnClickListeners()) {
                // An off-screen item, or one without its own listener, goes through the list's
                // item click with the adapter's id for that position.
                w_list.performItemClick(w_item, p_nIndex, w_list.getAdapter().getItemId(p_nIndex));
                return;
            }
            // a row with its own click listener takes the touch itself
            w_view = w_item;
        } else if (w_bOne && w_view instanceof ViewGroup) {
            w_view = ((ViewGroup) w_view).getChildAt(p_nIndex);
        } else if (p_nIndex >= 0) {
            // With several matches, N picks the Nth one, or null when N is past the end, which
            // fails below.
            w_view = p_nIndex < w_views.size() ? w_views.get(p_nIndex) : null;
        }
        if (w_view == null) {
            throw new IllegalArgumentException("no item " + p_nIndex + " of " + p_strId);
        } else if (w_view.isClickable()) {
            // a finger's touch, for views that act on touches (the click follows from it)
            long w_nTime = SystemClock.uptimeMillis();
            // Down and up at the view's centre, 50 ms apart in event time.
            w_view.dispatchTouchEvent(MotionEvent.obtain(w_nTime, w_nTime, MotionEvent.ACTION_DOWN, w_view.getWidth() / 2f, w_view.getHeight() / 2f, 0));
            w_view.dispatchTouchEvent(MotionEvent.obtain(w_nTime, w_nTime + 50, MotionEvent.ACTION_UP, w_view.getWidth() / 2f, w_view.getHeight() / 2f, 0));
        } else {
            // A view that is not clickable gets performClick() directly.
            w_view.performClick();
        }
    }

    /** The back key for the topmost window: a dialog or popup, else the activity. */
    public void back() {
        List<View> w_windows = windows();
        View w_top = w_windows.isEmpty() ? null : w_windows.get(w_windows.size() - 1);
        for (Dialog w_dialog : ShadowDialog.getShownDialogs()) {
            // A showing dialog whose window is the topmost gets the back key.
            if (w_dialog.isShowing() && w_dialog.getWindow().peekDecorView() == w_top) {
                w_dialog.onBackPressed();
                return;
            }
        }
        // Only the most recently shown popup is checked, and only if its root is the topmost
        // window.
        PopupWindow w_popup = shadowOf(m_app).getLatestPopupWindow();
        if (w_popup != null && w_popup.isShowing() && w_top == w_popup.getContentView().getRootView()) {
            w_popup.dismiss();
            return;
        }
        top().onBackPressed();
    }

    /** Answers the last gallery or camera request with the image: written where the camera was told, or as the picked Uri. */
    public void pick(File p_file) throws Exception {
        // Fails unless an intent that left the package is pending along with its requester.
        if (m_request == null || m_requester == null) {
            throw new IllegalStateException("no open gallery or camera request");
        }
        Intent w_data = new Intent();
        // A camera request carries EXTRA_OUTPUT: the file's bytes are copied there and the result
        // has no data. Otherwise the file's Uri is the picked data.
        Uri w_output = m_request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (w_output != null) {
            try (OutputStream w_out = m_app.getContentResolver().openOutputStream(w_output)) {
                Files.copy(p_file.toPath(), w_out);
            }
        } else {
            w_data.setData(Uri.fromFile(p_file.getAbsoluteFile()));
        }
        // The requester gets RESULT_OK; clearing m_request makes a second pick fail until another
        // request leaves the app.
        shadowOf(m_requester).callOnActivityResult(m_request.requestCode, Activity.RESULT_OK, w_data);
        m_request = null;
    }

    /** Prints the top activity, any open dialog or popup, each visible view's id name and text, and a PNG of the screen. */
    public void show() throws Exception {
        m_out.println("activity: " + (top() == null ? "(none)" : top().getClass().getSimpleName()));
        List<View> w_windows = windows();
        // The lowest window is the screen; every window above it is labelled as a dialog or a
        // popup.
        View w_screen = w_windows.isEmpty() ? null : w_windows.get(0);
        for (View w_root : w_windows) {
            String w_strKind = null;
            for (Dialog w_dialog : ShadowDialog.getShownDialogs()) {
                if (w_dialog.isShowing() && w_dialog.getWindow().peekDecorView() == w_root) {
                    w_strKind = "dialog: " + w_dialog.getClass().getName().replaceFirst(".*\\.", "");
                }
            }
            if (w_root != w_screen) {
                m_out.println(w_strKind == null ? "popup:" : w_strKind);
            }
            print(w_root, "  ");
        }
        if (w_screen != null) {
            // Each upper window is drawn centred over a 50% black veil (alpha 128) on a
            // screen-sized bitmap.
            Bitmap w_bmp = Bitmap.createBitmap(w_screen.getWidth(), w_screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas w_canvas = new Canvas(w_bmp);
            for (View w_root : w_windows) {
                w_canvas.save();
                if (w_root != w_screen) {
                    w_canvas.drawColor(Color.argb(128, 0, 0, 0));
                    w_canvas.translate((w_screen.getWidth() - w_root.getWidth()) / 2f, (w_screen.getHeight() - w_root.getHeight()) / 2f);
                }
                w_root.draw(w_canvas);
                w_canvas.restore();
            }
            File w_file;
            do {
                // Files are named "<talk.device.id>-N.png" under talk.shots, skipping names
                // already taken, so earlier shots are kept.
                w_file = new File(System.getProperty("talk.shots", "/tmp/talk-shots"), System.getProperty("talk.device.id", "device") + "-" + (++m_nShot) + ".png");
            } while (w_file.exists());
            w_file.getParentFile().mkdirs();
            try (FileOutputStream w_out = new FileOutputStream(w_file)) {
                w_bmp.compress(Bitmap.CompressFormat.PNG, 100, w_out);
            }
            m_out.println("screen: " + w_file);
        }
    }

    private void print(View p_view, String p_strIndent) {
        if (!p_view.isShown()) {
            return;
        }
        String w_strId = null;
        try {
            // A view's id name is printed when it resolves; a lookup that throws leaves the view
            // unnamed.
            w_strId = p_view.getId() == View.NO_ID ? null : p_view.getResources().getResourceEntryName(p_view.getId());
        } catch (Exception e) {
        }
        String w_strText = p_view instanceof TextView && ((TextView) p_view).getText().length() > 0 ? "\"" + ((TextView) p_view).getText().toString().replace("\n", "\\n") + "\"" : null;
        // An adapter view shows its item count in place of any text.
        if (p_view instanceof AdapterView && ((AdapterView<?>) p_view).getAdapter() != null) {
            w_strText = ((AdapterView<?>) p_view).getAdapter().getCount() + " items";
        }
        // A line is printed only for a view with an id name or text; children are indented one
        // step further only under a printed line.
        boolean w_bLine = w_strId != null || w_strText != null;
        if (w_bLine) {
            m_out.println(p_strIndent + (w_strId == null ? "-" : w_strId) + (w_strText == null ? "" : " " + w_strText)
                    + (p_view.isSelected() ? " [selected]" : "") + (!p_view.isEnabled() ? " [disabled]" : ""));
        }
        if (p_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) p_view).getChildCount(); i++) {
                print(((ViewGroup) p_view).getChildAt(i), w_bLine ? p_strIndent + "  " : p_strIndent);
            }
        }
    }
}

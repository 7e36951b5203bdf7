/*
 * Keeps one instance per listener in a static map. Adding a listener hooks a global layout
 * listener onto the activity's content view. On each layout pass the hidden share of the window is
 * measured, and the listener is called only when the visibility changes.
 */
package com.dalvolor.talk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Tells listeners when the soft keyboard opens or closes over an activity: the activity's
 * visible frame shrinking by more than 15% of its root height counts as the keyboard shown.
 */
public class SoftKeyboardUtil implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean p_bVisible, Rect p_rect);
    }

    /**
     * Keyed by listener, so the same listener cannot be registered twice at once.
     */
    private static final HashMap<SoftKeyboardToggleListener, SoftKeyboardUtil> g_mapListeners =
            new HashMap<SoftKeyboardToggleListener, SoftKeyboardUtil>();

    private final View m_rootView;
    private SoftKeyboardToggleListener m_listener;
    /**
     * Null until the first layout, so the first pass always reports.
     */
    private Boolean m_bLastVisible = null;

    private SoftKeyboardUtil(Activity p_activity, SoftKeyboardToggleListener p_listener) {
        m_listener = p_listener;
        m_rootView = p_activity.getWindow().getDecorView().findViewById(android.R.id.content);
        m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect w_rect = new Rect();
        m_rootView.getWindowVisibleDisplayFrame(w_rect);
        int w_nRootHeight = m_rootView.getRootView().getHeight();
        // Root 2000 high, visible frame 1200: 800 > 300, so the keyboard counts as shown.
        boolean w_bVisible = w_nRootHeight - w_rect.height() > w_nRootHeight * 0.15f;
        // Unboxes m_bLastVisible; the null check first avoids a NullPointerException.
        if (m_listener != null && (m_bLastVisible == null || m_bLastVisible != w_bVisible)) {
            m_bLastVisible = w_bVisible;
            m_listener.onToggleSoftKeyboard(w_bVisible, w_rect);
        }
    }

    private void remove() {
        // Cleared so a layout pass already queued does not call the listener.
        m_listener = null;
        m_rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity p_activity, SoftKeyboardToggleListener p_listener) {
        // Drops an earlier registration of this listener, so it is not called twice.
        removeKeyboardToggleListener(p_listener);
        g_mapListeners.put(p_listener, new SoftKeyboardUtil(p_activity, p_listener));
    }

    public static void removeKeyboardToggleListener(SoftKeyboardToggleListener p_listener) {
        SoftKeyboardUtil w_util = g_mapListeners.remove(p_listener);
        if (w_util != null)
            w_util.remove();
    }
}

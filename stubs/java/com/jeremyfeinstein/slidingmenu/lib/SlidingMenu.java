// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a side menu that attaches to an
// activity. attachToActivity moves the activity's content into this view; the menu lies under the
// content on the chosen side, and toggle slides the content aside to show it (fading the menu in
// by the fade degree) or back to hide it. While the menu shows, a tap on the content still in view
// closes it. Swiping is not offered (the app sets TOUCHMODE_NONE).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_CONTENT = 1;

    private static final int SLIDE_DURATION_MS = 250;

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout m_vBehind;
    private final AboveView m_vAbove;
    private int m_nMode = LEFT;
    private float m_fFadeDegree = 0f;
    private int m_nBehindOffset = 0;
    private boolean m_bMenuShowing = false;
    private OnCloseListener m_closeListener = null;

    public SlidingMenu(Context p_context) {
        super(p_context);
        m_vBehind = new FrameLayout(p_context);
        m_vBehind.setVisibility(View.INVISIBLE);
        m_vAbove = new AboveView(p_context);
        addView(m_vBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(m_vAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateBehindLayout();
    }

    public void setMode(int p_nMode) {
        m_nMode = p_nMode;
        updateBehindLayout();
    }

    /** Only TOUCHMODE_NONE is offered: no swipe opens the menu, toggle does. */
    public void setTouchModeAbove(int p_nTouchMode) {
    }

    /** 0: the menu never fades; 1: it fades from fully clear while it slides in. */
    public void setFadeDegree(float p_fFadeDegree) {
        m_fFadeDegree = p_fFadeDegree;
    }

    /** The width of content left in view while the menu shows. */
    public void setBehindOffset(int p_nOffset) {
        m_nBehindOffset = p_nOffset;
        updateBehindLayout();
    }

    public void setOnCloseListener(OnCloseListener p_listener) {
        m_closeListener = p_listener;
    }

    public void setMenu(int p_nLayoutResId) {
        m_vBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(p_nLayoutResId, m_vBehind, true);
    }

    /** Moves the views of the activity's content frame into this menu's content layer. */
    public void attachToActivity(Activity p_activity, int p_nSlideStyle) {
        ViewGroup w_vgContent = (ViewGroup) p_activity.findViewById(android.R.id.content);
        while (w_vgContent.getChildCount() > 0) {
            View w_child = w_vgContent.getChildAt(0);
            ViewGroup.LayoutParams w_params = w_child.getLayoutParams();
            w_vgContent.removeViewAt(0);
            m_vAbove.addView(w_child, w_params);
        }
        w_vgContent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return m_bMenuShowing;
    }

    public void toggle() {
        if (m_bMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        m_bMenuShowing = true;
        m_vAbove.animate().cancel();
        m_vBehind.animate().cancel();
        m_vBehind.setAlpha(1f - m_fFadeDegree);
        m_vBehind.setVisibility(View.VISIBLE);
        m_vBehind.animate().alpha(1f).setDuration(SLIDE_DURATION_MS).start();
        m_vAbove.animate().translationX(menuShownTranslation()).setDuration(SLIDE_DURATION_MS).start();
    }

    private void showContent() {
        m_bMenuShowing = false;
        m_vAbove.animate().cancel();
        m_vBehind.animate().cancel();
        m_vBehind.animate().alpha(1f - m_fFadeDegree).setDuration(SLIDE_DURATION_MS).start();
        m_vAbove.animate().translationX(0f).setDuration(SLIDE_DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                m_vBehind.setVisibility(View.INVISIBLE);
                if (m_closeListener != null) {
                    m_closeListener.onClose();
                }
            }
        }).start();
    }

    private float menuShownTranslation() {
        int w_nMenuWidth = Math.max(0, getWidth() - m_nBehindOffset);
        return m_nMode == RIGHT ? -w_nMenuWidth : w_nMenuWidth;
    }

    private void updateBehindLayout() {
        LayoutParams w_params = (LayoutParams) m_vBehind.getLayoutParams();
        w_params.leftMargin = m_nMode == RIGHT ? m_nBehindOffset : 0;
        w_params.rightMargin = m_nMode == RIGHT ? 0 : m_nBehindOffset;
        m_vBehind.setLayoutParams(w_params);
    }

    @Override
    protected void onSizeChanged(int p_nWidth, int p_nHeight, int p_nOldWidth, int p_nOldHeight) {
        super.onSizeChanged(p_nWidth, p_nHeight, p_nOldWidth, p_nOldHeight);
        if (m_bMenuShowing) {
            m_vAbove.animate().cancel();
            m_vAbove.setTranslationX(menuShownTranslation());
        }
    }

    /** The content layer: while the menu shows, it takes touches and a tap on it closes the menu. */
    private class AboveView extends FrameLayout {

        AboveView(Context p_context) {
            super(p_context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent p_event) {
            return m_bMenuShowing || super.onInterceptTouchEvent(p_event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent p_event) {
            if (!m_bMenuShowing) {
                return super.onTouchEvent(p_event);
            }
            if (p_event.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
    }
}

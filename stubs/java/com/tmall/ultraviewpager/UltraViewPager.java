// Stand-in for UltraViewPager (com.tmall.ultraviewpager): a view around a support ViewPager that
// pages horizontally or vertically, can loop past its last page back to the first (infinite loop:
// the adapter's pages repeat) and turns the page by itself every given interval (auto-scroll),
// pausing while a finger is down.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class UltraViewPager extends RelativeLayout {

    public enum ScrollMode {
        HORIZONTAL,
        VERTICAL
    }

    /** How often the pages repeat in loop mode; the pager starts in the middle copy. */
    private static final int LOOP_COPIES = 400;

    private final InnerPager m_viewPager;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private PagerAdapter m_adapter = null;
    private boolean m_bInfiniteLoop = false;
    private int m_nAutoScrollMs = 0;
    private boolean m_bTouching = false;

    private final Runnable m_autoScroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter w_adapter = m_viewPager.getAdapter();
            if (!m_bTouching && w_adapter != null && w_adapter.getCount() > 1) {
                int w_nNext = m_viewPager.getCurrentItem() + 1;
                if (w_nNext >= w_adapter.getCount()) {
                    m_viewPager.setCurrentItem(m_bInfiniteLoop ? startPosition() : 0, false);
                } else {
                    m_viewPager.setCurrentItem(w_nNext, true);
                }
            }
            scheduleAutoScroll();
        }
    };

    public UltraViewPager(Context p_context) {
        this(p_context, null);
    }

    public UltraViewPager(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
        m_viewPager = new InnerPager(p_context);
        m_viewPager.setId(View.generateViewId());
        addView(m_viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollMode(ScrollMode p_mode) {
        m_viewPager.setVertical(p_mode == ScrollMode.VERTICAL);
    }

    public void setAdapter(PagerAdapter p_adapter) {
        m_adapter = p_adapter;
        if (m_viewPager.getAdapter() != null) {
            ((LoopAdapter) m_viewPager.getAdapter()).release();
        }
        m_viewPager.setAdapter(p_adapter == null ? null : new LoopAdapter(p_adapter));
        if (m_bInfiniteLoop && p_adapter != null) {
            m_viewPager.setCurrentItem(startPosition(), false);
        }
    }

    public void setInfiniteLoop(boolean p_bInfiniteLoop) {
        if (m_bInfiniteLoop != p_bInfiniteLoop) {
            m_bInfiniteLoop = p_bInfiniteLoop;
            setAdapter(m_adapter);
        }
    }

    /** Turns to the next page every p_nIntervalMs while the view is attached. */
    public void setAutoScroll(int p_nIntervalMs) {
        m_nAutoScrollMs = p_nIntervalMs;
        scheduleAutoScroll();
    }

    private void scheduleAutoScroll() {
        m_handler.removeCallbacks(m_autoScroll);
        if (m_nAutoScrollMs > 0 && isAttachedToWindow()) {
            m_handler.postDelayed(m_autoScroll, m_nAutoScrollMs);
        }
    }

    private int startPosition() {
        int w_nCount = m_adapter == null ? 0 : m_adapter.getCount();
        return w_nCount > 1 ? w_nCount * (LOOP_COPIES / 2) : 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        m_handler.removeCallbacks(m_autoScroll);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent p_event) {
        int w_nAction = p_event.getActionMasked();
        if (w_nAction == MotionEvent.ACTION_DOWN) {
            m_bTouching = true;
        } else if (w_nAction == MotionEvent.ACTION_UP || w_nAction == MotionEvent.ACTION_CANCEL) {
            m_bTouching = false;
            scheduleAutoScroll();
        }
        return super.dispatchTouchEvent(p_event);
    }

    /** Shows the app's adapter; in loop mode its pages repeat LOOP_COPIES times. */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter m_inner;
        private final DataSetObserver m_observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter p_inner) {
            m_inner = p_inner;
            m_inner.registerDataSetObserver(m_observer);
        }

        void release() {
            m_inner.unregisterDataSetObserver(m_observer);
        }

        private int realPosition(int p_nPosition) {
            int w_nCount = m_inner.getCount();
            return w_nCount == 0 ? 0 : p_nPosition % w_nCount;
        }

        @Override
        public int getCount() {
            int w_nCount = m_inner.getCount();
            return m_bInfiniteLoop && w_nCount > 1 ? w_nCount * LOOP_COPIES : w_nCount;
        }

        @Override
        public Object instantiateItem(ViewGroup p_container, int p_nPosition) {
            return m_inner.instantiateItem(p_container, realPosition(p_nPosition));
        }

        @Override
        public void destroyItem(ViewGroup p_container, int p_nPosition, Object p_object) {
            m_inner.destroyItem(p_container, realPosition(p_nPosition), p_object);
        }

        @Override
        public boolean isViewFromObject(View p_view, Object p_object) {
            return m_inner.isViewFromObject(p_view, p_object);
        }

        @Override
        public int getItemPosition(Object p_object) {
            return m_inner.getItemPosition(p_object);
        }

        @Override
        public void startUpdate(ViewGroup p_container) {
            m_inner.startUpdate(p_container);
        }

        @Override
        public void finishUpdate(ViewGroup p_container) {
            m_inner.finishUpdate(p_container);
        }

        @Override
        public void setPrimaryItem(ViewGroup p_container, int p_nPosition, Object p_object) {
            m_inner.setPrimaryItem(p_container, realPosition(p_nPosition), p_object);
        }
    }

    /** The ViewPager inside; in vertical mode its pages are stacked top to bottom and a vertical
     * drag turns them. */
    private static class InnerPager extends ViewPager {
        private boolean m_bVertical = false;

        InnerPager(Context p_context) {
            super(p_context);
        }

        void setVertical(boolean p_bVertical) {
            m_bVertical = p_bVertical;
            if (p_bVertical) {
                setOverScrollMode(OVER_SCROLL_NEVER);
                setPageTransformer(false, new PageTransformer() {
                    @Override
                    public void transformPage(View p_page, float p_fPosition) {
                        // Undo the horizontal offset and move the page by its height instead.
                        p_page.setTranslationX(p_page.getWidth() * -p_fPosition);
                        p_page.setTranslationY(p_page.getHeight() * p_fPosition);
                    }
                });
            } else {
                setPageTransformer(false, null);
            }
        }

        /** Hands the pager a vertical drag as a horizontal one. */
        private MotionEvent swapXY(MotionEvent p_event) {
            float w_fWidth = getWidth();
            float w_fHeight = getHeight();
            if (w_fWidth > 0 && w_fHeight > 0) {
                float w_fX = p_event.getY() / w_fHeight * w_fWidth;
                float w_fY = p_event.getX() / w_fWidth * w_fHeight;
                p_event.setLocation(w_fX, w_fY);
            }
            return p_event;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent p_event) {
            if (!m_bVertical) {
                return super.onInterceptTouchEvent(p_event);
            }
            boolean w_bIntercept = super.onInterceptTouchEvent(swapXY(p_event));
            swapXY(p_event);
            return w_bIntercept;
        }

        @Override
        public boolean onTouchEvent(MotionEvent p_event) {
            if (!m_bVertical) {
                return super.onTouchEvent(p_event);
            }
            return super.onTouchEvent(swapXY(p_event));
        }
    }
}

// Stand-in for the pull-to-refresh library's SwipeRefreshHelper (com.chanven.lib.cptr.loadmore):
// over a support SwipeRefreshLayout, it reports a pull as onfresh, and watches the list inside the
// layout: when load-more is enabled and the list shows its last item, it reports loadMore once,
// until the caller says the page came in (loadMoreComplete).
package com.chanven.lib.cptr.loadmore;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class SwipeRefreshHelper {

    public interface OnSwipeRefreshListener {
        void onfresh();
    }

    private final SwipeRefreshLayout m_layout;
    private OnSwipeRefreshListener m_refreshListener = null;
    private OnLoadMoreListener m_loadMoreListener = null;
    private boolean m_bLoadMoreEnable = false;
    private boolean m_bLoadingMore = false;

    public SwipeRefreshHelper(SwipeRefreshLayout p_layout) {
        m_layout = p_layout;
        m_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (m_refreshListener != null) {
                    m_refreshListener.onfresh();
                } else {
                    m_layout.setRefreshing(false);
                }
            }
        });
        AbsListView w_list = findList(m_layout);
        if (w_list != null) {
            w_list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView p_view, int p_nScrollState) {
                }

                @Override
                public void onScroll(AbsListView p_view, int p_nFirstVisible, int p_nVisibleCount, int p_nTotalCount) {
                    if (p_nTotalCount > 0 && p_nFirstVisible + p_nVisibleCount >= p_nTotalCount) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    private static AbsListView findList(ViewGroup p_group) {
        for (int i = 0; i < p_group.getChildCount(); i++) {
            View w_child = p_group.getChildAt(i);
            if (w_child instanceof AbsListView) {
                return (AbsListView) w_child;
            }
            if (w_child instanceof ViewGroup) {
                AbsListView w_list = findList((ViewGroup) w_child);
                if (w_list != null) {
                    return w_list;
                }
            }
        }
        return null;
    }

    private void startLoadMore() {
        if (m_bLoadMoreEnable && !m_bLoadingMore && !m_layout.isRefreshing() && m_loadMoreListener != null) {
            m_bLoadingMore = true;
            m_loadMoreListener.loadMore();
        }
    }

    public void setOnSwipeRefreshListener(OnSwipeRefreshListener p_listener) {
        m_refreshListener = p_listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener p_listener) {
        m_loadMoreListener = p_listener;
    }

    /** Ends the pull's spinner. */
    public void refreshComplete() {
        m_layout.setRefreshing(false);
    }

    public boolean isLoadingMore() {
        return m_bLoadingMore;
    }

    /** The page asked for by loadMore came in; p_bHasMore tells whether another may follow. */
    public void loadMoreComplete(boolean p_bHasMore) {
        m_bLoadingMore = false;
        m_bLoadMoreEnable = p_bHasMore;
    }

    public void setLoadMoreEnable(boolean p_bEnable) {
        m_bLoadMoreEnable = p_bEnable;
    }
}

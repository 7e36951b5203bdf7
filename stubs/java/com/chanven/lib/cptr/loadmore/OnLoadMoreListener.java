// Stand-in for the pull-to-refresh library's OnLoadMoreListener (com.chanven.lib.cptr.loadmore):
// told when the list has been scrolled to its end and the next page should be loaded.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}

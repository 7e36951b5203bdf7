// Stand-in for the pull-to-refresh library's GridViewWithHeaderAndFooter
// (com.chanven.lib.cptr.loadmore): the app adds no header or footer to it, so it is a plain
// GridView that layouts can name.
package com.chanven.lib.cptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context p_context) {
        super(p_context);
    }

    public GridViewWithHeaderAndFooter(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
    }
}

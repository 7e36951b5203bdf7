// Stand-in for it.sephiroth's HListView (a horizontal list): the app only declares a field of this
// type and never shows one, so it is a plain ListView that layouts can name.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HListView extends ListView {

    public HListView(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
    }
}

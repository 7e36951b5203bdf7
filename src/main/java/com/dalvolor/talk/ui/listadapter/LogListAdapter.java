package com.dalvolor.talk.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvolor.talk.R;
import com.dalvolor.talk.data.LogInfo;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;

/**
 * List rows for log entries, showing date, content and a signed value coloured by its sign.
 */
public class LogListAdapter extends BaseAdapter {
    private Context m_context = null;
    private ArrayList<LogInfo> m_arrLogInfo = null;
    private LayoutInflater m_layoutInflater = null;

    public LogListAdapter(Context p_context, ArrayList<LogInfo> p_arrLogInfo) {
        m_context = p_context;
        m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, so the caller's changes appear only after
        // notifyDataSetChanged().
        m_arrLogInfo = p_arrLogInfo;
    }

    /**
     * See also {@link Adapter#getCount()}.
     */
    @Override
    public int getCount() {
        return m_arrLogInfo.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return m_arrLogInfo.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
     * layout file.
     * <p>
     * When an item in the data set has already been displayed, identified by a non-null convertView,
     * this method can be called with convertView being the previously created View for that item.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = m_layoutInflater.inflate(R.layout.item_pc_log, parent, false);
        }

        // position comes from ListView and is assumed to be within getCount(), which reads the
        // same list.
        LogInfo w_LogInfo = m_arrLogInfo.get(position);

        TextView w_Date = convertView.findViewById(R.id.logitem_txt_date);
        TextView w_Content = convertView.findViewById(R.id.logitem_txt_content);
        TextView w_Value = convertView.findViewById(R.id.logitem_txt_value);
        w_Date.setText(Util.convertDateFormat(w_LogInfo.date));
        w_Content.setText(w_LogInfo.content);
        // "%,d" adds grouping separators for the default locale, e.g. 1234567 becomes "1,234,567"
        // and -500 stays "-500".
        w_Value.setText(String.format("%,d", w_LogInfo.value));
        // Zero counts as non-negative and is shown in blue. Both branches set a colour because a
        // recycled row keeps the last one applied.
        if (w_LogInfo.value >= 0) {
            w_Value.setTextColor(m_context.getResources().getColor(R.color.text_blue_color));
        } else {
            w_Value.setTextColor(m_context.getResources().getColor(R.color.text_red_color_1));
        }

        return convertView;
    }
}

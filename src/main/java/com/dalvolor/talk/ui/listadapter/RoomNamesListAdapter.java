/*
 * Feeds room name strings to a Spinner. The closed spinner uses the centered spinner_center_item
 * layout, and the open list uses the platform simple_spinner_dropdown_item. Dropdown rows whose
 * name contains "50명" or "51명" are drawn red and all others black. getData hands back the same
 * list the constructor received.
 */
package com.dalvolor.talk.ui.listadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

import java.util.ArrayList;
import java.util.List;

public class RoomNamesListAdapter implements SpinnerAdapter {

	private MilktalkApplication m_app;
	private LayoutInflater m_layoutInflater;
	/**
	 * The caller's list itself; positions index straight into it.
	 */
	private ArrayList<String> m_lstRoomNames;

	public RoomNamesListAdapter(Context p_context, ArrayList<String> p_lstRoomNames) {
		m_app = ((MilktalkApplication) p_context.getApplicationContext());
		m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_lstRoomNames = p_lstRoomNames;
	}

	@Override
	public int getCount() {
		return m_lstRoomNames.size();
	}

	@Override
	public Object getItem(int position) {
		return m_lstRoomNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View w_rowView;
		if (convertView == null)
			w_rowView = m_layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		else
			w_rowView = convertView;

		String w_strRoomName = m_lstRoomNames.get(position);

		// The root of simple_spinner_dropdown_item is a TextView, so the row view is cast directly
		// with no lookup.
		TextView w_txtRoomName = (TextView) w_rowView;
		w_txtRoomName.setText(w_strRoomName);

		// The color is set on both branches because a recycled view keeps whatever color it last
		// had.
		if (w_strRoomName.contains("50명") || w_strRoomName.contains("51명"))
			w_txtRoomName.setTextColor(Color.RED);
		else
			w_txtRoomName.setTextColor(Color.BLACK);

		return w_rowView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getItemViewType(int position) {
		// With a single view type, any convertView can be reused for any position.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View w_rowView;
		if (convertView == null)
			w_rowView = m_layoutInflater.inflate(R.layout.spinner_center_item, parent, false);
		else
			w_rowView = convertView;

		String w_strRoomName = m_lstRoomNames.get(position);

		// The closed view finds its text by the txt_room_name id inside spinner_center_item.
		TextView w_txtRoomName = (TextView) w_rowView.findViewById(R.id.txt_room_name);
		w_txtRoomName.setText(w_strRoomName);

		return w_rowView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Returns the list itself, so changes made through it change what the adapter shows.
	 */
	public List<? extends String> getData() {
		return m_lstRoomNames;
	}
}

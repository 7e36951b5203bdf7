package com.dalvolor.talk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvolor.talk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows offset rows above and below the selected row, snaps to a whole row
 * when a scroll ends and marks the selected row with two lines and its own text colour.
 * setSeletion and getSeletedIndex count from 0 over the items given to setItems.
 */
public class WheelView extends ScrollView {

	private static final int CHECK_DELAY_MS = 50;

	private LinearLayout m_llItems;

	// The items with offset empty rows before and after, so the first and last item can reach
	// the middle row.
	private List<String> m_lstItems = new ArrayList<String>();

	private int m_nOffset = 1;
	private int m_nDisplayCount = 3;

	// Index in m_lstItems of the middle row, so it includes the leading empty rows.
	private int m_nSelectedIndex = 1;

	private int m_nItemHeight = 0;
	private int m_nInitialY;

	private Paint m_paintLine;

	private Runnable m_runScrollCheck;

	public WheelView(Context p_context) {
		super(p_context);
		init(p_context);
	}

	public WheelView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
		init(p_context);
	}

	public WheelView(Context p_context, AttributeSet p_attrs, int p_nDefStyle) {
		super(p_context, p_attrs, p_nDefStyle);
		init(p_context);
	}

	private void init(Context p_context) {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);

		m_llItems = new LinearLayout(p_context);
		m_llItems.setOrientation(LinearLayout.VERTICAL);
		addView(m_llItems);

		m_paintLine = new Paint();
		m_paintLine.setColor(getResources().getColor(R.color.wheel_view_line));
		m_paintLine.setStrokeWidth(dip2px(1));

		// Runs until the scroll position stops changing, then snaps to the nearest row.
		m_runScrollCheck = new Runnable() {
			@Override
			public void run() {
				if (m_nItemHeight == 0)
					return;
				int w_nNewY = getScrollY();
				if (m_nInitialY - w_nNewY == 0) {
					final int w_nRemainder = m_nInitialY % m_nItemHeight;
					final int w_nDivided = m_nInitialY / m_nItemHeight;
					if (w_nRemainder == 0) {
						m_nSelectedIndex = w_nDivided + m_nOffset;
					} else if (w_nRemainder > m_nItemHeight / 2) {
						m_nSelectedIndex = w_nDivided + m_nOffset + 1;
						post(new Runnable() {
							@Override
							public void run() {
								smoothScrollTo(0, m_nInitialY - w_nRemainder + m_nItemHeight);
							}
						});
					} else {
						m_nSelectedIndex = w_nDivided + m_nOffset;
						post(new Runnable() {
							@Override
							public void run() {
								smoothScrollTo(0, m_nInitialY - w_nRemainder);
							}
						});
					}
					refreshItemView(m_nSelectedIndex * m_nItemHeight - m_nOffset * m_nItemHeight);
				} else {
					m_nInitialY = getScrollY();
					postDelayed(m_runScrollCheck, CHECK_DELAY_MS);
				}
			}
		};
	}

	/** Number of rows shown above and below the selected row; call before setItems. */
	public void setOffset(int p_nOffset) {
		m_nOffset = p_nOffset;
	}

	public void setItems(List<String> p_lstItems) {
		m_lstItems.clear();
		m_lstItems.addAll(p_lstItems);
		for (int i = 0; i < m_nOffset; i++) {
			m_lstItems.add(0, "");
			m_lstItems.add("");
		}
		m_nDisplayCount = m_nOffset * 2 + 1;

		m_llItems.removeAllViews();
		for (String w_strItem : m_lstItems) {
			m_llItems.addView(createItemView(w_strItem));
		}

		// The wheel is exactly as tall as its visible rows.
		ViewGroup.LayoutParams w_params = getLayoutParams();
		if (w_params != null) {
			w_params.height = m_nItemHeight * m_nDisplayCount;
			setLayoutParams(w_params);
		}
		m_nSelectedIndex = m_nOffset;
		refreshItemView(0);
	}

	/** Selects item p_nPosition (0-based) and puts it in the middle row at once. */
	public void setSeletion(int p_nPosition) {
		final int w_nPosition = p_nPosition;
		m_nSelectedIndex = p_nPosition + m_nOffset;
		// Posted so that it runs once the items are laid out and the scroll range is known.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, w_nPosition * m_nItemHeight);
			}
		});
		refreshItemView(w_nPosition * m_nItemHeight);
	}

	public String getSeletedItem() {
		if (m_nSelectedIndex < 0 || m_nSelectedIndex >= m_lstItems.size())
			return "";
		return m_lstItems.get(m_nSelectedIndex);
	}

	/** 0-based index of the selected item among those given to setItems. */
	public int getSeletedIndex() {
		return m_nSelectedIndex - m_nOffset;
	}

	private TextView createItemView(String p_strItem) {
		TextView w_tvItem = new TextView(getContext());
		w_tvItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		w_tvItem.setSingleLine(true);
		w_tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		w_tvItem.setText(p_strItem);
		w_tvItem.setGravity(Gravity.CENTER);
		int w_nPadding = dip2px(8);
		w_tvItem.setPadding(w_nPadding, w_nPadding, w_nPadding, w_nPadding);
		if (m_nItemHeight == 0) {
			w_tvItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			m_nItemHeight = w_tvItem.getMeasuredHeight();
		}
		return w_tvItem;
	}

	// Colours the row in the middle of the visible window at scroll position p_nY.
	private void refreshItemView(int p_nY) {
		if (m_nItemHeight == 0)
			return;
		int w_nPosition = p_nY / m_nItemHeight + m_nOffset;
		int w_nRemainder = p_nY % m_nItemHeight;
		if (w_nRemainder > m_nItemHeight / 2)
			w_nPosition++;

		int w_nCount = m_llItems.getChildCount();
		for (int i = 0; i < w_nCount; i++) {
			TextView w_tvItem = (TextView) m_llItems.getChildAt(i);
			w_tvItem.setTextColor(getResources().getColor(i == w_nPosition ? R.color.wheel_view_text_selected : R.color.wheel_view_text_normal));
		}
	}

	@Override
	protected void onScrollChanged(int p_nLeft, int p_nTop, int p_nOldLeft, int p_nOldTop) {
		super.onScrollChanged(p_nLeft, p_nTop, p_nOldLeft, p_nOldTop);
		refreshItemView(p_nTop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent p_event) {
		if (p_event.getAction() == MotionEvent.ACTION_UP) {
			m_nInitialY = getScrollY();
			removeCallbacks(m_runScrollCheck);
			postDelayed(m_runScrollCheck, CHECK_DELAY_MS);
		}
		return super.onTouchEvent(p_event);
	}

	@Override
	public void fling(int p_nVelocityY) {
		// A third of the platform speed keeps a flick from skipping most of a short list.
		super.fling(p_nVelocityY / 3);
	}

	@Override
	public void draw(Canvas p_canvas) {
		super.draw(p_canvas);
		if (m_nItemHeight == 0)
			return;
		// The lines stay at the middle row while the content scrolls under them.
		float w_fTop = getScrollY() + m_nItemHeight * m_nOffset;
		float w_fBottom = getScrollY() + m_nItemHeight * (m_nOffset + 1);
		p_canvas.drawLine(0, w_fTop, getWidth(), w_fTop, m_paintLine);
		p_canvas.drawLine(0, w_fBottom, getWidth(), w_fBottom, m_paintLine);
	}

	private int dip2px(float p_fDp) {
		return (int) (p_fDp * getResources().getDisplayMetrics().density + 0.5f);
	}
}

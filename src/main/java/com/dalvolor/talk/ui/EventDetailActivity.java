package com.dalvolor.talk.ui;

import com.dalvolor.talk.data.EventInfo;
import com.dalvolor.talk.util.Util;

/**
 * One event in full on the notice detail screen: title, period, detail image and text. The event
 * comes in the extra "event_info".
 */
public class EventDetailActivity extends GongjiDetailActivity {

	@Override
	protected void showContent()
	{
		EventInfo w_eventInfo = (EventInfo) getIntent().getSerializableExtra("event_info");
		if (w_eventInfo == null)
			return;

		// The same period text as the event list row; the detail image, not the list's small one.
		setContent(w_eventInfo.title,
				String.format("기간  |  %s ~ %s",
						Util.getDateExpression1(w_eventInfo.StartDate),
						Util.getDateExpression1(w_eventInfo.EndDate)),
				w_eventInfo.content,
				w_eventInfo.ImageDetailUrl);
	}
}

/*
 * Shows a list of strings in a dimmed, translucent dialog and reports the user's choice through
 * the listener. The list given to setListData is kept in m_lstToken, and onCreate wraps that same
 * list in an adapter when the dialog is first built. A tap on a row is handled in onCreate's item
 * listener. The cancel text is handled in onClick, which calls onCancel.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvolor.talk.R;

import java.util.ArrayList;

/**
 * List of mottos to pick from; a tap on one closes the dialog and hands its text to onDone.
 * setListData must be called before show.
 */
public class TokenSelectDialog extends Dialog implements View.OnClickListener{

	private TokenSelectDialogListener m_listener = null;

	private Activity m_activity = null;

	private ListView m_lvToken;

	/**
	 * Starts empty, so a dialog shown without setListData shows no rows instead of failing.
	 */
	private ArrayList<String> m_lstToken = new ArrayList<String>();

	public interface TokenSelectDialogListener{
		public void onDone(String token);
		public void onCancel();
	}

	/**
	 * context must be an Activity; the cast throws ClassCastException otherwise.
	 */
	public TokenSelectDialog(Context context, TokenSelectDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
		m_activity = (Activity)context;
	}

	public void setListData(ArrayList<String> p_lstToken)
	{
		// Keeps the caller's list itself, not a copy; onCreate reads this field once to build the
		// adapter.
		m_lstToken = p_lstToken;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_token_select);

        m_lvToken = (ListView)findViewById(R.id.lv_token);
        m_lvToken.setAdapter(new ArrayAdapter<String>(m_activity, R.layout.item_token_select, R.id.tv_token, m_lstToken));
        m_lvToken.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before onDone runs. The row position indexes m_lstToken,
				// the list the adapter shows.
				dismiss();
				if( m_listener != null )
					m_listener.onDone(m_lstToken.get(position));
			}
		});

        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the cancel text is registered with this listener; any other id falls to default and
		// does nothing.
		case R.id.tv_cancel:
			dismiss();
			if( m_listener != null )
				m_listener.onCancel();
			break;
		default:
			break;
		}
	}
}

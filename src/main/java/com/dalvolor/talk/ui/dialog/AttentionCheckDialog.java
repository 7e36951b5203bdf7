package com.dalvolor.talk.ui.dialog;

import android.content.Context;

import com.dalvolor.talk.R;

/**
 * The daily check-in confirmation: ConfirmDialog with the check-in title and text. onOk runs after
 * the OK button has closed it.
 */
public class AttentionCheckDialog extends ConfirmDialog {

	public interface AttentionCheckDialogListener {
		public void onOk();
	}

	/**
	 * context must be an Activity, as for ConfirmDialog.
	 */
	public AttentionCheckDialog(Context context, final AttentionCheckDialogListener listener) {
		super(context,
				context.getString(R.string.attention_check_title),
				context.getString(R.string.attention_check_content),
				context.getString(R.string.ok),
				new ConfirmDialogListener() {
					@Override
					public void onOK() {
						if( listener != null )
							listener.onOk();
					}
				});
	}
}

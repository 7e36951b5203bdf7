/*
 * Shows an event popup with a close button and an optional checkbox, whose visibility the caller
 * picks at construction. Closing dismisses the popup and reports the checkbox's checked state to
 * the listener.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

public class PhotoEventDialog extends Dialog implements View.OnClickListener {
    public interface PhotoEventDialogListener {
        void onClose(boolean check);
    }

    private CheckBox chk_btn;
    private ImageButton ibClose;

    private PhotoEventDialogListener m_listener;
    private Activity m_activity;
    private boolean m_isCheckShow;

    public PhotoEventDialog(Context context, boolean isCheckShow, PhotoEventDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener = listener;
        // Requires an Activity context, or this cast throws ClassCastException.
        m_activity = (Activity) context ;
        m_isCheckShow = isCheckShow;
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_event_menu);
        MilktalkApplication applicationContext = (MilktalkApplication) getContext().getApplicationContext();
        chk_btn = (CheckBox) findViewById(R.id.chk_btn);
        // GONE removes the checkbox from the layout without destroying it, so it can still be read
        // on close.
        chk_btn.setVisibility(m_isCheckShow ? View.VISIBLE : View.GONE);
        ibClose = (ImageButton)findViewById(R.id.ibClose);
        ibClose.setOnClickListener(this);

    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            // The close button is the only view wired to this listener, so this is the only case.
            case R.id.ibClose:
                // Dismisses before reporting. The state is read even when the box is hidden, and
                // then the user could not have changed it from its layout default.
                this.dismiss();
                if( m_listener != null ) {
                    m_listener.onClose(chk_btn.isChecked());
                }
                break;
        }
    }

}

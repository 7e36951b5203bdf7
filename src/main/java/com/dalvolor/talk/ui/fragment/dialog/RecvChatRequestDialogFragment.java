/*
 * Shows a no-title popup for an incoming chat request, with a title, a message, an optional count
 * badge and two buttons whose clicks go to a listener given in newInstance. Callers reuse one
 * instance and call show(...) for each new request. The values are stored in fields first. Then,
 * depending on state, they are left for onCreateView while the add transaction is still queued,
 * written into the live views while the fragment is added, or the fragment is added to the
 * FragmentManager. onCreate clears the pending flag once the fragment is actually created.
 */
package com.dalvolor.talk.ui.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvolor.talk.R;

public class RecvChatRequestDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs when the queued add transaction executes, so later show calls stop being treated as
        // pending.
        m_bShowPending = false;
    }

    // Set once show() has committed the add transaction, until that transaction has run.
    private boolean m_bShowPending = false;

    /**
     * Set only through newInstance; it may stay null, and both click handlers check for that.
     */
    private OnRecvChatRequestDialog_ActionListener m_actionListener = null;

    private String m_strTitle;
    private String m_strContent;
    private int m_nRecvChatRequestCnt;

    /**
     * Kept as fields so show() can rewrite the texts without rebuilding the view.
     */
    private TextView m_txtCnt;
    private TextView m_txtTitle;
    private TextView m_txtContent;

    public static RecvChatRequestDialogFragment newInstance(OnRecvChatRequestDialog_ActionListener p_actionListener) {
        RecvChatRequestDialogFragment frag = new RecvChatRequestDialogFragment();
        frag.m_actionListener = p_actionListener;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View w_vwAlert = View.inflate(getActivity(), R.layout.alert_popup, null);
        // A transparent window background leaves only the popup layout's own shape visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_txtTitle = (TextView) w_vwAlert.findViewById(R.id.popup_title);
        m_txtContent = (TextView) w_vwAlert.findViewById(R.id.popup_content);
        m_txtCnt = (TextView) w_vwAlert.findViewById(R.id.cnt);

        m_txtTitle.setText(m_strTitle);
        m_txtContent.setText(m_strContent);
        // For example, a count of 3 shows "3", while 0 or less hides the badge (GONE, so it keeps
        // no space).
        if (m_nRecvChatRequestCnt > 0) {
            m_txtCnt.setVisibility(View.VISIBLE);
            m_txtCnt.setText(String.valueOf(m_nRecvChatRequestCnt));
        } else {
            m_txtCnt.setVisibility(View.GONE);
        }

        Button w_btnAccept = (Button) w_vwAlert.findViewById(R.id.btn_ok);
        Button w_btnRefuse = (Button) w_vwAlert.findViewById(R.id.btn_cancel);

        w_btnAccept.setText("수락");
        w_btnRefuse.setText("거절");
        w_btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_actionListener != null) {
                    m_actionListener.onRecvChatRequestDialog_Accept(RecvChatRequestDialogFragment.this);
                }
                // Accept closes the dialog after the listener has run.
                dismiss();
            }
        });
        w_btnRefuse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_actionListener != null) {
                    // Refuse does not dismiss here; closing is left to the listener, which
                    // receives this fragment.
                    m_actionListener.onRecvChatRequestDialog_Refuse(RecvChatRequestDialogFragment.this);
                }
            }
        });
        return w_vwAlert;
    }

    public void show(String p_strTitle, String p_strContent, int p_nRecvChatRequestCnt, FragmentManager p_fm) {
        m_strTitle = p_strTitle;
        m_strContent = p_strContent;
        m_nRecvChatRequestCnt = p_nRecvChatRequestCnt;

        if (m_bShowPending) {
            // The add is still queued; onCreateView applies the fields stored above.
        } else if (isVisible2()) {
            // Reached when the fragment is added and not hidden, so the views from onCreateView
            // are updated directly instead of adding a second instance.
            if (m_nRecvChatRequestCnt > 0) {
                m_txtCnt.setVisibility(View.VISIBLE);
                m_txtCnt.setText(String.valueOf(m_nRecvChatRequestCnt));
            } else {
                m_txtCnt.setVisibility(View.GONE);
            }

            m_txtTitle.setText(p_strTitle);
            m_txtContent.setText(p_strContent);
        }
        else {
            show(p_fm, "RecvChatRequestDialogFragment");
            // Set after show() because the commit runs later, and onCreate clears the flag when it
            // does.
            m_bShowPending = true;
        }
    }

    public boolean isVisible2() {
        // Unlike Fragment.isVisible, this does not check that the view is attached to a window.
        return isAdded() && !isDetached() && !isHidden();
    }

    public interface OnRecvChatRequestDialog_ActionListener {
        void onRecvChatRequestDialog_Accept(RecvChatRequestDialogFragment p_dlgFragment);

        void onRecvChatRequestDialog_Refuse(RecvChatRequestDialogFragment p_dlgFragment);
    }
}

/*
 * Shows a no-title popup with a title, a message, an OK button and an optional Cancel button,
 * reporting clicks to a listener set in newInstance. Each show(...) overload stores the texts and
 * options in fields and then adds the fragment. onCreateView reads those fields when the dialog
 * view is built, so they must be set before the add runs. An integer tag travels with the dialog
 * so that one listener can tell several dialogs apart.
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

public class VideoDelayDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private OnVideoDelayDialog_ActionListener m_actionListener = null;

    private String m_strTitle;
    private String m_strContent;
    /**
     * Read in onCreateView; when true, Cancel is set to GONE and takes no space.
     */
    private boolean m_bHideCancelButton = false;
    /**
     * Returned by getAlertDialogTag; it stays 0 unless the five-argument show sets it.
     */
    private int m_nTag = 0;

    public static VideoDelayDialogFragment newInstance(OnVideoDelayDialog_ActionListener p_actionListener) {
        VideoDelayDialogFragment frag = new VideoDelayDialogFragment();
        frag.m_actionListener = p_actionListener;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View w_vwAlert = View.inflate(getActivity(), R.layout.alert_popup, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView w_txtTitle = (TextView) w_vwAlert.findViewById(R.id.popup_title);
        TextView w_txtContent = (TextView) w_vwAlert.findViewById(R.id.popup_content);
        w_txtTitle.setText(m_strTitle);
        w_txtContent.setText(m_strContent);

        Button w_btnOk = (Button) w_vwAlert.findViewById(R.id.btn_ok);
        Button w_btnCancel = (Button) w_vwAlert.findViewById(R.id.btn_cancel);
        // For example, the three-argument show sets the flag to true, leaving only OK.
        w_btnCancel.setVisibility(m_bHideCancelButton ? View.GONE : View.VISIBLE);

        w_btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_actionListener != null) {
                    // Both buttons notify the listener first and dismiss afterwards, so the
                    // listener gets the fragment before it is closed.
                    m_actionListener.onVDelayDialog_Ok(VideoDelayDialogFragment.this);
                }
                dismiss();
            }
        });
        w_btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_actionListener != null) {
                    m_actionListener.onVDelayDialog_Cancel(VideoDelayDialogFragment.this);
                }
                dismiss();
            }
        });
        return w_vwAlert;
    }

    public void show(String p_strTitle, String p_strContent, FragmentManager p_fm) {
        m_strTitle = p_strTitle;
        m_strContent = p_strContent;
        // This overload always hides Cancel and keeps whatever tag was set before, which is 0 on a
        // fresh instance.
        m_bHideCancelButton = true;
        show(p_fm, "VideoDelayDialogFragment");
    }

    public void show(String p_strTitle, String p_strContent, boolean p_bHideCancelButton, int p_nTag, FragmentManager p_fm) {
        m_strTitle = p_strTitle;
        m_strContent = p_strContent;
        m_bHideCancelButton = p_bHideCancelButton;
        m_nTag = p_nTag;
        // Uses the same fragment tag string as the other overload.
        show(p_fm, "VideoDelayDialogFragment");
    }

    public int getAlertDialogTag() { return m_nTag; }

    public interface OnVideoDelayDialog_ActionListener {
        void onVDelayDialog_Ok(VideoDelayDialogFragment p_dlgFragment);

        void onVDelayDialog_Cancel(VideoDelayDialogFragment p_dlgFragment);
    }
}

/*
 * Builds a two-button alert popup from the alert_popup layout and reports which button was pressed
 * to an optional listener. A caller gets an instance from newInstance with the listener, then
 * calls one of the show overloads. These store the title, content, cancel-button flag and tag in
 * fields before handing the fragment to the FragmentManager, and onCreateView later reads those
 * fields to fill the view. Each button calls the listener first and then dismisses the dialog. A
 * tag of 2 also reveals the points row with the current user's points.
 */
package com.dalvolor.talk.ui.fragment.dialog;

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

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

public class AlertDialogFragment extends DialogFragment {
	/**************************************************************************************
	 * Variables.
	 **************************************************************************************/
	private String		m_strTitle;
	/**
	 * Title and body text. show sets them, and they are only read when onCreateView inflates the
	 * view.
	 */
	private String		m_strContent;
	
	/**
	 * Receives the Ok and Cancel callbacks. It may stay null, in which case the buttons only
	 * dismiss.
	 */
	private OnAlertDialog_ActionListener	m_actionListener;
	
	/**
	 * When true, onCreateView sets the cancel button to GONE so only the Ok button remains.
	 */
	private boolean						m_bHideCancelButton;
	
	/**
	 * Caller-chosen value that picks the layout variant in onCreateView. getAlertDialogTag returns
	 * it so a shared listener can tell dialogs apart. The four-argument show overload leaves it
	 * unchanged.
	 */
	private int							m_nTag;
	
	/**************************************************************************************
	 * Methods.
	 **************************************************************************************/
	/**
	 * @constructor
	 */
	public AlertDialogFragment() {
		m_actionListener = null;
		m_bHideCancelButton = false;
		m_nTag = 0;
	}
	
	/**
	 * @brief Generate and returns with AlertDialogFragment instance.
	 * @param p_actionListener
	 * @return The instance of AlertDialogFragment.
	 */
	public static AlertDialogFragment newInstance(OnAlertDialog_ActionListener p_actionListener) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.m_actionListener = p_actionListener;
		
		return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// requestFeature has to run before the dialog's content is installed. The transparent
    	// ColorDrawable (ARGB 0) lets the inflated layout draw its own frame instead of the
    	// default window background.
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    	
    	final View w_vwAlert = View.inflate(getActivity(), R.layout.alert_popup, null);
    	TextView w_txtTitle = (TextView) w_vwAlert.findViewById(R.id.popup_title);
    	TextView w_txtContent = (TextView) w_vwAlert.findViewById(R.id.popup_content);
    	
    	w_txtTitle.setText(m_strTitle);
    	w_txtContent.setText(m_strContent);
    	
    	Button w_btnOk = (Button) w_vwAlert.findViewById(R.id.btn_ok);
    	final Button w_btnCancel = (Button) w_vwAlert.findViewById(R.id.btn_cancel);
    	// GONE rather than INVISIBLE, so a hidden cancel button takes no space in the row.
    	w_btnCancel.setVisibility(m_bHideCancelButton ? View.GONE : View.VISIBLE);
    	
    	w_btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener gets this fragment, so it can call getAlertDialogTag to learn which
				// dialog answered before dismiss runs.
				if (m_actionListener != null)
					m_actionListener.onAlertDialog_Ok(AlertDialogFragment.this);
				
				dismiss();
			}
		});
    	
    	w_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_actionListener != null)
					m_actionListener.onAlertDialog_Cancel(AlertDialogFragment.this);
				
				dismiss();
			}
		});
    	
    	MilktalkApplication m_app = (MilktalkApplication)getActivity().getApplicationContext();
    	// Only tag 2 shows the ll_point row. Concatenating with an empty string turns Points into
    	// display text. Both branches set the same two button labels, so only the points row
    	// differs.
    	if (m_nTag == 2) {
    		w_vwAlert.findViewById(R.id.ll_point).setVisibility(View.VISIBLE);
    		TextView w_txtPoint = (TextView) w_vwAlert.findViewById(R.id.popup_point_info);
    		w_txtPoint.setText("" + m_app.getMe().Points);

    		w_btnOk.setText("예");
    		w_btnCancel.setText("아니요");
    	} else {
    		// Any other tag, including the default 0, hides the points row.
    		w_vwAlert.findViewById(R.id.ll_point).setVisibility(View.GONE);
    		w_btnOk.setText("예");
    		w_btnCancel.setText("아니요");
    	}
    	
    	return w_vwAlert;
    }
    
    /**
     * @brief Shows this dialog instance.
     * @param p_strTitle
     * @param p_strContent
     * @param p_fm
     */
    public void show(String p_strTitle, String p_strContent, FragmentManager p_fm) {
    	// The fields are assigned before show(fm, tag), so onCreateView sees them. This overload
    	// makes the cancel button visible again but keeps m_nTag from any earlier call.
    	m_strTitle = p_strTitle;
    	m_strContent = p_strContent;
    	m_bHideCancelButton = false;
    			
    	this.show(p_fm, "AlertDialogFragment");
    }
    
    /**
     * @brief Shows this dialog instance.
     * @param p_strTitle
     * @param p_strContent
     * @param p_bHideCancelButton
     * @param p_nTag
     * @param p_fm
     */
    public void show(String p_strTitle, String p_strContent, boolean p_bHideCancelButton,int p_nTag, FragmentManager p_fm) {
    	// All four display fields are set before the transaction is committed, so the view
    	// reflects these values.
    	m_strTitle = p_strTitle;
    	m_strContent = p_strContent;
    	m_bHideCancelButton = p_bHideCancelButton;
    	m_nTag = p_nTag;
    	this.show(p_fm, "AlertDialogFragment");
    }
    
    /**
     * Returns the tag passed to the five-argument show, or 0 if it was never set.
     */
    public int getAlertDialogTag() {
    	return m_nTag;
    }
    /**************************************************************************************
	 * AlertDialogFragment's Listener.
	 **************************************************************************************/
    
    public interface OnAlertDialog_ActionListener {
    	/**
    	 * Both callbacks receive the dialog itself. The fragment dismisses itself right after each
    	 * callback returns.
    	 */
    	public void onAlertDialog_Ok(AlertDialogFragment p_dialog);    	
    	public void onAlertDialog_Cancel(AlertDialogFragment p_dialog);
    }
}

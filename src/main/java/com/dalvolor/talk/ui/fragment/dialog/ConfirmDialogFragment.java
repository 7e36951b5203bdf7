/*
 * Shows a yes/no confirmation on the shared alert_popup layout and forwards the choice to an
 * optional listener. newInstance attaches the listener. A show overload then stores the title,
 * content, the m_chat flag and optionally new info text, and onCreateView builds the view from
 * those fields. When m_chat is true, the points line and the info line become visible. Each button
 * calls its listener method and then dismisses the dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

/**
 * Confirm dialog on the alert_popup layout. It adds a current-points line and an info line when
 * m_chat is true. A null title is tolerated by the title checks in onCreateView.
 */
public class ConfirmDialogFragment extends DialogFragment {
	/**************************************************************************************
	 * Variables.
	 **************************************************************************************/
	private String		m_strTitle;
	/**
	 * Body text for popup_content. show sets it, and it is read only in onCreateView.
	 */
	private String		m_strContent;
	
	/**
	 * Receives Ok and Cancel callbacks. When it is null, the buttons just dismiss.
	 */
	private OnConfirmDialog_ActionListener	m_actionListener;
	
	/**
	 * References to the two extra text lines. They are reassigned on every onCreateView.
	 */
	private TextView w_txtPoint;
	private TextView w_txtInfo;
	/**
	 * Text for the second extra line. It is shown only when m_chat is true.
	 */
	private String		m_strInfo;
	/**
	 * Decides whether the points and info lines are visible. It is false unless a show overload
	 * passes true.
	 */
	private boolean		m_chat;
	
	/**************************************************************************************
	 * Methods.
	 **************************************************************************************/
	/**
	 * @constructor
	 */
	public ConfirmDialogFragment() {
		m_actionListener = null;
		// Default info text. The four-argument show keeps it, and the five-argument show replaces
		// it.
		m_strInfo = "*1300P 이상만 신청 가능합니다.";
		m_chat = false;
	}
	
	/**
	 * @brief Generate and returns with ConfirmDialogFragment instance.
	 * @param p_actionListener
	 * @return The instance of ConfirmDialogFragment.
	 */
	public static ConfirmDialogFragment newInstance(OnConfirmDialog_ActionListener p_actionListener) {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.m_actionListener = p_actionListener;
		
		return fragment;
	}
	
	/**
	 * Row holding the points display. onCreateView hides it for the three deletion titles.
	 */
	private RelativeLayout ll_point;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    	
    	final View w_vwAlert = View.inflate(getActivity(), R.layout.alert_popup, null);
    	TextView w_txtTitle = (TextView) w_vwAlert.findViewById(R.id.popup_title);
    	TextView w_txtContent = (TextView) w_vwAlert.findViewById(R.id.popup_content);
    	MilktalkApplication m_app = (MilktalkApplication)getActivity().getApplicationContext();
    	ll_point = (RelativeLayout)w_vwAlert.findViewById(R.id.ll_point);
    	w_txtPoint = (TextView) w_vwAlert.findViewById(R.id.popup_info1);
    	w_txtInfo = (TextView) w_vwAlert.findViewById(R.id.popup_info2);
    	// The points text is filled in whether or not it ends up visible. A value of 1500 would
    	// read as the prefix, then 1500, then P.
    	w_txtPoint.setText("*현재 포인트 : " + m_app.getMe().Points + "P");
    	// The info text is applied only in the visible branch. When m_chat is false, both lines
    	// are GONE and the stored info is ignored.
    	if(m_chat){
    		w_txtPoint.setVisibility(View.VISIBLE);
    		w_txtInfo.setVisibility(View.VISIBLE);
    		
    		w_txtInfo.setText(m_strInfo);
    	} else {
    		w_txtPoint.setVisibility(View.GONE);
    		w_txtInfo.setVisibility(View.GONE);
    	}
    	
    	w_txtTitle.setText(m_strTitle);
    	w_txtContent.setText(m_strContent);
    	// These are exact, case-sensitive matches. Any other title, even one that differs only in
    	// spacing, leaves ll_point as the layout defines it.
    	if("토크 삭제 확인".equals(m_strTitle) || "포토삭제확인".equals(m_strTitle) || "댓글삭제확인".equals(m_strTitle)) {
    		ll_point.setVisibility(View.GONE);
    	}
    	
    	Button w_btnOk = (Button) w_vwAlert.findViewById(R.id.btn_ok);
    	Button w_btnCancel = (Button) w_vwAlert.findViewById(R.id.btn_cancel);
    	
    	// The listener gets this fragment, so it can read getTitle to tell which confirmation was
    	// answered before the dialog dismisses.
    	w_btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_actionListener != null)
					m_actionListener.onConfirmDialog_Ok(ConfirmDialogFragment.this);
				
				dismiss();
			}
		});
    	
    	w_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_actionListener != null)
					m_actionListener.onConfirmDialog_Cancel(ConfirmDialogFragment.this);
				
				dismiss();
			}
		});
    	
    	return w_vwAlert;
    }
    
    /**
     * @brief Shows this dialog instance.
     * @param p_strTitle
     * @param p_strContent
     * @param p_fm
     */
    public void show(String p_strTitle, String p_strContent, FragmentManager p_fm, boolean p_chat) {
    	// This overload leaves m_strInfo as it was: the constructor default, or text from an
    	// earlier five-argument call.
    	m_strTitle = p_strTitle;
    	m_strContent = p_strContent;
    	m_chat = p_chat;
    	
    	// The transaction tag matches the one AlertDialogFragment uses, so findFragmentByTag with
    	// this tag can return either class.
    	this.show(p_fm, "AlertDialogFragment");
    }
    
    public void show(String p_strTitle, String p_strContent, FragmentManager p_fm, boolean p_chat,String info) {
    	m_strTitle = p_strTitle;
    	m_strContent = p_strContent;
    	m_chat = p_chat;
    	// Overrides the info line. It shows up only if p_chat is also true.
    	m_strInfo = info;
    	this.show(p_fm, "AlertDialogFragment");
    }
    
    /**
     * The title is the only stored identifier, so a listener shared by several confirmations
     * compares this string to tell them apart.
     */
    public String getTitle(){
    	return m_strTitle;
    }
    /**************************************************************************************
	 * ConfirmDialogFragment's Listener.
	 **************************************************************************************/
    public interface OnConfirmDialog_ActionListener {
    	public void onConfirmDialog_Ok(ConfirmDialogFragment p_dialog);    	
    	/**
    	 * Both callbacks run before the fragment dismisses itself.
    	 */
    	public void onConfirmDialog_Cancel(ConfirmDialogFragment p_dialog);
    }
}

/*
 * Presents a yes/no popup on the alert_popup layout and passes the answer to an optional listener.
 * It follows the same steps as ConfirmDialogFragment. newInstance sets the listener, and a show
 * overload stores the title, content, the m_chat flag and optional info text before the
 * transaction. onCreateView then builds the view from those fields, revealing the current-points
 * and info lines only when m_chat is true. Unlike ConfirmDialogFragment, it never hides the
 * ll_point row based on the title.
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

public class DirectVideoDialogFragment extends DialogFragment {
	/**************************************************************************************
	 * Variables.
	 **************************************************************************************/
	private String		m_strTitle;
	/**
	 * Body text for popup_content. It is read only in onCreateView.
	 */
	private String		m_strContent;
	
	/**
	 * Target of the Ok and Cancel callbacks. When it is null, the buttons only dismiss.
	 */
	private OnDirectDialog_ActionListener	m_actionListener;
	
	private TextView w_txtPoint;
	private TextView w_txtInfo;
	/**
	 * Text for the second extra line. It is shown only when m_chat is true.
	 */
	private String		m_strInfo;
	/**
	 * Controls whether the points and info lines are visible. It defaults to false.
	 */
	private boolean		m_chat;
	
	/**************************************************************************************
	 * Methods.
	 **************************************************************************************/
	/**
	 * @constructor
	 */
	public DirectVideoDialogFragment() {
		m_actionListener = null;
		// Default info text, replaced only by the five-argument show.
		m_strInfo = "*1300P 이상만 신청 가능합니다.";
		m_chat = false;
	}
	
	/**
	 * @brief Generate and returns with DirectVideoDialogFragment instance.
	 * @param p_actionListener
	 * @return The instance of DirectVideoDialogFragment.
	 */
	public static DirectVideoDialogFragment newInstance(OnDirectDialog_ActionListener p_actionListener) {
		DirectVideoDialogFragment fragment = new DirectVideoDialogFragment();
		fragment.m_actionListener = p_actionListener;
		
		return fragment;
	}
	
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
    	w_txtPoint = (TextView) w_vwAlert.findViewById(R.id.popup_info1);
    	w_txtInfo = (TextView) w_vwAlert.findViewById(R.id.popup_info2);
    	// The points text is built every time, for example 1500 points reads as the prefix, then
    	// 1500, then P, even when the line stays hidden.
    	w_txtPoint.setText("*현재 포인트 : " + m_app.getMe().Points + "P");
    	// The stored info text is applied only in this branch. When m_chat is false, both extra
    	// lines are GONE.
    	if(m_chat){
    		w_txtPoint.setVisibility(View.VISIBLE);
    		w_txtInfo.setVisibility(View.VISIBLE);
    		
    		w_txtInfo.setText(m_strInfo);
    	} else {
    		w_txtPoint.setVisibility(View.GONE);
    		w_txtInfo.setVisibility(View.GONE);
    	}
    	// Title and content are set without any title comparison, so the ll_point row keeps its
    	// layout-defined visibility.
    	w_txtTitle.setText(m_strTitle);
    	w_txtContent.setText(m_strContent);
    	
    	Button w_btnOk = (Button) w_vwAlert.findViewById(R.id.btn_ok);
    	Button w_btnCancel = (Button) w_vwAlert.findViewById(R.id.btn_cancel);
    	
    	w_btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The callback receives this fragment, so a listener can call getTitle before the
				// dialog closes.
				if (m_actionListener != null)
					m_actionListener.onDirectDialog_Ok(DirectVideoDialogFragment.this);
				
				dismiss();
			}
		});
    	
    	w_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_actionListener != null)
					m_actionListener.onDirectDialog_Cancel(DirectVideoDialogFragment.this);
				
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
    	// Fields are set before the transaction so onCreateView picks them up. m_strInfo keeps its
    	// earlier value here.
    	m_strTitle = p_strTitle;
    	m_strContent = p_strContent;
    	m_chat = p_chat;
    	
    	// The transaction tag matches the one AlertDialogFragment uses, so a tag lookup cannot
    	// tell the two classes apart.
    	this.show(p_fm, "AlertDialogFragment");
    }
    
    public void show(String p_strTitle, String p_strContent, FragmentManager p_fm, boolean p_chat,String info) {
    	m_strTitle = p_strTitle;
    	m_strContent = p_strContent;
    	m_chat = p_chat;
    	// New info text. It is visible only when p_chat is true.
    	m_strInfo = info;
    	this.show(p_fm, "AlertDialogFragment");
    }
    
    /**
     * Exposes the stored title, the only value a shared listener can use to tell this dialog from
     * others.
     */
    public String getTitle(){
    	return m_strTitle;
    }
    /**************************************************************************************
	 * DirectVideoDialogFragment's Listener.
	 **************************************************************************************/
    public interface OnDirectDialog_ActionListener {
    	public void onDirectDialog_Ok(DirectVideoDialogFragment p_dialog);    	
    	public void onDirectDialog_Cancel(DirectVideoDialogFragment p_dialog);
    }
}

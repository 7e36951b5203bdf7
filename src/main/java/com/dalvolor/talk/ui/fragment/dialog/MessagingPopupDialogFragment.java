/*
 * Shows a full-screen action menu and reports the chosen action to a listener as a fixed index.
 * newInstance attaches the listener, and onCreateView inflates the menu and wires six rows. Each
 * row calls onItemClicked with its index from 0 to 5 and then dismisses. Tapping the background or
 * pressing Back dismisses without any callback. The block and add-friend rows take their labels
 * from two flags, which setIsBlock and setAddFriend can change before or after the view exists.
 */
package com.dalvolor.talk.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolor.talk.R;

public class MessagingPopupDialogFragment extends DialogFragment {
	/**************************************************************************************
	 * Variables.
	 **************************************************************************************/
	private OnItemClickedListener	m_onItemClickedListener;
	
	/**
	 * Selects the block-row label. When true (the default), the first label is shown.
	 */
	private boolean			m_bIsBlock;
	/**
	 * Selects the add-friend-row label. When true (the default), the first label is shown.
	 */
	private boolean			m_bAddFriend;
	/**
	 * Label views kept after inflation so the setters can retitle the rows while the menu is open.
	 * They stay null until onCreateView runs.
	 */
	private TextView		m_txtBlockUser;
	private TextView		m_txtAddFriend;

	/**************************************************************************************
	 * Methods.
	 **************************************************************************************/
	/**
	 * @constructor
	 */
	public MessagingPopupDialogFragment() {
		m_onItemClickedListener = null;
		// Both flags start true, so without a setter call the rows show their first labels.
		m_bIsBlock = true;
		m_bAddFriend = true;
	}
	
	/**
	 * @brief Creates and returns with a MessagingPopupDialogFragment instance.
	 * @param p_onItemClickedListener
	 * @return The MessagingPopupDialogFragment instance.
	 */
	public static MessagingPopupDialogFragment newInstance(OnItemClickedListener p_onItemClickedListener) {
		MessagingPopupDialogFragment fragment = new MessagingPopupDialogFragment();
		fragment.m_onItemClickedListener = p_onItemClickedListener;
		return fragment;
	}

	/**
	 * @brief MessagingPopupDialogFragment's main methods.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	/*
	 * Dismiss the dialog when the back key is pressed
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// The key listener is installed on every resume. It returns true only for Back, which it
		// consumes by dismissing, and any other key falls through to normal handling.
		getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;
			    if (keyCode == KeyEvent.KEYCODE_BACK)  {
			        dismiss();
			        handled = true;
			    }
			    return handled;
			}
		});
	}
	
	/*
     * Make the dialog fill the screen
     * 
     * @see android.support.v4.app.DialogFragment#onStart()
     */
	@Override
    public void onStart() {
        super.onStart();
        
        // getDialog can be null when the fragment is not shown as a dialog, so the layout change
        // is skipped in that case.
        Dialog d = getDialog();
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretching the window to the full screen lets the background button cover everything
            // outside the menu, which is what makes a tap outside dismiss it.
            d.getWindow().setLayout(width, height);
        }
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));    	
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogCustomTheme);
        
    	final View w_view = inflater.inflate(R.layout.fragment_messaging_popup_dialog, container, false);
        
        // The full-screen background button closes the menu without notifying the listener.
        w_view.findViewById(R.id.btn_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        // Without a listener, none of the six rows gets a click handler, so only the background
        // and Back respond. The two label views also stay null, and the setters then only store
        // their flags.
        if (m_onItemClickedListener != null) {
        	// Gallery item click listener
            LinearLayout w_llGallery = (LinearLayout) w_view.findViewById(R.id.pop_gallery);
            w_llGallery.setOnClickListener(new View.OnClickListener() {	
    			@Override
    			public void onClick(View view) {
    				// Indices are fixed by row: 0 gallery, 1 camera, 2 report, 3 block, 4 add
    				// friend, 5 like. The listener has to switch on these same numbers.
    				m_onItemClickedListener.onItemClicked(0);
    				dismiss();
    			}
    		});
            
            // Camera item click listener
            LinearLayout w_llCamera = (LinearLayout) w_view.findViewById(R.id.pop_camera);
            w_llCamera.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				m_onItemClickedListener.onItemClicked(1);
    				dismiss();
    			}
    		});
            
            // Report item click listener
            LinearLayout w_llReport = (LinearLayout) w_view.findViewById(R.id.pop_report);
            w_llReport.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				m_onItemClickedListener.onItemClicked(2);
    				dismiss();
    			}
    		});
            
            // Block user item click listener
            LinearLayout w_llBlockUser = (LinearLayout) w_view.findViewById(R.id.pop_block_user);
            m_txtBlockUser = (TextView) w_view.findViewById(R.id.txt_block_user);
			// The label reflects the flag at inflation time. A later setIsBlock updates it through
			// m_txtBlockUser.
			if (m_bIsBlock) {
                m_txtBlockUser.setText("차단하기");
            } else {
            	m_txtBlockUser.setText("차단해제");
            }
            w_llBlockUser.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				m_onItemClickedListener.onItemClicked(3);
    				dismiss();
    			}
    		});
            
            // Add friend item click listener
            LinearLayout w_llSendMessage = (LinearLayout) w_view.findViewById(R.id.pop_add_friend);
            // Index 4 below belongs to this add-friend row, even though the local variable name
            // suggests messaging.
            m_txtAddFriend = (TextView) w_view.findViewById(R.id.txt_add_friend);
			// The first label is used while m_bAddFriend is true. setAddFriend can flip it later.
			if (m_bAddFriend) {
                m_txtAddFriend.setText("친구등록");
            } else {
            	m_txtAddFriend.setText("친구해제");
            }
            w_llSendMessage.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				m_onItemClickedListener.onItemClicked(4);
    				dismiss();
    			}
    		});
            
            // Add like item click listener
            LinearLayout w_llAddLike = (LinearLayout) w_view.findViewById(R.id.pop_add_like);
            w_llAddLike.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				m_onItemClickedListener.onItemClicked(5);
    				dismiss();
    			}
    		});
        }
    	return w_view;
    }
    
    /**
     * Stores the flag, and retitles the row at once if the view already exists. Otherwise
     * onCreateView reads the flag when it inflates.
     */
    public void setIsBlock(boolean p_bIsBlock) {
		m_bIsBlock = p_bIsBlock;

		if (m_txtBlockUser != null) {
			if (m_bIsBlock) {
				m_txtBlockUser.setText("차단하기");
			} else {
				m_txtBlockUser.setText("차단해제");
			}
		}
    }
    /**
     * Same pattern as setIsBlock. The flag is always stored, and the label changes immediately
     * only once m_txtAddFriend has been found.
     */
    public void setAddFriend(boolean p_bAddFriend) {
		m_bAddFriend = p_bAddFriend;

		if (m_txtAddFriend != null) {
			if (m_bAddFriend) {
				m_txtAddFriend.setText("친구등록");
			} else {
				m_txtAddFriend.setText("친구해제");
			}
		}
    }
    	
/**************************************************************************************
 * 	Listener
 **************************************************************************************/
    
    /**
     * @interface
     * @brief MessagingPopupDialogFragment's listener interface.
     * @see OnItemClickedListener
     */
    public interface OnItemClickedListener {
    	/**
    	 * p_nPosition is one of 0 to 5, matching the row order wired in onCreateView.
    	 */
    	public void onItemClicked(int p_nPosition);
    }
}

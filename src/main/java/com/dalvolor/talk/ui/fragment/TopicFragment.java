/*
 * Shows a paged list of topic posts for one topic type, filtered by distance tabs, and starts
 * messages, video calls and voice calls to the user who posted a topic. Topics come from
 * Net.getTopics in pages of 20 and are appended to m_lstTopics, whose current size is also the
 * server offset, so every filter change, refresh or reload clears the list before loading.
 * initData, called from onCreate, asks for notices first, and both notice callbacks then start the
 * first topic load. A call passes through user checks and a server request, then opens
 * MyVideoChatActivity or MyVoiceChatActivity. Its result returns in onActivityResult, which
 * settles points and cash with the server and arms delay handlers that set flags on the shared
 * application object.
 */
package com.dalvolor.talk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.TopicBannerInfo;
import com.dalvolor.talk.data.TopicInfo;
import com.dalvolor.talk.data.TopicsCategory;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.CreateTopicActivity;
import com.dalvolor.talk.ui.DirectVideoMsgActivity;
import com.dalvolor.talk.ui.DirectVoiceMsgActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MyVideoChatActivity;
import com.dalvolor.talk.ui.MyVoiceChatActivity;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.dialog.SendMessageDialog;
import com.dalvolor.talk.ui.dialog.VideoProfileDialog;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.ConfirmDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.VideoDelayDialogFragment;
import com.dalvolor.talk.ui.listadapter.TopicListAdapter;
import com.dalvolor.talk.ui.widget.ScrollViewText;
import com.dalvolor.talk.util.AES256Cipher;
import com.dalvolor.talk.xmpp.DirectVideoListener;

import java.util.ArrayList;

/**
 * The fragment implements the adapter, dialog and XMPP callback interfaces itself, so the list
 * adapter, every dialog and the XMPP endpoint report back to this one instance.
 */
public class TopicFragment extends  Fragment implements 
                                    TopicListAdapter.OnTopicList_ActionListener,		                                      
                                    ConfirmDialogFragment.OnConfirmDialog_ActionListener,                                      
                                    AlertDialogFragment.OnAlertDialog_ActionListener,
                                    DirectVideoDialogFragment.OnDirectDialog_ActionListener,
                                    DirectVideoListener,
                                    VideoDelayDialogFragment.OnVideoDelayDialog_ActionListener
{
	String TAG = "TopicFragment";
	/**
	 * Bound to the thread that creates the fragment; the swipe refresh and load-more callbacks
	 * post their reloads through it.
	 */
	Handler				mHandler = new Handler();
	/**
	 * Topic Type
	 * 0: Talk
	 * 1: Market
	 */
	public static enum TopicType
	{
		/**
		 * The ordinal of each value travels in the "TopicType" argument and intent extras and is
		 * sent to getTopics, so reordering the values changes the number the server receives.
		 */
		TopicType_Talk,
		TopicType_Marget
	}
    /**
     * Both flags are set back to true when the message, direct-call or delay dialogs report back;
     * callVideoChatting sets btnVideo to false when a call flow starts.
     */
    private boolean btnVideo= true;
    private boolean btnMessage = true;
    /**
     * Page size for getTopics; a page with fewer results than this turns load-more off.
     */
    private static final int LOAD_PAGINATION_SIZE = 20;
    /**
     * Request code for CreateTopicActivity; a RESULT_OK answer makes onActivityResult reload the
     * list.
     */
    private static final int REQ_CODE_TOPIC_CREATE = 1;
	private static final int 	TOPICLIST_UPDATE_INTERVAL = 2 * 60;
    /**
     * Request codes for results from MyVideoChatActivity and MyVoiceChatActivity; onActivityResult
     * branches on them to bill the call and send the end log.
     */
    private static final int VIDEO_DIRET_REQ = 10; 
    private static final int VOICE_DIRET_REQ = 11; 
	/**
	 * Static, so every instance shares it; onCreate copies it into m_nCurrentCateogryID, and
	 * changes made afterwards reach only fragments created later.
	 */
	public static int firstCategoryID = 1;
	public static boolean selectByTap = true;
	private MilktalkApplication     m_app;
    /**
     * Category id sent with every topic request, both from the tab buttons and from the swipe
     * refresh and load-more callbacks.
     */
    public int                      m_nCurrentCateogryID = 1;
    /**
     * Filled by the getTopicsCategoryList callback in initUI, which clears it first.
     */
    private ArrayList<TopicsCategory>       m_lstTopicsCategory = new ArrayList<TopicsCategory>();
    /**
     * Shared with the adapter, which receives it in initData; loadTopicBanner empties it before
     * the first topic load.
     */
    private ArrayList<TopicBannerInfo>  m_lstTopicBanner = new ArrayList<TopicBannerInfo>();
    
    private TopicType               m_topicType;
    private MainActivity mainActivity;
    
    private Button                  m_btnAllTopics;
    private Button                  m_btnNear5Topics;
    private Button                  m_btnNear10Topics;
    private Button                  m_btnNear20Topics;
    private Button                  m_btnMyTopics;    
    private ScrollViewText                   m_tvNotice;
    private TextView 				m_move_test;
    /**
     * Peer for the current message or call flow, set by onTopicList_Message and callVideoChatting
     * and read later by asynchronous callbacks. A newer selection replaces it, so a callback still
     * pending then acts on the newer peer.
     */
    private UserInfo                m_peerUserInfoForMessaging = null;
 
    private TopicListAdapter        m_topicListAdapter;
    private ArrayList<TopicInfo>        m_lstTopics;
    private ListView                m_lvTopics;
    
    private ConfirmDialogFragment   m_dlgConfirm;
    private AlertDialogFragment            m_dlgPointLack;
    private DirectVideoDialogFragment m_dlgDirectVideo;
    /**
     * Set by onTopicList_Delete just before the confirm dialog opens and read by
     * onConfirmDialog_Ok to get the topic id.
     */
    private TopicInfo               m_topicInfoToDelete = null;
    
    /**
     * Handler that, on any message, re-applies the adapter type for the current filter and redraws
     * the list.
     */
    private Handler                 m_hTopicListUpdateTimer;
    /**
     * Words that block a message; null until getBreakWords succeeds, and checkMessage then finds
     * no match.
     */
    private ArrayList<String>           m_arBreakWord;
    /**
     * Filter sent to getTopics as the distance: -1 for all topics, 0 for the user's own topics, 5,
     * 10 or 20 for the nearby tabs. A value of 0 also switches the adapter to type 1.
     */
    private int                     m_nCurrentDistance = -1;
 
    private int                     m_nVideoChatBaseCharge = 50;
    /**
     * roomId and videoLog are written by the direct-dialog handlers and read in their network
     * callbacks, so a second call started before the first callback returns replaces both values.
     */
    private String roomId = "";
    private String videoLog[];
	private VideoDelayDialogFragment	m_videoDelay;
	/**
	 * Opened in initUI; the direct-dialog handlers read the encrypted USE_PRICE from it, so they
	 * need onCreateView to have run first.
	 */
	private SharedPreferences prefs;
	
	SwipeRefreshLayout	mSryt;
	SwipeRefreshHelper	mSwipeRefreshHelper;
	Context context;
	
	/**
	 * Drag state for the list's touch listener: firstDragFlag marks the first move event of a
	 * gesture, dragFlag records that any move happened, and the two positions hold the gesture's
	 * start and end y.
	 */
	boolean firstDragFlag = true;	
	boolean motionFlag = true;
	boolean dragFlag = false;
	float startYPosition = 0.0f;
	float endYPosition = 0.0f;
    
	/**
	 * Stores the type's ordinal under "TopicType"; onCreate reads it back, and
	 * m_topicType.ordinal() is used by later requests, so fragments need to be built here to have
	 * the argument.
	 */
	public static TopicFragment newInstance(TopicType p_topicType) 
	{
        TopicFragment w_fragment = new TopicFragment();
        Bundle w_args = new Bundle();
        w_args.putInt("TopicType", p_topicType.ordinal());
        w_fragment.setArguments(w_args);
        return w_fragment;
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts require the host to be a MainActivity and the application to be a
        // MilktalkApplication, or a ClassCastException is thrown. onAttach runs before onCreate,
        // so these fields are set before initData uses them.
        mainActivity = 	(MainActivity)activity;
        m_app       =   (MilktalkApplication)activity.getApplicationContext();
        context = activity;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if(getArguments() != null)
    	{
    		// Maps the stored ordinal back to the enum; without arguments m_topicType stays null.
    		m_topicType = TopicType.values()[getArguments().getInt("TopicType")];
    	}
       	m_nCurrentCateogryID = firstCategoryID;

    	// initData needs m_app from onAttach and creates the list and adapter that initUI later
    	// attaches to the ListView; getBreakWords starts its request in parallel.
    	initData();
       	
        getBreakWords();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_topic , container, false);
        initUI(w_view);
        return w_view;
    }

    @Override
    public void onResume() {
        super.onResume();	        
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // Undoes the listener registration made in initData, so the XMPP endpoint stops calling
        // into this fragment once it is destroyed.
        if((m_app != null) && (m_app.getXmppEndPoint() != null)) {
        	m_app.getXmppEndPoint().setDirectVideoListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int p_nRequestCode,
                                 int p_nResultCode,
                                 Intent p_intent) {
        // After a topic is created, the list is cleared so that the reload starts at offset 0 and
        // shows the new topic under the current filter.
        if (p_nRequestCode == REQ_CODE_TOPIC_CREATE
            && p_nResultCode == Activity.RESULT_OK) {
        	m_lstTopics.clear();
        	m_topicListAdapter.notifyDataSetChanged();
        	
        	loadTopics(m_nCurrentDistance);        
        } else if(p_nRequestCode == VIDEO_DIRET_REQ){
            if(p_intent != null) {
            	// Removes any pending message from m_CancleHandler, clears checkVideoDelay2 and
            	// has m_VideoDelayHandler2 set it back to true 5 seconds later.
            	m_CancleHandler.removeMessages(0);
            	
            	m_app.checkVideoDelay2 = false;
            	
            	m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5000);
            	
            	int w_nVideoChattingTimeInSeconds = p_intent.getIntExtra("ChatTimeInSeconds", 0);
            	boolean w_bAutoDisconnected = p_intent.getBooleanExtra("AutoDisconnected", false);  
            	String w_time = p_intent.getStringExtra("DeviceTime");  
            	String w_toUser = p_intent.getStringExtra("ToUser");  
            	String w_fromUser = p_intent.getStringExtra("FromUser");  
            	boolean w_PointLackDisconnected = p_intent.getBooleanExtra("PointLackDisconnected", false);
	        	
	            // Only a call that lasted at least one second is billed; a zero-second call skips
	            // videoChatFinished but still sends the end log below. FromUser and ToUser must
	            // hold numeric ids, or Integer.parseInt throws NumberFormatException.
	            if(w_nVideoChattingTimeInSeconds > 0) {
	            	m_app.getNet().videoChatFinished(mainActivity,w_time,Integer.parseInt(w_fromUser),Integer.parseInt(w_toUser),w_nVideoChattingTimeInSeconds,new Net.OnResponseListener() {
	            		@Override
	            		public void onSuccess(Net.ResponseResult  p_result) {
	            			Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult)p_result;
	            			
	            			// The cash toast shows only when the user's Sex is 1 and the server
	            			// reports a positive cash difference; after that the local profile
	            			// takes the server's point and cash totals, is saved and refreshes the
	            			// header display.
	            			if(m_app.getMe().Sex == 1 && w_result.RequesterCashDiff > 0)
	            			{
	            				Toast.makeText(mainActivity, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
	            			}
	            			
	            			m_app.getMe().Points =   w_result.RequesterPoint;
	            			m_app.getMe().Cash = w_result.RequesterCash;
	    					m_app.getMe().save(mainActivity);
	                        mainActivity.showPointCash();
	                        
	                        // Runs after the balance update, so the charge screen opens with the
	                        // new totals when the call ended because points ran out.
	                        if(w_PointLackDisconnected)
	                        {
	                        	mainActivity.goto_charge();
	                        }
	            		}
	            
	            		@Override
	            		public void onFailure(String p_strErrorMsg) {
	            			Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
	            		}
	            	});
	            }
	            
	            // Sent whatever the duration; success and failure both clear directVideo and
	            // directVoice on the endpoint, so the flags reset even when logging fails.
	            m_app.getNet().getVideoEndLog(mainActivity,w_time,w_toUser,w_fromUser,w_nVideoChattingTimeInSeconds,new Net.OnResponseListener() {
            		@Override
            		public void onSuccess(Net.ResponseResult  p_result) {
            			if (m_app.getXmppEndPoint() != null) {
            				m_app.getXmppEndPoint().directVideo = false;
            				m_app.getXmppEndPoint().directVoice = false;
            			}
            		}
            
            		@Override
            		public void onFailure(String p_strErrorMsg) {
            			if (m_app.getXmppEndPoint() != null) {
            				m_app.getXmppEndPoint().directVideo = false;
            				m_app.getXmppEndPoint().directVoice = false;
            			}
            		}
            	});
            }
        } else if(p_nRequestCode == VOICE_DIRET_REQ){
          // Mirrors the video branch using the voice cancel and delay handlers, checkVoiceDelay2,
          // voiceChatFinished and getVoiceEndLog.
          if(p_intent != null) {
        	
        	m_CancleVoiceHandler.removeMessages(0);
        	
        	m_app.checkVoiceDelay2 = false;
        	
        	m_VoiceDelayHandler2.sendEmptyMessageDelayed(0, 5000);
        	
        	int w_nVoiceChattingTimeInSeconds = p_intent.getIntExtra("ChatTimeInSeconds", 0);
        	boolean w_bAutoDisconnected = p_intent.getBooleanExtra("AutoDisconnected", false);
        	String w_time = p_intent.getStringExtra("DeviceTime");  
        	String w_toUser = p_intent.getStringExtra("ToUser");  
        	String w_fromUser = p_intent.getStringExtra("FromUser");  
        	boolean w_PointLackDisconnected = p_intent.getBooleanExtra("PointLackDisconnected", false);
	        	
	            if(w_nVoiceChattingTimeInSeconds > 0) {
	            	// The response is cast to Net.VideoChatFinishedResult here as well, so
	            	// voiceChatFinished must deliver that result type or the cast throws
	            	// ClassCastException.
	            	m_app.getNet().voiceChatFinished(mainActivity,w_time,Integer.parseInt(w_fromUser),Integer.parseInt(w_toUser),w_nVoiceChattingTimeInSeconds,new Net.OnResponseListener() {
	            		@Override
	            		public void onSuccess(Net.ResponseResult  p_result) {
	            			Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult)p_result;
	            			
	            			if(m_app.getMe().Sex == 1 && w_result.RequesterCashDiff > 0)
	            			{
	            				Toast.makeText(mainActivity, String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff), Toast.LENGTH_LONG).show();
	            			}
	            			
	            			m_app.getMe().Points =   w_result.RequesterPoint;
	            			m_app.getMe().Cash = w_result.RequesterCash;
	    					m_app.getMe().save(mainActivity);
	                        mainActivity.showPointCash();
	                        
	                        if(w_PointLackDisconnected)
	                        {
	                        	mainActivity.goto_charge();
	                        }
	            		}
	            
	            		@Override
	            		public void onFailure(String p_strErrorMsg) {
	            			Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
	            		}
	            	});
	            }
	            
	            m_app.getNet().getVoiceEndLog(mainActivity,w_time,w_toUser,w_fromUser,w_nVoiceChattingTimeInSeconds,new Net.OnResponseListener() {
            		@Override
            		public void onSuccess(Net.ResponseResult  p_result) {
            			if (m_app.getXmppEndPoint() != null) {
            				m_app.getXmppEndPoint().directVideo = false;
            				m_app.getXmppEndPoint().directVoice = false;
            			}
            		}
            
            		@Override
            		public void onFailure(String p_strErrorMsg) {
            			if (m_app.getXmppEndPoint() != null) {
            				m_app.getXmppEndPoint().directVideo = false;
            				m_app.getXmppEndPoint().directVoice = false;
            			}
            		}
            	});
          }
        }
    }
    
    /**
     * The "all" tab sets distance -1 and needs no location, so the list is always made visible
     * before reloading.
     */
    private void onAllTopicsButtonClicked() {
        m_lvTopics.setVisibility(View.VISIBLE);
    	m_nCurrentDistance = -1;
        
		int w_grayColor 	= getResources().getColor(R.color.sub_tab_btn_color_off);
		int w_redColor 	= getResources().getColor(R.color.sub_tab_btn_color_on);

    	m_btnAllTopics.setTextColor(w_redColor);
		m_btnNear5Topics.setTextColor(w_grayColor);
		m_btnNear10Topics.setTextColor(w_grayColor);
    	m_btnNear20Topics.setTextColor(w_grayColor);
		m_btnMyTopics.setTextColor(w_grayColor);
    
    	m_lstTopics.clear();
    	m_topicListAdapter.notifyDataSetChanged();
    	
    	loadTopics(m_nCurrentDistance);
    }
 
    private void onNear20TopicsButtonClicked() {
		int w_grayColor 	= getResources().getColor(R.color.sub_tab_btn_color_off);
		int w_redColor 	= getResources().getColor(R.color.sub_tab_btn_color_on);

		m_btnAllTopics.setTextColor(w_grayColor);
		m_btnNear5Topics.setTextColor(w_grayColor);
		m_btnNear10Topics.setTextColor(w_grayColor);
    	m_btnNear20Topics.setTextColor(w_redColor);
		m_btnMyTopics.setTextColor(w_grayColor);
		
    	// Without a known location the list is hidden and the method returns before clearing the
    	// list or changing m_nCurrentDistance, so refreshes keep using the previous filter.
    	m_lvTopics.setVisibility(m_app.getMe().isLocationKnown()?View.VISIBLE:View.INVISIBLE);
		
        if(m_app.getMe().isLocationKnown() == false) {
            return;
        }

        
    	// Cleared before loading because the list size is the offset sent to the server; distance
    	// is set before loadTopics reads it.
    	m_lstTopics.clear();
        m_nCurrentDistance = 20;
    	m_topicListAdapter.notifyDataSetChanged();
    	
    	loadTopics(m_nCurrentDistance);        
    }

    private void onNear10TopicsButtonClicked() {
		int w_grayColor 	= getResources().getColor(R.color.sub_tab_btn_color_off);
		int w_redColor 	= getResources().getColor(R.color.sub_tab_btn_color_on);

		m_btnAllTopics.setTextColor(w_grayColor);
		m_btnNear5Topics.setTextColor(w_grayColor);
		m_btnNear10Topics.setTextColor(w_redColor);
    	m_btnNear20Topics.setTextColor(w_grayColor);
		m_btnMyTopics.setTextColor(w_grayColor);
      		
    	// Same rule as the 20 km tab: an unknown location hides the list and keeps the previous
    	// filter.
    	m_lvTopics.setVisibility(m_app.getMe().isLocationKnown()?View.VISIBLE:View.INVISIBLE);
    	
        if(m_app.getMe().isLocationKnown() == false) {
            return;
        }
        
    	m_lstTopics.clear();
        m_nCurrentDistance = 10;
    	m_topicListAdapter.notifyDataSetChanged();
    	
    	loadTopics(m_nCurrentDistance);        
    }


    private void onNear5TopicsButtonClicked() {
		int w_grayColor 	= getResources().getColor(R.color.sub_tab_btn_color_off);
		int w_redColor 	= getResources().getColor(R.color.sub_tab_btn_color_on);

		m_btnAllTopics.setTextColor(w_grayColor);
		m_btnNear5Topics.setTextColor(w_redColor);
		m_btnNear10Topics.setTextColor(w_grayColor);
    	m_btnNear20Topics.setTextColor(w_grayColor);
		m_btnMyTopics.setTextColor(w_grayColor);
        		
    	// Same rule as the other near tabs: with no location the list hides and nothing reloads.
    	m_lvTopics.setVisibility(m_app.getMe().isLocationKnown()?View.VISIBLE:View.INVISIBLE);
    	
    	if(m_app.getMe().isLocationKnown() == false) {
    		return;
    	}
    	
    	m_lstTopics.clear();
    	m_nCurrentDistance = 5;
    	m_topicListAdapter.notifyDataSetChanged();
    	
    	loadTopics(m_nCurrentDistance);        
    }

    private void onMyTopicsButtonClicked() {
    	m_lvTopics.setVisibility(View.VISIBLE);
    	
		int w_grayColor 	= getResources().getColor(R.color.sub_tab_btn_color_off);
		int w_redColor 	= getResources().getColor(R.color.sub_tab_btn_color_on);
    	// Distance 0 selects the user's own topics and makes the adapter switch to type 1 when
    	// results arrive.
    	m_nCurrentDistance = 0;

		m_btnAllTopics.setTextColor(w_grayColor);
		m_btnNear5Topics.setTextColor(w_grayColor);
		m_btnNear10Topics.setTextColor(w_grayColor);
    	m_btnNear20Topics.setTextColor(w_grayColor);
		m_btnMyTopics.setTextColor(w_redColor);
	    
    	m_lstTopics.clear();
    	m_topicListAdapter.notifyDataSetChanged();
    	
    	loadTopics(m_nCurrentDistance);        
	    }
    
    /**
     * Refreshes the user's own status from the server before opening the editor; proc_stop_member
     * returning true ends the flow, and a failed request does nothing, so the editor stays closed.
     */
    private void onWriteTopicButtonClicked(){
    	m_app.getNet().getUserInfo(mainActivity,m_app.getMe().UserId,new Net.OnResponseListener() {
    		  @Override
    		  public void onSuccess(Net.ResponseResult  p_result) {
    			Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
    			m_app.getMe().UserStatus = w_result.UserInfo.UserStatus;
    	    	m_app.getMe().UserStatusDate = w_result.UserInfo.UserStatusDate;
    			m_app.getMe().save(mainActivity);
    			if(mainActivity.proc_stop_member(m_app.getMe(),w_result.UserInfo.UserStatusDate) == true){
    				return;
    			}
    			
    			Intent w_i = new Intent(mainActivity, CreateTopicActivity.class);
	            // The editor receives the type ordinal and current category; its result returns to
	            // onActivityResult under REQ_CODE_TOPIC_CREATE.
	            w_i.putExtra("TopicType", m_topicType.ordinal());
	            w_i.putExtra("TopicCategory", m_nCurrentCateogryID);
	            startActivityForResult(w_i, REQ_CODE_TOPIC_CREATE);    			
    		  }

    		  @Override
    		  public void onFailure(String p_strErrorMsg) {
    		  }
    	  }); 
    }
    
    
    @Override
    public void onTopicList_Message(TopicInfo p_topicInfo) {
        
    	if(m_app.getDbManager().isBlockUser(p_topicInfo.UserInfo)){
    		Toast.makeText(mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if(mainActivity.proc_stop_member_1(m_app.getMe(),m_app.getMe().UserStatus,m_app.getMe().UserStatusDate) == true){
			return;
		}
    	if(mainActivity.proc_stop_member_1(p_topicInfo.UserInfo,p_topicInfo.UserInfo.UserStatus,p_topicInfo.UserInfo.UserStatusDate) == true){
			return;
		}
    	  
        // Stored before the dialog opens so that the send callbacks and sendMessage use this peer.
        m_peerUserInfoForMessaging = p_topicInfo.UserInfo;

    	if(!m_app.getMe().NickName.equals("운영자") && !m_app.getMe().NickName.equals("관리자") && m_app.getMe().Sex == m_peerUserInfoForMessaging.Sex){
    		Toast.makeText(mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
    		return;
    	}
 
        SendMessageDialog messageDialog = new SendMessageDialog(mainActivity, p_topicInfo.UserInfo,m_app.getMsgPoint(),p_topicInfo.RegTime, new SendMessageDialog.OnMessageSendButtonClickedListener() {

				@Override
				public void onMessageSendButtonClicked(String p_strMessage) {
					btnMessage = true;
					// A null or empty message only shows a prompt toast; nothing is sent.
					if(p_strMessage == null || p_strMessage.isEmpty()) {
						Toast.makeText(mainActivity, R.string.msg_input_message, Toast.LENGTH_LONG).show();
					}else{
						String strMessage = p_strMessage;
			        	
			    		// checkMessage returns the index of the first blocked word the text
			    		// contains, or -1 when none matches.
			    		int index_break_word = checkMessage(strMessage);
			    	    if(index_break_word >= 0){
			    	    	// staff accounts may send blocked words, and anyone may send them to staff
			    	    	if(!((m_app.getMe().NickName.equals("관리자") || m_app.getMe().NickName.equals("운영자") || m_app.getMe().NickName.equals("고객센터") || m_app.getMe().NickName.equals("고객센터_여") 
			    	    			|| m_app.getMe().NickName.equals("개발자")) 
			    	    			|| (m_peerUserInfoForMessaging.NickName.equals("고객센터") || m_peerUserInfoForMessaging.NickName.equals("고객센터_여") 
			    	    					|| m_peerUserInfoForMessaging.NickName.equals("운영자") || m_peerUserInfoForMessaging.NickName.equals("관리자") 
			    	    					|| m_peerUserInfoForMessaging.NickName.equals("개발자")))){
			    	    		// The toast names the matching word, taken from m_arBreakWord at
			    	    		// the index checkMessage returned.
			    	    		String p_strErrorMsg = String.format("쪽지내용에 금지어 <%s>  (이)가 포함되어 있으므로 전송할 수 없습니다.", m_arBreakWord.get(index_break_word));
			    	    		Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
			    	    	}else{
			    	    		sendMessage(p_strMessage);
			    	    	}
			    	    }
						else{
							sendMessage(p_strMessage);
						}
						
					}
				}

				@Override
				public void onVideoCallBtnClick() {
					btnMessage = true;
				}

				@Override
				public void onMessageCancleBtnClick() {
					btnMessage = true;
				}
        });
        
        messageDialog.show();
    }
    private void sendMessage(String p_strMessage){
    	final String strMessage = p_strMessage;
    	// A user whose Ghost value is non-zero can send only when the sender's or recipient's
    	// nickname is on the listed staff names; otherwise a toast asks for approval and no
    	// request is made.
    	if(m_app.getMe().Ghost != 0 && (!(m_app.getMe().NickName.equals("관리자") || m_app.getMe().NickName.equals("운영자") || m_app.getMe().NickName.equals("고객센터") || m_app.getMe().NickName.equals("고객센터_여"))
   	    			&&  !(m_peerUserInfoForMessaging.NickName.equals("고객센터") || m_peerUserInfoForMessaging.NickName.equals("개발자") || m_peerUserInfoForMessaging.NickName.equals("고객센터_여")
   	    					|| m_peerUserInfoForMessaging.NickName.equals("운영자") || m_peerUserInfoForMessaging.NickName.equals("관리자") || m_peerUserInfoForMessaging.NickName.equals("개발자")))) {
		    Toast.makeText(mainActivity, "고객센터 승인 후 이용이 가능합니다.\r\n회원목록에서 고객센터를 찾아 승인 요청 해주세요.",Toast.LENGTH_LONG).show();
		} else {
			m_app.getNet().sentMessageWithPoints(mainActivity,
					   m_app.getMe().UserId,
					   m_peerUserInfoForMessaging.UserId,
					   p_strMessage,
					   new Net.OnResponseListener() {
				  @Override
				  public void onSuccess(Net.ResponseResult  p_result) {
					  Net.SentMessageWithPointsResult w_result = (Net.SentMessageWithPointsResult)p_result;
					  
					  // The server's remaining point total replaces the local one and is saved
					  // before the display refreshes.
					  m_app.getMe().Points =   w_result.SenderPoint;
					  m_app.getMe().save(mainActivity);
	                  mainActivity.showPointCash();
					  if(m_app.getXmppEndPoint() != null) {
						  // The XMPP text is sent only when an endpoint exists; the push, the
						  // local database writes and the toast happen either way.
						  m_app.getXmppEndPoint().sendMessageText(m_peerUserInfoForMessaging, strMessage);
					  }
					  // Push body is nickname, age and text joined by underscores, e.g. nickname
					  // "Nick", age 25 and "hi" give "Nick_25_hi".
					  String msg = String.format("%s_%d_%s",
		                               m_app.getMe().NickName,
		                               m_app.getMe().Age,
		                               strMessage);
					  m_app.g_mainActivity.onSendPushMessage(m_peerUserInfoForMessaging.UserId, 1, msg);
					  m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
					  m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, strMessage,false,0);
					  
					  Toast.makeText(mainActivity, R.string.msg_sent_message, Toast.LENGTH_SHORT).show();
				  }
	  
				  @Override
				  public void onFailure(String p_strErrorMsg) {
					  Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
				  }
			  });
	    }
    }

	/**
	 * Requests the blocked-word list once per onCreate; success replaces m_arBreakWord, while
	 * failure keeps the previous value, which is null on first load.
	 */
	private void getBreakWords(){
		
        m_app.getNet().getMessageBreakKeyword(mainActivity,new Net.OnResponseListener() {
			  @Override
			  public void onSuccess(Net.ResponseResult  p_result) {
				  Net.MessageBreakWordResult w_result = (Net.MessageBreakWordResult)p_result;
				  m_arBreakWord = w_result.BreakWords;
			  }

			  @Override
			  public void onFailure(String p_strErrorMsg) {
			  }
		});
			
	}
 
	/**
	 * Linear scan with a case-sensitive substring test that stops at the first hit, e.g. words
	 * ["aa","bb"] and message "xbbx" give 1, while a null list gives -1.
	 */
	private int checkMessage(String message){
		int w_result  = -1;
		for(int i = 0; m_arBreakWord != null && i < m_arBreakWord.size(); i++){
			if(message.contains(m_arBreakWord.get(i))){
				w_result = i;
				break;
			}
		}
		
		return w_result;
	}
    /**
     * Runs the same block and suspension checks as messaging, then opens a profile dialog from
     * which the user picks video or voice.
     */
    private void callVideoChatting(UserInfo userInfo) {
    	
    	if(m_app.getDbManager().isBlockUser(userInfo)){
    		Toast.makeText(mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	if(mainActivity.proc_stop_member_1(m_app.getMe(),m_app.getMe().UserStatus,m_app.getMe().UserStatusDate) == true){
			return;
		}
    	if(mainActivity.proc_stop_member_1(userInfo,userInfo.UserStatus,userInfo.UserStatusDate) == true){
			return;
		}
        
  
    	m_peerUserInfoForMessaging = userInfo;
    	
    	// Cleared before the same-Sex check, so a rejected call also leaves btnVideo false until a
    	// dialog callback resets it.
    	btnVideo = false;

    	// Unlike messaging, no nickname exception applies here; a peer with the same Sex is always
    	// refused with a toast.
    	if(m_app.getMe().Sex == m_peerUserInfoForMessaging.Sex){
    		Toast.makeText(mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
    		return;
    	}else{
    		// Both choices re-fetch the peer's settings first: onVoice goes through checkVoiceNoti
    		// and onConfirm goes through checkVideoNoti.
    		VideoProfileDialog profileDialog = new VideoProfileDialog(mainActivity, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
				
				@Override
				public void onVoice() {
					checkVoiceNoti(m_peerUserInfoForMessaging);
				}
				
				@Override
				public void onConfirm() {
					checkVideoNoti(m_peerUserInfoForMessaging);
				}
				
				@Override
				public void onClose() {
				}
			});
    		profileDialog.show();
    	}
    }
    
    @Override
    public void onTopicList_Delete(TopicInfo p_topicInfo) {
        // The topic is stored before the dialog shows because the confirm callback receives only
        // the dialog, not the topic.
        m_topicInfoToDelete = p_topicInfo;
        m_dlgConfirm.show("토크 삭제 확인", 
        		"이 토크를 정말로 삭제하시겠습니까?",
        		getFragmentManager(), false);
    }

    @Override
    public void onTopicList_ImageClick(TopicInfo p_topicInfo) {
        Intent w_i = new Intent(mainActivity, WebViewActivity.class);
        // GIFURL is added only for a non-empty image URL; otherwise WebViewActivity starts without
        // it.
        if(p_topicInfo.ImageUrl != null && !p_topicInfo.ImageUrl.isEmpty()) {
            w_i.putExtra("GIFURL", p_topicInfo.ImageUrl);
        }
        startActivity(w_i);
    }

    @Override
    public ListView onTopicList_ListView() {
        // Gives the adapter the list view it is shown in.
        return m_lvTopics;
    }

    @Override
    public void onTopicList_onVideoCallBtnClick(TopicInfo p_topicInfo) {
        callVideoChatting(p_topicInfo.UserInfo);
    }

    @Override
    public void onConfirmDialog_Ok(ConfirmDialogFragment p_this) {
        // Deletes m_topicInfoToDelete by id; on success the list is cleared and reloaded from
        // offset 0 with the current distance, and on failure it is left as it was.
        m_app.getNet().deleteTopic(mainActivity,
                                   m_app.getMe().UserId,
                                   m_topicInfoToDelete.TopicId,
                                   new Net.OnResponseListener() {
			  @Override
			  public void onSuccess(Net.ResponseResult  p_result) {
	            Toast.makeText(
	                mainActivity,
	                R.string.msg_topic_deleted,
	                Toast.LENGTH_LONG).show();

   	        	m_lstTopics.clear();
	        	m_topicListAdapter.notifyDataSetChanged();
	        	loadTopics(m_nCurrentDistance);        	
			  }
			  @Override
			  public void onFailure(String p_strErrorMsg) {
				  Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show(); 
			  }
         });

    }

    @Override
    public void onConfirmDialog_Cancel(ConfirmDialogFragment p_this) {
    }

    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_this) {
        // The point-lack alert's OK opens the charge screen; cancel does nothing.
        mainActivity.goto_charge();
    }

    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_this) {
    }
    
    private void gotoVideoChatting(final String p_roomId,final UserInfo p_sender,final UserInfo p_receiver,
    		String p_time,String p_toUser,String p_fromUser) {
    	// Cancels any pending delay messages and clears checkVideoDelay, so a 20-second timer
    	// started by onEndDirectVideo no longer sets the flag once a new call starts.
    	m_VideoDelayHandler.removeMessages(0);
    	m_VideoDelayHandler2.removeMessages(0);
    	m_app.checkVideoDelay = false;
    
        // Minutes affordable at the receiver's rate, in seconds: 130 points at a charge of 50 give
        // 130/50 = 2, so 120 seconds; 30 points give 0, raised to 10 seconds; a charge of 0 gives
        // -1.
        int w_nMaxTimeInSeconds = -1;
        if(p_receiver.VideoChatCharge == 0)
        {
            w_nMaxTimeInSeconds = -1;
        }
        else
        {
            w_nMaxTimeInSeconds = (m_app.getMe().Points / p_receiver.VideoChatCharge) * 60;
            if(w_nMaxTimeInSeconds == 0)
            {
                w_nMaxTimeInSeconds = 10;
            }
        }
    	// The time, ToUser and FromUser extras come back in the result intent that
    	// onActivityResult reads under VIDEO_DIRET_REQ.
    	Intent w_i = new Intent(mainActivity, MyVideoChatActivity.class);
        w_i.putExtra("sender", p_sender.UserId);
        w_i.putExtra("receiver", p_receiver.UserId);
        w_i.putExtra("roomId", p_roomId);
        w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);
    	w_i.putExtra("DeviceTime",p_time);
    	w_i.putExtra("ToUser",p_toUser);
    	w_i.putExtra("FromUser",p_fromUser);
        w_i.putExtra("ToUserInfo", p_receiver);
        startActivityForResult(w_i, VIDEO_DIRET_REQ);
    }

private void gotoVoiceChatting(final String p_roomId,final UserInfo p_sender,final UserInfo p_receiver,
		String p_time,String p_toUser,String p_fromUser) {
	// Same preparation as gotoVideoChatting, using the voice delay handlers and checkVoiceDelay.
	m_VoiceDelayHandler.removeMessages(0);
	m_VoiceDelayHandler2.removeMessages(0);
	m_app.checkVoiceDelay = false;
		
    // Voice calls use the receiver's VideoChatCharge rate as well, e.g. 75 points at 50 give 1
    // minute, so 60 seconds.
    int w_nMaxTimeInSeconds = -1;
    if(p_receiver.VideoChatCharge == 0)
    {
        w_nMaxTimeInSeconds = -1;
    }
    else
    {
        w_nMaxTimeInSeconds = (m_app.getMe().Points / p_receiver.VideoChatCharge) * 60;
        if(w_nMaxTimeInSeconds == 0)
        {
            w_nMaxTimeInSeconds = 10;
        }
    }
	Intent w_i = new Intent(getActivity(), MyVoiceChatActivity.class);
    w_i.putExtra("sender", p_sender.UserId);
    w_i.putExtra("receiver", p_receiver.UserId);
    w_i.putExtra("roomId", p_roomId);
    w_i.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);
	w_i.putExtra("DeviceTime",p_time);
	w_i.putExtra("ToUser",p_toUser);
	w_i.putExtra("FromUser",p_fromUser);
    w_i.putExtra("ToUserInfo", p_receiver);
    
    // The result returns to onActivityResult under VOICE_DIRET_REQ.
    startActivityForResult(w_i, VOICE_DIRET_REQ);
}
	@Override
	public void onEndDirectVideo() {
		m_CancleHandler.removeMessages(0);
		m_VideoDelayHandler.sendEmptyMessageDelayed(0, 20000);
	}

	/**
	 * Any message opens DirectVideoMsgActivity with room id "0" in a new task; the
	 * removeMessages(0) calls elsewhere cancel a pending one.
	 */
	private Handler m_CancleHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	Intent w_i = new Intent(mainActivity,DirectVideoMsgActivity.class);
	    	w_i.putExtra("roomid","0");
	    	w_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(w_i);
	    }
	};

	/**
	 * Voice counterpart: any message opens DirectVoiceMsgActivity with room id "0";
	 * onActivityResult removes pending ones under VOICE_DIRET_REQ.
	 */
	private Handler m_CancleVoiceHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	Intent w_i = new Intent(mainActivity,DirectVoiceMsgActivity.class);
	    	w_i.putExtra("roomid","0");
	    	w_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(w_i);
	    }
	};
	
	/**
	 * Each of the four delay handlers only sets one flag on the application to true. Callers clear
	 * the flag and post a delayed message 0, and the matching goto method removes it again.
	 */
	private Handler m_VideoDelayHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	m_app.checkVideoDelay = true;
	    }
	};

	private Handler m_VideoDelayHandler2 = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	m_app.checkVideoDelay2 = true;
	    }
	};
		
	  private Handler m_VoiceDelayHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	m_app.checkVoiceDelay = true;
		    }
		};

		private Handler m_VoiceDelayHandler2 = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	m_app.checkVoiceDelay2 = true;
		    }
		};
	  

	
	@Override
	public void onDirectDialog_Ok(DirectVideoDialogFragment p_this) {
		btnVideo = true;
		// Below API level 14 the call is refused with a toast and btnVideo stays reset.
		if(Build.VERSION.SDK_INT < 14){
			Toast.makeText(mainActivity, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
			return;
		}
		
		// A user whose Sex is 0 needs at least USE_PRICE points. The price is stored encrypted in
		// prefs, decrypted by AES256Cipher.getDeValue and parsed, with a built-in default when the
		// key is absent; the decrypted text must be an integer or parseInt throws.
		if(m_app.getMe().Sex == 0 && m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE","ueVMKEqGZ8iug2SEQmcv9w=="))))
		{
			m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getFragmentManager());
			return;
		}

		String w_strUrl = m_app.getSignalUrl();
		// Room id is the signal URL plus timestamp, peer id and own id, e.g.
		// ".../?r=misstalk_1000_42_7" for time 1000, peer 42 and user 7.
		roomId = String.format(w_strUrl + "/?r=misstalk_%d_%d_%d",
				   System.currentTimeMillis(),
				   m_peerUserInfoForMessaging.UserId,
				   m_app.getMe().UserId);
		// Splitting on "_" gives [prefix, "1000", "42", "7"], so videoLog[1] is the time, [2] the
		// peer (ToUser) and [3] the user (FromUser); an underscore inside the signal URL would
		// shift these indexes.
		videoLog = roomId.split("_");
		// The XMPP invitation and the application's peer and static room id are set before the
		// server request, so they are already in place when the request fails.
		if(m_app.getXmppEndPoint() != null) {
			m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);
		}
		m_app.setPeer(m_peerUserInfoForMessaging);
		MilktalkApplication.m_roomId = roomId;
		// On success the request is logged in the local database and the call activity starts; on
		// failure only a toast is shown.
		m_app.getNet().sendVideo(getActivity(), m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId,roomId,new Net.OnResponseListener() {
          @Override
          public void onSuccess(Net.ResponseResult  p_result) {
              m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
              m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false,0);
              gotoVideoChatting(roomId,m_app.getMe(),m_peerUserInfoForMessaging,videoLog[1],videoLog[2],videoLog[3]);
          }

          @Override
          public void onFailure(String p_strErrorMsg) {
              Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
          }
			});
	}
	
/**
 * Voice version of onDirectDialog_Ok, called from checkVoiceNoti with null: half the price is
 * required, using integer division, e.g. a price of 101 needs 50 points.
 */
public void onVoiceDirectDialog_Ok(DirectVideoDialogFragment p_this) {
		
		if(Build.VERSION.SDK_INT < 14){
			Toast.makeText(getActivity(), R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
			return;
		}
		
		if(m_app.getMe().Sex == 0 && m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE","ueVMKEqGZ8iug2SEQmcv9w==")))/2){
			m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getFragmentManager());
			return;
		}
		

		String w_strUrl = m_app.getSignalUrl();
		roomId = String.format(w_strUrl + "/?r=misstalk_%d_%d_%d",
				    System.currentTimeMillis(),
				    m_peerUserInfoForMessaging.UserId,
				    m_app.getMe().UserId);
		videoLog = roomId.split("_");
		if(m_app.getXmppEndPoint() != null) {
			// The voice invitation goes over XMPP with the same room id format as video before the
			// server request.
			m_app.getXmppEndPoint().sendDirectVoice(m_peerUserInfoForMessaging, roomId);
		}
		m_app.setPeer(m_peerUserInfoForMessaging);
		MilktalkApplication.m_roomId = roomId;
		m_app.getNet().sendVoice(mainActivity, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId,roomId,new Net.OnResponseListener() {
           @Override
           public void onSuccess(Net.ResponseResult  p_result) {
               m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
               m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false,0);
               // Passes the same split fields as the video path: time, peer id and own id.
               gotoVoiceChatting(roomId,m_app.getMe(),m_peerUserInfoForMessaging,videoLog[1],videoLog[2],videoLog[3]);
           }

           @Override
           public void onFailure(String p_strErrorMsg) {
               Toast.makeText(getActivity(), p_strErrorMsg, Toast.LENGTH_SHORT).show();
           }
		});
}


	@Override
	public void onDirectDialog_Cancel(DirectVideoDialogFragment p_this) {
		// Cancelling the direct dialog only re-enables btnVideo.
		btnVideo = true;
	}
	
	/**
	 * Builds the view state, wires the tabs and swipe helper, creates the dialogs and starts the
	 * category request; it runs from onCreateView, after initData has made the adapter.
	 */
	private void initUI(View p_view){
		// The prefs field is assigned here and then read by both direct-dialog handlers.
		prefs = m_app.getSharedPreferences("Milk_Prefs", 0);
		PrefMgr pref = new PrefMgr(prefs);
		MilktalkApplication.is_snow_show = pref.getBoolean("background_show", false);
		
		/** snow background **/
		ImageView iv_background = (ImageView) p_view.findViewById(R.id.iv_background);
		// The "background_show" preference, also copied to the static
		// MilktalkApplication.is_snow_show, decides whether the animated snow image loads through
		// Glide or the view is removed from layout.
		if(MilktalkApplication.is_snow_show){
			iv_background.setVisibility(View.VISIBLE);
			Glide.with(m_app).load(R.drawable.snow).into(iv_background);
		} else {
			iv_background.setVisibility(View.GONE);
		}
		
		m_move_test = (TextView)p_view.findViewById(R.id.tv_move_test);
		m_tvNotice = (ScrollViewText) p_view.findViewById(R.id.tv_notice);
    	m_btnAllTopics      = (Button) p_view.findViewById(R.id.category_all);
    	m_btnNear20Topics   = (Button) p_view.findViewById(R.id.category_20km);
    	m_btnNear10Topics   = (Button) p_view.findViewById(R.id.category_10km);
    	m_btnNear5Topics   =  (Button) p_view.findViewById(R.id.category_5km);
    	m_btnMyTopics       = (Button) p_view.findViewById(R.id.category_my);

    	// Highlights the "all" tab to match the distance of -1 set in initData.
    	m_btnAllTopics.setTextColor(getResources().getColor(R.color.sub_tab_btn_color_on));
    	m_btnAllTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAllTopicsButtonClicked();
            }
        });
    	m_btnNear20Topics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNear20TopicsButtonClicked();
            }
        });
    	
	    m_btnNear10Topics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNear10TopicsButtonClicked();
            }
        });
		
	    m_btnNear5Topics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNear5TopicsButtonClicked();
            }
        });
	    
	    m_btnMyTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyTopicsButtonClicked();
            }
        });
	    
	    View llWriteTalk = p_view.findViewById(R.id.market_write);
	    llWriteTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWriteTopicButtonClicked();
            }
        });        
		
		if(m_topicType == TopicType.TopicType_Talk){
			m_btnMyTopics.setText("마이톡");	
		} else {
			m_btnMyTopics.setText("마이톡");		
		}
    	
	    m_lvTopics = (ListView) p_view.findViewById(R.id.marketListView);
		// shows or hides the floating charge button depending on the scroll direction
		m_lvTopics.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a drag longer than 10 pixels counts: first move at y 300 and lift at y 250
				// gives 50 with start above end, so the floating charge button hides; a downward
				// drag shows it. Returning false lets the list still scroll.
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					endYPosition = event.getY();
					firstDragFlag = true;
					if(dragFlag){
						if(startYPosition > endYPosition && startYPosition - endYPosition > 10)
							mainActivity.showFloatingChargeBtn(false, "Topic");
						else if(startYPosition < endYPosition && endYPosition - startYPosition > 10)
							mainActivity.showFloatingChargeBtn(true, "Topic");
					}
					// State resets after every lift so the next gesture records a fresh start
					// position.
					startYPosition = 0.0f;
					endYPosition = 0.0f;
					motionFlag = false;
					dragFlag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					dragFlag = true;
					if(firstDragFlag){
						startYPosition = event.getY();
						firstDragFlag = false;
					}
					break;	
				}
				return false;
			}
		});
	    // The adapter comes from initData, so onCreate must have run first.
	    m_lvTopics.setAdapter(m_topicListAdapter);
	/*************  pull to refresh and load more  *************/
		mSryt = (SwipeRefreshLayout) p_view.findViewById(R.id.swipe_layout);
		mSryt.setColorSchemeColors(ContextCompat.getColor(mainActivity, R.color.sub_tab_btn_color_on));

		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
			@Override
			public void onfresh() {
				// Refresh clears the list and loads reason 1 from offset 0; load-more keeps the
				// list and loads reason 2 at the current size as offset.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						m_lstTopics.clear();
						m_topicListAdapter.notifyDataSetChanged();
						loadTopics(m_nCurrentDistance, 1, m_nCurrentCateogryID);
					}
				});
			}
		});

		mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadTopics(m_nCurrentDistance, 2, m_nCurrentCateogryID);
					}
				});
			}
		});
        
    	
        // Each dialog is created with this fragment as its listener and cannot be dismissed by
        // tapping outside or pressing back.
        m_dlgConfirm = ConfirmDialogFragment.newInstance(this);
        m_dlgConfirm.setCancelable(false);
        
        m_dlgDirectVideo = DirectVideoDialogFragment.newInstance(this);
        m_dlgDirectVideo.setCancelable(false);
        
        m_videoDelay = VideoDelayDialogFragment.newInstance(this);
        m_videoDelay.setCancelable(false);
        
        // Cleared before the request so a recreated view does not add the categories a second
        // time.
        m_lstTopicsCategory.clear();
        
 
        m_app.getNet().getTopicsCategoryList(mainActivity, new Net.OnResponseListener() {
			  @Override
			  public void onSuccess(Net.ResponseResult  p_result) {
				  Net.TopicsCategoryList w_result = (Net.TopicsCategoryList)p_result;
				  for(TopicsCategory w_roomInfo : w_result.Categories)
				  {
					  m_lstTopicsCategory.add(w_roomInfo);

				  }
			  }
			  @Override
			  public void onFailure(String p_strErrorMsg) {
				  Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
			  }
		  });	
	}
	
	/**
	 * Creates the topic list and adapter, starts the notice request that leads to the first topic
	 * load, creates the point-lack dialog and registers for direct-video events.
	 */
	private void initData()
	{
        m_lstTopics = new ArrayList<TopicInfo>();
        m_topicListAdapter = new TopicListAdapter(m_app, m_lstTopics,  m_lstTopicBanner, m_topicType, this , context);
        m_nCurrentDistance = -1;
        loadTopicNotices();
        
    	// On any message, re-applies the adapter type for the current filter (1 when distance is
    	// 0, else 0) and redraws.
    	m_hTopicListUpdateTimer = new Handler()
    	{
    	    @Override
    	    public void handleMessage(Message msg) 
    	    {
    	    	if(m_nCurrentDistance == 0) m_topicListAdapter.setType(1);
    	    	else m_topicListAdapter.setType(0);
    	    	m_topicListAdapter.notifyDataSetChanged();
    	    }
    	};
        
        // Created here because both direct-dialog handlers show it when points are short.
        m_dlgPointLack = AlertDialogFragment.newInstance(this);
        m_dlgPointLack.setCancelable(false);
        
        // Registered only when an endpoint already exists; onDestroy removes the registration.
        if((m_app != null) && (m_app.getXmppEndPoint() != null)) {
        	m_app.getXmppEndPoint().setDirectVideoListener(this);
        }
	
	}
	private void loadTopicBanner(){
			// Empties the shared banner list, then starts the first topic load with the current
			// distance.
			m_lstTopicBanner.clear();
			loadTopics(m_nCurrentDistance);
	}
	
	private void loadTopicNotices(){
		// Notice contents are joined with the first one unchanged and each later one preceded by a
		// long run of spaces to separate items in the scrolling bar. Both the success and failure
		// paths call loadTopicBanner, so topics load even when notices fail.
		m_app.getNet().getTopiNotice(mainActivity,4,new Net.OnResponseListener() {
		  @Override
		  public void onSuccess(Net.ResponseResult  p_result) {
			  Net.TopicNoticeResult w_result = (Net.TopicNoticeResult)p_result;
			  String notices = "";
			  String temp = "";
			  for(int i = 0; i < w_result.Notices.size();i++){
				if(i==0){
					notices = w_result.Notices.get(0).content;
					temp = w_result.Notices.get(0).content;
				}else{
					notices += "                                                          "+w_result.Notices.get(i).content; 
					temp += "    "+w_result.Notices.get(i).content;
				}				
			  }
			  // Writes to views that initUI assigns, so this callback relies on the response
			  // arriving after onCreateView.
			  m_tvNotice.setText(notices);
			  m_tvNotice.startScroll();
			  m_move_test.setText(notices);
			  m_move_test.setSelected(true);
			  
			  loadTopicBanner();
			  
		  }

		  @Override
		  public void onFailure(String p_strErrorMsg) {
			  loadTopicBanner();
		  }
		});
	}
	private void loadTopics(int p_nDistance) {
    	// Shorthand for a refresh-style load (reason 1) with the current category.
    	loadTopics(p_nDistance,1,m_nCurrentCateogryID);
    }
    
    private void loadTopics(int p_nDistance,int p_nReason,int p_nCategoryID) {
    	// The offset is the list's current size and the page size is 20, so callers that want the
    	// first page must clear m_lstTopics first. Reason 1 ends a refresh indicator, reason 2 a
    	// load-more indicator.
    	m_app.getNet().getTopics(mainActivity,
    			m_topicType.ordinal(), 
 				m_app.getMe().UserId,
 				m_app.getMe().Latitude,
 				m_app.getMe().Longitude,
 				p_nDistance,
 				m_lstTopics.size(),
 				LOAD_PAGINATION_SIZE,
 				p_nCategoryID,
              	new Net.OnResponseListener() {
			  @Override
			  public void onSuccess(Net.ResponseResult  p_result) {
				  Net.GetTopicsResult w_result = (Net.GetTopicsResult)p_result;
	              // A non-empty page is appended, the adapter type is set from the distance, and
	              // the matching indicator stops. Load-more stays on only for a full page, e.g. 20
	              // results enable it and 13 disable it.
	              if (w_result.Topics.size() > 0) {
	                  m_lvTopics.setVisibility(View.VISIBLE);
	                  m_lstTopics.addAll(w_result.Topics);
	
	                  if(m_lstTopics.size() > 0){
	                      if(p_nDistance == 0) m_topicListAdapter.setType(1);
	                      else m_topicListAdapter.setType(0);
	                      m_topicListAdapter.notifyDataSetChanged();
	                  }
		              if(p_nReason == 1){
		              	mSwipeRefreshHelper.refreshComplete();
		              }else if (p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore()) {
		    				mSwipeRefreshHelper.loadMoreComplete(true);
		              }
		              
                      mSwipeRefreshHelper.setLoadMoreEnable(
		              w_result.Topics.size() < LOAD_PAGINATION_SIZE ? false : true);
			  	    
	              }else{
	            	  // An empty page hides the list only when nothing was loaded before, keeps
	            	  // earlier pages otherwise, always stops the refresh indicator and turns
	            	  // load-more off.
	            	  if(m_lstTopics.size() == 0)
	            		  m_lvTopics.setVisibility(View.GONE);
	            	  if(p_nDistance == 0) m_topicListAdapter.setType(1);
                      else m_topicListAdapter.setType(0);
	            	  m_topicListAdapter.notifyDataSetChanged();	            	  
	            	  mSwipeRefreshHelper.refreshComplete();
	            	  if (p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore()) {
	            		  mSwipeRefreshHelper.loadMoreComplete(false);
	            	  }
	            	  mSwipeRefreshHelper.setLoadMoreEnable(false);
	              }
	          }
        
			  @Override
			  public void onFailure(String p_strErrorMsg) {
					// On failure both indicators stop and load-more is turned off until a later
					// full page turns it back on.
					if(p_nReason == 1){
						mSwipeRefreshHelper.refreshComplete();					  					                                     
					}
					if (p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore()) {
							mSwipeRefreshHelper.loadMoreComplete(true);
					}	
					
					mSwipeRefreshHelper.setLoadMoreEnable(false);
			  }
		});
    }
	
    /**
	 * Check Video call Notification(영상채팅시 상대방 허용/거부 체크)
	 */
	private void checkVideoNoti(UserInfo userInfo){		
		// Re-fetches the peer first. With video notices on, a Busy value of 1 refuses and anything
		// else starts the call; with notices off, an online peer (1) is refused, an offline one
		// (0) is sent an alarm instead, and other Online values do nothing.
		m_app.getNet().getUserInfo(mainActivity,userInfo.UserId,new Net.OnResponseListener() {
		 @Override
		  public void onSuccess(Net.ResponseResult  p_result) {
			 Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
			 if(w_result.UserInfo.NotifyDVideo == true){
				 if(w_result.UserInfo.Busy == 1){
					 Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
		    		 m_app.g_mainActivity.notifyNewMessage(mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
				 }else{
		    		 onDirectDialog_Ok(null);					 
				 }
			 }else if(w_result.UserInfo.NotifyDVideo == false  && w_result.UserInfo.Online == 1){
	    		 Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
	    		 m_app.g_mainActivity.notifyNewMessage(mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
			 }
			 else if(w_result.UserInfo.NotifyDVideo == false  && w_result.UserInfo.Online == 0){
    			 // For an offline peer the XMPP text gets a timestamp suffix, a push is sent, a
    			 // local record is stored and the unread count refreshes; the user then sees a
    			 // toast and a notification.
    			 if(m_app.getXmppEndPoint() != null) {
                     String msg = String.format("%s_%d",
                                                mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target),
                                                System.currentTimeMillis());

                     m_app.getXmppEndPoint().sendMessageText(userInfo, msg);
                 }
                 
                 mainActivity.onSendPushMessage(userInfo.UserId, 1, mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target));
                 
                 m_app.getDbManager().saveUserInfo(userInfo);
                 m_app.getDbManager().insertMessage(userInfo, true, mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_me),false,1);
                 m_app.g_mainActivity.updateUnreadMessageNumber();
                 
                 Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
                 m_app.g_mainActivity.notifyNewMessage(mainActivity.getResources().getString(R.string.msg_push_peer_user_logout));
			 }
		  }

		  @Override
		  public void onFailure(String p_strErrorMsg) {
			  Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
		  }
		});
	}
	
    /**
	 * Check Voice call Notification(음성채팅시 상대방 허용/거부 체크)
	 */
	private void checkVoiceNoti(UserInfo userInfo){		
		m_app.getNet().getUserInfo(mainActivity,userInfo.UserId,new Net.OnResponseListener() {
		 @Override
		  public void onSuccess(Net.ResponseResult  p_result) {
			 Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;
			 // Same branching as checkVideoNoti but on NotifyDVoice; a peer who accepts and is not
			 // busy gets onVoiceDirectDialog_Ok.
			 if(w_result.UserInfo.NotifyDVoice == true){
				 if(w_result.UserInfo.Busy == 1){
					 Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
		    		 m_app.g_mainActivity.notifyNewMessage(mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
				 }else{
		    		 onVoiceDirectDialog_Ok(null);					 
				 }
			 }else if(w_result.UserInfo.NotifyDVoice == false  && w_result.UserInfo.Online == 1){
	    		 Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
	    		 m_app.g_mainActivity.notifyNewMessage(mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
			 }
			 else if(w_result.UserInfo.NotifyDVoice == false  && w_result.UserInfo.Online == 0){
    			 // The offline path sends the same alarm text and records as the video version.
    			 if(m_app.getXmppEndPoint() != null) {
                     String msg = String.format("%s_%d",
                                                mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target),
                                                System.currentTimeMillis());

                     m_app.getXmppEndPoint().sendMessageText(userInfo, msg);
                 }
                 
                 mainActivity.onSendPushMessage(userInfo.UserId, 1, mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target));
                 
                 m_app.getDbManager().saveUserInfo(userInfo);
                 m_app.getDbManager().insertMessage(userInfo, true, mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_me),false,1);
                 m_app.g_mainActivity.updateUnreadMessageNumber();
                 
                 Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
                 m_app.g_mainActivity.notifyNewMessage(mainActivity.getResources().getString(R.string.msg_push_peer_user_logout));
			 }
		  }

		  @Override
		  public void onFailure(String p_strErrorMsg) {
			  Toast.makeText(mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
		  }
		});
	}
	  @Override
	  public void onVDelayDialog_Ok(VideoDelayDialogFragment p_this) {
    	  // Either answer to the delay dialog only re-enables btnVideo.
    	  btnVideo = true;
      }


      @Override
      public void onVDelayDialog_Cancel(VideoDelayDialogFragment p_this) {
    	  btnVideo = true;
      }
	
}

/*
 * Shows a paged grid of recommended users, filtered by a sex kind and a sort type kept in fields,
 * and starts paid direct video or voice calls with a chosen user. initUI wires the controls; each
 * filter change goes through selectKind, which clears the grid, bumps a request sequence and
 * fetches page one, while load-more appends pages. A tap runs checks, a profile dialog and a fresh
 * server lookup of the peer, then an OK handler builds a room id and launches the call screen.
 * onActivityResult settles points and cash afterwards, and a handler-driven ticker cycles three
 * notice titles between onStart and onStop.
 */
package com.dalvolor.talk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.AreaInfo;
import com.dalvolor.talk.data.GongjiInfo;
import com.dalvolor.talk.data.RoomInfo;
import com.dalvolor.talk.data.TopicsCategory;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.DirectVideoMsgActivity;
import com.dalvolor.talk.ui.DirectVoiceMsgActivity;
import com.dalvolor.talk.ui.GongjiDetailActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.MyVideoChatActivity;
import com.dalvolor.talk.ui.MyVoiceChatActivity;
import com.dalvolor.talk.ui.dialog.VideoProfileDialog;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvolor.talk.ui.listadapter.RoomNamesListAdapter;
import com.dalvolor.talk.ui.widget.CircleImageView;
import com.dalvolor.talk.util.AES256Cipher;
import com.dalvolor.talk.xmpp.DirectVideoListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The direct-dialog OK and cancel, the alert-dialog OK and cancel, and the direct-video end notice
 * all arrive through the three implemented interfaces. They act on shared fields such as
 * m_peerUserInfoForMessaging and roomId, so those must be set before the callbacks fire.
 */
public class RoomSelectFragment	extends Fragment
		implements DirectVideoDialogFragment.OnDirectDialog_ActionListener,
		AlertDialogFragment.OnAlertDialog_ActionListener,
		DirectVideoListener {

	/**
	 * Spinner labels by position. The sex spinner listener maps positions 0, 1 and 2 to sexKind 0,
	 * 1 and -1, and getRecommendUserList maps sexKind back to a position, so reordering this array
	 * means changing both mappings.
	 */
	private static final String[] SEXES = new String[]{"남성", "여성", "전체"};
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a
	 * returning video screen from a voice screen.
	 */
	private static final int VIDEO_DIRET_REQ = 10;
	private static final int VOICE_DIRET_REQ = 11;
	/**
	 * Cleared and refilled in place by getRealtimelist, so any adapter holding this same list
	 * object sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<UserInfo> m_lstRealTime = new ArrayList<>();
	/**
	 * Holds notices only when the server returned exactly three; otherwise getGongji leaves it
	 * empty. The ticker indexes 0 to 2 and the click handlers index m_counter % 3, so both rely on
	 * the size being zero or three.
	 */
	private ArrayList<GongjiInfo> m_lstGongji = new ArrayList<GongjiInfo>();

	private MilktalkApplication m_app = null;
	private MainActivity		m_mainActivity = null;

	private Spinner				m_spinAreas = null;
	private Spinner				m_spinRooms = null;

	private TextView tv_rank_order = null;
	private TextView tv_connect_order = null;
	private ImageButton ib_reload = null;
	/**
	 * Area list read by onAreaSelected with a one-slot offset, because index 0 of the area spinner
	 * is a placeholder entry.
	 */
	private ArrayList<AreaInfo>	m_lstAreas = null;
	/**
	 * Slot 0 is a placeholder category with id 0 added in initUI, so a spinner position equals the
	 * index into this list and position 0 stands for no choice.
	 */
	private ArrayList<TopicsCategory>	m_lstTopicsCategory = new ArrayList<TopicsCategory>();
	/**
	 * Replaced by each loadRoomData response; room spinner position n corresponds to element n - 1
	 * here, because the spinner list starts with a placeholder name.
	 */
	private ArrayList<RoomInfo>	m_lstRooms = null;
	/**
	 * Backing list of m_gridAdater; the adapter is built on this exact object, so clear and addAll
	 * followed by notifyDataSetChanged update the grid. Its size is also the offset sent for the
	 * next page.
	 */
	private ArrayList<UserInfo>	m_lstUsers = new ArrayList<UserInfo>();
	private ArrayAdapter<UserInfo>	m_gridAdater;
	/**
	 * Grid of recommended users; item taps open the call flow and its touch listener drives the
	 * floating charge button.
	 */
	private GridViewWithHeaderAndFooter		m_gvUsers;
	private HListView 		hlv_RealTime;
	private HorizontalListAdapter m_adapter;
	/**
	 * Pull-to-refresh container; SwipeRefreshHelper wraps it and adds load-more, and both are
	 * finished in getRecommendUserList's callbacks.
	 */
	SwipeRefreshLayout mSryt;
	SwipeRefreshHelper mSwipeRefreshHelper;
	/**
	 * Created anew by useHandler each time three notices arrive and used to repost mRunnable; it
	 * stays null until then, which is why onStop checks it.
	 */
	Handler mHandler;
	RoomSelectFragmentListener mListener;
	/**
	 * Refresh and load-more work is posted here so it runs from the main message queue after the
	 * helper's callback returns.
	 */
	Handler mRefreshHandler = new Handler();


	public interface RoomSelectFragmentListener
	{
		public void onPointCashRefresh();
	}

	/**
	 * pref stores the chosen sex kind under "SEX" in "MILKTALK"; prefs holds "USE_PRICE" in
	 * "Milk_Prefs" as an encrypted string that AES256Cipher.getDeValue decodes before
	 * Integer.parseInt, which throws if the decoded text is not a whole number.
	 */
	private SharedPreferences pref;
	private SharedPreferences prefs;

	/**
	 * Takes no arguments; all state is built in onAttach and onCreateView.
	 */
	public static RoomSelectFragment newInstance () {
		RoomSelectFragment fragment = new RoomSelectFragment ();
		return fragment;
	}

	public RoomSelectFragment () {
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
	}

	/**
	 * initUI depends on m_mainActivity and m_app, which onAttach sets; the fragment lifecycle runs
	 * onAttach before onCreateView.
	 */
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View w_view = inflater.inflate( R.layout.fragment_room_select, container, false );
		initUI( w_view );
		return w_view;
	}

	/**
	 * The host must be a MainActivity, or the cast throws ClassCastException; the application
	 * context must likewise be a MilktalkApplication.
	 */
	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach (activity); 
		m_mainActivity = (MainActivity)activity;
		m_app = (MilktalkApplication) activity.getApplicationContext();
	}

	@Override
	public void onDetach()
	{
		super.onDetach ();
	}

	/**
	 * Reloads the grid on every resume with the current filter. The first resume uses the defaults
	 * initUI chose, sexKind from the viewer's sex and sortType 2.
	 */
	@Override
	public void onResume () {
		super.onResume ();
		selectKind(sexKind, sortType);
	}

	private TextView m_tvGongji_1;
	private TextView m_tvGongji_2;

	private MaterialSpinner m_spinSex;
	private TextView tv_near_order;
	/**
	 * Wires every control of the inflated view, creates the grid adapter and the two dialogs, and
	 * chooses the default filter at the end. m_gridAdater must exist before any selectKind call,
	 * since selectKind notifies it straight away.
	 */
	private void initUI (View p_view)
	{
		// Loaded first because the grid's getView and both OK handlers read USE_PRICE from it.
		prefs = m_mainActivity.getSharedPreferences("Milk_Prefs", 0);

		//gongji 설정 textview
		m_tvGongji_1 = (TextView) p_view.findViewById(R.id.tv_gongji_1);
		m_tvGongji_2  = (TextView) p_view.findViewById(R.id.tv_gongji_2);
		// Both ticker lines open the notice at index m_counter % 3 as a Serializable extra; with
		// m_counter at 4, notice 1 opens. The empty check covers the time before three notices
		// have arrived.
		m_tvGongji_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_lstGongji.isEmpty() == false){
					Intent intent = new Intent(m_mainActivity, GongjiDetailActivity.class);
					intent.putExtra("gongji_info", (Serializable) m_lstGongji.get(m_counter%3));
					startActivity(intent);
				}
			}
		});

		m_tvGongji_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_lstGongji.isEmpty() == false){
					Intent intent = new Intent(m_mainActivity, GongjiDetailActivity.class);
					intent.putExtra("gongji_info", (Serializable) m_lstGongji.get(m_counter%3));
					startActivity(intent);
				}
			}
		});

		//성별 선택
		m_spinSex = (MaterialSpinner) p_view.findViewById(R.id.sp_sex);
		m_spinAreas = (Spinner) p_view.findViewById( R.id.localspinner );
		m_spinRooms = (Spinner) p_view.findViewById( R.id.roomspinner );

		m_spinSex.setItems(SEXES);
		// Each choice sets sexKind, with -1 meaning the third label, and reloads with the current
		// sortType. No default branch exists, because the spinner holds only three items.
		m_spinSex.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
				switch (position){
					case 0 ://남성
						sexKind = 0;
						selectKind(sexKind, sortType);
						break;
					case 1://여성
						sexKind = 1;
						selectKind(sexKind, sortType);
						break;
					case 2://전체
						sexKind = -1;
						selectKind(sexKind, sortType);
				}
			}
		});

		m_spinSex.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
			@Override
			public void onNothingSelected(MaterialSpinner spinner) {

			}
		});
		//지역선택
		 m_lstTopicsCategory.clear();
		 TopicsCategory category = new TopicsCategory();
		 category.id = 0;
		 category.name = "지역선택";
		 m_lstTopicsCategory.add(category);
		// The name list is built from the whole category list, placeholder included, so spinner
		// positions line up with m_lstTopicsCategory indices.
		m_app.getNet().getTopicsCategoryList( m_mainActivity, new Net.OnResponseListener() {
			@Override
			public void onSuccess (Net.ResponseResult p_result) {
				Net.TopicsCategoryList w_result = (Net.TopicsCategoryList) p_result;

				for ( TopicsCategory w_roomInfo : w_result.Categories ) {
					m_lstTopicsCategory.add( w_roomInfo );
				}

				ArrayList<String> w_lstAreaNames = new ArrayList<String>();

				for ( TopicsCategory w_roomInfo : m_lstTopicsCategory ) {
					w_lstAreaNames.add( w_roomInfo.name );
				}

				ArrayAdapter<String> w_adapterAreas = new ArrayAdapter<String>( m_mainActivity, R.layout.spinner_center_item_1, w_lstAreaNames);
				w_adapterAreas.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
				m_spinAreas.setAdapter( w_adapterAreas );
			}

			@Override
			public void onFailure (String p_strErrorMsg) {
				Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG ).show();
			}
		});

		// Position 0 returns at once, which also ignores the selection a Spinner reports when its
		// adapter is first set. Any other position stores that category's id in TopicFragment's
		// static fields and switches the host to tab 1, "Talk".
		m_spinAreas.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

			@Override public void onItemSelected (AdapterView<?> p_adapterView, View p_view, int p_nIndex, long p_lId) {
				if(p_nIndex == 0)
					return;
				TopicFragment.firstCategoryID = m_lstTopicsCategory.get(p_nIndex).id;
				TopicFragment.selectByTap = false;

				m_mainActivity.m_tabHost.setCurrentTab(1);
				m_mainActivity.onTabChanged("Talk");
			}
			@Override public void onNothingSelected (AdapterView<?>p_adapterView) {}
		});

		// The three sort buttons follow one pattern: mark one selected and clear the other two,
		// set sortType (1 for tv_rank_order, 2 for tv_connect_order, 3 for tv_near_order) and
		// reload through selectKind.
		tv_rank_order = (TextView)p_view.findViewById(R.id.tv_rank_order);
		tv_rank_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_rank_order.setSelected(true);
				tv_connect_order.setSelected(false);
				tv_near_order.setSelected(false);
				sortType = 1;
				selectKind(sexKind, sortType);
			}
		});

		tv_connect_order = (TextView)p_view.findViewById(R.id.tv_connect_order);
		tv_connect_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_rank_order.setSelected(false);
				tv_connect_order.setSelected(true);
				tv_near_order.setSelected(false);
				sortType = 2;
				selectKind(sexKind, sortType);
			}
		});

		tv_near_order = (TextView)p_view.findViewById(R.id.tv_near_order);
		tv_near_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_rank_order.setSelected(false);
				tv_connect_order.setSelected(false);
				tv_near_order.setSelected(true);
				sortType = 3;
				selectKind(sexKind, sortType);
			}
		});

		// Re-runs the current filter, which empties the grid and refetches from offset zero.
		ib_reload = (ImageButton) p_view.findViewById(R.id.ib_reload);
		ib_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectKind(sexKind, sortType);
			}
		});


		// Matches the sortType of 2 set at the end of initUI, so the highlighted button agrees
		// with the first request.
		tv_connect_order.setSelected(true);

		m_gvUsers = (GridViewWithHeaderAndFooter) p_view.findViewById( R.id.gv_users );

		mSryt = (SwipeRefreshLayout) p_view.findViewById(R.id.swipe_layout);
		mSryt.setColorSchemeColors(ContextCompat.getColor(m_mainActivity, R.color.text_red_color));
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		// A pull restarts the list through selectKind, which also invalidates any page request
		// still pending.
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
			@Override
			public void onfresh() {
				mRefreshHandler.post(new Runnable() {
					@Override
					public void run() {
						selectKind(sexKind, sortType);
					}
				});

			}
		});

		// Load-more calls getRecommendUserList without bumping the request sequence, so the
		// appended page belongs to the current filter generation. The offset used is the current
		// list size, not the 0 passed here.
		mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore()
			{
				mRefreshHandler.post(new Runnable() {
					@Override
					public void run() {
						getRecommendUserList( sexKind, sortType, 0 );
					}
				});
			}
		});

		// Views are recycled, so each branch below sets visibility in both directions; if a branch
		// skipped the GONE case, a reused cell would keep the previous user's badge.
		m_gridAdater = new ArrayAdapter<UserInfo> (m_mainActivity, R.layout.item_user, m_lstUsers)
		{
			@Override
			public View getView (int position, View convertView, ViewGroup parent)
			{
				if ( convertView == null ) {
					convertView = m_mainActivity.getLayoutInflater().inflate( R.layout.item_user, parent, false );
				}

				// Returns the bare cell if the list was emptied between a notify and the next
				// draw.
				if ( (m_lstUsers == null) || (m_lstUsers.size() == 0) )
					return convertView;

				UserInfo w_pUser = m_lstUsers.get(position);

				final ImageView w_ivUser = (ImageView)convertView.findViewById( R.id.niv_user);

				// ProfileCheckStatus 0 loads an empty model, so Glide shows the checking drawable
				// in place of the photo. Any other status loads PhotoURL with a placeholder chosen
				// by the user's sex.
				if (w_pUser.ProfileCheckStatus == 0) { // 프사 심사 중일 때
					Glide.with(getContext())
							.load("")
							.apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking))
							.into(w_ivUser);
				} else {
					Glide.with(m_mainActivity)
							.load(w_pUser.PhotoURL)
							.apply(RequestOptions.placeholderOf(w_pUser.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w))
							.into(w_ivUser);
				}

				View view = convertView.findViewById(R.id.rl_video_chatting);
				ImageView ivIng = (ImageView)convertView.findViewById(R.id.iv_ing);

				// The in-call badge appears only when Busy and Online are both 1; its frame
				// animation is started again on every bind.
				if(w_pUser.Busy == 1 && w_pUser.Online == 1){
					view.setVisibility(View.VISIBLE);
					ivIng.setBackgroundResource(R.drawable.xml_ing_ani_large);

					AnimationDrawable frameAni = (AnimationDrawable) ivIng.getBackground();

					frameAni.start();
				}
				else
					view.setVisibility(View.GONE);

				TextView w_tvName = (TextView)convertView.findViewById( R.id.tv_name );
				w_tvName.setText( w_pUser.NickName );

				if ( w_pUser.Country == 1 )
					convertView.findViewById( R.id.iv_country ).setVisibility( View.GONE );
				else
					convertView.findViewById( R.id.iv_country ).setVisibility( View.GONE );

				ImageView w_ivSex = (ImageView)convertView.findViewById( R.id.iv_sex );

				if ( w_pUser.Sex == 0 ) {
					w_ivSex.setBackgroundResource( R.drawable.ic_sex_mail_small );
					TextView tvName = (TextView)convertView.findViewById( R.id.tv_name );
					tvName.setTextColor(m_mainActivity.getResources().getColor(R.color.white));
				} else {
					w_ivSex.setBackgroundResource( R.drawable.ic_sex_femail_small );
					TextView tvName = (TextView)convertView.findViewById( R.id.tv_name );
					tvName.setTextColor(m_mainActivity.getResources().getColor(R.color.white));
				}

				TextView w_tvAge = (TextView)convertView.findViewById( R.id.tv_age );
				// The age is followed by the "세" suffix.
				w_tvAge.setText( String.format( "%d세", w_pUser.Age ) );

				// Only Sex 0 users with a Level above 0 get a level badge. Levels 1 to 5 pick a
				// drawable and any other value hides it. The point row is hidden here but may be
				// shown again by the check below.
				if ( (w_pUser.Sex == 0) && (w_pUser.Level > 0) ) {
					convertView.findViewById( R.id.iv_level ).setVisibility( View.VISIBLE );
					convertView.findViewById( R.id.ll_point ).setVisibility( View.GONE );
					ImageView w_ivLevel = (ImageView)convertView.findViewById( R.id.iv_level );

					switch ( w_pUser.Level ) {
						case 1:
							w_ivLevel.setImageResource( R.drawable.level_bronze );
							break;
						case 2:
							w_ivLevel.setImageResource( R.drawable.level_silver );
							break;
						case 3:
							w_ivLevel.setImageResource( R.drawable.level_gold );
							break;
						case 4:
							w_ivLevel.setImageResource( R.drawable.level_vip );
							break;
						case 5:
							w_ivLevel.setImageResource( R.drawable.level_vvip );
							break;
						default:
							convertView.findViewById( R.id.iv_level ).setVisibility( View.GONE );
							break;
					}
				} else {
					convertView.findViewById( R.id.iv_level ).setVisibility( View.GONE );
				}

				// The point row shows only when the listed user is Sex 0, the viewer is Sex 1 with
				// ProfileCheckStatus 1, and the user's Points lie between the decoded USE_PRICE
				// and 3000 inclusive. With a price of 500, Points 2400 shows as "2,400" and Points
				// 3100 stays hidden.
				if ( (w_pUser.Sex == 0) && (m_app.getMe().Sex == 1) ) {
					if(w_pUser.Points >= Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w==")))
							&& w_pUser.Points <= 3000
							&& m_app.getMe().ProfileCheckStatus == 1){
						convertView.findViewById( R.id.ll_point ).setVisibility( View.VISIBLE );
						TextView w_tvPont = (TextView)convertView.findViewById( R.id.tv_point );
						w_tvPont.setText( String.format( "%,d", w_pUser.Points ) );
					}
					else
					convertView.findViewById( R.id.ll_point ).setVisibility( View.GONE );
				} else {
					convertView.findViewById( R.id.ll_point ).setVisibility( View.GONE );
				}
				return convertView;
			}
		};

		m_gvUsers.setAdapter( m_gridAdater );

		// A tap passes the UserInfo at that position into the call flow.
		m_gvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo w_strRoomName = m_lstUsers.get(position);

				callVideoChatting(w_strRoomName);
			}
		});

		// Tracks vertical drags to toggle the floating charge button. The start is taken at the
		// first MOVE after an UP, so a tap without movement never toggles. A drag from y 400 to
		// 350 moves 50, more than 10, upward and hides the button; the reverse shows it. Returning
		// false lets the grid still scroll and receive clicks.
		m_gvUsers.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_UP:
						endYPosition = event.getY();
						firstDragFlag = true;

						if(dragFlag == true){
							if(startYPosition > endYPosition && startYPosition - endYPosition > 10){
								m_mainActivity.showFloatingChargeBtn(false, "Room");
							}
							else if (startYPosition < endYPosition && endYPosition - startYPosition > 10){
								m_mainActivity.showFloatingChargeBtn(true, "Room");
							}
						}
						startYPosition = 0;
						endYPosition = 0;
						motionFlag = false;
						dragFlag = false;
						break;
					case MotionEvent.ACTION_MOVE:
						dragFlag = true;
						if(firstDragFlag == true){
							startYPosition = event.getY();
							firstDragFlag = false;
						}
						break;
				}
				return false;
			}
		});

		// Both dialogs are built once per view and are not cancelable; their buttons call back
		// into this fragment through the implemented listener interfaces.
		m_dlgDirectVideo = DirectVideoDialogFragment.newInstance( this );
		m_dlgDirectVideo.setCancelable( false );
		m_dlgPointLack = AlertDialogFragment.newInstance( this );
		m_dlgPointLack.setCancelable( false );

		// The fragment registers for direct-video events only if the XMPP endpoint exists at this
		// moment; onEndDirectVideo is reached through this registration.
		if (m_app.getXmppEndPoint() != null)
			m_app.getXmppEndPoint().setDirectVideoListener( this );

		// The default filter is the opposite of the viewer's sex, and kind 1 when the viewer
		// record is not valid.
		if(m_app.getMe().isValid())
		{
			if (m_app.getMe().Sex == 0)
				sexKind = 1;
			else
				sexKind = 0;
		}
		else
			sexKind = 1;
		sortType = 2;
	}

	/**
	 * Stops at the first failing check: a blocked peer, a stopped viewer, a stopped peer
	 * (proc_stop_member returning true), or the same sex as the viewer. Otherwise it stores the
	 * peer in m_peerUserInfoForMessaging, which both OK handlers read later, and shows the profile
	 * dialog, whose confirm leads to video and voice leads to voice.
	 */
	private void callVideoChatting (UserInfo p_pPeer)
	{
		if ( m_app.getDbManager().isBlockUser( p_pPeer ) ) {
			Toast.makeText( m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT ).show();
			return;
		}

		if ( m_mainActivity.proc_stop_member( m_app.getMe(), m_app.getMe().UserStatusDate ) )
			return;

		if ( m_mainActivity.proc_stop_member( p_pPeer, p_pPeer.UserStatusDate ) )
			return;

		if ( m_app.getMe().Sex == p_pPeer.Sex ) {
			Toast.makeText( m_mainActivity, getResources().getString( R.string.toast_video_chatting_limit ), Toast.LENGTH_SHORT ).show();
			return;
		}

		m_peerUserInfoForMessaging = p_pPeer;
		VideoProfileDialog dialog = new VideoProfileDialog(m_mainActivity, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
			@Override
			public void onClose() {

			}

			@Override
			public void onConfirm() {
				checkVideoNoti(m_peerUserInfoForMessaging);
			}

			@Override
			public void onVoice() {
				checkVoiceNoti(m_peerUserInfoForMessaging);
			}
		});
		dialog.show();
	}

	private void checkVideoNoti(UserInfo userInfo){
		// Refetches the peer so the decision uses server state rather than the grid's copy; the
		// grid's copy is still the one messaged and saved in the offline branch.
		m_app.getNet().getUserInfo( m_mainActivity, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess (Net.ResponseResult p_result) {
				Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;

				// NotifyDVideo and Busy set: refuse. NotifyDVideo set and not busy: start the
				// call. Not set and Online 1: refuse. Not set and Online 0: leave an offline
				// notice. Any other Online value does nothing. A failed lookup shows the error.
				if ( w_result.UserInfo.NotifyDVideo ) {
					if (w_result.UserInfo.Busy == 1) {
						Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
						m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
					}
					else {
						onDirectDialog_Ok(null);
					}
				} else if ( !w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 1 ) {
					Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
					m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
				} else if ( !w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 0 ) {
					// When the peer is offline, an XMPP text of the status label plus "_" and the
					// current milliseconds is sent if the endpoint exists. A push, a locally
					// stored outgoing message and an unread-count refresh follow either way.
					if (m_app.getXmppEndPoint() != null) {
						long w_lnCtime = System.currentTimeMillis();

						String w_strLogoutStatusComment = String.format("%s_%d",
								m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target),
								w_lnCtime);

						m_app.getXmppEndPoint().sendMessageText(userInfo, w_strLogoutStatusComment);
					}

					m_mainActivity.onSendPushMessage( userInfo.UserId, 1, m_mainActivity.getResources().getString( R.string.msg_video_call_alarm_logout_status_target ) );
					m_app.getDbManager().saveUserInfo( userInfo );
					m_app.getDbManager().insertMessage( userInfo, true, m_mainActivity.getResources().getString( R.string.msg_video_call_alarm_logout_status_me ), false, 1 );
					m_app.g_mainActivity.updateUnreadMessageNumber();

					Toast.makeText( m_mainActivity, m_mainActivity.getResources().getString( R.string.msg_peer_user_logout ), Toast.LENGTH_SHORT ).show();
					m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString( R.string.msg_push_peer_user_logout));
				}
			}

			@Override
			public void onFailure (String p_strErrorMsg) {
				Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT ).show();
			}
		});
	}

	/**
	 * Mirrors checkVideoNoti branch for branch but reads NotifyDVoice and starts
	 * onVoiceDirectDialog_Ok; the toasts reuse the video message strings.
	 */
	private void checkVoiceNoti(UserInfo userInfo){
		m_app.getNet().getUserInfo( m_mainActivity, userInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess (Net.ResponseResult p_result) {
				Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;

				if ( w_result.UserInfo.NotifyDVoice ) {
					if (w_result.UserInfo.Busy == 1) {
						Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
						m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
					}
					else {
						onVoiceDirectDialog_Ok(null);
					}
				} else if ( !w_result.UserInfo.NotifyDVoice && w_result.UserInfo.Online == 1 ) {
					Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
					m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
				} else if ( !w_result.UserInfo.NotifyDVoice && w_result.UserInfo.Online == 0 ) {
					if (m_app.getXmppEndPoint() != null) {
						long w_lnCtime = System.currentTimeMillis();

						String w_strLogoutStatusComment = String.format("%s_%d",
								m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target),
								w_lnCtime);

						m_app.getXmppEndPoint().sendMessageText(userInfo, w_strLogoutStatusComment);
					}

					m_mainActivity.onSendPushMessage( userInfo.UserId, 1, m_mainActivity.getResources().getString( R.string.msg_video_call_alarm_logout_status_target ) );
					m_app.getDbManager().saveUserInfo( userInfo );
					m_app.getDbManager().insertMessage( userInfo, true, m_mainActivity.getResources().getString( R.string.msg_video_call_alarm_logout_status_me ), false, 1 );
					m_app.g_mainActivity.updateUnreadMessageNumber();

					Toast.makeText( m_mainActivity, m_mainActivity.getResources().getString( R.string.msg_peer_user_logout ), Toast.LENGTH_SHORT ).show();
					m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString( R.string.msg_push_peer_user_logout));
				}
			}

			@Override
			public void onFailure (String p_strErrorMsg) {
				Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT ).show();
			}
		});
	}

	/**
	 * Clears and notifies first so the grid empties at once, stores the kind in "MILKTALK" under
	 * "SEX", then bumps m_nListRequestSeq so callbacks from earlier requests are dropped. The
	 * fetch starts at offset 0 because the list was just emptied.
	 */
	private void selectKind(int kind, int sortType){
		m_lstUsers.clear();
		m_gridAdater.notifyDataSetChanged();

		pref = getContext().getSharedPreferences("MILKTALK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("SEX", kind); //0:남성, 1:여성
		editor.commit();

		m_nListRequestSeq++;
		getRecommendUserList( kind, sortType, 0 );
	}

	private DirectVideoDialogFragment	m_dlgDirectVideo;
	private AlertDialogFragment			m_dlgPointLack;
	private boolean						btnVideo = true;
	private UserInfo					m_peerUserInfoForMessaging = null;
	/**
	 * Page size: a response with fewer users than this turns load-more off, so 30 keeps it on and
	 * 12 turns it off.
	 */
	private int							m_nPageItemCnt = 30;
	private int							m_nPreLastNum = -1;
	private String 						roomId = "";
	/**
	 * Current filter shared by all controls; every handler sets it and then calls selectKind or
	 * getRecommendUserList.
	 */
	private int 						sortType = 2;
	private int 						sexKind = 0;

	/**
	 * Starts an outgoing video call; checkVideoNoti calls it with null. It needs
	 * m_peerUserInfoForMessaging set by callVideoChatting. A Sex 0 viewer with fewer Points than
	 * the decoded USE_PRICE gets the point-lack dialog, whose OK leads to the charge screen,
	 * instead of a call.
	 */
	@Override
	public void onDirectDialog_Ok (DirectVideoDialogFragment p_this)
	{
		btnVideo = true;
		if ( Build.VERSION.SDK_INT < 14 ) {
			Toast.makeText( m_mainActivity, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG ).show();
			return;
		}

		if ((m_app.getMe().Sex == 0) && (m_app.getMe().Points < Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w==")))) )
		{
			m_dlgPointLack.show( getResources().getString( R.string.point_lack_title ),
					getResources().getString( R.string.point_lack_comment ),
					false,
					2,
					getFragmentManager() );
			return;
		}

		//	Pass Video Chat Start Request
		String w_Url = m_app.getSignalUrl();
		// Builds the signal URL followed by "/?r=misstalk_<millis>_<peerId>_<myId>". For
		// "<url>/?r=misstalk_1500_7_9", splitting on "_" gives four parts, and parts 1 to 3,
		// "1500", "7" and "9", become DeviceTime, ToUser and FromUser. Those indices hold only
		// while the signal URL itself has no underscore.
		roomId = String.format( w_Url + "/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId );

		videoLog = roomId.split("_");

		if (m_app.getXmppEndPoint() != null) {
			m_app.getXmppEndPoint().sendDirectVideo( m_peerUserInfoForMessaging, roomId );
		}
		// The peer and room id are kept on the application object as well as in this fragment.
		m_app.setPeer(m_peerUserInfoForMessaging);

		m_app.m_roomId = roomId;

		// The call screen is launched without waiting for this response; a failure only shows a
		// toast after the screen has started.
		m_app.getNet().sendVideo(getActivity(), m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
			}

			@Override
			public void onFailure( String p_strErrorMsg ){
				Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT ).show();
				return;
			}
		});

		m_app.getDbManager().saveUserInfo( m_peerUserInfoForMessaging );
		m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);

		gotoVideoChatting( roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3] );
	}

	/**
	 * Split parts of the latest roomId, overwritten by each OK handler; the voice path reads it
	 * again inside its async callback.
	 */
	private String videoLog[];

	/**
	 * Voice version of the call start. The point threshold is half the decoded price using integer
	 * division, so a price of 301 requires 150. Unlike video, saving the message and launching the
	 * screen wait for sendVoice to succeed.
	 */
	public void onVoiceDirectDialog_Ok(DirectVideoDialogFragment p_this) {
		if ( Build.VERSION.SDK_INT < 14 ) {
			Toast.makeText( getActivity(), R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG ).show();
			return;
		}

		if ((m_app.getMe().Sex == 0) && (m_app.getMe().Points < (Integer.parseInt(AES256Cipher.getDeValue(prefs.getString("USE_PRICE", "ueVMKEqGZ8iug2SEQmcv9w==")))/2)) )
		{
			m_dlgPointLack.show( getResources().getString( R.string.point_lack_title ),
					getResources().getString( R.string.point_lack_comment ),
					false,
					2,
					getFragmentManager() );
			return;
		}

		//	Pass Video Chat Start Request
		String w_Url = m_app.getSignalUrl();
		roomId = String.format( w_Url + "/?r=misstalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId );

		videoLog = roomId.split("_");

		if (m_app.getXmppEndPoint() != null) {
			m_app.getXmppEndPoint().sendDirectVoice( m_peerUserInfoForMessaging, roomId );
		}

		m_app.setPeer(m_peerUserInfoForMessaging);

		m_app.m_roomId = roomId;

		m_app.getNet().sendVoice(m_mainActivity, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				m_app.getDbManager().saveUserInfo( m_peerUserInfoForMessaging );
				m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);

				gotoVoiceChatting( roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3] );
			}

			@Override
			public void onFailure( String p_strErrorMsg ){
				Toast.makeText( getActivity(), p_strErrorMsg, Toast.LENGTH_SHORT ).show();
				return;
			}
		});
	}

	/**
	 * Cancel resets only btnVideo; the stored peer is kept.
	 */
	@Override
	public void onDirectDialog_Cancel (DirectVideoDialogFragment p_this)
	{
		btnVideo = true;
	}

	/**
	 * The alert shown here is the point-lack dialog, so OK goes to the charge screen.
	 */
	@Override
	public void onAlertDialog_Ok (AlertDialogFragment p_this) {

		m_mainActivity.goto_charge();
	}
	@Override
	public void onAlertDialog_Cancel (AlertDialogFragment p_this) {
	}

	/**
	 * Clears pending delay messages and the delay flag, then sends the call limit: -1 when the
	 * receiver's VideoChatCharge is 0, otherwise Points / charge minutes in seconds. With whole
	 * numbers, 250 points at a charge of 100 give 120 seconds, and 50 points give 0, which is
	 * raised to 10.
	 */
	private void gotoVideoChatting (String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser)
	{
		m_VideoDelayHandler.removeMessages(0);
		m_VideoDelayHandler2.removeMessages(0);
		m_app.checkVideoDelay = false;

		int w_nMaxTimeInSeconds;
		if (p_receiver.VideoChatCharge == 0)
			w_nMaxTimeInSeconds = -1;
		else {
			w_nMaxTimeInSeconds = (int)((m_app.getMe().Points/p_receiver.VideoChatCharge) * 60);
			if (w_nMaxTimeInSeconds == 0)
				w_nMaxTimeInSeconds = 10;
		}

		Intent w_i = new Intent( m_mainActivity, MyVideoChatActivity.class );
		w_i.putExtra( "sender", p_sender.UserId );
		w_i.putExtra( "receiver", p_receiver.UserId );
		w_i.putExtra( "roomId", p_roomId );
		w_i.putExtra( "MaxTimeInSeconds", w_nMaxTimeInSeconds );
		w_i.putExtra( "DeviceTime", p_time );
		w_i.putExtra( "ToUser", p_toUser );
		w_i.putExtra( "FromUser", p_fromUser );
		w_i.putExtra( "ToUserInfo", p_receiver);

		// The result comes back to onActivityResult under VIDEO_DIRET_REQ with the time and user
		// extras sent here.
		startActivityForResult( w_i, VIDEO_DIRET_REQ );
	}

	/**
	 * Same limit rule as video, also based on VideoChatCharge, with results returned under
	 * VOICE_DIRET_REQ.
	 */
	private void gotoVoiceChatting (String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser)
	{
		m_VoiceDelayHandler.removeMessages(0);
		m_VoiceDelayHandler2.removeMessages(0);
		m_app.checkVoiceDelay = false;

		int w_nMaxTimeInSeconds;
		if (p_receiver.VideoChatCharge == 0)
			w_nMaxTimeInSeconds = -1;
		else {
			w_nMaxTimeInSeconds = (int)((m_app.getMe().Points/p_receiver.VideoChatCharge) * 60);
			if (w_nMaxTimeInSeconds == 0)
				w_nMaxTimeInSeconds = 10;
		}

		Intent w_i = new Intent(getActivity(), MyVoiceChatActivity.class );
		w_i.putExtra( "sender", p_sender.UserId );
		w_i.putExtra( "receiver", p_receiver.UserId );
		w_i.putExtra( "roomId", p_roomId );
		w_i.putExtra( "MaxTimeInSeconds", w_nMaxTimeInSeconds );
		w_i.putExtra( "DeviceTime", p_time );
		w_i.putExtra( "ToUser", p_toUser );
		w_i.putExtra( "FromUser", p_fromUser );
		w_i.putExtra( "ToUserInfo", p_receiver);

		startActivityForResult( w_i, VOICE_DIRET_REQ );
	}


	/**
	 * When message 0 arrives, opens the direct-video message screen with roomid "0" in a new task;
	 * onActivityResult and onEndDirectVideo remove any pending message.
	 */
	private Handler m_CancleHandler = new Handler () {
		public void handleMessage ( Message msg ) {
			Intent w_i = new Intent(m_mainActivity, DirectVideoMsgActivity.class );
			w_i.putExtra( "roomid", "0" );
			w_i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

			startActivity( w_i );
		}
	};

	/**
	 * Voice counterpart, opening the direct-voice message screen with roomid "0"; onActivityResult
	 * removes its pending message when a voice call returns.
	 */
	private Handler m_CancleVoiceHandler = new Handler () {
		public void handleMessage ( Message msg ) {
			Intent w_i = new Intent(m_mainActivity, DirectVoiceMsgActivity.class );
			w_i.putExtra( "roomid", "0" );
			w_i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

			startActivity( w_i );
		}
	};

	/**
	 * Sets the first video delay flag when message 0 fires; onEndDirectVideo schedules it 20
	 * seconds out and gotoVideoChatting cancels it and clears the flag.
	 */
	private Handler m_VideoDelayHandler = new Handler () {
		public void handleMessage ( Message msg ) {
			m_app.checkVideoDelay = true;
		}
	};

	/**
	 * Sets the second video flag when message 0 fires; onActivityResult clears the flag and
	 * schedules this message 5 seconds after a video call returns.
	 */
	private Handler m_VideoDelayHandler2 = new Handler () {
		public void handleMessage ( Message msg ) {
			m_app.checkVideoDelay2 = true;
		}
	};

	/**
	 * Voice equivalents of the two video delay handlers, cleared in gotoVoiceChatting and, for the
	 * second, re-armed 5 seconds after a voice call returns.
	 */
	private Handler m_VoiceDelayHandler = new Handler () {
		public void handleMessage ( Message msg ) {
			m_app.checkVoiceDelay = true;
		}
	};

	private Handler m_VoiceDelayHandler2 = new Handler () {
		public void handleMessage ( Message msg ) {
			m_app.checkVoiceDelay2 = true;
		}
	};

	/**
	 * A result without an intent is ignored for both request codes. A video result cancels the
	 * pending cancel message, re-arms the 5-second flag, and settles billing only when
	 * ChatTimeInSeconds is above 0, but always sends the end log. Integer.parseInt on FromUser and
	 * ToUser throws unless the call screen returns numeric strings.
	 */
	@Override
	public void onActivityResult ( int p_nRequestCode, int p_nResultCode, Intent p_intent ) {
		super.onActivityResult( p_nRequestCode, p_nResultCode, p_intent );
		Log.e("aaaa", "aaaa00");

		if ( p_nRequestCode == VIDEO_DIRET_REQ ) {	// 영상 태팅 끝났을 때
			Log.e("aaaa", "aaaa1");
			if ( p_intent != null ) {
				m_CancleHandler.removeMessages(0);
				m_app.checkVideoDelay2 = false;
				m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5000);

				int w_nVideoChattingTimeInSeconds = p_intent.getIntExtra( "ChatTimeInSeconds", 0 );

				boolean w_bAutoDisconnected = p_intent.getBooleanExtra( "AutoDisconnected", false );

				String w_time = p_intent.getStringExtra( "DeviceTime" );
				String w_toUser = p_intent.getStringExtra( "ToUser" );
				String w_fromUser = p_intent.getStringExtra( "FromUser" );
				boolean w_PointLackDisconnected = p_intent.getBooleanExtra( "PointLackDisconnected", false );

				if ( w_nVideoChattingTimeInSeconds > 0 ) {
					m_app.getNet().videoChatFinished(
							m_mainActivity,
							w_time,
							Integer.parseInt( w_fromUser ),
							Integer.parseInt( w_toUser ),
							w_nVideoChattingTimeInSeconds,
							new Net.OnResponseListener() {
								// Points and cash are replaced by the server's values, saved and
								// redisplayed. The cash toast appears only for a Sex 1 viewer with
								// a positive RequesterCashDiff, and a call cut for lack of points
								// then opens the charge screen.
								@Override
								public void onSuccess ( Net.ResponseResult p_result ) {
									Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult)p_result;
									if ( (m_app.getMe().Sex == 1) && (w_result.RequesterCashDiff > 0) ) {
										Toast t = Toast.makeText( m_mainActivity, String.format( "%d캐시가 적립되었습니다.", w_result.RequesterCashDiff ), Toast.LENGTH_LONG );
										t.show();
									}
									m_app.getMe().Points = w_result.RequesterPoint;
									m_app.getMe().Cash = w_result.RequesterCash;
									m_app.getMe().save( m_mainActivity );
									m_mainActivity.showPointCash();
									if ( w_PointLackDisconnected ) {
										m_mainActivity.goto_charge();
									}
								}
								@Override
								public void onFailure ( String p_strErrorMsg ) {
									Toast t = Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG );
									t.show();
								}
							} );
				}
				videoEndProc(w_time, w_toUser, w_fromUser, w_nVideoChattingTimeInSeconds);
			}
		} else if ( p_nRequestCode == VOICE_DIRET_REQ && p_intent != null ) {
			m_CancleVoiceHandler.removeMessages(0);
			m_app.checkVoiceDelay2 = false;
			m_VoiceDelayHandler2.sendEmptyMessageDelayed(0, 5000);

			int w_nVoiceChattingTimeInSeconds = p_intent.getIntExtra( "ChatTimeInSeconds", 0 );

			boolean w_bAutoDisconnected = p_intent.getBooleanExtra( "AutoDisconnected", false );
			String w_time = p_intent.getStringExtra( "DeviceTime" );
			String w_toUser = p_intent.getStringExtra( "ToUser" );
			String w_fromUser = p_intent.getStringExtra( "FromUser" );
			boolean w_PointLackDisconnected = p_intent.getBooleanExtra( "PointLackDisconnected", false );

			if ( w_nVoiceChattingTimeInSeconds > 0 ) {
				m_app.getNet().voiceChatFinished(
						m_mainActivity,
						w_time,
						Integer.parseInt( w_fromUser ),
						Integer.parseInt( w_toUser ),
						w_nVoiceChattingTimeInSeconds,
						new Net.OnResponseListener() {
							@Override
							public void onSuccess ( Net.ResponseResult p_result ) {
								Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult)p_result;
								if ( (m_app.getMe().Sex == 1) && (w_result.RequesterCashDiff > 0) ) {
									Toast t = Toast.makeText( m_mainActivity, String.format( "%d캐시가 적립되었습니다.", w_result.RequesterCashDiff ), Toast.LENGTH_LONG );
									t.show();
								}
								m_app.getMe().Points = w_result.RequesterPoint;
								m_app.getMe().Cash = w_result.RequesterCash;
								m_app.getMe().save( m_mainActivity );
								m_mainActivity.showPointCash();
								if ( w_PointLackDisconnected )
									m_mainActivity.goto_charge();
							}

							@Override
							public void onFailure ( String p_strErrorMsg ) {
								Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG ).show();
							}
						} );
			}
			m_app.getNet().getVoiceEndLog(
					m_mainActivity,
					w_time,
					w_toUser,
					w_fromUser,
					w_nVoiceChattingTimeInSeconds,
					new Net.OnResponseListener() {
						@Override
						public void onSuccess(Net.ResponseResult p_result) {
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
	/**
	 * Sends the video end log; success and failure both clear the endpoint's directVideo and
	 * directVoice flags, so the next call is not blocked by a failed log.
	 */
	private void videoEndProc(String startTime, String toUser, String fromUser, int nVideoTimeInSeconds){
		m_app.getNet().getVideoEndLog(
				m_mainActivity,
				startTime,
				toUser,
				fromUser,
				nVideoTimeInSeconds,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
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

	/**
	 * XMPP callback for the end of a direct video: drops any pending cancel screen and sets
	 * checkVideoDelay 20 seconds later.
	 */
	@Override
	public void onEndDirectVideo() {
		m_CancleHandler.removeMessages(0);
		m_VideoDelayHandler.sendEmptyMessageDelayed(0, 20000);
	}

	/**
	 * Fetches rooms for an area and fills the room spinner with a placeholder first and then "Name
	 * (N명)" per room, keeping m_lstRooms aligned one slot behind the spinner positions.
	 */
	private void loadRoomData( int p_nAreaId ) {
		m_app.getNet().getRooms( m_mainActivity, p_nAreaId, new Net.OnResponseListener() {

			@Override
			public void onSuccess( Net.ResponseResult p_result ) {
				Net.GetRoomsResult w_result = (Net.GetRoomsResult)p_result;

				ArrayList<String> w_lstRoomNames = new ArrayList<String>();
				w_lstRoomNames.add( "채팅방선택" );
				m_lstRooms = w_result.Rooms;

				for ( RoomInfo w_roomInfo : m_lstRooms ) {
					w_lstRoomNames.add( w_roomInfo.Name + String.format( " (%d명)", w_roomInfo.UserNumber ) );
				}

				RoomNamesListAdapter w_adapterRooms = new RoomNamesListAdapter( m_mainActivity, w_lstRoomNames );

				m_spinRooms.setAdapter( w_adapterRooms );
			}

			@Override
			public void onFailure( String p_strErrorMsg ) {
				Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG ).show();
			}
		});
	}

	// 추천 할 user 가져 오기
	private void getRecommendUserList( int kind, int sortType, int last_idx ) {
		// Snapshots the sequence; a response arriving after selectKind has bumped it is dropped,
		// so a slow page from an old filter cannot mix into the new list. The last_idx argument is
		// not used: the offset sent is the current list size, so 60 loaded users request from 60.
		final int w_nSeq = m_nListRequestSeq;
		m_app.getNet().getRecomentUserList( m_mainActivity, kind, sortType, m_lstUsers.size(), m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
			@Override
			public void onSuccess( Net.ResponseResult p_result ) {
				if ( w_nSeq != m_nListRequestSeq )
					return;
				Net.GetUsersResult w_result = (Net.GetUsersResult)p_result;
				// An empty page leaves the list and the spinner as they were.
				if ( w_result.Users.size() > 0 ) {
					m_lstUsers.addAll( w_result.Users );
					if ( m_lstUsers.size() > 0 ) {
						m_gridAdater.notifyDataSetChanged();
					}
					// Keeps the sex spinner in step with kind: -1 selects position 2, 0 selects 0
					// and 1 selects 1.
					m_spinSex.setSelectedIndex(kind == -1 ? 2 : (kind == 0) ? 0 : 1);
				}
				// The refresh spinner and any load-more state are finished in both callbacks.
				// Load-more stays on only after a full page; on failure its setting is left as it
				// was.
				mSwipeRefreshHelper.refreshComplete();
				if (mSwipeRefreshHelper.isLoadingMore()) {
					mSwipeRefreshHelper.loadMoreComplete( true );
				}
				mSwipeRefreshHelper.setLoadMoreEnable(w_result.Users.size() < m_nPageItemCnt ? false : true );
			}

			@Override
			public void onFailure( String p_strErrorMsg ) {
				Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG ).show();
				mSwipeRefreshHelper.refreshComplete();
				if (mSwipeRefreshHelper.isLoadingMore()) {
					mSwipeRefreshHelper.loadMoreComplete( true );
				}
			}
		});
	}

	/**
	 * Position 0 is the placeholder and does nothing; position n loads the rooms of m_lstAreas
	 * element n - 1.
	 */
	private void onAreaSelected(int p_nIndex)
	{
		if ( p_nIndex > 0 ) {
			AreaInfo w_pArea = m_lstAreas.get( p_nIndex - 1 );

			loadRoomData( w_pArea.AreaId );
			return;
		}

		return;
	}

	/**
	 * Called from onStart. It clears the notices and asks for 4 live notices, but only a response
	 * of exactly three fills the list and starts the ticker; any other count leaves the ticker
	 * lines unchanged.
	 */
	private void getGongji( ) {
		m_lstGongji.clear();
		m_app.getNet().getLiveNotices( m_mainActivity, 4, new Net.OnResponseListener() {
			@Override
			public void onSuccess( Net.ResponseResult p_result ) {
				Net.GetNoticeResult w_result = (Net.GetNoticeResult)p_result;

				if(w_result.Notices.size() == 3){
					for ( GongjiInfo w_Info : w_result.Notices ){
						m_lstGongji.add(w_Info);
					}
					useHandler();
				}
			}

			@Override
			public void onFailure( String p_strErrorMsg ) {
			}
		});
	}

	/**
	 * Refreshes the horizontal list for the current sexKind and the viewer's location, refilling
	 * m_lstRealTime in place before notifying m_adapter.
	 */
	private void getRealtimelist( ) {
		m_app.getNet().getRealTimeRecommends( m_mainActivity, sexKind, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
			@Override
			public void onSuccess( Net.ResponseResult p_result ) {
				Net.GetUsersResult w_result = (Net.GetUsersResult)p_result;

					m_lstRealTime.clear();
					for ( UserInfo w_roomInfo : w_result.Users ) {
						m_lstRealTime.add( w_roomInfo );
					}
					m_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure( String p_strErrorMsg ) {
				Toast.makeText( m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG ).show();
			}
		});
	}

	/**
	 * Notices are refetched on each start, and onStop removes the ticker runnable, so the ticker
	 * runs only while the fragment is started.
	 */
	@Override
	public void onStart() {
		super.onStart();

		getGongji();
	}

	@Override
	public void onStop() {
		super.onStop();

		if(mHandler != null)
		mHandler.removeCallbacks(mRunnable);
	}

	/**
	 * Resets the ticker to notice 0, removes the previous handler's runnable so only one loop
	 * runs, and posts the first tick after 500 ms; later ticks repost every 2000 ms.
	 */
	public void useHandler(){

		m_counter = 0;
		isStop = false;
		m_tvGongji_1.setText(m_lstGongji.get(0).title);
		if(mHandler!= null)
			mHandler.removeCallbacks(mRunnable);

		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 500 );
	}

	int m_counter = 0;
	int m_mode = 0;
	private int m_nListRequestSeq = 0;
	/**
	 * Starts the out and in animations on the two lines; with no activity it stops the ticker
	 * instead.
	 */
	private void showMoveText(final TextView view1, final TextView view2 ){
		if(m_mainActivity != null) {
			Animation Animation1 = AnimationUtils.loadAnimation(m_mainActivity, R.anim.anim_textview_bottom_up);
			view1.startAnimation(Animation1);

			Animation Animation2 = AnimationUtils.loadAnimation(m_mainActivity, R.anim.anim_textview_bottom_up_1);
			view2.startAnimation(Animation2);
		}else{
			onAnimationClose();
		}
	}

	/**
	 * Drag state for the grid's touch listener; firstDragFlag starts true so the first MOVE
	 * records the start position.
	 */
	boolean firstDragFlag = true;
	boolean motionFlag = true;
	boolean dragFlag = false;
	float startYPosition = 0.0F;
	float endYPosition = 0.0F;

	/**
	 * Once set, the runnable stops reposting itself, and onAnimationClose also clears every
	 * callback and message on mHandler.
	 */
	boolean isStop = false;
	public void onAnimationClose(){
		isStop = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			if(m_lstGongji.size() == 3) {
				m_tvGongji_1.setVisibility(View.VISIBLE);
				m_tvGongji_2.setVisibility(View.VISIBLE);
				m_mode = m_counter % 6;
				switch (m_mode) {
					//1-2

					case 0:
						m_tvGongji_2.setText(m_lstGongji.get(1).title);
						showMoveText(m_tvGongji_1, m_tvGongji_2);
						m_tvGongji_1.setVisibility(View.GONE);
						break;
					case 1:
						m_tvGongji_1.setText(m_lstGongji.get(2).title);
						showMoveText(m_tvGongji_2, m_tvGongji_1);
						m_tvGongji_2.setVisibility(View.GONE);
						break;
					//2-3
					case 2:
						m_tvGongji_2.setText(m_lstGongji.get(0).title);
						showMoveText(m_tvGongji_1, m_tvGongji_2);
						m_tvGongji_1.setVisibility(View.GONE);
						break;
					case 3:
						m_tvGongji_1.setText(m_lstGongji.get(1).title);
						showMoveText(m_tvGongji_2, m_tvGongji_1);
						m_tvGongji_2.setVisibility(View.GONE);
						break;
					//3-1
					case 4:
						m_tvGongji_2.setText(m_lstGongji.get(2).title);
						showMoveText(m_tvGongji_1, m_tvGongji_2);
						m_tvGongji_1.setVisibility(View.GONE);
						break;
					case 5:
						m_tvGongji_1.setText(m_lstGongji.get(0).title);
						showMoveText(m_tvGongji_2, m_tvGongji_1);
						m_tvGongji_2.setVisibility(View.GONE);
						break;
				}
				m_counter++;
				Log.e("Handlers", "Calls");
				if (isStop == false) {
					mHandler.postDelayed(this, 2000);
				}
			}
		}
	};

	/**
	 * Adapter over the list object given to its constructor, so refills of that list show after
	 * notifyDataSetChanged. As an inner class it also uses the fragment's resources and its pref
	 * field.
	 */
	class HorizontalListAdapter extends BaseAdapter {

		private MilktalkApplication 	m_app;
		private LayoutInflater			m_layoutInflater;
		private ArrayList<UserInfo>		m_lstRealTime;

		public HorizontalListAdapter( Context p_context, ArrayList<UserInfo> p_lstRealtime)
		{
			m_app = (MilktalkApplication)p_context.getApplicationContext();
			m_layoutInflater = (LayoutInflater)(p_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ));

			m_lstRealTime = p_lstRealtime;
		}

		@Override
		public int getCount() {
			return m_lstRealTime.size( );
		}

		@Override
		public Object getItem(int i) {
			return m_lstRealTime.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			if(view == null) {
				view = m_layoutInflater.inflate( R.layout.item_real_time_list, viewGroup,false );
			}

			UserInfo w_userInfo = m_lstRealTime.get(i);

			pref = view.getContext().getSharedPreferences("MILKTALK", Context.MODE_PRIVATE);

			CircleImageView niv_user = (CircleImageView) view.findViewById( R.id.niv_user);
			ImageView view1=(ImageView)view.findViewById( R.id.iv_polygon);

			TextView tv_recommend = (TextView) view.findViewById( R.id.tv_recommend);
			TextView tv_name = (TextView) view.findViewById( R.id.tv_name);
			ImageView iv_sex = (ImageView)view.findViewById( R.id.iv_sex);
			TextView tv_age = (TextView) view.findViewById( R.id.tv_age);

			ImageView iv_Busy = (ImageView)view.findViewById(R.id.iv_busy);
			RelativeLayout rl_video_chatting = (RelativeLayout)view.findViewById(R.id.rl_video_chatting);

			if(w_userInfo.Busy == 1 && w_userInfo.Online == 1){
				rl_video_chatting.setVisibility(View.VISIBLE);
				iv_Busy.setBackgroundResource(R.drawable.xml_ing_ani_small);

				AnimationDrawable frameAni = (AnimationDrawable) iv_Busy.getBackground();

				frameAni.start();
			}
			else
				rl_video_chatting.setVisibility(View.GONE);

			// The rank shown is the position plus one, so the first row reads "1".
			tv_recommend.setText(String.format("%d", (i + 1)));

			// Names longer than five characters become their first four plus an ellipsis, so
			// "abcdef" shows as "abcd…" while a five-character name stays whole.
			if(w_userInfo.NickName.length() > 5)
			{
				String sub_str = w_userInfo.NickName.substring(0, 4);
				sub_str += "…";
				tv_name.setText(sub_str);
			}else
				tv_name.setText(w_userInfo.NickName);

			iv_sex.setBackgroundResource(w_userInfo.Sex == 0 ? R.drawable.main_list_icon_gender_m : R.drawable.main_list_icon_gender_w);

			tv_name.setTextColor(w_userInfo.Sex == 0 ? getResources().getColor(R.color.male_color) : getResources().getColor(R.color.female_color));

			// Status 0 shows the checking drawable; status 2 or an empty PhotoURL shows the sex
			// placeholder; anything else loads the photo. PhotoURL must not be null, since equals
			// is called on it.
			if (w_userInfo.ProfileCheckStatus == 0) {//프사 심사 중일 때
				Glide.with(m_app)
						.load("")
						.apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right))
						.into(niv_user);
			} else { // 심사 만료이거나 프사가 없을 때
				if ((w_userInfo.ProfileCheckStatus == 2) || w_userInfo.PhotoURL.equals("")) {
					Glide.with(m_app)
							.load("")
							.apply(RequestOptions.placeholderOf(w_userInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w))
							.into(niv_user);
				} else {
					Glide.with(m_app)
							.load(w_userInfo.PhotoURL)
							.into(niv_user);
				}
			}

			tv_age.setText(String.format("%d세", w_userInfo.Age));

			return view;
		}
	}
}

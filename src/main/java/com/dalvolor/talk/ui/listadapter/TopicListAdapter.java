/*
 * Binds a list of TopicInfo posts to ListView rows and picks one of two row layouts by the mode
 * set through setType. In mode 0 each row shows the attached image or the poster's profile
 * picture, plus the name, age, distance and elapsed time. Its message, delete and video-call
 * buttons report to the host's OnTopicList_ActionListener, and rows 7, 14, 21 and so on also carry
 * a banner taken from the banner list. Any other mode uses a compact layout with delete and
 * video-call actions. Picture taps open WebViewActivity with an image address in a GIFURL extra,
 * and banner taps open their link with ACTION_VIEW.
 */
package com.dalvolor.talk.ui.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.TopicBannerInfo;
import com.dalvolor.talk.data.TopicInfo;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.fragment.TopicFragment;
import com.dalvolor.talk.ui.widget.CircleImageView;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter
{
	/**
	 * Every row reports this one view type even though two layouts exist; getView inflates a fresh
	 * row on every call in both modes, so the recycled view passed in is never reused.
	 */
	private static final int YOUR_ITEM_COUNT = 1;
	private static final int YOUR_ITEM_TYPE = 0;

	/**
	 * Callbacks the host implements; rows call onTopicList_Message, onTopicList_Delete and
	 * onTopicList_onVideoCallBtnClick with the row's TopicInfo when the matching control is
	 * tapped.
	 */
	public interface OnTopicList_ActionListener
	{
		public void onTopicList_Message(TopicInfo p_topic);
		public void onTopicList_Delete(TopicInfo p_topic);

		public void onTopicList_ImageClick(TopicInfo p_topic);
		public ListView onTopicList_ListView();
		public void onTopicList_onVideoCallBtnClick (TopicInfo p_topic);
	}

	/**
	 * Starts as an empty list rather than null, so the size checks in getView hold when the
	 * constructor receives no banners.
	 */
	private ArrayList<TopicBannerInfo> m_lstTopicBanner = new ArrayList<TopicBannerInfo>();
	private MilktalkApplication m_app;
	private LayoutInflater m_layoutInflater;
	private ArrayList<TopicInfo> m_lstTopics;
	private OnTopicList_ActionListener m_topicListActionListener = null;
	private ImageLoader m_volleyImageLoader = null;
	/**
	 * Row mode: 0 selects the full item_topic layout, and any other value selects the compact
	 * item_my_topic layout.
	 */
	private int m_nType = 0;
	private TopicFragment.TopicType m_topicType;
	/**
	 * Context used only to start activities from click handlers, kept apart from the context that
	 * supplies the application and the inflater.
	 */
	private Context m_context;


	/**
	 * The first context supplies the application object, image loader and inflater; the last one
	 * is kept for starting activities. A null banner list leaves the empty default in place. The
	 * topic list is held by reference, so getCount and getView read its current contents on each
	 * call.
	 */
	public TopicListAdapter(Context p_context, ArrayList<TopicInfo> p_lstTopics, ArrayList<TopicBannerInfo> p_lstTopicBanner, TopicFragment.TopicType p_topicType, OnTopicList_ActionListener p_topicListActionListener, Context c_context)
	{
		m_app = (MilktalkApplication) p_context.getApplicationContext();
		m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_context = c_context;
		m_lstTopics = p_lstTopics;
		m_topicType = p_topicType;
		if (p_lstTopicBanner != null) m_lstTopicBanner = p_lstTopicBanner;
		m_topicListActionListener = p_topicListActionListener;
		m_volleyImageLoader = m_app.getImageLoader();
	}
	/**
	 * Takes effect on the next getView call and does not itself trigger a redraw.
	 */
	public void setType(int nType){m_nType = nType;}
	/**
	 * p_arrBanner must not be null: unlike the constructor this setter does not guard, and getView
	 * calls size() on the list.
	 */
	public void setBannerData( ArrayList<TopicBannerInfo> p_arrBanner ){
		m_lstTopicBanner = p_arrBanner;
	}
	@Override
	public int getItemViewType(int position)
	{
		return YOUR_ITEM_TYPE;
	}

	@Override
	public int getViewTypeCount()
	{
		return YOUR_ITEM_COUNT;
	}

	@Override
	public int getCount()
	{
		return m_lstTopics.size();
	}

	@Override
	public Object getItem(int i)
	{
		return m_lstTopics.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The position doubles as the id, so an id follows the slot rather than the post when the
		// list changes.
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup)
	{
		View convertView = view;
		if(m_nType == 0 ){
			// Inflating on every call means no listener, visibility or colour from an earlier
			// binding can linger on this row.
			convertView = m_layoutInflater.inflate(R.layout.item_topic, viewGroup, false);
			final TopicInfo w_topicInfo = m_lstTopics.get(i);
			TopicBannerInfo w_TopicBannerInfo = null;
			// a banner is shown every 7 items, cycling through the banner list
			if( m_lstTopicBanner.size() > 0 ){
				// With three banners, position 14 gives 14 / 7 = 2 and 2 % 3 = 2, while position
				// 21 gives 3 % 3 = 0.
				int w_nbanner = ( i /7 ) % m_lstTopicBanner.size();
				w_TopicBannerInfo = m_lstTopicBanner.get(w_nbanner);
			}
			if (w_topicInfo != null) {

				RelativeLayout w_rlTopicBg  = (RelativeLayout) convertView.findViewById(R.id.rl_pic_bg);
				CircleImageView w_ivTopicPicture = (CircleImageView) convertView.findViewById(R.id.iv_pic);
				TextView w_txtContent = (TextView) convertView.findViewById(R.id.content);
				ImageView w_ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
				TextView w_txtLocation = (TextView) convertView.findViewById(R.id.tv_location);
				TextView w_txtSex = (TextView) convertView.findViewById(R.id.tv_sex);
				TextView w_txtTime = (TextView) convertView.findViewById(R.id.time);
				TextView w_txtName = (TextView) convertView.findViewById(R.id.name);
				ImageButton w_btnWriteMessage = (ImageButton) convertView.findViewById(R.id.bt_memo);
				ImageButton button = (ImageButton) convertView.findViewById(R.id.btn_busy);
				ImageButton w_btnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);
				ImageView w_ivDivideLine = ( ImageView ) convertView.findViewById(R.id.iv_divide_line);

				LinearLayout w_lyBanner = (LinearLayout) convertView.findViewById(R.id.ly_banner);
				ImageView w_ivBannerPhoto = ( ImageView ) convertView.findViewById( R.id.iv_banner_photo );
				TextView w_tv_banner_title = ( TextView )convertView.findViewById(R.id.tv_banner_title );
				TextView w_tvBannerContent = ( TextView ) convertView.findViewById( R.id.tv_banner_content );
				ImageButton btnDirectVideo = (ImageButton) convertView.findViewById(R.id.btn_video_talk);

				ImageButton w_RlyBusy = (ImageButton) convertView.findViewById( R.id.btn_busy );
				View llSex = convertView.findViewById(R.id.ll_sex);
				View llLocation = convertView.findViewById(R.id.ll_location);


				// An attached image counts only when its url is non-null, non-empty and not a
				// single space; otherwise the profile-photo path below runs.
				if (w_topicInfo.ImageUrl != null && !w_topicInfo.ImageUrl.isEmpty() && !w_topicInfo.ImageUrl.equals(" ")) {
					// When ImageCheck is 0 the real url is never loaded; the request uses an empty
					// model and the checking placeholder drawable.
					if( w_topicInfo.ImageCheck == 0 ){
						Glide.with(m_app)
								.load("")
								.apply(RequestOptions
										.placeholderOf(R.drawable.ic_image_checking_right)
								)
								.into(w_ivTopicPicture);
					}else if (w_topicInfo.UserInfo.Sex == 0) {
						Glide.with(m_app).load(w_topicInfo.ImageUrl).into(w_ivTopicPicture);
					} else {
						Glide.with(m_app).load(w_topicInfo.ImageUrl).into(w_ivTopicPicture);
					}
					// The tap handler is attached only when a listener exists, yet it starts
					// WebViewActivity directly and does not call the listener.
					if (m_topicListActionListener != null) {
						w_ivTopicPicture.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(m_context , WebViewActivity.class);
								// When ImageCheck is 0, a fixed checking-image address is sent in
								// place of the real url.
								if( w_topicInfo.ImageCheck == 0 ){
									intent.putExtra( "GIFURL", "http://cdn.example/images/common/image_checking.png");
								}else {
									intent.putExtra("GIFURL", w_topicInfo.ImageUrl);
								}
								m_context.startActivity( intent );
							}
						});
					}
				} else {
					// Profile fallback: status 0 shows the checking placeholder, and status 2 or
					// an empty PhotoURL shows a gender placeholder; both of these hide the picture
					// view. Any other status loads PhotoURL.
					if( w_topicInfo.UserInfo.ProfileCheckStatus == 0 ){
						Glide.with(m_app)
								.load("")
								.apply(RequestOptions
										.placeholderOf(R.drawable.ic_image_checking_right)
								)
								.into(w_ivTopicPicture);
						w_ivTopicPicture.setVisibility( View.GONE );
					}else if (w_topicInfo.UserInfo.ProfileCheckStatus == 2 || w_topicInfo.UserInfo.PhotoURL.equals("")) {
						Glide.with(m_app)
								.load("")
								.apply(RequestOptions
										.placeholderOf( w_topicInfo.UserInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w )
								)
								.into(w_ivTopicPicture);
						w_ivTopicPicture.setVisibility(View.GONE);
					} else {
						Glide.with(m_app).load(w_topicInfo.UserInfo.PhotoURL).into(w_ivTopicPicture);
					}
					if( m_topicListActionListener != null ){
						w_ivTopicPicture.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(m_context , WebViewActivity.class);
								// Status 0 sends the checking-image address, status 2 sends a
								// gender-specific placeholder address, and any other status sends
								// PhotoURL.
								if( w_topicInfo.UserInfo.ProfileCheckStatus == 0 ){
									intent.putExtra( "GIFURL", "http://cdn.example/images/common/image_checking.png");
								}else{
									if( w_topicInfo.UserInfo.ProfileCheckStatus == 2 ){
										intent.putExtra( "GIFURL", w_topicInfo.UserInfo.Sex == 0  ? "http://cdn.example/images/common/main_img_nopicture_m.png" : "http://cdn.example/images/common/main_img_nopicture_w.png");
									}else {
										intent.putExtra("GIFURL", w_topicInfo.UserInfo.PhotoURL);
									}
								}
								m_context.startActivity( intent );

							}
						});
					}
				}
				// A UserId of 0 takes its own path: a different background and no sex, location or
				// time.
				if (w_topicInfo.UserInfo.UserId == 0) {
					// The background colour is set only while is_snow_show is false; otherwise the
					// layout's own background stays.
					if (!MilktalkApplication.is_snow_show)
					{
						w_rlTopicBg.setBackgroundColor(Color.parseColor("#fff0faff"));
					}
					w_txtContent.setText(w_topicInfo.Text);
					w_txtName.setText(w_topicInfo.UserInfo.NickName);


					w_txtName.setTextColor(m_app.getResources().getColor( w_topicInfo.UserInfo.Sex == 0 ? R.color.male_color : R.color.female_color ));

					llSex.setVisibility(View.GONE);
					llLocation.setVisibility(View.GONE);
					w_txtTime.setVisibility(View.GONE);

				} else {
					if ( !MilktalkApplication.is_snow_show )
					{
						w_rlTopicBg.setBackgroundColor(Color.parseColor("#fff6f6f6"));
					}
					llSex.setVisibility(View.VISIBLE);
					llLocation.setVisibility(View.VISIBLE);
					w_txtTime.setVisibility(View.VISIBLE);
					if (w_topicInfo.UserInfo.Sex == 0) {
						w_ivSex.setImageResource(R.drawable.main_profile_icon_gender_m);
						w_txtName.setTextColor( m_context.getResources().getColor( R.color.text_blue_color ));
					} else {
						w_ivSex.setImageResource(R.drawable.main_profile_icon_gender_w);
						w_txtName.setTextColor(m_context.getResources().getColor( R.color.text_red_color_1 ));
					}
					// The elapsed-time text comes from RegTime and ServerTime of the same record.
					String w_strTime = Util.getTimeIntervalExpression(w_topicInfo.RegTime, w_topicInfo.ServerTime);
					w_txtContent.setText(w_topicInfo.Text);

					String w_strDistance ;
					// Distances from 0 up to, but not including, 5000 print with one decimal, so
					// 3.14 becomes 3.1km; negative or larger values print a placeholder.
					if( w_topicInfo.UserInfo.Distance >= 0 && w_topicInfo.UserInfo.Distance < 5000 ){
						w_strDistance = String.format("%.1fkm", w_topicInfo.UserInfo.Distance);
					}else{
						w_strDistance = "???km" ;
					}
					// The viewer's own posts always show 0.0km, overriding the value chosen above.
					if(w_topicInfo.UserInfo.UserId ==  m_app.getMe().UserId) w_strDistance = "0.0km";
					w_txtSex.setText(String.format("%d세", w_topicInfo.UserInfo.Age));

					w_txtLocation.setText(String.format("%s", w_strDistance));

					w_txtTime.setText(String.format("%s", w_strTime));
					w_txtName.setText(w_topicInfo.UserInfo.NickName);

					// On the viewer's own post the video button is hidden and disabled and delete
					// is offered; on other posts the message button is wired and video is enabled.
					if( w_topicInfo.UserInfo.UserId ==  m_app.getMe().UserId ){
						btnDirectVideo.setVisibility( View.GONE );
						w_btnDelete.setVisibility( View.VISIBLE );
						if (m_topicListActionListener != null) {
							w_btnDelete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									m_topicListActionListener.onTopicList_Delete(w_topicInfo);
								}
							});
						}
						btnDirectVideo.setEnabled( false );
					}else{
						btnDirectVideo.setVisibility( View.VISIBLE );
						w_btnDelete.setVisibility( View.GONE );
						if (m_topicListActionListener != null) {
							w_btnWriteMessage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									m_topicListActionListener.onTopicList_Message(w_topicInfo);
								}
							});
						}
						btnDirectVideo.setEnabled( true );
					}
					// The video handler is attached on every row and checks for a listener only at
					// tap time.
					btnDirectVideo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (m_topicListActionListener != null) m_topicListActionListener.onTopicList_onVideoCallBtnClick(w_topicInfo);

						}
					});
					// A user who is both busy and online gets the animated busy indicator in place
					// of the video button; the cast requires the busy button's drawable to be an
					// AnimationDrawable.
					if( w_topicInfo.UserInfo.Busy == 1 && w_topicInfo.UserInfo.Online == 1 ){
						w_RlyBusy.setVisibility( View.VISIBLE );
						btnDirectVideo.setVisibility( View.GONE );
						((AnimationDrawable)w_RlyBusy.getDrawable()).start();
					}else{
						btnDirectVideo.setVisibility( View.VISIBLE );
						w_RlyBusy.setVisibility( View.GONE );
					}
					// Reapplied because the else branch above makes the video button visible again
					// for any user who is not busy, the viewer included.
					if( w_topicInfo.UserInfo.UserId ==  m_app.getMe().UserId ){
						btnDirectVideo.setVisibility( View.GONE );
						w_btnDelete.setVisibility( View.VISIBLE );
					}
					// Shown at positions 7, 14, 21 and so on, never at 0; w_TopicBannerInfo is
					// non-null here because the same non-empty check chose it above.
					if( i > 0 && i%7 ==0 && m_lstTopicBanner.size() > 0 ){
						w_ivDivideLine.setVisibility( View.VISIBLE );
						w_lyBanner.setVisibility( View.VISIBLE );
						Glide.with( m_app )
								.load( w_TopicBannerInfo.imageUrl )
								.into( w_ivBannerPhoto );
						w_tv_banner_title.setText( w_TopicBannerInfo.title );
						w_tvBannerContent.setText( w_TopicBannerInfo.content );
						final String w_link = w_TopicBannerInfo.linkUrl;
						w_lyBanner.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// An empty link makes the banner tap do nothing.
								if( !w_link.isEmpty() ){
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( w_link ));
									m_context.startActivity(i);
								}
							}
						});
					}
				}
			}
		}else {
			// Compact mode also inflates a fresh view per call and has no picture, banner or busy
			// indicator.
			convertView = m_layoutInflater.inflate(R.layout.item_my_topic, viewGroup, false);
			final TopicInfo w_topicInfo = m_lstTopics.get(i);
			if (w_topicInfo != null) {

				TextView w_txtName = (TextView) convertView.findViewById( R.id.name );
				TextView w_txtContent = (TextView) convertView.findViewById(R.id.content);
				TextView w_txtAge = (TextView) convertView.findViewById( R.id.tv_age );
				TextView w_txtLocation = (TextView) convertView.findViewById( R.id.tv_location );
				TextView w_txtTime = (TextView) convertView.findViewById( R.id.time );
				RelativeLayout w_btnDel =   (RelativeLayout) convertView.findViewById( R.id.rly_list_del);
				RelativeLayout w_videoCamera = (RelativeLayout) convertView.findViewById( R.id.rly_video_camera);
				ImageView w_ivSex  = (ImageView) convertView.findViewById(R.id.iv_sex);
				// A UserId of 0 shows only the name and text, with the name coloured by sex, and
				// hides the time.
				if (w_topicInfo.UserInfo.UserId == 0) {
					w_txtContent.setText(w_topicInfo.Text);
					w_txtName.setText(w_topicInfo.UserInfo.NickName);
					w_txtName.setTextColor(m_app.getResources().getColor( w_topicInfo.UserInfo.Sex == 0 ? R.color.male_color : R.color.female_color ));
					w_txtTime.setVisibility(View.GONE);
				} else {
					w_txtName.setText(w_topicInfo.UserInfo.NickName);
					w_txtContent.setText(w_topicInfo.Text);
					w_txtTime.setVisibility(View.VISIBLE);
					w_txtAge.setText(String.format("%d세", w_topicInfo.UserInfo.Age));
					if( w_topicInfo.UserInfo.Sex == 0 ){
						w_ivSex.setImageResource( R.drawable.ic_sex_mail_small);
						w_txtName.setTextColor( m_context.getResources().getColor( R.color.text_blue_color ));
					}else {
						w_ivSex.setImageResource(R.drawable.ic_sex_femail_small);
						w_txtName.setTextColor(m_context.getResources().getColor( R.color.text_red_color_1 ));
					}
					String w_strTime = Util.getTimeIntervalExpression(w_topicInfo.RegTime, w_topicInfo.ServerTime);

					String w_strDistance ;
					if( w_topicInfo.UserInfo.Distance >= 0 && w_topicInfo.UserInfo.Distance < 5000 ){
						w_strDistance = String.format("%.1fkm", w_topicInfo.UserInfo.Distance);
					}else{
						w_strDistance = "???km" ;
					}
					if(w_topicInfo.UserInfo.UserId ==  m_app.getMe().UserId) w_strDistance = "0.0km";

					w_txtLocation.setText(String.format("%s", w_strDistance));
					w_txtTime.setText(String.format("%s", w_strTime));
					// These handlers call the listener without a null check, so this mode requires
					// that a listener was supplied.
					w_btnDel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							m_topicListActionListener.onTopicList_Delete(w_topicInfo);
						}
					});
					w_videoCamera.setEnabled( false );
					w_videoCamera.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							m_topicListActionListener.onTopicList_onVideoCallBtnClick(w_topicInfo);
						}
					});

				}

			}
		}
		return convertView;
	}
}

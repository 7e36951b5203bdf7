/*
 * Binds a list of ZzalInfo posts to grid cells. Each cell shows one image, the poster's name, sex
 * and age, counts of comments, hits and recommendations, and the elapsed time. The image is the
 * post's first image url when one is present, otherwise the poster's profile photo, with
 * placeholders chosen by ImageCheck and ProfileCheckStatus. A tap on a cell goes to
 * onZzalList_Click when a listener was given.
 */
package com.dalvolor.talk.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;

public class ZzalListAdapter extends BaseAdapter
{
	private static final int YOUR_ITEM_COUNT = 1;
	private static final int YOUR_ITEM_TYPE = 0;

	/**
	 * Host callbacks; getView in this adapter calls only onZzalList_Click.
	 */
	public interface OnZzalList_ActionListener
	{
		public void onZzalList_Message(ZzalInfo p_zzal);
		public void onZzalList_Delete(ZzalInfo p_zzal);
		public void onZzalList_Click(ZzalInfo p_zzal);
		public GridView onZzalList_ListView();
	}

	private MilktalkApplication m_app;
	private LayoutInflater m_layoutInflater;
	private ArrayList<ZzalInfo> m_lstZzals;
	private OnZzalList_ActionListener m_zzalListActionListener = null;
	private ImageLoader m_volleyImageLoader = null;

	public ZzalListAdapter(Context p_context, ArrayList<ZzalInfo> p_lstZzals, OnZzalList_ActionListener p_zzalListActionListener)
	{
		m_app = (MilktalkApplication) p_context.getApplicationContext();
		m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_lstZzals = p_lstZzals;
		m_zzalListActionListener = p_zzalListActionListener;
		m_volleyImageLoader = m_app.getImageLoader();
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
		return m_lstZzals.size();
	}

	@Override
	public Object getItem(int i)
	{
		return m_lstZzals.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		View convertView = view;

		// Recycled cells are reused here, so each call sets the GIF mark's visibility in both
		// image branches.
		if (convertView == null)
		{
			convertView = m_layoutInflater.inflate(R.layout.item_photo_user, viewGroup, false);
		}

		// A null or empty list returns the bare cell without binding anything.
		if (m_lstZzals == null || m_lstZzals.size() == 0)
		{
			return convertView;
		}

		final ZzalInfo w_zzalInfo = m_lstZzals.get(i);
		if (w_zzalInfo != null)
		{

			ImageView w_ivTopicPicture = (ImageView) convertView.findViewById( R.id.niv_user );
			TextView w_txtName =  (TextView) convertView.findViewById(R.id.tv_name);
			ImageView w_ivSex  = (ImageView)convertView.findViewById(R.id.iv_sex);
			TextView w_txtAge = (TextView) convertView.findViewById( R.id.tv_age );
			TextView w_txtRecommends = (TextView) convertView.findViewById( R.id.tv_recommends );
			TextView w_txtHits = (TextView) convertView.findViewById( R.id.tv_visits );
			TextView w_txtWriter = (TextView) convertView.findViewById( R.id.tv_write_count );
			TextView w_txtTime  = (TextView) convertView.findViewById( R.id.tv_time );
			TextView w_txtGifMark = ( TextView ) convertView.findViewById( R.id.tv_gif_mark);

			if (w_zzalInfo.ImageUrl != null && !w_zzalInfo.ImageUrl.isEmpty()  && !w_zzalInfo.ImageUrl.equals(" ") )  {
				w_ivTopicPicture.setVisibility( View.VISIBLE );
				// only the first of several "###"-separated image urls is shown
				String s_arrImage[] = w_zzalInfo.ImageUrl.split("###");
				// The first url is split on slashes and rejoined with a slash between parts, so
				// a/b/c.gif###d/e.png gives a/b/c.gif. String.split drops trailing empty parts, so
				// a trailing slash is lost.
				s_arrImage = s_arrImage[0].split("/");
				String imgUrl = "";
				for( int indexNum = 0 ;indexNum < s_arrImage.length;indexNum++ ){
					if( s_arrImage.length - 1 > indexNum ){
						imgUrl += s_arrImage[indexNum] +"/";
					}else{
						imgUrl += s_arrImage[indexNum];
					}
				}

				// Whether the GIF mark shows depends on Util.isGif applied to the rebuilt url.
				if( Util.isGif( imgUrl ) ){
					w_txtGifMark.setVisibility( View.VISIBLE );
				}else{
					w_txtGifMark.setVisibility( View.GONE );
				}
				// When ImageCheck is 0 the checking drawable shows instead of the image; the other
				// two branches load the same url.
				if( w_zzalInfo.ImageCheck == 0 ){
					Glide.with( m_app )
							.load(R.drawable.ic_image_checking_right)
							.into( w_ivTopicPicture );
				}else if (w_zzalInfo.UserInfo.Sex == 0) {
					Glide.with(m_app).load(imgUrl).into(w_ivTopicPicture);
				} else {
					Glide.with(m_app).load(imgUrl).into(w_ivTopicPicture);
				}

			} else {
				w_txtGifMark.setVisibility( View.GONE );
				// With no usable image url, status 0 shows the checking drawable, status 2 shows a
				// gender default, and any other value loads PhotoURL.
				if(w_zzalInfo.UserInfo.ProfileCheckStatus == 0){
					Glide.with( m_app )
							.load(R.drawable.ic_image_checking_right)
							.into( w_ivTopicPicture );
				}else if( w_zzalInfo.UserInfo.ProfileCheckStatus == 2 ){
					Glide.with(m_app)
							.load( w_zzalInfo.UserInfo.Sex == 0 ? R.drawable.ic_default_mail : R.drawable.ic_default_femail )
							.into(w_ivTopicPicture);

				}else{
					Glide.with(m_app)
							.load( w_zzalInfo.UserInfo.PhotoURL )
							.into(w_ivTopicPicture);
				}
			}
			String w_strTime = Util.getTimeIntervalExpression(w_zzalInfo.RegTime, w_zzalInfo.ServerTime);

			w_txtName.setText( w_zzalInfo.UserInfo.NickName );
			if( w_zzalInfo.UserInfo.Sex == 0 ){
				w_ivSex.setBackgroundResource(R.drawable.main_profile_icon_gender_m);
			}else{
				w_ivSex.setBackgroundResource( R.drawable.main_profile_icon_gender_w );
			}
			w_txtAge.setText( String.format( "%d 세", w_zzalInfo.UserInfo.Age ) );
			// Counts are concatenated with an empty string because setText given a bare int would
			// treat it as a string resource id.
			w_txtWriter.setText( "" +w_zzalInfo.Comments );
			w_txtHits.setText( "" + w_zzalInfo.Hits );
			w_txtRecommends.setText( "" + w_zzalInfo.Recommends );

			w_txtTime.setText( String.format("%s ", w_strTime ) );

			// The whole cell is the click target; with no listener, no handler is set.
			if (m_zzalListActionListener != null)
			{
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						m_zzalListActionListener.onZzalList_Click(w_zzalInfo);
					}
				});
			}
		}
		return convertView;
	}
}

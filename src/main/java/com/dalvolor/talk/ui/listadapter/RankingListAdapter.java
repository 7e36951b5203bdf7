/*
 * Turns a list of UserInfo into ranking rows, reusing row views and filling in each user's rank
 * label, nickname, gender icon, age, avatar and action buttons. Row 0 shows a separate top-rank
 * layout (rl_one) with its own views, and every other row uses the default layout. Both cases then
 * share the same binding code once the view variables have been pointed at the right set. Tapping
 * an avatar opens WebViewActivity with a GIFURL extra. The message and video buttons pass the
 * row's UserInfo to the OnRankingUser_ActionListener given at construction.
 */
package com.dalvolor.talk.ui.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.widget.CircleImageView;

import java.util.ArrayList;

public class RankingListAdapter extends BaseAdapter {
	
	/**
	 * Used for Glide loads, color lookups and starting WebViewActivity from avatar clicks.
	 */
	private Context				    m_context;
	/**
	 * Only read through getMe(), to tell whether a row shows the current user.
	 */
	private MilktalkApplication m_app;
	private LayoutInflater		    m_layoutInflater;

	/**
	 * The caller's list object itself, not a copy; index 0 is the top-ranked user.
	 */
	private ArrayList<UserInfo> m_lstUsers;
	
	/**
	 * May be null; both button handlers check it before calling.
	 */
	private OnRankingUser_ActionListener m_actionListener;

	public RankingListAdapter(Context p_context, ArrayList<UserInfo> p_lstUsers, OnRankingUser_ActionListener p_actionListener) {
		m_context = p_context;
		// The application context must be a MilktalkApplication, or this cast throws
		// ClassCastException.
		m_app = ((MilktalkApplication) p_context.getApplicationContext());
		m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_lstUsers = p_lstUsers;
		m_actionListener = p_actionListener;
	}

	@Override
	public int getCount() {
		return m_lstUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return m_lstUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than users.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View w_rowView;
		// Both the default and the top-rank layouts live in the same item_ranking_user view, so
		// any recycled row can serve any position.
		if (convertView == null)
			w_rowView = m_layoutInflater.inflate(R.layout.item_ranking_user, parent, false);
		else
			w_rowView = convertView;
			
		final UserInfo w_userInfo = m_lstUsers.get(position);
		
		if (m_lstUsers == null || m_lstUsers.size() == 0)
			return w_rowView;
		
		LinearLayout ll_default = (LinearLayout) w_rowView.findViewById(R.id.ll_default);
		RelativeLayout rl_one = (RelativeLayout) w_rowView.findViewById(R.id.rl_one);
		// Reset to the default layout on every bind, because a recycled view may last have shown
		// the first-place row.
		ll_default.setVisibility(View.VISIBLE);
		rl_one.setVisibility(View.GONE);
		
		TextView w_txtNumber = (TextView) w_rowView.findViewById(R.id.tv_number);
		ImageView w_ivmark = (ImageView) w_rowView.findViewById(R.id.iv_mark);
		TextView  w_txtUser = (TextView) w_rowView.findViewById(R.id.user);
		ImageView w_ivSex = (ImageView) w_rowView.findViewById(R.id.iv_sex);
		TextView  w_tvAge = (TextView) w_rowView.findViewById(R.id.tv_age);
		TextView  w_txtSubject = (TextView) w_rowView.findViewById(R.id.subject);
		ImageButton w_btnSend = (ImageButton) w_rowView.findViewById(R.id.bt_memo);
		ImageButton btnDirectVideo = (ImageButton) w_rowView.findViewById(R.id.btn_video_talk);
		ImageButton w_rlyBusy = (ImageButton) w_rowView.findViewById(R.id.btn_busy);
		
		TextView	wHighRank = (TextView)w_rowView.findViewById(R.id.tvHighRank);
		wHighRank.setVisibility(View.GONE);
        w_txtNumber.setVisibility(View.VISIBLE);
        w_ivmark.setVisibility(View.VISIBLE);

		// 1위는 별도 레이아웃의 뷰를 사용
		if (position < 1) {
			w_txtNumber = (TextView) w_rowView.findViewById(R.id.tv_number);
			w_txtUser = (TextView) w_rowView.findViewById(R.id.user_one);
			w_ivSex = (ImageView) w_rowView.findViewById(R.id.iv_sex_one);
			w_tvAge = (TextView) w_rowView.findViewById(R.id.tv_age_one);
			w_btnSend = (ImageButton) w_rowView.findViewById(R.id.bt_memo_one);
			btnDirectVideo = (ImageButton) w_rowView.findViewById(R.id.btn_video_talk_one);
			w_rlyBusy = (ImageButton) w_rowView.findViewById(R.id.btn_busy_one);

			ll_default.setVisibility(View.GONE);
			rl_one.setVisibility(View.VISIBLE);
		}

		ImageView	w_iv_rank_icon = (ImageView)w_rowView.findViewById(R.id.iv_rank_icon);

		// Every row shows the rank label, for example "1위 " at position 0 and "5위 " at position 4,
		// and hides the number and mark views.
		wHighRank.setVisibility(View.VISIBLE);
		wHighRank.setText(String.valueOf(position + 1) + "위 ");
		w_txtNumber.setVisibility(View.GONE);
		w_ivmark.setVisibility(View.GONE);
		w_txtUser.setText(w_userInfo.NickName);
		// Sex 0 selects the male icon and any other value the female icon; the nickname color is
		// only changed for position 0.
		if (w_userInfo.Sex == 0) {
			if (position == 0) w_txtUser.setTextColor(m_context.getResources().getColor(R.color.male_color));
			w_ivSex.setBackgroundResource(R.drawable.main_profile_icon_gender_m);
		}
		else {
			if (position == 0) w_txtUser.setTextColor(m_context.getResources().getColor(R.color.female_color));
			w_ivSex.setBackgroundResource(R.drawable.main_profile_icon_gender_w);
		}

		// The top row uses the plain ImageView ivAvatar and the rank icon; other rows use the
		// CircleImageView avatar.
		if (position < 1) {
			switch (position) {
				case 0:
					w_iv_rank_icon.setImageResource(R.drawable.rank_main_icon_1st);
					break;
				case 1:
					w_iv_rank_icon.setImageResource(R.drawable.rank_main_icon_2nd);
					break;
				case 2:
					w_iv_rank_icon.setImageResource(R.drawable.rank_main_icon_3rd);
					break;
			}

        	// 프로필 사진 표시
        	ImageView w_ivAvatar = (ImageView) w_rowView.findViewById(R.id.ivAvatar);

    		// Status 0 shows the checking placeholder. Status 2 or an empty PhotoURL shows the
    		// gender no-picture placeholder. Otherwise PhotoURL is loaded.
    		if (w_userInfo.ProfileCheckStatus == 0) {
				Glide.with(m_context).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right)).into(w_ivAvatar);
			} else if (w_userInfo.ProfileCheckStatus == 2 || w_userInfo.PhotoURL.equals("")) {
				Glide.with(m_context).load("").apply(RequestOptions.placeholderOf(w_userInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w)).into(w_ivAvatar);
            } else {
                Glide.with(m_context).load(w_userInfo.PhotoURL).into(w_ivAvatar);
            }
        	
        	// The click picks the GIFURL from the same status rules, except that any status other
        	// than 0 or 2 passes PhotoURL even when it is empty.
        	w_ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(m_context, WebViewActivity.class);
					if (w_userInfo.ProfileCheckStatus == 0) intent.putExtra("GIFURL", "http://app.example/images/common/image_checking.png");
					else if (w_userInfo.ProfileCheckStatus == 2) intent.putExtra("GIFURL", w_userInfo.Sex == 0 ? "http://app.example/images/common/main_img_nopicture_m.png" : "http://app.example/images/common/main_img_nopicture_w.png");
					else intent.putExtra("GIFURL", w_userInfo.PhotoURL);
					m_context.startActivity(intent);
				}
			});

		} else {


			CircleImageView c_ivAvatar = (CircleImageView) w_rowView.findViewById(R.id.avatar);

			if (w_userInfo.ProfileCheckStatus == 0) {
				Glide.with(m_context).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right)).into(c_ivAvatar);
			} else if (w_userInfo.ProfileCheckStatus == 2 || w_userInfo.PhotoURL.equals("")) {
				Glide.with(m_context).load("").apply(RequestOptions.placeholderOf(w_userInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w)).into(c_ivAvatar);
			} else {
				Glide.with(m_context).load(w_userInfo.PhotoURL).into(c_ivAvatar);
			}

			c_ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(m_context, WebViewActivity.class);
					if (w_userInfo.ProfileCheckStatus == 0) intent.putExtra("GIFURL", "http://app.example/images/common/image_checking.png");
					else if (w_userInfo.ProfileCheckStatus == 2) intent.putExtra("GIFURL", w_userInfo.Sex == 0 ? "http://app.example/images/common/main_img_nopicture_m.png" : "http://app.example/images/common/main_img_nopicture_w.png");
					else intent.putExtra("GIFURL", w_userInfo.PhotoURL);
					m_context.startActivity(intent);
				}
			});
		}
		// For example, Age 25 is shown as " 25세".
		w_tvAge.setText(String.format(" %d세", w_userInfo.Age));
		
		
		// The current user's own row has its message and video buttons disabled, and every other
		// row re-enables them, so recycled rows don't carry the state over.
		if (w_userInfo.UserId == m_app.getMe().UserId) {
			w_btnSend.setEnabled(false);
			btnDirectVideo.setEnabled(false);
		}
		else {
			w_btnSend.setEnabled(true);
			btnDirectVideo.setEnabled(true);
		}
		
		// The busy button replaces the video button only when both Busy and Online are 1. Its
		// drawable must be an AnimationDrawable, or the cast below throws.
		if (w_userInfo.Busy == 1 && w_userInfo.Online == 1) {
			btnDirectVideo.setVisibility(View.GONE);
			w_rlyBusy.setVisibility(View.VISIBLE);
			
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) w_rlyBusy.getDrawable();
			mAnimationDrawable.start();
			
		} else {
			w_rlyBusy.setVisibility(View.GONE);
			btnDirectVideo.setVisibility(View.VISIBLE);
		}
		
		// Listeners are reattached on every bind so that a recycled row reports the UserInfo it
		// currently shows.
		w_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_actionListener != null) {
					m_actionListener.onRankingUser_Message(w_userInfo);
				}
			}
		});
		
		btnDirectVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_actionListener != null)
					m_actionListener.onRankingUser_onVideoCallBtnClick(w_userInfo);
			}
		});
		
		return w_rowView;
	}
	
	// 부모 액티비티 이벤트 리스터
	public interface OnRankingUser_ActionListener {
		/**
		 * Called with the row's user when its message button is tapped.
		 */
		void onRankingUser_Message(UserInfo p_userInfo);
		/**
		 * Called with the row's user when its video-talk button is tapped.
		 */
		void onRankingUser_onVideoCallBtnClick(UserInfo p_userInfo);
	}
}

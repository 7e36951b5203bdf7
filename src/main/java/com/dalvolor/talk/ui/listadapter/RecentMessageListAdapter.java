/*
 * Turns RecentMessageInfo entries into conversation rows that describe the peer user found at
 * MessageInfo.PeerUser. Each row shows the nickname, gender icon, avatar, age, distance from the
 * current user, a friend or block tag, the time since the message, a last-message preview and the
 * read state. Each bind reads the current user's coordinates from getMe() and the friend and block
 * state from getDbManager(), so these lookups happen for every displayed row. Tapping the avatar
 * opens WebViewActivity with a GIFURL extra chosen from the peer's profile check status.
 */
package com.dalvolor.talk.ui.listadapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.RecentMessageInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.widget.CircleImageView;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class RecentMessageListAdapter extends BaseAdapter {
    private MilktalkApplication m_app;
    private LayoutInflater m_layoutInflater;

    /**
     * The caller's list object itself, so changes to it show up the next time rows are bound.
     */
    private ArrayList<RecentMessageInfo> m_lstRecentMessages;
    private Context m_context;


    public RecentMessageListAdapter(Context p_context, ArrayList<RecentMessageInfo> p_lstRecentMessages) {
        m_app = ((MilktalkApplication) p_context.getApplicationContext());
        m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_lstRecentMessages = p_lstRecentMessages;
        m_context = p_context;
    }

    @Override
    public int getCount() {
        return m_lstRecentMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return m_lstRecentMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View w_rowView;
        final CircleImageView w_imgvwAvatar;
        TextView w_txtUnreadCnt;
        TextView w_txtNickName;
        ImageView w_ivSex;
        TextView w_txtProfile;
        TextView w_txtDistance;
        TextView w_txtFriend;
        TextView w_txtDate;
        TextView w_txtLastMsg;
        TextView tvRead;
        LinearLayout layout, w_ly_sex_age;
        ImageView w_iv_faver;

        float w_fDistance;
        String w_strDistance;

        // Reuses convertView when given; every field below is set on every bind so recycled rows
        // don't keep stale text or visibility.
        if (convertView == null)
            w_rowView = m_layoutInflater.inflate(R.layout.item_recent_message, parent, false);
        else
            w_rowView = convertView;

        final RecentMessageInfo w_recentMessageInfo = m_lstRecentMessages.get(position);

        layout = (LinearLayout) w_rowView.findViewById(R.id.msgBg);
        tvRead = (TextView) w_rowView.findViewById(R.id.tvRead);

        w_imgvwAvatar = (CircleImageView) w_rowView.findViewById(R.id.avatar);
        w_txtUnreadCnt = (TextView) w_rowView.findViewById(R.id.unConfirmCnt);
        w_txtNickName = (TextView) w_rowView.findViewById(R.id.nickname);
        w_ivSex = (ImageView) w_rowView.findViewById(R.id.iv_sex);
        w_txtProfile = (TextView) w_rowView.findViewById(R.id.profile);
        w_txtDistance = (TextView) w_rowView.findViewById(R.id.distance);
        w_txtFriend = (TextView) w_rowView.findViewById(R.id.friend);
        w_txtDate = (TextView) w_rowView.findViewById(R.id.msgDate);
        w_txtLastMsg = (TextView) w_rowView.findViewById(R.id.lastMsg);
        w_iv_faver = (ImageView)w_rowView.findViewById(R.id.iv_faver);
        w_ly_sex_age = (LinearLayout)w_rowView.findViewById(R.id.ly_sex_age);

        // MessageInfo and PeerUser are dereferenced without null checks, so each entry must have
        // both set.
        final UserInfo w_peerUserInfo = w_recentMessageInfo.MessageInfo.PeerUser;


        // 닉네임 표시
        w_txtNickName.setText(w_peerUserInfo.NickName);

        // 성별 표시
        if (w_peerUserInfo.Sex == 0)
            w_ivSex.setBackgroundResource(R.drawable.main_list_icon_gender_m);
        else
            w_ivSex.setBackgroundResource(R.drawable.main_list_icon_gender_w);

        // 프로필 사진 표시
        if (w_peerUserInfo.ProfileCheckStatus == 0) {
            // Status 0 loads the checking drawable. Status 2 or an empty PhotoURL loads the gender
            // no-picture drawable. Any other status loads PhotoURL.
            Glide.with(m_context).load(R.drawable.ic_image_checking_right).into(w_imgvwAvatar);
        } else if (w_peerUserInfo.ProfileCheckStatus == 2 || w_peerUserInfo.PhotoURL.equals("")) {
            Glide.with(m_context).load(w_peerUserInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w).into(w_imgvwAvatar);
        } else {
            Glide.with(m_context).load(w_peerUserInfo.PhotoURL).into(w_imgvwAvatar);
        }

        // 연령 표시
        w_txtProfile.setText(String.format("%d세", w_peerUserInfo.Age));

        // 위치 표시
        w_fDistance = (float) Util.getDistance(m_app.getMe().Latitude, m_app.getMe().Longitude, w_peerUserInfo.Latitude, w_peerUserInfo.Longitude);
        // Distances in [0, 5000) get one decimal, for example 12.345 becomes "12.3km"; negative or
        // larger values show "_ km".
        if (w_fDistance >= 0.0f && w_fDistance < 5000.0f)
            w_strDistance = String.format("%.1fkm", w_fDistance);
        else
            w_strDistance = "_ km";
        // A peer with exactly this nickname always gets "_ km", whatever the computed distance.
        if (w_peerUserInfo.NickName.equals("관리자"))
            w_txtDistance.setText("_ km");
        else w_txtDistance.setText(w_strDistance);

        // 친구, 차단 표시
        String w_strTag = "";
        // Friend is checked before block, so a peer in both states is tagged as a friend. On API
        // 17 and above the icon goes in the end slot, and below that in the right slot.
        if (m_app.getDbManager().isFriend(w_peerUserInfo)) {
            w_strTag = " 친구";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                w_txtFriend.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_friend_add, 0);
            else
                w_txtFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_friend_add, 0);
        } else if (m_app.getDbManager().isBlockUser(w_peerUserInfo)) {
            w_strTag = " 차단";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                w_txtFriend.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_friend_break, 0);
            else
                w_txtFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_friend_break, 0);
        } else
            w_txtFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The tag is empty, and the drawables are cleared, when the peer is neither friend nor
        // blocked.
        w_txtFriend.setText(w_strTag);

        // 날짜 표시
        w_txtDate.setText(Util.getTimeIntervalExpression(w_recentMessageInfo.MessageInfo.Time, new Date()));

        // 마지막 메세지 표시

        if (w_recentMessageInfo.MessageInfo.Message.startsWith("포토 포인트 선물전송")) {
            // A message with one of the three gift prefixes is replaced by a fixed label chosen by
            // IsSent, and the gift icon is shown.
            if (w_recentMessageInfo.MessageInfo.IsSent) w_txtLastMsg.setText("포토 포인트 선물전송");
            else w_txtLastMsg.setText("포토 포인트 선물받기");
            w_iv_faver.setVisibility(View.VISIBLE);
        } else if (w_recentMessageInfo.MessageInfo.Message.startsWith("쪽지 포인트 선물전송")) {
            if (w_recentMessageInfo.MessageInfo.IsSent) w_txtLastMsg.setText("쪽지 포인트 선물전송");
            else w_txtLastMsg.setText("쪽지 포인트 선물받기");
            w_iv_faver.setVisibility(View.VISIBLE);
        } else if (w_recentMessageInfo.MessageInfo.Message.startsWith("보석 선물전송")) {
            if (w_recentMessageInfo.MessageInfo.IsSent) w_txtLastMsg.setText("영상 중 보석 선물전송");
            else w_txtLastMsg.setText("영상 중 보석 선물받기");
            w_iv_faver.setVisibility(View.VISIBLE);
        } else {
            w_iv_faver.setVisibility(View.GONE);
            // Ordinary messages hide the gift icon and show a fixed photo notice when IsImage is
            // set, or the raw message text otherwise.
            w_txtLastMsg.setText(w_recentMessageInfo.MessageInfo.IsImage ? "사진을 전송했습니다." : w_recentMessageInfo.MessageInfo.Message);
        }
        // 안읽음 개수 표시
        w_txtUnreadCnt.setVisibility(w_recentMessageInfo.UnreadNumber > 0 ? View.VISIBLE : View.INVISIBLE);
        // The count text is always set, but the badge is INVISIBLE when the count is 0, so it
        // keeps its layout space.
        w_txtUnreadCnt.setText(String.valueOf(w_recentMessageInfo.UnreadNumber));
        // The label starts in the read state on every bind and switches below only when
        // UnreadNumber > 0, so a recycled row never keeps the unread color.
        tvRead.setTextColor(m_app.getResources().getColor(R.color.message_read));
        tvRead.setText("읽음");

        if (w_recentMessageInfo.UnreadNumber > 0) {
            tvRead.setTextColor(m_app.getResources().getColor(R.color.message_not_read));
            tvRead.setText("읽지않음");
        }

        if (!MilktalkApplication.is_snow_show) {

        }
        
        // The GIFURL follows the status rules: 0 gives the checking image, 2 the gender no-picture
        // image, and anything else PhotoURL.
        w_imgvwAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_context, WebViewActivity.class);
				intent.addFlags(335544320);
				if (w_peerUserInfo.ProfileCheckStatus == 0) intent.putExtra("GIFURL", "http://app.example/images/common/image_checking.png");
				else if (w_peerUserInfo.ProfileCheckStatus == 2) intent.putExtra("GIFURL", w_peerUserInfo.Sex == 0 ? "http://app.example/images/common/main_img_nopicture_m.png" : "http://app.example/images/common/main_img_nopicture_w.png");
				else intent.putExtra("GIFURL", w_peerUserInfo.PhotoURL);
				m_context.startActivity(intent);
			}
		});
        return w_rowView;
    }
}

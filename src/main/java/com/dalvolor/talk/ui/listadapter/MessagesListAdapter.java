/*
 * Turns a list of MessageItem entries into chat rows. Each item is either a date header or a
 * message, and messages split into the user's own bubbles and the peer's bubbles, which carry an
 * avatar. getItemViewType and getView use the same test on Type and IsSent, so the three view
 * types line up with the three layouts. A message's Message text decides how its row looks: an
 * image when IsImage is set, a gift icon when the text starts with a point or jewel prefix
 * followed by an amount, a camera-icon line for the video-chat notices, and plain text otherwise.
 * Image taps and one special peer message go to the OnImageClickListener, while avatar taps open
 * WebViewActivity directly.
 */
package com.dalvolor.talk.ui.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.MessageInfo;
import com.dalvolor.talk.data.MessageItem;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.widget.CircleImageView;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;

public class MessagesListAdapter extends BaseAdapter
{
    /**
     * Callbacks supplied by the hosting screen; getView only calls them when a listener was passed
     * in.
     */
    public interface OnImageClickListener
    {
        /**
         * Receives the Message text of a tapped image message, which is the same value given to
         * the NetworkImageView as its URL.
         */
        void onImageClickListener(String p_strUrl);
        /**
         * Called from getView while binding a received message whose text equals the delete
         * literal, so it fires each time that row is rendered.
         */
        void onChatingRoomDelete();
    }
	/**
	 * Supplies the shared Volley image loader used for image messages.
	 */
	private MilktalkApplication m_app;
	private LayoutInflater m_layoutInflater;
	/**
	 * The caller's list itself is stored, not a copy; position i in getCount, getItem,
	 * getItemViewType and getView all index into it.
	 */
	private ArrayList<MessageItem> m_lstMessageItems = null;
	private OnImageClickListener m_imageClicklistener;
	/**
	 * Used for resources, Glide requests and launching WebViewActivity.
	 */
	private Activity mActivity;
	/**
	 * Written into every received message's PeerUser.ProfileCheckStatus during binding, so it
	 * overrides the model's value. 0 shows the checking image, 2 a placeholder, and other values
	 * the photo unless PhotoURL is empty.
	 */
	private int mProfileCheck = 1;
	/**
	 * The context must be an Activity whose application object is a MilktalkApplication; otherwise
	 * the casts below throw ClassCastException.
	 */
	public MessagesListAdapter(Context p_context, ArrayList<MessageItem> p_lstMessageItems, int profile_check, OnImageClickListener p_listener)
	{
		this.m_app = (MilktalkApplication) (p_context.getApplicationContext());
		this.m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.m_lstMessageItems = p_lstMessageItems;
		this.m_imageClicklistener= p_listener;
		this.mActivity = (Activity)p_context;
		this.mProfileCheck = profile_check;
	}
	
	@Override
	public int getCount()
	{
		// The count follows the current size of the shared list, including date items.
		return this.m_lstMessageItems.size();
	}

	@Override
	public Object getItem(int i)
	{
		return this.m_lstMessageItems.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return i;
	}

	@Override
    public int getViewTypeCount ()
    {
        // Must match the three values getItemViewType can return: 0, 1 and 2.
        return 3;
    }

    @Override
	public int getItemViewType (final int p_nPosition)
    {
		// Type 0 is a message and maps to 0 when sent or 1 when received; any other Type is a date
		// header and maps to 2. Example: Type 0 with IsSent false gives 1.
		return this.m_lstMessageItems.get(p_nPosition).Type == 0
				? this.m_lstMessageItems.get(p_nPosition).MessageInfo.IsSent == true ? 0 : 1
				: 2 ;
    }

	/**
	 * Turns the text left after a gift prefix is stripped into an amount. Anything that is not a
	 * plain integer, such as " 500" with a leading space or an empty string, yields 0. That value
	 * matches no switch case, so the gift icon keeps the layout's default background.
	 */
	private static int parseGiftAmount(String p_strAmount)
	{
		try {
			return Integer.parseInt(p_strAmount);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup)
	{
        // A new row is inflated on every call and the recycled view argument is overwritten, so no
        // state from an earlier row carries into this one.
        final MessageItem w_msgItem = this.m_lstMessageItems.get(i);
        if (w_msgItem.Type == 0)
        {
            final MessageInfo w_messageInfo = w_msgItem.MessageInfo;
            // Sent messages use the "me" layout, which has no avatar and no profile handling.
            if (w_messageInfo.IsSent == true) {
                view = this.m_layoutInflater.inflate(R.layout.item_message_me, viewGroup, false);
                TextView w_txtMessage = (TextView) view.findViewById(R.id.chatting_me_msg);
                TextView w_tvComment = (TextView) view.findViewById(R.id.tv_comment);
                NetworkImageView w_ivMessage = (NetworkImageView) view.findViewById(R.id.iv_chatting_me_msg_image);
                TextView w_txtRegDate = (TextView) view.findViewById(R.id.chatting_me_regDate);
                FrameLayout w_flMessageContent = (FrameLayout) view.findViewById(R.id.fl_message_content);
                ImageView w_iv_faver = (ImageView) view.findViewById(R.id.iv_faver);


                // Only the first row of the list shows the comment view; other rows leave it as
                // the layout defines it.
                if(i == 0){
                    w_tvComment.setVisibility(View.VISIBLE);
                }
                // For image messages the Message field holds the image URL. The bubble background
                // is made transparent so only the picture shows.
                if (w_messageInfo.IsImage) {
                    w_flMessageContent.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                    w_ivMessage.setVisibility(View.VISIBLE);
                    w_ivMessage.setImageUrl(w_messageInfo.Message, this.m_app.getImageLoader());
                    w_txtMessage.setText("");
                    // The listener field is read at tap time, and the URL comes from the message
                    // captured when the row was bound.
                    w_ivMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (m_imageClicklistener != null)
                                m_imageClicklistener.onImageClickListener(w_messageInfo.Message);
                        }
                    });
                } else if (w_messageInfo.Message.startsWith("포토 포인트 선물전송") || w_messageInfo.Message.startsWith("쪽지 포인트 선물전송")) {
                    // Gift messages carry the amount right after the prefix
                    w_flMessageContent.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                    w_ivMessage.setVisibility(View.GONE);
                    w_txtMessage.setText("");
                    w_iv_faver.setVisibility(View.VISIBLE);
                    // replace removes every occurrence of the prefix, leaving the amount. For
                    // example, the first prefix followed by "500" becomes "500", which parses to
                    // 500 and picks img_present_500.
                    String w_msg = w_messageInfo.Message;
                    if(w_messageInfo.Message.startsWith("포토 포인트 선물전송")) {
                        w_msg = w_msg.replace("포토 포인트 선물전송", "");
                    } else {
                        w_msg = w_msg.replace("쪽지 포인트 선물전송", "");
                    }
                    // Only 100, 300, 500, 1000, 3000 and 5000 have icons; other amounts leave
                    // iv_faver visible with its default background.
                    switch(parseGiftAmount(w_msg)) {
                        case 100:
                            w_iv_faver.setBackgroundResource(R.drawable.img_present_100);
                            break;
                        case 300:
                            w_iv_faver.setBackgroundResource(R.drawable.img_present_300);
                            break;
                        case 500:
                            w_iv_faver.setBackgroundResource(R.drawable.img_present_500);
                            break;
                        case 1000:
                            w_iv_faver.setBackgroundResource(R.drawable.img_present_1000);
                            break;
                        case 3000:
                            w_iv_faver.setBackgroundResource(R.drawable.img_present_3000);
                            break;
                        case 5000:
                            w_iv_faver.setBackgroundResource(R.drawable.img_present_5000);
                            break;
                    }

                }else if(w_messageInfo.Message.startsWith("보석 선물전송")){
                    w_flMessageContent.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                    w_ivMessage.setVisibility(View.GONE);
                    w_txtMessage.setText("");
                    w_iv_faver.setVisibility(View.VISIBLE);
                    // Parsing works as for the point gifts, but the jewel amounts that have icons
                    // are 1, 3, 5, 10, 15 and 20.
                    String w_msg = w_messageInfo.Message;
                    w_msg = w_msg.replace("보석 선물전송", "");

                    switch (parseGiftAmount(w_msg)) {
                        case 1 :
                            w_iv_faver.setBackgroundResource(R.drawable.img_jewel_send_1);
                            break;
                        case 3 :
                            w_iv_faver.setBackgroundResource(R.drawable.img_jewel_send_3);
                            break;
                        case 5 :
                            w_iv_faver.setBackgroundResource(R.drawable.img_jewel_send_5);
                            break;
                        case 10 :
                            w_iv_faver.setBackgroundResource(R.drawable.img_jewel_send_10);
                            break;
                        case 15 :
                            w_iv_faver.setBackgroundResource(R.drawable.img_jewel_send_15);
                            break;
                        case 20 :
                            w_iv_faver.setBackgroundResource(R.drawable.img_jewel_send_20);
                            break;
                    }
                }else {
					// In the plain-text path, the three video-chat cases put a camera icon left of
					// the text with 20 px padding; all other text is shown as is.
					w_ivMessage.setVisibility(View.GONE);
					if(w_messageInfo.Message.equals("영상채팅요청")) {
						// Only the request notice gets the full timestamp appended after a space;
						// the end notice and the logout string are shown unchanged.
						String w_msg = String.format("%s %s", w_messageInfo.Message, Util.getTimeExpressionFull_2(w_messageInfo.Time));
						w_txtMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_camera_white, 0, 0, 0);
						w_txtMessage.setCompoundDrawablePadding(20);
						w_txtMessage.setText(w_msg);
					}else if(w_messageInfo.Message.startsWith("영상채팅종료")){
						w_txtMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_camera_white, 0,0,0);
						w_txtMessage.setCompoundDrawablePadding(20);
						w_txtMessage.setText(w_messageInfo.Message);
					} else if(w_messageInfo.Message.equals(mActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target))) {
						w_txtMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_camera_white, 0,0,0);
						w_txtMessage.setCompoundDrawablePadding(20);
						w_txtMessage.setText(w_messageInfo.Message);
					}else{
						w_txtMessage.setText(w_messageInfo.Message);
					}
                }
                // Every sent-message variant ends with the short time label, set after the content
                // branches.
                w_txtRegDate.setText(Util.getTimeExpression(w_messageInfo.Time));
            } else {
                // Received messages use the target layout, which adds the avatar.
                view = this.m_layoutInflater.inflate(R.layout.item_message_target, viewGroup, false);
                CircleImageView w_ivAvatar = (CircleImageView) view.findViewById(R.id.chatting_target_avatar);
                TextView w_txtMessage = (TextView) view.findViewById(R.id.chatting_target_msg);
                TextView w_tvComment = (TextView) view.findViewById(R.id.tv_comment);
                NetworkImageView w_ivMessage = (NetworkImageView) view.findViewById(R.id.iv_chatting_target_msg_image);
                TextView w_txtRegDate = (TextView) view.findViewById(R.id.chatting_target_regDate);
                FrameLayout w_flMessageContent = (FrameLayout) view.findViewById(R.id.fl_message_content);
                ImageView w_iv_faver = (ImageView) view.findViewById(R.id.iv_faver);

                // A message with exactly this text is not drawn; the row stays as inflated, and
                // the host is asked to delete the room instead.
                if (w_messageInfo.Message.equals("쪽지 삭제")) {
                    if (this.m_imageClicklistener != null)
                        this.m_imageClicklistener.onChatingRoomDelete();
                } else {

                    if(i == 0){
						w_tvComment.setVisibility(View.VISIBLE);
                    }

					// The adapter-wide check value replaces the peer's status before the avatar is
					// chosen, so every received row uses the same mode.
					w_messageInfo.PeerUser.ProfileCheckStatus = mProfileCheck;
                    if(w_messageInfo.PeerUser.ProfileCheckStatus == 0){
                        Glide.with(mActivity).load(Integer.valueOf(R.drawable.ic_image_checking_right)).into(w_ivAvatar);
                    }else{
                        // Status 2 or an empty PhotoURL falls back to a gendered placeholder: Sex
                        // 0 picks the _m drawable and any other value the _w one.
                        if(w_messageInfo.PeerUser.ProfileCheckStatus == 2 || w_messageInfo.PeerUser.PhotoURL.equals("")){
                            Glide.with(mActivity).load(Integer.valueOf((w_messageInfo.PeerUser.Sex == 0) ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w)).into(w_ivAvatar);
                        }else {
                            Glide.with(mActivity).load(w_messageInfo.PeerUser.PhotoURL).into(w_ivAvatar);
                        }
                    }

                    // These content branches mirror the sent side and differ only in drawables:
                    // received gift icons use the recv and receive variants, and video notices use
                    // message_chat_icon_live.
                    if (w_messageInfo.IsImage) {
                        w_flMessageContent.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                        w_ivMessage.setVisibility(View.VISIBLE);
                        w_ivMessage.setImageUrl(w_messageInfo.Message, this.m_app.getImageLoader());
                        w_txtMessage.setText("");
                        w_ivMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (m_imageClicklistener != null)
                                    m_imageClicklistener.onImageClickListener(w_messageInfo.Message);
                            }
                        });
                    } else if (w_messageInfo.Message.startsWith("포토 포인트 선물전송") || w_messageInfo.Message.startsWith("쪽지 포인트 선물전송")) {
                        w_flMessageContent.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                        w_ivMessage.setVisibility(View.GONE);
                        w_txtMessage.setText("");
                        w_iv_faver.setVisibility(View.VISIBLE);
                        String w_msg = w_messageInfo.Message;
                        if(w_messageInfo.Message.startsWith("포토 포인트 선물전송")) {
                            w_msg = w_msg.replace("포토 포인트 선물전송", "");
                        } else {
                            w_msg = w_msg.replace("쪽지 포인트 선물전송", "");
                        }
                        // Example: the prefix followed by "3000" parses to 3000 and selects
                        // img_present_recv_3000.
                        switch (parseGiftAmount(w_msg)) {
                            case 100:
                                w_iv_faver.setBackgroundResource(R.drawable.img_present_recv_100);
                                break;
                            case 300:
                                w_iv_faver.setBackgroundResource(R.drawable.img_present_recv_300);
                                break;
                            case 500:
                                w_iv_faver.setBackgroundResource(R.drawable.img_present_recv_500);
                                break;
                            case 1000:
                                w_iv_faver.setBackgroundResource(R.drawable.img_present_recv_1000);
                                break;
                            case 3000:
                                w_iv_faver.setBackgroundResource(R.drawable.img_present_recv_3000);
                                break;
                            case 5000:
                                w_iv_faver.setBackgroundResource(R.drawable.img_present_recv_5000);
                                break;
                        }
                    } else if(w_messageInfo.Message.startsWith("보석 선물전송")) {
                        w_flMessageContent.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                        w_ivMessage.setVisibility(View.GONE);
                        w_txtMessage.setText("");
                        w_iv_faver.setVisibility(View.VISIBLE);
                        String w_msg = w_messageInfo.Message;
                        w_msg = w_msg.replace("보석 선물전송", "");
                        switch (parseGiftAmount(w_msg)) {
                            case 1 :
                                w_iv_faver.setBackgroundResource(R.drawable.img_jewl_receive_1);
                                break;
                            case 3 :
                                w_iv_faver.setBackgroundResource(R.drawable.img_jewl_receive_3);
                                break;
                            case 5 :
                                w_iv_faver.setBackgroundResource(R.drawable.img_jewl_receive_5);
                                break;
                            case 10 :
                                w_iv_faver.setBackgroundResource(R.drawable.img_jewl_receive_10);
                                break;
                            case 15 :
                                w_iv_faver.setBackgroundResource(R.drawable.img_jewl_receive_15);
                                break;
                            case 20 :
                                w_iv_faver.setBackgroundResource(R.drawable.img_jewl_receive_20);
                                break;
                        }
                    }else {
						w_ivMessage.setVisibility(View.GONE);
						if(w_messageInfo.Message.equals("영상채팅요청")) {
							String w_msg = String.format("%s %s", w_messageInfo.Message, Util.getTimeExpressionFull_2(w_messageInfo.Time));
							w_txtMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.message_chat_icon_live, 0,0,0);
							w_txtMessage.setCompoundDrawablePadding(20);
							w_txtMessage.setText(w_msg);
						}else if(w_messageInfo.Message.startsWith("영상채팅종료")){
							w_txtMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.message_chat_icon_live, 0,0,0);
							w_txtMessage.setCompoundDrawablePadding(20);
							w_txtMessage.setText(w_messageInfo.Message);
						} else if(w_messageInfo.Message.equals(mActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target))) {
							w_txtMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.message_chat_icon_live, 0,0,0);
							w_txtMessage.setCompoundDrawablePadding(20);
							w_txtMessage.setText(w_messageInfo.Message);
						} else{
							w_txtMessage.setText(w_messageInfo.Message);
						}
                    }

                    // Tapping the avatar opens WebViewActivity with a GIFURL extra, chosen from
                    // the peer's status at tap time: the checking image for 0, a gendered
                    // placeholder for 2, and PhotoURL otherwise.
                    w_ivAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, WebViewActivity.class);
							if(w_messageInfo.PeerUser.ProfileCheckStatus == 0){
								intent.putExtra("GIFURL","http://media.example/images/common/image_checking.png");
							}else{
								if(w_messageInfo.PeerUser.ProfileCheckStatus == 2){
									intent.putExtra("GIFURL",w_messageInfo.PeerUser.Sex == 0? "http://media.example/images/common/main_img_nopicture_m.png":"http://media.example/images/common/main_img_nopicture_w.png");
								}else{
									intent.putExtra("GIFURL",w_messageInfo.PeerUser.PhotoURL);
								}
							}
                            mActivity.startActivity(intent);
                        }
                    });

                    // The time label is set only for received rows other than the delete message.
                    w_txtRegDate.setText(Util.getTimeExpression(w_messageInfo.Time));
                }
            }
        }
		else
		{
            // Date header rows show only the item's DateObj, formatted by Util.getDateExpression.
            view = this.m_layoutInflater.inflate(R.layout.item_message_date, viewGroup, false);

			ImageView w_ivComment = (ImageView) view.findViewById(R.id.iv_comment);
			// As with message rows, only position 0 shows the comment icon.
			if(i == 0){
				w_ivComment.setVisibility(View.VISIBLE);
			}
            TextView w_txtDate = (TextView) view.findViewById(R.id.txt_date);
            w_txtDate.setText(Util.getDateExpression(w_msgItem.DateObj));
        }
        // The freshly inflated view is returned for every item type, including the unbound
        // received row for the delete message.
        return view;
	}
}

/*
 * Builds the rows of one post's detail screen: row 0 is a header with the post's author, counters,
 * text and attached images, and every later row shows one comment. The constructor splits the
 * post's "###"-joined image string into a URL list, which loadImages later turns into ImageViews
 * inside the header. getView rebuilds the header through initZzalDetailView each time row 0 is
 * requested. That method must store the new view in m_vwZzalDetailInfo before loadImages runs,
 * because loadImages finds its container there. User actions go out through
 * OnZzalDetail_ActionListener, while taps on avatars and images open WebViewActivity with the
 * picture's address in the "GIFURL" extra.
 */
package com.dalvolor.talk.ui.listadapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.ZzalInfo;
import com.dalvolor.talk.data.ZzalbeCommentInfo;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.widget.CircleImageView;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;

/**
 * Adapter whose row count is the comment count plus one header row; rows are not recycled, so each
 * getView call inflates a fresh view.
 */
public class ZzalDetailListAdapter extends BaseAdapter
{
    /**
     * Callbacks the host screen implements; the detail methods receive the post shown in the
     * header, and the comment methods receive the data of the tapped comment row.
     */
    public interface OnZzalDetail_ActionListener
    {
        void onZzalDetail_ImageClick(ZzalInfo p_zzalInfo, String p_strImageUrl);
        void onZzalDetail_Recommend(ZzalInfo p_zzalInfo);
        void onZzalDetail_Comment(ZzalInfo p_zzalInfo);
        void onZzalDetail_Message(ZzalInfo p_zzalInfo);
        void onZzalDetail_Delete(ZzalInfo p_zzalInfo);
        void onZzalDetail_Favor(ZzalInfo p_zzalInfo);
        void onZzalComment_Message(ZzalbeCommentInfo p_commentInfo);
        void onZzalComment_Delete(ZzalbeCommentInfo p_commentInfo);
    }

    private MilktalkApplication  m_app = null;
    private Context              m_context = null;
    private LayoutInflater       m_inflater = null;
    /**
     * Header buttons are wired only when this is non-null, but the send and delete buttons on
     * comment rows call it directly, so it must be set whenever comments are listed.
     */
    private OnZzalDetail_ActionListener
                                 m_listener = null;

    private ImageLoader          m_volleyImageLoader = null;


    /**
     * Header view from the latest initZzalDetailView call; loadImages reads its ll_images child.
     */
    private View m_vwZzalDetailInfo;
    private boolean              m_bIsGif;
    private ZzalInfo             m_zzalInfo = null;
    /**
     * Image URLs of the post in order, or null when the post has no image string; loadImages
     * treats null and empty alike.
     */
    private ArrayList<String>    m_lstImageUrls = null;
    private int                  m_nCurrentImageIndex = 0;
    private int                  m_nRecommendStatus;
    private ArrayList<ZzalbeCommentInfo>
                                 m_lstComments = null;

    /**
     * p_zzalInfo must be non-null because its ImageUrl is read here. p_lstComments is kept by
     * reference and sized on every getCount call, so it must be non-null too, and the host must
     * call notifyDataSetChanged after changing it.
     */
    public ZzalDetailListAdapter(final Context p_context, final ZzalInfo p_zzalInfo,
                                 int p_nRecommendStatus,
                                 final ArrayList<ZzalbeCommentInfo> p_lstComments,
                                 final OnZzalDetail_ActionListener p_listener)
    {
        m_context = p_context;
        // The application object must be a MilktalkApplication; it supplies the image loader and
        // the current user used for every ownership check.
        m_app = (MilktalkApplication)p_context.getApplicationContext();
        m_zzalInfo = p_zzalInfo;
        m_bIsGif = Util.isGif(m_zzalInfo.ImageUrl);

        m_nRecommendStatus = p_nRecommendStatus;

        m_lstComments = p_lstComments;

        m_listener = p_listener;
        m_volleyImageLoader = m_app.getImageLoader();

        m_inflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_nCurrentImageIndex = 0;

        // A null, empty or single-space image string leaves m_lstImageUrls null, and the header
        // then hides its image area.
        if(m_zzalInfo.ImageUrl != null && !m_zzalInfo.ImageUrl.isEmpty() && !m_zzalInfo.ImageUrl.equals(" "))
        {
            // Splits on the literal separator, e.g. "a.jpg###b.gif" gives ["a.jpg", "b.gif"]; a
            // string without the separator gives a one-element list.
            String w_arrImageUrls[] = m_zzalInfo.ImageUrl.split("###");
            m_lstImageUrls = new ArrayList<String>();
            for(String w_strImageUrl : w_arrImageUrls)
                m_lstImageUrls.add(w_strImageUrl);
        }
    }

    /**
     * One header row plus one row per comment, e.g. 3 comments give 4 rows; an empty list shows
     * only the header.
     */
    @Override
    public int getCount() {
        return m_lstComments.size() + 1;
    }

    /**
     * Row 0 is the header and has no data item, so it returns null; row i maps to comment i - 1,
     * e.g. row 2 is comment 1.
     */
    @Override
    public Object getItem(int i) {
        return i > 0? m_lstComments.get(i - 1) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The convertView argument is ignored on both branches, so every call inflates a new view.
     */
    @Override
    public View getView(int i, View p_vwZzalDetail, ViewGroup viewGroup) {
        if(i == 0)
        {
            // Replaces m_vwZzalDetailInfo with a freshly built header, which also creates its
            // image views again.
            initZzalDetailView();
            return m_vwZzalDetailInfo;
        }
        else
        {
            // This local shares the field's name but holds only the comment row; the header field
            // is not touched in this branch.
            final View m_vwZzalDetailInfo = m_inflater.inflate(R.layout.item_zzal_comment, viewGroup, false);

            final ZzalbeCommentInfo w_commentInfo = m_lstComments.get(i - 1);
            CircleImageView w_ivAvatar = (CircleImageView)m_vwZzalDetailInfo.findViewById(R.id.avatar);
            TextView w_txtUser = (TextView)m_vwZzalDetailInfo.findViewById(R.id.user);
            ImageView w_ivSex = (ImageView)m_vwZzalDetailInfo.findViewById(R.id.iv_sex);
            TextView w_tvAge = (TextView)m_vwZzalDetailInfo.findViewById(R.id.tv_age);
            TextView w_txtComment = (TextView)m_vwZzalDetailInfo.findViewById(R.id.subject);
            TextView w_txtDistance = (TextView)m_vwZzalDetailInfo.findViewById(R.id.distance);
            TextView w_txtTime = (TextView)m_vwZzalDetailInfo.findViewById(R.id.txt_time);
            ImageButton w_btnSend = (ImageButton)m_vwZzalDetailInfo.findViewById(R.id.send);
            ImageButton ibDelete = (ImageButton)m_vwZzalDetailInfo.findViewById(R.id.ibDelete);
            ImageView w_iv_faver = (ImageView)m_vwZzalDetailInfo.findViewById(R.id.iv_faver);
            LinearLayout layout =(LinearLayout)m_vwZzalDetailInfo.findViewById(R.id.ly_sex_age);
            LinearLayout layout1 =(LinearLayout)m_vwZzalDetailInfo.findViewById(R.id.ly_time_distance);
            if(w_commentInfo.UserInfo.NickName.equals("관리자")){
                w_btnSend.setVisibility(View.GONE);
            }
            // ProfileCheckStatus 0 shows the checking placeholder, 2 shows the default picture for
            // the user's sex (0 male, else female), and any other value loads PhotoURL.
            if(w_commentInfo.UserInfo.ProfileCheckStatus == 0) {
                Glide.with(m_context).load(R.drawable.ic_image_checking_right).into(w_ivAvatar);
            }else if(w_commentInfo.UserInfo.ProfileCheckStatus == 2){
                Glide.with(m_context).load(w_commentInfo.UserInfo.Sex == 0?R.drawable.main_img_nopicture_m:R.drawable.main_img_nopicture_w).into(w_ivAvatar);
            }
            else{
                Glide.with(m_context).load(w_commentInfo.UserInfo.PhotoURL).into(w_ivAvatar);
            }
            w_txtUser.setText(String.format("%s", w_commentInfo.UserInfo.NickName));

            // Sex 0 picks the male colour and icon; every other value falls to the female ones.
            if(w_commentInfo.UserInfo.Sex == 0)
            {
                w_txtUser.setTextColor(m_context.getResources().getColor(R.color.male_color));
                w_ivSex.setBackgroundResource(R.drawable.main_profile_icon_gender_m);
            }
            else
            {
                w_txtUser.setTextColor(m_context.getResources().getColor(R.color.female_color));
                w_ivSex.setBackgroundResource(R.drawable.main_profile_icon_gender_w);
            }
            w_tvAge.setText(String.format("%d세", w_commentInfo.UserInfo.Age));
            // Delete starts hidden and send depends on the literal nickname check; for the user's
            // own comment, delete is shown and send is hidden, so only the author sees delete.
            ibDelete.setVisibility(View.GONE);
            w_btnSend.setVisibility(w_commentInfo.UserInfo.NickName.equals("관리자") ? View.GONE : View.VISIBLE);
            if(w_commentInfo.UserInfo.UserId == m_app.getMe().UserId) {
                ibDelete.setVisibility(View.VISIBLE);
                w_btnSend.setVisibility(View.GONE);
            }
            w_txtComment.setText(w_commentInfo.Comment);

            // gift comments carry the point amount in front of the fixed phrase
            if(w_commentInfo.Comment.contains("포인트를 선물하였습니다.")){
                w_iv_faver.setVisibility(View.VISIBLE);
                String w_msg= w_commentInfo.Comment;
                // Removing the phrase leaves the amount: "500" followed by the phrase becomes
                // "500" and picks img_present_500. Any leftover text that is not a plain integer
                // becomes 0.
                String w_strPoint = w_msg.replace("포인트를 선물하였습니다.","");
                int w_point = 0;
                try {
                    w_point = Integer.parseInt(w_strPoint);
                } catch (NumberFormatException e) {
                    w_point = 0;
                }
                // Only the listed amounts set a gift drawable; any other value, including 0,
                // leaves the icon visible with no drawable set here.
                switch (w_point){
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

            }
            String w_strDistance = "???km";
            // Distances in [0, 5000) are shown with one decimal, e.g. 12.34f gives "12.3km";
            // negative and larger values keep "???km".
            if(w_commentInfo.UserInfo.Distance >= 0.0f && w_commentInfo.UserInfo.Distance < 5000) {
                w_strDistance = String.format("%.1fkm", w_commentInfo.UserInfo.Distance);
            }
            // The user's own comment shows "0.0km". The literal nickname check below overrides
            // both cases with "???km".
            if(w_commentInfo.UserInfo.UserId == m_app.getMe().UserId)
                w_strDistance = "0.0km";

            if(w_commentInfo.UserInfo.NickName.equals("관리자")){
                w_txtDistance.setText("???km");
            }else{
                w_txtDistance.setText(w_strDistance);
            }

            // The elapsed-time text compares the comment's registration time with the server time
            // sent alongside it, not with the device clock.
            w_txtTime.setText(Util.getTimeIntervalExpression(w_commentInfo.RegTime, w_commentInfo.ServerTime));

            // A tap opens the picture chosen by the same ProfileCheckStatus rules as the avatar
            // above, passed as a URL in the "GIFURL" extra.
            w_ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(m_context, WebViewActivity.class);
                    if(w_commentInfo.UserInfo.ProfileCheckStatus == 0)
                        intent.putExtra("GIFURL", "http://app-server.example/images/common/image_checking.png");
                    else if(w_commentInfo.UserInfo.ProfileCheckStatus == 2)
                    {
                        intent.putExtra("GIFURL", w_commentInfo.UserInfo.Sex==0?"http://app-server.example/images/common/main_img_nopicture_m.png":"http://app-server.example/images/common/main_img_nopicture_w.png");
                    }
                    else
                        intent.putExtra("GIFURL", w_commentInfo.UserInfo.PhotoURL);
                    m_context.startActivity(intent);
                }
            });

            w_btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is already hidden on own comments, and this check also keeps a
                    // message from going to oneself.
                    if(w_commentInfo.UserInfo.UserId != m_app.getMe().UserId)
                        m_listener.onZzalComment_Message(w_commentInfo);
                }
            });

            // Delete is visible only on the user's own comments, so only those reach this
            // callback.
            ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_listener.onZzalComment_Delete(w_commentInfo);
                }
            });

            return m_vwZzalDetailInfo;
        }
    }

    public void setRecommendStatus(int p_nRecommendStatus) { m_nRecommendStatus = p_nRecommendStatus; }

    /**
     * Fills the header from m_zzalInfo and the current user: avatar, name, age, hits, recommends,
     * elapsed time, distance, comment count, images, best badge, text and buttons. It must assign
     * m_vwZzalDetailInfo before loadImages, which it calls partway through.
     */
    private void initZzalDetailView()
    {
        m_vwZzalDetailInfo = m_inflater.inflate(R.layout.view_zzal_detail, null, false);


        CircleImageView w_ivProfile = (CircleImageView) m_vwZzalDetailInfo.findViewById(R.id.iv_profile);

        TextView w_txtName = (TextView) m_vwZzalDetailInfo.findViewById(R.id.name);
        ImageView w_ivSex = (ImageView)m_vwZzalDetailInfo.findViewById(R.id.iv_sex);
        TextView w_tvAge = (TextView)m_vwZzalDetailInfo.findViewById(R.id.tv_age);
        TextView w_txtRecommends = (TextView) m_vwZzalDetailInfo.findViewById(R.id.txt_recommends);
        TextView w_txtHits = (TextView) m_vwZzalDetailInfo.findViewById(R.id.txt_hits);
        TextView w_txtWriter = (TextView) m_vwZzalDetailInfo.findViewById(R.id.writer);
        TextView w_txtTime = (TextView) m_vwZzalDetailInfo.findViewById(R.id.time);
        TextView w_txtComments = (TextView) m_vwZzalDetailInfo.findViewById(R.id.tv_comment_count);
        TextView w_txtContent = (TextView) m_vwZzalDetailInfo.findViewById(R.id.txt_content);
        Button w_btnRecommend = (Button) m_vwZzalDetailInfo.findViewById(R.id.btn_recommend);
        Button w_btnComment = (Button) m_vwZzalDetailInfo.findViewById(R.id.btn_comment);
        ImageButton w_btnMessage = (ImageButton) m_vwZzalDetailInfo.findViewById(R.id.btn_message);
        Button w_btnFavor = (Button) m_vwZzalDetailInfo.findViewById(R.id.btn_favor);

        final ImageView w_imgBest =(ImageView)m_vwZzalDetailInfo.findViewById(R.id.iv_best);
        // The iv_best background must be an AnimationDrawable, and this cast runs whether or not
        // the post is marked best.
        AnimationDrawable aniBest = (AnimationDrawable) w_imgBest.getBackground();
        // Same rules as the comment avatars, except that an empty PhotoURL also falls back to the
        // default picture; the tap handler below checks only ProfileCheckStatus.
        if(m_zzalInfo.UserInfo.ProfileCheckStatus == 0)
        {
            Glide.with(m_context).load(R.drawable.ic_image_checking_right).into(w_ivProfile);
        }
        else if(m_zzalInfo.UserInfo.ProfileCheckStatus == 2 || m_zzalInfo.UserInfo.PhotoURL.equals(""))
            Glide.with(m_context).load(m_zzalInfo.UserInfo.Sex==0? R.drawable.main_img_nopicture_m:R.drawable.main_img_nopicture_w).into(w_ivProfile);
        else
            Glide.with(m_context).load(m_zzalInfo.UserInfo.PhotoURL).into(w_ivProfile);


        w_txtName.setText(m_zzalInfo.UserInfo.NickName);
        w_txtName.setTextColor(m_zzalInfo.UserInfo.Sex==0?m_context.getResources().getColor(R.color.male_color):m_context.getResources().getColor(R.color.female_color));

        w_ivSex.setBackgroundResource(m_zzalInfo.UserInfo.Sex==0? R.drawable.main_profile_icon_gender_m:R.drawable.main_profile_icon_gender_w);
        w_tvAge.setText(String.format("%d세", m_zzalInfo.UserInfo.Age));
        // Each label is a fixed prefix joined to the raw count.
        w_txtHits.setText("조회 " + m_zzalInfo.Hits);
        w_txtRecommends.setText("추천 " + m_zzalInfo.Recommends );

        String w_strTime = Util.getTimeIntervalExpression(m_zzalInfo.RegTime, m_zzalInfo.ServerTime);
        w_txtTime.setText(String.format("%s", w_strTime));

        String w_strDistance = "???km";
        if(m_zzalInfo.UserInfo.Distance >= 0.0f && m_zzalInfo.UserInfo.Distance < 5000) {
            w_strDistance = String.format("%.1fkm", m_zzalInfo.UserInfo.Distance);
        }
        // The user's own post shows "0.0km" in place of the computed or "???km" text; the distance
        // is written into the writer TextView.
        if(m_zzalInfo.UserInfo.UserId == m_app.getMe().UserId)
            w_strDistance = "0.0km";
        w_txtWriter.setText(String.format("%s", w_strDistance)) ;
        w_txtComments.setText(String.format("%d", m_zzalInfo.Comments));

        // Must run after the inflate above, since it reads the image container from
        // m_vwZzalDetailInfo.
        loadImages();


        // Only Best == 1 shows the badge and starts its animation; any other value leaves the
        // badge as the layout defines it.
        if(m_zzalInfo.Best == 1 )
        {
            w_imgBest.setVisibility(View.VISIBLE);
            aniBest.start();
        }

        w_txtContent.setText(m_zzalInfo.Content);

        // Users cannot recommend or favor their own post, so both buttons are disabled for the
        // author and enabled for everyone else.
        if(m_zzalInfo.UserInfo.UserId == m_app.getMe().UserId) {
            w_btnRecommend.setEnabled(false);
            w_btnFavor.setEnabled(false);
        }
        else {
            w_btnRecommend.setEnabled(true);
            w_btnFavor.setEnabled(true);
        }

        w_ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_context, WebViewActivity.class);
                if(m_zzalInfo.UserInfo.ProfileCheckStatus == 0)
                    intent.putExtra("GIFURL", "http://app-server.example/images/common/image_checking.png");
                else if(m_zzalInfo.UserInfo.ProfileCheckStatus == 2)
                {
                    intent.putExtra("GIFURL", m_zzalInfo.UserInfo.Sex==0?"http://app-server.example/images/common/main_img_nopicture_m.png":"http://app-server.example/images/common/main_img_nopicture_w.png");
                }
                else
                    intent.putExtra("GIFURL", m_zzalInfo.UserInfo.PhotoURL);
                m_context.startActivity(intent);
            }
        });


        // With no listener, the four action buttons get no click handlers; the profile tap above
        // is wired in either case.
        if(m_listener != null)
        {
            w_btnRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_listener.onZzalDetail_Recommend(m_zzalInfo);
                }
            });

            w_btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ghost 0 lets the user comment; any other value shows a toast and never calls
                    // the listener.
                    if(m_app.getMe().Ghost == 0)
                        m_listener.onZzalDetail_Comment(m_zzalInfo);
                    else
                    {
                        Toast.makeText(m_context, "고객센터 승인 후 이용이 가능합니다.\r\n회원목록에서 고객센터를 찾아 승인 요청 해주세요.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            w_btnMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same button deletes the post when the user wrote it and sends a message
                    // to the author otherwise.
                    if(m_zzalInfo.UserInfo.UserId == m_app.getMe().UserId)
                        m_listener.onZzalDetail_Delete(m_zzalInfo);
                    else
                        m_listener.onZzalDetail_Message(m_zzalInfo);
                }
            });

            w_btnFavor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_listener.onZzalDetail_Favor(m_zzalInfo);
                }
            });
        }
    }

    /**
     * Adds one ImageView per URL to ll_images in list order, choosing per URL between a static
     * load, a checking placeholder and a GIF load with a progress dialog. It only appends, so it
     * relies on the freshly inflated container to start empty.
     */
    private void loadImages()
    {
        final LinearLayout w_llImages = (LinearLayout)m_vwZzalDetailInfo.findViewById(R.id.ll_images);
        // A null or empty list hides the container and adds nothing.
        if(m_lstImageUrls == null || m_lstImageUrls.isEmpty())
        {
            w_llImages.setVisibility(View.GONE);
            return;
        }

        w_llImages.setVisibility(View.VISIBLE);

        for(int i = 0; i < m_lstImageUrls.size(); i++)
        {
            final String w_strImageUrl = m_lstImageUrls.get(i);

            // The GIF test runs per URL, so one post can mix static images and GIFs.
            boolean w_bIsGif = Util.isGif(w_strImageUrl);
            if(w_bIsGif == false)
            {
                final ImageView w_nivImage = new ImageView(m_context);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                w_nivImage.setLayoutParams(lp);

                // ImageCheck 0 shows the checking placeholder in place of every image; real URLs
                // load only once that value changes.
                if(m_zzalInfo.ImageCheck == 0)
                    Glide.with(m_context).load(R.drawable.ic_image_checking).into(w_nivImage);
                else
                    Glide.with(m_context).load(w_strImageUrl).into(w_nivImage);
                w_nivImage.setAdjustViewBounds(true);
                w_llImages.addView(w_nivImage);


                // The tap opens WebViewActivity only when a listener is set, though the listener
                // itself is not called; ImageCheck is read at tap time.
                w_nivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(m_listener != null)
                        {
                            Intent intent = new Intent(m_context, WebViewActivity.class);
                            if(m_zzalInfo.ImageCheck==0)
                                intent.putExtra("GIFURL", "http://app-server.example/images/common/image_checking.png");
                            else
                                intent.putExtra("GIFURL", w_strImageUrl);
                            m_context.startActivity(intent);
                        }
                    }
                });
            }
            else //gif
            {
                // Unchecked GIFs get only the placeholder and no progress dialog.
                if(m_zzalInfo.ImageCheck == 0)
                {
                    final ImageView w_Image = new ImageView(m_context);
                    // GIF views are drawn in a software layer; the SDK check skips setLayerType on
                    // versions below 11.
                    if(Build.VERSION.SDK_INT >= 11)
                    {
                        w_Image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    w_Image.setLayoutParams(lp);
                    Glide.with(m_context).load(R.drawable.ic_image_checking).into(w_Image);
                    w_llImages.addView(w_Image);

                    w_Image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(m_listener != null)
                            {
                                Intent intent = new Intent(m_context, WebViewActivity.class);
                                if(m_zzalInfo.ImageCheck==0)
                                    intent.putExtra("GIFURL", "http://app-server.example/images/common/image_checking.png");
                                else
                                    intent.putExtra("GIFURL", w_strImageUrl);
                                m_context.startActivity(intent);
                            }
                        }
                    });
                }
                else
                {

                    final ImageView w_givImage = new ImageView(m_context);

                    if(Build.VERSION.SDK_INT >= 11)
                    {
                        w_givImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    ViewGroup.LayoutParams lp =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    w_givImage.setLayoutParams(lp);
                    w_givImage.setAdjustViewBounds(true);

                    // Each checked GIF opens its own progress dialog, so a post with two GIFs
                    // shows two dialogs. Each closes when its load succeeds, fails, or its view
                    // leaves the window.
                    final ProgressDialog w_dlgProgress = ProgressDialog.show(m_context, null, m_context.getString(R.string.msg_please_wait));
                    // Dismissing on detach covers a view that is scrolled away or closed before
                    // Glide reports back, so whichever of the three events comes first closes the
                    // dialog.
                    w_givImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            w_dlgProgress.dismiss();
                        }
                    });
                    // Loading with the application context ties the request to the app's lifecycle
                    // rather than the screen's, so stopping the screen does not cancel it.
                    Glide.with(m_app).load(w_strImageUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    w_dlgProgress.dismiss();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    w_dlgProgress.dismiss();
                                    return false;
                                }
                            })
                            .into(w_givImage);
                    w_llImages.addView(w_givImage);

                    w_givImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(m_listener != null)
                            {
                                Intent intent = new Intent(m_context, WebViewActivity.class);
                                if(m_zzalInfo.ImageCheck==0)
                                    intent.putExtra("GIFURL", "http://app-server.example/images/common/image_checking.png");
                                else
                                    intent.putExtra("GIFURL", w_strImageUrl);
                                m_context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }


}

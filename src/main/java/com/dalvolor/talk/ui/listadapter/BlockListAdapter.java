/*
 * Supplies list rows for users, each showing a nickname, a gender icon, the age, an avatar and a
 * button, from a list the caller passes in and shares. getView fills a recycled or newly inflated
 * row for one UserInfo, picking colours and images from its Sex and ProfileCheckStatus fields. The
 * button hands that row's user to the listener. Tapping the avatar opens WebViewActivity with an
 * image address for the user.
 */
package com.dalvolor.talk.ui.listadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.widget.CircleImageView;

import java.util.ArrayList;

public class BlockListAdapter extends BaseAdapter {

    private Context m_context = null;
    private LayoutInflater m_layoutInflater = null;
    private MilktalkApplication m_app = null;

    /**
     * The list is held by reference, not copied; a caller that changes it must call
     * notifyDataSetChanged before rows refresh.
     */
    private ArrayList<UserInfo> m_lstUsers = null;
    private OnBlockUser_ActionListener m_actionListener = null;

    public interface OnBlockUser_ActionListener {
        void onBlockUser_Message(UserInfo p_info);
    }

    public BlockListAdapter(Context p_context, ArrayList<UserInfo> p_lstUsers, OnBlockUser_ActionListener p_actionListener) {
        m_context = p_context;
        m_app = (MilktalkApplication)p_context.getApplicationContext();
        m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_lstUsers = p_lstUsers;
        m_actionListener = p_actionListener;
    }

    @Override
    public int getCount() { return m_lstUsers.size(); }
    @Override
    public Object getItem(int pos) { return m_lstUsers.get(pos); }
    @Override
    public long getItemId(int pos) { return pos; }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_layoutInflater.inflate(R.layout.item_block_list, parent, false);
        }
        // An empty list returns the bare inflated row without binding any data.
        if (m_lstUsers == null || m_lstUsers.size() == 0) {
            return convertView;
        }
        final UserInfo w_userInfo = m_lstUsers.get(pos);
        CircleImageView w_ivAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        TextView w_txtUser = (TextView) convertView.findViewById(R.id.user);
        ImageView w_ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
        TextView w_tvAge = (TextView) convertView.findViewById(R.id.tv_age);
        Button w_btnBlock = (Button) convertView.findViewById(R.id.btn_block);

        w_txtUser.setText(w_userInfo.NickName);

        // Sex 0 picks the male colour and icon; any other value picks the female ones.
        if (w_userInfo.Sex == 0) {
            w_txtUser.setTextColor(m_context.getResources().getColor(R.color.male_color));
            w_ivSex.setBackgroundResource(R.drawable.ic_sex_mail_small);
        } else {
            w_txtUser.setTextColor(m_context.getResources().getColor(R.color.female_color));
            w_ivSex.setBackgroundResource(R.drawable.ic_sex_femail_small);
        }

        // Status 0 shows the checking image, status 2 or an empty PhotoURL shows the default
        // avatar for the gender, and otherwise the photo at PhotoURL is loaded.
        if (w_userInfo.ProfileCheckStatus == 0)
        {
            // Loading an empty string fails, so the placeholder drawable is what stays visible.
            Glide.with(m_context).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right)).into(w_ivAvatar);
        }
        else
        {
            if (w_userInfo.ProfileCheckStatus == 2 || w_userInfo.PhotoURL.equals("")) {
                Glide.with(m_context).load("").apply(RequestOptions.placeholderOf(w_userInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right)).into(w_ivAvatar);
            } else {
                Glide.with(m_context).load(w_userInfo.PhotoURL).into(w_ivAvatar);
            }
        }

        // For example, an Age of 25 becomes " 25" followed by the suffix; %d needs Age to be an
        // integer.
        w_tvAge.setText(String.format(" %d세", w_userInfo.Age));

        // Listeners are set again on every bind so that a recycled row acts on its current user,
        // captured in the final w_userInfo.
        w_btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_actionListener != null) {
                    m_actionListener.onBlockUser_Message(w_userInfo);
                }
            }
        });

        w_ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "GIFURL" extra carries the image address, chosen by status: a fixed image
                // for 0, a gender-based fixed image for 2, and PhotoURL otherwise.
                Intent intent = new Intent(m_context, WebViewActivity.class);
                if (w_userInfo.ProfileCheckStatus == 0)
                {
                    intent.putExtra("GIFURL", "http://chatservice.example/images/common/image_checking.png");
                }
                else
                {
                    if (w_userInfo.ProfileCheckStatus == 2) {
                        intent.putExtra("GIFURL", w_userInfo.Sex == 0 ? "http://chatservice.example/images/common/main_img_nopicture_m.png" : "http://chatservice.example/images/common/main_img_nopicture_w.png");
                    } else {
                        intent.putExtra("GIFURL", w_userInfo.PhotoURL);
                    }
                }
                m_context.startActivity(intent);
            }
        });

        return convertView;
    }
}

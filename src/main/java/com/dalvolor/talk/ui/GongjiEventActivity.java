package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.EventInfo;
import com.dalvolor.talk.data.GongjiInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Two-tab dialog screen for notices and events. Only one of the two ListViews is visible at a
 * time. Each adapter holds the activity's own list by reference, so any change to m_lstGongji or
 * m_lstEvent must be followed by notifyDataSetChanged.
 */
public class GongjiEventActivity extends Activity implements View.OnClickListener {

    private MilktalkApplication m_app = null;

    private ImageView m_ivClose; //dialog close 버튼

    private RelativeLayout m_lyTabGongji;
    private RelativeLayout m_lyTabEvent;
    private TextView m_tvTabGongji;
    private TextView m_tvTabEvent;

    private ImageView m_imvNoticMark;
    private ImageView m_imvEventMark;

    private ListView m_lvGongji;

    //받은 공지내용을 저장하는 배렬
    private ArrayList<GongjiInfo> m_lstGongji = new ArrayList<GongjiInfo>();
    private GongjiListAdapter m_gongjiAdater;

    private ListView m_lvEvent;

    //받은 리벤뜨내용을 저장하는 배렬
    private ArrayList<EventInfo> m_lstEvent = new ArrayList<EventInfo>();
    private EventListAdapter m_eventAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongji_event);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_app = (MilktalkApplication)getApplicationContext();
        // FLAG_SECURE blocks screenshots and hides this window's content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        initUI();
        initData();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 only, the orientation request is dropped, so the screen follows device
        // rotation there. Android 8.0 throws when a translucent activity asks for a fixed
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    private void initData()
    {
        loadGongjiData();
        m_lvGongji.setVisibility(LinearLayout.VISIBLE);
        m_lvEvent.setVisibility(LinearLayout.GONE);
        m_lstGongji.clear();
        m_gongjiAdater.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //공지를 가져오고 현시한다.
    private void loadGongjiData() {

        m_lvGongji.setVisibility(LinearLayout.VISIBLE);
        m_lvEvent.setVisibility(LinearLayout.GONE);
        // The old notices are cleared before the request so they are not shown while loading. The
        // response is then appended.
        m_lstGongji.clear();
        m_gongjiAdater.notifyDataSetChanged();

        m_app.getNet().getNoticeAll(this, 4, true, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetNoticeResult w_result = (Net.GetNoticeResult)p_result;

                m_lstGongji.addAll(w_result.Notices);
                m_gongjiAdater.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    //새로운 공지사항이 있음을 표시한다.
    private void showNoticeMark(){

        if (m_lstGongji.size() == 0) {
            m_lstGongji.clear();
            m_gongjiAdater.notifyDataSetChanged();
        }
        m_app.getNet().getNoticeAll(this, 4, false, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetNoticeResult w_result = (Net.GetNoticeResult)p_result;

                // The list is filled from the response only when it is empty. Otherwise the
                // entries already shown are the ones checked.
                if (m_lstGongji.size() == 0) {
                    m_lstGongji.addAll(w_result.Notices);
                    m_gongjiAdater.notifyDataSetChanged();
                }

                // The mark is shown as soon as one notice has no saved date or a RegTime later
                // than its saved date. It is hidden only when the loop reaches the last entry with
                // all notices seen. For example, saved 10:00 and RegTime 10:05 shows the mark. An
                // empty list leaves the mark as it was.
                for (int i = 0; i < m_lstGongji.size(); i ++) {
                    Date w_savedDateId = Util.loadNoticeIdLastRegdate(GongjiEventActivity.this, m_lstGongji.get(i).id);
                    if (w_savedDateId == null) {
                        m_imvNoticMark.setVisibility(ImageView.VISIBLE);
                        break;
                    } else {
                        if (m_lstGongji.get(i).RegTime.after(w_savedDateId)) {
                            m_imvNoticMark.setVisibility(ImageView.VISIBLE);
                            break;
                        } else if (i == m_lstGongji.size() -1) {
                            m_imvNoticMark.setVisibility(ImageView.GONE);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    //새로운 리벤트가 있음을 표시한다.
    private void showEventMark(){

        m_app.getNet().getEventList(this, 4, m_app.getMe().UserId, false, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetEventResult w_result = (Net.GetEventResult)p_result;

                // Same rule as the notice mark, but applied to the fresh response rather than to
                // m_lstEvent.
                for (int i = 0; i < w_result.Events.size(); i ++) {
                    Date w_savedDateId = Util.loadEventIdLastRegdate(GongjiEventActivity.this, w_result.Events.get(i).id);
                    if (w_savedDateId == null) {
                        m_imvEventMark.setVisibility(ImageView.VISIBLE);
                        break;
                    } else {
                        if (w_result.Events.get(i).RegTime.after(w_savedDateId)) {
                            m_imvEventMark.setVisibility(ImageView.VISIBLE);
                            break;
                        } else if (i == w_result.Events.size() -1) {
                            m_imvEventMark.setVisibility(ImageView.GONE);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    //리벤트를 가져와 현시한다.
    private void loadEventData()
    {
        m_lvGongji.setVisibility(LinearLayout.GONE);
        m_lvEvent.setVisibility(LinearLayout.VISIBLE);
        // Cleared first so a repeated tab click does not append a second copy of the events.
        m_lstEvent.clear();
        m_eventAdapter.notifyDataSetChanged();

        m_app.getNet().getEventList(this, 4, m_app.getMe().UserId, true, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

                Net.GetEventResult w_result = (Net.GetEventResult)p_result;

                //진행중인 리벤트를 가장 우에 현시한다.
                for (int i=0; i<w_result.Events.size(); i++) {
                    EventInfo w_eventInfo = w_result.Events.get(i);
                    long w_diff = w_eventInfo.EndDate.getTime() - System.currentTimeMillis();
                    if (w_diff < 0) continue;
                    m_lstEvent.add(w_eventInfo);
                }

                //진행끝난 리벤트를 가장 아래에 현시한다.
                for (int i=0; i<w_result.Events.size(); i++) {
                    EventInfo w_eventInfo = w_result.Events.get(i);
                    long w_diff = w_eventInfo.EndDate.getTime() - System.currentTimeMillis();
                    if (w_diff >= 0) continue;
                    m_lstEvent.add(w_eventInfo);
                }

                m_eventAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    //UI 초기화
    private void initUI()
    {
        m_ivClose = (ImageView) findViewById(R.id.close);
        m_ivClose.setOnClickListener(this);
        m_lyTabGongji = (RelativeLayout) findViewById(R.id.ly_tab_gongji);
        m_lyTabEvent = (RelativeLayout) findViewById(R.id.ly_tab_event);

        m_tvTabGongji = (TextView) findViewById(R.id.tv_tab_gongji);
        m_tvTabEvent = (TextView) findViewById(R.id.tv_tab_event);

        m_imvNoticMark = (ImageView) findViewById(R.id.imv_notice_mark);
        m_imvEventMark = (ImageView) findViewById(R.id.imv_event_mark);

        m_lyTabGongji.setOnClickListener(this);
        m_lyTabEvent.setOnClickListener(this);

        m_lvGongji = (ListView) findViewById(R.id.lv_gongji);
        m_gongjiAdater = new GongjiListAdapter(this, m_lstGongji);
        m_lvGongji.setAdapter(m_gongjiAdater);

        m_lvGongji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GongjiInfo w_gongjiInfo = m_lstGongji.get(position);

                // Marks the notice as read by storing its RegTime under its id. The write happens
                // only when nothing is saved yet or the notice is newer, so the stored date never
                // moves backwards.
                Date w_savedDate_id = Util.loadNoticeIdLastRegdate(GongjiEventActivity.this, w_gongjiInfo.id);
                if (w_savedDate_id != null) {
                    if (w_gongjiInfo.RegTime.after(w_savedDate_id)) {
                        Util.saveNoticeIdLastRegdate(GongjiEventActivity.this, w_gongjiInfo.RegTime, w_gongjiInfo.id);
                    }
                } else {
                    Util.saveNoticeIdLastRegdate(GongjiEventActivity.this, w_gongjiInfo.RegTime, w_gongjiInfo.id);
                }

                m_gongjiAdater.notifyDataSetChanged();

                Intent intent = new Intent(GongjiEventActivity.this, GongjiDetailActivity.class);
                // Passes the object as an extra, so GongjiInfo must be Serializable or Parcelable.
                intent.putExtra("gongji_info", m_lstGongji.get(position));
                startActivity(intent);
            }
        });

        m_lvEvent = (ListView) findViewById(R.id.lv_event);
        m_eventAdapter = new EventListAdapter(this, m_lstEvent);
        m_lvEvent.setAdapter(m_eventAdapter);

        m_lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventInfo w_eventInfo = m_lstEvent.get(position);

                // Same read-marking rule as for notices, kept per event id.
                Date w_savedDate_id = Util.loadEventIdLastRegdate(GongjiEventActivity.this, w_eventInfo.id);
                if (w_savedDate_id != null) {

                    if (w_eventInfo.RegTime.after(w_savedDate_id)) {
                        Util.saveEventIdLastRegdate(GongjiEventActivity.this, w_eventInfo.RegTime, w_eventInfo.id);
                    }
                } else {
                    Util.saveEventIdLastRegdate(GongjiEventActivity.this, w_eventInfo.RegTime, w_eventInfo.id);
                }

                m_eventAdapter.notifyDataSetChanged();

                Intent intent = new Intent(GongjiEventActivity.this, EventDetailActivity.class);
                intent.putExtra("event_info", m_lstEvent.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tab click always reloads that tab's list, even when the tab is already selected.
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;

            //공지사항 탭
            case R.id.ly_tab_gongji:
                m_lyTabGongji.setBackgroundColor(getResources().getColor(R.color.bg_tab_btn_color_on));
                m_tvTabGongji.setTextColor(getResources().getColor(R.color.text_red_color));
                m_lyTabEvent.setBackgroundColor(getResources().getColor(R.color.white));
                m_tvTabEvent.setTextColor(getResources().getColor(R.color.text_gray_color));

                loadGongjiData();
                break;

            //리벤트 탭
            case R.id.ly_tab_event:
                m_lyTabGongji.setBackgroundColor(getResources().getColor(R.color.white));
                m_tvTabGongji.setTextColor(getResources().getColor(R.color.text_gray_color));
                m_lyTabEvent.setBackgroundColor(getResources().getColor(R.color.bg_tab_btn_color_on));
                m_tvTabEvent.setTextColor(getResources().getColor(R.color.text_red_color));

                loadEventData();
                break;
        }

    }

    //공지 현시를 위한 Adapter
    class GongjiListAdapter extends BaseAdapter {

        private LayoutInflater m_layoutInflater;
        private ArrayList<GongjiInfo> m_lstGongji;
        private MilktalkApplication m_app;

        public GongjiListAdapter(Context p_context, ArrayList<GongjiInfo> p_lstGongji)
        {
            m_app = (MilktalkApplication)p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater)p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            m_lstGongji = p_lstGongji;
        }

        public int getCount()
        {
            return m_lstGongji.size();
        }

        public Object getItem(int i)
        {
            return m_lstGongji.get(i);
        }

        public long getItemId(int i)
        {
            // The row id is the position, not the notice or event id.
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // Recycled rows are reused, so every field is set on each call to avoid showing a
            // previous row's data.
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_gongji_list, viewGroup, false);
            }

            GongjiInfo w_gongjiInfo = m_lstGongji.get(i);

            TextView w_tvContent = (TextView)view.findViewById(R.id.tv_content);
            TextView w_tvDate = (TextView)view.findViewById(R.id.tv_date);
            ImageView w_imvUpdateMark = (ImageView)view.findViewById(R.id.imv_update_mark);

            w_tvContent.setText(w_gongjiInfo.title);
            w_tvDate.setText(Util.getDateExpression(w_gongjiInfo.RegTime));

            Util.loadNoticeIdLastRegdate(GongjiEventActivity.this, w_gongjiInfo.id);
            // INVISIBLE keeps the mark's space in the row layout, so the text does not shift.
            w_imvUpdateMark.setVisibility(View.INVISIBLE);

            return view;
        }
    }

    //리벤트 현시를 위한 Adapter
    class EventListAdapter extends BaseAdapter {

        private LayoutInflater m_layoutInflater;
        private ArrayList<EventInfo> m_lstEvent;
        private MilktalkApplication m_app;

        public EventListAdapter(Context p_context, ArrayList<EventInfo> p_lstEvent)
        {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater)p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            m_lstEvent = p_lstEvent;
        }

        public int getCount()
        {
            return m_lstEvent.size();
        }

        public Object getItem(int i)
        {
            return m_lstEvent.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup)
        {
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_event_list, viewGroup, false);
            }

            EventInfo w_eventInfo = m_lstEvent.get(i);

            TextView w_tvTitle = (TextView)view.findViewById(R.id.tv_title);
            TextView w_tvDate = (TextView)view.findViewById(R.id.tv_date);
            ImageView w_ivPhoto = (ImageView)view.findViewById(R.id.iv_photo);
            ImageView w_imvUpdateMark = (ImageView)view.findViewById(R.id.imv_update_mark);

            RelativeLayout w_RlyEnded = (RelativeLayout)view.findViewById(R.id.rly_ended);
            TextView w_tvDateEnded = (TextView)view.findViewById(R.id.tv_date_ended);

            w_tvTitle.setText(w_eventInfo.title);
            // Produces, for example, "기간  |  start ~ end" from the StartDate and EndDate
            // expressions.
            w_tvDate.setText(String.format("기간  |  %s ~ %s",
                             Util.getDateExpression1(w_eventInfo.StartDate),
                             Util.getDateExpression1(w_eventInfo.EndDate))); //최시일부터 종료일까지를 기간이라고 기입한다.

            //종료표시 부분에도 같은 기간문자렬을 기입한다
            w_tvDateEnded.setText(String.format("기간  |  %s ~ %s",
                                  Util.getDateExpression1(w_eventInfo.StartDate),
                                  Util.getDateExpression1(w_eventInfo.EndDate)));

            // Uses the same past-EndDate rule as loadEventData, so rows with the ended overlay are
            // the ones sorted to the bottom.
            long w_diff = w_eventInfo.EndDate.getTime() - System.currentTimeMillis();
            if (w_diff < 0) {
                w_RlyEnded.setVisibility(View.VISIBLE);
            } else {
                w_RlyEnded.setVisibility(View.GONE);
            }

            // Glide is given the application context, so the load follows the application
            // lifecycle rather than this activity's.
            Glide.with(m_app).load(w_eventInfo.ImageUrl).into(w_ivPhoto);

            Util.loadEventIdLastRegdate(GongjiEventActivity.this, w_eventInfo.id);

            w_imvUpdateMark.setVisibility(View.INVISIBLE);

            return view;
        }
    }
}

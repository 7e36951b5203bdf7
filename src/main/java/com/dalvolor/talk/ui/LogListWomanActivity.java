/*
 * Shows the current user's point, cash and jewel logs in one list with three tabs, paging 20
 * entries at a time from the server through the app's Net object. m_TabSelect decides which of
 * LogPointList, LogCashList or LogJewelList a swipe refresh (reason 1) or load-more (reason 2)
 * calls. All three loaders append into the shared m_arrLogInfo, which the adapter displays, and
 * use its size as the next offset. A generation counter, bumped by each reason-1 load, makes
 * replies from superseded requests drop out. Separately, an OkHttp call fetches an event title
 * that, when non-empty, shows a button opening an event web page.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.LogInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.listadapter.LogListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LogListWomanActivity extends Activity
{
    private String TAG = "LogListActivity";
    /**
     * Application object that supplies the current user (getMe) and the network helper (getNet);
     * it is set in onCreate before init reads the user's balances.
     */
    private MilktalkApplication m_app = null;

    private ImageView m_ivClose;            // 닫기 버튼(왼쪽 버튼)
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    Handler mHandler = new Handler();

    // loading more
    SwipeRefreshLayout mSryt;
    /**
     * Wraps mSryt to add load-more callbacks and tracks whether a load-more is in progress, which
     * the loaders check before closing it.
     */
    SwipeRefreshHelper mSwipeRefreshHelper;

    // Woman list
    private ListView m_LogList;
    private LogListAdapter m_LogListAdapter;

    /**
     * Holds entries of the selected tab only; its size is the offset sent for the next page, so
     * clearing it before a reason-1 load makes that request start at 0.
     */
    private ArrayList<LogInfo> m_arrLogInfo = new ArrayList<LogInfo>();
    // Bumped on each reason-1 load so responses from earlier requests are ignored.
    private int m_nListGen = 0;

    /**
     * 0 selects points, 1 cash and 2 jewels; refresh and load-more send any other value to the
     * jewel loader. It starts at 1 to match loadData.
     */
    private int m_TabSelect = 1;                    //  log tab select
    private LinearLayout m_lyCash, m_lyPoint;       //  Women Cash, Point
    private LinearLayout w_btnLogPoint, w_btnLogCash, w_btnLogJewel;
    private View divide_point_cash;
    private TextView w_btnTxtPoint, w_btnTxtCash, w_btnTxtJewel;

    /**
     * Used only for the event-title request; the log lists go through Net instead.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * Written on OkHttp's callback thread, then read on the UI thread to label the button and
     * again when it is clicked.
     */
    private String eventTitle="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loglist_woman);

        // FLAG_SECURE treats the window content as secure, blocking screenshots and display on
        // non-secure screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        m_app = (MilktalkApplication)getApplicationContext();

        try {
            // Base URL comes from the "talk.url" system property with a fallback host; the call is
            // asynchronous, so the title may arrive before or after the list, and the button it
            // updates already exists once setContentView has run.
            setEventName(System.getProperty("talk.url", "https://eventhost.example") + "/index.php/api/getEventName");
        } catch (IOException e) {
            e.printStackTrace();
        }


        // 초기화 작업
        init();                     // 처음 그림 뿌리기
        // Must run after init, because loadData touches views init looks up and the loaders use
        // mSwipeRefreshHelper.
        loadData();                 // Request server
    }

    /**
     * Resets to the cash tab and starts a reason-1 load, which bumps the generation (0 to 1 on
     * first use) and requests from offset 0.
     */
    private void loadData() {
        m_arrLogInfo.clear();
        m_TabSelect = 1;

        m_lyCash.setVisibility(View.VISIBLE);
        w_btnLogCash.setVisibility(View.VISIBLE);
        divide_point_cash.setVisibility(View.VISIBLE);

        LogCashList(1);
    }

    /**
     * Only calls through; nothing is reloaded on resume, so data is fetched in onCreate and on
     * user actions.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    //region Listen Handler
    // UI handler
    private void init()  {
        // 닫기 버튼
        m_ivClose = (ImageView)findViewById(R.id.close);
        // The close icon finishes the activity.
        m_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 여성 캐시/포인트 레이아웃
        m_lyCash = (LinearLayout) findViewById(R.id.ly_cash);
        m_lyPoint= (LinearLayout) findViewById(R.id.ly_point);

        divide_point_cash =  findViewById(R.id.divide_point_cash);

        TextView w_txtPoint = (TextView) findViewById(R.id.log_txt_point_female);
        TextView w_txtCash = (TextView) findViewById(R.id.log_txt_cash_female);
        TextView w_txtJewel = (TextView) findViewById(R.id.log_txt_jewel);

        // Balances are formatted with grouping separators for the default locale, e.g. 1234567
        // shows as "1,234,567" in English; they are read once here and not refreshed afterwards.
        w_txtPoint.setText(String.format("%,d", m_app.getMe().Points));
        w_txtCash.setText(String.format("%,d", m_app.getMe().Cash));
        w_txtJewel.setText(String.format("%,d", m_app.getMe().Jewel));

        // 포인트/캐쉬
        LinearLayout w_lyCash = (LinearLayout) findViewById(R.id.ly_point_cash_female);
        w_lyCash .setVisibility(View.VISIBLE);

        // 탭 (포인트, 캐시, 보석)
        LinearLayout w_lyTab= (LinearLayout) findViewById(R.id.ly_tab);
        w_lyTab.setVisibility(View.VISIBLE);

        w_btnLogPoint = (LinearLayout) findViewById(R.id.log_btn_point);
        w_btnLogCash = (LinearLayout) findViewById(R.id.log_btn_cash);
        w_btnLogJewel =  (LinearLayout) findViewById(R.id.log_btn_jewel);

        w_btnTxtPoint = (TextView) findViewById(R.id.log_btn_txt_point);
        w_btnTxtCash = (TextView) findViewById(R.id.log_btn_txt_cash);
        w_btnTxtJewel = (TextView)findViewById(R.id.log_btn_txt_jewel);

        // Log List Control
        m_LogList = (ListView)findViewById(R.id.log_ListView);
        // The adapter is given this activity's m_arrLogInfo; each change to that list is followed
        // by notifyDataSetChanged.
        m_LogListAdapter = new LogListAdapter(this, m_arrLogInfo);
        m_LogList.setAdapter(m_LogListAdapter);

        mSryt = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSryt.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_btn_color_on));
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
        // Refresh clears and reloads the selected tab from offset 0, posted through mHandler so it
        // runs on the main thread.
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                mHandler.post(new Runnable(){
                    public void run(){
                        m_arrLogInfo.clear();
                        m_LogListAdapter.notifyDataSetChanged();

                        if(m_TabSelect == 0)
                            LogPointList(1);
                        else if(m_TabSelect == 1)
                            LogCashList(1);
                        else
                            LogJewelList(1);
                    }
                });
            }
        });
        // Load-more keeps existing rows and asks for the next page; after two full pages the size
        // is 40, so the request starts at 40.
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mHandler.post(new Runnable(){
                    public void run(){
                        if(m_TabSelect == 0)
                            LogPointList(2);
                        else if(m_TabSelect == 1)
                            LogCashList(2);
                        else
                            LogJewelList(2);
                    }
                });
            }
        });


        // 포인트 Tab
        w_btnLogPoint.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab already selected does nothing; otherwise the tab is highlighted,
                // the list cleared and its first page requested.
                if(m_TabSelect != 0) {
                    // Tab select
                    m_TabSelect = 0;

                    w_btnLogPoint.setBackgroundColor(getResources().getColor(R.color.text_red_color));
                    w_btnLogCash.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogJewel.setBackgroundColor(getResources().getColor(R.color.white));

                    w_btnTxtPoint.setTextColor(getResources().getColor(R.color.white));
                    w_btnTxtCash.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtJewel.setTextColor(getResources().getColor(R.color.black));

                    // Contents Clear
                    m_arrLogInfo.clear();
                    m_LogListAdapter.notifyDataSetChanged();

                    LogPointList(1);
                }
            }
        });

        // 캐시 Tab
        w_btnLogCash.setOnClickListener (new View.OnClickListener() {
            // Same steps as the point tab, for index 1 and the cash loader.
            @Override
            public void onClick(View view) {
                if(m_TabSelect != 1) {
                    // Tab select
                    m_TabSelect = 1;

                    w_btnLogPoint.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogCash.setBackgroundColor(getResources().getColor(R.color.text_red_color));
                    w_btnLogJewel.setBackgroundColor(getResources().getColor(R.color.white));

                    w_btnTxtPoint.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtCash.setTextColor(getResources().getColor(R.color.white));
                    w_btnTxtJewel.setTextColor(getResources().getColor(R.color.black));

                    // Contents Clear
                    m_arrLogInfo.clear();
                    m_LogListAdapter.notifyDataSetChanged();

                    LogCashList(1);
                }
            }
        });

        // 보석 Tab
        w_btnLogJewel.setOnClickListener (new View.OnClickListener() {
            // Same steps as the point tab, for index 2 and the jewel loader.
            @Override
            public void onClick(View view) {
                if(m_TabSelect != 2) {
                    // Tab select
                    m_TabSelect = 2;

                    w_btnLogPoint.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogCash.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogJewel.setBackgroundColor(getResources().getColor(R.color.text_red_color));

                    w_btnTxtPoint.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtCash.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtJewel.setTextColor(getResources().getColor(R.color.white));

                    // Contents Clear
                    m_arrLogInfo.clear();
                    m_LogListAdapter.notifyDataSetChanged();

                    LogJewelList(1);
                }
            }
        });
    }
    /**
     * Sends a GET to the given URL and, on a successful reply, uses the whole response body as the
     * event title.
     */
    private void setEventName(String url) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        // enqueue runs the request on OkHttp's worker thread, so the callbacks must not touch
        // views directly.
        client.newCall(request).enqueue(new Callback() {
            // A network failure changes nothing on screen.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply closes the body to release the connection and leaves the title
                // and button untouched.
                if (!response.isSuccessful()) { response.body().close(); return; }
                // string() reads the entire body and closes it; the text is taken as-is.
                eventTitle = response.body().string();

                // Views may only be touched on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Button btnEvent =(Button) findViewById(R.id.btn_event);
                        btnEvent.setText(eventTitle);
                        // An empty title hides the button; otherwise the button is shown and opens
                        // WebViewEventActivity.
                        if (!eventTitle.equals("")) {
                            btnEvent.setVisibility(View.VISIBLE);
                            btnEvent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(LogListWomanActivity.this, WebViewEventActivity.class);
                                    intent.putExtra("title", eventTitle);
                                    // The link appends the user id to the page path, e.g. user id
                                    // 42 gives "/index.php/freechat/page/42" under the base URL.
                                    intent.putExtra("link_url", System.getProperty("talk.url", "https://eventhost.example") + "/index.php/freechat/page/"+m_app.getMe().UserId);
                                    startActivity(intent);
                                }
                            });
                        }else
                            btnEvent.setVisibility(View.GONE);
                    }
                });

            }
        });
    }
    //endregion

    //region Load Data Handler
    private void LogPointList(final int p_nReason) {
        // Reason 1 starts a new point list and reason 2 fetches the next page; the request asks
        // for 20 entries from offset m_arrLogInfo.size(), and both callbacks compare against the
        // generation captured here.
        final int w_nGen = listGeneration(p_nReason);
        m_app.getNet().getPointList(this, m_app.getMe().UserId, 0, m_arrLogInfo.size(), 20, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                // Drops stale replies: if the user switches to the cash tab while a point page is
                // pending, the switch bumps the generation, say from 3 to 4, and the point reply
                // carrying 3 is ignored so its rows never land in the cash list.
                if(w_nGen != m_nListGen) return;
                Net.GetLogListResult w_result = (Net.GetLogListResult)p_result;
                m_arrLogInfo.addAll(w_result.LogList);
                // Only notifies when the list holds entries; the tab and refresh handlers already
                // notify right after clearing.
                if(m_arrLogInfo.size() > 0)
                    m_LogListAdapter.notifyDataSetChanged();

                if(p_nReason == 1) mSwipeRefreshHelper.refreshComplete();
                if(p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore())  mSwipeRefreshHelper.loadMoreComplete(true);
                // A page shorter than 20 means the end, so load-more is turned off; a page of
                // exactly 20 leaves it on, and if nothing follows the next request returns 0 rows
                // and turns it off then.
                mSwipeRefreshHelper.setLoadMoreEnable((w_result.LogList.size() < 20) ? false : true);

            }

            @Override
            public void onFailure(String p_strErrorMsg)
            {
                if(w_nGen != m_nListGen) return;
                // Shows the server's error text, closes whichever spinner this request opened and
                // disables load-more until a later successful page turns it back on.
                Toast.makeText(LogListWomanActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                if(p_nReason == 1) mSwipeRefreshHelper.refreshComplete();
                if(p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore())  mSwipeRefreshHelper.loadMoreComplete(true);
                mSwipeRefreshHelper.setLoadMoreEnable(false);
            }
        });
    }

    /** A reason-1 load starts a new list: a pending load-more is closed and its reply ignored. */
    private int listGeneration(int p_nReason) {
        // Only reason 1 bumps the generation; reason 2 returns the current value, so a load-more
        // belongs to the list it extends.
        if(p_nReason == 1) {
            m_nListGen++;
            // A pending load-more's reply will now be ignored and would never close its spinner,
            // so it is closed here.
            if(mSwipeRefreshHelper.isLoadingMore())  mSwipeRefreshHelper.loadMoreComplete(true);
        }
        return m_nListGen;
    }

    /**
     * Same flow as LogPointList against getCashList, except the adapter is notified even when the
     * list stays empty.
     */
    private void LogCashList(final int p_nReason) {
        final int w_nGen = listGeneration(p_nReason);
        m_app.getNet().getCashList(this, m_app.getMe().UserId, 0, m_arrLogInfo.size(), 20, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if(w_nGen != m_nListGen) return;
                Net.GetLogListResult w_result = (Net.GetLogListResult)p_result;
                m_arrLogInfo.addAll(w_result.LogList);
                // Notifies unconditionally, so an empty first page still refreshes the view.
                m_LogListAdapter.notifyDataSetChanged();

                if(p_nReason == 1) mSwipeRefreshHelper.refreshComplete();
                if(p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore())  mSwipeRefreshHelper.loadMoreComplete(true);
                // Fewer than 20 rows ends paging for the cash list, as in the point loader.
                mSwipeRefreshHelper.setLoadMoreEnable((w_result.LogList.size() < 20) ? false : true);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                if(w_nGen != m_nListGen) return;
                Toast.makeText(LogListWomanActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                if(p_nReason == 1) mSwipeRefreshHelper.refreshComplete();
                if(p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore())  mSwipeRefreshHelper.loadMoreComplete(true);
                mSwipeRefreshHelper.setLoadMoreEnable(false);
            }
        });
    }

    /**
     * Same flow as LogCashList against getJewelList.
     */
    private void LogJewelList(final int p_nReason) {
        final int w_nGen = listGeneration(p_nReason);
        m_app.getNet().getJewelList(this, m_app.getMe().UserId, 0, m_arrLogInfo.size(), 20, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Stale jewel replies are dropped by the same generation check.
                if(w_nGen != m_nListGen) return;
                Net.GetLogListResult w_result = (Net.GetLogListResult)p_result;
                m_arrLogInfo.addAll(w_result.LogList);
                m_LogListAdapter.notifyDataSetChanged();

                if(p_nReason == 1) mSwipeRefreshHelper.refreshComplete();
                if(p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore())  mSwipeRefreshHelper.loadMoreComplete(true);
                // Fewer than 20 rows ends paging for the jewel list.
                mSwipeRefreshHelper.setLoadMoreEnable((w_result.LogList.size() < 20) ? false : true);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                if(w_nGen != m_nListGen) return;
                Toast.makeText(LogListWomanActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                if(p_nReason == 1) mSwipeRefreshHelper.refreshComplete();
                if(p_nReason == 2 && mSwipeRefreshHelper.isLoadingMore())  mSwipeRefreshHelper.loadMoreComplete(true);
                mSwipeRefreshHelper.setLoadMoreEnable(false);
            }
        });
    }
    //endregion

}

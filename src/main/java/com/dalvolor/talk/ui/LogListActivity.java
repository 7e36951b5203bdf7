/*
 * Shows the signed-in user's point or cash history as a list that is paged from the server, with
 * pull-to-refresh and load-more. onCreate builds the views and then calls loadData, which picks
 * the tab. Every fetch goes through LogPointList or LogCashList, which ask for 20 entries starting
 * at the current size of m_arrLogInfo. Each fetch then appends its results to that same list,
 * which the adapter shows. The list must be cleared before any fetch that should start from the
 * first page, because its size is the paging offset. m_TabSelect decides which of the two fetch
 * methods the refresh and load-more listeners call.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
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

import java.util.ArrayList;

public class LogListActivity extends Activity
{
	private String 					TAG = "LogListActivity";
	private MilktalkApplication			m_app		= null;
	Handler 						mHandler 	= new Handler();
	private ImageView				m_ivClose;
	private LinearLayout			w_btnLogPoint, w_btnLogCash;
	private TextView				w_btnTxtPoint, w_btnTxtCash;
	private LinearLayout			m_lyCash, m_lyPoint;
	private ListView				m_LogList;
	SwipeRefreshHelper  mSwipeRefreshHelper;
	SwipeRefreshLayout mSryt;
	private	ArrayList<LogInfo>		m_arrLogInfo	= new ArrayList<LogInfo>();
	private	LogListAdapter			m_LogListAdapter;
	/**
	 * Read by the refresh and load-more listeners and by both network callbacks, so it must be set
	 * before any fetch is started.
	 */
	private	int						m_TabSelect		= 1;		// 1:cash, 0:point
	private View 					divide_point_cash;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loglist);
		// 스크린캡쳐방지
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		m_app = (MilktalkApplication) getApplicationContext();
		init();
		
		loadData();
	}

	private void loadData()
	{
		m_arrLogInfo.clear();
		// A user with Sex 0 only gets the point history: the cash panel, cash tab button and
		// divider are hidden and the tab is forced to 0. Any other value starts on the cash tab.
		if (m_app.getMe().Sex == 0) //male
		{
			m_TabSelect =0;
			m_lyCash.setVisibility(View.GONE);
			w_btnLogCash.setVisibility(View.GONE);
			divide_point_cash.setVisibility(View.GONE);
		}
		else		//female
		{
			m_TabSelect = 1;
			m_lyCash.setVisibility(View.VISIBLE);
			w_btnLogCash.setVisibility(View.VISIBLE);
			divide_point_cash.setVisibility(View.VISIBLE);
		}
		// The list was just cleared, so this first fetch asks for offset 0.
		if (m_TabSelect == 1)
			LogCashList(1);
		else
			LogPointList(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Must run before loadData, which reads m_lyCash, w_btnLogCash and divide_point_cash that are
	 * looked up here.
	 */
	private void init()
	{
		m_ivClose = (ImageView) findViewById(R.id.close);
		m_ivClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LogListActivity.this.finish();
			}
		});
		
		m_lyCash = (LinearLayout) findViewById(R.id.ly_cash);
		m_lyPoint = (LinearLayout) findViewById(R.id.ly_point);
		divide_point_cash = findViewById(R.id.divide_point_cash);

		TextView w_txtPoint = (TextView) findViewById(R.id.log_txt_point_female);
		TextView w_txtCash = (TextView) findViewById(R.id.log_txt_cash_female);
		w_txtPoint.setText(String.format("%,d", m_app.getMe().Points));
		w_txtCash.setText(String.format("%,d", m_app.getMe().Cash));

		TextView w_txtPoint_male = (TextView) findViewById(R.id.log_txt_point_male);
		w_txtPoint_male.setText(String.format("%,d", m_app.getMe().Points));

		// Uses the same Sex test as loadData to choose between the points-only summary with no tab
		// bar and the points-and-cash summary with tabs.
		if (m_app.getMe().Sex == 0) //male
		{
			LinearLayout w_ly = (LinearLayout) findViewById(R.id.ly_point_cash_female);
			w_ly.setVisibility(View.GONE);
			w_ly = (LinearLayout) findViewById(R.id.ly_point_cash_male);
			w_ly.setVisibility(View.VISIBLE);
			
			w_ly = (LinearLayout) findViewById(R.id.ly_tab);
			w_ly.setVisibility(View.GONE);
		}
		else //female
		{
			LinearLayout w_ly = (LinearLayout) findViewById(R.id.ly_point_cash_female);
			w_ly.setVisibility(View.VISIBLE);
			w_ly = (LinearLayout) findViewById(R.id.ly_point_cash_male);
			w_ly.setVisibility(View.GONE);
			
			w_ly = (LinearLayout) findViewById(R.id.ly_tab);
			w_ly.setVisibility(View.VISIBLE);
		}
		
		w_btnLogPoint = (LinearLayout) findViewById(R.id.log_btn_point);
		w_btnLogCash = (LinearLayout) findViewById(R.id.log_btn_cash);
		
		w_btnTxtPoint = (TextView) findViewById(R.id.log_btn_txt_point);
		w_btnTxtCash = (TextView) findViewById(R.id.log_btn_txt_cash);
		
		m_LogList = (ListView) findViewById(R.id.log_ListView);
		// The adapter holds the same ArrayList that the fetch methods append to, so calling
		// notifyDataSetChanged is enough to show new rows.
		m_LogListAdapter = new LogListAdapter(this, m_arrLogInfo);
		m_LogList.setAdapter(m_LogListAdapter);
		
		mSryt = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		mSryt.setColorSchemeColors(ContextCompat.getColor(this,
				R.color.tab_btn_color_on));
		mSwipeRefreshHelper=new SwipeRefreshHelper(mSryt);
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener()
        {
            @Override
            public void onfresh()
            {
                // The work is posted to mHandler, so it runs as a separate main-thread task after
                // the listener returns.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Clearing resets the offset to 0, so the refresh reloads the first page
                        // instead of appending after the old rows. The notify empties the visible
                        // list right away.
                        m_arrLogInfo.clear();
                        m_LogListAdapter.notifyDataSetChanged();
                        if (m_TabSelect == 1)
                        	LogCashList(1);
                        else
                        	LogPointList(1);
                    }
                });
            }
        });
        // listener for loading more
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void loadMore()
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	// No clear here, so the offset is the number of rows already loaded; with
                    	// 40 rows shown, the request asks for offset 40, count 20.
                    	if (m_TabSelect == 1)
                        	LogCashList(2);
                        else
                        	LogPointList(2);
                    }
                });
            }
        });
		
		//--포인트내역보기
		w_btnLogPoint.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Acts only when switching from the cash tab, so tapping the already selected tab
				// does not reload.
				if (m_TabSelect == 1)
				{
					m_TabSelect = 0;
					w_btnLogPoint.setBackgroundColor(getResources().getColor(
							R.color.text_red_color));
					w_btnLogCash.setBackgroundColor(getResources().getColor(
							R.color.white));
					w_btnTxtPoint.setTextColor(getResources().getColor(
							R.color.white));
					w_btnTxtCash.setTextColor(getResources().getColor(
							R.color.black));
					// Clearing before LogPointList(1) makes the new tab start at offset 0 rather
					// than after the other tab's rows.
					m_arrLogInfo.clear();
					m_LogListAdapter.notifyDataSetChanged();
					LogPointList(1);
				}
			}
		});
		//--금액내역보기
		w_btnLogCash.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (m_TabSelect == 0)
				{
					m_TabSelect = 1;
					w_btnLogPoint.setBackgroundColor(getResources().getColor(
							R.color.white));
					w_btnLogCash.setBackgroundColor(getResources().getColor(
							R.color.text_red_color));
					w_btnTxtPoint.setTextColor(getResources().getColor(
							R.color.black));
					w_btnTxtCash.setTextColor(getResources().getColor(
							R.color.white));
					m_arrLogInfo.clear();
					m_LogListAdapter.notifyDataSetChanged();
					LogCashList(1);
				}
			}
		});
	}
	
	/**
	 * p_nReason is 1 for a first page (initial load, refresh or tab switch) and 2 for load-more;
	 * it only selects which swipe indicator to finish.
	 */
	private void LogPointList(final int p_nReason)
	{
		m_app.getNet().getPointList(this, m_app.getMe().UserId, 0,
				m_arrLogInfo.size(), 20, new Net.OnResponseListener()
				{
					public void onSuccess(Net.ResponseResult p_result)
					{
						Net.GetLogListResult w_result = (Net.GetLogListResult) p_result;
						// Results are appended, so a refresh or tab switch depends on the caller
						// having cleared the list first.
						m_arrLogInfo.addAll(w_result.LogList);
						// An empty page on an empty list skips the notify; the adapter's data is
						// unchanged in that case anyway.
						if (m_arrLogInfo.size() > 0)
							m_LogListAdapter.notifyDataSetChanged();
						if (p_nReason == 1) //refresh
                        {
                            mSwipeRefreshHelper.refreshComplete();
                        }
                        if (p_nReason == 2) //loadmore
                        {
                        	if (mSwipeRefreshHelper.isLoadingMore())
                        		mSwipeRefreshHelper.loadMoreComplete(true);
                        }
                        // A page shorter than 20 means the end was reached; for example, 13
                        // returned rows turn load-more off, while a full 20 keeps it on.
                        mSwipeRefreshHelper.setLoadMoreEnable(w_result.LogList
								.size() < 20 ? false : true);
					}

					// On error both indicators are stopped as on success, and load-more is turned
					// off until a later successful fetch turns it back on.
					public void onFailure(String p_strErrorMsg)
					{
						Toast.makeText(LogListActivity.this, p_strErrorMsg,
								Toast.LENGTH_LONG).show();
						 if (p_nReason == 1)
                         {
                             mSwipeRefreshHelper.refreshComplete();
                         }
                         if (p_nReason == 2)
                         {
                         	if (mSwipeRefreshHelper.isLoadingMore())
                 				mSwipeRefreshHelper.loadMoreComplete(true);
                         }
                         mSwipeRefreshHelper.setLoadMoreEnable(false);
					}
				});
	}
	
	private void LogCashList(final int p_nReason)
	{
		m_app.getNet().getCashList(this, m_app.getMe().UserId, 0,
				m_arrLogInfo.size(), 20, new Net.OnResponseListener()
				{
					public void onSuccess(Net.ResponseResult p_result)
					{
						Net.GetLogListResult w_result = (Net.GetLogListResult) p_result;
						// The tab may have been switched to points while this request was pending;
						// in that case the cash rows are dropped so they do not mix into the point
						// list.
						if (m_TabSelect == 1)
						{
							m_arrLogInfo.addAll(w_result.LogList);
							m_LogListAdapter.notifyDataSetChanged();
						}

						// The indicators are finished even when the rows were dropped, so the
						// spinner never stays stuck.
						if (p_nReason == 1)
                        {
                            mSwipeRefreshHelper.refreshComplete();
                        }
                        if (p_nReason == 2)
                        {
                        	if (mSwipeRefreshHelper.isLoadingMore())
                				mSwipeRefreshHelper.loadMoreComplete(true);
                        }
                        // This is skipped after a switch to points, so the point fetch's own
                        // result decides load-more for that tab.
                        if (m_TabSelect == 1)
                        	mSwipeRefreshHelper.setLoadMoreEnable(w_result.LogList
								.size() < 20 ? false : true);
					}

					// Unlike onSuccess, this path does not check m_TabSelect, so a late cash
					// failure also turns off load-more for the point tab.
					public void onFailure(String p_strErrorMsg)
					{
						Toast.makeText(LogListActivity.this, p_strErrorMsg,
								Toast.LENGTH_LONG).show();
						
						 if (p_nReason == 1)
                         {
                             mSwipeRefreshHelper.refreshComplete();
                         }
                         if (p_nReason == 2)
                         {
                         	if (mSwipeRefreshHelper.isLoadingMore())
                				mSwipeRefreshHelper.loadMoreComplete(true);
                         }
                         mSwipeRefreshHelper.setLoadMoreEnable(false);
					}
				});
	}

}

/*
 * Lists the current user's past refund requests, fetched once from the server when the screen
 * opens. The activity and its inner adapter share one ArrayList. loadRefundData clears it, the
 * network callback appends the returned records, and notifyDataSetChanged makes the ListView
 * redraw from it. Each row shows the request date, bank and account, requested and deposited
 * amounts, and a status label colored by its code.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.refundInfo;
import com.dalvolor.talk.net.Net;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RefundDetailActivity extends Activity implements View.OnClickListener {

    private ListView m_lvList;
    /**
     * Owned by the activity and handed by reference to the adapter, so records added here appear
     * after notifyDataSetChanged without passing in a new list.
     */
    private ArrayList<refundInfo> m_lstRefund = new ArrayList<refundInfo>();
    private RefundListAdapter m_Adapter = null;
    private MilktalkApplication m_app = null;

    ImageView m_ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);

        // The secure flag keeps this list of account details out of screenshots and recent-apps
        // previews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        initUI();
        initData();
    }

    /**
     * Initialize the UI
     */
    private void initUI() {
        m_ivClose = (ImageView) this.findViewById(R.id.close);
        m_ivClose.setOnClickListener(this);

        this.m_lvList = (ListView) this.findViewById(R.id.lv_list);
        // The adapter is attached to the still-empty list before initData starts the request, so
        // the list shows no rows until the response arrives.
        this.m_Adapter = new RefundListAdapter(this, m_lstRefund);
        this.m_lvList.setAdapter(m_Adapter);

    }

    /**
     * Initialize the data
     */
    private void initData() {
        m_app = (MilktalkApplication) getApplicationContext();
        loadRefundData();
    }

    private void loadRefundData() {
        // Clearing first stops a repeated call from showing duplicates. The list is refilled only
        // when the request succeeds; a failure leaves it empty and shows a short toast.
        m_lstRefund.clear();
        m_app.getNet().getRefundList(this, m_app.getMe().UserId, 4, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetRefundListResult w_result = (Net.GetRefundListResult) p_result;
                m_lstRefund.addAll(w_result.Refunds);
                m_Adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(RefundDetailActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            default:
                break;
        }
    }

    class RefundListAdapter extends BaseAdapter {
        private MilktalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<refundInfo> m_lstRefund;

        public RefundListAdapter(Context p_context, ArrayList<refundInfo> p_lstRefund) {
            this.m_app = (MilktalkApplication) p_context.getApplicationContext();
            this.m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.m_lstRefund = p_lstRefund;
        }

        @Override
        public int getCount() {
            return m_lstRefund.size();
        }

        @Override
        public Object getItem(int i) {
            return m_lstRefund.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are just the row positions.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is, so the fields below are set again for every
            // position.
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_refund_detail, viewGroup, false);
            }

            refundInfo w_refundInfo = m_lstRefund.get(i);

            LinearLayout w_lyItem = view.findViewById(R.id.ly_item);
            TextView w_tvRequestDate = view.findViewById(R.id.tv_request_date);
            TextView w_tvRequestAccount = view.findViewById(R.id.tv_request_account);
            TextView w_tvRequestMoney = view.findViewById(R.id.tv_request_money);
            TextView w_tvInputMoney = view.findViewById(R.id.tv_input_money);
            TextView w_tvInputDate = view.findViewById(R.id.tv_input_date);
            TextView w_tvStatus = view.findViewById(R.id.tv_status);
            // Rows alternate backgrounds by position: even rows (0, 2, ...) are white and odd rows
            // are #f9f9f9.
            if (i % 2 == 0)
                w_lyItem.setBackgroundColor(getResources().getColor(R.color.white));
            else
                w_lyItem.setBackgroundColor(Color.parseColor("#f9f9f9"));

            // Dates appear as two-digit year, month and day separated by dots.
            SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd");
            String getTime = sdf.format(w_refundInfo.request_date);
            w_tvRequestDate.setText(getTime);
            w_tvRequestAccount.setText(w_refundInfo.bank_name + " " + w_refundInfo.request_account);
            w_tvRequestMoney.setText(String.format("%,d", w_refundInfo.request_money));
            w_tvInputMoney.setText(String.format("%,d", w_refundInfo.input_money));
            // The deposit date is formatted for every row but shown only for status 3. Codes 0, 1
            // and 2 blank it and get a red status label, while 3 gets a gray one.
            getTime = sdf.format(w_refundInfo.input_date);
            switch (w_refundInfo.status) {
                case 0: //pending
                    w_tvInputDate.setText("");
                    w_tvStatus.setText("대기");
                    w_tvStatus.setTextColor(getResources().getColor(R.color.text_red_color));
                    break;
                case 1: //hold
                    w_tvInputDate.setText("");
                    w_tvStatus.setText("보류");
                    w_tvStatus.setTextColor(getResources().getColor(R.color.text_red_color));
                    break;
                case 2: //not possible
                    w_tvInputDate.setText("");
                    w_tvStatus.setText("불가");
                    w_tvStatus.setTextColor(getResources().getColor(R.color.text_red_color));
                    break;
                case 3: //complete
                    w_tvInputDate.setText(getTime);
                    w_tvStatus.setText("완료");
                    w_tvStatus.setTextColor(getResources().getColor(R.color.text_gray_color));
                    break;
            }

            return view;
        }
    }
}

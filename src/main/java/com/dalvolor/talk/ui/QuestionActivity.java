/*
 * Runs a support screen with two tabs: an e-mail inquiry form and a browsable Q&A list split into
 * five categories. Tab and category taps all arrive at the one onClick, which swaps visible panels
 * and tab colors or calls a helper. The form checks its fields in order and sends them through the
 * application's Net object. A category switch in setSelectQA rebuilds the list adapter and calls
 * loadQAData, which refills one list that the activity and every adapter share. The adapters bind
 * rows from that list and read the activity's expanded-row index, so at most one answer is open at
 * a time.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.QADataInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.dialog.CategorySelectDialog;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;

/**
 * Listens for clicks on its own views. initUI registers it for the close icon, both tabs, the
 * category picker, the send button and the five Q&A category labels, and the switch on view id
 * sends each tap to its handler.
 */
public class QuestionActivity extends Activity implements View.OnClickListener {

    //region private members
    private MilktalkApplication m_app = null;

    //region ui
    private ImageView       m_ivClose;

    /**
     * Tab header containers and their labels. Only their background and text colors change, to
     * mark which of the two tabs is active.
     */
    private LinearLayout    m_lyTabQuestion;
    private TextView        m_tvTabQuestion;
    private LinearLayout    m_lyTabQ_A;
    private TextView        m_tvTabQ_A;

    /**
     * Inquiry form. It is shown at start, and every one of its fields is checked in
     * onQuestionClicked before anything is sent.
     */
    private LinearLayout    m_lyQuestion;
    private EditText        m_etEmail;
    private LinearLayout    m_lyCategory;
    private TextView        m_tvCategory;
    private EditText        m_etContent;
    private Button          m_btQuestion;

    private LinearLayout    m_lyQA;   // question and answer
    /**
     * Shows the Q&A rows. Its adapter is replaced each time a category is chosen.
     */
    private ListView        m_lvQ_A;
    /**
     * Five category filters for the Q&A list, in kind order 0 to 4. Their selected state is set
     * only in setSelectQA, so exactly one is selected after a valid kind.
     */
    private TextView        m_tvPayment;
    private TextView        m_tvRefund;
    private TextView        m_tvPoint;
    private TextView        m_tvSystem;
    private TextView        m_tvOther;
    //endregion

    private ArrayList<QADataInfo> m_lstQA = new ArrayList<>();

    /**
     * The adapter currently attached to m_lvQ_A. The row click listeners call notifyDataSetChanged
     * on this field, not on their own instance, so it must be reassigned whenever the list's
     * adapter changes.
     */
    private BaseAdapter     m_Adapter;
    /**
     * Position of the row whose answer is expanded, or -1 for none. It is a position in m_lstQA,
     * so it is reset whenever the list's category changes.
     */
    private int             m_nSelect = -1;

    /**
     * Category index picked in the dialog, or -1 until one is chosen. onQuestionClicked refuses to
     * send while it is negative.
     */
    private int             m_nCategory = -1;

    /**
     * Labels shown for the chosen inquiry category. onDone indexes it directly, so a category
     * outside 0..4 would throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] QUESTION_CATEGORIE = {"결제 관련 문의", "환급신청,기프티콘신청 문의", "포인트&캐시", "시스템 문의", "기타 문의"};
    /**
     * Category whose Q&A list is current, or -1 before the Q&A tab is first opened. loadQAData
     * compares against it to drop responses for a category the user has already left.
     */
    private int     m_nQA_tab_kind = -1;
    //endregion

    //region event handlers
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // Goes through the override below, so on API 26 the portrait lock is not applied.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_app = (MilktalkApplication) getApplicationContext();
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // initData needs m_lvQ_A, which initUI finds, so this order must stay.
        initUI();
        initData();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Exactly API 26 (Android 8.0) skips the orientation request entirely. Every other level
        // passes it to Activity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {

        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    private void initData() {

        // Attaches an adapter over the still-empty shared list. Nothing is fetched until the Q&A
        // tab is opened.
        m_Adapter = new QAListAdapter0(this, m_lstQA);
        m_lvQ_A.setAdapter(m_Adapter);
        m_Adapter.notifyDataSetChanged();
    }

    private void initUI() {

        m_ivClose = (ImageView) findViewById(R.id.close);
        m_etEmail = (EditText) findViewById(R.id.et_email);
        m_lyCategory = (LinearLayout) findViewById(R.id.ly_Category);
        m_tvCategory = (TextView) findViewById(R.id.tv_category);
        m_etContent = (EditText) findViewById(R.id.et_content);
        // Installs a Util input filter on the inquiry text.
        Util.setStringFilter(this, m_etContent, 4);
        m_btQuestion = (Button) findViewById(R.id.bt_question);

        m_lyTabQuestion = (LinearLayout) findViewById(R.id.ly_tab_question);
        m_tvTabQuestion = (TextView) findViewById(R.id.tv_tab_question);
        m_lyTabQ_A = (LinearLayout) findViewById(R.id.ly_tab_q_a);
        m_tvTabQ_A = (TextView) findViewById(R.id.tv_tab_q_a);

        m_lyQuestion = (LinearLayout) findViewById(R.id.ly_guestion);
        m_lyQA = (LinearLayout) findViewById(R.id.ly_q_a);

        m_lvQ_A = (ListView) findViewById(R.id.lv_Q_A);

        m_tvPayment = (TextView)findViewById(R.id.tv_payment);
        m_tvRefund = (TextView)findViewById(R.id.tv_refund);
        m_tvPoint = (TextView)findViewById(R.id.tv_point);
        m_tvSystem = (TextView)findViewById(R.id.tv_system);
        m_tvOther = (TextView)findViewById(R.id.tv_other);

        m_ivClose.setOnClickListener(this);
        m_lyTabQuestion.setOnClickListener(this);
        m_lyTabQ_A.setOnClickListener(this);
        m_lyCategory.setOnClickListener(this);
        m_btQuestion.setOnClickListener(this);

        // Starts on the inquiry tab with the Q&A panel hidden.
        m_lyQuestion.setVisibility(View.VISIBLE);
        m_lyQA.setVisibility(View.GONE);

        m_tvPayment.setOnClickListener(this);
        m_tvRefund.setOnClickListener(this);
        m_tvPoint.setOnClickListener(this);
        m_tvSystem.setOnClickListener(this);
        m_tvOther.setOnClickListener(this);
    }

    private void onCategoryClicked() {

        // The dialog reports the chosen index through onDone. onCancel leaves both m_nCategory and
        // the label untouched.
        CategorySelectDialog dialog = new CategorySelectDialog(this, new CategorySelectDialog.CategorySelectDialogListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onDone(int nCategory) {
                m_nCategory = nCategory;
                // Stores the index for sending and shows its label. For example, index 2 stores 2
                // and displays the third entry of QUESTION_CATEGORIE.
                m_tvCategory.setText(QUESTION_CATEGORIE[nCategory]);
            }
        });

        dialog.setType(1);
        dialog.show();
    }

    private void onQuestionClicked() {

        // Checks run in a fixed order: e-mail present, e-mail well formed per Util.isLegalEmail,
        // category chosen, content present. The first failure shows a toast and returns, so
        // nothing is sent until all four pass.
        if (m_etEmail.getText().toString().isEmpty()) {
            Toast.makeText(this, "답변 받을 이메일 주소를 입력하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!Util.isLegalEmail(m_etEmail.getText().toString())) {
            Toast.makeText(this, "올바른 이메일 형식이 아닙니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_nCategory < 0) {
            Toast.makeText(this, "문의 종류를 선택하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_etContent.getText().toString().isEmpty()) {
            Toast.makeText(this, "문의 내용을 입력하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        String w_strMessage = m_etContent.getText().toString() + "\n"
                + m_etEmail.getText().toString() + "주소로 보내주세요.";
        String w_strCategory = m_tvCategory.getText().toString();
        // Sends the user id, the reply e-mail, the category index and the raw content text. The
        // listener fires only when the response comes back.
        m_app.getNet().sendQA(QuestionActivity.this, m_app.getMe().UserId, m_etEmail.getText().toString(),
                m_nCategory, m_etContent.getText().toString(),
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Toast.makeText(QuestionActivity.this, "문의가 접수되었습니다.", Toast.LENGTH_SHORT).show();
                        // On success the screen closes, dropping the form contents. A failure
                        // leaves the form filled in and the screen open.
                        finish();
                    }
                    @Override
                    public void onFailure(String p_strErrorMsg) {

                    }
                });
    }

    private void loadQAData(final int p_kind) {

        // Empties the shared list at once, so the adapter just set in setSelectQA shows no rows
        // from the previous category while the request is pending.
        m_lstQA.clear();
        m_app.getNet().getQAList(this, p_kind, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Drops stale replies. For example, tap payment (0) and then refund (1): if the
                // reply for 0 arrives last, m_nQA_tab_kind is 1, so it is ignored and the refund
                // rows stay.
                if (p_kind != m_nQA_tab_kind) {
                    return;
                }
                Net.GetQAResult w_result = (Net.GetQAResult)p_result;
                // Clears again, then replaces the contents in place rather than swapping in a new
                // list, because each adapter holds a reference to this same ArrayList.
                m_lstQA.clear();
                m_lstQA.addAll(w_result.QA);
                m_Adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back sends a logout with the user id and device id, with no response listener, and
        // closes the screen without waiting.
        m_app.getNet().logout(QuestionActivity.this,
                              m_app.getMe().UserId, Util.getDeviceId(this), null);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close:                // 앞 화면으로 복귀
                // Close ends the screen only when UserStatus is not 2. With status 2 the tap does
                // nothing.
                if (m_app.getMe().UserStatus != 2) {
                    finish();
                }
                break;
            case R.id.ly_Category:          // 종류 선택
                onCategoryClicked();
                break;
            case R.id.ly_tab_question:      // 이메일 문의
                // Marks the inquiry tab active and the Q&A tab inactive, then shows only the form
                // panel.
                m_lyTabQuestion.setBackgroundColor(getResources().getColor(R.color.bg_tab_btn_color_on));
                m_tvTabQuestion.setTextColor(getResources().getColor(R.color.text_red_color));
                m_lyTabQ_A.setBackgroundColor(getResources().getColor(R.color.white));
                m_tvTabQ_A.setTextColor(getResources().getColor(R.color.text_gray_color));
                m_lyQuestion.setVisibility(View.VISIBLE);
                m_lyQA.setVisibility(View.GONE);
                break;
            case R.id.ly_tab_q_a:           // QA 목록
                m_lyTabQuestion.setBackgroundColor(getResources().getColor(R.color.white));
                m_tvTabQuestion.setTextColor(getResources().getColor(R.color.text_gray_color));
                m_lyTabQ_A.setBackgroundColor(getResources().getColor(R.color.bg_tab_btn_color_on));
                m_tvTabQ_A.setTextColor(getResources().getColor(R.color.text_red_color));
                m_lyQuestion.setVisibility(View.GONE);
                m_lyQA.setVisibility(View.VISIBLE);
                // The Q&A tab always opens on category 0 (payment). The kind is set before the
                // call, so setSelectQA sees no change; the expanded row is cleared here instead.
                m_nQA_tab_kind = 0;
                m_nSelect = -1;
                setSelectQA(m_nQA_tab_kind);
                break;
            case R.id.bt_question:          // 문의 전송
                onQuestionClicked();
                break;
            case R.id.tv_payment:           // 결제 보기
                setSelectQA(0);
                break;
            case R.id.tv_refund:            // 환급 보기
                setSelectQA(1);
                break;
            case R.id.tv_point:             // 포인트 보기
                setSelectQA(2);
                break;
            case R.id.tv_system:            // 시스템 보기
                setSelectQA(3);
                break;
            case R.id.tv_other:             // 기타
                setSelectQA(4);
                break;
        }
    }
    //endregion

    //region utils
    private void setSelectQA(int kind) {

        // Clears all five filters first, then the matching check selects one. A kind outside 0..4
        // leaves all five unselected.
        m_tvPayment.setSelected(false);
        m_tvRefund.setSelected(false);
        m_tvPoint.setSelected(false);
        m_tvSystem.setSelected(false);
        m_tvOther.setSelected(false);
        if (kind == 0) {
            m_tvPayment.setSelected(true);
        }
        if (kind == 1) {
            m_tvRefund.setSelected(true);
        }
        if (kind == 2) {
            m_tvPoint.setSelected(true);
        }
        if (kind == 3) {
            m_tvSystem.setSelected(true);
        }
        if (kind == 4) {
            m_tvOther.setSelected(true);
        }
        // Keeps the expanded row when the same category is chosen again. Otherwise the old index
        // would point into a different list. For example, row 3 open under payment, then refund
        // tapped: kind 1 differs from 0, so m_nSelect becomes -1.
        if (m_nQA_tab_kind != kind) {
            m_nSelect = -1;
        }
        m_nQA_tab_kind = kind;

        // Builds a new adapter of the matching class over the shared list and stores it in
        // m_Adapter, so row clicks notify the adapter actually shown. Any other kind keeps the
        // existing adapter.
        switch (m_nQA_tab_kind) {
            case 0:
                m_Adapter = new QAListAdapter0(this, m_lstQA);
                m_lvQ_A.setAdapter(m_Adapter);
                break;
            case 1:
                m_Adapter = new QAListAdapter1(this, m_lstQA);
                m_lvQ_A.setAdapter(m_Adapter);
                break;
            case 2:
                m_Adapter = new QAListAdapter2(this, m_lstQA);
                m_lvQ_A.setAdapter(m_Adapter);
                break;
            case 3:
                m_Adapter = new QAListAdapter3(this, m_lstQA);
                m_lvQ_A.setAdapter(m_Adapter);
                break;
            case 4:
                m_Adapter = new QAListAdapter4(this, m_lstQA);
                m_lvQ_A.setAdapter(m_Adapter);
                break;
        }
        // Always reloads, even when the category did not change.
        loadQAData(m_nQA_tab_kind);
    }
    //endregion

    //region QA list adapter
    class QAListAdapter0  extends BaseAdapter {

        /**
         * Refers to the activity's list rather than a copy, so the fills done in loadQAData appear
         * here after notifyDataSetChanged.
         */
        private ArrayList<QADataInfo> m_lstQA;
        private LayoutInflater m_layoutInflater;
        private MilktalkApplication m_app;

        /**
         * Takes the inflater from the given context and keeps the list reference it is handed.
         */
        public QAListAdapter0(Context p_context, ArrayList<QADataInfo> p_lstQA) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstQA = p_lstQA;
        }

        @Override
        public int getCount() {
            return m_lstQA.size();
        }

        @Override
        public Object getItem(int p_position) {
            return m_lstQA.get(p_position);
        }

        @Override
        public long getItemId(int p_position) {
            // Row ids are just positions, so an id is only meaningful until the list is refilled.
            return p_position;
        }

        @Override
        public View getView(final int p_position, View view, ViewGroup viewGroup) {

            // Reuses the recycled row when the ListView passes one in, and inflates
            // item_question_list only when it passes null.
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_question_list, viewGroup, false);
            }

            QADataInfo w_QAInfo = m_lstQA.get(p_position);
            LinearLayout ly_question = (LinearLayout) view.findViewById(R.id.ly_question);
            LinearLayout ly_answer = (LinearLayout) view.findViewById(R.id.ly_answer);
            TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
            TextView tv_answer = (TextView) view.findViewById(R.id.tv_answer);

            // Both texts are set on every bind, because a recycled row still holds the last
            // question and answer it showed.
            tv_question.setText(String.format("Q: %s", w_QAInfo.question));
            tv_answer.setText(String.format("A: %s", w_QAInfo.answer));

            // The selected row's answer is shown, and a second tap on the same question clears the
            // selection and collapses it. Every other row is forced closed, so at most one
            // answer is open.
            if (p_position == m_nSelect) {
                ly_answer.setVisibility(View.VISIBLE);
            } else {
                ly_answer.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, so a recycled row responds with its current
            // position rather than the one it had before.
            ly_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the selection. For example, with m_nSelect -1 a tap on row 2 sets 2,
                    // a second tap on row 2 sets -1, and a tap on row 1 then sets 1. The notify
                    // call rebinds visible rows so the old answer closes.
                    m_nSelect = (m_nSelect == p_position) ? -1 : p_position;
                    m_Adapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }


    class QAListAdapter1  extends BaseAdapter {

        /**
         * Holds the activity's shared list, not a copy, exactly as the payment adapter does.
         */
        private ArrayList<QADataInfo> m_lstQA;
        private LayoutInflater m_layoutInflater;
        private MilktalkApplication m_app;

        public QAListAdapter1(Context p_context, ArrayList<QADataInfo> p_lstQA) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstQA = p_lstQA;
        }

        @Override
        public int getCount() {
            return m_lstQA.size();
        }

        @Override
        public Object getItem(int p_position) {
            return m_lstQA.get(p_position);
        }

        @Override
        public long getItemId(int p_position) {
            return p_position;
        }

        @Override
        public View getView(final int p_position, View view, ViewGroup viewGroup) {

            // Reuses the recycled row when one is passed in, or inflates the shared item layout.
            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_question_list, viewGroup, false);
            }

            QADataInfo w_QAInfo = m_lstQA.get(p_position);
            LinearLayout ly_question = (LinearLayout) view.findViewById(R.id.ly_question);
            LinearLayout ly_answer = (LinearLayout) view.findViewById(R.id.ly_answer);
            TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
            TextView tv_answer = (TextView) view.findViewById(R.id.tv_answer);

            tv_question.setText(String.format("Q: %s", w_QAInfo.question));
            tv_answer.setText(String.format("A: %s", w_QAInfo.answer));

            // Uses the same single-expanded-row rule as QAListAdapter0, driven by the activity's
            // m_nSelect.
            if (p_position == m_nSelect) {
                ly_answer.setVisibility(View.VISIBLE);
            } else {
                ly_answer.setVisibility(View.GONE);
            }
            ly_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the expanded row and rebinds through m_Adapter, which setSelectQA
                    // set to this instance.
                    m_nSelect = (m_nSelect == p_position) ? -1 : p_position;
                    m_Adapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }


    class QAListAdapter2  extends BaseAdapter {

        /**
         * Holds the shared list by reference, so refills in loadQAData show after a notify.
         */
        private ArrayList<QADataInfo> m_lstQA;
        private LayoutInflater m_layoutInflater;
        private MilktalkApplication m_app;

        public QAListAdapter2(Context p_context, ArrayList<QADataInfo> p_lstQA) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstQA = p_lstQA;
        }

        @Override
        public int getCount() {
            return m_lstQA.size();
        }

        @Override
        public Object getItem(int p_position) {
            return m_lstQA.get(p_position);
        }

        @Override
        public long getItemId(int p_position) {
            return p_position;
        }

        @Override
        public View getView(final int p_position, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_question_list, viewGroup, false);
            }

            QADataInfo w_QAInfo = m_lstQA.get(p_position);
            LinearLayout ly_question = (LinearLayout) view.findViewById(R.id.ly_question);
            LinearLayout ly_answer = (LinearLayout) view.findViewById(R.id.ly_answer);
            TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
            TextView tv_answer = (TextView) view.findViewById(R.id.tv_answer);

            tv_question.setText(String.format("Q: %s", w_QAInfo.question));
            tv_answer.setText(String.format("A: %s", w_QAInfo.answer));

            // Shows the answer only on the row matching m_nSelect and collapses every other row,
            // including recycled ones.
            if (p_position == m_nSelect) {
                ly_answer.setVisibility(View.VISIBLE);
            } else {
                ly_answer.setVisibility(View.GONE);
            }
            ly_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on the open row gives -1 and closes it. A tap on any other row
                    // moves the selection there.
                    m_nSelect = (m_nSelect == p_position) ? -1 : p_position;
                    m_Adapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    class QAListAdapter3  extends BaseAdapter {

        /**
         * Holds the shared list by reference. setSelectQA attaches this class for kind 3.
         */
        private ArrayList<QADataInfo> m_lstQA;
        private LayoutInflater m_layoutInflater;
        private MilktalkApplication m_app;

        public QAListAdapter3(Context p_context, ArrayList<QADataInfo> p_lstQA) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstQA = p_lstQA;
        }

        @Override
        public int getCount() {
            return m_lstQA.size();
        }

        @Override
        public Object getItem(int p_position) {
            return m_lstQA.get(p_position);
        }

        @Override
        public long getItemId(int p_position) {
            return p_position;
        }

        @Override
        public View getView(final int p_position, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_question_list, viewGroup, false);
            }

            QADataInfo w_QAInfo = m_lstQA.get(p_position);
            LinearLayout ly_question = (LinearLayout) view.findViewById(R.id.ly_question);
            LinearLayout ly_answer = (LinearLayout) view.findViewById(R.id.ly_answer);
            TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
            TextView tv_answer = (TextView) view.findViewById(R.id.tv_answer);

            tv_question.setText(String.format("Q: %s", w_QAInfo.question));
            tv_answer.setText(String.format("A: %s", w_QAInfo.answer));

            // Same visibility rule as the other adapters: open only at m_nSelect, so recycled rows
            // never keep a stale open answer.
            if (p_position == m_nSelect) {
                ly_answer.setVisibility(View.VISIBLE);
            } else {
                ly_answer.setVisibility(View.GONE);
            }
            ly_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the selection and rebinds through the activity's current adapter.
                    m_nSelect = (m_nSelect == p_position) ? -1 : p_position;
                    m_Adapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    class QAListAdapter4  extends BaseAdapter {

        /**
         * Holds the shared list by reference. setSelectQA attaches this class for kind 4.
         */
        private ArrayList<QADataInfo> m_lstQA;
        private LayoutInflater m_layoutInflater;
        private MilktalkApplication m_app;

        public QAListAdapter4(Context p_context, ArrayList<QADataInfo> p_lstQA) {
            m_app = (MilktalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstQA = p_lstQA;
        }

        @Override
        public int getCount() {
            return m_lstQA.size();
        }

        @Override
        public Object getItem(int p_position) {
            return m_lstQA.get(p_position);
        }

        @Override
        public long getItemId(int p_position) {
            return p_position;
        }

        @Override
        public View getView(final int p_position, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = m_layoutInflater.inflate(R.layout.item_question_list, viewGroup, false);
            }

            QADataInfo w_QAInfo = m_lstQA.get(p_position);
            LinearLayout ly_question = (LinearLayout) view.findViewById(R.id.ly_question);
            LinearLayout ly_answer = (LinearLayout) view.findViewById(R.id.ly_answer);
            TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
            TextView tv_answer = (TextView) view.findViewById(R.id.tv_answer);

            tv_question.setText(String.format("Q: %s", w_QAInfo.question));
            tv_answer.setText(String.format("A: %s", w_QAInfo.answer));

            // Shows the answer only at m_nSelect, so at most one row is open.
            if (p_position == m_nSelect) {
                ly_answer.setVisibility(View.VISIBLE);
            } else {
                ly_answer.setVisibility(View.GONE);
            }
            ly_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the selection between this position and -1, then rebinds every
                    // visible row.
                    m_nSelect = (m_nSelect == p_position) ? -1 : p_position;
                    m_Adapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }
    //endregion
}

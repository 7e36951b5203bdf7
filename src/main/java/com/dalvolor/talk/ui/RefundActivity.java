/*
 * Collects a refund request form, checks it against the user's cached cash balance, and submits it
 * through the app's network layer. onCreate marks the window secure, then initUI binds the views
 * and installs the listeners. Only after that does initData restore saved form values and fetch
 * the current cash, because both write into those views. The amount field drives a live payout
 * preview, and the request button runs doRequestRefund. That method validates the form and
 * computes the amounts. On server success it updates the shared user object, stores or clears the
 * form details in preferences, and closes.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.PrefMgr;
import com.dalvolor.talk.R;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.dialog.BankSelectDialog;
import com.dalvolor.talk.ui.dialog.CommuniSelectDialog;
import com.dalvolor.talk.util.Util;

public class RefundActivity extends Activity {
    /**
     * Request code matched in onActivityResult; a result under this code with RESULT_OK fills the
     * holder, phone and birthday fields from the returned extras.
     */
    private final static int REQ_KCP_AUTH = 0x01;

    private TextView m_txtMyCash;

    private EditText m_txtBirthday;
    private EditText m_txtResidentNumber;
    private EditText m_txtPhoneNumber;
    private EditText m_txtAddress;
    private EditText m_txtAccountHolder;
    private TextView tv_bankname;
    private LinearLayout ly_bank_select;
    private TextView tv_communi_name;
    private LinearLayout ly_communi_select;

    private EditText m_txtAccountNumber;
    private EditText m_txtAmount;
    private TextView m_txtRealMoney;
    private CheckBox chSaveInfo;

    MilktalkApplication m_app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        // FLAG_SECURE keeps the window's contents out of screenshots and the recent-apps thumbnail
        // while identity and bank details are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initUI must run first, because initData calls loadSavedInfo, which writes into the views
        // bound there.
        initUI();
        initData();
    }

    /**
     * Initializes UI
     */
    private void initUI() {
        this.m_txtMyCash = (TextView) this.findViewById(R.id.txt_my_cash);
        this.m_txtBirthday = (EditText) this.findViewById(R.id.txt_birthday);
        this.m_txtResidentNumber = (EditText) this.findViewById(R.id.txt_resident_number);
        this.m_txtPhoneNumber = (EditText) this.findViewById(R.id.txt_phone_number);
        // A value of "none" from Util.getPhoneNumber means there is no number to prefill;
        // loadSavedInfo may later replace a prefilled number with a saved one.
        if (!Util.getPhoneNumber(RefundActivity.this).equals("none")) {
            this.m_txtPhoneNumber.setText(Util.getPhoneNumber(RefundActivity.this));
        }
        this.m_txtAddress = (EditText) this.findViewById(R.id.txt_address);
        Util.setStringFilter(this, m_txtAddress, 4);
        this.m_txtAccountHolder = (EditText) this.findViewById(R.id.txt_account_holder);

        this.tv_bankname = (TextView) this.findViewById(R.id.tv_bankname);
        this.ly_bank_select = (LinearLayout) this.findViewById(R.id.ly_bank_select);
        this.ly_bank_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen bank name is shown in tv_bankname; cancelling keeps the previous
                // choice, and doRequestRefund rejects the request while the label is empty.
                BankSelectDialog dialog = new BankSelectDialog(RefundActivity.this, new BankSelectDialog.BankSelectDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDone(String name) {
                        tv_bankname.setText(name);
                    }
                });

                dialog.show();
            }
        });

        this.tv_communi_name = (TextView) this.findViewById(R.id.tv_communi_name);
        this.ly_communi_select = (LinearLayout) this.findViewById(R.id.ly_communi_select);
        this.ly_communi_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommuniSelectDialog dialog = new CommuniSelectDialog(RefundActivity.this, new CommuniSelectDialog.CommuniSelectDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDone(String name) {
                        // Three names with a trailing space get prefixed labels, e.g. "KT "
                        // becomes "알뜰폰 KT"; any other name is shown unchanged. The label text is
                        // what gets submitted and saved.
                        if (name.equals("KT ")){
                            name = "알뜰폰 KT";
                        }else if(name.equals("SK ")){
                            name = "알뜰폰 SK";
                        }else if(name.equals("LG U+ ")){
                            name = "알뜰폰 LG U+";
                        }
                        tv_communi_name.setText(name);
                    }
                });

                dialog.show();
            }
        });

        this.m_txtAccountNumber = (EditText) this.findViewById(R.id.txt_account_number);
        this.m_txtAmount = (EditText) this.findViewById(R.id.txt_amount);
        this.m_txtRealMoney = (TextView) this.findViewById(R.id.txt_real_money);

        this.m_txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int w_nNewAmount = 0;
                    if (editable.toString().length() > 0) {
                        w_nNewAmount = Integer.parseInt(editable.toString());
                    }

                    int w_nRealMoney = w_nNewAmount * 9670;
                    m_txtRealMoney.setText(String.format("%,d", w_nRealMoney));
                } catch (Exception ex) {
                    m_txtRealMoney.setText("");
                }
            }
        });

        Button w_btnRequest = this.findViewById(R.id.btn_request);
        w_btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRequestRefund();
            }
        });

        ImageView w_ivClose = (ImageView) this.findViewById(R.id.close);
        w_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        chSaveInfo = (CheckBox) findViewById(R.id.chk_info);
    }

    /**
     * Initializes data
     */
    private void initData() {
        m_app = (MilktalkApplication) getApplicationContext();

        loadSavedInfo();

        // Refreshes the cached balance. On success the user object's Cash is replaced, persisted
        // and shown with thousands separators; on failure only a toast appears. doRequestRefund
        // reads this same Cash field, so it checks against whatever value is cached when the
        // button is pressed.
        m_app.getNet().getUserCash(this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserCashResult w_result = (Net.GetUserCashResult) p_result;
                m_app.getMe().Cash = w_result.Cash;
                m_app.getMe().save(RefundActivity.this);

                m_txtMyCash.setText(String.format("%,d", m_app.getMe().Cash));
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(RefundActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Restores the last saved form only when refund_info_check is "yes". The stored string holds
     * seven slash-separated fields in the order saveRequestInfo writes them: holder, carrier,
     * phone, combined birthday and resident number, address, bank, account number.
     */
    private void loadSavedInfo() {
        SharedPreferences main_prefs = getSharedPreferences("Milk_Prefs", Activity.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(main_prefs);

        String saveCheck = prefMgr.getString("refund_info_check", "no");

        if(saveCheck.equals("yes")) {
            String strInfo = prefMgr.getString("refund_info", "");
            String[] arInfo = strInfo.split("/");

            // Any other part count restores nothing. That happens when a field itself contains a
            // slash, or when the last field is empty, because String.split drops trailing empty
            // strings.
            if(arInfo.length == 7) {
                m_txtAccountHolder.setText(arInfo[0]);
                tv_communi_name.setText(arInfo[1]);
                m_txtPhoneNumber.setText(arInfo[2]);

                // The combined field is split back at six characters. A 10-character value gives
                // its first 6 to the birthday field and its last 4 to the resident field. A value
                // shorter than 6 goes wholly to the birthday field and leaves the resident field
                // empty.
                String birth = arInfo[3].substring(0, Math.min(6, arInfo[3].length()));
                String residentNumber = arInfo[3].substring(birth.length());
                m_txtBirthday.setText(birth);
                m_txtResidentNumber.setText(residentNumber);

                m_txtAddress.setText(arInfo[4]);
                tv_bankname.setText(arInfo[5]);
                m_txtAccountNumber.setText(arInfo[6]);
            }
        }
    }

    private void doRequestRefund() {
        // Fields are checked for emptiness in this order, and the first empty one stops the
        // request with a toast before the server is contacted.
        if (m_txtAccountHolder.getText().toString().isEmpty()) {
            Toast.makeText(this, "예금주를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (m_txtResidentNumber.getText().toString().isEmpty()) {
            Toast.makeText(this, "주민번호를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (m_txtPhoneNumber.getText().toString().isEmpty()) {
            Toast.makeText(this, "전화번호를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (m_txtAddress.getText().toString().isEmpty()) {
            Toast.makeText(this, "주소를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(tv_communi_name.getText().toString().isEmpty()){
            Toast.makeText(this, "통신사를 선택하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(tv_bankname.getText().toString().isEmpty()){
            Toast.makeText(this, "은행을 선택하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (m_txtAccountNumber.getText().toString().isEmpty()) {
            Toast.makeText(this, "계좌번호를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (m_txtAmount.getText().toString().isEmpty()) {
            Toast.makeText(this, "신청캐시를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }

        // The entered amount is counted in units of 10000 cash: it must parse as an int and be at
        // least 3.
        final int w_nReqCash;
        try {
            w_nReqCash = Integer.parseInt(m_txtAmount.getText().toString());
        } catch (NumberFormatException ex) {
            Toast.makeText(this, "캐시가 부족합니다.", Toast.LENGTH_LONG).show();
            return;
        }
        if (w_nReqCash < 3) {
            Toast.makeText(this, "환급은 3만 캐시 이상부터 신청 가능합니다.", Toast.LENGTH_LONG).show();
            return;
        }
        // The product is taken as long so a large entry cannot wrap around before the comparison.
        // With a cached Cash of 60,000, entering 5 passes (50,000) while 7 is rejected (70,000).
        if ((long) w_nReqCash * 10000 > m_app.getMe().Cash) {
            Toast.makeText(this, "캐시가 부족합니다.", Toast.LENGTH_LONG).show();
            return;
        }

        // Continuing with 5 and a Cash of 60,000: w_nRealMoney is 48,350 and w_nAsset is 10,000.
        // The server receives the 50,000 debit, the payout and the remaining balance, plus the
        // fixed 4 that RefundDetailActivity also passes when loading the list.
        int w_nRealMoney = w_nReqCash * 9670;
        final int w_nAsset = m_app.getMe().Cash - w_nReqCash * 10000;
        m_app.getNet().requestRefund(this, m_app.getMe().UserId,
                m_txtAccountHolder.getText().toString(),
                m_txtBirthday.getText().toString() + m_txtResidentNumber.getText().toString(),
                m_txtPhoneNumber.getText().toString(), m_txtAddress.getText().toString(),
                tv_communi_name.getText().toString(),
                tv_bankname.getText().toString(), m_txtAccountNumber.getText().toString(),
                w_nReqCash * 10000, w_nRealMoney, w_nAsset, 4,
                new Net.OnResponseListener() {

                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        // The local balance becomes the value computed before sending, not one
                        // read from the response. It is then persisted, and the main activity's
                        // display is refreshed through g_mainActivity, which must be set.
                        m_app.getMe().Cash = w_nAsset;
                        m_app.getMe().save(RefundActivity.this);
                        m_app.g_mainActivity.showPointCash();

                        Toast.makeText(RefundActivity.this, "환급신청이 성공하였습니다.", Toast.LENGTH_LONG).show();
                        // This is the only call to saveRequestInfo, so form details are stored or
                        // cleared only after the server accepts a request; on failure the form
                        // stays open as filled.
                        saveRequestInfo();
                        finish();
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(RefundActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onActivityResult(int p_nReqCode, int p_nResCode, Intent p_data) {
        super.onActivityResult(p_nReqCode, p_nResCode, p_data);
        if (p_nReqCode == REQ_KCP_AUTH && p_nResCode == RESULT_OK) {
            if (p_data != null) {
                String w_strName = p_data.getStringExtra("Name");
                String w_strPhoneNumber = p_data.getStringExtra("PhoneNumber");
                String w_strBirthday = p_data.getStringExtra("Birthday");

                m_txtAccountHolder.setText(w_strName);
                m_txtPhoneNumber.setText(w_strPhoneNumber);
                m_txtBirthday.setText(w_strBirthday.substring(2, 8));
            } else {
                m_txtAccountHolder.setText("");
                m_txtPhoneNumber.setText("");
                m_txtBirthday.setText("");
            }
        }
    }

    /**
     * Accepts only integer input that stays within the range given by min and max.
     */
    private class InputFilterMinMax implements InputFilter {
        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Builds the text the edit would produce: the range dstart..dend is cut from dest and
            // source is inserted at dstart. Returning null accepts the edit, and returning ""
            // drops the inserted text. With bounds 1 and 100 and "10" in the field, typing "5" at
            // the end gives 105, which is rejected. Text that does not parse, including an empty
            // result, also returns "". For a pure deletion that leaves the deletion in place.
            try {
                // Remove the string out of destination that is to be replaced
                String newVal = dest.toString().substring(0, dstart)
                        + dest.toString().substring(dend, dest.toString().length());
                // Add the new string in
                int input = Integer.parseInt(newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        /**
         * Inclusive check that accepts the bounds in either order: isInRange(100, 1, 50) and
         * isInRange(1, 100, 50) are both true, and equal bounds accept only that one value.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Writes the form in the seven-field slash-joined layout that loadSavedInfo reads, joining
     * birthday and resident number into one field. With the box unchecked the flag becomes "no"
     * and the stored string is overwritten with an empty one, discarding earlier details.
     */
    private void saveRequestInfo() {
        String info = "";
        SharedPreferences main_prefs = getSharedPreferences("Milk_Prefs", Activity.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(main_prefs);

        if (chSaveInfo.isChecked()) {
            prefMgr.put("refund_info_check", "yes");

            info = m_txtAccountHolder.getText().toString() + "/";
            info += tv_communi_name.getText().toString() + "/";
            info += m_txtPhoneNumber.getText().toString() + "/";
            info += m_txtBirthday.getText().toString() + m_txtResidentNumber.getText().toString() + "/";
            info += m_txtAddress.getText().toString() + "/";
            info += tv_bankname.getText().toString() + "/";
            info += m_txtAccountNumber.getText().toString();

            prefMgr.put("refund_info", info);
        }else{
            prefMgr.put("refund_info_check", "no");
            prefMgr.put("refund_info", info);
        }
    }
}

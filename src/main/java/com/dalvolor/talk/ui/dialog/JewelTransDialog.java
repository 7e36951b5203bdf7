/*
 * Lets the user convert jewels into cash in fixed amounts of 3, 5, 10, 20 or 30. onCreate shows
 * the UserInfo's current cash and jewel counts. Each amount button checks the jewel count against
 * the amount, then either shows a short toast or opens a DeletePopupDialog to confirm. Only the
 * confirm popup's yes path reaches the listener, which closes this dialog and passes on the
 * amount. This class never changes the UserInfo fields itself, so updating the balance is left to
 * the listener.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;

public class JewelTransDialog extends Dialog implements View.OnClickListener{

    public interface JewelTransDialogListener {
        void onJewelTrans(int jewel);
    }
    private JewelTransDialogListener m_listener;

    private RelativeLayout rly_close;
    private Activity m_activity;

    private TextView m_txtCash;
    private TextView m_txtJewel;
    private Button m_btTrans3;
    private Button m_btTrans5;
    private Button m_btTrans10;
    private Button m_btTrans20;
    private Button m_btTrans30;
    /**
     * Supplied by the caller and read both for display and for the balance check on each click.
     */
    private UserInfo m_pUserInfo;

    public JewelTransDialog(Context context,UserInfo userinfo, JewelTransDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener = listener;
        // Must be an Activity, because it is used as the toast context and as the owner of the
        // confirm popup.
        m_activity = (Activity) context ;
        m_pUserInfo = userinfo;
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_jewel_trans);
        MilktalkApplication applicationContext = (MilktalkApplication) getContext().getApplicationContext();

        rly_close = (RelativeLayout) findViewById(R.id.rly_popup_close);
        rly_close.setOnClickListener(this);

        m_txtCash = (TextView) findViewById(R.id.log_txt_cash);
        // %,d adds locale grouping separators; for example, 12345 cash shows as 12,345 where the
        // locale groups with commas.
        m_txtCash.setText(String.format("%,d", m_pUserInfo.Cash));

        m_txtJewel = (TextView) findViewById(R.id.log_txt_jewel);
        m_txtJewel.setText(String.format("%,d", m_pUserInfo.Jewel));

        m_btTrans3 = (Button) findViewById(R.id.bt_trans3);
        m_btTrans3.setOnClickListener(this);

        m_btTrans5 = (Button) findViewById(R.id.bt_trans5);
        m_btTrans5.setOnClickListener(this);

        m_btTrans10 = (Button) findViewById(R.id.bt_trans10);
        m_btTrans10.setOnClickListener(this);

        m_btTrans20 = (Button) findViewById(R.id.bt_trans20);
        m_btTrans20.setOnClickListener(this);

        m_btTrans30 = (Button) findViewById(R.id.bt_trans30);
        m_btTrans30.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.rly_popup_close:
                this.dismiss();
                break;

            case R.id.bt_trans3:
                // Each amount needs at least that many jewels. With 7 jewels, 3 and 5 pass, while
                // 10, 20 and 30 only show the toast and open nothing.
                if (m_pUserInfo.Jewel < 3){
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else{
                    showConfirmDialog(3);
                }
                break;

            case R.id.bt_trans5:
                if (m_pUserInfo.Jewel < 5){
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else{
                    showConfirmDialog(5);
                }
                break;
            case R.id.bt_trans10:
                if (m_pUserInfo.Jewel < 10){
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else{
                    showConfirmDialog(10);
                }
                break;
            case R.id.bt_trans20:
                if (m_pUserInfo.Jewel < 20){
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else{
                    showConfirmDialog(20);
                }
                break;
            case R.id.bt_trans30:
                if (m_pUserInfo.Jewel < 30){
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else{
                    showConfirmDialog(30);
                }
                break;
        }
    }

    /**
     * jewel is final so the anonymous listener can capture it. The confirm popup opens on top of
     * this dialog; choosing no closes only the popup and leaves this dialog open for another
     * choice.
     */
    private void showConfirmDialog(final int jewel){
        String content = String.format("보석 %d개를 캐시로\n전환하시겠습니까?", jewel);
        DeletePopupDialog dialog = new DeletePopupDialog(m_activity, "알림", content,  "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
            @Override
            public void onOK() {
                // Closes this jewel dialog as well; the confirm popup has already dismissed itself
                // before calling onOK.
                JewelTransDialog.this.dismiss();
                if( m_listener != null ) {
                    // The listener receives the chosen amount, for example 10, not the remaining
                    // balance.
                    m_listener.onJewelTrans(jewel);
                }
            }
        });
        dialog.show();
    }
}

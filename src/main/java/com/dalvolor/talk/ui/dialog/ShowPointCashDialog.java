/*
 * Shows the current user's point, cash and jewel balances in a dimmed popup placed at a top offset
 * chosen by the caller. The constructor keeps the offset, user info and listener, and onCreate
 * reads the balances from the application's current user and formats them with grouping
 * separators. The top bar and popup margins are set from the offset. Tapping the top area only
 * closes the dialog; tapping any balance row closes it and asks the listener to open the log list.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.util.Util;

public class ShowPointCashDialog extends Dialog implements View.OnClickListener {

    private ShowPointCashDialogListener m_listener;

    private Activity m_activity;

    private UserInfo m_pUserInfo;
    private MilktalkApplication m_app = null;

    /**
     * The offset is in dp and is converted to pixels when the margins are set.
     */
    private int m_TopPadding=0;

    public ShowPointCashDialog(Context context, int top_padding, UserInfo userInfo, ShowPointCashDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) context;
        m_pUserInfo = userInfo;
        // The application context must be a MilktalkApplication; it supplies the user whose
        // balances are shown.
        m_app = (MilktalkApplication)m_activity.getApplicationContext();
        m_TopPadding = top_padding;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_show_point_cash);

        MilktalkApplication app = (MilktalkApplication)getContext().getApplicationContext();

        View rly_top = findViewById(R.id.rly_top);
        LinearLayout ly_point = (LinearLayout)findViewById(R.id.ly_point);
        LinearLayout ly_cash = (LinearLayout)findViewById(R.id.ly_cash);
        LinearLayout ly_jewel = (LinearLayout)findViewById(R.id.ly_jewel);
        LinearLayout ly_cash_point_popup = (LinearLayout)findViewById(R.id.ly_cash_point_popup);
        View vw_top = findViewById(R.id.vw_top);

        TextView tv_point_value = (TextView)findViewById(R.id.tv_point_value);
        // "%,d" inserts locale grouping separators, so 12345 shows as "12,345" in a comma-grouping
        // locale.
        tv_point_value.setText(String.format("%,d", m_app.getMe().Points));
        TextView tv_cash_value = (TextView)findViewById(R.id.tv_cash_value);
        tv_cash_value.setText(String.format("%,d", m_app.getMe().Cash));
        TextView tv_jewel_value = (TextView)findViewById(R.id.tv_jewel_value);
        tv_jewel_value.setText(String.format("%,d", m_app.getMe().Jewel));

        RelativeLayout.LayoutParams lyParamsTop = (RelativeLayout.LayoutParams) rly_top.getLayoutParams();
        // The top row gets a top margin equal to the offset and a right margin of 50 dp.
        lyParamsTop.setMargins(0, Util.getDipToPx(m_activity.getResources(), m_TopPadding), Util.getDipToPx(m_activity.getResources(), 50), 0);
        rly_top.setLayoutParams(lyParamsTop);

        RelativeLayout.LayoutParams lyParamsPointCash = (RelativeLayout.LayoutParams) ly_cash_point_popup.getLayoutParams();
        // The popup sits 20 dp lower than the top row; for example, an offset of 60 gives the top
        // row a 60 dp top margin and the popup 80 dp.
        lyParamsPointCash.setMargins(0, Util.getDipToPx(m_activity.getResources(), m_TopPadding + 20), Util.getDipToPx(m_activity.getResources(), 50), 0);
        ly_cash_point_popup.setLayoutParams(lyParamsPointCash);

        vw_top.setOnClickListener(this);
        rly_top.setOnClickListener(this);
        ly_point.setOnClickListener(this);
        ly_cash.setOnClickListener(this);
        ly_jewel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Both top-area views fall through to the same case and only dismiss.
            case R.id.rly_top:
            case R.id.vw_top:
                dismiss();
                break;
            case R.id.ly_point:
            case R.id.ly_cash:
            case R.id.ly_jewel:
                    // All three balance rows dismiss first, then call goLoglist if a listener was
                    // given.
                    dismiss();
                    if (m_listener != null)
                        m_listener.goLoglist();
                break;

        }
    }

    public interface ShowPointCashDialogListener {
        public void goLoglist();
    }


}

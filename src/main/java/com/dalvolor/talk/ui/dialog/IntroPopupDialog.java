/*
 * Shows the current user's cash and points, read from the application's getMe() record, with three
 * action buttons and two close controls. onCreate builds the cash line as styled text: the
 * nickname in bold, fixed text in black, the cash amount in a red color resource, then more fixed
 * text in black. Each action button dismisses the popup and then calls its own listener method.
 * The close layout and the close button only dismiss, so the listener never hears about a plain
 * close.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;

public class IntroPopupDialog extends Dialog implements View.OnClickListener {
	MilktalkApplication m_app = null;

    public interface IntroPopupDialogListener {
        void onCashRefund() ;
        void onGiftiReplace();
        void onCashReplace();
    }
    private IntroPopupDialogListener m_listener;

    private RelativeLayout rly_close;
    private Button btn_cash_refund, btn_gifti_replace,btn_cash_replace,btn_close;
    private Activity m_activity;

    private TextView tv_name,tv_point,tv_cash;

    public IntroPopupDialog(Context context,  IntroPopupDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener = listener;
        // Requires an Activity context; its resources supply the red color used below.
        m_activity = (Activity) context ;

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

        setContentView(R.layout.dialog_intro_popup);

        // The application object must be a MilktalkApplication, since getMe() is read from it for
        // the nickname, cash and points.
        m_app = (MilktalkApplication) getContext().getApplicationContext();

        rly_close = (RelativeLayout) findViewById(R.id.rly_popup_close);
        tv_name = (TextView) findViewById(R.id.tv_name_cash);
        tv_point = (TextView) findViewById(R.id.tv_point);

        btn_cash_refund = (Button) findViewById(R.id.btn_cash_refund);
        btn_gifti_replace = (Button) findViewById(R.id.btn_gifti_replace);
        btn_cash_replace = (Button) findViewById(R.id.btn_cash_replace);
        btn_close = (Button) findViewById(R.id.btn_close);

        rly_close.setOnClickListener(this);
        btn_cash_refund.setOnClickListener(this);
        btn_gifti_replace.setOnClickListener(this);
        btn_cash_replace.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        tv_name.setText(m_app.getMe().NickName);

        int redColor =  m_activity.getResources().getColor(R.color.text_red_color);

        Spannable w_sp1 = new SpannableString( m_app.getMe().NickName);
        // Each span covers its whole piece. SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from stretching
        // over text appended right after it.
        w_sp1.setSpan(new StyleSpan(Typeface.BOLD), 0, w_sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable w_sp2 = new SpannableString( "님의 캐시는 ");
        w_sp2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Formatted with %d, so there is no digit grouping: a cash value of 12000 shows as 12000,
        // unlike the %,d used in the jewel dialog.
        Spannable w_sp3 = new SpannableString( String.format("%d",m_app.getMe().Cash));
        w_sp3.setSpan(new ForegroundColorSpan(redColor), 0, w_sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable w_sp4 = new SpannableString( "입니다.");
        w_sp4.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);




        // The builder starts from the bold nickname and appends the other pieces in order, keeping
        // each piece's span. For example, a nickname Kim with 500 cash gives a bold Kim, the black
        // text, a red 500 and the closing black text.
        SpannableStringBuilder w_sp = new SpannableStringBuilder(w_sp1);
        w_sp.append(w_sp2);
        w_sp.append(w_sp3);
        w_sp.append(w_sp4);

        tv_name.setText(w_sp);
        // Points also use plain %d, without grouping.
        tv_point.setText(String.format("%d",m_app.getMe().Points));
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
            case R.id.btn_cash_refund:
                this.dismiss();
                // Each action closes the popup before notifying; with a null listener the button
                // acts as a plain close.
                if( m_listener != null ) {
                    m_listener.onCashRefund();
                }
                break;
            case R.id.btn_gifti_replace:
                this.dismiss();
                if( m_listener != null ) {
                    m_listener.onGiftiReplace();
                }
                break;
            case R.id.btn_cash_replace:
                this.dismiss();
                if( m_listener != null ) {
                    m_listener.onCashReplace();
                }
                break;
            case R.id.btn_close:
                this.dismiss();
                break;
        }
    }

}

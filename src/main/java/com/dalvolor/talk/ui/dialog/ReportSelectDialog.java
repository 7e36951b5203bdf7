/*
 * Shows a dimmed, translucent dialog where the user picks a report category on a wheel and types a
 * reason, then passes both to a listener. onCreate fills the wheel from the category array and
 * registers a soft-keyboard toggle listener with the owning activity. onStart and onStop add and
 * remove that listener, so it is only active while the dialog is shown. While the keyboard is up,
 * the wheel is hidden and the content is padded upward. Done closes the dialog only when the
 * reason text is non-empty; Cancel always closes it.
 */
package com.dalvolor.talk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvolor.talk.R;
import com.dalvolor.talk.ui.widget.ReportWheelView;
import com.dalvolor.talk.util.SoftKeyboardUtil;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;

public class ReportSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * The wheel is filled in this order, so each entry's position is the type value passed to
     * onDone (for example, the last entry gives 5).
     */
    private final static String[] REPORT_CATEGORY = {"욕설", "성매매 유도", "불법광고", "성별이 가짜", "포인트 도둑", "기타"};

    private ReportSelectDialogListener m_listener;

    EditText m_etContent;
    private int m_Type = 0;

    private RelativeLayout m_rl_content;
    ViewGroup.LayoutParams lpParam;
    View vwTemp;

    private ReportWheelView wheel_vw;

    private Activity m_activity;

    /**
     * Guards against adding the toggle listener twice, because both onCreate and onStart try to
     * register it.
     */
    private boolean isRegisteredKeyboardListener = false;

    public ReportSelectDialog(Context context, ReportSelectDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        // The context must be an Activity or this cast throws ClassCastException; the activity is
        // needed for the keyboard listener and runOnUiThread.
        m_activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // Starts with the keyboard hidden so the wheel is visible when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.dialog_report_select);

        m_rl_content = (RelativeLayout)findViewById(R.id.rl_content);
        lpParam = m_rl_content.getLayoutParams();

        // On first show, onCreate runs before onStart, so it registers here and onStart then sees
        // the flag set and skips.
        if (isRegisteredKeyboardListener == false)
            registerKeyboardListener();

        m_etContent = (EditText) findViewById(R.id.content);
        m_etContent.setImeOptions(EditorInfo.IME_ACTION_DONE);

        wheel_vw = (ReportWheelView) findViewById(R.id.wheel_view_wv);
        ArrayList<String> w_lstCategories = new ArrayList<String>();
        for (int i = 0; i < REPORT_CATEGORY.length; i++) {
            w_lstCategories.add(REPORT_CATEGORY[i]);
        }
        wheel_vw.setOffset(2);
        wheel_vw.setItems(w_lstCategories);
        // Preselects the first category, so an untouched wheel reports index 0.
        wheel_vw.setSeletion(0);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    public void registerKeyboardListener() {
        isRegisteredKeyboardListener = true;
        SoftKeyboardUtil.addKeyboardToggleListener(m_activity, keyboardToggleListener);
    }

    public void unRegisterKeyboardListener() {
        isRegisteredKeyboardListener = false;
        SoftKeyboardUtil.removeKeyboardToggleListener(keyboardToggleListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check means registration only happens once onCreate has inflated the layout,
        // since the callback touches m_rl_content and wheel_vw; it covers showing the dialog again
        // after onStop removed the listener.
        if (isRegisteredKeyboardListener == false && m_rl_content != null)
            registerKeyboardListener();
    }

    @Override
    protected void onStop() {
        if (isRegisteredKeyboardListener)
            unRegisterKeyboardListener();
        super.onStop();
    }

    SoftKeyboardUtil.SoftKeyboardToggleListener keyboardToggleListener = new SoftKeyboardUtil.SoftKeyboardToggleListener() {
        @Override
        public void onToggleSoftKeyboard(final boolean isToggle, Rect rect) {

            // The view changes are posted to the activity's UI thread, because views may only be
            // changed there.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isToggle) {
                        wheel_vw.setVisibility(View.GONE);
                        // The wheel is hidden and 500 px of bottom padding is added so the text
                        // field stays above the keyboard; hiding the keyboard restores both.
                        m_rl_content.setPadding(0,0,0,500);
                    } else {
                        wheel_vw.setVisibility(View.VISIBLE);
                        m_rl_content.setPadding(0,0,0,0);
                    }
                }
            });
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The keyboard is hidden before dismissing so it does not stay open over the
                // activity.
                Util.hideKeyboard(m_activity, m_etContent);
                dismiss();
                if (m_listener != null)
                    m_listener.onCancel();
                break;
            case R.id.tv_done:
                // An empty reason keeps the dialog open and shows a toast; text made only of
                // spaces still counts as non-empty.
                if (!m_etContent.getText().toString().isEmpty())
                {
                    Util.hideKeyboard(m_activity, m_etContent);
                    dismiss();
                    if (m_listener != null)
                        m_listener.onDone(wheel_vw.getSeletedIndex(), m_etContent.getText().toString());
                }
                else {
                    Toast.makeText(m_activity, "신고사유를 입력해주세요.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * type is the wheel index into REPORT_CATEGORY, and content is the non-empty reason text.
     */
    public interface ReportSelectDialogListener {
        public void onDone(int type, String content);
        public void onCancel();
    }
}

/*
 * Lists the blocked users kept in the app's database and lets the user unblock them. onCreate
 * wires the views and adapter, then initData loads the rows from getDbManager().getBlockUsers().
 * When a row is unblocked, the adapter calls onBlockUser_Message, which removes the user from the
 * database and reloads the list through initData.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.ui.listadapter.BlockListAdapter;

import java.util.ArrayList;

public class BlockManageActivity extends Activity implements View.OnClickListener, BlockListAdapter.OnBlockUser_ActionListener {
    private MilktalkApplication m_app = null;

    private TextView m_tvComment                = null;
    private ListView m_lvBlockUsers               = null;
    /**
     * The adapter is built over this exact list object, so it must be refilled in place. Assigning
     * a new list would leave the adapter showing stale rows.
     */
    private ArrayList<UserInfo> m_lstBlockUsers = new ArrayList<UserInfo>();
    private BlockListAdapter m_blockAdapter     = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_block_manage);

        m_app = (MilktalkApplication) getApplicationContext();


        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        initUI();
        initData();
    }

    // ui 기본 설정
    private void initUI() {
        ImageView ivClose = (ImageView) findViewById(R.id.close);
        ivClose.setOnClickListener(this);
        m_tvComment = (TextView)findViewById(R.id.no_exist);

        m_lvBlockUsers = (ListView)findViewById(R.id.lv_block);

        m_blockAdapter = new BlockListAdapter(this, m_lstBlockUsers, this);
        m_lvBlockUsers.setAdapter(m_blockAdapter);
    }

    // 차단 리스트 데이터 갱신 - 새로운 차단 사용자 추가 및 제거 등 적용 시 목록 갱신
    private void initData() {
        // Clearing before addAll lets initData run repeatedly, after each unblock, without
        // duplicating rows.
        m_lstBlockUsers.clear();
        m_lstBlockUsers.addAll(m_app.getDbManager().getBlockUsers());

        // Notifying after the refill makes the ListView redraw from the updated list.
        m_blockAdapter.notifyDataSetChanged();
        // The no_exist message is shown only when the list is empty and hidden otherwise.
        if (m_lstBlockUsers.size() > 0) {
            m_tvComment.setVisibility(View.GONE);
        } else {
            m_tvComment.setVisibility(View.VISIBLE);
        }
    }


    // button click event
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close :
                finish();
                break;
        };
    }

    // 차단사용자 인포창 클릭 리스너 : 차단 해제 시 실행
    @Override
    public void onBlockUser_Message(UserInfo p_userInfo) {
        // Removing from the database alone does not change the screen. initData below re-reads the
        // database to drop the row.
        m_app.getDbManager().removeBlockUser(p_userInfo);
        Toast.makeText(this, "차단이 해제되었습니다.", Toast.LENGTH_SHORT).show();

        initData();
    }
}

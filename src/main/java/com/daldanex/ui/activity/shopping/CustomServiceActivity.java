/*
 * Chat screen that shows each message the user sends on the right and adds a reply bubble on the
 * left. Tapping send with text calls addMsgInfo, which stores the time and text in msgInfo under
 * currentPos, inflates the user bubble and then posts message 17. The handler runs on the main
 * thread because it is created with the activity, so it adds the reply bubble only after
 * addMsgInfo returns and then scrolls to the bottom.
 */
package com.daldanex.ui.activity.shopping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CustomServiceActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private ScrollView scrollAll;
    private EditText etSendMsgEdit;
    /**
     * Key of the next message in msgInfo; it starts at 0 and grows by one with each send.
     */
    private int currentPos = 0;
    private HashMap<Integer, HashMap<String, String>> msgInfo;
    private LinearLayout layoutImContainer;
    private TextView tvSendMsg;
    private RelativeLayout layoutContainer;
    private UserService user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_custom_servicer_view);
        init();
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        scrollAll = (ScrollView) findViewById(R.id.scrollAll);
        tvSendMsg = (TextView) findViewById(R.id.tvSendMsg);
        etSendMsgEdit = (EditText) findViewById(R.id.etSendMsgEdit);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
        layoutImContainer = (LinearLayout) findViewById(R.id.layoutImContainer);
        msgInfo = new HashMap<>();
    }

    private void initListener() {
        tvSendMsg.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    private void initData() {
        layoutImContainer.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tvSendMsg:
                // Empty input shows a toast and records nothing.
                if (CommonUtil.isEmpty(etSendMsgEdit.getText().toString())) {
                    CommonUtil.toast("请输入内容", CustomServiceActivity.this);
                } else {
                    addMsgInfo(currentPos);
                }
                break;
        }
    }

    /**
     * 右侧展示用户发送的消息内容，左侧模拟服务器响应内容
     */
    private void addMsgInfo(int pos) {
        HashMap<String, String> mp = new HashMap<>();
        mp.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mp.put("msg", etSendMsgEdit.getText().toString());
        msgInfo.put(pos, mp);
        // The first pass adds the user bubble and the second queues the reply, so the user bubble
        // is added first.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                View view = LayoutInflater.from(CustomServiceActivity.this).inflate(R.layout.act_im_right_view, null);
                TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
                TextView tvMsg = (TextView) view.findViewById(R.id.tvMsgInfo);
                ImageView imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
                // The avatar is loaded only when the user has a head image URL; otherwise the
                // layout's own image stays.
                if (!CommonUtil.isEmpty(user.getHeadUrl())) {
                    CommonUtil.displayImg(CustomServiceActivity.this, user.getHeadUrl(), imgHeader, false);
                }
                tvTime.setText(msgInfo.get(pos).get("time"));
                tvMsg.setText(msgInfo.get(pos).get("msg"));
                // mutate gives this bubble its own drawable, so the alpha of 80 out of 255 does
                // not change other views that share the same background.
                tvTime.getBackground().mutate().setAlpha(80);
                layoutImContainer.addView(view);
            } else if (i == 1) {
                handler.sendEmptyMessage(17);
            }
        }
        // The counter grows only after the entry is stored, so each send gets a new key, and the
        // input is cleared last because its text was read above.
        currentPos++;
        etSendMsgEdit.setText("");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                try {
                    // Sleeps for 500 ms on the handler's thread before adding the reply bubble.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only the time is filled in on the reply view.
                View view = LayoutInflater.from(CustomServiceActivity.this).inflate(R.layout.act_im_left_view, null);
                TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
                tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                tvTime.getBackground().mutate().setAlpha(80);
                layoutImContainer.addView(view);
                // The scroll runs 500 ms later, after the new bubble has been added, and it
                // happens only when a reply is added.
                scrollAll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollAll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 500);
            }
        }
    };
}

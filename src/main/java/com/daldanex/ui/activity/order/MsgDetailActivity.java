/*
 * Lists the system or the order messages of a chat conversation, chosen by the int "type" extra.
 * The conversation is read from MessageActivity's static conversation field. onCreate sorts every
 * message by its "type" attribute into a system list (1, 2, 10) and an order list (9), marking
 * each sorted message read. It then copies the requested list into conversationMsgList, and
 * initView builds the title and the adapter from it.
 */
package com.daldanex.ui.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.MsgListDetailAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.ui.activity.me.MessageActivity;

import java.util.ArrayList;
import java.util.List;

public class MsgDetailActivity extends BaseActivity{
	private Activity activity;
	@ViewInject(R.id.pull_refresh_list)
	private ListView pull_refresh_list;
	private MsgListDetailAdapter msgDetailListAdapter;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	private int mIntMessageType;
	protected List<EMMessage> conversationMsgList = new ArrayList<EMMessage>();
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		ViewUtils.inject(this);
		Bundle bundle  = getIntent().getExtras();
		if(bundle!=null){
			mIntMessageType = bundle.getInt("type");
		}
		// MessageActivity.conversation must already be set, since it is dereferenced without a
		// check.
		EMConversation conversation = MessageActivity.conversation;
		LogUtils.e("---getAllMessages--->" + conversation.getAllMessages().size() );
		for (EMMessage msg : conversation.getAllMessages()) {
			try {
				// A message without an int "type" attribute throws HyphenateException; it is
				// logged, skipped and left unread.
				int type = msg.getIntAttribute("type");
				if(type==2||type==1||type==10){
					// Messages of both kinds are marked read here, whichever kind this screen
					// shows.
					msg.setUnread(false);
					mSystemMsgList.add(msg);
				}
				if(type==9){
					msg.setUnread(false);
					mOrderMsgList.add(msg);
				}
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
		}
		// Without extras mIntMessageType stays 0, so no list is copied and the screen shows an
		// empty list under the order-message title.
		if(mIntMessageType==2||mIntMessageType==1||mIntMessageType==10){
			conversationMsgList.addAll(mSystemMsgList);
		}
		if(mIntMessageType==9){
			conversationMsgList.addAll(mOrderMsgList);
		}

		activity = this;
		initView();
	}
	/**
	 * These lists are initialized at construction despite being declared after onCreate, so they
	 * are ready when onCreate fills them.
	 */
	List<EMMessage> mSystemMsgList = new ArrayList<EMMessage>();
	List<EMMessage> mOrderMsgList = new ArrayList<EMMessage>();
	public void initView(){
		iv_title_left.setVisibility(View.GONE);
		if(mIntMessageType==2||mIntMessageType==1||mIntMessageType==10){
			tv_title_center.setText(getResources().getString(R.string.system_message));
		}else {
			tv_title_center.setText(getResources().getString(R.string.order_message));
		}
		tv_title_center.setVisibility(View.VISIBLE);
		iv_title_left.setVisibility(View.VISIBLE);
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msgDetailListAdapter = new MsgListDetailAdapter(activity, conversationMsgList,mIntMessageType);
		pull_refresh_list.setAdapter(msgDetailListAdapter);
		// Selecting the position equal to the list size scrolls to the end, where the last message
		// is.
		pull_refresh_list.setSelection(conversationMsgList.size());
	}
}

/*
 * Shows orders in a list, picking one of five row layouts from each order's kind and filling it
 * with the order number, status text, addresses, contact phone, item name or voice clip, and
 * action buttons. getView first creates or reuses a holder whose fields xUtils injects from the
 * layout, then binds the order; which buttons appear depends on the order's stat and on whether
 * the goods_uid stored in preferences equals the order's shipping_uid. All four action buttons in
 * every row share one click listener, which climbs from the button to the row holder, stores the
 * tapped order in a field, and branches on the button's label text to open an activity, show a
 * dialog, or post a request. Request callbacks either set the order's stat to "4" and redraw the
 * list, or remove the order from mDatas and redraw.
 */
package com.daldanex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.Order;
import com.daldanex.bean.Wallet;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.order.ExpressPickupOrderActivity;
import com.daldanex.ui.activity.order.PaiDuiFinishActivity;
import com.daldanex.ui.activity.order.ShoppingConfirmActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.BangBanDropDownMenuHolder;
import com.daldanex.widget.DropDownMenuHolder;
import com.daldanex.widget.OneButtonInfoDialog;
import com.daldanex.widget.OrderInfoDialog;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TelephoneCallDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述：订单
 * 
 */
public class NotCompletedOrderAdapter extends Common2Adapter<Order> {
	
	/**
	 * The four type codes are distinct powers of two (bits 0 to 3); getView compares order.type to
	 * them with == to choose the direction icon, and a type equal to none of them sets no icon.
	 */
	private static final int ORDER_TYPE_JI = 1;// 寄

	private static final int ORDER_TYPE_SHOU = 2;// 收

	private static final int ORDER_TYPE_SHAO = 4;// 捎

	private static final int ORDER_TYPE_DAI = 8;// 代

	/**
	 * Base of every row holder: getView rewrites position on each bind so the shared click
	 * listener can map a tapped button back to its index in mDatas.
	 */
	public class ViewHolder {
		public int position;
	}
	
	public class NormalViewHolder extends ViewHolder {
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;// 帮送/帮取,差遣/收货
		
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;// 运单号
		
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;// 送/买/代
		
		@ViewInject(R.id.tv_hedan)
		private TextView tv_hedan;// 合单
		
		@ViewInject(R.id.tv_sender_address_title)
		private TextView tv_sender_address_title;// 云商/寄件人/取件地
		
		@ViewInject(R.id.tv_receiver_address_title)
		private TextView tv_receiver_address_title;// 送货地/派件地
		
		@ViewInject(R.id.tv_sender_address)
		private TextView tv_sender_address;// 云商/寄件人/取件地
		
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;// 接单/取件/充值/派件中/需付款/需评价等
		
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;// 帮送收货人/收货地址
		
		@ViewInject(R.id.tv_receiver_name)
		private TextView tv_receiver_name;// 帮送/帮取 收货人姓名
		
		@ViewInject(R.id.tv_receiver_phone)
		private TextView tv_receiver_phone;// 帮送/帮取 收货人电话
		
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;// 订单日期
		
		@ViewInject(R.id.tv_goods_name)
		private TextView tv_goods_name;// 糕点蛋糕/物品
		
		/**
		 * Container of the four action buttons; getView hides it as a whole in one case only, a
		 * kind-1 order at stat 4 carried by the current user.
		 */
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;
		
		/**
		 * All four buttons get OperationListener, which acts on their label text rather than on
		 * which button was tapped.
		 */
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;
		
		@ViewInject(R.id.tv_yuyue)
		private TextView tv_yuyue;
		
		/**
		 * Shown instead of tv_goods_name when the order has a voice path; getView makes exactly
		 * one of the two visible.
		 */
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
	}
	
	//排队
	public class PaiDuiViewHolder extends ViewHolder {
		/**
		 * Holder for the queue layout (kind 10), with queue time, service type and queue address
		 * in place of sender and receiver rows.
		 */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;// 帮送/帮取,差遣/收货
		
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;// 运单号
		
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;// 送/买/代
		
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;// 接单/取件/充值/派件中/需付款/需评价等
		
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;// 订单日期
		
		@ViewInject(R.id.tv_paidui_time)
		private TextView tv_paidui_time;// 排队时间
		
		@ViewInject(R.id.tv_service_type)
		private TextView tv_service_type;// 服务类型
		
		@ViewInject(R.id.tv_paidui_address)
		private TextView tv_paidui_address;// 排队地址
		
		@ViewInject(R.id.tv_contact_name)
		private TextView tv_contact_name;// 收货人姓名
		
		@ViewInject(R.id.tv_contact_phone)
		private TextView tv_contact_phone;// 收货人电话
		
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;
		
		@ViewInject(R.id.ll_paidui_time)
		private LinearLayout ll_paidui_time;
		@ViewInject(R.id.ll_service_type)
		private LinearLayout ll_service_type;
		@ViewInject(R.id.ll_paidui_address)
		private LinearLayout ll_paidui_address;
		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
		
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;
	}
	
	//物流
	public class ExpressViewHolder extends ViewHolder {
		/**
		 * Holder for the express layout (kind 11); its contact line shows the sender's name and
		 * phone rather than the receiver's.
		 */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;// 帮送/帮取,差遣/收货
		
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;// 运单号
		
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;// 送/买/代
		
		@ViewInject(R.id.tv_sender_address)
		private TextView tv_sender_address;// 云商/寄件人/取件地
		
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;// 接单/取件/充值/派件中/需付款/需评价等
		
		@ViewInject(R.id.tv_order_item_name)
		private TextView tv_order_item_name;// 糕点蛋糕/物品
		
		@ViewInject(R.id.tv_sender_realname)
		private TextView tv_sender_realname;// 发货人姓名
		
		@ViewInject(R.id.tv_express_sender_phone)
		private TextView tv_express_sender_phone;// 发货人电话
		
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;// 订单日期
		
		//物流
		@ViewInject(R.id.ll_express_item_name)
		private LinearLayout ll_express_item_name;
		@ViewInject(R.id.ll_sender_address)
		private LinearLayout ll_sender_address;
		@ViewInject(R.id.ll_sender_realname)
		private LinearLayout ll_sender_realname;
		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
		
		
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;
		
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;
	}
	
	//找司机
	public class DriverViewHolder extends ViewHolder {
		/**
		 * Holder for the driver layout (kind 12), showing the receiver's address, name and phone.
		 */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;// 帮送/帮取,差遣/收货
		
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;// 运单号
		
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;// 送/买/代
		
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;// 收货地址
		
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;// 接单/取件/充值/派件中/需付款/需评价等
		
		@ViewInject(R.id.tv_order_item_name)
		private TextView tv_order_item_name;// 糕点蛋糕/物品
		
		@ViewInject(R.id.tv_receiver_realname)
		private TextView tv_receiver_realname;// 收货人姓名
		
		@ViewInject(R.id.tv_receiver_phone)
		private TextView tv_receiver_phone;// 收货人电话
		
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;// 订单日期
		
		//找司机
		@ViewInject(R.id.ll_driver_item_name)
		private LinearLayout ll_driver_item_name;
		@ViewInject(R.id.ll_receiver_address)
		private LinearLayout ll_receiver_address;
		@ViewInject(R.id.ll_receiver_realname)
		private LinearLayout ll_receiver_realname;
		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
		
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;
		
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;
	}


	//家政
	public class HomeServiceViewHolder extends ViewHolder {
		/**
		 * Holder for the home-service layout (kind 13); it mirrors the driver holder except that
		 * the item text goes to tv_service_item_name.
		 */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;// 帮送/帮取,差遣/收货
		
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;// 运单号
		
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;// 送/买/代
		
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;// 收货地址
		
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;// 接单/取件/充值/派件中/需付款/需评价等
		
		@ViewInject(R.id.tv_service_item_name)
		private TextView tv_service_item_name;
		
		@ViewInject(R.id.tv_receiver_realname)
		private TextView tv_receiver_realname;// 收货人姓名
		
		@ViewInject(R.id.tv_receiver_phone)
		private TextView tv_receiver_phone;// 收货人电话
		
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;// 订单日期
		
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		//家政
		@ViewInject(R.id.ll_service_item_name)
		private LinearLayout ll_service_item_name;
		@ViewInject(R.id.ll_receiver_address)
		private LinearLayout ll_receiver_address;
		@ViewInject(R.id.ll_receiver_realname)
		private LinearLayout ll_receiver_realname;
		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
		
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;
		
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;
	}
	/**
	 * Creates the phone-call dialog once per adapter; every row's phone listener reuses this
	 * instance and only sets its number when showing it.
	 */
	public NotCompletedOrderAdapter(Context context,List<Order> datas) {
		super(context,datas);
		mDlgCall = new TelephoneCallDialog(context);
	}
	
	private boolean mAdapterContainsAllStatus = true;
	
	private TelephoneCallDialog mDlgCall;
	
	private OrderInfoDialog mDlgBuyOrderSendConfirm;
	
	public void setAdapterContainsAllStatus(boolean isContainsAllStatus) {
		mAdapterContainsAllStatus = isContainsAllStatus;
	}
	
	/**
	 * Ids are plain positions, so removing an order shifts the id of every later row down by one.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	
	/**
	 * Scratch values overwritten at the start of every row bind in getView; they describe only the
	 * row being bound at that moment.
	 */
	private int mOrderType;
	
	private int mOrderStatus;

	private String mCurrentUID;
	
	/**
	 * View-type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, since ListView uses them to index its recycled-view pools.
	 */
	private static final int VIEW_TYPE_NORMAL = 0;//默认
	
	private static final int VIEW_TYPE_BUY = 1;
	
	private static final int VIEW_TYPE_PAIDUI = 2;
	
	private static final int VIEW_TYPE_EXPRESS = 3;//物流
	
	private static final int VIEW_TYPE_DRIVER = 4;//找司机
	
	private static final int VIEW_TYPE_JIAZHENG = 5;//家政
	
	private static int mIntOrderPosition = 0;
    
    /**
     * Created on first use and then reused by the three pickup-confirm methods to show a server
     * message.
     */
    private OneButtonInfoDialog mLoadErrorInfoDlg;
    
    /**
     * Last wallet returned by loadWallet; its credit and balance fill the cancel dialog's warning
     * text.
     */
    private Wallet mWallet;
    
    /**
     * One cancel dialog is shared: loadWallet and cancelPaiDuiReceiverOrder create it on first use
     * and re-init its text, buttons and listener each time, and cancelReceiverOrder dismisses it,
     * relying on one of them having run first.
     */
    private OrderInfoDialog mDlgCancelReceive;
    
    /**
     * Guard shared by confirmHomeServiceFinish and confirmSendBuyOrder: true while either request
     * is in flight, so a further tap on either returns at once until a callback clears it.
     */
    private boolean isConfirmingByOrder = false;
    
    /**
     * Maps order.kind to a layout: 7 and 9 give BUY, 10 PAIDUI, 11 EXPRESS, 12 DRIVER, 13
     * JIAZHENG, and any other kind, such as 0, 1, 2 or 6, gives NORMAL. For example kind 9 returns
     * 1 and kind 6 returns 0.
     */
    @Override
	public int getItemViewType(int position) {
		int intItemViewType;
		Order order = getItem(position);
		if (order.kind == 7 || order.kind == 9) {//7买 9代购
			intItemViewType = VIEW_TYPE_BUY; 
		} else if (order.kind == 10) {//10排队
			intItemViewType = VIEW_TYPE_PAIDUI; 
		} else if (order.kind == 11) {
			intItemViewType = VIEW_TYPE_EXPRESS; 
		} else if (order.kind == 12){
			intItemViewType = VIEW_TYPE_DRIVER;
		} else if (order.kind == 13){
			intItemViewType = VIEW_TYPE_JIAZHENG;
		} else {
			intItemViewType = VIEW_TYPE_NORMAL;
		}
		return intItemViewType;
	}

	 /**
	  * Six types cover the codes 0 to 5 above; a new view type needs this count raised as well, or
	  * ListView's pool index goes out of range.
	  */
	 @Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Works in two passes keyed on the same view type: the first switch inflates a fresh row and
	 * injects a new holder, or takes the holder from a recycled row's tag; the second switch binds
	 * the order. ListView only hands back a recycled view of the same type, so the tag cast in the
	 * reuse path matches its case.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NormalViewHolder normal_view_holder = null;
		PaiDuiViewHolder paidui_view_holder = null; 
		ExpressViewHolder express_view_holder = null;
		DriverViewHolder driver_view_holder = null;
		HomeServiceViewHolder home_service_view_holder = null;
		Order order = null;
		// Computed once and used by both switches, so creation and binding always agree on the
		// holder class.
		int intItemViewType = getItemViewType(position);
		if (convertView == null) {
			switch(intItemViewType) {
			case VIEW_TYPE_NORMAL://寄收捎
			case VIEW_TYPE_BUY:
				// Default and buy orders share one layout; the binding pass later swaps icon and
				// address titles for buy rows.
				convertView = mInflater.inflate(R.layout.not_completed_order_item,null);
                normal_view_holder = new NormalViewHolder();
                // The holder lives in the row's root tag, where both the reuse path and
                // getViewHolder look for it.
                convertView.setTag(normal_view_holder);
                ViewUtils.inject(normal_view_holder, convertView);
				break;
			case VIEW_TYPE_PAIDUI:
				convertView = mInflater.inflate(R.layout.not_completed_order_item_paidui, null);
				paidui_view_holder = new PaiDuiViewHolder();
                convertView.setTag(paidui_view_holder);
                ViewUtils.inject(paidui_view_holder, convertView);
				break;
			case VIEW_TYPE_EXPRESS:
				convertView = mInflater.inflate(R.layout.not_completed_order_item_express, null);
				express_view_holder = new ExpressViewHolder();
                convertView.setTag(express_view_holder);
                ViewUtils.inject(express_view_holder, convertView);
				break;
			case VIEW_TYPE_DRIVER:
				convertView = mInflater.inflate(R.layout.not_completed_order_item_driver, null);
				driver_view_holder = new DriverViewHolder();
                convertView.setTag(driver_view_holder);
                ViewUtils.inject(driver_view_holder, convertView);
				break;
			case VIEW_TYPE_JIAZHENG:
				convertView = mInflater.inflate(R.layout.not_completed_order_item_home_service, null);
				home_service_view_holder = new HomeServiceViewHolder();
                convertView.setTag(home_service_view_holder);
                ViewUtils.inject(home_service_view_holder, convertView);
				break;
        	}
		} else {
			switch(intItemViewType) {
			case VIEW_TYPE_NORMAL://寄收捎
			case VIEW_TYPE_BUY:
				normal_view_holder = (NormalViewHolder)convertView.getTag();
				break;
			case VIEW_TYPE_PAIDUI:
				paidui_view_holder = (PaiDuiViewHolder)convertView.getTag();
				break;
			case VIEW_TYPE_EXPRESS:
				express_view_holder = (ExpressViewHolder)convertView.getTag();
				break;
			case VIEW_TYPE_DRIVER:
				driver_view_holder = (DriverViewHolder)convertView.getTag();
				break;
			case VIEW_TYPE_JIAZHENG:
				home_service_view_holder = (HomeServiceViewHolder)convertView.getTag();
				break;
			}
		}

		switch(intItemViewType) {
		case VIEW_TYPE_NORMAL://寄收捎
		case VIEW_TYPE_BUY:
		    normal_view_holder.position = position;
			// Integer.valueOf throws NumberFormatException if type or stat is not a plain decimal
			// number, and stat must also be a valid index into the status array used below.
			order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus  = Integer.valueOf(order.stat);
			// The current user's id is read from preferences on every bind and compared with
			// shipping_uid to decide whether this user may act on the order.
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			if (mOrderType == ORDER_TYPE_JI) {// 寄货
				normal_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_send);
			} else if (mOrderType == ORDER_TYPE_SHOU) {// 收货
				normal_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_receiver);
			} else if (mOrderType == ORDER_TYPE_SHAO) {// 捎货
				normal_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
			} else if (mOrderType == ORDER_TYPE_DAI) {// 代卖
				normal_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_replace);
			}
			// Kinds 0 and 6 get their own kind icons and other normal kinds set none; only kind 1
			// shows the combined-order label, and buy rows always hide it.
			if (intItemViewType == VIEW_TYPE_NORMAL) {
				if (order.kind == 0) {// 帮送
					normal_view_holder.iv_order_kind.setImageResource(R.drawable.icon_myorder_bangsong);
				} else if(order.kind == 6){
					normal_view_holder.iv_order_kind.setImageResource(R.drawable.icon_myorder_yunshang);// 云商
				}
				if(order.kind == 1) { //合单
					normal_view_holder.tv_hedan.setVisibility(View.VISIBLE);
				} else {
					normal_view_holder.tv_hedan.setVisibility(View.GONE);
				}
				
			} else if(intItemViewType == VIEW_TYPE_BUY){
				normal_view_holder.iv_order_kind.setImageResource(R.drawable.icon_myorder_bangmai);
				normal_view_holder.tv_hedan.setVisibility(View.GONE);
			}
			normal_view_holder.tv_order_number.setText("运单号: " + Utils.orderNumberFromat(order.id));
			int stat = Integer.valueOf(order.stat);
			normal_view_holder.tv_receiver_name.setText(order.receiver);
			normal_view_holder.tv_receiver_phone.setText(order.receiver_telephone);
			// Buy rows title the addresses as purchase place and delivery place, all other rows in
			// this layout as pickup place and dispatch place.
			if (intItemViewType == VIEW_TYPE_BUY) {
				normal_view_holder.tv_receiver_address_title.setText("送货地:");
				normal_view_holder.tv_sender_address_title.setText("购买地:");
			} else {
				normal_view_holder.tv_receiver_address_title.setText("派件地:");
				normal_view_holder.tv_sender_address_title.setText("取件地:");
			}
			if (!TextUtils.isEmpty(order.receiver_address)) {
    			// The pipe must be escaped because a bare | is regex alternation; every pipe is
    			// dropped, so "A|B" shows as "AB". A null or empty address skips setText.
    			String address = order.receiver_address.replaceAll("\\|", "");
    			normal_view_holder.tv_receiver_address.setText(address);
    		}
    		if (!TextUtils.isEmpty(order.sender_address)) {
    			String address = order.sender_address.replaceAll("\\|", "");
    			normal_view_holder.tv_sender_address.setText(address);
    		}
			
			// Default and buy rows take their status text from DropDownMenuHolder.ORDER_STATUS,
			// the other four types from BangBanDropDownMenuHolder.ORDER_STATUS; stat is the index,
			// so stat 3 shows element 3.
			normal_view_holder.tv_receiver_state.setText(DropDownMenuHolder.ORDER_STATUS[stat]);
			// Drops the last three characters of the time string, so a 19-character value keeps
			// its first 16; a value shorter than three characters throws
			// StringIndexOutOfBoundsException.
			normal_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length()-3));
			
			// A final copy lets the anonymous listener reach the holder; it reads the phone text
			// at click time, so a recycled row dials whatever number it currently shows.
			final NormalViewHolder final_normal_view_holder = normal_view_holder;
			normal_view_holder.tv_receiver_phone.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (mDlgCall != null) {
	                    mDlgCall.show();
	                    mDlgCall.setPhoneText(final_normal_view_holder.tv_receiver_phone.getText().toString());
	                }
	            }
	        });
			// Here any non-empty voice path shows the player, while express, driver and
			// home-service rows also need voice_duration > 0. The cast requires the adapter to
			// have been built with an Activity as its context.
			if (!TextUtils.isEmpty(order.voice)) {
				normal_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				normal_view_holder.tv_goods_name.setVisibility(View.GONE);
				normal_view_holder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity)mContext);
			} else {
				normal_view_holder.tv_goods_name.setText(order.item_name);
				normal_view_holder.tv_goods_name.setVisibility(View.VISIBLE);
				normal_view_holder.play_voice_view.setVisibility(View.GONE);
			}
			
			// The bar is shown and all four buttons hidden first, because a recycled row may still
			// carry the button state of the order it showed before.
			normal_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			normal_view_holder.btn_first.setVisibility(View.GONE);
			normal_view_holder.btn_second.setVisibility(View.GONE);
			normal_view_holder.btn_third.setVisibility(View.GONE);
			normal_view_holder.btn_fourth.setVisibility(View.GONE);
			// Stat 4 with the current user as carrier: kind 7 gets 确认送达, kinds 9 and 2 and every
			// other kind except 1 get 确认派件, and kind 1 hides the whole bar. Example: kind 0 at
			// stat 4 shows one highlighted 确认派件 button.
			if (mOrderStatus == 4  && mCurrentUID.equals(order.shipping_uid)) { //进行中
				if (order.kind == 7) {//buyer
					normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					normal_view_holder.btn_fourth.setText("确认送达");
					setFirstButton(normal_view_holder.btn_fourth);
				} else if (order.kind == 9) {//代购
					normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					normal_view_holder.btn_fourth.setText("确认派件");
					setFirstButton(normal_view_holder.btn_fourth);
				} else if (order.kind == 2) { //捎带
					normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					normal_view_holder.btn_fourth.setText("确认派件");
					setFirstButton(normal_view_holder.btn_fourth);
				} else if(order.kind != 1){
					normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					normal_view_holder.btn_fourth.setText("确认派件");
					setFirstButton(normal_view_holder.btn_fourth);
				} else {
					normal_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) { //已接单
				if (order.kind == 7) {
					normal_view_holder.btn_third.setVisibility(View.VISIBLE);
					normal_view_holder.btn_third.setText("确认购物");
				} else {
					normal_view_holder.btn_third.setVisibility(View.VISIBLE);
					normal_view_holder.btn_third.setText("确认取件");
				}
				normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				normal_view_holder.btn_fourth.setText("取消接单");
				setFirstButton(normal_view_holder.btn_third);
				setSecondButton(normal_view_holder.btn_fourth);
			}
			
			// Listeners go on all four buttons even when hidden; the labels set above must match
			// the strings OperationListener compares, or a tap falls through every branch and does
			// nothing.
			normal_view_holder.btn_first.setOnClickListener(OperationListener);
			normal_view_holder.btn_second.setOnClickListener(OperationListener);
			normal_view_holder.btn_third.setOnClickListener(OperationListener);
			normal_view_holder.btn_fourth.setOnClickListener(OperationListener);
			break;
		case VIEW_TYPE_PAIDUI:
			paidui_view_holder.position = position;
			order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus  = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			paidui_view_holder.tv_order_number.setText("运单号: " + Utils.orderNumberFromat(order.id));
			stat = Integer.valueOf(order.stat);

			paidui_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[stat]);
			// Builds a start-end range from fixed offsets, characters 0 to 15 of the start and 11
			// to 15 of the end, so both strings need at least 16 characters. For values laid out
			// as yyyy-MM-dd HH:mm:ss this gives the start date, hour and minute, a dash, then the
			// end hour and minute.
			paidui_view_holder.tv_paidui_time.setText(order.queue_start_time.substring(0,16) + "-" + order.queue_end_time.substring(11, 16));
			paidui_view_holder.tv_service_type.setText(order.item_name);
			paidui_view_holder.tv_paidui_address.setText(order.receiver_address);
			paidui_view_holder.tv_contact_name.setText(order.receiver);
			paidui_view_holder.tv_contact_phone.setText(order.receiver_telephone);
			
			paidui_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length()-3));
			
			// Queue rows put the call dialog on the contact phone shown in tv_contact_phone.
			final PaiDuiViewHolder final_paidui_view_holder = paidui_view_holder;
			paidui_view_holder.tv_contact_phone.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (mDlgCall != null) {
	                    mDlgCall.show();
	                    mDlgCall.setPhoneText(final_paidui_view_holder.tv_contact_phone.getText().toString());
	                }
	            }
	        });
			paidui_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			
			paidui_view_holder.btn_first.setVisibility(View.GONE);
			paidui_view_holder.btn_second.setVisibility(View.GONE);
			paidui_view_holder.btn_third.setVisibility(View.GONE);
			paidui_view_holder.btn_fourth.setVisibility(View.GONE);
			// Queue rows show 完成排队 at stat 4 without comparing the carrier id, while stat 3 still
			// needs the current user to be the carrier.
			if (mOrderStatus == 4) { //进行中
				paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				paidui_view_holder.btn_fourth.setText("完成排队");
				setFirstButton(paidui_view_holder.btn_fourth);
			} else if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) { //已接单
				paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
				paidui_view_holder.btn_third.setText("确认排队");
				paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				paidui_view_holder.btn_fourth.setText("取消接单");
				setFirstButton(paidui_view_holder.btn_third);
				setSecondButton(paidui_view_holder.btn_fourth);
			} 
			
			paidui_view_holder.btn_first.setOnClickListener(OperationListener);
			paidui_view_holder.btn_second.setOnClickListener(OperationListener);
			paidui_view_holder.btn_third.setOnClickListener(OperationListener);
			paidui_view_holder.btn_fourth.setOnClickListener(OperationListener);
			break;
		case VIEW_TYPE_EXPRESS:
			express_view_holder.position = position;
			order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus  = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			express_view_holder.tv_order_number.setText("运单号: " + Utils.orderNumberFromat(order.id));
			stat = Integer.valueOf(order.stat);
			
			express_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[stat]);
			// Express rows show the sender's address, name and phone instead of receiver details.
			if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
				express_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				express_view_holder.tv_order_item_name.setVisibility(View.GONE);
				express_view_holder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity)mContext);
			} else {
				express_view_holder.play_voice_view.setVisibility(View.GONE);
				express_view_holder.tv_order_item_name.setVisibility(View.VISIBLE);
				express_view_holder.tv_order_item_name.setText(order.item_name);
			}
			if (!TextUtils.isEmpty(order.sender_address)) {
			    String address = order.sender_address.replaceAll("\\|", "");			
			    express_view_holder.tv_sender_address.setText(address);
			}
			// TextView.setText(null) shows empty text, so a missing sender name or phone leaves a
			// blank field.
			express_view_holder.tv_sender_realname.setText(order.sender);
			express_view_holder.tv_express_sender_phone.setText(order.sender_telephone);
			
			express_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length()-3));
			
			final ExpressViewHolder final_express_view_holder = express_view_holder;
			// The call dialog here receives the sender's phone, not the receiver's.
			express_view_holder.tv_express_sender_phone.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (mDlgCall != null) {
	                    mDlgCall.show();
	                    mDlgCall.setPhoneText(final_express_view_holder.tv_express_sender_phone.getText().toString());
	                }
	            }
	        });
			express_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			
			express_view_holder.btn_first.setVisibility(View.GONE);
			express_view_holder.btn_second.setVisibility(View.GONE);
			express_view_holder.btn_third.setVisibility(View.GONE);
			express_view_holder.btn_fourth.setVisibility(View.GONE);
			// Express rows offer buttons only at stat 3 for the carrier; at stat 4 nothing is
			// shown, since pickup continues in ExpressPickupOrderActivity.
			if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) { //已接单
				express_view_holder.btn_third.setVisibility(View.VISIBLE);
				express_view_holder.btn_third.setText("确认取件");
				express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				express_view_holder.btn_fourth.setText("取消接单");
				setFirstButton(express_view_holder.btn_third);
				setSecondButton(express_view_holder.btn_fourth);
			} 
			
			express_view_holder.btn_first.setOnClickListener(OperationListener);
			express_view_holder.btn_second.setOnClickListener(OperationListener);
			express_view_holder.btn_third.setOnClickListener(OperationListener);
			express_view_holder.btn_fourth.setOnClickListener(OperationListener);
			break;
		case VIEW_TYPE_DRIVER:
			driver_view_holder.position = position;
			order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus  = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			driver_view_holder.tv_order_number.setText("运单号: " + Utils.orderNumberFromat(order.id));
			stat = Integer.valueOf(order.stat);
			
			driver_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[stat]);
			if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
				driver_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				driver_view_holder.tv_order_item_name.setVisibility(View.GONE);
				driver_view_holder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity)mContext);
			} else {
				driver_view_holder.play_voice_view.setVisibility(View.GONE);
				driver_view_holder.tv_order_item_name.setVisibility(View.VISIBLE);
				driver_view_holder.tv_order_item_name.setText(order.item_name);
			}
			// Driver and home-service rows clean the receiver address the same way as default
			// rows, dropping every pipe character.
			if (!TextUtils.isEmpty(order.receiver_address)) {
			    String address = order.receiver_address.replaceAll("\\|", "");			
			    driver_view_holder.tv_receiver_address.setText(address);
			}
			driver_view_holder.tv_receiver_realname.setText(order.receiver);
			driver_view_holder.tv_receiver_phone.setText(order.receiver_telephone);
			
			driver_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length()-3));
			
			final DriverViewHolder final_driver_view_holder = driver_view_holder;
			driver_view_holder.tv_receiver_phone.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (mDlgCall != null) {
	                    mDlgCall.show();
	                    mDlgCall.setPhoneText(final_driver_view_holder.tv_receiver_phone.getText().toString());
	                }
	            }
	        });
			driver_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			
			driver_view_holder.btn_first.setVisibility(View.GONE);
			driver_view_holder.btn_second.setVisibility(View.GONE);
			driver_view_holder.btn_third.setVisibility(View.GONE);
			driver_view_holder.btn_fourth.setVisibility(View.GONE);
			// Driver rows show 确认送达 at stat 4 without a carrier check; at stat 3 the carrier gets
			// 确认接客 and 取消接单.
			if (mOrderStatus == 4) { //进行中
				driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				driver_view_holder.btn_fourth.setText("确认送达");
				setFirstButton(driver_view_holder.btn_fourth);
			} else if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) { //已接单
				driver_view_holder.btn_third.setVisibility(View.VISIBLE);
				driver_view_holder.btn_third.setText("确认接客");
				driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				driver_view_holder.btn_fourth.setText("取消接单");
				setFirstButton(driver_view_holder.btn_third);
				setSecondButton(driver_view_holder.btn_fourth);
			} 
			
			driver_view_holder.btn_first.setOnClickListener(OperationListener);
			driver_view_holder.btn_second.setOnClickListener(OperationListener);
			driver_view_holder.btn_third.setOnClickListener(OperationListener);
			driver_view_holder.btn_fourth.setOnClickListener(OperationListener);
			break;
		case VIEW_TYPE_JIAZHENG:
			home_service_view_holder.position = position;
			order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus  = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			home_service_view_holder.tv_order_number.setText("运单号: " + Utils.orderNumberFromat(order.id));
			stat = Integer.valueOf(order.stat);
			
			home_service_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[stat]);
			// Home-service rows need both a voice path and a positive duration before the player
			// replaces the service item text.
			if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
				home_service_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				home_service_view_holder.tv_service_item_name.setVisibility(View.GONE);
				home_service_view_holder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity)mContext);
			} else {
				home_service_view_holder.play_voice_view.setVisibility(View.GONE);
				home_service_view_holder.tv_service_item_name.setVisibility(View.VISIBLE);
				home_service_view_holder.tv_service_item_name.setText(order.item_name);
			}
			if (!TextUtils.isEmpty(order.receiver_address)) {
			    String address = order.receiver_address.replaceAll("\\|", "");			
			    home_service_view_holder.tv_receiver_address.setText(address);
			}
			home_service_view_holder.tv_receiver_realname.setText(order.receiver);
			home_service_view_holder.tv_receiver_phone.setText(order.receiver_telephone);
			
			home_service_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length()-3));
			
			final HomeServiceViewHolder final_home_service_view_holder = home_service_view_holder;
			home_service_view_holder.tv_receiver_phone.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (mDlgCall != null) {
	                    mDlgCall.show();
	                    mDlgCall.setPhoneText(final_home_service_view_holder.tv_receiver_phone.getText().toString());
	                }
	            }
	        });
			home_service_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			
			home_service_view_holder.btn_first.setVisibility(View.GONE);
			home_service_view_holder.btn_second.setVisibility(View.GONE);
			home_service_view_holder.btn_third.setVisibility(View.GONE);
			home_service_view_holder.btn_fourth.setVisibility(View.GONE);
			// Home-service rows follow the driver pattern, with 完成打扫 at stat 4 and 确认打扫 plus 取消接单
			// at stat 3 for the carrier.
			if (mOrderStatus == 4) { //进行中
				home_service_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				home_service_view_holder.btn_fourth.setText("完成打扫");
				setFirstButton(home_service_view_holder.btn_fourth);
			} else if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) { //已接单
				home_service_view_holder.btn_third.setVisibility(View.VISIBLE);
				home_service_view_holder.btn_third.setText("确认打扫");
				home_service_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				home_service_view_holder.btn_fourth.setText("取消接单");
				setFirstButton(home_service_view_holder.btn_third);
				setSecondButton(home_service_view_holder.btn_fourth);
			}
			
			home_service_view_holder.btn_first.setOnClickListener(OperationListener);
			home_service_view_holder.btn_second.setOnClickListener(OperationListener);
			home_service_view_holder.btn_third.setOnClickListener(OperationListener);
			home_service_view_holder.btn_fourth.setOnClickListener(OperationListener);
			break;
		}
		return convertView;
	}
	
	/**
	 * Climbs the parent chain to the first view with a non-null tag and casts that tag to
	 * ViewHolder, so a button resolves to its row's holder provided no view between them carries a
	 * tag. A view with no tagged ancestor ends in an exception.
	 */
	private ViewHolder getViewHolder(View v) {
		Object tag = v.getTag();
		if (tag == null) {
			return getViewHolder((View) v.getParent());
		}
		return (ViewHolder) tag;
	}
	
	/**
	 * Set by the click listener to the tapped row's order. The request methods that read it use
	 * whichever order was clicked last.
	 */
	private Order order;
	/**
	 * Shared by every action button in every row: it resolves the row, records its order, ignores
	 * views other than the four buttons, then branches on the visible label.
	 */
	private View.OnClickListener OperationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    ViewHolder holder = getViewHolder(v);
		    // Kept in a static field. Being static, it is shared by every instance of this adapter
		    // and holds the last clicked position.
		    mIntOrderPosition = holder.position;
			order = (Order) mDatas.get(mIntOrderPosition);
			int user_level = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
			int leave_cancel_time = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);
			
			// Only the four button ids go on; the label text, not the id, then picks the action.
			if (v.getId() != R.id.btn_first
					&& v.getId() != R.id.btn_second
					&& v.getId() != R.id.btn_third
					&& v.getId() != R.id.btn_fourth) {
					return;// 没有点中button
			}
			if (!(v instanceof TextView)) {
				return;
			}
			String btn_label = String.valueOf(((TextView)v).getText());
			// Queue (10) and express (11) orders open the cancel dialog at once without amounts;
			// other kinds first fetch the wallet so the dialog can state the credit and frozen
			// sums.
			if ("取消接单".equals(btn_label)) {
				if (order.kind == 10) {
				    cancelPaiDuiReceiverOrder();
				} else if (order.kind == 11) {
					cancelPaiDuiReceiverOrder();
				} else {
					loadWallet(order.id);           
				}
			} else if ("确认取件".equals(btn_label)) {
				// Express pickups go to their own screen; other kinds first show a reminder with
				// the delivery time limit formatted from send_timeout_seconds, and only its button
				// opens TakeOrderActivity in mode 0.
				if (order.kind == 11) {
					Intent mIntent = new Intent(mContext, ExpressPickupOrderActivity.class);
                    mIntent.putExtra("orderid", order.id);
                    ((Activity) mContext).startActivityForResult(mIntent, 100);
				} else {
					String alertContent = "取件后请立即联系收件人确认地址和时间。本单取件后请在【" + DateUtils.second2hourFormat(order.send_timeout_seconds) + "】内完成派件。";
				      ToastUtils.showAlertDialog(mContext, "捎货提醒您", alertContent, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ToastUtils.dismissAlertDialog();
								// The order field is read when this reminder button is pressed,
								// not when the reminder opened.
								Intent mIntent = new Intent(mContext, TakeOrderActivity.class);
                                mIntent.putExtra("orderid", order.id);
                                mIntent.putExtra("type", 0);
                                mIntent.putExtra("distance", String.valueOf(order.distance));
                                mIntent.putExtra("send_timeout_seconds", order.send_timeout_seconds);
                                LogUtils.e("OrderAdapter send_timeout_seconds" + order.send_timeout_seconds);
                                ((Activity) mContext).startActivityForResult(mIntent, 100);
							}
						});
				}
			} else if ("确认接客".equals(btn_label)) {
				// Driver pickup is posted only after the passenger reminder is acknowledged.
				String title = "捎货提醒您";
                String alertContent = "请跟乘客确认目的地和金额，并将其安全送达。";
                ToastUtils.showAlertDialog(mContext, title, alertContent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.dismissAlertDialog();
                        DriverPickupConfirm(order.id);
                    }
                });
			} else if ("确认排队".equals(btn_label)) {
				// Queue confirmation posts at once, with no reminder dialog.
				PaiDuiConfirm(order.id);
			} else if ("确认派件".equals(btn_label)) {
				// Dispatch confirmation opens TakeOrderActivity in mode 1 with the order kind,
				// against mode 0 for pickup; like every screen started here it uses request code
				// 100, so the code alone does not tell the host which screen returned.
				Intent mIntent = new Intent(mContext, TakeOrderActivity.class);
                mIntent.putExtra("orderid", order.id);
                mIntent.putExtra("order_kind", order.kind);
                mIntent.putExtra("type", 1);
                ((Activity) mContext).startActivityForResult(mIntent, 100);
			} else if ("完成排队".equals(btn_label)) {
				Intent mIntent = new Intent(mContext, PaiDuiFinishActivity.class);
                mIntent.putExtra("orderid", order.id);
                ((Activity) mContext).startActivityForResult(mIntent, 100);
			} else if ("确认购物".equals(btn_label)) {
				Intent mIntent = new Intent(mContext, ShoppingConfirmActivity.class);
		          mIntent.putExtra("orderid", order.id);
                  ((Activity) mContext).startActivityForResult(mIntent, 100);
			} else if ("确认送达".equals(btn_label)) {
				// Buy orders (7) ask for a face-to-face check first through a dialog created once
				// and re-inited on each tap; driver orders (12) post at once.
				if (order.kind == 7) {//买
					if (mDlgBuyOrderSendConfirm == null) {
						mDlgBuyOrderSendConfirm = new OrderInfoDialog(mContext);
					}
					String alertContent = "是否当面与下单人确认货物，并索取货物费用?";
                    mDlgBuyOrderSendConfirm.init("捎货提醒您", alertContent);
                    mDlgBuyOrderSendConfirm.setButtonText("放弃", "确认");
					// The listener is replaced on every tap, and confirmSendBuyOrder reads the
					// order field when the dialog is confirmed.
					mDlgBuyOrderSendConfirm.setOnDialogListener(new OnDialogListener() {
						
						@Override
						public void dialog(Bundle bundle) {
							mDlgBuyOrderSendConfirm.dismiss();
							confirmSendBuyOrder();
						}
						
						@Override
						public void cancel(String data) {
							
						}
					});
					mDlgBuyOrderSendConfirm.show();
				} else if(order.kind == 12) {//找司机
					confirmSendBuyOrder();
				}
			} else if ("完成打扫".equals(btn_label)) {
				// Finishing a cleaning posts immediately, without a confirmation dialog.
				confirmHomeServiceFinish();
			} else if ("确认打扫".equals(btn_label)) {
				String title = "捎货提醒您";
                String alertContent = "请跟客户确认时间和金额，并按其要求完成打扫。";
                ToastUtils.showAlertDialog(mContext, title, alertContent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.dismissAlertDialog();
                        HomeServiceBeginConfirm(order.id);
                    }
                });
			}
		}
	};
	
	//请求钱包信息
    private void loadWallet(String orderid) {
        // Fetches the credit and frozen balance tied to this order, then builds the cancel dialog
        // from them. A failure or exception is shown as a toast.
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("orderid", orderid);
            // Posts the order id to GOODS_SHIPPER_AMOUNT; the reply arrives in one of the four
            // callbacks below.
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_AMOUNT, data,
                    new SimpleResultListener<Wallet>() {
                        @Override
                        public void onSuccess(Wallet obj) {
                            // A null wallet shows no dialog at all.
                            if (obj != null) {
                                mWallet = obj;
                                int user_level = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
                                int leave_cancel_time = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);
                                
                                if (mDlgCancelReceive == null)
                                    mDlgCancelReceive = new OrderInfoDialog(mContext);
                                // Level 0 takes precedence: it gets the call-support text even
                                // with cancels left; a nonzero level with 0 cancels left gets the
                                // used-up text; otherwise the warning lists the credit and frozen
                                // amounts to be released, each converted by Utils.fen2yuanpre.
                                if (user_level == 0) {
                                    mDlgCancelReceive.init("取消接单", "您当前为普通捎货人，请联系客服取消订单");
                                } else {
                                    if (leave_cancel_time == 0) {
                                        mDlgCancelReceive.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
                                    } else {
                                        // Html.fromHtml(...).toString() turns the message into
                                        // plain text, dropping any markup it holds.
                                        mDlgCancelReceive.init("取消接单",
                                                Html.fromHtml("取消接单会影响您的信用，请谨慎操作。您接单时使用的信用额度（"
                                                        + Utils.fen2yuanpre(mWallet.credit) + "）、冻结的金额（"
                                                        + Utils.fen2yuanpre(mWallet.balance) + "），都将释放。"
                                                        ).toString());
                                    }
                                }
                               
                                // The right button reads 联系客服 in both support cases and otherwise
                                // shows the remaining count, so leave_cancel_time 2 gives
                                // 取消接单(剩2次).
                                if (leave_cancel_time == 0 || user_level == 0){
                                	mDlgCancelReceive.setButtonText("我知道了", "联系客服");
                                } else {
                                	mDlgCancelReceive.setButtonText("我知道了", "取消接单(剩" + leave_cancel_time + "次)");
                                }
                                mDlgCancelReceive.setOnDialogListener(new OnDialogListener() {
                                    @Override
                                    public void dialog(Bundle bundle) {
                                        // The support path casts mContext to MainActivity and uses
                                        // that activity's call dialog; the other path sends the
                                        // cancel request.
                                        if (user_level == 0 || leave_cancel_time == 0) {
                                            MainActivity activity = (MainActivity) mContext;
                                            if (activity.mDlgCall != null) {
                                                activity.mDlgCall.show();
                                                activity.mDlgCall.setPhoneText("4000000000");
                                            }
                                        } else {
                                        	cancelReceiverOrder();
                                        }
                                    }

									@Override
									public void cancel(String data) {
									}
                                });
                                mDlgCancelReceive.show();
                            }
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // Errors and exceptions are shown as a toast with the text passed in.
                            ToastUtils.showTextToast(mContext, error);
                        }

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(mContext, exception);
						}
                    }, new Wallet());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * 取消接单
	 */
	private void cancelReceiverOrder() {
		// Captures the order now, so the success callback removes the order that was cancelled
		// even if another row is tapped before the reply.
		final Order cancelOrder = order;
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			// The cancel reason is always sent as an empty string.
			data.put("orderid", order.id);
			data.put("reason", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_CANCEL,
					data, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							if (obj != null) {
								// mDlgCancelReceive is set here because both cancel paths create
								// it before this method can run; a null result leaves the dialog
								// open and the row in place.
								mDlgCancelReceive.dismiss();
								ToastUtils.showTextToast(mContext,"取消接单成功");
								// Removes the row of the cancelled order.
								mDatas.remove(cancelOrder);
						        notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							// A reply without an object still closes the cancel dialog after
							// showing any message.
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
							mDlgCancelReceive.dismiss();
						}

						@Override
						public void onFailure(String error) {
							mDlgCancelReceive.dismiss();
							ToastUtils.showTextToast(mContext, error);
						}

						@Override
						public void onException(String exception) {
							mDlgCancelReceive.dismiss();
							ToastUtils.showTextToast(mContext, exception);
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Tells the server a cleaning has started by posting to GOODS_SHIPPER_PICKUP, with the same
     * fields as the driver and queue confirmations; on success it sets the captured order's stat
     * to "4" and redraws, so the row switches to the 完成打扫 button.
     */
    private void HomeServiceBeginConfirm(String orderid) {
        final Order pickupOrder = order;
        try {
        	// picktime is the device's local time to the minute, a 16-character yyyy-MM-dd HH:mm
        	// string.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        	String takeOrderTime = sdf.format(new Date());
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("orderid", orderid);
            dataMap.put("lng", TGApplication.getInstance().getLongitude());
            dataMap.put("lat", TGApplication.getInstance().getLatitude());
            dataMap.put("picktime", takeOrderTime);
            // estimate is always sent as an empty string.
            dataMap.put("estimate", "");

            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, dataMap,
                    new SimpleResultListener<GoodsInit>() {
                        @Override
                        public void onSuccess(GoodsInit obj) {
                            // stat is a string field, so the next bind parses "4" back into the
                            // in-progress status that picks the row's buttons.
                            pickupOrder.stat = "4";
                            ToastUtils.showTextToast(mContext, "确认打扫成功");
                            notifyDataSetChanged();
                        }

                        // A reply without a parsed object shows msg in a one-button dialog that
                        // only closes itself; the order keeps its stat.
                        @Override
                        public void onSuccess(int code, String msg) {
                            if (mLoadErrorInfoDlg == null)
                                mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                            mLoadErrorInfoDlg.init(msg);
                            mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                                @Override
                                public void dialog(Bundle bundle) {
                                    mLoadErrorInfoDlg.dismiss();
                                }

								@Override
								public void cancel(String data) {
									
								}
                            });
                            mLoadErrorInfoDlg.show();
                        }

                        @Override
						public void onFailure(String error) {
                        }

						@Override
						public void onException(String exception) {
						}
                    }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    		    
    /**
     * Same pickup request as HomeServiceBeginConfirm for a driver order; success moves the row to
     * stat 4, where it shows 确认送达.
     */
    private void DriverPickupConfirm(String orderid) {
        final Order pickupOrder = order;
        try {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        	String takeOrderTime = sdf.format(new Date());
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("orderid", orderid);
            dataMap.put("lng", TGApplication.getInstance().getLongitude());
            dataMap.put("lat", TGApplication.getInstance().getLatitude());
            dataMap.put("picktime", takeOrderTime);
            dataMap.put("estimate", "");

            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, dataMap,
                    new SimpleResultListener<GoodsInit>() {
                        @Override
                        public void onSuccess(GoodsInit obj) {
                            pickupOrder.stat = "4";
                            ToastUtils.showTextToast(mContext, "确认接客成功");
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            if (mLoadErrorInfoDlg == null)
                                mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                            mLoadErrorInfoDlg.init(msg);
                            mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                                @Override
                                public void dialog(Bundle bundle) {
                                    mLoadErrorInfoDlg.dismiss();
                                }

								@Override
								public void cancel(String data) {
									
								}
                            });
                            mLoadErrorInfoDlg.show();
                        }

                        @Override
						public void onFailure(String error) {
                        }

						@Override
						public void onException(String exception) {
						}
                    }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

	/**
	 * Same pickup request for a queue order; success sets stat to "4", so the row then offers
	 * 完成排队.
	 */
	private void PaiDuiConfirm(String orderid) {
        final Order pickupOrder = order;
        try {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        	String takeOrderTime = sdf.format(new Date());
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("orderid", orderid);
            dataMap.put("lng", TGApplication.getInstance().getLongitude());
            dataMap.put("lat", TGApplication.getInstance().getLatitude());
            dataMap.put("picktime", takeOrderTime);
            
            dataMap.put("estimate", "");

            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, dataMap,
                    new SimpleResultListener<GoodsInit>() {
                        @Override
                        public void onSuccess(GoodsInit obj) {
                            pickupOrder.stat = "4";
                            ToastUtils.showTextToast(mContext, "确认排队成功");
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            if (mLoadErrorInfoDlg == null)
                                mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                            mLoadErrorInfoDlg.init(msg);
                            mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                                @Override
                                public void dialog(Bundle bundle) {
                                    mLoadErrorInfoDlg.dismiss();
                                }

								@Override
								public void cancel(String data) {
									
								}
                            });
                            mLoadErrorInfoDlg.show();
                        }

                        @Override
						public void onFailure(String error) {
                        }

						@Override
						public void onException(String exception) {
						}
                    }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
	 * 完成打扫
	 */
	private void confirmHomeServiceFinish() {
		// Captured before the guard so the callback removes the order that was tapped, whatever
		// the order field holds by then.
		final Order sendOrder = order;
		// Only one finish or delivery request may be in flight; each of the four callbacks clears
		// the flag.
		if (!isConfirmingByOrder) {
			isConfirmingByOrder = true;
		} else {
			return;
		}
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			data.put("orderid", order.id);
			// sendtime includes seconds, unlike the minute-only picktime of the pickup requests.
			data.put("sendtime", sdf.format(new Date()));
			data.put("lng", TGApplication.getInstance().getLongitude());
			data.put("lat", TGApplication.getInstance().getLatitude());
			// Posts to GOODS_SHIPPER_SENDING, the endpoint confirmSendBuyOrder also uses; a
			// non-null result removes the order's row from the list.
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_SENDING,
					data, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							isConfirmingByOrder = false;
							if (obj != null) {
								ToastUtils.showTextToast(mContext,"确认完成打扫成功");
								mDatas.remove(sendOrder);
						        notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							isConfirmingByOrder = false;
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						// Failures and exceptions show the generic server_http_error text rather
						// than the error string passed in.
						@Override
						public void onFailure(String error) {
							isConfirmingByOrder = false;
							ToastUtils.showTextToast(mContext, mContext.getResources()
									.getString(R.string.server_http_error));
						}

						@Override
						public void onException(String exception) {
							isConfirmingByOrder = false;
							ToastUtils.showTextToast(mContext, mContext.getResources()
									.getString(R.string.server_http_error));
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认送达
	 */
	private void confirmSendBuyOrder() {
		// Same request and guard as confirmHomeServiceFinish with a different success toast; it
		// serves buy orders after the confirm dialog and driver orders directly.
		final Order sendOrder = order;
		if (!isConfirmingByOrder) {
			isConfirmingByOrder = true;
		} else {
			return;
		}
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			data.put("orderid", order.id);
			data.put("sendtime", sdf.format(new Date()));
			data.put("lng", TGApplication.getInstance().getLongitude());
			data.put("lat", TGApplication.getInstance().getLatitude());
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_SENDING,
					data, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							isConfirmingByOrder = false;
							if (obj != null) {
								ToastUtils.showTextToast(mContext,"确认送达成功");
								mDatas.remove(sendOrder);
						        notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							isConfirmingByOrder = false;
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String error) {
							isConfirmingByOrder = false;
							ToastUtils.showTextToast(mContext, mContext.getResources()
									.getString(R.string.server_http_error));
						}

						@Override
						public void onException(String exception) {
							isConfirmingByOrder = false;
							ToastUtils.showTextToast(mContext, mContext.getResources()
									.getString(R.string.server_http_error));
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Builds the same cancel dialog as loadWallet but with no request beforehand and no amounts,
     * for queue and express orders; the confirm button leads either to a support call or to
     * cancelReceiverOrder, which posts the cancel and removes the row.
     */
    private void cancelPaiDuiReceiverOrder() {
		int user_level = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
		int leave_cancel_time = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);
		
        if (mDlgCancelReceive == null)
            mDlgCancelReceive = new OrderInfoDialog(mContext);
        // Level 0 takes precedence over the count: level 0 with 3 cancels left still gets the
        // call-support text and the 联系客服 button.
        if (user_level == 0) {
            mDlgCancelReceive.init("取消接单", "您当前为普通捎货人，请联系客服取消订单");
        } else {
            if (leave_cancel_time == 0) {
                mDlgCancelReceive.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
            } else {
                mDlgCancelReceive.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");
            }
        }
       
        if (leave_cancel_time == 0 || user_level == 0){
        	mDlgCancelReceive.setButtonText("我知道了", "联系客服");
        } else {
        	mDlgCancelReceive.setButtonText("我知道了", "取消接单(剩" + leave_cancel_time + "次)");
        }
        mDlgCancelReceive.setOnDialogListener(new OnDialogListener() {
            @Override
            public void dialog(Bundle bundle) {
                if (user_level == 0 || leave_cancel_time == 0) {
                    MainActivity activity = (MainActivity) mContext;
                    if (activity.mDlgCall != null) {
                    	// On this path the cancel dialog is dismissed before the call dialog
                    	// opens.
                    	mDlgCancelReceive.dismiss();
                        activity.mDlgCall.show();
                        activity.mDlgCall.setPhoneText("4000000000");
                    }
                } else {
                	cancelReceiverOrder();
                }
            }

			@Override
			public void cancel(String data) {
			}
        });
        mDlgCancelReceive.show();
	}
	
	public void StopVoice() {
	}
	
	/**
	 * Styles the main action with the focused background and white text.
	 */
	private void setFirstButton(TextView btn) {
		btn.setBackgroundResource(R.drawable.order_item_operation_btn_focused);
		btn.setTextColor(mContext.getResources().getColor(R.color.white));
	}
	
	/**
	 * Styles the secondary action with the normal background and black text; every caller passes
	 * the 取消接单 button.
	 */
	private void setSecondButton(TextView btn) {
		btn.setBackgroundResource(R.drawable.order_item_operation_btn_normal);
		btn.setTextColor(mContext.getResources().getColor(R.color.black));
	}
	
	/**
	 * Returns 1 when bit pos of val is set and 0 otherwise. Example: val 6 (binary 110) with pos 1
	 * masks with 2 and gives 1, with pos 0 masks with 1 and gives 0. Java uses only the low five
	 * bits of an int shift count, so pos 33 acts as pos 1.
	 */
	private static int calBitValInPos(int val, int pos) {
        int tmp = (val & (1 << pos));
        return (tmp != 0) ? 1 : 0;
    }

}

/*
 * Renders a list of BangBanOrder rows in four layouts and runs the action behind each row's
 * buttons. getItemViewType maps order.kind to a layout. getView inflates or recycles that layout,
 * fills in the text, and picks which of four buttons to show and how to label them, based on
 * order.stat, order.type, order.rank and whether the saved "goods_uid" matches order.uid or
 * order.shipping_uid. All buttons share OperationListener, which records the clicked row in
 * mIntOrderPosition and the order field and then branches on the button's text. The request
 * helpers read those two fields when a response arrives, update or remove that row in mDatas, and
 * call notifyDataSetChanged.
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
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.BangBanOrder;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.LatLngBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.me.MyBangBanOrderActivity;
import com.daldanex.ui.activity.me.MyLookupShipperPositionActivity;
import com.daldanex.ui.activity.order.ExpressPickupOrderActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.order.PaiDuiFinishActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.BangBanDropDownMenuHolder;
import com.daldanex.widget.OneButtonInfoDialog;
import com.daldanex.widget.OrderInfoDialog;
import com.daldanex.widget.OrderPingjiaDialog;
import com.daldanex.widget.PlayVoiceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的跑腿订单列表适配器.
 */
public class BangBanOrderAdapter extends Common2Adapter<BangBanOrder> {
	
	/**
	 * Holds the order most recently clicked in OperationListener. The dialog
	 * listeners and request helpers read order.id and order.stat from this field when they run,
	 * not when the button was pressed. getView binds rows through a local variable and leaves
	 * this field alone.
	 */
	private BangBanOrder order;
	/**
	 * Dialogs are created on first use and then reused. Each use calls init, setButtonText and
	 * setOnDialogListener again, so the text and listener left by an earlier order are replaced
	 * before show.
	 */
	private OrderInfoDialog mDlgCancelOrder;
	/**
	 * Row index of the last clicked button. OperationListener writes it, and the request callbacks
	 * read it to find the row to change. Because it is static, it is one value shared by every
	 * instance of this adapter, not one per list.
	 */
	private static int mIntOrderPosition = 0;
	private OrderInfoDialog mDlgCancelReceive;
	private OrderInfoDialog mDlgConfirmOrder;
	private OrderInfoDialog mDlgDeleteOrder;
	private OneButtonInfoDialog mLoadErrorInfoDlg;
	/**
	 * Set from order.stat of the row getView is binding, and read by that same call to choose the
	 * buttons. Afterwards it holds the status of the last bound row.
	 */
	private int mOrderStatus;
	/**
	 * Re-read from the "goods_uid" preference on every bind. OperationListener's cancel branch
	 * compares it with order.uid, so getView must have run at least once before a click, which any
	 * visible row ensures.
	 */
	private String mCurrentUID;
	private int mOrderType;
	private OrderPingjiaDialog pingjiaDialog;
	
	/**
	 * When true, the list shows orders of every status, so an order that is delivered, confirmed
	 * or cancelled stays in place with its new stat. When false, the callbacks of cancelOrder,
	 * confirmCheckSign and ConfirmDriverArrived remove the row instead.
	 */
	private boolean mAdapterContainsAllStatus = true;
	
	/**
	 * The flag is read only inside request success callbacks, so a change affects the next
	 * successful response, not rows already drawn.
	 */
	public void setAdapterContainsAllStatus(boolean isAllStatus) {
		mAdapterContainsAllStatus = isAllStatus;
	}
	
	public BangBanOrderAdapter(Context context, List<BangBanOrder> datas) {
		super(context, datas);
	}	

	/**
	 * The id is the position itself, so ids of later rows shift down by one when a row is removed
	 * from mDatas.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must equal the number of distinct values getItemViewType can return (0 to 3). ListView
	 * recycles a row only into a slot of the same type, which is what lets getView cast the tag to
	 * the matching holder class.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	
	/** The Constant VIEW_TYPE_PAIDUI. */
	private final static int VIEW_TYPE_PAIDUI = 0;
	
	/** The Constant VIEW_TYPE_EXPRESS. */
	private final static int VIEW_TYPE_EXPRESS = 1;
	
	/** The Constant VIEW_TYPE_DRIVER. */
	private final static int VIEW_TYPE_DRIVER = 2;
	
	/** The Constant VIEW_TYPE_JIAZHENG. */
	private final static int  VIEW_TYPE_JIAZHENG = 3;
	
	private final static int ORDER_TYPE_JI = 1;
	private final static int ORDER_TYPE_SHOU = 2;
	private final static int ORDER_TYPE_DAI = 8;
	private final static int ORDER_TYPE_SHAO = 4;
	
	/**
	 * Maps order.kind to a layout: 10 to VIEW_TYPE_PAIDUI, 11 to EXPRESS, 12 to DRIVER, 13 to
	 * JIAZHENG. Any other kind keeps the initial 0 and is drawn with the PAIDUI layout; for
	 * example, kind 14 returns 0.
	 */
	@Override
	public int getItemViewType(int position) {
		int itemType = 0;
		BangBanOrder order = getItem(position);
		if (order.kind == 11) {
			itemType = VIEW_TYPE_EXPRESS;
		} else if (order.kind == 10) {
			itemType = VIEW_TYPE_PAIDUI;
		} else if (order.kind == 12) {
			itemType = VIEW_TYPE_DRIVER;
		} else if (order.kind == 13) {
			itemType = VIEW_TYPE_JIAZHENG;
		}
		return itemType;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only the holder matching this row's view type is assigned below; the other three stay
		// null and are never touched.
		BangBanOrder order = null;
		PaiDuiViewHolder paidui_view_holder = null;
		ExpressViewHolder express_view_holder = null;
		DriverViewHolder driver_view_holder = null;
		JiaZhengViewHolder jiazheng_view_holder = null;
		
		// Computed once and used by all three switches below, so the inflate, recycle and bind
		// paths agree on the holder class.
		int intItemViewType = getItemViewType(position);
		if(convertView == null){
			switch (intItemViewType) {
			case VIEW_TYPE_PAIDUI:
				// Inflating with a null root means the layout's root layout params are not
				// resolved against parent. ViewUtils.inject then fills the holder fields from
				// their @ViewInject ids in this layout.
				convertView = mInflater.inflate(R.layout.my_order_main_item_paidui, null);
				paidui_view_holder = new PaiDuiViewHolder();
				// The row root is the only view given a tag. Both the recycle path below and
				// getViewHolder read the holder back from it.
				convertView.setTag(paidui_view_holder);
				ViewUtils.inject(paidui_view_holder,convertView);
				break;
			case VIEW_TYPE_DRIVER:
				convertView = mInflater.inflate(R.layout.my_order_main_item_driver, null);
				driver_view_holder = new DriverViewHolder();
				convertView.setTag(driver_view_holder);
				ViewUtils.inject(driver_view_holder,convertView);				
				break;
			case VIEW_TYPE_EXPRESS:
				convertView = mInflater.inflate(R.layout.my_order_main_item_express, null);
				express_view_holder = new ExpressViewHolder();
				convertView.setTag(express_view_holder);
				ViewUtils.inject(express_view_holder,convertView);
				
				break;
			case VIEW_TYPE_JIAZHENG:
				convertView = mInflater.inflate(R.layout.my_order_main_item_home_service, null);
				jiazheng_view_holder = new JiaZhengViewHolder();
				convertView.setTag(jiazheng_view_holder);
				ViewUtils.inject(jiazheng_view_holder,convertView);
				
				break;
			default:
				break;
			}
		}else{
			// A recycled view comes from a row of the same view type, so the cast matches the
			// holder class stored when that view was inflated.
			switch (intItemViewType) {
			case VIEW_TYPE_PAIDUI:
				paidui_view_holder = (PaiDuiViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_DRIVER:
				driver_view_holder = (DriverViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_EXPRESS:
				express_view_holder = (ExpressViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_JIAZHENG:
				jiazheng_view_holder = (JiaZhengViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		// Each case binds one layout the same way: record the position in the holder, parse type
		// and stat, set the header texts, reset the buttons and then show those for the status and
		// the viewer's role, and attach OperationListener.
		switch (intItemViewType) {
		case VIEW_TYPE_PAIDUI:
			// OperationListener reads this index back through the tag, so it must be refreshed on
			// every bind; a recycled view would otherwise report the row it showed before.
			paidui_view_holder.position = position;
			order = mDatas.get(position);
			// order.type and order.stat are strings. Integer.valueOf throws NumberFormatException
			// if either is null or not a whole number, which aborts the bind of this row.
			int order_type = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			// Type ORDER_TYPE_SHAO (4) shows the order_shao badge. Any other type hides it with
			// INVISIBLE, which keeps its space in the layout.
			if(order_type == ORDER_TYPE_SHAO){
				paidui_view_holder.iv_order_translate_state.setVisibility(View.VISIBLE);
				paidui_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
			}else{
				paidui_view_holder.iv_order_translate_state.setVisibility(View.INVISIBLE);
			}
			
			paidui_view_holder.tv_order_number.setText("订单号: "+Utils.orderNumberFromat(order.id));
			// Status 1 clears the description. Statuses 3 and 4 show order.shipper and
			// order.phone, or, for type 4, the queue address and queue time. Statuses 2, 5, 6 and
			// 7 read a text table. Any other status leaves the description unset.
			int order_stat = Integer.valueOf(order.stat);
			if(order_stat == 1){
				paidui_view_holder.tv_order_desc.setText("");
			}else if(order_stat == 3){
				if(order_type != ORDER_TYPE_SHAO){
					paidui_view_holder.tv_order_desc.setText(order.shipper+"("+order.phone+")"+ "正在飞奔途中");
				}else{
					paidui_view_holder.tv_order_desc.setText("排队地址:"+order.queue_address);
				}
				
			}else if(order_stat == 4){
				if(order_type != ORDER_TYPE_SHAO){
					paidui_view_holder.tv_order_desc.setText(order.shipper+"("+order.phone+")"+ "正在排队");
				}else{
					// Needs queue_start_time to have at least 16 characters and queue_end_time at
					// least 16. Shorter values throw StringIndexOutOfBoundsException. The end time
					// shows only characters 11 to 15.
					paidui_view_holder.tv_order_desc.setText("排队时间:"+order.queue_start_time.substring(0,16)+"-"+order.queue_end_time.substring(11,16));
				}
			}else if(order_stat == 2 || 
					order_stat == 5 ||
					order_stat == 6 ||
					order_stat == 7) {
				// The owner (saved uid equal to order.uid) gets PAIDUI_ORDER_STATUS_INFOS and
				// anyone else gets the _SHIPPER table. Both are indexed directly by status: for
				// stat 5 the owner sees element 5, so each table needs at least eight entries.
				if(mCurrentUID.equals(order.uid)){
					paidui_view_holder.tv_order_desc.setText(BangBanDropDownMenuHolder.PAIDUI_ORDER_STATUS_INFOS[order_stat]);
				}else{
					paidui_view_holder.tv_order_desc.setText(BangBanDropDownMenuHolder.PAIDUI_ORDER_STATUS_INFOS_SHIPPER[order_stat]);
				}
			}
			// ORDER_STATUS is indexed by the raw status for every row, so stat must be a valid
			// index into it or this line throws ArrayIndexOutOfBoundsException.
			paidui_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[order_stat]);
			// Drops the last three characters of order.time, so a 19-character value keeps its
			// first 16. A value shorter than three characters makes the end index negative and
			// throws StringIndexOutOfBoundsException.
			paidui_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length() - 3));
			paidui_view_holder.tv_bangban_type.setText(order.service_type);
			paidui_view_holder.tv_bangban_type.setVisibility(View.VISIBLE);
			
			//----------------------------处理按钮显示
			paidui_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			// Recycled rows keep the visibility and text of the row they showed before. So the bar
			// is shown and all four buttons are hidden first, and the status cases then turn on
			// only what this order needs.
			paidui_view_holder.btn_first.setVisibility(View.GONE);
			paidui_view_holder.btn_second.setVisibility(View.GONE);
			paidui_view_holder.btn_third.setVisibility(View.GONE);
			paidui_view_holder.btn_fourth.setVisibility(View.GONE);
			
			// Role decides the buttons. The owner matches order.uid; in statuses 3 and 4 the
			// viewer who took the order matches order.shipping_uid. In statuses 1, 5, 6 and 7 any
			// other viewer gets a hidden button bar. In status 2 they see the bar with no buttons
			// in it.
			if(mOrderStatus == 1){
				if(mCurrentUID.equals(order.uid)){
					paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_third.setText("去支付");
					paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_fourth.setText("取消订单");
					// setFirstButton gives the focused drawable with white text; setSecondButton
					// gives the normal drawable with black text. The two calls style different
					// buttons, so their order does not matter. The label set here is what
					// OperationListener matches on.
					setSecondButton(paidui_view_holder.btn_fourth);
					setFirstButton(paidui_view_holder.btn_third);
				}else{
					paidui_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			}else if(mOrderStatus == 2){
				if(mCurrentUID.equals(order.uid)){
					paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_fourth.setText("取消订单");
					setSecondButton(paidui_view_holder.btn_fourth);
				}
			}else if(mOrderStatus == 3){
				// In status 3 the viewer matching shipping_uid gets 确认排队 and 取消接单. Any other
				// viewer, including the owner, gets 联系捎货人 and 取消订单.
				if(mCurrentUID.equals(order.shipping_uid)){
					paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_third.setText("确认排队");
					paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_fourth.setText("取消接单");
					setFirstButton(paidui_view_holder.btn_third);
					setSecondButton(paidui_view_holder.btn_fourth);
				}else{
					paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_third.setText("联系捎货人");
					paidui_view_holder.btn_fourth.setText("取消订单");
					setFirstButton(paidui_view_holder.btn_third);
					setSecondButton(paidui_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 4) {
				if(mCurrentUID.equals(order.shipping_uid)){
					paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_fourth.setText("完成排队");
					setFirstButton(paidui_view_holder.btn_fourth);
				}else{
					paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_third.setText("查看捎货人位置");
					paidui_view_holder.btn_fourth.setText("联系捎货人");
					setFirstButton(paidui_view_holder.btn_third);
					setSecondButton(paidui_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 5) {
				if(mCurrentUID.equals(order.uid)){
					paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_third.setText("确认签收");
					paidui_view_holder.btn_fourth.setText("投诉");
					setFirstButton(paidui_view_holder.btn_third);
					setSecondButton(paidui_view_holder.btn_fourth);
				}else{
					paidui_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 6) {
				if(mCurrentUID.equals(order.uid)){
					// rank 0 adds the 评价 button at btn_second and moves 再次下单 to btn_first. Any
					// other rank leaves out 评价. CommitPingJia sets rank to 1 on success, so the
					// next bind drops that button.
					if(order.rank==0){
						paidui_view_holder.btn_first.setVisibility(View.VISIBLE);
						paidui_view_holder.btn_second.setVisibility(View.VISIBLE);
						paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
						paidui_view_holder.btn_first.setText("再次下单");
						paidui_view_holder.btn_second.setText("评价");
						paidui_view_holder.btn_third.setText("投诉");
						paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						paidui_view_holder.btn_fourth.setText("删除");
						setSecondButton(paidui_view_holder.btn_fourth);
						setFirstButton(paidui_view_holder.btn_first);
						setSecondButton(paidui_view_holder.btn_second);
						setSecondButton(paidui_view_holder.btn_third);	
					}else{
						paidui_view_holder.btn_second.setVisibility(View.VISIBLE);
						paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
						paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						paidui_view_holder.btn_second.setText("再次下单");
						paidui_view_holder.btn_third.setText("投诉");
						paidui_view_holder.btn_fourth.setText("删除");
						setFirstButton(paidui_view_holder.btn_second);
						setSecondButton(paidui_view_holder.btn_third);
						setSecondButton(paidui_view_holder.btn_fourth);					
					}
				}else{
					paidui_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 7){
				if(mCurrentUID.equals(order.uid)){
					paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_third.setText("再次下单");
					paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					paidui_view_holder.btn_fourth.setText("删除");
					setSecondButton(paidui_view_holder.btn_fourth);
					setFirstButton(paidui_view_holder.btn_third);
				}else{
					paidui_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			}
			
			//----------------------添加按钮点击事件监听
			paidui_view_holder.btn_first.setOnClickListener(OperationListener);
			// All four buttons get the same listener on every bind, hidden ones included. The
			// listener holds no row data and finds the row through the holder tag when clicked.
			paidui_view_holder.btn_second.setOnClickListener(OperationListener);
			paidui_view_holder.btn_third.setOnClickListener(OperationListener);
			paidui_view_holder.btn_fourth.setOnClickListener(OperationListener);
			
			break;
		case VIEW_TYPE_DRIVER:
			// Follows the queue branch with these differences: for type 4 the description shows
			// queue_address as a start point, the service name can be replaced by a voice player,
			// and status 1 shows no buttons.
			driver_view_holder.position = position;
			order = mDatas.get(position);
			int order_type2 = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			if(order_type2 == ORDER_TYPE_SHAO){
				driver_view_holder.iv_order_translate_state.setVisibility(View.VISIBLE);
				driver_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
			}else{
				driver_view_holder.iv_order_translate_state.setVisibility(View.INVISIBLE);
			}
			
			driver_view_holder.tv_order_number.setText("订单号: "+Utils.orderNumberFromat(order.id));
			int order_stat2 = Integer.valueOf(order.stat);
			if(order_stat2 == 1){
				driver_view_holder.tv_order_desc.setText("");
			}else if(order_stat2 == 3){
				if(order_type2 != ORDER_TYPE_SHAO){
					driver_view_holder.tv_order_desc.setText(order.shipper+"("+order.phone+")"+ "正在飞奔途中");
				}else{
					// TextUtils.isEmpty skips null and empty addresses and leaves the description
					// unset. replaceAll takes a regex, so the pipe is escaped; "A|B|C" becomes
					// "ABC".
					if(!TextUtils.isEmpty(order.queue_address)){
						String address = order.queue_address.replaceAll("\\|","");
						driver_view_holder.tv_order_desc.setText("起始地:  "+address);
					}
				}
			}else if(order_stat2 == 4){
				if(order_type2 != ORDER_TYPE_SHAO){
					driver_view_holder.tv_order_desc.setText(order.shipper+"("+order.phone+")"+ "正在服务中");
				}else{
					if(!TextUtils.isEmpty(order.queue_address)){
						String address = order.queue_address.replaceAll("\\|","");
						driver_view_holder.tv_order_desc.setText("起始地:  "+address);
					}
				}
			}else if(order_stat2 == 2 || 
					order_stat2 == 5 ||
					order_stat2 == 6 ||
					order_stat2 == 7) {
				if(mCurrentUID.equals(order.uid)){
					driver_view_holder.tv_order_desc.setText(BangBanDropDownMenuHolder.DRIVER_ORDER_STATUS_INFOS[order_stat2]);
				}else{
					driver_view_holder.tv_order_desc.setText(BangBanDropDownMenuHolder.DRIVER_ORDER_STATUS_INFOS_SHIPPER[order_stat2]);
				}
			}
			
			driver_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[order_stat2]);
			driver_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length() - 3));
			
			// The voice player replaces the service_type text only when voice is non-empty and
			// voice_duration is above 0. The cast requires mContext to be an Activity, or it
			// throws ClassCastException.
			if(!TextUtils.isEmpty(order.voice) && order.voice_duration > 0){
				driver_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				driver_view_holder.tv_driver_order_item_name.setVisibility(View.GONE);
				driver_view_holder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity) mContext);
			}else{
				driver_view_holder.play_voice_view.setVisibility(View.GONE);
				driver_view_holder.tv_driver_order_item_name.setVisibility(View.VISIBLE);
				driver_view_holder.tv_driver_order_item_name.setText(order.service_type);
			}
			
			//----------------------------处理按钮显示
			driver_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			driver_view_holder.btn_first.setVisibility(View.GONE);
			driver_view_holder.btn_second.setVisibility(View.GONE);
			driver_view_holder.btn_third.setVisibility(View.GONE);
			driver_view_holder.btn_fourth.setVisibility(View.GONE);
			
			// There is no status 1 case here, so a status-1 driver row keeps all four buttons
			// hidden inside a visible bar.
			if(mOrderStatus == 2){
				if(mCurrentUID.equals(order.uid)){
					driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					driver_view_holder.btn_fourth.setText("取消订单");
					setSecondButton(driver_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 3) {
				if(mCurrentUID.equals(order.shipping_uid)){
					driver_view_holder.btn_third.setVisibility(View.VISIBLE);
					driver_view_holder.btn_third.setText("确认接客");
					driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					driver_view_holder.btn_fourth.setText("取消接单");
					setFirstButton(driver_view_holder.btn_third);
					setSecondButton(driver_view_holder.btn_fourth);
				}else{
					// A viewer other than the one who took the order gets three buttons in status
					// 3: location, contact and cancel. Their texts are the keys OperationListener
					// uses to open the position screen, the call dialog and the cancel dialog.
					driver_view_holder.btn_second.setVisibility(View.VISIBLE);
					driver_view_holder.btn_third.setVisibility(View.VISIBLE);
					driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					driver_view_holder.btn_second.setText("查看代驾员位置");
					driver_view_holder.btn_third.setText("联系代驾员");
					driver_view_holder.btn_fourth.setText("取消订单");
					setFirstButton(driver_view_holder.btn_third);
					setSecondButton(driver_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 4) {
				if(mCurrentUID.equals(order.shipping_uid)){
					driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					driver_view_holder.btn_fourth.setText("确认送达");
					setFirstButton(driver_view_holder.btn_fourth);
				}else{
					driver_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 5) {
				if(mCurrentUID.equals(order.uid)){
					driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					driver_view_holder.btn_third.setVisibility(View.VISIBLE);
					driver_view_holder.btn_third.setText("确认完成");
					driver_view_holder.btn_fourth.setText("投诉");
					setFirstButton(driver_view_holder.btn_third);
					setSecondButton(driver_view_holder.btn_fourth);
				}else{
					driver_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 6) {
				if(mCurrentUID.equals(order.uid)){
					if(order.rank==0){
						driver_view_holder.btn_first.setVisibility(View.VISIBLE);
						driver_view_holder.btn_second.setVisibility(View.VISIBLE);
						driver_view_holder.btn_third.setVisibility(View.VISIBLE);
						driver_view_holder.btn_first.setText("再次下单");
						driver_view_holder.btn_second.setText("评价");
						driver_view_holder.btn_third.setText("投诉");
						driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						driver_view_holder.btn_fourth.setText("删除");
						setSecondButton(driver_view_holder.btn_fourth);
						setFirstButton(driver_view_holder.btn_first);
						setSecondButton(driver_view_holder.btn_second);
						setSecondButton(driver_view_holder.btn_third);	
					}else{
						driver_view_holder.btn_second.setVisibility(View.VISIBLE);
						driver_view_holder.btn_third.setVisibility(View.VISIBLE);
						driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						driver_view_holder.btn_second.setText("再次下单");
						driver_view_holder.btn_third.setText("投诉");
						driver_view_holder.btn_fourth.setText("删除");
						setFirstButton(driver_view_holder.btn_second);
						setSecondButton(driver_view_holder.btn_third);
						setSecondButton(driver_view_holder.btn_fourth);					
					}
				}else{
					driver_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 7){
				if(mCurrentUID.equals(order.uid)){
					driver_view_holder.btn_third.setVisibility(View.VISIBLE);
					driver_view_holder.btn_third.setText("再次下单");
					driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					driver_view_holder.btn_fourth.setText("删除");
					setSecondButton(driver_view_holder.btn_fourth);
					setFirstButton(driver_view_holder.btn_third);
				}else{
					driver_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			}
			
			//----------------------添加按钮点击事件监听
			driver_view_holder.btn_first.setOnClickListener(OperationListener);
			driver_view_holder.btn_second.setOnClickListener(OperationListener);
			driver_view_holder.btn_third.setOnClickListener(OperationListener);
			driver_view_holder.btn_fourth.setOnClickListener(OperationListener);
			
			break;
		case VIEW_TYPE_EXPRESS:
			// Express rows follow the driver flow, except that for type 4 in status 3 the
			// description shows sender_address, and the taker's status-3 action reads 确认取件.
			express_view_holder.position = position;
			order = mDatas.get(position);
			int order_type1 = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			if(order_type1 == ORDER_TYPE_SHAO){
				express_view_holder.iv_order_translate_state.setVisibility(View.VISIBLE);
				express_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
			}else{
				express_view_holder.iv_order_translate_state.setVisibility(View.INVISIBLE);
			}
			
			express_view_holder.tv_order_number.setText("订单号: "+Utils.orderNumberFromat(order.id));
			int order_stat1 = Integer.valueOf(order.stat);
			if(order_stat1 == 1){
				express_view_holder.tv_order_desc.setText("");
			}else if(order_stat1 == 3){
				if(order_type1 != ORDER_TYPE_SHAO){
					express_view_holder.tv_order_desc.setText(order.shipper+"("+order.phone+")"+ "正在飞奔途中");
				}else{
					// A null or empty sender_address leaves the description unset; otherwise pipes
					// are stripped as in the driver branch.
					if(!TextUtils.isEmpty(order.sender_address)){
						String address = order.sender_address.replaceAll("\\|","");
						express_view_holder.tv_order_desc.setText(address);
					}
				}
			}else if(order_stat1 != 4 && (order_stat1 == 2 || 
					order_stat1 == 5 ||
					order_stat1 == 6 ||
					order_stat1 == 7)) {
				// Status 4 matches none of these values, so in this layout the description is not
				// set for a status-4 row.
				if(mCurrentUID.equals(order.uid)){
					express_view_holder.tv_order_desc.setText(BangBanDropDownMenuHolder.EXPRESS_ORDER_STATUS_INFOS[order_stat1]);
				}else{
					express_view_holder.tv_order_desc.setText(BangBanDropDownMenuHolder.EXPRESS_ORDER_STATUS_INFOS_SHIPPER[order_stat1]);
				}
			}
			
			express_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[order_stat1]);
			express_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length() - 3));
			
			if(!TextUtils.isEmpty(order.voice) && order.voice_duration > 0){
				express_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				express_view_holder.tv_express_order_item_name.setVisibility(View.GONE);
				express_view_holder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity) mContext);
			}else{
				express_view_holder.play_voice_view.setVisibility(View.GONE);
				express_view_holder.tv_express_order_item_name.setVisibility(View.VISIBLE);
				express_view_holder.tv_express_order_item_name.setText(order.service_type);
			}
			
			//----------------------------处理按钮显示
			express_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			express_view_holder.btn_first.setVisibility(View.GONE);
			express_view_holder.btn_second.setVisibility(View.GONE);
			express_view_holder.btn_third.setVisibility(View.GONE);
			express_view_holder.btn_fourth.setVisibility(View.GONE);
			
			// Status 1 has no case, and the status 4 check sets nothing, so both keep the bar
			// visible with every button hidden.
			if(mOrderStatus == 2){
				if(mCurrentUID.equals(order.uid)){
					express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					express_view_holder.btn_fourth.setText("取消订单");
					setSecondButton(express_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 3) {
				if(mCurrentUID.equals(order.shipping_uid)){
					express_view_holder.btn_third.setVisibility(View.VISIBLE);
					express_view_holder.btn_third.setText("确认取件");
					express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					express_view_holder.btn_fourth.setText("取消接单");
					setFirstButton(express_view_holder.btn_third);
					setSecondButton(express_view_holder.btn_fourth);
				}else{
					express_view_holder.btn_second.setVisibility(View.VISIBLE);
					express_view_holder.btn_third.setVisibility(View.VISIBLE);
					express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					express_view_holder.btn_second.setText("查看捎货人位置");
					express_view_holder.btn_third.setText("联系捎货人");
					express_view_holder.btn_fourth.setText("取消订单");
					setFirstButton(express_view_holder.btn_third);
					setSecondButton(express_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 4) {
				if(mCurrentUID.equals(order.shipping_uid)){
				}
			} else if (mOrderStatus == 5) {
				if(mCurrentUID.equals(order.uid)){
					express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					express_view_holder.btn_third.setVisibility(View.VISIBLE);
					express_view_holder.btn_third.setText("确认完成");
					express_view_holder.btn_fourth.setText("投诉");
					setFirstButton(express_view_holder.btn_third);
					setSecondButton(express_view_holder.btn_fourth);
				}else{
					express_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 6) {
				if(mCurrentUID.equals(order.uid)){
					if(order.rank==0){
						express_view_holder.btn_first.setVisibility(View.VISIBLE);
						express_view_holder.btn_second.setVisibility(View.VISIBLE);
						express_view_holder.btn_third.setVisibility(View.VISIBLE);
						express_view_holder.btn_first.setText("再次下单");
						express_view_holder.btn_second.setText("评价");
						express_view_holder.btn_third.setText("投诉");
						express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						express_view_holder.btn_fourth.setText("删除");
						setSecondButton(express_view_holder.btn_fourth);
						setFirstButton(express_view_holder.btn_first);
						setSecondButton(express_view_holder.btn_second);
						setSecondButton(express_view_holder.btn_third);	
					}else{
						express_view_holder.btn_second.setVisibility(View.VISIBLE);
						express_view_holder.btn_third.setVisibility(View.VISIBLE);
						express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						express_view_holder.btn_second.setText("再次下单");
						express_view_holder.btn_third.setText("投诉");
						express_view_holder.btn_fourth.setText("删除");
						setFirstButton(express_view_holder.btn_second);
						setSecondButton(express_view_holder.btn_third);
						setSecondButton(express_view_holder.btn_fourth);					
					}
				}else{
					express_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 7){
				if(mCurrentUID.equals(order.uid)){
					express_view_holder.btn_third.setVisibility(View.VISIBLE);
					express_view_holder.btn_third.setText("再次下单");
					express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					express_view_holder.btn_fourth.setText("删除");
					setSecondButton(express_view_holder.btn_fourth);
					setFirstButton(express_view_holder.btn_third);
				}else{
					express_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			}
			
			//----------------------添加按钮点击事件监听
			express_view_holder.btn_first.setOnClickListener(OperationListener);
			express_view_holder.btn_second.setOnClickListener(OperationListener);
			express_view_holder.btn_third.setOnClickListener(OperationListener);
			express_view_holder.btn_fourth.setOnClickListener(OperationListener);
			
			break;
		case VIEW_TYPE_JIAZHENG:
			// Home-service rows follow the driver flow with their own texts: 家庭地址 before the
			// type-4 address, and 确认打扫 / 完成打扫 for the viewer who took the order.
			jiazheng_view_holder.position = position;
			order = mDatas.get(position);
			int order_type3 = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			
			if(order_type3 == ORDER_TYPE_SHAO){
				jiazheng_view_holder.iv_order_translate_state.setVisibility(View.VISIBLE);
				jiazheng_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
			}else{
				jiazheng_view_holder.iv_order_translate_state.setVisibility(View.INVISIBLE);
			}
			
			jiazheng_view_holder.tv_order_number.setText("订单号: "+Utils.orderNumberFromat(order.id));
			int order_stat3 = Integer.valueOf(order.stat);
			if(order_stat3 == 1){
				jiazheng_view_holder.tv_order_desc.setText("");
			}else if(order_stat3 == 3){
				if(order_type3 != ORDER_TYPE_SHAO){
					jiazheng_view_holder.tv_order_desc.setText(order.shipper+"("+order.phone+")"+ "正在飞奔途中");
				}else{
					if(!TextUtils.isEmpty(order.queue_address)){
						String address = order.queue_address.replaceAll("\\|","");
						// Same pipe stripping as in the driver branch; only the prefix differs.
						jiazheng_view_holder.tv_order_desc.setText("家庭地址:  "+address);
					}
				}
			}else if(order_stat3 == 4){
				if(order_type3 != ORDER_TYPE_SHAO){
					jiazheng_view_holder.tv_order_desc.setText(order.shipper+"("+order.phone+")"+ "正在服务中");
				}else{
					if(!TextUtils.isEmpty(order.queue_address)){
						String address = order.queue_address.replaceAll("\\|","");
						jiazheng_view_holder.tv_order_desc.setText("家庭地址:  "+address);
					}
				}
			}else if(order_stat3 == 2 || 
					order_stat3 == 5 ||
					order_stat3 == 6 ||
					order_stat3 == 7) {
				if(mCurrentUID.equals(order.uid)){
					jiazheng_view_holder.tv_order_desc.setText(BangBanDropDownMenuHolder.JIAZHENG_ORDER_STATUS_INFOS[order_stat3]);
				}else{
					jiazheng_view_holder.tv_order_desc.setText(BangBanDropDownMenuHolder.JIAZHENG_ORDER_STATUS_INFOS_SHIPPER[order_stat3]);
				}
			}
			
			jiazheng_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[order_stat3]);
			jiazheng_view_holder.tv_order_date.setText(order.time.substring(0, order.time.length() - 3));
			
			if(!TextUtils.isEmpty(order.voice) && order.voice_duration > 0){
				jiazheng_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				jiazheng_view_holder.tv_service_order_item_name.setVisibility(View.GONE);
				jiazheng_view_holder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity) mContext);
			}else{
				jiazheng_view_holder.play_voice_view.setVisibility(View.GONE);
				jiazheng_view_holder.tv_service_order_item_name.setVisibility(View.VISIBLE);
				jiazheng_view_holder.tv_service_order_item_name.setText(order.service_type);
			}
			
			//----------------------------处理按钮显示
			jiazheng_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			jiazheng_view_holder.btn_first.setVisibility(View.GONE);
			jiazheng_view_holder.btn_second.setVisibility(View.GONE);
			jiazheng_view_holder.btn_third.setVisibility(View.GONE);
			jiazheng_view_holder.btn_fourth.setVisibility(View.GONE);
			
			// As in the driver and express branches, status 1 gets no buttons here.
			if(mOrderStatus == 2){
				if(mCurrentUID.equals(order.uid)){
					jiazheng_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_fourth.setText("取消订单");
					setSecondButton(jiazheng_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 3) {
				if(mCurrentUID.equals(order.shipping_uid)){
					jiazheng_view_holder.btn_third.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_third.setText("确认打扫");
					jiazheng_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_fourth.setText("取消接单");
					setFirstButton(jiazheng_view_holder.btn_third);
					setSecondButton(jiazheng_view_holder.btn_fourth);
				}else{
					jiazheng_view_holder.btn_second.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_third.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_second.setText("查看家政员位置");
					jiazheng_view_holder.btn_third.setText("联系家政员");
					jiazheng_view_holder.btn_fourth.setText("取消订单");
					setFirstButton(jiazheng_view_holder.btn_third);
					setSecondButton(jiazheng_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 4) {
				if(mCurrentUID.equals(order.shipping_uid)){
					jiazheng_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_fourth.setText("完成打扫");
					setFirstButton(jiazheng_view_holder.btn_fourth);
				}else{
					jiazheng_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 5) {
				if(mCurrentUID.equals(order.uid)){
					jiazheng_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_third.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_third.setText("确认完成");
					jiazheng_view_holder.btn_fourth.setText("投诉");
					setFirstButton(jiazheng_view_holder.btn_third);
					setSecondButton(jiazheng_view_holder.btn_fourth);
				}else{
					jiazheng_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 6) {
				if(mCurrentUID.equals(order.uid)){
					if(order.rank==0){
						jiazheng_view_holder.btn_first.setVisibility(View.VISIBLE);
						jiazheng_view_holder.btn_second.setVisibility(View.VISIBLE);
						jiazheng_view_holder.btn_third.setVisibility(View.VISIBLE);
						jiazheng_view_holder.btn_first.setText("再次下单");
						jiazheng_view_holder.btn_second.setText("评价");
						jiazheng_view_holder.btn_third.setText("投诉");
						jiazheng_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						jiazheng_view_holder.btn_fourth.setText("删除");
						setSecondButton(jiazheng_view_holder.btn_fourth);
						setFirstButton(jiazheng_view_holder.btn_first);
						setSecondButton(jiazheng_view_holder.btn_second);
						setSecondButton(jiazheng_view_holder.btn_third);	
					}else{
						jiazheng_view_holder.btn_second.setVisibility(View.VISIBLE);
						jiazheng_view_holder.btn_third.setVisibility(View.VISIBLE);
						jiazheng_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						jiazheng_view_holder.btn_second.setText("再次下单");
						jiazheng_view_holder.btn_third.setText("投诉");
						jiazheng_view_holder.btn_fourth.setText("删除");
						setFirstButton(jiazheng_view_holder.btn_second);
						setSecondButton(jiazheng_view_holder.btn_third);
						setSecondButton(jiazheng_view_holder.btn_fourth);					
					}
				}else{
					jiazheng_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 7){
				if(mCurrentUID.equals(order.uid)){
					jiazheng_view_holder.btn_third.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_third.setText("再次下单");
					jiazheng_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					jiazheng_view_holder.btn_fourth.setText("删除");
					setSecondButton(jiazheng_view_holder.btn_fourth);
					setFirstButton(jiazheng_view_holder.btn_third);
				}else{
					jiazheng_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
				}
			}
			
			//----------------------添加按钮点击事件监听
			jiazheng_view_holder.btn_first.setOnClickListener(OperationListener);
			jiazheng_view_holder.btn_second.setOnClickListener(OperationListener);
			jiazheng_view_holder.btn_third.setOnClickListener(OperationListener);
			jiazheng_view_holder.btn_fourth.setOnClickListener(OperationListener);
			
			break;
		default:
			break;
		}
			
		return convertView;
	}
	
	/**
	 * 获取 viewHolder.
	 *
	 * @param v the v
	 * @return the view holder
	 */
	private ViewHolder getViewHolder(View v){
		// Walks up from the clicked button through getParent until it finds a view with a tag,
		// which getView sets only on the row root. A tagged view in between would be cast to
		// ViewHolder instead. If no ancestor has a tag, the walk ends in ClassCastException or
		// NullPointerException once getParent stops returning a View.
		return (ViewHolder) (v.getTag() ==null?  getViewHolder((View)v.getParent()) : v.getTag());
	}
	
	/**
	 * Shared by every button of every row. The row is found through the tag at click time, not
	 * captured when the listener is attached.
	 */
	private View.OnClickListener OperationListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ViewHolder holder = getViewHolder(v);
			// Both fields are written before any branch runs. Dialogs and request callbacks that
			// finish later read these fields, except where an id is passed in as a parameter.
			mIntOrderPosition = holder.position;
			order = mDatas.get(mIntOrderPosition);
			
			// Both values come from preferences with a default of 0. A missing key therefore
			// counts as level 0 and no cancellations left, which sends cancel actions to the
			// contact option.
			int user_level = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
			int leave_cancel_time = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);
			
			// Only the four action buttons are handled; a click with any other id does nothing.
			if(v.getId() == R.id.btn_first || v.getId() == R.id.btn_second ||
					v.getId() == R.id.btn_third || v.getId() == R.id.btn_fourth){
				
				if(v instanceof TextView){
					// Dispatch is on the visible label. A label changed in getView must be changed
					// to the same string here, or the click falls through every branch and does
					// nothing.
					String btn_label = String.valueOf(((TextView)v).getText());
					if ("去支付".equals(btn_label)) {
						
						// OrderPayActivity receives the amount as an int, the order id and kind,
						// the strings "0" for balance and count, and "OrderList" as the caller
						// tag.
						int amount = order.amount;
				
						Intent mIntent = new Intent(mContext, OrderPayActivity.class);
						mIntent.putExtra("amount", amount);
						mIntent.putExtra("order_id", order.id);
						mIntent.putExtra("balance", "0");
						mIntent.putExtra("count", "0");
						mIntent.putExtra("from", "OrderList");
						mIntent.putExtra("order_kind", order.kind);
						mContext.startActivity(mIntent);
						 
					} else if ("取消订单".equals(btn_label)) {
						// USER_TYPE is stored as a string, and Integer.parseInt throws
						// NumberFormatException if it is not numeric. calBitValInPos(usertype, 1)
						// tests bit 1: usertype 2 or 3 gives 1, usertype 0 or 1 gives 0.
						String user_type = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_TYPE, "0");
						int usertype = Integer.parseInt(user_type);
						int amount = order.amount;
						String info = "";

						// The message comes from the first rule that holds, in this order: owner
						// with status 1, owner with status 2, bit 1 of the user type set, user
						// level 0, no cancellations left, else allowed. Only kind 10 mentions a
						// refund, formatted by Utils.fen2yuan from order.amount.
						if (mCurrentUID.equals(order.uid) && Integer.valueOf(order.stat) == 1) {
							info = "取消订单不可撤销，请谨慎操作。";
						} else if (mCurrentUID.equals(order.uid) && Integer.valueOf(order.stat) == 2) {
							if (order.kind == 10) {
								info = "取消订单不可撤销，请谨慎操作。您支付的订单费用<font color='#FB6267'>￥"
										+ Utils.fen2yuan(amount) + "</font>，将按原路返回。";
							} else {
								info = "取消订单不可撤销，请谨慎操作";
							}
						} else if (calBitValInPos(usertype, 1) == 1) {
							// 普通用户不符合取消订单条件，提示联系客服
							info = "您当前为普通用户，请联系客服取消订单";
						} else if (user_level == 0) {
							// Level and remaining cancellations matter only when the viewer is not
							// the owner of a status-1 or status-2 order, because those checks come
							// first.
							info = "您当前为普通用户，请联系客服取消订单。";
						} else if (leave_cancel_time == 0) {
							info = "您当前免费取消接单次数已经用完，请联系客服取消订单。";
						} else {
							if (order.kind == 10) {
								info = "取消订单不可撤销，请谨慎操作。您支付的订单费用<font color='#FB6267'>￥"
										+ Utils.fen2yuan(amount) + "</font>，将按原路返回。";
							} else {
								info = "取消订单不可撤销，请谨慎操作";
							}
						}

						// Reused across clicks. The init, setButtonText and setOnDialogListener
						// calls below replace whatever the previous order set.
						if (mDlgCancelOrder == null) {
							mDlgCancelOrder = new OrderInfoDialog(mContext);
						}
						// Html.fromHtml parses the <font> markup, and toString keeps only its
						// characters, so the dialog receives plain text.
						mDlgCancelOrder.init("取消订单", Html.fromHtml(info).toString());
						// The button texts follow the same rule order as the message, with owner
						// statuses 1 and 2 merged into one check. The remaining count appears in
						// the label; for example, 3 gives 取消订单(剩3次).
						if (mCurrentUID.equals(order.uid) && (Integer.valueOf(order.stat) == 1
								|| Integer.valueOf(order.stat) == 2)) {
							mDlgCancelOrder.setButtonText("我知道了", "取消订单");
						} else if (calBitValInPos(usertype, 1) == 1) {
							// 普通用户不符合取消订单条件，提示联系客服
							mDlgCancelOrder.setButtonText("我知道了", "联系客服");
						} else if (user_level == 0) {
							mDlgCancelOrder.setButtonText("我知道了", "联系客服");
						} else if (leave_cancel_time == 0) {
							mDlgCancelOrder.setButtonText("我知道了", "联系客服");
						} else {
							mDlgCancelOrder.setButtonText("我知道了", "取消订单(剩"+ leave_cancel_time + "次)");
						}

						// The positive button repeats the same tests in the same order. An owner
						// of a status-1 or status-2 order, or a user who passes the type, level
						// and count checks, calls cancelOrder; anyone else gets the host's call
						// dialog. usertype, user_level and leave_cancel_time keep the values read
						// at click time.
						mDlgCancelOrder.setOnDialogListener(new OnDialogListener() {
							public void dialog(Bundle bundle) {
								mDlgCancelOrder.dismiss();
								if (mCurrentUID.equals(order.uid) && (Integer.valueOf(order.stat) == 1
												 || Integer.valueOf(order.stat) == 2)) {
										cancelOrder();
									} else if (calBitValInPos(usertype, 1) == 1) {
										// 普通用户不符合取消订单条件，提示联系客服
										if (mContext instanceof Activity) {
											// The instanceof check accepts any Activity, but the
											// cast requires MyBangBanOrderActivity. mDlgCall is
											// used only if that activity has created it.
											MyBangBanOrderActivity activity = (MyBangBanOrderActivity) mContext;
											if (activity.mDlgCall != null) {
												activity.mDlgCall.show();
												activity.mDlgCall.setPhoneText("4000000000");
											}
										}
									} else if (user_level == 0) {
										if (mContext instanceof Activity) {
											MyBangBanOrderActivity activity = (MyBangBanOrderActivity) mContext;
											if (activity.mDlgCall != null) {
												activity.mDlgCall.show();
												activity.mDlgCall.setPhoneText("4000000000");
											}
										}
									} else if (leave_cancel_time == 0) {
										if (mContext instanceof Activity) {
											MyBangBanOrderActivity activity = (MyBangBanOrderActivity) mContext;
											if (activity.mDlgCall != null) {
												activity.mDlgCall.show();
												activity.mDlgCall.setPhoneText("4000000000");
											}
										}
									} else {
										cancelOrder();
									}
								}

								public void cancel(String data) {
								}

							});
						mDlgCancelOrder.show();
					} else if ("联系捎货人".equals(btn_label) || "联系代驾员".equals(btn_label) || "联系家政员".equals(btn_label)) {
						// Casts mContext to MyBangBanOrderActivity without a check and fills its
						// call dialog with order.phone. Nothing happens if mDlgCall is null.
						MyBangBanOrderActivity activity = (MyBangBanOrderActivity) mContext;
						if (activity.mDlgCall != null) {
							activity.mDlgCall.show();
							activity.mDlgCall.setPhoneText(order.phone);
						}
					} else if ("查看捎货人位置".equals(btn_label) || "查看代驾员位置".equals(btn_label) || "查看家政员位置".equals(btn_label)) {
						// The position screen receives a one-element list holding shipping_lat and
						// shipping_lng, plus the order kind and shipping_uid.
						Intent mIntent = new Intent(mContext, MyLookupShipperPositionActivity.class);
						Bundle bundle = new Bundle();
						ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
						mOrderLatLngList.add(new LatLngBean(order.shipping_lat, order.shipping_lng));
						bundle.putParcelableArrayList("orderLatLng", mOrderLatLngList);
						bundle.putInt("orderkind", order.kind);// 标记订单类型
						bundle.putString("shipper_uid", order.shipping_uid);
						mIntent.putExtras(bundle);
						mContext.startActivity(mIntent);
					} else if ("确认取件".equals(btn_label)) {
						// Started for result with request code 100, so the host activity receives
						// the result. The cast requires mContext to be an Activity.
						Intent mIntent = new Intent(mContext, ExpressPickupOrderActivity.class);
						mIntent.putExtra("orderid", order.id);
						((Activity) mContext).startActivityForResult(mIntent, 100);
					} else if ("确认签收".equals(btn_label)) {
						// The positive button sends the request directly. mDlgConfirmOrder stays
						// open until a response callback in confirmCheckSign dismisses it.
						if (mDlgConfirmOrder == null) {
							mDlgConfirmOrder = new OrderInfoDialog(mContext);
						}
						mDlgConfirmOrder.init("确认签收", Html.fromHtml("确认签收后，捎货费用将直接支付给捎货人，请谨慎操作。").toString());
						mDlgConfirmOrder.setButtonText("放弃", "确认签收");
						mDlgConfirmOrder.setOnDialogListener(new OnDialogListener() {
							public void dialog(Bundle bundle) {
								confirmCheckSign();
							}

							public void cancel(String data) {
							}

						});
						mDlgConfirmOrder.show();
					} else if ("确认完成".equals(btn_label)) {
						// confirmCheckSign dismisses mDlgConfirmOrder in its callbacks, so the
						// dialog is created here even though this branch sends the request at once
						// without showing it.
						if (mDlgConfirmOrder == null) {
							mDlgConfirmOrder = new OrderInfoDialog(mContext);
						}
						confirmCheckSign();
					} else if ("投诉".equals(btn_label)) {
						// TakeOrderActivity receives the order id, its kind and type 2.
						Intent mIntent = new Intent(mContext, TakeOrderActivity.class);
						mIntent.putExtra("orderid", order.id);
						mIntent.putExtra("order_kind", order.kind);
						mIntent.putExtra("type", 2);	
						mContext.startActivity(mIntent);
					} else if ("评价".equals(btn_label)) {
						// The rating dialog returns its text under "result" and the star count as
						// a float under "star".
						if (pingjiaDialog == null) {
							pingjiaDialog = new OrderPingjiaDialog(mContext);
						}
						pingjiaDialog.init("评价", "");
						pingjiaDialog.initButtonText("放弃", "评价");
						pingjiaDialog.setOnDialogListener(new OnDialogListener() {
							public void dialog(Bundle bundle) {
								// rank carries the float star count. A successful CommitPingJia
								// marks the row as rated, and 评价 disappears on the next bind.
								Map<String, Object> data = new HashMap<String, Object>();
								data.put("orderid", order.id);
								data.put("content", bundle.getString("result"));
								data.put("rank", bundle.getFloat("star"));
								CommitPingJia(Constant.URL.GOODS_TRADE_APPRAISE,
										data, "评价成功", true);
							}

							public void cancel(String data) {
							}

						});
						pingjiaDialog.show();
					} else if ("取消接单".equals(btn_label)) {
						// Only shows the confirm dialog; the request runs only from that dialog's
						// positive button.
						cancelPaiDuiReceiverOrder();
					} else if ("再次下单".equals(btn_label)) {
						// Broadcasts com.daldanex.placebangbanorderagain with the order id for a
						// receiver elsewhere, then finishes the host. The cast requires mContext
						// to be an Activity.
						Intent mIntent = new Intent();
						mIntent.setAction("com.daldanex.placebangbanorderagain");
						mIntent.putExtra("orderid", order.id);
						mContext.sendBroadcast(mIntent);
						((Activity) mContext).finish();
					} else if ("删除".equals(btn_label)) {
						// Deletion runs only from the positive button. DeleteOrder removes the row
						// at mIntOrderPosition on success.
						if (mDlgDeleteOrder == null) {
							mDlgDeleteOrder = new OrderInfoDialog(mContext);
						}
						mDlgDeleteOrder.init("删除订单", "确定要删除订单吗?");
						mDlgDeleteOrder.setButtonText("放弃", "确定删除");
						mDlgDeleteOrder.setOnDialogListener(new OnDialogListener() {
							public void dialog(Bundle bundle) {
								Map<String, Object> data = new HashMap<String, Object>();
								data.put("orderid", order.id);
								DeleteOrder(Constant.URL.GOODS_ORDER_DELETE,
										data, "删除成功");
							}

							public void cancel(String data) {
								mDlgDeleteOrder.cancel();
							}

						});
						mDlgDeleteOrder.show();
					} else if ("确认排队".equals(btn_label)) {
						// Posts immediately with no confirm dialog. On success the row moves to
						// status 4, where the taker sees 完成排队.
						PaiDuiConfirm(order.id);
					} else if ("完成排队".equals(btn_label)) {
						// The queue is finished on PaiDuiFinishActivity, started for result with
						// request code 100 like the pickup screen.
						Intent mIntent = new Intent(mContext, PaiDuiFinishActivity.class);
						mIntent.putExtra("orderid", order.id);
						((Activity) mContext).startActivityForResult(mIntent, 100);
					} else if ("确认送达".equals(btn_label)) {
						// ConfirmDriverArrived drops repeat taps while its request is pending.
						ConfirmDriverArrived(order.id);
					} else if ("确认接客".equals(btn_label)) {
						DriverConfirmPickup(order.id);
					} else if ("确认打扫".equals(btn_label)) {
						// 家政安排
						String title = "捎货提醒您";
						String alertContent = "请跟客户确认时间和金额，并按其要求完成打扫。";
						// The request is sent only from the alert's button, which closes the alert
						// first. order.id is read at that moment.
						ToastUtils.showAlertDialog(mContext, title, alertContent,
								new View.OnClickListener() {
									public void onClick(View v) {
										ToastUtils.dismissAlertDialog();
										HomeServiceBeginConfirm(order.id);
									}
								});
					} else if ("完成打扫".equals(btn_label)) {
						confirmHomeServiceFinish();
					} 
				}
			}
		}
	};
	
	/**
	 * In-flight guards for confirmHomeServiceFinish and ConfirmDriverArrived. Each is set before
	 * posting and cleared in all four callbacks, so a second tap during a request is dropped.
	 */
	boolean isConfirmingFinish = false;
	boolean isConfirmingArrived = false;
	/**
	 * 家政员确认打扫.
	 */
	private void HomeServiceBeginConfirm(final String orderid) {
		try {
			// Sends the start of home service with the current time formatted as "yyyy-MM-dd
			// HH:mm", the app's longitude and latitude, and an empty estimate. It uses the same
			// endpoint and fields as DriverConfirmPickup and PaiDuiConfirm.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			final String takeOrderTime = sdf.format(new Date());
			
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
							// Marks the row at mIntOrderPosition as status 4 and rebinds it, so it
							// now shows 完成打扫. The index is read when the response arrives, not
							// when the button was pressed.
							mDatas.get(mIntOrderPosition).stat = "4";
							ToastUtils.showTextToast(mContext, "确认打扫成功");
							notifyDataSetChanged();
						}

						@Override
						public void onSuccess(int code, String msg) {
							// A response carrying a code and message shows the message in
							// mLoadErrorInfoDlg. That dialog is created once and shared with
							// DriverConfirmPickup and PaiDuiConfirm, and its button only dismisses
							// it.
							if (mLoadErrorInfoDlg == null) {
								mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
							}
							mLoadErrorInfoDlg.init(msg);
							mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
								public void dialog(Bundle bundle) {
									mLoadErrorInfoDlg.dismiss();
								}

								public void cancel(String data) {
								}

							});
							mLoadErrorInfoDlg.show();
						}

						@Override
						public void onFailure(String obj) {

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
	 * 家政员完成打扫.
	 */
	private void confirmHomeServiceFinish() {
		
		// Does nothing while an earlier finish request is pending, as tracked by
		// isConfirmingFinish.
		if (!isConfirmingFinish) {
			isConfirmingFinish = true;
			
			try {
				Map<String, Object> data = new HashMap<String, Object>();
				
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Takes the id from the order field rather than from a parameter. sendtime
				// includes seconds, unlike picktime in the pickup requests.
				data.put("orderid", order.id);
				data.put("sendtime", sdf.format(new Date()));
				
				data.put("lng", TGApplication.getInstance().getLongitude());
				data.put("lat", TGApplication.getInstance().getLatitude());
				
				RequestApi.postCommon(mContext,
						Constant.URL.GOODS_SHIPPER_SENDING, data,
						new SimpleResultListener<GoodsInit>() {

							@Override
							public void onSuccess(GoodsInit obj) {
								isConfirmingFinish = false;
								
								if (obj != null) {
									ToastUtils.showTextToast(mContext, "确认完成打扫成功");
									
									// A finished home-service row is removed whatever
									// mAdapterContainsAllStatus says, but only when the parsed
									// result is non-null. The guard is cleared either way.
									mDatas.remove(mIntOrderPosition);
									notifyDataSetChanged();
								}

							}

							@Override
							public void onSuccess(int code, String msg) {
								isConfirmingFinish = false;
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showTextToast(mContext, msg);
								}
							}

							@Override
							public void onFailure(String obj) {
								isConfirmingFinish = false;
								ToastUtils.showTextToast(mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
							}

							@Override
							public void onException(String exception) {
								isConfirmingFinish = false;
								ToastUtils.showTextToast(mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
							}

						}, new GoodsInit());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 代驾员确认送达.
	 * @param orderid : 订单id
	 */
	private void ConfirmDriverArrived(String orderid) {
		
		// Follows confirmHomeServiceFinish with its own guard, but takes the order id as a
		// parameter.
		if (!isConfirmingArrived) {
			isConfirmingArrived = true;
			
			try {
				Map<String, Object> data = new HashMap<String, Object>();
				
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				data.put("orderid", orderid);
				data.put("sendtime", sdf.format(new Date()));
				
				data.put("lng", TGApplication.getInstance().getLongitude());
				data.put("lat", TGApplication.getInstance().getLatitude());
				
				RequestApi.postCommon(mContext,
						Constant.URL.GOODS_SHIPPER_SENDING, data,
						new SimpleResultListener<GoodsInit>() {

							@Override
							public void onSuccess(GoodsInit obj) {
								isConfirmingArrived = false;
								
								if (obj != null) {
									ToastUtils.showTextToast(mContext, "确认送达成功");
									
									// On success the row becomes status 6 in an all-status list,
									// or leaves a filtered list.
									if (mAdapterContainsAllStatus) {
										mDatas.get(mIntOrderPosition).stat = "6";
									} else {
										mDatas.remove(mIntOrderPosition);
									}
									notifyDataSetChanged();
								}

							}

							@Override
							public void onSuccess(int code, String msg) {
								isConfirmingArrived = false;
								
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showTextToast(mContext, msg);
								}
							}

							@Override
							public void onFailure(String obj) {
								isConfirmingArrived = false;
								ToastUtils.showTextToast(mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
							}

							@Override
							public void onException(String exception) {
								isConfirmingArrived = false;
								ToastUtils.showTextToast(mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
							}

						}, new GoodsInit());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 代驾员确认接客.
	 */
	private void DriverConfirmPickup(final String orderid) {
		// Same pickup request as HomeServiceBeginConfirm. On success the row moves to status 4,
		// where the taker sees 确认送达.
		try {
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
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
							ToastUtils.showTextToast(mContext, "确认接客成功");
							mDatas.get(mIntOrderPosition).stat = "4";
							notifyDataSetChanged();
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (mLoadErrorInfoDlg == null) {
								mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
							}
							mLoadErrorInfoDlg.init(msg);
							mLoadErrorInfoDlg
									.setOnDialogListener(new OnDialogListener() {
										public void dialog(Bundle bundle) {
											mLoadErrorInfoDlg.dismiss();
										}

										public void cancel(String data) {
										}

									});
							mLoadErrorInfoDlg.show();
						}

						@Override
						public void onFailure(String obj) {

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
	 * 捎货人确认排队.
	 */
	private void PaiDuiConfirm(final String orderid) {
		// Same pickup request again, for queue orders.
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
							ToastUtils.showTextToast(mContext, "确认排队成功");
							mDatas.get(mIntOrderPosition).stat = "4";
							notifyDataSetChanged();
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (mLoadErrorInfoDlg == null) {
								mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
							}
							mLoadErrorInfoDlg.init(msg);
							mLoadErrorInfoDlg
									.setOnDialogListener(new OnDialogListener() {
										public void dialog(Bundle bundle) {
											mLoadErrorInfoDlg.dismiss();
										}

										public void cancel(String data) {
										}

									});
							mLoadErrorInfoDlg.show();
						}

						@Override
						public void onFailure(String obj) {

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
	 * 取消接单确认对话框.
	 */
	private void cancelPaiDuiReceiverOrder() {

		// Reads level and remaining cancellations from preferences again, rather than reusing the
		// values OperationListener read.
		int user_level = PreferencesUtils.getInt(mContext,
				Constant.PrefrencesPt.USER_LEVEL_ID, 0);
		int leave_cancel_time = PreferencesUtils.getInt(mContext,
				Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);
		if (mDlgCancelReceive == null) {
			mDlgCancelReceive = new OrderInfoDialog(mContext);
		}

		// Level 0 is tested before the remaining count, so a level-0 user gets the level message
		// even with cancellations left.
		if (user_level == 0) {
			mDlgCancelReceive.init("取消接单",
					"您当前为普通捎货人，请联系客服取消订单");
		} else if (leave_cancel_time == 0) {
			mDlgCancelReceive
					.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
		} else {
			mDlgCancelReceive.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");
		}

		// If either value is 0, the positive button becomes a contact option. Otherwise it shows
		// the count; for example, 2 gives 取消接单(剩2次).
		if (leave_cancel_time == 0 || user_level == 0) {
			mDlgCancelReceive.setButtonText("我知道了", "联系客服");
		} else {
			mDlgCancelReceive.setButtonText("我知道了", "取消接单(剩"
					+ leave_cancel_time + "次)");
		}
		mDlgCancelReceive.setOnDialogListener(new OnDialogListener() {
			public void dialog(Bundle bundle) {
				mDlgCancelReceive.dismiss();
				// Repeats the test above when the button is pressed, using the same captured
				// values.
				if (user_level == 0 || leave_cancel_time == 0) {
					MyBangBanOrderActivity activity = (MyBangBanOrderActivity) mContext;
					if (activity.mDlgCall != null) {
						activity.mDlgCall.show();
						activity.mDlgCall.setPhoneText("4000000000");
					}
				} else {
					cancelReceiverOrder();
				}
			}

			public void cancel(String data) {
			}

		});
		mDlgCancelReceive.show();
	}

	/**
	 * 取消接单.
	 */
	private void cancelReceiverOrder() {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			// Uses the order field, so the cancelled pickup is the most recently clicked order.
			// The reason is sent empty.
			data.put("orderid", order.id);
			data.put("reason", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_CANCEL,
					data, new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit result) {
							if (result != null) {
								mDlgCancelReceive.dismiss();
								ToastUtils.showTextToast(mContext, "取消接单成功");

								// A cancelled pickup removes the row in both list modes.
								mDatas.remove(mIntOrderPosition);
								notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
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
    
    /** The is confriming. */
    private boolean isConfriming = false;

    /** The is confriming order. */
    private boolean isConfirmingOrder = false;
    
    /**
	 * 确认签收.
	 */
	private void confirmCheckSign() {

		// isConfriming is set here and cleared in every callback, so a second confirm while one is
		// pending is dropped.
		if (!isConfriming) {
			isConfriming = true;

			try {
				Map<String, Object> data = new HashMap<String, Object>();

				data.put("orderid", order.id);
				data.put("content", "");

				RequestApi.postCommon(mContext,
						Constant.URL.GOODS_TRADE_CONFIRM, data,
						new SimpleResultListener<GoodsInit>() {

							@Override
							public void onSuccess(GoodsInit obj) {
								isConfriming = false;

								if (obj != null) {
									// mDlgConfirmOrder must exist here; both paths that call this
									// method create it first.
									mDlgConfirmOrder.dismiss();
									ToastUtils.showTextToast(mContext,
											"确认完成成功");

									// Same all-status rule as ConfirmDriverArrived: in an
									// all-status list the row stays with status 6, and a filtered
									// list drops it.
									if (mAdapterContainsAllStatus) {
										mDatas.get(mIntOrderPosition).stat = "6";
									} else {
										mDatas.remove(mIntOrderPosition);
									}
									notifyDataSetChanged();
								}

							}

							@Override
							public void onSuccess(int code, String msg) {
								isConfriming = false;

								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showTextToast(mContext, msg);
								}
								mDlgConfirmOrder.dismiss();
							}

							@Override
							public void onFailure(String obj) {
								isConfriming = false;
								ToastUtils.showTextToast(mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
								mDlgConfirmOrder.dismiss();
							}

							@Override
							public void onException(String exception) {
								isConfriming = false;
								ToastUtils.showTextToast(mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
								mDlgConfirmOrder.dismiss();
							}

						}, new GoodsInit());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 删除订单.
	 *
	 * @param url the url
	 * @param data the data
	 * @param info the info
	 */
	private void DeleteOrder(String url, Map<String, Object> data,
			final String info) {
		// Generic post whose url and body come from the caller. On success the row at
		// mIntOrderPosition is removed and info is shown as a toast.
		try {
			RequestApi.postCommon(mContext, url, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit obj) {
							mDlgDeleteOrder.dismiss();
							// Removal does not depend on the parsed object being non-null.
							mDatas.remove(mIntOrderPosition);
							notifyDataSetChanged();
							ToastUtils.showTextToast(mContext, info);
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String error) {
							ToastUtils.showTextToast(mContext, error);
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(mContext, exception);
						}

					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 评价.
	 *
	 * @param url the url
	 * @param data the data
	 * @param info the info
	 * @param isFresh the is fresh
	 */
	private void CommitPingJia(String url, Map<String, Object> data,
			final String info, final boolean isFresh) {
		// Posts the rating; info is the toast text shown on success.
		try {
			RequestApi.postCommon(mContext, url, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit obj) {
							if (obj != null) {
								if(isFresh){									
								}
								pingjiaDialog.dismiss();
								ToastUtils.showTextToast(mContext, info);
								// Setting rank to 1 hides the 评价 button when the row rebinds.
								mDatas.get(mIntOrderPosition).rank = 1;
								notifyDataSetChanged();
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
							ToastUtils.showTextToast(mContext, error);
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(mContext, exception);
						}

					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消订单.
	 */
	private void cancelOrder() {
		// Sends the owner's cancellation for the order field's id, with an empty reason.
		try {

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", order.id);
			data.put("reason", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_ORDER_CANCEL,
					data, new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit result) {
							if (result != null) {
								mDlgCancelOrder.dismiss();
								
								// In an all-status list the row stays with status 7, where the
								// owner then sees 再次下单 and 删除; a filtered list drops it.
								if (mAdapterContainsAllStatus) {
									mDatas.get(mIntOrderPosition).stat = "7";
								} else {
									mDatas.remove(mIntOrderPosition);
								}
								notifyDataSetChanged();
								ToastUtils.showTextToast(mContext, "取消订单成功");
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
							// Failures are only logged. The confirm dialog was already dismissed
							// by its listener before this request was sent.
							LogUtils.e("failed" + error);
						}

						@Override
						public void onException(String exception) {
							LogUtils.e("exception" + exception);
						}

					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 设置取消订单按钮状态（备选按钮）（灰）
	 *
	 * @param b the new second button
	 */
	private void setSecondButton(TextView b) {
		// Styles a secondary action with the normal background and black text. Recycled buttons
		// keep their last style, so each shown button is styled again on every bind.
		b.setBackgroundResource(R.drawable.order_item_operation_btn_normal);
		b.setTextColor(mContext.getResources().getColor(R.color.black));
	}

	/**
	 * 设置可用按钮（第一按钮）（白字）.
	 *
	 * @param b the new first button
	 */
	private void setFirstButton(TextView b) {
		// Styles the main action of a row with the focused background and white text.
		b.setBackgroundResource(R.drawable.order_item_operation_btn_focused);
		b.setTextColor(mContext.getResources().getColor(R.color.white));
	}
	
	/**
	 * 计算位运算val中第pos位是否为1.
	 *
	 * @param val the val
	 * @param pos the pos
	 * @return the int
	 */
	private static int calBitValInPos(int val, int pos) {
		int tmp;
		// Masks a single bit. For val 6 (binary 110) and pos 1, 6 & 2 = 2, so the result is 1; for
		// val 5 (binary 101), 5 & 2 = 0, so the result is 0. Java takes the shift count modulo 32,
		// so pos 33 tests the same bit as pos 1.
		tmp = val & (1 << pos);
		if (tmp == 0) {
			tmp = 0;
		} else {
			tmp = 1;
		}
		return tmp;
	}
	
	/**
	 * view holder 超类，记录条目所在位置.
	 */
	 public class ViewHolder {
			/**
			 * Set in getView on every bind and read by OperationListener through getViewHolder.
			 * This is how a click maps back to an index in mDatas.
			 */
			public int position;
	}
	 
	/**
	 * 代驾视图对象holder.
	 */
	public final class DriverViewHolder extends ViewHolder{
		
		/** The tv order number. */
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
		
		/** The tv order desc. */
		@ViewInject(R.id.tv_order_desc)
		private TextView tv_order_desc;
		
		/** The play voice view. */
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		
		/** The tv driver order item name. */
		@ViewInject(R.id.tv_driver_order_item_name)
		private TextView tv_driver_order_item_name;
		
		/** The tv receiver state. */
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		
		/** The tv order date. */
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;
		
		/** The iv order kind. */
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;
		
		/** The iv order translate state. */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		
		/** The btn third. */
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		
		/** The btn fourth. */
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;
		
		/** The btn second. */
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		
		/** The btn first. */
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		
		/** The ll_order_item_operation_btns. */
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;
	}
	 
	
	 public final class ExpressViewHolder extends ViewHolder{
			
			/** The tv order number. */
			@ViewInject(R.id.tv_order_number)
			private TextView tv_order_number;
			
			/** The tv order desc. */
			@ViewInject(R.id.tv_order_desc)
			private TextView tv_order_desc;

			/** The tv express order item name. */
			@ViewInject(R.id.tv_express_order_item_name)
			private TextView tv_express_order_item_name;
			
			/** The play voice view. */
			@ViewInject(R.id.play_voice_view)
			private PlayVoiceView play_voice_view;
			
			/** The tv receiver state. */
			@ViewInject(R.id.tv_receiver_state)
			private TextView tv_receiver_state;
			
			/** The tv order date. */
			@ViewInject(R.id.tv_order_date)
			private TextView tv_order_date;
			
			/** The iv order kind. */
			@ViewInject(R.id.iv_order_kind)
			private ImageView iv_order_kind;
			
			/** The iv order translate state. */
			@ViewInject(R.id.iv_order_translate_state)
			private ImageView iv_order_translate_state;
			
			/** The btn third. */
			@ViewInject(R.id.btn_third)
			private TextView btn_third;
			
			/** The btn fourth. */
			@ViewInject(R.id.btn_fourth)
			private TextView btn_fourth;
			
			/** The btn second. */
			@ViewInject(R.id.btn_second)
			private TextView btn_second;
			
			/** The btn first. */
			@ViewInject(R.id.btn_first)
			private TextView btn_first;
			
			/** The ll_order_item_operation_btns. */
			@ViewInject(R.id.ll_order_item_operation_btns)
			private LinearLayout ll_order_item_operation_btns;
	 }
	 
	/**
	 * 排队视图对象holder.
	 */
	public final class PaiDuiViewHolder extends ViewHolder{
		/** The tv order number. */
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
		
		/** The tv order desc. */
		@ViewInject(R.id.tv_order_desc)
		private TextView tv_order_desc;
		
		/** The tv bangban type. */
		@ViewInject(R.id.tv_bangban_type)
		private TextView tv_bangban_type;
		
		/** The tv receiver state. */
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		
		/** The tv order date. */
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;
		
		/** The iv order kind. */
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;
		
		/** The iv order translate state. */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		
		/** The btn third. */
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		
		/** The btn fourth. */
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;
		
		/** The btn second. */
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		
		/** The btn first. */
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		
		/** The ll_order_item_operation_btns. */
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;
	}

	/**
	 * 家政视图对象holder.
	 */
	public final class JiaZhengViewHolder extends ViewHolder{
		
		/** The tv order number. */
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
		
		/** The tv order desc. */
		@ViewInject(R.id.tv_order_desc)
		private TextView tv_order_desc;

		/** The tv service order item name. */
		@ViewInject(R.id.tv_service_order_item_name)
		private TextView tv_service_order_item_name;
		
		/** The play voice view. */
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		
		/** The tv receiver state. */
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		
		/** The tv order date. */
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;
		
		/** The iv order kind. */
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;
		
		/** The iv order translate state. */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		
		/** The btn third. */
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		
		/** The btn fourth. */
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;
		
		/** The btn second. */
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		
		/** The btn first. */
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		
		/** The ll_order_item_operation_btns. */
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;
	}
	
	public void StopVoice() {
	}
}

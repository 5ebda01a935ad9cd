/*
 * Compound view for one address slot on an order. It shows either a prompt with an icon, or the
 * name, phone, area and detailed address of an Address. After setOnClick is wired, a tap opens
 * AddressManageEditActivity for a result. The host activity must pass its onActivityResult on to
 * this view so the returned Address is stored and displayed. fillData switches to the address
 * display and stores the address that getAddress returns. The two order fill methods build an
 * Address from OrderDetail fields and route it through fillData.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.bean.Address;
import com.daldanex.bean.OrderDetail;
import com.daldanex.ui.activity.me.AddressManageEditActivity;

public class OrderItemView extends LinearLayout {
	public static final String ORDER_ADDRESS = "order_address";
	public static final int REQ_ORDER_SEND = 15;
	public static final int REQ_ORDER_RECEIVER = 16;

	private RelativeLayout rl_order;

	private TextView tv_address_notice_info, tv_address_user, tv_address_userphone,
			tv_address, tv_address2;
	private ImageView iv_address_select, iv_address_flag;
	private Address address;

	public OrderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OrderItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflated without attaching, so the layout keeps the parameters of its root, then added
		// to this view once.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.order_item, this, false);
		initView(view);
		addView(view);

	}

	private void initView(View view) {
		rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);
		tv_address_notice_info = (TextView) view
				.findViewById(R.id.tv_address_notice_info);
		iv_address_select = (ImageView) view
				.findViewById(R.id.iv_address_select);
		tv_address_user = (TextView) view.findViewById(R.id.tv_address_user);
		tv_address_userphone = (TextView) view
				.findViewById(R.id.tv_address_userphone);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_address2 = (TextView) view.findViewById(R.id.tv_address2);
		iv_address_flag = (ImageView) view.findViewById(R.id.iv_address_flag);
	}

	public void setOnClick(final Activity activity, final int requestCode) {
		rl_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AddressManageEditActivity.class);
				// The key is also used as the value, so the started activity finds a non-null
				// extra under this key.
				intent.putExtra(ORDER_ADDRESS, ORDER_ADDRESS);
				// The result is delivered to the given activity, which must call onActivityResult
				// below for this view to update.
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	/**
	 * Switches to prompt mode, leaving only the notice text and icon visible. The stored address
	 * is kept, so getAddress still returns it.
	 */
	public void setText(String notice, int image) {
		tv_address_notice_info.setText(notice);
		iv_address_select.setImageResource(image);
		tv_address_user.setVisibility(View.GONE);
		tv_address_userphone.setVisibility(View.GONE);
		tv_address.setVisibility(View.GONE);
		tv_address2.setVisibility(View.GONE);
		tv_address_notice_info.setVisibility(View.VISIBLE);

	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Request and result codes are not checked. Any non-null Intent replaces the stored address,
	 * and the address becomes null if the Intent carries no Address under ORDER_ADDRESS.
	 */
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		if (data != null) {
			address = (Address) data.getParcelableExtra(ORDER_ADDRESS);
			fillData(address);
		}
	}

	/**
	 * With a null address, the address rows become visible but keep whatever text they held
	 * before.
	 */
	public void fillData(Address address) {
		tv_address_user.setVisibility(View.VISIBLE);
		tv_address_userphone.setVisibility(View.VISIBLE);
		tv_address.setVisibility(View.VISIBLE);
		tv_address2.setVisibility(View.VISIBLE);
		tv_address_notice_info.setVisibility(View.GONE);
		this.address = address;
		if (address != null) {
			tv_address_user.setText(address.name);
			tv_address_userphone.setText(address.phone);
			tv_address.setText(address.area);
			tv_address2.setText(address.addr);
		}
	}
	
	/**
	 * Copies the receiver fields into a new Address, displays it, and stores it as the value
	 * getAddress returns.
	 */
	public Address fillReceiverAddress(OrderDetail orderDetail) {
		Address address = new Address();
		address.name = orderDetail.receiver_realname;
		address.phone = orderDetail.receiver_telephone;
		address.area = orderDetail.receiver_region_area;
		address.addr = orderDetail.receiver_address;
		fillData(address);
		return address;
	}
	/**
	 * Same as fillReceiverAddress, but uses the sender fields.
	 */
	public Address fillSendAddress(OrderDetail orderDetail) {
		Address address = new Address();
		address.name = orderDetail.sender_realname;
		address.phone = orderDetail.sender_telephone;
		address.area = orderDetail.sender_region_area;
		address.addr = orderDetail.sender_address;
		fillData(address);
		return address;
	}
}

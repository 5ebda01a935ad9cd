/*
 * A compound view showing one order address: a notice with an icon when empty, or the address,
 * name and phone when filled. The current Address is kept in one field, and only fillData()
 * replaces it; fillReceiverAddress(), fillSendAddress() and onActivityResult() all go through
 * fillData(). setOnClick() makes the row open PlaceOrderAddressDetailActivity with that address.
 * The hosting activity must forward its result to onActivityResult() for the chosen address to be
 * shown.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.daldanex.ui.activity.order.PlaceOrderAddressDetailActivity;

public class OrderAddressItemView extends LinearLayout {
    /**
     * This Bundle key is used both for the address sent to the picker and for the one read back
     * from its result.
     */
    public static final String ORDER_ADDRESS = "ORDER_ADDRESS";
    /**
     * Request codes: any code other than REQ_ORDER_SEND is sent as the receiver type.
     */
    public static final int REQ_ORDER_SEND = 15;
    public static final int REQ_ORDER_RECEIVER = 16;
    private RelativeLayout rl_address;
    private TextView tv_addr;
    private ImageView iv_address_icon;
    private TextView tv_address_notice;
    private LinearLayout ll_address;
    private TextView tv_name;
    private TextView tv_phone;
    private Address address  = null;

    public OrderAddressItemView(Context context){
        this(context, null);
    }

    public OrderAddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        // The layout is inflated with attachToRoot false and added by addView() only after the
        // styled attributes are applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_order_address_item,
                this, false);
        view.isInEditMode();
        initView(view);
        // The attributes come from the OAIV styleable, and the array must be recycled once read.
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.OAIV);
        // index 0: icon drawable, index 1: notice text
        iv_address_icon.setImageDrawable(attr.getDrawable(0));
        tv_address_notice.setText(attr.getString(1));
        attr.recycle();
        addView(view);
    }

    private void initView(View view) {
        rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
        tv_addr = (TextView) view.findViewById(R.id.tv_addr);
        iv_address_icon = (ImageView) view.findViewById(R.id.iv_address_icon);
        tv_address_notice = (TextView) view.findViewById(R.id.tv_address_notice);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
    }

    public void setOnClick(final Activity activity, final int requestCode) {
        rl_address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PlaceOrderAddressDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable(ORDER_ADDRESS, getAddress());
                // Only 15 maps to the send type; 16 or any other code maps to the receiver type.
                // The original requestCode still goes to startActivityForResult().
                if(requestCode == REQ_ORDER_SEND){
                    mBundle.putInt("ADDRESS_TYPE", REQ_ORDER_SEND);
                }else{
                    mBundle.putInt("ADDRESS_TYPE", REQ_ORDER_RECEIVER);
                }

                intent.putExtras(mBundle);
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public void setOnClickListenerFun(OnClickListener listener){
        rl_address.setOnClickListener(listener);
    }

    /**
     * Only the notice and a new icon are shown; ll_address and the stored address are left
     * unchanged.
     */
    public void setText(String notice,int image){
        tv_address_notice.setText(notice);
        iv_address_icon.setImageResource(image);
        tv_addr.setVisibility(View.GONE);
        tv_address_notice.setVisibility(View.VISIBLE);
    }

    public Address getAddress(){
        return address;
    }


    /**
     * Request and result codes are ignored: any non-null result is read under ORDER_ADDRESS, and a
     * result without that extra clears the view back to the notice state.
     */
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        if(data != null){
            Address tmp_address = (Address) data.getExtras().getParcelable(OrderAddressItemView.ORDER_ADDRESS);
            fillData(tmp_address);
        }
    }

    public void fillData(Address address) {
        // Null resets the view to the empty state and clears the stored address, so getAddress()
        // then returns null.
        if (address == null) {
            tv_address_notice.setVisibility(View.VISIBLE);
            tv_addr.setVisibility(View.GONE);
            ll_address.setVisibility(View.GONE);
            this.address = null;
        } else {
            tv_addr.setVisibility(View.VISIBLE);
            tv_address_notice.setVisibility(View.GONE);
            ll_address.setVisibility(View.VISIBLE);
            this.address = address;
            if (address != null) {
                if (!TextUtils.isEmpty(address.addr)) {
                    // Pipe characters are removed for display; for example, "Street|5" becomes
                    // "Street5". The stored address keeps them.
                    String addressString = address.addr.replaceAll("\\|","");
                    tv_addr.setText(addressString);
                } else {
                    tv_addr.setText("");
                }

                // A missing name or phone shows empty text rather than keeping the previous
                // address's value.
                if (!TextUtils.isEmpty(address.name)) {
                    tv_name.setText(address.name);
                } else {
                    tv_name.setText("");
                }

                if (!TextUtils.isEmpty(address.phone)) {
                    tv_phone.setText(address.phone);
                } else {
                    tv_phone.setText("");
                }
            }
        }
    }

    /**
     * Builds a new Address from the order's receiver fields, shows it and returns it. The area is
     * stored but fillData() never displays it.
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
     * Works the same as fillReceiverAddress() but reads the sender fields.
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

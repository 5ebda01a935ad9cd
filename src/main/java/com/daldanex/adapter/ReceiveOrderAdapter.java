/*
 * Renders a list of open delivery and errand orders that a courier can accept, with one of six row
 * layouts per order, and runs the accept flow. getItemViewType maps each ReceiveOrder's kind to a
 * layout, getView inflates or recycles that layout, fills it through an injected view holder and
 * binds click handlers for the map, the detail screen and the accept button. The accept button
 * goes to showListDialog, which builds a kind-specific notice in one shared OrderInfoDialog;
 * confirming calls receiveOrder, which posts the order id and current position to the server. On a
 * parsed success it opens the matching detail screen and asks the RefreshHandler to reload the
 * list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.LatLngBean;
import com.daldanex.bean.Order;
import com.daldanex.bean.OrderDetail;
import com.daldanex.bean.ReceiveOrder;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyCombinedOrderDetailActivity;
import com.daldanex.ui.activity.me.MyLookupMapActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.OrderInfoDialog;
import com.daldanex.widget.PlayVoiceView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds ReceiveOrder rows for a list view; the Context passed in must be an Activity because
 * several click handlers and voice views cast it to Activity.
 */
public class ReceiveOrderAdapter extends Common2Adapter<ReceiveOrder> {
    /**
     * Used to inflate nothing itself but to build intents, start activities, cast to Activity and
     * create the dialog; it must outlive the adapter's click handlers.
     */
    private Context mContext;
    /**
     * The six view type values must stay contiguous from 0 to 5, because getViewTypeCount reports
     * 6 and the list view indexes its recycle pools by these values.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_BUY = 1;
    private static final int VIEW_TYPE_PAIDUI = 2;
    private static final int VIEW_TYPE_EXPRESS = 3;
    private static final int VIEW_TYPE_DRIVER = 4;
    private static final int VIEW_TYPE_JIAZHENG = 5;
    /**
     * Created lazily on the first accept tap and then reused for every later tap, so each call to
     * showListDialog overwrites its title, text, buttons and listener.
     */
    private OrderInfoDialog mReceiveOrderMentionDlg;
    /**
     * Shared scratch list of map points; every "look at map" handler clears it and refills it just
     * before launching the map screen, so only the most recent tap's points are in it.
     */
    private ArrayList<LatLngBean> mLatLngList = new ArrayList<LatLngBean>();
    /**
     * Request code used for every detail screen this adapter opens for result, so the hosting
     * activity can tell these returns apart in onActivityResult.
     */
    public static final int REQUEST_CODE_OPERATE = 20;
    /**
     * Same list object handed to the superclass, kept here so getView can index it directly by
     * position.
     */
    private List<ReceiveOrder> receiveOrders;
    /**
     * Called once after the server accepts an order; it is set through setRefreshHandler and is
     * not set by the constructor, so it must be set before any accept can succeed.
     */
    private RefreshHandler mRefreshHandler;

    /**
     * Passes the list and flag to the base adapter unchanged and keeps its own reference to the
     * same list for direct indexing.
     */
    public ReceiveOrderAdapter(Context context, List<ReceiveOrder> mDatas, int flag) {
        super(context, mDatas, flag);
        receiveOrders = mDatas;
        mContext = context;
    }


    /**
     * Uses the row position as the id, so ids are not stable across list changes and only identify
     * a row until the data set changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Chooses the layout from the order kind: 7 or 9 give the buy layout (1), 10 gives 2, 11 gives
     * 3, 12 gives 4, 13 gives 5, and any other kind, including 1 for combined orders, falls
     * through to the normal layout 0. For example kind 9 returns 1 and kind 3 returns 0.
     */
    public int getItemViewType(int position) {
        ReceiveOrder receiveOrder = getItem(position);
        // Starts at 0, which equals VIEW_TYPE_NORMAL, so unmatched kinds need no else branch.
        int type = 0;
        if (receiveOrder.kind == 7 ||
                receiveOrder.kind == 9) {
            type = VIEW_TYPE_BUY;
        } else if (receiveOrder.kind == 10) {
            type = VIEW_TYPE_PAIDUI;
        } else if (receiveOrder.kind == 11) {
            type = VIEW_TYPE_EXPRESS;
        } else if (receiveOrder.kind == 12) {
            type = VIEW_TYPE_DRIVER;
        } else if (receiveOrder.kind == 13) {
            type = VIEW_TYPE_JIAZHENG;
        }

        return type;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return; if a new kind gets its
     * own layout this count has to grow with it or the list view's recycler will be indexed out of
     * range.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Sets the callback run after a successful accept; call it before the user can tap an accept
     * button.
     */
    public void setRefreshHandler(RefreshHandler handler) {
        mRefreshHandler = handler;
    }

    /**
     * Inflates or recycles the row for one position and rebinds every field and click handler,
     * since a recycled row still carries the previous order's text, visibility and listeners. Each
     * branch below writes only to the holder that matches the row's type; the other holder
     * variables stay null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The type is computed once and drives both the inflate-or-reuse step and the binding
        // switch, so both always agree on which holder is non-null.
        int type = getItemViewType(position);
        // Row data comes from the list given to the constructor, the same list the base adapter
        // was built with.
        ReceiveOrder receiveOrder = receiveOrders.get(position);

        // Only one of these six holders becomes non-null per call, chosen by the type; reading a
        // different one in the switch would throw.
        NormalReceiveOrderViewHolder normal_view_holder = null;
        BuyReceiveOrderViewHolder buy_view_holder = null;
        PaiDuiReceiveOrderViewHolder paidui_view_holder = null;
        ExpressReceiveOrderViewHolder express_view_holder = null;
        DriverReceiveOrderViewHolder driver_view_holder = null;
        HomeServiceReceiveOrderViewHolder home_service_view_holder = null;

        // A null convertView means there is no recycled row of this type, so a fresh layout is
        // inflated, its views are injected into a new holder by the xUtils annotations, and the
        // holder is stored as the view's tag for later reuse.
        if (convertView == null) {
            if (type == VIEW_TYPE_BUY) {
                // Inflating with a null parent means the root's layout parameters from the XML are
                // not applied; the list view gives the row its own parameters.
                convertView = mInflater.inflate(R.layout.view_receive_buyorder, null);
                buy_view_holder = new BuyReceiveOrderViewHolder();
                ViewUtils.inject(buy_view_holder, convertView);
                convertView.setTag(buy_view_holder);
            } else if (type == VIEW_TYPE_PAIDUI) {
                convertView = mInflater.inflate(R.layout.view_receive_paidui_order, null);
                paidui_view_holder = new PaiDuiReceiveOrderViewHolder();
                ViewUtils.inject(paidui_view_holder, convertView);
                convertView.setTag(paidui_view_holder);
            } else if (type == VIEW_TYPE_EXPRESS) {
                convertView = mInflater.inflate(R.layout.view_receive_express_order, null);
                express_view_holder = new ExpressReceiveOrderViewHolder();
                ViewUtils.inject(express_view_holder, convertView);
                convertView.setTag(express_view_holder);
            } else if (type == VIEW_TYPE_DRIVER) {
                convertView = mInflater.inflate(R.layout.view_receive_driver_order, null);
                driver_view_holder = new DriverReceiveOrderViewHolder();
                ViewUtils.inject(driver_view_holder, convertView);
                convertView.setTag(driver_view_holder);
            } else if (type == VIEW_TYPE_JIAZHENG) {
                convertView = mInflater.inflate(R.layout.view_receive_home_service_order, null);
                home_service_view_holder = new HomeServiceReceiveOrderViewHolder();
                ViewUtils.inject(home_service_view_holder, convertView);
                convertView.setTag(home_service_view_holder);
            } else {
                convertView = mInflater.inflate(R.layout.view_receive_order, null);
                normal_view_holder = new NormalReceiveOrderViewHolder();
                ViewUtils.inject(normal_view_holder, convertView);
                convertView.setTag(normal_view_holder);
            }

        } else {
            // The list view only hands back a recycled view of the same type reported by
            // getItemViewType, so the tag is the holder class created for that type and the cast
            // holds.
            if (type == VIEW_TYPE_BUY) {
                buy_view_holder = (BuyReceiveOrderViewHolder) convertView.getTag();
            } else if (type == VIEW_TYPE_PAIDUI) {
                paidui_view_holder = (PaiDuiReceiveOrderViewHolder) convertView.getTag();
            } else if (type == VIEW_TYPE_EXPRESS) {
                express_view_holder = (ExpressReceiveOrderViewHolder) convertView.getTag();
            } else if (type == VIEW_TYPE_DRIVER) {
                driver_view_holder = (DriverReceiveOrderViewHolder) convertView.getTag();
            } else if (type == VIEW_TYPE_JIAZHENG) {
                home_service_view_holder = (HomeServiceReceiveOrderViewHolder) convertView.getTag();
            } else {
                normal_view_holder = (NormalReceiveOrderViewHolder) convertView.getTag();
            }
        }

        // Each case fills only the fields its layout has; every click handler captures this
        // position's order so a recycled row acts on the order it currently shows.
        switch (type) {
            case VIEW_TYPE_DRIVER:

                // A voice note replaces the text item name only when there is both a path and a
                // positive length; otherwise the voice player is hidden and the item name text is
                // shown, and both visibilities are set in each branch so a recycled row cannot
                // keep the other state.
                if(!TextUtils.isEmpty(receiveOrder.voice) &&  receiveOrder.voice_duration>0){
                    driver_view_holder.play_voice_view.setVisibility(View.VISIBLE);
                    driver_view_holder.tv_order_item_name.setVisibility(View.GONE);
                    driver_view_holder.play_voice_view.setVoicePathAndLength(receiveOrder.voice,receiveOrder.voice_duration,(Activity)mContext);
                }else{
                    driver_view_holder.play_voice_view.setVisibility(View.GONE);
                    driver_view_holder.tv_order_item_name.setVisibility(View.VISIBLE);
                    driver_view_holder.tv_order_item_name.setText(receiveOrder.item_name);

                }
                // my_distance is turned into a string, formatted by Utils.distanceFormat, and
                // suffixed with km.
                driver_view_holder.tv_distance_wo_ji.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance)) + "km");

                if (!TextUtils.isEmpty(receiveOrder.receiver_address)) {
                    // replaceAll takes a regular expression, so the pipe is escaped to match a
                    // literal pipe character; an address stored as "A|B" is shown as "AB".
                    String address = receiveOrder.receiver_address.replaceAll("\\|", "");
                    driver_view_holder.tv_receiver_address.setText(address);
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous order's
                    // address.
                    driver_view_holder.tv_receiver_address.setText("");
                }

                driver_view_holder.tv_booking_time.setText(DateUtils.converTimeToReadable(receiveOrder.booking_time));

                // The map for a driver order gets two points: the courier's current position from
                // the application object first, then the order's receiver position.
                driver_view_holder.ll_lookmap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The shared point list is emptied first, otherwise points from an earlier
                        // tap on any row would be passed to the map as well.
                        mLatLngList.clear();
                        double lat = TGApplication.getInstance().getLatitude();
                        double lng = TGApplication
                                .getInstance().getLongitude();
                        mLatLngList.add(new LatLngBean(lat, lng));
                        lat = receiveOrder.receiver_lat;
                        lng = receiveOrder.receiver_lng;
                        mLatLngList.add(new LatLngBean(lat, lng));

                        Intent mIntent = new Intent(mContext,
                                MyLookupMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(
                                "orderLatLng", mLatLngList);
                        // The map screen receives the order kind next to the points; here it is
                        // 12, matching the driver layout.
                        bundle.putInt("orderkind", 12);
                        mIntent.putExtras(bundle);
                        mContext.startActivity(mIntent);

                    }
                });

                // Accepting goes through the confirmation dialog rather than posting directly.
                driver_view_holder.btn_receive_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showListDialog(receiveOrder);

                    }
                });
                // Opens the detail screen for result only when the kind is 12; for this layout
                // getItemViewType already guarantees kind 12, so the check always passes here.
                driver_view_holder.ll_order_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (receiveOrder.getKind() == 12) {
                            Intent mIntent = new Intent(mContext,
                                    MyBangBanOrderDetailActivity.class);
                            mIntent.putExtra("id", receiveOrder.getOrder_id());
                            mIntent.putExtra("order_kind", 12);
                            ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                        }

                    }
                });
                break;
            case VIEW_TYPE_EXPRESS:


                // Same voice-or-name switch as the driver layout, requiring both a voice path and
                // a positive duration.
                if(!TextUtils.isEmpty(receiveOrder.voice) &&  receiveOrder.voice_duration>0){
                    express_view_holder.play_voice_view.setVisibility(View.VISIBLE);
                    express_view_holder.tv_order_item_name.setVisibility(View.GONE);
                    express_view_holder.play_voice_view.setVoicePathAndLength(receiveOrder.voice,receiveOrder.voice_duration,(Activity)mContext);
                }else{
                    express_view_holder.play_voice_view.setVisibility(View.GONE);
                    express_view_holder.tv_order_item_name.setVisibility(View.VISIBLE);
                    express_view_holder.tv_order_item_name.setText(receiveOrder.item_name);

                }

                express_view_holder.tv_distance_wo_ji.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance)) + "km");

                // The sender address text is only written when the order has one; the pipe
                // characters are stripped as for other addresses.
                if (!TextUtils.isEmpty(receiveOrder.sender_address)) {
                    String address = receiveOrder.sender_address.replaceAll("\\|", "");
                    express_view_holder.tv_sender_address.setText(address);
                }

                // The whole receiver address row is hidden when the order has no receiver address,
                // and the address is shown as stored when present.
                if (!TextUtils.isEmpty(receiveOrder.receiver_address)) {
                    express_view_holder.ll_receiver_address.setVisibility(View.VISIBLE);
                    express_view_holder.tv_receiver_address.setText(receiveOrder.receiver_address);
                } else {
                    express_view_holder.ll_receiver_address.setVisibility(View.GONE);
                }

                express_view_holder.tv_booking_time.setText(DateUtils.converTimeToReadable(receiveOrder.booking_time));
                express_view_holder.tv_express_company.setText(receiveOrder.express_company);
                // Express orders pass three points to the map, in this order: current position,
                // sender, receiver, with kind 11.
                express_view_holder.ll_lookmap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mLatLngList.clear();
                        double lat = TGApplication.getInstance().getLatitude();
                        double lng = TGApplication
                                .getInstance().getLongitude();
                        mLatLngList.add(new LatLngBean(lat, lng));
                        lat = receiveOrder.sender_lat;
                        lng = receiveOrder.sender_lng;
                        mLatLngList.add(new LatLngBean(lat, lng));
                        lat = receiveOrder.receiver_lat;
                        lng = receiveOrder.receiver_lng;
                        mLatLngList.add(new LatLngBean(lat, lng));

                        Intent mIntent = new Intent(mContext,
                                MyLookupMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(
                                "orderLatLng", mLatLngList);
                        bundle.putInt("orderkind", 11);
                        mIntent.putExtras(bundle);
                        mContext.startActivity(mIntent);

                    }
                });
                express_view_holder.btn_receive_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showListDialog(receiveOrder);

                    }
                });
                // Guarded by kind 11, which this layout always has, and opens the shared detail
                // screen with the kind as an extra so that screen can pick its own layout.
                express_view_holder.ll_order_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (receiveOrder.getKind() == 11) {
                            Intent mIntent = new Intent(mContext,
                                    MyBangBanOrderDetailActivity.class);
                            mIntent.putExtra("id", receiveOrder.getOrder_id());
                            mIntent.putExtra("order_kind", 11);

                            ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                        }

                    }
                });
                break;
            case VIEW_TYPE_PAIDUI:
                // Both queue times are read as fixed-width text laid out like YYYY-MM-DD HH:MM:SS;
                // each must be at least 16 characters or the substring calls throw.
                String queue_start_time = receiveOrder.queue_start_time;
                String queue_end_time = receiveOrder.queue_end_time;
                // Characters 0 to 9 give the date, and characters 11 to 15 of each time give hours
                // and minutes, so the cell shows the date on one line and "HH:MM-HH:MM" below it.
                paidui_view_holder.tv_paidui_time.setText(queue_start_time.substring(0, 10) + "\n" + queue_start_time.substring(11, 16) + "-" + queue_end_time.substring(11, 16));
                // Queue orders show the full shipping amount with no tip split, unlike the buy and
                // normal layouts.
                paidui_view_holder.tv_shipfee.setText(Utils.fen2yuan(receiveOrder.shipping_amount));
                paidui_view_holder.tv_distance_wo_paidui.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance)) + "km");
                // Queue orders also pass current position, sender and receiver to the map, with
                // kind 10.
                paidui_view_holder.ll_lookmap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mLatLngList.clear();
                        double lat = TGApplication.getInstance().getLatitude();
                        double lng = TGApplication
                                .getInstance().getLongitude();
                        mLatLngList.add(new LatLngBean(lat, lng));
                        lat = receiveOrder.sender_lat;
                        lng = receiveOrder.sender_lng;
                        mLatLngList.add(new LatLngBean(lat, lng));
                        lat = receiveOrder.receiver_lat;
                        lng = receiveOrder.receiver_lng;
                        mLatLngList.add(new LatLngBean(lat, lng));

                        Intent mIntent = new Intent(mContext,
                                MyLookupMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(
                                "orderLatLng", mLatLngList);
                        bundle.putInt("orderkind", 10);
                        mIntent.putExtras(bundle);
                        mContext.startActivity(mIntent);

                    }
                });
                // In the queue layout the item name fills the service type field, the receiver
                // address fills the queue address and the order content fills the remark.
                paidui_view_holder.tv_service_type.setText(receiveOrder.item_name);
                paidui_view_holder.tv_paidui_address.setText(receiveOrder.receiver_address);
                paidui_view_holder.tv_remark.setText(receiveOrder.content);
                paidui_view_holder.btn_receive_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showListDialog(receiveOrder);

                    }
                });
                // Unlike the driver, express and home service layouts, this handler has no kind
                // check and always opens the detail screen with order_kind 10.
                paidui_view_holder.ll_order_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext,
                                MyBangBanOrderDetailActivity.class);
                        mIntent.putExtra("id", receiveOrder.getOrder_id());
                        mIntent.putExtra("order_kind", 10);

                        ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                    }
                });
                break;
            case VIEW_TYPE_BUY:
                // A bookstat of 0 means the order has no booking, so the row shows an estimated
                // delivery duration from seconds and hides the booking icon; any other value shows
                // the readable booking time and the icon.
                int bookstat = receiveOrder.bookstat;
                if (bookstat == 0) {
                    buy_view_holder.iv_yuyue.setVisibility(View.GONE);
                    buy_view_holder.tv_time_desc.setText("预估配送时间");
                    buy_view_holder.tv_time.setText(DateUtils.second2hourFormat(receiveOrder.getEstimate_time_seconds()));
                } else {
                    buy_view_holder.tv_time.setText(DateUtils.converTimeToReadable(receiveOrder.getBooking_time()));
                    buy_view_holder.tv_time_desc.setText("预约时间");
                    buy_view_holder.iv_yuyue.setVisibility(View.VISIBLE);
                }
                // shipping_amount includes the tip, so the tip is subtracted to show the base fee
                // separately; with shipping_amount 1500 and tip_fee 300 the fee field gets
                // Utils.fen2yuan(1200) and the tip field gets Utils.fen2yuanpre(300).
                int money = receiveOrder.getShipping_amount();
                int tipfee = receiveOrder.getTip_fee();
                int ShipFee = money - tipfee;
                buy_view_holder.tv_shipfee.setText(Utils.fen2yuan(ShipFee));
                // The tip row is shown only for a positive tip; with no tip its text is cleared
                // and the row hidden so a recycled row does not keep an old tip.
                if (tipfee > 0) {
                    buy_view_holder.ll_tip_fee.setVisibility(View.VISIBLE);
                    buy_view_holder.tv_tip_fee.setText(Utils.fen2yuanpre(tipfee));
                } else {
                    buy_view_holder.tv_tip_fee.setText("");
                    buy_view_holder.ll_tip_fee.setVisibility(View.GONE);
                }
                // The receiver address gets the region area on the first line and the
                // pipe-stripped address on the second; an empty or null address clears the field.
                String rec_addre = receiveOrder.getReceiver_address();
                if (rec_addre != null && rec_addre.length() > 0) {
                    String add = receiveOrder.receiver_address.replaceAll("\\|",
                            "");
                    buy_view_holder.tv_receiver_address.setText(receiveOrder.receiver_region_area + "\n" + add);
                } else {
                    buy_view_holder.tv_receiver_address.setText("");
                }
                String send_addre = receiveOrder.getSender_address();
                if (send_addre != null && send_addre.length() > 0) {
                    String add = receiveOrder.sender_address.replaceAll("\\|",
                            "");
                    // The sender region line is added only when the region is non-empty, so an
                    // address without a region shows on one line.
                    if (!TextUtils.isEmpty(receiveOrder.sender_region_area)){
                        buy_view_holder.tv_sender_address.setText(receiveOrder.sender_region_area + "\n" + add);
                    }else{
                        buy_view_holder.tv_sender_address.setText(add);
                    }
                } else {
                    buy_view_holder.tv_sender_address.setText("");
                }

                // For buy orders the voice player is shown whenever a voice path exists, without
                // the duration check the other layouts use, and the goods item text is hidden in
                // that case.
                if(!TextUtils.isEmpty(receiveOrder.voice)){

                    buy_view_holder.tv_goods_item.setVisibility(View.GONE);
                    buy_view_holder.play_voice_view.setVisibility(View.VISIBLE);
                    buy_view_holder.play_voice_view.setVoicePathAndLength(receiveOrder.voice,receiveOrder.voice_duration,(Activity)mContext);
                }else{
                    buy_view_holder.tv_goods_item.setText(receiveOrder.item_name);
                    buy_view_holder.tv_goods_item.setVisibility(View.VISIBLE);
                    buy_view_holder.play_voice_view.setVisibility(View.GONE);
                }
                // The remark row is hidden when there is no content so empty remarks take no
                // space.
                if (!TextUtils.isEmpty(receiveOrder.content)) {
                    buy_view_holder.ll_remark.setVisibility(View.VISIBLE);
                    buy_view_holder.tv_remark.setText(receiveOrder.content);
                } else {
                    buy_view_holder.ll_remark.setVisibility(View.GONE);
                }

                // Buy orders open the general order detail screen with only the id, and no kind
                // check.
                buy_view_holder.ll_order_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext,
                                MyOrderDetailActivity.class);
                        mIntent.putExtra("id", receiveOrder.getOrder_id());

                        ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                    }
                });

                buy_view_holder.btn_receive_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showListDialog(receiveOrder);

                    }
                });

                break;
            // The home service layout reuses the express_company field as its service type text.
            case VIEW_TYPE_JIAZHENG:

                if(!TextUtils.isEmpty(receiveOrder.voice) &&  receiveOrder.voice_duration>0){
                    home_service_view_holder.play_voice_view.setVisibility(View.VISIBLE);
                    home_service_view_holder.tv_order_item_name.setVisibility(View.GONE);
                    home_service_view_holder.play_voice_view.setVoicePathAndLength(receiveOrder.voice,receiveOrder.voice_duration,(Activity)mContext);
                }else{
                    home_service_view_holder.play_voice_view.setVisibility(View.GONE);
                    home_service_view_holder.tv_order_item_name.setVisibility(View.VISIBLE);
                    home_service_view_holder.tv_order_item_name.setText(receiveOrder.item_name);

                }

                home_service_view_holder.tv_service_type.setText(receiveOrder.express_company);

                home_service_view_holder.tv_distance_wo_ji.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance)) + "km");
                // The receiver address is written only when present, with pipe characters
                // stripped.
                if (!TextUtils.isEmpty(receiveOrder.receiver_address)) {
                    String address = receiveOrder.receiver_address.replaceAll("\\|", "");
                    home_service_view_holder.tv_receiver_address.setText(address);
                }

                // Home service orders pass only the current position and receiver position to the
                // map, with kind 13.
                home_service_view_holder.ll_lookmap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mLatLngList.clear();
                        double lat = TGApplication.getInstance().getLatitude();
                        double lng = TGApplication
                                .getInstance().getLongitude();
                        mLatLngList.add(new LatLngBean(lat, lng));
                        lat = receiveOrder.receiver_lat;
                        lng = receiveOrder.receiver_lng;
                        mLatLngList.add(new LatLngBean(lat, lng));

                        Intent mIntent = new Intent(mContext,
                                MyLookupMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(
                                "orderLatLng", mLatLngList);
                        bundle.putInt("orderkind", 13);
                        mIntent.putExtras(bundle);
                        mContext.startActivity(mIntent);

                    }
                });

                home_service_view_holder.btn_receive_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showListDialog(receiveOrder);

                    }
                });

                // Guarded by kind 13, which this layout always has, and opens the shared detail
                // screen with order_kind 13.
                home_service_view_holder.ll_order_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (receiveOrder.getKind() == 13) {
                            Intent mIntent = new Intent(mContext,
                                    MyBangBanOrderDetailActivity.class);
                            mIntent.putExtra("id", receiveOrder.getOrder_id());
                            mIntent.putExtra("order_kind", 13);

                            ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                        }

                    }
                });
                break;
            // Covers kind 1, which marks a combined order with child orders, and every kind not
            // mapped to its own layout.
            default:
                // For a combined order the extra remark shows how many child orders it contains;
                // for any other kind the remark is hidden so a recycled row does not keep the
                // count.
                if(receiveOrder.getKind() == 1) {
                    normal_view_holder.tv_more_remark.setVisibility(View.VISIBLE);
                    normal_view_holder.tv_more_remark.setText("本单共含" + receiveOrder.child_nums + "单");
                }else{
                    normal_view_holder.tv_more_remark.setVisibility(View.GONE);
                }
                // The send-way line is always shown, with one wording when sendway equals the
                // literal in the check and another wording for any other value.
                normal_view_holder.tv_sendway_remark.setVisibility(View.VISIBLE);
                if("不限".equals(receiveOrder.sendway)) {
                    normal_view_holder.tv_sendway_remark.setText("配送工具" + receiveOrder.sendway);
                }else{
                    normal_view_holder.tv_sendway_remark.setText("需要" + receiveOrder.sendway);
                }

                // Combined orders open the combined detail screen and all other normal-layout
                // orders open the general detail screen, both for result with the same request
                // code.
                normal_view_holder.ll_order_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (receiveOrder.getKind() == 1) {
                            Intent mIntent = new Intent(mContext,
                                    MyCombinedOrderDetailActivity.class);
                            mIntent.putExtra("id", receiveOrder.getOrder_id());
                            ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                        } else {
                            Intent mIntent = new Intent(mContext,
                                    MyOrderDetailActivity.class);
                            mIntent.putExtra("id", receiveOrder.getOrder_id());
                            ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                        }

                    }
                });
                normal_view_holder.ll_lookmap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logs an analytics event through the Umeng MobclickAgent before the map
                        // opens.
                        MobclickAgent.onEvent(mContext, "RECV_ORDER_01");
                        // Normal orders start with current position then sender; a combined order
                        // then adds one point per child receiver in list order, while any other
                        // order adds just its own receiver. A combined order with three children
                        // therefore yields five points.
                        mLatLngList.clear();
                        double lat = TGApplication.getInstance().getLatitude();
                        double lng = TGApplication.getInstance().getLongitude();
                        mLatLngList.add(new LatLngBean(lat, lng));
                        lat = receiveOrder.sender_lat;
                        lng = receiveOrder.sender_lng;
                        mLatLngList.add(new LatLngBean(lat, lng));
                        if (receiveOrder.getKind() == 1) {
                            // The child list must be non-null for kind 1, since it is iterated
                            // directly.
                            List<OrderDetail> orderDetailList = receiveOrder.getChild();
                            for (OrderDetail order : orderDetailList) {
                                lat = order.receiver_lat;
                                lng = order.receiver_lng;
                                mLatLngList.add(new LatLngBean(lat, lng));
                            }
                        } else {
                            lat = receiveOrder.receiver_lat;
                            lng = receiveOrder.receiver_lng;
                            mLatLngList.add(new LatLngBean(lat, lng));
                        }
                        Intent mIntent = new Intent(mContext,
                                MyLookupMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(
                                "orderLatLng", mLatLngList);
                        // Kind 0 is sent to the map for every normal-layout order, combined or
                        // not.
                        bundle.putInt("orderkind", 0);
                        mIntent.putExtras(bundle);
                        mContext.startActivity(mIntent);
                    }
                });

                // Same two-line region-plus-address format as the buy layout; the pipe characters
                // are stripped and an empty address clears the field.
                String rec_address = receiveOrder.getReceiver_address();
                if (rec_address != null && rec_address.length() > 0) {
                    String address = receiveOrder.receiver_address.replaceAll("\\|",
                            "");
                    normal_view_holder.tv_receiver_address.setText(receiveOrder.receiver_region_area
                            + "\n" + address);
                } else {
                    normal_view_holder.tv_receiver_address.setText("");
                }

                // The sender address always gets the region prefix here, unlike the buy layout
                // which drops it when empty.
                String sed_address = receiveOrder.getSender_address();
                if (sed_address != null && sed_address.length() > 0) {
                    String address = receiveOrder.sender_address.replaceAll("\\|",
                            "");
                    normal_view_holder.tv_sender_address.setText(receiveOrder.sender_region_area
                            + "\n" + address);
                } else {
                    normal_view_holder.tv_sender_address.setText("");
                }

                // Same bookstat rule as the buy layout: 0 shows the estimated duration and hides
                // the booking icon, other values show the booking time and the icon.
                int bookstat2 = receiveOrder.bookstat;
                if (bookstat2 == 0) {
                    normal_view_holder.iv_yuyue.setVisibility(View.GONE);
                    normal_view_holder.tv_time_desc.setText("预估配送时间");
                    normal_view_holder.tv_time.setText(DateUtils.second2hourFormat(receiveOrder.getEstimate_time_seconds()));
                } else {
                    normal_view_holder.tv_time.setText(DateUtils.converTimeToReadable(receiveOrder.getBooking_time()));
                    normal_view_holder.tv_time_desc.setText("预约时间");
                    normal_view_holder.iv_yuyue.setVisibility(View.VISIBLE);
                }

                // Two distances are shown: my_distance from the courier to the pickup, and
                // distance between pickup and delivery, each formatted and suffixed with km.
                normal_view_holder.tv_distance_wo_qu.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance)) + "km");
                normal_view_holder.tv_distance_qu_pai.setText(Utils.distanceFormat(String.valueOf(receiveOrder.distance)) + "km");

                normal_view_holder.btn_receive_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showListDialog(receiveOrder);

                    }
                });
                // Same split as the buy layout: the tip is subtracted from shipping_amount to get
                // the base fee, and the tip row appears only when the tip is positive.
                int money2 = receiveOrder.getShipping_amount();
                int tipfee2 = receiveOrder.getTip_fee();
                int ShipFee2 = money2 - tipfee2;
                normal_view_holder.tv_shipfee.setText(Utils.fen2yuan(ShipFee2));
                if (tipfee2 > 0) {
                    normal_view_holder.ll_tip_fee.setVisibility(View.VISIBLE);
                    normal_view_holder.tv_tip_fee.setText(Utils.fen2yuanpre(tipfee2));
                } else {
                    normal_view_holder.tv_tip_fee.setText("");
                    normal_view_holder.ll_tip_fee.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(receiveOrder.content)) {
                    normal_view_holder.ll_remark.setVisibility(View.VISIBLE);
                    normal_view_holder.tv_remark.setText(receiveOrder.content);
                } else {
                    normal_view_holder.ll_remark.setVisibility(View.GONE);
                }
                // A combined order's accept button includes its child count; other orders get the
                // plain label, set every time so recycled buttons are corrected.
                if (receiveOrder.getKind() == 1) {
                    normal_view_holder.btn_receive_order.setText("接" + receiveOrder.child_nums + "单");
                } else {
                    normal_view_holder.btn_receive_order.setText("接单");
                }
                break;
        }

        // The same convertView is returned whether it was inflated or recycled, now rebound for
        // this position.
        return convertView;
    }

    public final class NormalReceiveOrderViewHolder {

        @ViewInject(R.id.iv_yuyue)
        private ImageView iv_yuyue;
        @ViewInject(R.id.tv_time_desc)
        private TextView tv_time_desc;
        @ViewInject(R.id.tv_time)
        private TextView tv_time;
        @ViewInject(R.id.tv_distance_wo_qu)
        private TextView tv_distance_wo_qu;
        @ViewInject(R.id.tv_distance_qu_pai)
        private TextView tv_distance_qu_pai;
        @ViewInject(R.id.tv_remark)
        private TextView tv_remark;
        @ViewInject(R.id.btn_receive_order)
        private Button btn_receive_order;
        @ViewInject(R.id.ll_tip_fee)
        private LinearLayout ll_tip_fee;
        @ViewInject(R.id.ll_lookmap)
        private LinearLayout ll_lookmap;
        @ViewInject(R.id.ll_remark)
        private RelativeLayout ll_remark;
        @ViewInject(R.id.tv_shipfee)
        private TextView tv_shipfee;
        @ViewInject(R.id.tv_tip_fee)
        private TextView tv_tip_fee;
        @ViewInject(R.id.tv_receiver_address)
        private TextView tv_receiver_address;
        @ViewInject(R.id.tv_sender_address)
        private TextView tv_sender_address;
        @ViewInject(R.id.tv_sendway_remark)
        private TextView tv_sendway_remark;
        @ViewInject(R.id.tv_more_remark)
        private TextView tv_more_remark;

        @ViewInject(R.id.ll_order_info)
        private LinearLayout ll_order_info;

    }

    /**
     * Holds the buy layout's views; besides the shared time, fee and remark views it has a goods
     * item text and a voice player that replace each other.
     */
    public final class BuyReceiveOrderViewHolder {
        @ViewInject(R.id.iv_yuyue)
        private ImageView iv_yuyue;
        @ViewInject(R.id.tv_time_desc)
        private TextView tv_time_desc;
        @ViewInject(R.id.tv_time)
        private TextView tv_time;

        @ViewInject(R.id.tv_remark)
        private TextView tv_remark;
        @ViewInject(R.id.btn_receive_order)
        private Button btn_receive_order;
        @ViewInject(R.id.ll_tip_fee)
        private LinearLayout ll_tip_fee;

        @ViewInject(R.id.ll_remark)
        private RelativeLayout ll_remark;

        @ViewInject(R.id.tv_shipfee)
        private TextView tv_shipfee;
        @ViewInject(R.id.tv_tip_fee)
        private TextView tv_tip_fee;

        @ViewInject(R.id.tv_goods_item)
        private TextView tv_goods_item;

        @ViewInject(R.id.play_voice_view)
        private PlayVoiceView play_voice_view;

        @ViewInject(R.id.tv_receiver_address)
        private TextView tv_receiver_address;

        @ViewInject(R.id.ll_order_info)
        private LinearLayout ll_order_info;

        @ViewInject(R.id.tv_sender_address)
        private TextView tv_sender_address;
    }

    /**
     * Holds the queue layout's views, including the combined date and time cell and its own
     * distance field.
     */
    public final class PaiDuiReceiveOrderViewHolder {
        @ViewInject(R.id.tv_paidui_time)
        private TextView tv_paidui_time;
        @ViewInject(R.id.tv_distance_wo_paidui)
        private TextView tv_distance_wo_paidui;
        @ViewInject(R.id.tv_shipfee)
        private TextView tv_shipfee;
        @ViewInject(R.id.tv_service_type)
        private TextView tv_service_type;
        @ViewInject(R.id.tv_paidui_address)
        private TextView tv_paidui_address;
        @ViewInject(R.id.tv_remark)
        private TextView tv_remark;
        @ViewInject(R.id.btn_receive_order)
        private Button btn_receive_order;
        @ViewInject(R.id.ll_lookmap)
        private LinearLayout ll_lookmap;
        @ViewInject(R.id.ll_order_info)
        private LinearLayout ll_order_info;
    }



    /**
     * Holds the express layout's views; ll_receiver_address wraps the receiver address so the
     * whole row can be hidden.
     */
    public final class ExpressReceiveOrderViewHolder {
        @ViewInject(R.id.tv_distance_wo_ji)
        private TextView tv_distance_wo_ji;
        @ViewInject(R.id.tv_sender_address)
        private TextView tv_sender_address;
        @ViewInject(R.id.tv_receiver_address)
        private TextView tv_receiver_address;
        @ViewInject(R.id.ll_lookmap)
        private LinearLayout ll_lookmap;
        @ViewInject(R.id.ll_receiver_address)
        private LinearLayout ll_receiver_address;
        @ViewInject(R.id.tv_booking_time)
        private TextView tv_booking_time;
        @ViewInject(R.id.tv_express_company)
        private TextView tv_express_company;
        @ViewInject(R.id.btn_receive_order)
        private Button btn_receive_order;
        @ViewInject(R.id.ll_order_info)
        private LinearLayout ll_order_info;
        @ViewInject(R.id.play_voice_view)
        private PlayVoiceView play_voice_view;
        @ViewInject(R.id.tv_order_item_name)
        private TextView tv_order_item_name;
    }

    /**
     * Holds the driver layout's views; ll_receiver_address is injected but getView does not change
     * its visibility.
     */
    public final class DriverReceiveOrderViewHolder {
        @ViewInject(R.id.tv_distance_wo_ji)
        private TextView tv_distance_wo_ji;

        @ViewInject(R.id.tv_receiver_address)
        private TextView tv_receiver_address;

        @ViewInject(R.id.ll_lookmap)
        private LinearLayout ll_lookmap;
        @ViewInject(R.id.ll_receiver_address)
        private LinearLayout ll_receiver_address;
        @ViewInject(R.id.tv_booking_time)
        private TextView tv_booking_time;
        @ViewInject(R.id.btn_receive_order)
        private Button btn_receive_order;
        @ViewInject(R.id.ll_order_info)
        private LinearLayout ll_order_info;
        @ViewInject(R.id.play_voice_view)
        private PlayVoiceView play_voice_view;
        @ViewInject(R.id.tv_order_item_name)
        private TextView tv_order_item_name;
    }

    /**
     * Holds the home service layout's views; ll_service_type and ll_receiver_address are injected
     * but getView does not change them.
     */
    public final class HomeServiceReceiveOrderViewHolder {
        @ViewInject(R.id.tv_distance_wo_ji)
        private TextView tv_distance_wo_ji;

        @ViewInject(R.id.tv_service_type)
        private TextView tv_service_type;
        @ViewInject(R.id.ll_service_type)
        private LinearLayout ll_service_type;

        @ViewInject(R.id.tv_receiver_address)
        private TextView tv_receiver_address;

        @ViewInject(R.id.ll_lookmap)
        private LinearLayout ll_lookmap;
        @ViewInject(R.id.ll_receiver_address)
        private LinearLayout ll_receiver_address;

        @ViewInject(R.id.btn_receive_order)
        private Button btn_receive_order;
        @ViewInject(R.id.ll_order_info)
        private LinearLayout ll_order_info;
        @ViewInject(R.id.play_voice_view)
        private PlayVoiceView play_voice_view;
        @ViewInject(R.id.tv_order_item_name)
        private TextView tv_order_item_name;
    }

    /**
     * Callback the host implements to reload the list after an order has been accepted on the
     * server.
     */
    public interface RefreshHandler {
        void refresh();
    }

    ViewHolder holder;

    /**
     * 接单
     */
    public void showListDialog(ReceiveOrder receiveOrder) {
        // The notice text depends on the kind: 7 gets a fixed purchase notice, 10 the queue start
        // time, 11 and 12 either a 15-minute notice or the booking time, 13 a fixed arrival
        // notice, and every other kind the frozen credit amount plus pickup timing and a contact
        // reminder.
        String strContent = "";

        if (receiveOrder.kind == 7) {
            strContent = "本单需要线下向下单人索要购物费用，请保留好购物凭证。";
        } else if (receiveOrder.kind == 10) {
            // Takes the first 16 characters of queue_start_time, which for a YYYY-MM-DD HH:MM:SS
            // value is the date with hours and minutes; a shorter string throws here.
            strContent += "本单需在【" + receiveOrder.queue_start_time.substring(0, 16) + "】前到达排队地点,请注意好时间";
        } else if (receiveOrder.kind == 11) {
            // The all-zero timestamp string marks an order with no booking, which gets the
            // immediate 15-minute wording; any other value is cut to its first 16 characters and
            // shown as the booking time.
            if ("0000-00-00 00:00:00".equals(receiveOrder.booking_time)) {
                strContent += "本单需在【15分钟内】上门取件,请注意好时间";
            } else {
                strContent += "本单预约在【" + receiveOrder.booking_time.substring(0, 16) + "】上门取件,请注意好时间";
            }
        } else if (receiveOrder.kind == 12) {
            if ("0000-00-00 00:00:00".equals(receiveOrder.booking_time)) {
                strContent += "本单需在【15分钟内】接到乘客,请注意好时间";
            } else {
                strContent += "本单预约在【" + receiveOrder.booking_time.substring(0, 16) + "】接到乘客,请注意好时间";

            }
        } else if (receiveOrder.kind == 13) {
            strContent += "请在预约的时间内到达";
        } else {
            // Kinds without their own notice, including 1 and 9, state the frozen credit from
            // insure_value and use the readable booking time rather than a substring.
            strContent = "本单冻结信用额度【" + Utils.fen2yuan(receiveOrder.insure_value) + "元】";
            strContent += "\n";
            if ("0000-00-00 00:00:00".equals(receiveOrder.booking_time)) {
                strContent += "本单需在【15分钟】内上门取件";
            } else {
                strContent += "本单预约在【"
                        + DateUtils.converTimeToReadable(receiveOrder.booking_time)
                        + "】上门取件";
            }
            strContent += "\n";
            strContent += "接单后请立即联系寄件人确认时间和地址.";
        }

        // The dialog is built once and kept, so later taps reuse the same instance and its
        // previous listener is replaced below.
        if (mReceiveOrderMentionDlg == null) {
            mReceiveOrderMentionDlg = new OrderInfoDialog(mContext);
        }
        // Newlines are turned into br tags and parsed with Html.fromHtml, then converted back to
        // plain text, which puts the line breaks back and decodes any HTML entities in the order
        // data.
        mReceiveOrderMentionDlg.init("捎货提醒您", Html.fromHtml(strContent.replace("\n", "<br>")).toString());
        mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");
        // Confirming in the dialog sends the accept request for this order; cancelling does
        // nothing beyond what the dialog itself does.
        mReceiveOrderMentionDlg
                .setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        receiveOrder(receiveOrder);
                    }

                    @Override
                    public void cancel(String data) {

                    }
                });

        // The dialog stays open until receiveOrder reports back; each of its outcomes dismisses
        // it.
        mReceiveOrderMentionDlg.show();
    }

    /**
     * Posts the accept request with the order id and the courier's current longitude and latitude
     * from the application object. A parsed success opens the matching detail screen and then
     * calls the refresh callback; every other outcome only dismisses the dialog, with the server
     * message shown as a toast when present.
     */
    public void receiveOrder(final ReceiveOrder receiveOrder) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            // Location is read at the moment of accepting, not when the row was drawn.
            data.put("orderid", receiveOrder.getOrder_id());
            data.put("lng", TGApplication.getInstance().getLongitude());
            data.put("lat", TGApplication.getInstance().getLatitude());
            // The last argument is an empty Order given to the request helper together with the
            // listener's Order type.
            RequestApi.postCommon(mContext,
                    Constant.URL.GOODS_SHIPPER_ACCEPT,
                    data, new SimpleResultListener<Order>() {

                        @Override
                        public void onSuccess(Order obj) {
                            // Dismissed first so the dialog is gone before the detail screen
                            // opens.
                            mReceiveOrderMentionDlg.dismiss();
                            // The screen matches the one used for the row: combined orders open
                            // the combined detail with type "4", kinds 10 to 13 open the shared
                            // detail screen with their kind, and all others open the general
                            // detail screen with type "4".
                            if (receiveOrder.getKind() == 1) {
                                Intent mIntent = new Intent(mContext,
                                        MyCombinedOrderDetailActivity.class);
                                mIntent.putExtra("id", receiveOrder.getOrder_id());
                                mIntent.putExtra("type", "4");
                                ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                            } else if (receiveOrder.getKind() == 10) {
                                Intent mIntent = new Intent(mContext,
                                        MyBangBanOrderDetailActivity.class);
                                mIntent.putExtra("id", receiveOrder.getOrder_id());
                                mIntent.putExtra("order_kind", 10);
                                ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                            } else if (receiveOrder.getKind() == 11) {
                                Intent mIntent = new Intent(mContext,
                                        MyBangBanOrderDetailActivity.class);
                                mIntent.putExtra("id", receiveOrder.getOrder_id());
                                mIntent.putExtra("order_kind", 11);
                                ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                            } else if (receiveOrder.getKind() == 12) {
                                Intent mIntent = new Intent(mContext,
                                        MyBangBanOrderDetailActivity.class);
                                mIntent.putExtra("id", receiveOrder.getOrder_id());
                                mIntent.putExtra("order_kind", 12);
                                ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                            } else if (receiveOrder.getKind() == 13) {
                                Intent mIntent = new Intent(mContext,
                                        MyBangBanOrderDetailActivity.class);
                                mIntent.putExtra("id", receiveOrder.getOrder_id());
                                mIntent.putExtra("order_kind", 13);
                                ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                            } else {
                                Intent mIntent = new Intent(mContext,
                                        MyOrderDetailActivity.class);
                                mIntent.putExtra("id", receiveOrder.getOrder_id());
                                mIntent.putExtra("type", "4");
                                ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_OPERATE);
                            }

                            // The list is refreshed after the detail screen is launched so the
                            // accepted order can drop off the list.
                            mRefreshHandler.refresh();
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            mReceiveOrderMentionDlg.dismiss();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }

                        // Failures and exceptions from the request only close the dialog; the list
                        // is not refreshed and no message is shown.
                        @Override
                        public void onFailure(String obj) {
                            mReceiveOrderMentionDlg.dismiss();
                        }

                        @Override
                        public void onException(String exception) {
                            mReceiveOrderMentionDlg.dismiss();
                        }

                    }, new Order());

        } catch (Exception e) {
            // An exception while building or sending the request is only printed, so the dialog
            // stays open and nothing is refreshed.
            e.printStackTrace();
        }
    }
}

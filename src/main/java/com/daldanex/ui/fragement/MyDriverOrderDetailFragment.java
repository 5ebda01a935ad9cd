/*
 * Shows one order's details inside the hosting activity and picks one of two layouts by checking
 * whether the stored user id equals the order's creator id. onCreateView injects the views, reads
 * the order from the arguments and calls fillData, which fills the text, voice players and click
 * handlers. When a non-creator views an order in state 2, 3 or 4, fillData builds a two-point list
 * (the app's current location, then the receiver), locks the map in initMapView and draws markers
 * in setPositionOnMap. After the map loads, the live map is swapped for a snapshot image. The
 * lifecycle methods forward resume, pause and destroy to the map view, clear pending handler work
 * and recycle the marker bitmaps.
 */
package com.daldanex.ui.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.DriverOrderDetail;
import com.daldanex.bean.LatLngBean;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyLookupMapActivity;
import com.daldanex.ui.activity.order.NavigationActivity;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.List;

public class MyDriverOrderDetailFragment extends Fragment {
    @ViewInject(R.id.fl_map_info)
    private FrameLayout fl_map_info;
    @ViewInject(R.id.iv_map_snapshot)
    private ImageView iv_map_snapshot;
    @ViewInject(R.id.tv_distance_wo_qi)
    private TextView tv_distance_wo_qi;
    @ViewInject(R.id.tv_receiver_address)
    private TextView tv_receiver_address;
    @ViewInject(R.id.ll_driver_order_info)
    private LinearLayout ll_driver_order_info;
    @ViewInject(R.id.ll_receiver_address)
    private LinearLayout ll_receiver_address;
    @ViewInject(R.id.ll_shipper_view)
    private LinearLayout ll_shipper_view;
    @ViewInject(R.id.tv_order_item_name)
    private TextView tv_order_item_name;
    @ViewInject(R.id.tv_order_info_item_name)
    private TextView tv_order_info_item_name;
    @ViewInject(R.id.tv_driver_receiver_realname)
    private TextView tv_driver_receiver_realname;
    @ViewInject(R.id.tv_driver_receiver_phone)
    private TextView tv_driver_receiver_phone;
    @ViewInject(R.id.tv_driver_receiver_address)
    private TextView tv_driver_receiver_address;
    @ViewInject(R.id.tv_driver_order_booking_time)
    private TextView tv_driver_order_booking_time;
    @ViewInject(R.id.ll_distance_mark)
    private LinearLayout ll_distance_mark;
    @ViewInject(R.id.ll_driver_order_info_contactinfo)
    private LinearLayout ll_driver_order_info_contactinfo;
    @ViewInject(R.id.ll_order_item)
    private LinearLayout ll_order_item;
    @ViewInject(R.id.tv_driver_order_info_title)
    private TextView tv_driver_order_info_title;
    @ViewInject(R.id.play_voice_view)
    private PlayVoiceView play_voice_view;
    @ViewInject(R.id.play_voice_view2)
    private PlayVoiceView play_voice_view2;
    @ViewInject(R.id.iv_driver_navigation)
    private ImageView iv_driver_navigation;

    /**
     * Both this field and mMapView are found from the same bmapView id in the inflated layout; the
     * lifecycle and map code use mMapView.
     */
    @ViewInject(R.id.bmapView)
    private TextureMapView bmapView;

    private Context mContext;
    private DriverOrderDetail mOrderDetail;
    /**
     * Parsed from the order's status string in fillData; it decides whether receiver contact info
     * and the map are shown.
     */
    private int mIntOrderState;

    /**
     * Read from preferences under "goods_uid" with an empty default; it is compared with the
     * order's creator_uid to choose the layout.
     */
    private String mCurretnUID;

    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;

    /**
     * Created only in initMapView, so both stay null when no map is set up; onDestroyView checks
     * for null before recycling.
     */
    private BitmapDescriptor bdMe;
    private BitmapDescriptor bdQi;

    private OverlayManager mOverLayManager;
    /**
     * Index 0 is the current position and index 1 is the receiver; the marker icons depend on this
     * order, and MyLookupMapActivity receives the list as is. It stays empty when the map branch
     * is not taken.
     */
    private ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
    /**
     * Holds the delayed snapshot task posted after the map loads; onDestroyView removes it.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View order_detail_view = inflater.inflate(R.layout.fragment_driver_order_detail, container, false);
        ViewUtils.inject(this, order_detail_view);
        // The arguments must contain a parcelable under "DriverOrderDetail"; a missing bundle or
        // value fails here or in fillData.
        mOrderDetail = getArguments().getParcelable("DriverOrderDetail");
        mContext = getActivity();
        // A missing preference yields "", so the creator branch is taken only if creator_uid is
        // also "".
        mCurretnUID = PreferencesUtils.getString(mContext, "goods_uid", "");

        mMapView = (TextureMapView)order_detail_view.findViewById(R.id.bmapView);
        // fillData must run after injection and after mMapView is set, because the map branch
        // calls initMapView, which uses mMapView.
        fillData(mOrderDetail);

        return order_detail_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view gets the resume and pause calls in step with the fragment.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending callbacks are removed before the map is destroyed, so the delayed snapshot
        // cannot run against a destroyed map.
        mHandler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        if (bdMe != null) {
            bdMe.recycle();
        }
        if (bdQi != null) {
            bdQi.recycle();
        }
        super.onDestroyView();
    }

    // 填充数据
    private void fillData(DriverOrderDetail orderDetail) {
        // A status that is not an integer string, or is null, throws NumberFormatException here.
        mIntOrderState = Integer.valueOf(orderDetail.status);

        // Creator branch: the map and shipper section are hidden, the order item block is shown,
        // and receiver contact info is shown for every state.
        if(mCurretnUID.equals(orderDetail.creator_uid)) {
            fl_map_info.setVisibility(View.GONE);
            ll_shipper_view.setVisibility(View.GONE);
            tv_driver_order_info_title.setText("订单信息");
            ll_order_item.setVisibility(View.VISIBLE);
            // Voice replaces the item name only when a path exists and the duration is positive; a
            // duration of 0 falls back to the item name text.
            if (!TextUtils.isEmpty(orderDetail.voice) && orderDetail.voice_duration > 0) {
                play_voice_view2.setVisibility(View.VISIBLE);
                play_voice_view2.setVoicePathAndLength(orderDetail.voice, orderDetail.voice_duration, (Activity) mContext);
                tv_order_info_item_name.setVisibility(View.GONE);
            } else {
                play_voice_view2.setVisibility(View.GONE);
                tv_order_info_item_name.setVisibility(View.VISIBLE);
                tv_order_info_item_name.setText(orderDetail.item_name);
            }
            tv_driver_receiver_realname.setText(orderDetail.receiver_realname);
            tv_driver_receiver_phone.setText(orderDetail.receiver_telephone);
            iv_driver_navigation.setVisibility(View.GONE);
            tv_driver_receiver_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires MyBangBanOrderDetailActivity as the host, or it throws
                    // ClassCastException; a null dialog makes the tap do nothing.
                    TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) getActivity()).mDlgCall;
                    if (mDlgCall != null) {
                        mDlgCall.show();
                        mDlgCall.setPhoneText(mOrderDetail.receiver_telephone);
                    }
                }
            });
        } else {
            tv_driver_order_info_title.setText("其它信息");
            ll_order_item.setVisibility(View.GONE);
            ll_shipper_view.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(orderDetail.voice) && orderDetail.voice_duration > 0){
                play_voice_view.setVisibility(View.VISIBLE);
                play_voice_view.setVoicePathAndLength(orderDetail.voice, orderDetail.voice_duration, (Activity) mContext);
            } else {
                play_voice_view.setVisibility(View.GONE);
                tv_order_item_name.setText(orderDetail.item_name);
            }

            // Non-creators do not see the receiver's name and phone in state 2; every other state
            // shows them.
            if(mIntOrderState == 2) {
                ll_driver_order_info_contactinfo.setVisibility(View.GONE);
            } else {
                ll_driver_order_info_contactinfo.setVisibility(View.VISIBLE);
                tv_driver_receiver_realname.setText(orderDetail.receiver_realname);
                tv_driver_receiver_phone.setText(orderDetail.receiver_telephone);
                tv_driver_receiver_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) getActivity()).mDlgCall;
                        if (mDlgCall != null) {
                            mDlgCall.show();
                            mDlgCall.setPhoneText(mOrderDetail.receiver_telephone);
                        }
                    }
                });
            }

            // The map, snapshot and navigation button appear only for states 2, 3 and 4; for
            // example, state 1 or 5 hides all three.
            if (mIntOrderState != 2 && mIntOrderState != 3 && mIntOrderState != 4){
                fl_map_info.setVisibility(View.GONE);
                iv_map_snapshot.setVisibility(View.GONE);
                iv_driver_navigation.setVisibility(View.GONE);
            } else {
                fl_map_info.setVisibility(View.VISIBLE);
                // Clearing first keeps the list at two points if fillData runs again.
                mOrderLatLngList.clear();
                // The current position is read once from the application-wide values at fill time
                // and is not refreshed later.
                double myLat = TGApplication.getInstance().getLatitude();
                double myLnt = TGApplication.getInstance().getLongitude();
                mOrderLatLngList.add(new LatLngBean(myLat, myLnt));
                mOrderLatLngList.add(new LatLngBean(orderDetail.receiver_lat, orderDetail.receiver_lng));
                tv_distance_wo_qi.setText(Utils.distanceFormat(String.valueOf(orderDetail.distance)) + "km");

                // initMapView must run before setPositionOnMap, because the overlay uses
                // mBaiduMap, bdMe and bdQi set there.
                initMapView();
                setPositionOnMap();
                iv_driver_navigation.setVisibility(View.VISIBLE);
            }
        }

        // Pipes are dropped for display, so "A|B" shows as "AB"; an empty address leaves the text
        // view unchanged.
        if (!TextUtils.isEmpty(orderDetail.receiver_address)) {
            String address = orderDetail.receiver_address.replaceAll("\\|", "");
            tv_driver_receiver_address.setText(address);
        }
        tv_driver_order_booking_time.setText(DateUtils.formatDate(orderDetail.booking_time));

        // Opens the larger map with the point list and orderkind 12. In the creator branch
        // fl_map_info is hidden, so it cannot be tapped there.
        fl_map_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, MyLookupMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("orderLatLng", mOrderLatLngList);
                bundle.putInt("orderkind", 12);
                mIntent.putExtras(bundle);
                mContext.startActivity(mIntent);
            }
        });

        // This listener is always attached, but the button is visible only for non-creators in
        // states 2, 3 and 4.
        iv_driver_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NavigationActivity.class);
                intent.putExtra("END_LAT", mOrderDetail.receiver_lat);
                intent.putExtra("END_LNG", mOrderDetail.receiver_lng);
                // The navigation end name is the text before the first '|', for example "A|B"
                // gives "A". An empty or missing address is passed on as it is.
                if(TextUtils.isEmpty(mOrderDetail.receiver_address) || mOrderDetail.receiver_address.indexOf("|") == -1) {
                    intent.putExtra("END_NAME", mOrderDetail.receiver_address);
                } else {
                    intent.putExtra("END_NAME", mOrderDetail.receiver_address.substring(0, mOrderDetail.receiver_address.indexOf("|")));
                }
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Turns off scale and zoom controls, the compass and every gesture, so the map acts as a fixed
     * preview of the two markers.
     */
    private void initMapView() {
        // 初始化我的位置和起始位置图标
        bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
        bdQi = BitmapDescriptorFactory.fromResource(R.drawable.pin_qi);

        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setScrollGesturesEnabled(false);
        mUiSettings.setZoomGesturesEnabled(false);

        // 隐藏地图的第二个子控件（图片或缩放控件）
        android.view.View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(android.view.View.INVISIBLE);
        }
    }

    private void setPositionOnMap() {
        // getOverlayOptions turns mOrderLatLngList into marker options that addToMap and
        // zoomToSpan then use.
        mOverLayManager = new OverlayManager(mBaiduMap) {
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                List<OverlayOptions> overlayList = new ArrayList<>();
                int i = 0;
                // Markers are built only for exactly two points; any other count returns an empty
                // list, so nothing is drawn. The first point gets bdMe and the second gets bdQi.
                if(mOrderLatLngList.size() == 2) {
                    for (LatLngBean latlng : mOrderLatLngList) {
                        LatLng ll = new LatLng(latlng.getLat(), latlng.getLng());
                        if(i == 0) {
                            overlayList.add(new MarkerOptions().position(ll).icon(bdMe).zIndex(10).draggable(false));
                        } else {
                            overlayList.add(new MarkerOptions().position(ll).icon(bdQi).zIndex(10).draggable(false));
                        }
                        i++;
                    }
                }
                return overlayList;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false leaves marker and polyline taps unconsumed.
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        mOverLayManager.addToMap();
        // The span is fitted now and again in onMapLoaded, so the two markers are framed once the
        // map has finished loading.
        mOverLayManager.zoomToSpan();
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mOverLayManager.zoomToSpan();

                // 截取地图快照
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBaiduMap.snapshotScope(null, new BaiduMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                // A non-null bitmap replaces the live map with the static image
                                // and hides the map view; a null bitmap leaves the live map
                                // showing.
                                if (bitmap != null) {
                                    iv_map_snapshot.setImageBitmap(bitmap);
                                    iv_map_snapshot.setVisibility(View.VISIBLE);
                                    mMapView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }, 2000);
            }
        });
    }
}

/*
 * Shows one shipper's position on a Baidu map. onCreate reads the shipper id from the intent, sets
 * up the map view and its gestures, then posts the id to the shipper-position endpoint under a
 * loading dialog. A successful reply's coordinates are turned into floats and passed to
 * setPoistionOnMap, which animates the map there and drops a red pin. Any other reply closes the
 * dialog and toasts its text. The lifecycle overrides forward pause, resume and destroy to the
 * MapView, which onCreate must have looked up first.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.ShipperPosition;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ShipperLocationActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    private UiSettings mUiSettings;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Kept as a field so onDestroy can recycle the pin icon created by setPoistionOnMap.
     */
    private BitmapDescriptor bitmapDescriptor;
    private Marker mapMarker;

    private Context mContext;
    /**
     * Shipper id from the SHIPPER_UID extra, sent as shipper_uid in the position request.
     */
    private String mShipperUid = null;
    private String mCurrentUid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipper_location);
        ViewUtils.inject(this);

        mContext = this;

        tv_title_center.setVisibility(View.VISIBLE);
        tv_title_center.setText("捎货人位置");
        iv_title_left.setOnClickListener(this);

        mShipperUid = getIntent().getStringExtra("SHIPPER_UID");
        if (!"".equals(mShipperUid)) {
            if (mShipperUid == null) {
            }
        }

        mCurrentUid = PreferencesUtils.getString(this, "goods_uid");

        mMapView = (MapView) findViewById(R.id.bmapView);
        // Scale bar shown, built-in zoom buttons hidden.
        mMapView.showScaleControl(true);
        mMapView.showZoomControls(false);

        // 隐藏地图的第二个子视图（图片或缩放控件）
        View child = mMapView.getChildAt(1);
        // The child at index 1 is hidden only after its type is checked, so a different child
        // layout leaves the map as it is.
        if ((child != null) && ((child instanceof ImageView) || (child instanceof ZoomControls))) {
            child.setVisibility(View.INVISIBLE);
        }

        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(false); // 禁止俯视手势事件
        mUiSettings.setCompassEnabled(false); // 隐藏指南针
        mUiSettings.setRotateGesturesEnabled(false); // 禁止旋转手势事件

        // Turns on the map's my-location layer.
        mBaiduMap.setMyLocationEnabled(true); // 设置可以定位

        // The request runs once per creation; the map only moves when a position comes back.
        doTrackPosition(mCurrentUid, mShipperUid);
    }

    /**
     * Centres the map on the point with an animation at zoom 18 and adds a non-draggable red pin
     * at z-index 0 that drops into place.
     */
    private void setPoistionOnMap(float lng, float lat) {
        // The parameters come longitude first, but LatLng takes latitude first, so the order is
        // swapped here.
        LatLng ll = new LatLng(lat, lng); // 纬度 经度

        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
        MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18).build();

        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        // 改变地图状态
        mBaiduMap.animateMapStatus(mapStatusUpdate);

        MarkerOptions markerOptions = new MarkerOptions().position(ll).icon(bitmapDescriptor).zIndex(0).draggable(false);
        markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);

        // addOverlay returns the overlay, which is cast to Marker and kept in mapMarker.
        mapMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    /**
     * Builds the body with shipper_uid, shows the loading dialog, then posts; every listener
     * branch and the catch close the dialog again.
     */
    private void doTrackPosition(String poster_uid, String shipper_uid) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();

            data.put("shipper_uid", shipper_uid);

            ToastUtils.showLoadingDialog(this);

            RequestApi.postCommon(this, Constant.URL.GOODS_TRACK_SHIPPER_POSITION, data
                    , new SimpleResultListener<ShipperPosition>() {
                        @Override
                        public void onSuccess(ShipperPosition obj) {
                            ToastUtils.cancelLoadingDialog();

                            // Float.valueOf turns each coordinate into a float; for example 116.40
                            // becomes 116.4f.
                            float lng = Float.valueOf(obj.lng);
                            float lat = Float.valueOf(obj.lat);

                            setPoistionOnMap(lng, lat);
                        }

                        // Server answered with a code and message instead of a position; empty
                        // messages are not toasted.
                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }

                        @Override
                        public void onFailure(String obj) {
                            // Failure and exception texts are toasted as they arrive.
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, obj);
                        }

                        @Override
                        public void onException(String exception) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, exception);
                        }
                    }, new ShipperPosition());
        } catch (Exception e) {
            // Reached if building or sending the request throws; shows the generic server error
            // string.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // The title bar's back arrow closes the screen.
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before the activity, then the pin bitmap is recycled.
        if (mMapView != null) mMapView.onDestroy();
        if (bitmapDescriptor != null) bitmapDescriptor.recycle();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The MapView has to follow the activity's pause and resume so its rendering stops and
        // restarts with the screen.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
}

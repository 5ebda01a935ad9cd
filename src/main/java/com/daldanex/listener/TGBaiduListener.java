package com.daldanex.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.daldanex.TGApplication;
import com.daldanex.bean.GoodsInit;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Location listener of the background location service (on-duty shippers): keeps the app-wide
 * position current and reports each fix to the server while signed in.
 */
public class TGBaiduListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || location.getLocType() == BDLocation.TypeServerError) {
            return;
        }
        TGApplication app = TGApplication.getInstance();
        app.setLatitude(location.getLatitude());
        app.setLongitude(location.getLongitude());
        if (!PreferencesUtils.getBoolean(app, "login_status", false)) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("lat", location.getLatitude());
        data.put("lng", location.getLongitude());
        // The reply carries nothing the app uses.
        RequestApi.postShipperPosition(app, Constant.URL.GOODS_SHIPPER_POSITION, data,
                new SimpleResultListener<GoodsInit>() {
                }, new GoodsInit());
    }
}

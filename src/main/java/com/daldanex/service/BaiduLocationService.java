/*
 * Keeps a Baidu LocationClient running in a service. onCreate registers the listener, applies the
 * shared options and starts location updates. Intents sent with startService control the client by
 * action: one restarts it with the same options and another stops it. onDestroy unregisters the
 * listener and stops a running client, and binding returns null.
 */
package com.daldanex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.listener.TGBaiduListener;

public class BaiduLocationService extends Service{

	public LocationClient mLocationClient = null;

	/**
	 * The same listener instance is used for registering and unregistering, so replacing it would
	 * leave the old one registered.
	 */
	public BDLocationListener myListener = new TGBaiduListener();
	/**
	 * Created lazily on the first request and then reused, so every start and restart applies the
	 * same option object.
	 */
	private LocationClientOption mOption;
	@Override
	public void onCreate() {
		Log.d("service----->", "service");
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.setLocOption(getDefaultLocationClientOption());
		mLocationClient.start();
	}
	@Override
	public void onStart(Intent intent, int startId) {
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("onStartCommand----->", "service");
		// A null intent is treated as a no-op.
		if(intent != null){
			if ("com.daldanex.relocation.now".equals(intent.getAction())){
				LogUtils.e("relocation_now");
				// The restart happens only if the client is already running; a stopped client
				// stays stopped after this action.
				if(mLocationClient != null && mLocationClient.isStarted()){
					mLocationClient.stop();
					mLocationClient.registerLocationListener(myListener);
					mLocationClient.setLocOption(getDefaultLocationClientOption());
					mLocationClient.start();
				}
			}else if("com.daldanex.location.stop".equals(intent.getAction())){
				LogUtils.e("com.daldanex.location.stop");
				if(mLocationClient != null && mLocationClient.isStarted()){
					LogUtils.e("mLocationClient.stop");
					mLocationClient.stop();
				}
			}else if("com.daldanex.start_loaction_once".equals(intent.getAction())){

			}
		}

		// The returned restart mode comes from Service's default implementation.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		LogUtils.e("BaiduLocationService onDestroy()");
		// The listener is unregistered whenever a client exists. The client is stopped only while
		// it is running.
		if(mLocationClient != null){
			mLocationClient.unRegisterLocationListener(myListener);
			if(mLocationClient.isStarted()){
				LogUtils.e("mLocationClient stop()");
				mLocationClient.stop();
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public LocationClientOption getDefaultLocationClientOption(){
		if(mOption == null){
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
			mOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系,
			// Scan span of 10000 ms asks the SDK for periodic updates roughly every 10 seconds
			// rather than a single fix.
			mOption.setScanSpan(10000);
			mOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
			mOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
			mOption.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
			mOption.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S
			// 1次频率输出GPS结果
			mOption.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个Service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
			mOption.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
			mOption.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
			mOption.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
			mOption.setOpenGps(true);// 可选，默认false,设置是否开启Gps定位
			mOption.setProdName("daldanex");// 设置产品线名称
		}
		return mOption;
	}
}

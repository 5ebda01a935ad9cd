/*
 * Shows a Baidu map route from the device's current position to a destination passed in the
 * launching Intent, and can hand that route to an installed Baidu Map or Amap app. onCreate reads
 * the destination, builds the app-picker dialog from the installed packages and sets up the map.
 * When the map has loaded it starts a one-shot location request. The first accepted fix stores the
 * start point, builds the plan nodes and runs a driving search. The mode buttons rerun the search
 * with the same nodes and record the mode. The route callbacks draw the first returned line with
 * one of the marker overlays below.
 */
package com.daldanex.ui.activity.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.mapapi.overlayutil.BikingRouteOverlay;
import com.daldanex.mapapi.overlayutil.DrivingRouteOverlay;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.mapapi.overlayutil.WalkingRouteOverlay;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.SelectSigleWheelDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own button clicks and the RoutePlanSearch callbacks, so every search result arrives
 * in the onGet*RouteResult methods of this class.
 */
public class NavigationActivity extends BaseActivity implements
		View.OnClickListener, OnGetRoutePlanResultListener {

	@ViewInject(R.id.iv_back_home_icon)
	private ImageView back_home;
	@ViewInject(R.id.tv_select_nav_app)
	private TextView mTvSelect_Nav_App;

	@ViewInject(R.id.nav_drive)
	private ImageButton mBtnDrive;

	@ViewInject(R.id.nav_walk)
	private ImageButton mBtnWalk;

	@ViewInject(R.id.nav_biking)
	private ImageButton mBtnBiking;

	private Context context;

	/**
	 * Start coordinates stay null until the location listener accepts a fix; the picker callback
	 * checks them to tell whether a fix has arrived yet.
	 */
	private Double mDbStart_Lat;
	private Double mDbStart_Lng;
	private String mStrStart_Name;

	/**
	 * Destination read from the Intent extras; a missing extra becomes 0.0 rather than null.
	 */
	private Double mDbEnd_Lat;
	private Double mDbEnd_Lng;
	private String mStrEnd_Name;

	private LatLng mStartLatLng;
	private LatLng mEndLatLng;
	
	/**
	 * Stays null when neither supported map app is installed; onClick checks the list size before
	 * touching it.
	 */
	private SelectSigleWheelDialog navAppDialog;

	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;

	// 浏览路线节点相关
	private boolean useDefaultIcon = false;
	/**
	 * Built only inside the location listener, so the mode buttons search with whatever these hold
	 * at click time.
	 */
	private PlanNode startNode;
	private PlanNode endNode;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private MapStatusUpdate mapStatusUpdate;

	private static final int ROUTE_PLAN_DRIVE = 1;
	private static final int ROUTE_PLAN_TRANSIT = 2;
	private static final int ROUTE_PLAN_WALK = 3;

	// 路线规划
	private RoutePlanSearch mSearch = null; // 搜索模块
	private RouteLine route = null;
	private OverlayManager routeOverlay = null;
	/**
	 * Reset to -1 each time a new route is drawn.
	 */
	private int nodeIndex = -1; // 节点索引

	/**
	 * Decides which Baidu Map hand-off the picker uses; onClick updates it and the default is
	 * driving.
	 */
	private int mCurrentMode;
	
	/**
	 * Holds only the Baidu Map and Amap packages, in the order the package manager lists them;
	 * dialog indexes map straight into it.
	 */
	private List<PackageInfo> mNavAppList;

	/**
	 * Wires the views and fills the map-app list before initNavAppDialog runs, since the dialog
	 * labels are built from that list. It reads the destination and configures the map, and defers
	 * location until the map reports it has loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_navigation);
		ViewUtils.inject(this);
		this.context = this;

		this.back_home.setOnClickListener(this);
		this.mTvSelect_Nav_App.setOnClickListener(this);

		this.mBtnDrive.setOnClickListener(this);
		this.mBtnBiking.setOnClickListener(this);
		this.mBtnWalk.setOnClickListener(this);

		// 默认选中驾车
		mBtnDrive.setSelected(true);

		mMapView = (MapView) findViewById(R.id.bmapView);
		this.mNavAppList = new ArrayList<PackageInfo>();
		this.getNavApplist();

		Intent intent = this.getIntent();

		/**
		 * 显示比例尺
		 */
		mMapView.showScaleControl(true);
		/**
		 * 默认不显示缩放按钮
		 */
		mMapView.showZoomControls(false);

		// Whatever sits at child index 1 of the MapView is hidden if it is an ImageView or
		// ZoomControls.
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		// The flag starts false, so this leaves it true and the overlays below use the custom
		// start and end drawables.
		useDefaultIcon = !useDefaultIcon;

		mCurrentMode = ROUTE_PLAN_DRIVE;

		// One search instance serves every mode and is released in onDestroy.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		mDbEnd_Lat = intent.getDoubleExtra("END_LAT", 0.0);
		mDbEnd_Lng = intent.getDoubleExtra("END_LNG", 0.0);
		mStrEnd_Name = intent.getStringExtra("END_NAME");

		this.initNavAppDialog();

		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		route = null;
		mBaiduMap.clear();
		// Location starts only once the map is ready, so the first fix can move the camera and
		// draw a route at once.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// 地图加载完成后开始定位
				initLocationService();
			}
		}); 
		
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);

	}
	
	/**
	 * Builds one label per entry of mNavAppList at the same index. With both apps installed,
	 * labels[0] and labels[1] match mNavAppList.get(0) and get(1), which lets the click index pick
	 * the package. With no entries the dialog is never created.
	 */
	private void initNavAppDialog() {
		String[] navAppName = new String[this.mNavAppList.size()];
		for(int i=0;i<this.mNavAppList.size();i++){
			navAppName[i] = this.mNavAppList.get(i).applicationInfo.loadLabel(getPackageManager()).toString();
		}
		if(navAppName.length != 0){
			navAppDialog = new SelectSigleWheelDialog(this,"请选择导航软件");
			navAppDialog.init(navAppName);
			navAppDialog.setSelectValue(new SelectSigleWheelDialog.SelectValueInterfacePeople() {
				
				@Override
				public void onClick(int index) {
					// Before the first fix there is no start point to hand off, so the user only
					// gets a wait message.
					if (mDbStart_Lat == null || mDbStart_Lng == null) {
						ToastUtils.showTextToast(context, "正在定位，请稍候");
						return;
					}
					//选择了百度地图
					if(mNavAppList.get(index).packageName.equalsIgnoreCase("com.baidu.BaiduMap")){
						LogUtils.e("mDbStart_lat,mDbStart_Lng" + mDbStart_Lat.toString() + mDbStart_Lng.toString() + mDbEnd_Lat.toString() + mDbEnd_Lng.toString() + mStrEnd_Name);
						
						// Baidu Map branch: the stored coordinates go into a RouteParaOption, and
						// the current mode picks the driving, transit or walking call.
						LatLng start = new LatLng(mDbStart_Lat, mDbStart_Lng);
						LatLng end = new LatLng(mDbEnd_Lat, mDbEnd_Lng);

						RouteParaOption para = new RouteParaOption().startPoint(
								start).endPoint(end);
						switch (mCurrentMode) {
						case ROUTE_PLAN_DRIVE:
							try {
								BaiduMapRoutePlan.openBaiduMapDrivingRoute(
										para, context);
							} catch (BaiduMapAppNotSupportNaviException e) {

								e.printStackTrace();
								showDialog();

							}
							break;
						// The biking button stores ROUTE_PLAN_TRANSIT, so after choosing biking
						// the hand-off opens a transit route. That call also gets the start city
						// taken from the location fix.
						case ROUTE_PLAN_TRANSIT:
							try {
								para.cityName(mStrStart_Name);
								BaiduMapRoutePlan.openBaiduMapTransitRoute(
										para, context);
							} catch (BaiduMapAppNotSupportNaviException e) {

								e.printStackTrace();
								showDialog();

							}
							break;
						case ROUTE_PLAN_WALK:
							try {
								BaiduMapRoutePlan.openBaiduMapWalkingRoute(
										para, context);
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
								showDialog();

							}
							break;
						// Any other mode value opens nothing.
						default:
							break;
						}
					}else{
						// 高德地图路线
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.addCategory("android.intent.category.DEFAULT");
						Uri data = Uri
								.parse("androidamap://route?sourceApplication=daldanex&"
										+ "slat="
										+ mDbStart_Lat.toString()
										+ "&slon="
										+ mDbStart_Lng.toString()
										+ "&"
										+ "sname="
										+ "我的位置"
										+ "&"
										+ "dlat="
										+ mDbEnd_Lat.toString()
										+ "&"
										+ "dlon="
										+ mDbEnd_Lng.toString()
										+ "&"
										+ "dname="
										+ mStrEnd_Name.toString()
										+ "&dev=0" + "&m=0" + "&t=2");
						intent.setData(data);
						// Pinning the Amap package keeps another app that handles the same action
						// from taking the intent.
						intent.setPackage("com.autonavi.minimap");
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * 提示未安装百度地图app或app版本过低
	 */
	public void showDialog() {
		// Shown when the Baidu SDK reports that the installed map app can't take the route.
		// Confirming calls OpenClientUtil.getLatestBaiduMapApp; cancelling just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						OpenClientUtil.getLatestBaiduMapApp(context);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Scans every installed package once, in onCreate, so apps installed while the screen is open
	 * don't appear.
	 */
	private void getNavApplist(){
		List<PackageInfo> pinfo = this.getPackageManager().getInstalledPackages(0);
		for(int i=0;i<pinfo.size();i++){
			String packagename = pinfo.get(i).packageName;
			
			// The package name match ignores case; only these two packages are kept.
			if(packagename.equalsIgnoreCase("com.baidu.BaiduMap") || packagename.equalsIgnoreCase("com.autonavi.minimap")){
				mNavAppList.add(pinfo.get(i));
			}
		}
	}

	/**
	 * Each mode button marks itself selected and clears the other two. It drops the drawn route
	 * and clears the map, sets mCurrentMode, then starts a new search with the stored start and
	 * end nodes.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.iv_back_home_icon:
			finish();
			break;
		case R.id.nav_drive:
			mBtnDrive.setSelected(true);
			mBtnBiking.setSelected(false);
			mBtnWalk.setSelected(false);
			route = null;
			mBaiduMap.clear();
			mCurrentMode = ROUTE_PLAN_DRIVE;
			// The button-driven driving search asks for the distance-first policy; the first
			// search in the location listener passes no policy.
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(startNode)
					.to(endNode)
					.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
			break;
		case R.id.nav_biking:
			mBtnDrive.setSelected(false);
			mBtnBiking.setSelected(true);
			mBtnWalk.setSelected(false);
			route = null;
			mBaiduMap.clear();
			mCurrentMode = ROUTE_PLAN_TRANSIT;
			mSearch.bikingSearch(new BikingRoutePlanOption().from(startNode).to(
					endNode));
			break;
		case R.id.nav_walk:
			mBtnDrive.setSelected(false);
			mBtnBiking.setSelected(false);
			mBtnWalk.setSelected(true);
			route = null;
			mBaiduMap.clear();
			mCurrentMode = ROUTE_PLAN_WALK;
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(startNode)
					.to(endNode));
			break;
		case R.id.tv_select_nav_app:
			// An empty list means navAppDialog was never built, so this size check must come
			// before isShowing.
			if(this.mNavAppList.size() == 0){
				ToastUtils.showTextToast(this, "您未安装百度导航或高德导航软件!");		
			}else{
				if(!navAppDialog.isShowing()){
					navAppDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Releases the location client and listener, then the search module, then the map view, before
	 * the base class tears down.
	 */
	@Override
	public void onDestroy() {
		Utils.releaseLocation(mLocationClient, mListener2);
		mSearch.destroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Any null or failed result shows the not-found toast. An ambiguous-address error then stops
	 * there, and other errors stop after the toast. Only a successful result replaces the route
	 * and overlay and zooms to it; the first route line is the one drawn.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		}
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	/**
	 * Transit results are ignored, since no transit search is ever started here.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	/**
	 * Same flow as the walking result; the drawn route is the first line of the driving result.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		}
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	/**
	 * Same flow as the walking result, drawing the first biking line with the biking overlay.
	 */
	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		}
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			BikingRouteOverlay overlay = new MyBikingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	/**
	 * The three overlay subclasses differ only in their base class. While useDefaultIcon is true
	 * each returns the custom start and end drawables; otherwise each returns null.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_baidumap_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_baidumap_en);
			}
			return null;
		}
	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_baidumap_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_baidumap_en);
			}
			return null;
		}
	}

	private class MyBikingRouteOverlay extends BikingRouteOverlay {

		public MyBikingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_baidumap_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_baidumap_en);
			}
			return null;
		}
	}

	/**
	 * Handles fixes from the one-shot request started once the map has loaded. An accepted fix is
	 * written to the application object and read back as the start point. The client stops, the
	 * start and end nodes are built, the camera centres on the start, and the first driving search
	 * runs.
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("-----location-->" + location.getLocType());

			// Any fix except a server, network or criteria error is accepted. It is stored
			// app-wide on TGApplication
			// and then read back as the start point, so the start coordinates exist only after
			// this listener has fired.
			if (Utils.isLocationFix(location)) {
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(
						location.getLongitude());
				// Stopping after the first accepted fix keeps later fixes from redrawing the route
				// or resetting the nodes.
				mLocationClient.stop();

				mDbStart_Lat = TGApplication.getInstance().getLatitude();
				mDbStart_Lng = TGApplication.getInstance().getLongitude();
				// The city is stored as well, because the Baidu transit hand-off passes it as the
				// city name.
				mStrStart_Name = location.getCity();
				

				LogUtils.e("mDbStart_lat" + String.valueOf(mDbStart_Lat) + "mDbStart_Lng" + String.valueOf(mDbStart_Lng) + "mDbEnd_Lat=" + String.valueOf(mDbEnd_Lat) + "mDbEnd_Lng=" + String.valueOf(mDbEnd_Lng));
				
 				mStartLatLng = new LatLng(mDbStart_Lat, mDbStart_Lng);
				mEndLatLng = new LatLng(mDbEnd_Lat,mDbEnd_Lng);

				// 预设起点和终点
				startNode = PlanNode.withLocation(mStartLatLng);
				endNode = PlanNode.withLocation(mEndLatLng);

				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLng(new LatLng(mDbStart_Lat, mDbStart_Lng));
				mBaiduMap.setMapStatus(msu);
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(
						startNode).to(endNode));
				// Dismisses any loading dialog from ToastUtils once a fix has produced a start
				// point.
				ToastUtils.cancelLoadingDialog();
			}
		}
	};

	/**
	 * 有关定位
	 */
	private void initLocationService() {
		// The null check makes repeated map-loaded callbacks start the client only once.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}
	}

	/**
	 * Built lazily and cached, so later calls return the same option object.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// Coordinates come back in Baidu's bd09ll system, the type this map and its route
			// search take.
			mLocationClientOption.setCoorType("bd09ll");
			// A scan span of 0 asks the Baidu location SDK for a single fix rather than periodic
			// updates.
			mLocationClientOption.setScanSpan(0);
			mLocationClientOption.setIsNeedAddress(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setNeedDeviceDirect(false);
			mLocationClientOption.setLocationNotify(false);
			mLocationClientOption.setIgnoreKillProcess(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setIsNeedLocationPoiList(true);
			mLocationClientOption.SetIgnoreCacheException(false);
			mLocationClientOption.setOpenGps(true);
			mLocationClientOption.setProdName("daldanex");
		}
		return mLocationClientOption;
	}

	/**
	 * Pauses the MapView along with the activity.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Resumes the MapView along with the activity.
	 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
}

/*
 * Adds app-specific behaviour on top of the HXSDKHelper base: a most-recent-first activity list,
 * four static loaders that fetch an order's detail and show a popup for it, a factory for the
 * app's own model, and a logout wrapper. Each loader sends the order id with the app's current
 * latitude and longitude to its own endpoint, using the app context from getInstance(). When the
 * listener gets a non-null parsed object, it shows the matching popup on the current activity's UI
 * thread. Other outcomes are ignored. getModel depends on createModel having built a TGHXSDKModel,
 * and logout closes that model's database before reporting success.
 */
package com.daldanex;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.EMCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.applib.controller.HXSDKHelper;
import com.daldanex.applib.model.HXNotifier;
import com.daldanex.applib.model.HXSDKModel;
import com.daldanex.bean.DriverOrderDetail;
import com.daldanex.bean.ExpressOrderDetail;
import com.daldanex.bean.OrderDetail;
import com.daldanex.bean.PaiDuiOrderDetail;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.widget.NewDriverOrderPopupWindow;
import com.daldanex.widget.NewExpressOrderPopupWindow;
import com.daldanex.widget.NewOrderPopupWindow;
import com.daldanex.widget.NewPaiDuiOrderPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TGHXSDKHelper extends HXSDKHelper {
	private static final String TAG = "TGHXSDKHelper";
	public static final String ORDER_STATUS_CHANGED_ACTION = "ORDER_CHNANGED_ACTION";
	/**
	 * Kept newest first: pushActivity inserts at index 0, so index 0 holds the most recently
	 * pushed activity.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	
	/**
	 * A repeated push of an activity already in the list is ignored, so it keeps its older
	 * position instead of moving to the front.
	 */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}
	/**
	 * Removes the first matching entry; nothing happens if the activity was never pushed.
	 */
	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	@Override
	public synchronized boolean onInit(Context context) {
		return super.onInit(context);
	}

	@Override
	protected void initListener() {
		// Base listeners are set up first, so initEventListener always runs after them.
		super.initListener();
		initEventListener();
	}

	/**
	 * Empty hook that initListener calls after the base listeners are registered; subclasses can
	 * override it to add their own event listeners.
	 */
	protected void initEventListener() {

	}

	/**
	 * Sends id, lat and lng to GOODS_HELPDO_DRIVER_INFO. The DriverOrderDetail passed as the last
	 * argument goes to postCommon together with a listener of the same type.
	 */
	public static void loadDriverData(String orderid) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", orderid);
			data.put("lat",TGApplication.getInstance().getLatitude());
			data.put("lng",TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(getInstance().getAppContext(), Constant.URL.GOODS_HELPDO_DRIVER_INFO, data,
					new SimpleResultListener<DriverOrderDetail>() {                
						@Override
						public void onSuccess(final DriverOrderDetail obj) {
							if (obj != null) {
								LogUtils.e("OrderId ="+obj.id);
								// The current activity is read once to post the Runnable and again
								// inside run. The popup therefore attaches to whichever activity
								// is current when the Runnable executes.
								TGApplication.getInstance().currentActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Activity activity =  TGApplication.getInstance().currentActivity();
										LogUtils.e("activity = "+activity.getClass().getName());
										NewDriverOrderPopupWindow.show(TGApplication.getInstance().currentActivity(), obj);
									}
								});
							}
						}

						// Code/message replies, failures and exceptions are all left empty, so
						// none of these outcomes shows a popup or any feedback.
						@Override
						public void onSuccess(int code, String msg) {

						}

						@Override
						public void onFailure(String obj) {
						}

						@Override
						public void onException(String exception) {
						}
					}, new DriverOrderDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as loadDriverData, but it posts to GOODS_HELPDO_EXPRESS_INFO and shows
	 * NewExpressOrderPopupWindow with an ExpressOrderDetail.
	 */
	public static void loadExpressData(String orderid) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", orderid);
			data.put("lat",TGApplication.getInstance().getLatitude());
			data.put("lng",TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(getInstance().getAppContext(), Constant.URL.GOODS_HELPDO_EXPRESS_INFO, data,
					new SimpleResultListener<ExpressOrderDetail>() {                
						@Override
						public void onSuccess(final ExpressOrderDetail obj) {
							if (obj != null) {
								LogUtils.e("OrderId ="+obj.id);
								TGApplication.getInstance().currentActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Activity activity =  TGApplication.getInstance().currentActivity();
										LogUtils.e("activity = "+activity.getClass().getName());
										NewExpressOrderPopupWindow.show(TGApplication.getInstance().currentActivity(), obj);
									}
								});
							}
						}

						@Override
						public void onSuccess(int code, String msg) {

						}

						@Override
						public void onFailure(String obj) {
						}

						@Override
						public void onException(String exception) {
						}
					}, new ExpressOrderDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void loadPaiDuiData(String orderid) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", orderid);
			// This is the only loader that adds a fixed version field to the request body.
			data.put("version", "3.2");
			data.put("lat",TGApplication.getInstance().getLatitude());
			data.put("lng",TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(getInstance().getAppContext(), Constant.URL.GOODS_HELPDO_ORDER_INFO, data,
					new SimpleResultListener<PaiDuiOrderDetail>() {                
						@Override
						public void onSuccess(final PaiDuiOrderDetail obj) {
							if (obj != null) {
								LogUtils.e("OrderId ="+obj.id);
								TGApplication.getInstance().currentActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Activity activity =  TGApplication.getInstance().currentActivity();
										LogUtils.e("activity = "+activity.getClass().getName());
										NewPaiDuiOrderPopupWindow.show(TGApplication.getInstance().currentActivity(), obj);
									}
								});
							}
						}

						@Override
						public void onSuccess(int code, String msg) {

						}

						@Override
						public void onFailure(String obj) {
						}

						@Override
						public void onException(String exception) {
						}
					}, new PaiDuiOrderDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as the other loaders, but for GOODS_ORDER_INFO, showing NewOrderPopupWindow with
	 * an OrderDetail.
	 */
	public static void loadData(String orderid) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", orderid);
			data.put("lat",TGApplication.getInstance().getLatitude());
			data.put("lng",TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(getInstance().getAppContext(), Constant.URL.GOODS_ORDER_INFO, data,
					new SimpleResultListener<OrderDetail>() {                
						@Override
						public void onSuccess(final OrderDetail obj) {
							if (obj != null) {
								LogUtils.e("OrderId ="+obj.id);
								TGApplication.getInstance().currentActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Activity activity =  TGApplication.getInstance().currentActivity();
										LogUtils.e("activity = "+activity.getClass().getName());
										NewOrderPopupWindow.show(TGApplication.getInstance().currentActivity(), obj);
									}
								});
							}
						}

						@Override
						public void onSuccess(int code, String msg) {

						}

						@Override
						public void onFailure(String obj) {
						}

						@Override
						public void onException(String exception) {
						}
					}, new OrderDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected HXSDKModel createModel() {
		// The model is built on appContext; getModel's cast to TGHXSDKModel relies on this factory
		// being the source of hxModel.
		return new TGHXSDKModel(appContext);
	}

	@Override
	public HXNotifier getNotifier() {
		return super.getNotifier();
	}

	@Override
	public TGHXSDKModel getModel() {
		// Narrows the return type by casting the stored model; the cast holds only while hxModel
		// comes from createModel.
		return (TGHXSDKModel) hxModel;
	}

	@Override
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// Wraps the caller's callback so the base logout can run first. Error and progress pass
		// through unchanged, and a null callback is allowed in every branch.
		super.logout(unbindDeviceToken, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The database is closed before the caller hears of success, so code in the
				// caller's onSuccess already sees it closed.
				getModel().closeDB();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}

}

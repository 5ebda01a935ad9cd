/*
 * Renders one order's event trace as timeline rows, one per BangBanOrderTrace. For each row,
 * getView parses the trace's numeric event and looks up a title and subtitle in the tables chosen
 * by the trace's kind. It then sets a date cut from the trace time and an icon: a 19-character
 * "yyyy-MM-dd HH:mm:ss" value gives substring(5, 16), "MM-dd HH:mm". It then branches on whether
 * the stored "goods_uid" preference equals the trace's shipper_uid. The branches differ in which
 * phone number is shown and in whether a static Baidu map with the shipper's position is drawn.
 * The map is drawn only once setOrderStatus has stored a matching status, and tapping it opens a
 * separate position screen.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.BangBanOrderTrace;
import com.daldanex.bean.LatLngBean;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyLookupShipperPositionActivity;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.List;

public class BangBanOrderTraceAdapter extends Common2Adapter<BangBanOrderTrace> {
	/**
	 * Each table is indexed directly by the trace's event number, so every table keeps twelve
	 * entries at matching indices. Index 0 and 11 are empty in every table, and an event outside 0
	 * to 11 throws ArrayIndexOutOfBoundsException at lookup.
	 */
	private String[] orderEventsPaiDui = new String[] { "", "订单创建成功", "订单己取消",
			"订单支付成功", "捎货人已接单", "取消了接单", "捎货人己排队", "捎货人完成排队","发表了评价", "下单人确认签收",
			"发表了投诉", "" };
	/**
	 * Subtitles share the title indices. An empty entry makes the non-shipper branch hide the
	 * subtitle view instead of showing blank text.
	 */
	private String[] subOrderEventPaiDui = new String[] { "", "快去支付吧", "",
			"等待捎货人接单", "", "", "请留意时间", "请确认签收","", "", "", "" };

	private String[] orderEventsExpress = new String[] { "", "订单创建成功",
			"订单己取消", "订单下单成功", "快递员己接单", "取消了接单", "快递员己完成服务", "",
			"发表了评价", "下单人确认签收", "发表了投诉", "" };
	private String[] subOrderEventExpress = new String[] { "", "", "",
			"等待快递员人接单", "", "", "", "请确认签收", "", "", "","" };

	private String[] orderEventsDriver = new String[] { "", "订单创建成功",
			"订单己取消", "订单下单成功", "代驾员己接单", "取消了接单", "代贺员服务中", "代驾员己完成服务",
			"发表了评价", "下单人确认签收", "发表了投诉", "" };
	private String[] subOrderEventDriver = new String[] { "", "", "",
			"等待代驾员接单", "", "", "", "请确认签收", "", "", "","" };

	private String[] orderEventsHomeService = new String[] { "", "订单创建成功",
			"订单己取消", "订单下单成功", "家政员己接单", "取消了接单", "家政员服务中", "家政员己完成服务",
			"发表了评价", "下单人确认签收", "发表了投诉", "" };
	private String[] subOrderEventHomeService = new String[] { "", "", "",
			"等待家政员接单", "", "", "", "请确认签收", "", "", "" ,""};

	/**
	 * Used to read preferences, to start the position activity, and cast to the detail activity to
	 * reach its call dialog.
	 */
	private Context mContext;

	public BangBanOrderTraceAdapter(Context context, List<BangBanOrderTrace> mDatas) {
		super(context, mDatas);
		mContext = context;
	}
	
	/**
	 * Defaults to 0, which matches neither map condition (3 for kinds 11 to 13, 6 for kind 10), so
	 * no map is drawn before setOrderStatus is called.
	 */
	private int mOrderStatus;

	/**
	 * Does not refresh the list itself; the value is read by later getView calls, for example
	 * after notifyDataSetChanged.
	 */
	public void setOrderStatus(int orderStatus) {
		mOrderStatus = orderStatus;
	}

	public final class ViewHolder {
		@ViewInject(R.id.tv_order_trace_vline)
		private TextView tv_order_trace_vline;
		@ViewInject(R.id.tv_order_trace_date)
		private TextView tv_order_trace_date;
		@ViewInject(R.id.iv_order_trace_icon)
		private ImageView iv_order_trace_icon;
		@ViewInject(R.id.tv_order_trace_title)
		private TextView tv_order_trace_title;
		@ViewInject(R.id.tv_order_trace_sub_title)
		private TextView tv_order_trace_sub_title;
		@ViewInject(R.id.ll_order)
		private LinearLayout ll_order;
		@ViewInject(R.id.ll_order_trace_info)
		private LinearLayout ll_order_trace_info;
		@ViewInject(R.id.tv_order_trace_remark)
		private TextView tv_order_trace_remark;
		@ViewInject(R.id.ll_rating_info)
		private LinearLayout ll_rating_info;
		@ViewInject(R.id.comment_ratingBar)
		private RatingBar comment_ratingBar;
		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
		@ViewInject(R.id.tv_contact_info_title)
		private TextView tv_contact_info_tile;
		@ViewInject(R.id.tv_contact_phone)
		private TextView tv_contact_phone;
		
		/**
		 * The map and its frame are hidden on every bind and shown only when a shipper position is
		 * drawn.
		 */
		@ViewInject(R.id.mapview_shipper_position)
		private TextureMapView mapview_shipper_position;
		@ViewInject(R.id.fl_map_info)
		private FrameLayout fl_map_info;
		
		/**
		 * Takes the taps over the map; its listener is cleared on every bind and set only together
		 * with a drawn map.
		 */
		@ViewInject(R.id.map_mask) 
		private View map_mask;

		/**
		 * The title's original colors from the layout, used to undo the red set for review and
		 * complaint rows.
		 */
		private ColorStateList titleColors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int orderStatus = Integer.valueOf(mDatas.get(mDatas.size() - 1).event);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bangban_order_trace_item,
					null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			// Captured only at inflation, before any bind has changed the color, so it holds the
			// layout default.
			holder.titleColors = holder.tv_order_trace_title.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BangBanOrderTrace trace = mDatas.get(position);
		// Integer.valueOf throws NumberFormatException if event is not a decimal integer; the
		// result is the table index and the switch key.
		int stat = Integer.valueOf(trace.event);

		// Recycled rows may still carry a rating bar or red title from a review or complaint row,
		// so both are reset first.
		holder.comment_ratingBar.setVisibility(View.GONE);
		holder.tv_order_trace_title.setTextColor(holder.titleColors);
		// The last row hides its connector line; INVISIBLE keeps its space so row alignment stays
		// the same.
		if (position == mDatas.size() - 1) {
			holder.tv_order_trace_vline.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_order_trace_vline.setVisibility(View.VISIBLE);
		}

		// Kinds other than 10 to 13 keep these empty strings.
		String event_title = "";
		String event_subTitle = "";
		if (trace.kind == 10) {
			event_title = orderEventsPaiDui[stat];
			event_subTitle = subOrderEventPaiDui[stat];
		} else if (trace.kind == 11) {
			event_title = orderEventsExpress[stat];
			event_subTitle = subOrderEventExpress[stat];
		} else if (trace.kind == 12) {
			event_title = orderEventsDriver[stat];
			event_subTitle = subOrderEventDriver[stat];
		} else if (trace.kind == 13) {
			event_title = orderEventsHomeService[stat];
			event_subTitle = subOrderEventHomeService[stat];
		}
		// Read on every bind; a row is treated as the viewer's own when this equals
		// trace.shipper_uid.
		String mCurrentUID = PreferencesUtils
				.getString(mContext, "goods_uid", "");

		// 隐藏联系电话等
		holder.ll_contact_info.setVisibility(View.GONE);
		// 显示时间
		holder.tv_order_trace_date.setText(trace.time.substring(5, trace.time.length()-3));
		// 设置icon
		if (stat == 1 || stat == 3) {
			// Events 1 and 3 share one drawable, as do events 2 and 5.
			holder.iv_order_trace_icon
					.setImageResource(R.drawable.icon_order_trace_1);
		} else if (stat == 2 || stat == 5) {
			holder.iv_order_trace_icon
					.setImageResource(R.drawable.icon_order_trace_6);
		} else if (stat == 4) {
			holder.iv_order_trace_icon
					.setImageResource(R.drawable.icon_order_trace_2);
		} else if (stat == 6) {
			// 捎货人排队
			holder.iv_order_trace_icon
					.setImageResource(R.drawable.icon_order_trace_3);
		} else if (stat == 7) {
			holder.iv_order_trace_icon
					.setImageResource(R.drawable.icon_order_trace_4);
		} else if (stat == 9) {
			// 完成签收的
			holder.iv_order_trace_icon
					.setImageResource(R.drawable.icon_order_trace_8);
		} else if (stat == 8) {
			holder.iv_order_trace_icon
					.setImageResource(R.drawable.icon_order_trace_7);
		}
		else if (stat == 10) {
			holder.iv_order_trace_icon
					.setImageResource(R.drawable.icon_order_trace_5);
		}

		// Remark, map and mask listener are reset before the branches, because a reused row may
		// have shown them for another event.
		holder.tv_order_trace_remark.setVisibility(View.GONE);
		
		holder.mapview_shipper_position.setVisibility(View.GONE);
		holder.fl_map_info.setVisibility(View.GONE);
		holder.map_mask.setOnClickListener(null);
		// Viewer-is-shipper branch: the subtitle is always hidden, and event 4 shows the order
		// creator's phone instead of the shipper's.
		if (mCurrentUID.equals(trace.shipper_uid)) {
			holder.tv_order_trace_title.setText(event_title);
			holder.tv_order_trace_sub_title.setVisibility(View.GONE);
			// Events without a case keep the table title set just above.
			switch (stat) {
			case 2: // 订单已取消
				if (!TextUtils.isEmpty(trace.content)) {
					// A non-empty content replaces the table title for cancellations.
					holder.tv_order_trace_title.setText(trace.content);
				} else {
					holder.tv_order_trace_title.setText(event_title);
				}
				break;
			case 4: // 已接单
				holder.ll_contact_info.setVisibility(View.VISIBLE);
				holder.tv_contact_info_tile.setText("下单人电话:");
				LogUtils.e("下单人电话:" + trace.creater_mobile);
				holder.tv_contact_phone.setText(trace.creater_mobile);
				break;
			case 10: // 发表了投诉
				holder.tv_order_trace_title.setText("发表了投诉");
				// Overrides the colors restored at the top of getView; the next bind of this view
				// restores them.
				holder.tv_order_trace_title.setTextColor(Color.parseColor("#F96268"));
				holder.ll_rating_info.setVisibility(View.VISIBLE);
				holder.comment_ratingBar.setVisibility(View.GONE);
				if (TextUtils.isEmpty(trace.content)) {
					holder.tv_order_trace_remark.setVisibility(View.GONE);
				} else {
					holder.tv_order_trace_remark.setText(trace.content);
					holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
				}
				break;
			case 8: // 用户已评价
				holder.tv_order_trace_title.setText("发表了评价");
				holder.tv_order_trace_title.setTextColor(Color.parseColor("#F96268"));
				holder.ll_rating_info.setVisibility(View.VISIBLE);
				// Float.valueOf throws NumberFormatException for a non-numeric rank; an empty or
				// null rank hides the bar.
				if (trace.rank != null && trace.rank.length() > 0) {
					holder.comment_ratingBar.setVisibility(View.VISIBLE);
					holder.comment_ratingBar.setRating(Float
							.valueOf(trace.rank));
				} else {
					holder.comment_ratingBar.setVisibility(View.GONE);
				}

				if (TextUtils.isEmpty(trace.content)) {
					holder.tv_order_trace_remark.setVisibility(View.GONE);
				} else {
					holder.tv_order_trace_remark.setText(trace.content);
					holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
				}
				break;
			case 9: // 下单人确认签收
				holder.tv_order_trace_sub_title.setVisibility(View.GONE);
				break;
			}
		} else {
			// Non-shipper branch: shows the table subtitle when it has text, and may draw the
			// shipper's position map.
			holder.tv_order_trace_title.setText(event_title);
			if (!TextUtils.isEmpty(event_subTitle)) {
				holder.tv_order_trace_sub_title.setVisibility(View.VISIBLE);
				holder.tv_order_trace_sub_title.setText(event_subTitle);
			} else {
				holder.tv_order_trace_sub_title.setVisibility(View.GONE);
			}
			switch (stat) {
			case 2: // 订单已取消
				if (!TextUtils.isEmpty(trace.content)) {
					holder.tv_order_trace_title.setText(trace.content);
				} else {
					holder.tv_order_trace_title.setText(event_title);
				}
				break;
			case 4: // 已接单
				LogUtils.d("mOrderStatus=" + mOrderStatus);
				holder.ll_contact_info.setVisibility(View.VISIBLE);
				holder.tv_contact_info_tile.setText("电话:");
				holder.tv_contact_phone.setText(trace.shipper_mobile);
				// Hides any table subtitle for event 4 (for example kind 10's waiting text) so
				// only the phone line shows.
				holder.tv_order_trace_sub_title.setVisibility(View.GONE);
				// The map appears only for kinds 11, 12 and 13 while the order status is 3; kind
				// 10 uses the event 6 case instead.
				if (mOrderStatus == 3 && (trace.kind == 11 || trace.kind == 12 || trace.kind == 13)) {
					// 显示接单人当前的最新地址
					holder.mapview_shipper_position.setVisibility(View.VISIBLE);
					holder.fl_map_info.setVisibility(View.VISIBLE);
					// Scale and zoom widgets are hidden because the small map only shows a single
					// point.
					holder.mapview_shipper_position.showScaleControl(false);
					holder.mapview_shipper_position.showZoomControls(false);
					BaiduMap mBaiduMap = holder.mapview_shipper_position.getMap();
					UiSettings mUiSettings = mBaiduMap.getUiSettings();
					// 不允许地图翻转
					mUiSettings.setOverlookingGesturesEnabled(false);
					// 不允许指南针的展示
					mUiSettings.setCompassEnabled(false);
					// 不允许地图旋转
					mUiSettings.setRotateGesturesEnabled(false);
					// Scroll and zoom gestures are also off, so the map stays fixed and taps reach
					// map_mask instead.
					mUiSettings.setScrollGesturesEnabled(false);
					mUiSettings.setZoomGesturesEnabled(false);
					
					// 隐藏百度logo
					View child = holder.mapview_shipper_position.getChildAt(1);  
					// Child 1 is hidden only if it is an ImageView or ZoomControls, so another
					// view at that index is left alone.
					if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){  
					   child.setVisibility(View.INVISIBLE);  
					}  
					
					// Supplies exactly one marker at the trace's latitude and longitude, at
					// z-index 10 and not draggable.
					OverlayManager mOverLayManager = new OverlayManager(mBaiduMap) {
					    @Override
					    public List<OverlayOptions> getOverlayOptions() {
					        List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
					        // 订单点
					        LatLng ll = new LatLng(
					        		trace.lat, 
					        		trace.lng);
					        BitmapDescriptor bdShipper = BitmapDescriptorFactory.fromResource(R.drawable.pin_shipper_position);
					        overlayList.add(new MarkerOptions().position(ll).icon(bdShipper).zIndex(10).draggable(false));
					        return overlayList;
					    }
	
					    @Override
					    public boolean onMarkerClick(Marker marker) {
					        return false;
					    }
	
					    @Override
					    public boolean onPolylineClick(Polyline polyline) {
					        return false;
					    }
					};
					// zoomToSpan runs after addToMap so there is an overlay to frame.
					mOverLayManager.addToMap();
					mOverLayManager.zoomToSpan();
					
					// Reads trace through the final capture, so the tap uses this row's
					// coordinates and shipper even after the view is recycled for another row.
					holder.map_mask.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LogUtils.e("mapview_shipper_position, clicked");
							
							Intent mIntent = new Intent(mContext, MyLookupShipperPositionActivity.class);
		
							Bundle bundle = new Bundle();
							// A one-element list holding the shipper position, passed under
							// "orderLatLng".
							ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
							mOrderLatLngList.add(new LatLngBean(
									trace.lat, 
									trace.lng));
		
							bundle.putParcelableArrayList("orderLatLng", mOrderLatLngList);
							//订单类型
							if (trace.kind == 10) {
								bundle.putInt("orderkind", 10); // 排队
							} else if (trace.kind == 12) {
								bundle.putInt("orderkind", 12); // 代驾
							} else if (trace.kind == 11) {
								bundle.putInt("orderkind", 11); // 快递
							}else if (trace.kind == 13) {
								bundle.putInt("orderkind", 13); //家政
							}
		
							bundle.putString("shipper_uid", trace.shipper_uid);
							// 跳转至地图界面
							mIntent.putExtras(bundle);
							mContext.startActivity(mIntent);
						}
					});
				}
				break;
			case 6: // 捎货人排队
				// Kind 10 orders show the position map only at event 6 and only while the order
				// status is 6.
				if (mOrderStatus == 6 && trace.kind == 10) {
					// 显示接单人当前的最新地址
					holder.mapview_shipper_position.setVisibility(View.VISIBLE);
					holder.fl_map_info.setVisibility(View.VISIBLE);
					holder.mapview_shipper_position.showScaleControl(false);
					holder.mapview_shipper_position.showZoomControls(false);
					BaiduMap mBaiduMap = holder.mapview_shipper_position.getMap();
					UiSettings mUiSettings = mBaiduMap.getUiSettings();
					// 不允许地图翻转
					mUiSettings.setOverlookingGesturesEnabled(false);
					// 不允许指南针的展示
					mUiSettings.setCompassEnabled(false);
					// 不允许地图旋转
					mUiSettings.setRotateGesturesEnabled(false);
					mUiSettings.setScrollGesturesEnabled(false);
					mUiSettings.setZoomGesturesEnabled(false);
					
					// 隐藏百度logo
					View child = holder.mapview_shipper_position.getChildAt(1);  
					if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){  
					   child.setVisibility(View.INVISIBLE);  
					}  
					
					// Same single-marker overlay as the event 4 case.
					OverlayManager mOverLayManager = new OverlayManager(mBaiduMap) {
					    @Override
					    public List<OverlayOptions> getOverlayOptions() {
					        List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
					        // 订单点
					        LatLng ll = new LatLng(
					        		trace.lat, 
					        		trace.lng);
					        BitmapDescriptor bdShipper = BitmapDescriptorFactory.fromResource(R.drawable.pin_shipper_position);
					        overlayList.add(new MarkerOptions().position(ll).icon(bdShipper).zIndex(10).draggable(false));
					        return overlayList;
					    }
	
					    @Override
					    public boolean onMarkerClick(Marker marker) {
					        return false;
					    }
	
					    @Override
					    public boolean onPolylineClick(Polyline polyline) {
					        return false;
					    }
					};
					mOverLayManager.addToMap();
					mOverLayManager.zoomToSpan();
					
					holder.map_mask.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LogUtils.e("mapview_shipper_position, clicked");
							
							Intent mIntent = new Intent(mContext, MyLookupShipperPositionActivity.class);
		
							Bundle bundle = new Bundle();
							ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
							mOrderLatLngList.add(new LatLngBean(
									trace.lat, 
									trace.lng));
		
							bundle.putParcelableArrayList("orderLatLng", mOrderLatLngList);
							//订单类型
							if (trace.kind == 10) {
								bundle.putInt("orderkind", 10); // 排队
							}
		
							bundle.putString("shipper_uid", trace.shipper_uid);
							// 跳转至地图界面
							mIntent.putExtras(bundle);
							mContext.startActivity(mIntent);
						}
					});
				}
				break;
			case 10: // 发表了投诉
				// Same complaint layout as the shipper branch: red title, no rating bar, remark
				// only when content is non-empty.
				holder.tv_order_trace_title.setText(" 发表了投诉");
				holder.tv_order_trace_title.setTextColor(Color.parseColor("#F96268"));
				holder.ll_rating_info.setVisibility(View.VISIBLE);
				holder.comment_ratingBar.setVisibility(View.GONE);
				if (TextUtils.isEmpty(trace.content)) {
					holder.tv_order_trace_remark.setVisibility(View.GONE);
				} else {
					holder.tv_order_trace_remark.setText(trace.content);
					holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
				}
				break;
			case 8: // 用户已评价
				holder.tv_order_trace_title.setText("发表了评价");
				holder.tv_order_trace_title.setTextColor(Color.parseColor("#F96268"));
				holder.ll_rating_info.setVisibility(View.VISIBLE);
				// Same rank handling as the shipper branch; a non-numeric rank throws
				// NumberFormatException.
				if (trace.rank != null && trace.rank.length() > 0) {
					holder.comment_ratingBar.setVisibility(View.VISIBLE);
					holder.comment_ratingBar.setRating(Float
							.valueOf(trace.rank));
				} else {
					holder.comment_ratingBar.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(trace.content)) {
					holder.tv_order_trace_remark.setVisibility(View.GONE);
				} else {
					holder.tv_order_trace_remark.setText(trace.content);
					holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
				}
				holder.tv_order_trace_sub_title.setVisibility(View.GONE);
				break;
			}
		}

		// A final copy of holder, since holder is assigned twice and the listener must capture a
		// final variable.
		final ViewHolder holder1 = holder;
		holder.tv_contact_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires mContext to be a MyBangBanOrderDetailActivity, or the tap throws
				// ClassCastException; a null dialog makes the tap do nothing.
				TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) mContext).mDlgCall;
				if (mDlgCall != null) {
					mDlgCall.show();
					// Reads the number from the view at tap time, so it matches whichever phone
					// this row shows.
					mDlgCall.setPhoneText(holder1.tv_contact_phone.getText().toString());
				}
			}
		});

		return convertView;
	}

}

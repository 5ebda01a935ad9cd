/*
 * Displays an incoming driver order as an overlay over other apps and lets the driver accept it,
 * view its detail, ignore it or close it. All state is static, so only one popup exists at a time,
 * and isShown stops a second show. show stores the order, adds the view built by setupView and
 * calls fillData, which fills the fields, starts a 60-second countdown and wires the buttons.
 * Accepting hides the overlay; showListDialog then asks for confirmation and receiveOrder posts
 * the acceptance. Every button path and the end of the countdown call hide, which stops the voice,
 * cancels the countdown and removes the view.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.DriverOrderDetail;
import com.daldanex.bean.Order;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewDriverOrderPopupWindow {   
    private static final String LOG_TAG = "NewDriverOrderPopupWindow";  
      
    private static View mView = null;  
    private static WindowManager mWindowManager = null;  
    private static Context mContext = null;
    /**
     * True from addView until hide removes the view. While it is true, show returns without
     * building anything.
     */
    public static Boolean isShown = false;
    /**
     * The order the visible popup shows. The accept button reads this field, not the argument of a
     * later show call.
     */
    private static DriverOrderDetail mOrderDetail;
    
    private static String mOrderId;

    private static RelativeLayout rl_window;
    private static TextView tv_distance;
    private static TextView tv_driver_order_mark;
    private static PlayVoiceView play_voice_view;
    private static TextView tv_driver_order_item_name;
    private static LinearLayout ll_receiver_address;
    private static TextView tv_receiver_address;
    private static TextView tv_booking_time;
    private static Button btn_order_detail;
    private static Button btn_accept_order;
    private static Button btn_close;
    private static Button btn_ignore;
    
    /**
     * Created anew by each fillData call. hide cancels it without a null check, so hide depends on
     * show having filled a popup at least once.
     */
    private static SafeCountTimer mSafeCounterTimer;
    /**
     * Holds the Activity passed to show, used by the voice view and the confirmation dialog.
     */
    private static Activity mActivity;
    
    public static void show(Context context, DriverOrderDetail orderdetail) {   
        // Stored only when no popup is up, so accept uses the order the view shows.
        if (!isShown) {
            mOrderDetail = orderdetail;
        }
        // Below Android M the overlay permission is granted at install. From M on, the popup
        // appears only if the user has allowed drawing over other apps; otherwise the call shows
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {  
            if(isShown){  
                LogUtils.e("NewDriverOrderPopupWindowreturn cause already shown");          
            }else{  
                isShown = true;  
                // The context must be an Activity or this cast throws. The application context is
                // used for the window service and for the later startActivity calls.
                mActivity = (Activity)context;
                mContext = context.getApplicationContext();  
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
                mView = setupView(context);
      
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();  
                // These flags show the popup over the lock screen and turn the screen on. Touches
                // outside the view pass to the windows behind, and the view is told about them.
                int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; 
                params.flags = flags;   
                params.format = PixelFormat.TRANSLUCENT;  
                params.width = WindowManager.LayoutParams.MATCH_PARENT;  
                params.height = WindowManager.LayoutParams.MATCH_PARENT;  
                params.gravity = Gravity.CENTER;  
                mWindowManager.addView(mView, params);
                // Runs after setupView, which assigns the static view fields that fillData writes
                // to.
                fillData(mOrderDetail);
            }  
        }  
    }   
    
    private static void fillData(final DriverOrderDetail orderdetail) {
        // A voice note with a positive duration replaces the item name. Otherwise the name text is
        // shown and the voice view is hidden.
        if (!TextUtils.isEmpty(orderdetail.voice) && orderdetail.voice_duration > 0) {
            play_voice_view.setVoicePathAndLength(orderdetail.voice, orderdetail.voice_duration, mActivity);
            play_voice_view.setVisibility(View.VISIBLE);
            tv_driver_order_item_name.setVisibility(View.GONE);
        } else {
            tv_driver_order_item_name.setText(orderdetail.item_name);
            play_voice_view.setVisibility(View.GONE);
            tv_driver_order_item_name.setVisibility(View.VISIBLE);
        }
        tv_distance.setText("距您" + Utils.distanceFormat(String.valueOf(orderdetail.distance)) + "公里");
        
        if (!TextUtils.isEmpty(orderdetail.receiver_address)) {
            ll_receiver_address.setVisibility(View.VISIBLE);
            tv_receiver_address.setText(orderdetail.receiver_address);
        } else {
            ll_receiver_address.setVisibility(View.GONE);
        }
        
        tv_booking_time.setText(orderdetail.booking_time);
        
        // Runs for 60 000 ms with a tick every 1 000 ms, so the label counts down once a second
        // and onFinish hides the popup after one minute.
        mSafeCounterTimer = new SafeCountTimer(60*1000, 1000); 
        mSafeCounterTimer.start();
        // Label shown until the timer's first tick replaces it.
        btn_accept_order.setText("接单\n60s");
        btn_accept_order.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hides the popup before the confirmation opens. This also cancels the countdown,
                // so the timer can no longer close anything while the driver decides.
                if (mOrderDetail != null){
                    NewDriverOrderPopupWindow.hide();
                    showListDialog(mOrderDetail);
                }
            }
        });
            
        btn_order_detail.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 跳转到详情页
                Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                mIntent.putExtra("id", orderdetail.id);
                mIntent.putExtra("order_kind", 12);
                // 从非Activity的上下文启动，需要新任务
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mIntent);
                // 隐藏当前的popupwindow
                NewDriverOrderPopupWindow.hide();
            }
        });
        
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Records the choice in preferences as 1 under "ignore_neworder_popup" before
                // hiding.
                PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 1);
                NewDriverOrderPopupWindow.hide();
            }
        });
        
    }
    private static OrderInfoDialog mReceiveOrderMentionDlg;

    public static void showListDialog(final DriverOrderDetail orderDetail) {
          String strContent = "";
          // The literal "立即" marks an immediate order and selects the fixed 15-minute notice. Any
          // other value is treated as a time.
          if ("立即".equals(orderDetail.booking_time)) {
              strContent += "本单需在【15分钟内】接到乘客,请注意好时间";
          } else {
              // booking_time must have at least 16 characters. For a value shaped yyyy-MM-dd
              // HH:mm:ss, the first 16 characters keep the date and minutes and drop the seconds.
              strContent += "本单预约在【" + orderDetail.booking_time.substring(0, 16) + "】接到乘客，请注意好时间";
          }
          
          // Cancel and confirm both dismiss the dialog; only confirm goes on to post the
          // acceptance.
          ToastUtils.showReceiveOrderDialog(mActivity, strContent, new android.view.View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  switch (view.getId()) {
                  case R.id.ll_image_cancel:
                      LogUtils.e("----->cancel");
                      ToastUtils.dismissDialog();
                      break;
                  case R.id.ll_image_confirm:
                      LogUtils.e("----->confirm");
                      ToastUtils.dismissDialog();
                      // Confirms with the orderDetail argument shown in this dialog.
                      receiveOrder(orderDetail);
                      break;
                  }
              }
          });
}

    
    /**
     * Posts the order id with the current longitude and latitude. Success opens the order detail,
     * a coded reply, a failure or an exception shows its message if non-empty.
     */
    public static void receiveOrder(final DriverOrderDetail orderDetail) {
        // Catches only exceptions thrown while building and sending the request. Replies arrive
        // later through the listener methods below.
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("orderid", orderDetail.id);
            // Longitude and latitude are read from the application instance at the moment of the
            // request.
            data.put("lng", TGApplication.getInstance().getLongitude());
            data.put("lat", TGApplication.getInstance().getLatitude());
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, data,
                new SimpleResultListener<Order>() {
                    @Override
                    public void onSuccess(Order obj) {
                        // 跳转到详情页
                        Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                        mIntent.putExtra("id", orderDetail.id);
                        mIntent.putExtra("order_kind", 12);
                        // 从非Activity的上下文启动，需要新任务
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mIntent);
                    }
    
                    @Override
                    public void onSuccess(int code, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showTextToast(mContext, msg);
                        }
                    }
                    
                    @Override
                    public void onFailure(String obj) {
                        if (!TextUtils.isEmpty(obj)) {
                            ToastUtils.showTextToast(mContext, obj);
                        }
                    }
    
                    @Override
                    public void onException(String exception) {
                        if (!TextUtils.isEmpty(exception)) {
                            ToastUtils.showTextToast(mContext, exception);
                        }
                    }
                }, new Order());
        } catch (Exception e) { 
            e.printStackTrace();
        }
    }
 
    private static View setupView(Context context) {
        // Inflated with the Activity passed to show. Each call builds a new view and reassigns
        // every static view field.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_newdriver_order_popup_window, null);   
        rl_window = (RelativeLayout) view.findViewById(R.id.rl_window);
        rl_window.setSystemUiVisibility(View.INVISIBLE);;  
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_driver_order_mark = (TextView)view.findViewById(R.id.tv_driver_order_mark);
        play_voice_view = (PlayVoiceView)view.findViewById(R.id.play_voice_view);
        tv_driver_order_item_name = (TextView)view.findViewById(R.id.tv_driver_order_item_name);
        ll_receiver_address = (LinearLayout)view.findViewById(R.id.ll_receiver_address);
        tv_receiver_address = (TextView)view.findViewById(R.id.tv_receiver_address);
        tv_booking_time = (TextView)view.findViewById(R.id.tv_booking_time);
        btn_order_detail = (Button)view.findViewById(R.id.btn_order_detail);
        btn_accept_order = (Button)view.findViewById(R.id.btn_accept_order);
        btn_close = (Button)view.findViewById(R.id.btn_close);
        btn_ignore = (Button)view.findViewById(R.id.btn_ignore);
        
        btn_close.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              NewDriverOrderPopupWindow.hide();
          }
      });
        
        LogUtils.e("setupView");
        
      // Handles only BACK: it hides the popup and consumes the event, and any other key returns
      // false.
      view.setOnKeyListener(new View.OnKeyListener() {
          
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
              LogUtils.e("OnKey");
              boolean ret = false;
              switch (keyCode) {
              case KeyEvent.KEYCODE_BACK:
                  hide();
                  ret = true;
                  break;
              }
              return ret;
          }
      });
      return view;  
    }   
    
    public static void hide() {   
        if (play_voice_view != null) {
            play_voice_view.stopVoice();
        }
        // Runs before the shown check, so the voice and countdown stop even when the view is
        // already removed.
        mSafeCounterTimer.cancel();
        // The view is removed at most once per show, and isShown is reset so the next show builds
        // a new popup.
        if(isShown && null != mView) {   
            LogUtils.i( "NewDriverOrderPopupWindowhidePopupWindow");  
            mWindowManager.removeView(mView);
            isShown = false;  
        }   
    }   
    
    
    /**
     * Updates the static accept button on each tick, so it relies on fillData having assigned
     * btn_accept_order; when time runs out it hides the popup.
     */
    private static class SafeCountTimer extends CountDownTimer {
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
 
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds remaining, rounded down: 45 300 ms left shows 45s.
            btn_accept_order.setText("抢单\n" + String.valueOf(millisUntilFinished / 1000) + "s");
        }
 
        @Override
        public void onFinish() {
            NewDriverOrderPopupWindow.hide();
        }
    }
}

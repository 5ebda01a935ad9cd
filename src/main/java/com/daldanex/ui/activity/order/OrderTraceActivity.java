/*
 * Shows the tracking log for one order. The launching intent supplies the order id, a status
 * index, and the collector's name and phone, and these fill the header views. The order id is then
 * posted to the track-log endpoint, and the returned entries are appended to the list behind the
 * adapter. A collector phone without "***" can be tapped to open a call dialog. When request code
 * 1004 is granted, the permission result handler dials the number the dialog holds.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.OrderTraceAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.OrderConstant;
import com.daldanex.bean.OrderTrace;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流跟踪
 */
public class OrderTraceActivity extends BaseActivity {
	/**
	 * Set to this activity in onCreate before initView runs, because loadData's loading dialog and
	 * toasts use it.
	 */
	private Context mContext;

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	
	@ViewInject(R.id.tv_order_number)
	private TextView tv_order_number;
	
	@ViewInject(R.id.tv_order_person)
	private TextView tv_order_person;
	
	@ViewInject(R.id.tv_order_status)
	private TextView tv_order_status;
	
	@ViewInject(R.id.pull_refresh_list)
	private ListView pull_refresh_list;
	
	

	private String orderid;
	private int stat;
	
	private OrderTraceAdapter mTraceAdapter;
	private List<OrderTrace> mDatas;
	
	private TelephoneCallDialog mDlgCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_trace);
		// Must run after setContentView and before initView, since every @ViewInject field is null
		// until injected.
		ViewUtils.inject(this);
		mContext=this;
		initView();
		// The dialog is created only after initView returns, so it is still null while setup runs;
		// the phone click listener checks for null before showing it.
		mDlgCall = new TelephoneCallDialog(mContext);
	}

	private void initView() {
		// Any exception during setup is printed and the remaining steps are skipped, including the
		// list setup and loadData.
		try{
			iv_title_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			tv_title_center.setText("订单跟踪");
			
			orderid=getIntent().getStringExtra("id");
			// Defaults to 1 when the extra is absent, and is used below as an index into
			// OrderConstant.ORDER_STATUS.
			stat=getIntent().getIntExtra("stat", 1);
			
			tv_order_number.setText("运单号："+Utils.orderNumberFromat(orderid));
			final String phone=getIntent().getStringExtra("phone");
			getIntent().getIntExtra("type", 1);
			
			// With an empty or missing phone, only the name is shown and no click listener is
			// attached.
			if(TextUtils.isEmpty(phone))
				tv_order_person.setText("揽货人："+getIntent().getStringExtra("name"));
			else{
				// A phone containing "***" is shown as plain text. Otherwise the number is wrapped
				// in an orange font tag and rendered with Html.fromHtml.
				if(phone.contains("***")){   //假号
					String shipper="揽货人:"+getIntent().getStringExtra("name")+"("+phone+")";
					tv_order_person.setText(shipper); 
				}else{   //真号
					String shipper="揽货人："+getIntent().getStringExtra("name")+"(<font color='#FE9C36'>"+phone+"</font>)";
					tv_order_person.setText(Html.fromHtml(shipper));
				}
				tv_order_person.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The same "***" test is repeated, so a tap on a masked number does
						// nothing. The dialog is shown first and its phone text set afterwards.
						if(!phone.contains("***")&&mDlgCall != null){
							mDlgCall.show();
							mDlgCall.setPhoneText(phone);
						}
					}
				});
			}
			
			// With the default stat of 1 this shows ORDER_STATUS[1]. An index outside the array
			// throws, and the outer catch stops the rest of setup.
			tv_order_status.setText(OrderConstant.ORDER_STATUS[stat]);
			
			// The adapter is built on this same list object, so loadData only has to append to
			// mDatas and notify.
			mDatas=new ArrayList<OrderTrace>();
			mTraceAdapter=new OrderTraceAdapter(OrderTraceActivity.this,mDatas);
			pull_refresh_list.setAdapter(mTraceAdapter);
			
			loadData();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	protected void loadData() {
		try{
			// The loading dialog opened here is cancelled on every callback path and in the catch
			// below.
			ToastUtils.showLoadingDialog(mContext);
			
			Map<String,Object> paramMap=new HashMap<String, Object>();
			paramMap.put("orderid", orderid);
			
			RequestApi.postCommon_List(mContext, Constant.URL.GOODS_TRACK_LOG, paramMap, new SimpleResultListener<List<OrderTrace>>() {

				@Override
				public void onSuccess(List<OrderTrace> obj) {
					ToastUtils.cancelLoadingDialog();
					// A null result leaves the list unchanged. Entries are appended to whatever
					// the list already holds rather than replacing it.
					if(obj != null){
						mDatas.addAll(obj);
						mTraceAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					ToastUtils.cancelLoadingDialog();
					// A non-list outcome shows the server message only when it is non-empty.
					if(!TextUtils.isEmpty(msg)){
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String obj) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, obj);
				}

				@Override
				public void onException(String exception) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, exception);
				}
			}, new OrderTrace());

		}catch(Exception e){
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1004 is handled; any other code is ignored.
		switch(requestCode){
			case 1004:
				// If granted, an ACTION_CALL intent is started with "tel:" plus the dialog's phone
				// text. The dialog is cancelled whether or not the permission was granted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 用户授予了该权限
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mDlgCall.getPhoneText()));
					mContext.startActivity(intent);
					mDlgCall.cancel();
				} else {
					mDlgCall.cancel();
				}
				break;
			default:break;	
		}
	}
}

/*
 * Shows whether the user has applied to become a goods carrier and lets them apply or reapply.
 * onCreate loads an HTML page through a Web helper and then calls loadData. loadData posts isfull
 * "0" to the apply-info endpoint, and a non-null ApplyInfo is stored in mApplyInfo. initView then
 * switches the screen between the no-application, under-review and rejected states. The apply
 * button opens ApplyInfoActivity with request code 1 and the mReApply flag, and a non-cancelled
 * result that carries data runs loadData again to refresh the state.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.ApplyInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;
import com.daldanex.view.Web;

import java.util.HashMap;
import java.util.Map;

public class ApplyBeTakeGoodsActivity extends BaseActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.btn_apply_takegoods)
	private Button btn_apply_takegoods;
	@ViewInject(R.id.iv_apply_result_icon)
	private ImageView iv_apply_result_icon;
	@ViewInject(R.id.replyinfo_bar)
	private LinearLayout ll_replyinfo_bar;
	@ViewInject(R.id.ll_result_waitting)
	private LinearLayout ll_result_waitting;
	@ViewInject(R.id.apply_reply_info)
	private TextView tv_reply_info;
	@ViewInject(R.id.tv_result_waitting)
	private TextView tv_result_waitting;
	@ViewInject(R.id.tv_result)
	private TextView tv_result;
	@ViewInject(R.id.webView)
	private WebView webView;
	private String mStrTitle;
	private String mStrWebUrl;
	private Activity activity;
	private ApplyInfo mApplyInfo;
	private Web mWeb;
	/**
	 * Set by initView: false when there is no application, true after a rejection (status 3). It
	 * is sent to ApplyInfoActivity as the ReApply extra.
	 */
	private boolean mReApply = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfortakegoods);
		ViewUtils.inject(this);
		activity = this;
		mStrTitle = getResources().getString(R.string.apply_for_takegoods_man);
		// The page path is appended to the host returned by Constant.getHostWx().
		mStrWebUrl = Constant.getHostWx() + "html/apply3.html";

		tv_title_center.setText(mStrTitle);
		mWeb = new Web(activity);
		mWeb.loadUrl(mStrWebUrl);
		LogUtils.e(mStrWebUrl);

		loadData();
	}

	@OnClick({ R.id.iv_title_left, R.id.btn_apply_takegoods })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_apply_takegoods: {
			Intent intent = new Intent();
			intent.putExtra("ReApply", mReApply);
			intent.setClass(this, ApplyInfoActivity.class);
			// Request code 1 is the only code onActivityResult acts on.
			startActivityForResult(intent, 1);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result only forwards to super and skips the reload.
		if (resultCode == RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 1:
			// The data is reloaded only when the child returned an Intent, so a non-cancelled
			// result with null data leaves the screen as it was.
			if (null != data) {
				loadData();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		// 当前没有申请
		if (0 == Integer.parseInt(mApplyInfo.getApply_id())) {
			btn_apply_takegoods.setVisibility(View.VISIBLE);
			ll_replyinfo_bar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			iv_apply_result_icon.setVisibility(View.GONE);
			mReApply = false;
		} else {// 存在申请
			webView.setVisibility(View.GONE);
			// Status 1 shows the waiting icon and reviewing text with no button. Status 3 shows
			// the failed icon, the server's remark and a button relabelled reapply. Any other
			// status only hides the web view and leaves the other views as they were.
			switch (Integer.parseInt(mApplyInfo.getStatus())) {
			case 1:
				iv_apply_result_icon.setVisibility(View.VISIBLE);
				iv_apply_result_icon.setBackground(getResources().getDrawable(R.drawable.apply_waitting));
				btn_apply_takegoods.setVisibility(View.GONE);
				ll_result_waitting.setVisibility(View.VISIBLE);
				tv_result.setVisibility(View.GONE);
				ll_replyinfo_bar.setVisibility(View.GONE);
				tv_result_waitting.setText(getResources().getString(R.string.reviewing));
				break;
			case 3:
				iv_apply_result_icon.setVisibility(View.VISIBLE);
				iv_apply_result_icon.setBackground(getResources().getDrawable(R.drawable.apply_failed));
				ll_replyinfo_bar.setVisibility(View.VISIBLE);
				ll_result_waitting.setVisibility(View.GONE);
				tv_result.setVisibility(View.VISIBLE);
				tv_result.setText("审核不通过:");
				tv_reply_info.setText(mApplyInfo.getRemark());
				btn_apply_takegoods.setVisibility(View.VISIBLE);
				btn_apply_takegoods.setText(getResources().getString(R.string.reapply));
				mReApply = true;
				break;
			}

		}
	}

	private void loadData() {
		try {
			ToastUtils.showLoadingDialog(activity);
			Map<String, Object> data = new HashMap<String, Object>();
			// CheckApplyInfoActivity posts to the same endpoint with isfull set to "1" instead.
			data.put("isfull", "0");
			RequestApi.postCommon(this, Constant.URL.GOODS_APPLY_INFO, data, new SimpleResultListener<ApplyInfo>() {
				@Override
				public void onSuccess(ApplyInfo obj) {
					// Each callback closes the loading dialog opened above before doing anything
					// else.
					ToastUtils.cancelLoadingDialog();
					// A null object leaves mApplyInfo and all views unchanged.
					if (null != obj) {
						mApplyInfo = obj;
						LogUtils.e(mApplyInfo.getApply_id());
						initView();
					}

				}

				@Override
				public void onSuccess(int code, String msg) {
					ToastUtils.cancelLoadingDialog();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(activity, msg);
					}

				}

				@Override
				public void onFailure(String obj) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(activity, obj);

				}

				@Override
				public void onException(String exception) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(activity, exception);

				}
			}, new ApplyInfo());
		} catch (Exception e) {
			// An exception thrown while building or posting the request closes the dialog and
			// shows the generic server error string.
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(activity, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}
}

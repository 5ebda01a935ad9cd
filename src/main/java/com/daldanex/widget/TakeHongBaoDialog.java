/*
 * Dialog that lets the user take a HongBao invite. It shows the inviter's nick and phone through a
 * format string resource. Tapping the take area posts relog_id, with invite_type "1", to
 * GOODS_INVITE_TAKE, and the returned status decides the outcome. Status 1 or 3 closes the dialog
 * and opens HongBaoInfoActivity with the result. Status 2 or 4 shows a toast and closes. Any other
 * status, a failure or an exception leaves the dialog open. The close button just dismisses.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.bean.HongBaoBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.HongBaoInfoActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class TakeHongBaoDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView tv_name;
	private TextView tv_nick_name;
	private ImageView btn_close;
	private LinearLayout ll_take_hongbao;
	private Context context;
	private HongBaoBean mHongBao;
	private static float INSURE_RATE;
	private static int INSURE_MAX;
	private static int INSURE_MIN;
	private static float INSURE_VOUCH_MAX;
	/**
	 * Sent unchanged as the request's "relog_id".
	 */
	private String mIntReLog_id;

	public TakeHongBaoDialog(Context context, HongBaoBean mHongBao, String relog_id) {
		super(context);
		this.context = context;
		this.mHongBao = mHongBao;
		mIntReLog_id = relog_id;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_take_hongbao);
		initView();
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		ll_take_hongbao = (LinearLayout) findViewById(R.id.ll_take_hongbao);
		ll_take_hongbao.setOnClickListener(this);
		String nick_name = getContext().getResources().getString(R.string.hongbao_friend_registered);
		// The format string receives the nick first and the phone second.
		tv_nick_name.setText(String.format(nick_name, mHongBao.getNick(),mHongBao.getPhone()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.ll_take_hongbao:
			takeHongbao(mIntReLog_id);
			break;
		default:
			break;
		}
	}

	/**
	 * 领取红包
	 * 
	 * @param relog_id
	 */
	private void takeHongbao(String relog_id) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("relog_id", relog_id);
			data.put("invite_type", "1");
			RequestApi.postCommon(context, Constant.URL.GOODS_INVITE_TAKE, data,
					new SimpleResultListener<HongBaoBean>() {

						@Override
						public void onSuccess(HongBaoBean obj) {
							if (obj != null) {
								// Statuses 1 and 3 are handled the same way: dismiss, then start
								// HongBaoInfoActivity with the returned bean under "HONGBAOOBJ".
								if (obj.getStatus() == 1
										|| obj.getStatus() == 3) {
									// 领取成功
									dismiss();
									Intent intent = new Intent(context,
											HongBaoInfoActivity.class);
									intent.putExtra("HONGBAOOBJ", obj);
									context.startActivity(intent);
								} else if (obj.getStatus() == 2) {
									// 该红包已经过期
									ToastUtils.showTextToast(context, context
											.getResources().getString(
													R.string.hongbao_expired));
									dismiss();
								} else if (obj.getStatus() == 4) {
									ToastUtils.showTextToast(context, context
											.getResources().getString(
													R.string.hongbao_take_failed));
									dismiss();
								}

							}

						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(context, msg);
							}
						}

						// Failure and exception callbacks do nothing, so the user sees no change.
						@Override
						public void onFailure(String errorMsg) {

						}

						@Override
						public void onException(String errorMsg) {

						}

					}, HongBaoBean.class.newInstance());
		} catch (Exception e) {
			// HongBaoBean.class.newInstance() can throw reflective exceptions. Those, and anything
			// else thrown while building the request, are only printed here.
			e.printStackTrace();
		}
	}

}

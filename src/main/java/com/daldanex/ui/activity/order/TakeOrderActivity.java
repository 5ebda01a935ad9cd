/*
 * Runs a single order screen that handles pickup, delivery or complaint, chosen by the "type"
 * intent extra (0, 1 or 2). onCreate injects the views, and initView uses the extras to pick which
 * rows show, set default times and build the picture grid. Clicks then open the complaint-type
 * dialog, the shared date-time picker or the image picker. Selected images arrive through
 * onActivityResult into mImages, which the grid adapter displays. submit builds a parameter map
 * for the current type, turns the images into temporary upload files and posts to one of three
 * endpoints. Every response clears bSubmitting and deletes those files, and a parsed success
 * returns RESULT_OK and closes the screen.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.ImageAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.GoodsInit;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.HandleCallbackSimple;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DensityUtil;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.FileUtils;
import com.daldanex.utils.ImageUtils;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.ZTDeviceInfo;
import com.daldanex.view.TextArrawView;
import com.daldanex.widget.ComplainTypeDialog;
import com.daldanex.widget.DateTimePickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取件、派件界面
 * 
 */
public class TakeOrderActivity extends BaseActivity {
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_order_titleinfo)
	private TextView tv_order_titleinfo;
	@ViewInject(R.id.ll_confirm_code)
	private LinearLayout ll_confirm_code;
	@ViewInject(R.id.et_confirm_code)
	private EditText et_confirm_code;
	@ViewInject(R.id.tav_order_sendway)
	private TextArrawView tav_order_sendway;
	@ViewInject(R.id.tav_order_take_date)
	private TextArrawView tav_order_take_date;
	@ViewInject(R.id.tav_order_over_date)
	private TextArrawView tav_order_over_date;
	@ViewInject(R.id.gv_order_pictures)
	private GridView gv_order_pictures;
	@ViewInject(R.id.iv_order_addpic)
	private ImageView iv_order_addpic;
	@ViewInject(R.id.tv_order_addpic_info)
	private TextView tv_order_addpic_info;
	@ViewInject(R.id.tv_order_content_info)
	private TextView tv_order_content_info;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.et_order_content)
	private EditText et_order_content;
	private ComplainTypeDialog mComplainTypeDialog;
	private ImageAdapter mImageAdapter;
	private ImageUtils mImageUtils;
	private DateTimePickerDialog dateTimePickerDialog;
	private Context mContext;
	/**
	 * Paths of the selected pictures, shared with mImageAdapter so notifyDataSetChanged redraws
	 * the grid; capped at 9 by the add-button logic.
	 */
	private List<String> mImages = new ArrayList<String>();
	/**
	 * Indexed directly by type, so type must be 0, 1 or 2 when initView runs.
	 */
	private String[] titleStr = new String[] { "取件", "派件", "投诉" };
	/**
	 * Index 0 is the pickup hint, 1 the normal delivery hint and 2 the delivery hint used when
	 * order_kind is 2.
	 */
	private String[] titleInfoStr = new String[] { "请您按需填写取件备注、上传物品照片.", "请向收件人索要确认码，验证无误后，您将立即收到捎货费.", "请向收件人索要确认码，验证无误且所有子单完成派件后，您将立即收到捎货费.", "" };
	/**
	 * Array order is the complaint code sent to the server: position i is posted as "0" plus (i +
	 * 1), so "收费错误" at index 2 becomes "03".
	 */
	private String[] touSuTypes = new String[] { "物品损坏", "态度不好", "收费错误", "速度太慢", "不上门", "其他", "认路不准", "车内邋遢" };
	/**
	 * Minute precision; both the displayed times and calcuteOverTime parse and format with this
	 * pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Guards against double submission; set at the start of submit and cleared in every callback
	 * and in the catch.
	 */
	private boolean bSubmitting = false;
	private String distance;// 路程
	private String takeOrderTime;// 取件时间
	private String overOrderTime;// 派件时间
	private String confirm_code;// 确认码
	/**
	 * Seconds added to the pickup time to derive the default delivery time.
	 */
	private int send_timeout_seconds = 0;
	private int type = -1; // 0 取件 1 派件 2 投诉
	private int order_kind = -1;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, because injection resolves the annotated
		// fields by view id.
		setContentView(R.layout.activity_take_order);
		mContext = this;
		ViewUtils.inject(this);
		initView();
	}

	@OnClick({ R.id.btn_submit, R.id.iv_order_addpic, R.id.tav_order_sendway, R.id.tav_order_take_date, R.id.tav_order_over_date })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (!bSubmitting) {
				submit();
			}
			break;
		case R.id.iv_order_addpic:
			if (Build.VERSION.SDK_INT >= 23) {
				// On API 23 and later the picker opens only if permissions are already held;
				// otherwise onRequestPermissionsResult opens it once they are granted.
				if (PermissionUtils.checkTakePhotoPermission(mContext)) {
					mImageUtils.startActivityMulti(true, true);
				}
			} else {
				mImageUtils.startActivityMulti(true, true);
			}
			break;
		case R.id.tav_order_sendway:// 投诉方式
			MobclickAgent.onEvent(mContext, "PICKUP_01");
			if (type == 2) {
				if (mComplainTypeDialog != null && !mComplainTypeDialog.isShowing()) {
					mComplainTypeDialog.show();
				}
			}
			break;
		case R.id.tav_order_take_date:// 取件时间（可自行选择）
			MobclickAgent.onEvent(mContext, "PICKUP_02");
			if (!dateTimePickerDialog.isShowing()) {
				dateTimePickerDialog.setSelect(takeOrderTime);
				dateTimePickerDialog.show();
			}
			// One dialog serves both date rows, so each click re-registers the listener to send
			// the picked value to the right field, replacing the previous one.
			dateTimePickerDialog.setSelectValue(new DateTimePickerDialog.SelectDateInterface() {

				@Override
				public void onClick(String date) {
					takeOrderTime = date;
					// This all-zero value is shown as "立即" instead of the raw string.
					if ("0000-00-00 00:00:00".equals(date)) {
						tav_order_take_date.setText(null, "立即");
					} else {
						tav_order_take_date.setText(null, takeOrderTime);
					}
					// Changing the pickup time re-derives the delivery time from it, which
					// overwrites any delivery time picked earlier.
					overOrderTime = calcuteOverTime();
					if ("0000-00-00 00:00:00".equals(overOrderTime)) {
						tav_order_over_date.setText(null, "立即");
					} else {
						tav_order_over_date.setText(null, overOrderTime);
					}

				}
			});
			break;
		case R.id.tav_order_over_date:// 送件时间（时间）
			if (type == 1) {
				MobclickAgent.onEvent(mContext, "PICKUP_03");
			} else if (type == 2) {
				MobclickAgent.onEvent(mContext, "SEND_01");
			}
			if (!dateTimePickerDialog.isShowing()) {
				dateTimePickerDialog.setSelect(overOrderTime);
				dateTimePickerDialog.show();
			}
			// Unlike the pickup row, picking a delivery time here does not touch takeOrderTime.
			dateTimePickerDialog.setSelectValue(new DateTimePickerDialog.SelectDateInterface() {
				@Override
				public void onClick(String date) {
					overOrderTime = date;
					if ("0000-00-00 00:00:00".equals(date)) {
						tav_order_over_date.setText(null, "立即");
					} else {
						tav_order_over_date.setText(null, overOrderTime);
					}
				}
			});
			break;
		}
	}

	private void initView() {
		try {
			et_confirm_code.setFilters(EditTextUtils.emojiFilters);
			// The rest of setup depends on these extras; order_kind chooses the hint text and the
			// default complaint selection.
			type = getIntent().getIntExtra("type", -1);
			order_kind = getIntent().getIntExtra("order_kind", -1);
			distance = getIntent().getStringExtra("distance");
			send_timeout_seconds = getIntent().getIntExtra("send_timeout_seconds", 0);
			LogUtils.e("send_timeout_seconds =" + send_timeout_seconds);
			tv_title_center.setText(titleStr[type]);
			iv_title_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			if (type == 2) {// 2投诉
				tv_order_titleinfo.setVisibility(View.GONE);
				// The row starts on touSuTypes[1], which is also submit's fallback index when the
				// row text matches no entry.
				tav_order_sendway.setText("投诉类型", touSuTypes[1]);
				// order_kind picks the dialog's preset: 12 and any other value use "态度不好", 13 uses
				// "速度太慢", each with a different third argument.
				if (order_kind == 12) {
					mComplainTypeDialog = new ComplainTypeDialog(this, "态度不好", 0);
				} else {
					if (order_kind == 13) {
						mComplainTypeDialog = new ComplainTypeDialog(this, "速度太慢", 2);
					} else {
						mComplainTypeDialog = new ComplainTypeDialog(this, "态度不好", 1);
					}
				}
				if (mComplainTypeDialog != null) {
					mComplainTypeDialog.setOnDialogListener(new OnDialogListener() {

						@Override
						public void dialog(Bundle bundle) {
							// The dialog reports its choice under the "result" key; writing it to
							// the row's right text is what submit later maps to a code.
							String complainType = bundle.getString("result");
							tav_order_sendway.setText(null, complainType);
						}

						@Override
						public void cancel(String data) {
						}
					});
				}
			} else {
				if (type == 1) {// 派件
					if (order_kind == 2) {
						tv_order_titleinfo.setText(titleInfoStr[2]);
					} else {
						tv_order_titleinfo.setText(titleInfoStr[1]);
					}
				} else {
					tv_order_titleinfo.setText(titleInfoStr[0]);
				}

				tav_order_take_date.setRightTextVisiableLength(25);
				tav_order_over_date.setRightTextVisiableLength(25);

				// Defaults pickup to now, then calcuteOverTime sets overOrderTime as a side effect
				// before both rows display their values.
				takeOrderTime = sdf.format(new Date());
				calcuteOverTime();
				tav_order_take_date.setText(null, takeOrderTime);
				tav_order_over_date.setText(null, overOrderTime);
				dateTimePickerDialog = new DateTimePickerDialog(this, takeOrderTime);
				// The picker is created only for pickup and delivery, whose rows are the only ones
				// that open it.
				dateTimePickerDialog.setShowNowBtn(false);
			}
			mImageUtils = new ImageUtils(this);
			// The grid width is the device width minus 30dp of padding, passed to the adapter to
			// size the cells.
			int gwidth = ZTDeviceInfo.getInstance().getWidthDevice() - DensityUtil.dip2px(this, 30);
			mImageAdapter = new ImageAdapter(this, mImages, gwidth, true);
			gv_order_pictures.setAdapter(mImageAdapter);
			mImageAdapter.setClickListener(new ImageAdapter.OnImageCloseListener() {

				@Override
				public void close(View view, int pos) {
					// Removes the same position from both lists so the adapter's paths and the
					// image utility's selection stay aligned.
					mImages.remove(pos);
					mImageUtils.getmSelectPath().remove(pos);
					mImageAdapter.notifyDataSetChanged();
					tv_order_addpic_info.setText(mImages.size() + "/9");
					// Deleting one picture from a full set of 9 brings the add button back.
					if (mImages.size() < 9) {
						iv_order_addpic.setVisibility(View.VISIBLE);
					}
				}
			});

			// Both the emoji filter and a 1000-character cap apply; the watcher shows the count as
			// "n/1000".
			InputFilter[] order_complain_inputfilter = { EditTextUtils.emojiFilter, new InputFilter.LengthFilter(1000) };
			et_order_content.setFilters(order_complain_inputfilter);
			EditTextUtils.setOnTextWatcher(et_order_content, tv_order_content_info, 1000, "{0}/1000");
			if (type == 1) {// 派件
				// Delivery shows the confirmation-code box and only the delivery time row,
				// relabelled "派件时间".
				ll_confirm_code.setVisibility(View.VISIBLE);
				tav_order_sendway.setVisibility(View.GONE);
				tav_order_take_date.setVisibility(View.GONE);
				tav_order_over_date.setShowLine(true, true);
				tav_order_over_date.setText("派件时间", overOrderTime);

			} else if (type == 2) {// 投诉
				tav_order_take_date.setVisibility(View.GONE);
				tav_order_over_date.setVisibility(View.GONE);
				tav_order_sendway.setVisibility(View.VISIBLE);

				tav_order_sendway.setShowLine(true, true);
				// Falls back to new params when none are set, so the 10dp top and bottom margins
				// can be applied to the complaint row.
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tav_order_sendway.getLayoutParams();
				if (p == null) {
					p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				}
				int dis = DensityUtil.dip2px(this, 10);
				p.setMargins(0, dis, 0, dis);
				tav_order_sendway.setLayoutParams(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 提交数据
	private void submit() {
		bSubmitting = true;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// The order id is read from the intent each time rather than stored, and is sent for all
		// three types.
		dataMap.put("orderid", getIntent().getStringExtra("orderid"));
		dataMap.put("content", et_order_content.getText().toString());// 备注
		ToastUtils.showLoadingDialog(this);
		String url = null;
		if (type == 0) {
			// 取件
			dataMap.put("lng", TGApplication.getInstance().getLongitude());
			dataMap.put("lat", TGApplication.getInstance().getLatitude());
			dataMap.put("picktime", takeOrderTime);
			dataMap.put("estimate", overOrderTime);
			url = Constant.URL.GOODS_SHIPPER_PICKUP;
		} else if (type == 1) {
			// 派件
			dataMap.put("lng", TGApplication.getInstance().getLongitude());
			dataMap.put("lat", TGApplication.getInstance().getLatitude());
			dataMap.put("sendtime", overOrderTime);
			confirm_code = et_confirm_code.getText().toString().trim();
			dataMap.put("receive_code", confirm_code);
			url = Constant.URL.GOODS_SHIPPER_SENDING;
		} else if (type == 2) {
			// 投诉（type:01物品损坏 02态度不好 03收费错误 04速度太慢 05不上门 06其他 07认路不准
			// 08车内邋遢其中一样）
			// 投诉接口
			url = Constant.URL.GOODS_TRADE_COMPLAIN;
			int index = 1;
			// Finds the chosen complaint text in touSuTypes; with no match, index stays 1 and the
			// code sent is "02".
			for (int i = 0; i < touSuTypes.length; i++) {
				if (touSuTypes[i].equals(tav_order_sendway.getRightText().toString())) {
					index = i;
					break;
				}
			}
			dataMap.put("type", ("0" + (1 + index)));
		}
		// The event code marks which action the pictures belong to: 6 pickup, 7 delivery, 10
		// complaint.
		if (mImages.size() > 0) {
			if (type == 0) {
				dataMap.put("event", 6);// 取件时上传图片
			} else if (type == 1) {
				dataMap.put("event", 7);// 派件时上传图片
			} else if (type == 2) {
				dataMap.put("event", 10);// 投诉时上传图片
			}
			// Each compressed path is decoded and rewritten as a temporary file keyed "upload_1",
			// "upload_2", and so on; the compressed copies are deleted right after, while
			// fileImages keeps the upload files until the response.
			String[] paths = mImageUtils.compressImage(this, mImages);
			fileImages = new File[paths.length];
			for (int i = 0; i < paths.length; i++) {
				LogUtils.e("---paths-->" + paths[i]);
				Bitmap bitmap = ImageUtils.getDiskBitmap(paths[i]);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				File file = ImageUtils.convertBitmap2File(this, bitmap, i);
				fileImages[i] = file;
				dataMap.put("upload_" + (i + 1), file);
				System.out.println("upload file -->" + paths[i]);// 上传图片
			}
			for (int i = 0; i < paths.length; i++) {
				FileUtils.deleteFile(paths[i]);

			}
		}
		try {
			// Every callback clears bSubmitting and calls deleleTempFiles, so a failed post can be
			// retried without stale files.
			RequestApi.postCommon(this, url, dataMap, new SimpleResultListener<GoodsInit>() {

				@Override
				public void onSuccess(GoodsInit obj) {
					ToastUtils.cancelLoadingDialog();
					bSubmitting = false;
					deleleTempFiles();
					// A null parsed object still stops the loading dialog but leaves the screen
					// open with no toast.
					if (obj != null) {
						switch (type) {
						case 0:
							ToastUtils.showTextToast(TakeOrderActivity.this, "取件成功");
							break;
						case 1:
							ToastUtils.showTextToast(TakeOrderActivity.this, "派件成功");
							break;
						case 2:
							ToastUtils.showTextToast(TakeOrderActivity.this, "投诉成功");
							break;
						}
						setResult(RESULT_OK);
						finish();
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					bSubmitting = false;
					deleleTempFiles();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
					ToastUtils.cancelLoadingDialog();
				}

				@Override
				public void onException(String exception) {
					bSubmitting = false;
					deleleTempFiles();
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, exception);
				}

				@Override
				public void onFailure(String obj) {
					bSubmitting = false;
					deleleTempFiles();
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, obj);
				}
			}, new GoodsInit());
		} catch (Exception e) {
			bSubmitting = false;
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, "提交失败");
			e.printStackTrace();
		}
	}

	private File[] fileImages;

	// 删除上传用的临时图片
	private void deleleTempFiles() {
		// Clearing the array after deletion makes a second call a no-op apart from closing the
		// loading dialog.
		if (fileImages != null && fileImages.length > 0) {
			for (int i = 0; i < fileImages.length; i++) {
				FileUtils.deleteFile(fileImages[i].getAbsolutePath());
			}
			fileImages = null;
		}
		ToastUtils.cancelLoadingDialog();
	}

	/**
	 * Parses takeOrderTime, adds send_timeout_seconds as milliseconds and formats the result. For
	 * example, a pickup at 10:00 with 5400 seconds gives 11:30 the same day. On a parse failure
	 * overOrderTime keeps its previous value.
	 */
	private String calcuteOverTime() {
		LogUtils.e("takeOrderTime" + takeOrderTime);
		try {
			Date date = sdf.parse(takeOrderTime);
			long currentTake = date.getTime();
			// 将秒转换为毫秒
			overOrderTime = sdf.format(new Date(currentTake + send_timeout_seconds * 1000));
			LogUtils.e("overOrderTime=" + overOrderTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return overOrderTime;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with request code 2 and RESULT_OK are handed to mImageUtils, whose callback
		// replaces the whole list rather than appending.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			mImageUtils.onActivityResult(requestCode, resultCode, data, this, new HandleCallbackSimple<ArrayList<String>>() {
				@Override
				public void onSuccess(ArrayList<String> t) {
					if (t != null) {
						mImages.clear();
						mImages.addAll(t);
						tv_order_addpic_info.setText(mImages.size() + "/9");
						mImageAdapter.notifyDataSetChanged();
						// Reaching 9 pictures hides the add button; the counter text tracks the
						// count either way.
						if (mImages.size() == 9) {
							iv_order_addpic.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 1006:
			// Opening the picker requires both the first and second requested permissions; any
			// denial shows a toast instead.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				mImageUtils.startActivityMulti(true, true);
			} else {
				ToastUtils.showTextToast(mContext, "你没有允许程序访问相册/照相机,不能上传图片");
			}
			break;
		}
	}
}

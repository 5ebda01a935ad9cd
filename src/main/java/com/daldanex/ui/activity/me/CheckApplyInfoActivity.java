/*
 * Shows a carrier application read-only, filling in the name, contact, phone, ID number, send way
 * and four document images. onCreate builds four parallel lists in a fixed order, and then
 * initView clears and disables the text fields and hides the submit button and add-photo tips.
 * loadData then posts isfull "1", stores a non-null ApplyInfo in mApplyInfo and calls fillData.
 * fillData copies the record's fields into the views and the URL fields. Tapping an image whose
 * URL is set opens PhotoViewActivity on that single image.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.ApplyInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckApplyInfoActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	@ViewInject(R.id.et_realname)
	private EditText et_realname;

	@ViewInject(R.id.et_idcardnum)
	private EditText et_idcardnum;

	@ViewInject(R.id.et_contact)
	private EditText et_contact;

	@ViewInject(R.id.et_phonenum)
	private EditText et_phonenum;

	@ViewInject(R.id.tv_sendway)
	private TextView tv_sendway;

	@ViewInject(R.id.iv_idcard_front)
	private ImageView iv_idcard_front;

	@ViewInject(R.id.iv_idcard_back)
	private ImageView iv_idcard_back;

	@ViewInject(R.id.iv_vehicle_license_image)
	private ImageView iv_vehicle_license_image;

	@ViewInject(R.id.iv_driver_license_image)
	private ImageView iv_driver_license_image;

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@ViewInject(R.id.add_idcard_front_tips)
	private LinearLayout ll_add_idcard_front_tips;
	@ViewInject(R.id.add_idcard_back_tips)
	private LinearLayout ll_add_idcard_back_tips;
	@ViewInject(R.id.add_vehicle_tips)
	private LinearLayout ll_add_vehicle_tips;
	@ViewInject(R.id.add_driver_tips)
	private LinearLayout ll_add_driver_tips;

	/**照相请求码*/
	private static final int CAMERA_REQUEST_CODE = 1;
	/**照片裁剪请求码*/
	private static final int RESULT_REQUEST_CODE = 2;
	private String mTempImageFile = "";
	/**
	 * The four lists share one index order: 0 is the ID front, 1 the ID back, 2 the vehicle
	 * license and 3 the driver license.
	 */
	private ArrayList<ImageView> mLstImageView;
	private ArrayList<String> mLstImageFileName;
	private ArrayList<Bitmap> mLstBitmap;
	private ArrayList<LinearLayout> mLstTips;
	private int mCurrentIndex = 0;

	private Context mContext;

	private ApplyInfo mApplyInfo;
	private String mStrRealname;
	private String mStrContact;
	private String mStrPhonenum;
	private String mStrIdcard;
	/**
	 * The image URLs stay null until fillData runs, so tapping an image before the response
	 * arrives opens nothing.
	 */
	private String mStrIdCardFrontURL;
	private String mStrIdCardBackURL;
	private String mStrVehicleURL;
	private String mStrDriverURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_info);

		ViewUtils.inject(this);
		mContext = this;

		mLstImageView = new ArrayList<ImageView>();
		mLstImageFileName = new ArrayList<String>();
		mLstBitmap = new ArrayList<Bitmap>();
		mLstTips = new ArrayList<LinearLayout>();

		// Calling add(index, ...) in ascending order on an empty list is the same as appending.
		// Adding a higher index first would throw IndexOutOfBoundsException.
		mLstImageView.add(0, iv_idcard_front);
		mLstImageView.add(1, iv_idcard_back);
		mLstImageView.add(2, iv_vehicle_license_image);
		mLstImageView.add(3, iv_driver_license_image);

		mLstImageFileName.add(0, "idcard_front.jpg");
		mLstImageFileName.add(1, "idcard_back.jpg");
		mLstImageFileName.add(2, "vehicle_license.jpg");
		mLstImageFileName.add(3, "driver_license.jpg");

		// Each bitmap slot starts as null so this list has four entries, matching the other lists.
		mLstBitmap.add(0, null);
		mLstBitmap.add(1, null);
		mLstBitmap.add(2, null);
		mLstBitmap.add(3, null);

		mLstTips.add(0, ll_add_idcard_front_tips);
		mLstTips.add(1, ll_add_idcard_back_tips);
		mLstTips.add(2, ll_add_vehicle_tips);
		mLstTips.add(3, ll_add_driver_tips);

		// initView runs before loadData so the fields are already cleared and disabled, and the
		// tips hidden, before fillData shows the data.
		initView();
		loadData();
	}

	private void fillData() {

		// fillData is only called after a non-null ApplyInfo has been stored, and this check also
		// makes it do nothing if mApplyInfo is null.
		if (null != mApplyInfo) {
			mStrRealname = mApplyInfo.getRealname();
			mStrContact = mApplyInfo.getContact();
			mStrPhonenum = mApplyInfo.getPhone();
			mStrIdcard = mApplyInfo.getIdcard();
			mStrIdCardFrontURL = mApplyInfo.getIdcard_front();
			mStrIdCardBackURL = mApplyInfo.getIdcard_back();
			mStrVehicleURL = mApplyInfo.getVehicle_license();
			mStrDriverURL = mApplyInfo.getDriver_license();

			// Each text is shown with a trailing space appended. The fields were disabled in
			// initView, so the user cannot edit them.
			et_realname.setText(mStrRealname + " ");
			et_contact.setText(mStrContact + " ");
			et_phonenum.setText(mStrPhonenum + " ");
			et_idcardnum.setText(mStrIdcard + " ");

			// The send-way text comes from the title of the nested sendway object.
			tv_sendway.setText(mApplyInfo.getSendway().getTitle());

			// For each of the four images, a non-empty URL is loaded into its ImageView, with
			// loading_failed_image as the fallback. An empty or null URL instead shows the
			// add-tips panel that initView hid.
			if (!TextUtils.isEmpty(mStrIdCardFrontURL)) {
				ImageLoaderUtils.displayImage(mStrIdCardFrontURL, iv_idcard_front, R.drawable.loading_failed_image);
			} else {
				ll_add_idcard_front_tips.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(mStrIdCardBackURL)) {
				ImageLoaderUtils.displayImage(mStrIdCardBackURL, iv_idcard_back, R.drawable.loading_failed_image);
			} else {
				ll_add_idcard_back_tips.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(mStrVehicleURL)) {
				ImageLoaderUtils.displayImage(mStrVehicleURL, iv_vehicle_license_image, R.drawable.loading_failed_image);
			} else {
				ll_add_vehicle_tips.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(mStrDriverURL)) {
				ImageLoaderUtils.displayImage(mStrDriverURL, iv_driver_license_image, R.drawable.loading_failed_image);
			} else {
				ll_add_driver_tips.setVisibility(View.VISIBLE);
			}
		}

	}

	private void loadData() {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			// This is the same request ApplyBeTakeGoodsActivity sends, except that isfull is "1"
			// instead of "0".
			data.put("isfull", "1");
			ToastUtils.showLoadingDialog(this);
			RequestApi.postCommon(this, Constant.URL.GOODS_APPLY_INFO, data, new SimpleResultListener<ApplyInfo>() {
				@Override
				public void onSuccess(ApplyInfo obj) {
					ToastUtils.cancelLoadingDialog();
					if (null != obj) {
						mApplyInfo = obj;
						// apply_id and status are parsed as ints here. A non-numeric value throws
						// NumberFormatException before fillData is reached.
						int apply_id = Integer.parseInt(mApplyInfo.getApply_id()); // 获取 apply_id
						int status = Integer.parseInt(mApplyInfo.getStatus());
						fillData();
					}

				}

				@Override
				public void onSuccess(int code, String msg) {
					// The message is toasted only when it is non-empty.
					ToastUtils.cancelLoadingDialog();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}

				}

				@Override
				public void onFailure(String msg) {
					// The failure and exception callbacks both close the dialog and toast whatever
					// string they receive.
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, msg);

				}

				@Override
				public void onException(String exception) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, exception);

				}
			}, new ApplyInfo());
		} catch (Exception e) {
			// A synchronous exception from building or posting the request ends with the generic
			// server error toast.
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			String title = getResources().getString(R.string.check_takegoodsman_info);
			tv_title_center.setText(title);

			// In read-only mode there is no submit button, and all four text fields are emptied
			// and disabled.
			btn_submit.setVisibility(View.GONE);
			et_contact.setEnabled(false);
			et_contact.setText("");
			et_idcardnum.setEnabled(false);
			et_idcardnum.setText("");
			et_phonenum.setEnabled(false);
			et_phonenum.setText("");
			et_realname.setEnabled(false);
			et_realname.setText("");
			// The add-photo tips start hidden, and fillData shows again only those whose URL is
			// empty.
			ll_add_idcard_front_tips.setVisibility(View.GONE);
			ll_add_idcard_back_tips.setVisibility(View.GONE);
			ll_add_vehicle_tips.setVisibility(View.GONE);
			ll_add_driver_tips.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.btn_submit, R.id.iv_title_left, R.id.iv_idcard_front, R.id.iv_idcard_back, R.id.iv_vehicle_license_image, R.id.iv_driver_license_image })
	@Override
	public void onClick(View v) {
		ArrayList<String> mDatas = new ArrayList<String>();
		Intent mIntent = new Intent(this, PhotoViewActivity.class);
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		// Each image case passes a one-element photos list with index 0, so PhotoViewActivity
		// opens on that image.
		case R.id.iv_idcard_front:
			// Nothing opens when the URL is empty or null.
			if (!TextUtils.isEmpty(mStrIdCardFrontURL)) {
				mDatas = new ArrayList<String>();
				mDatas.add(mStrIdCardFrontURL);
				mIntent.putStringArrayListExtra("photos", mDatas);
				mIntent.putExtra("index", 0);
				startActivity(mIntent);
			}
			break;

		case R.id.iv_idcard_back:
			if (!TextUtils.isEmpty(mStrIdCardBackURL)) {
				mDatas.add(mStrIdCardBackURL);
				Intent mIntent1 = new Intent(this, PhotoViewActivity.class);
				mIntent1.putStringArrayListExtra("photos", mDatas);
				mIntent1.putExtra("index", 0);
				startActivity(mIntent1);
			}
			break;

		case R.id.iv_vehicle_license_image:
			if (!TextUtils.isEmpty(mStrVehicleURL)) {
				mDatas.add(mStrVehicleURL);
				Intent mIntent1 = new Intent(this, PhotoViewActivity.class);
				mIntent1.putStringArrayListExtra("photos", mDatas);
				mIntent1.putExtra("index", 0);
				startActivity(mIntent1);
			}

			break;
		case R.id.iv_driver_license_image:
			if (!TextUtils.isEmpty(mStrDriverURL)) {
				ArrayList<String> mDatas1 = new ArrayList<String>();
				mDatas1.add(mStrDriverURL);
				Intent mIntent1 = new Intent(this, PhotoViewActivity.class);
				mIntent1.putStringArrayListExtra("photos", mDatas1);
				mIntent1.putExtra("index", 0);
				startActivity(mIntent1);
			}
			break;

		}
	}

	/**
	 * onStart, onStop and onDestroy only call through to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

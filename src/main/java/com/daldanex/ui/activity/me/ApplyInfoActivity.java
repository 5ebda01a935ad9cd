/*
 * Runs a form where the user enters a real name, ID number, emergency contact, phone and delivery
 * method, attaches up to four document photos, and posts them as an application. On create it
 * requests the existing application and the delivery-method list; fillData copies the fetched
 * record into the fields and shows any stored photo URLs. Each photo tap records a slot in
 * mCurrentIndex and starts the camera, writing to a fixed file per slot; onActivityResult reads
 * the same index to downscale, show and re-encode the shot into a compressed copy. save validates
 * the input, blocks a submission that changes nothing, and uploads only slots that have a new
 * compressed file. onDestroy deletes the temporary files.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.daldanex.bean.SendWayBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.FileUtils;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.ImageUtils;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.ZTDeviceUtil;
import com.daldanex.widget.SendWayDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 入住审核
 */
public class ApplyInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code given to startActivityForResult for the camera and matched again in
	 * onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	
	@ViewInject(R.id.iv_idcard_front)
	private ImageView iv_idcard_front;
	@ViewInject(R.id.iv_idcard_back)
	private ImageView iv_idcard_back;
	@ViewInject(R.id.iv_vehicle_license_image)
	private ImageView iv_vehicle_license_image;
	@ViewInject(R.id.iv_driver_license_image)
	private ImageView iv_driver_license_image;
	
	@ViewInject(R.id.add_idcard_front_tips)
	private LinearLayout ll_add_idcard_front_tips;
	@ViewInject(R.id.add_idcard_back_tips)
	private LinearLayout ll_add_idcard_back_tips;
	@ViewInject(R.id.add_vehicle_tips)
	private LinearLayout ll_add_vehicle_tips;
	@ViewInject(R.id.add_driver_tips)
	private LinearLayout ll_add_driver_tips;
	
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;//提交
	
	// 真实姓名
	@ViewInject(R.id.et_realname)
	private EditText et_realname;
	// 身份证号码
	@ViewInject(R.id.et_idcardnum)
	private EditText et_idcardnum;
	// 紧急联系人
	@ViewInject(R.id.et_contact)
	private EditText et_contact;
	// 电话
	@ViewInject(R.id.et_phonenum)
	private EditText et_phonenum;
	// 送货方式
	@ViewInject(R.id.tv_sendway)
	private TextView tv_sendway;
	
	/**
	 * Image URLs from the fetched application; a non-empty one lets save accept its slot without a
	 * new photo and makes fillData show the remote image.
	 */
	private String mStrIdCardFrontURL;//身份证正面照片
	private String mStrIdCardBackURL;//身份证反面照片
	private String mStrVehicleURL;
	private String mStrDriverURL;
	
	private String mStrRealname;//真实姓名
	private String mStrPhonenum;
	private String mStrIdcard;//身份证号码
	private String mStrContact;//紧急联系人

	/**
	 * Last record fetched by loadData; null until that request succeeds, and save only runs its
	 * no-change check when it is set.
	 */
	private ApplyInfo mApplyInfo;
	
	private Context mContext;
	private String mTempImageFile = "";
	/**
	 * Slot (0 to 3) of the photo being taken; kept across recreation through onSaveInstanceState
	 * so a camera result still lands in the right slot.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Set by any capture, so save treats a new photo as a change even when every text field
	 * matches mApplyInfo.
	 */
	private boolean bPictureHasChanged = false;
	private static final int RESULT_REQUEST_CODE=2;

	/**
	 * The lists below are indexed by slot: 0 ID front, 1 ID back, 2 vehicle license, 3 driver
	 * license, in the order onCreate fills them, so the same index must mean the same document in
	 * every list.
	 */
	private ArrayList<ImageView> mLstImageView = new ArrayList<ImageView>();
	private ArrayList<String> mLstImageFileName = new ArrayList<String>();
	private ArrayList<LinearLayout> mLstTips = new ArrayList<LinearLayout>();
	/**
	 * Null for a slot until a photo is taken; save and onDestroy delete the raw camera file at
	 * this path.
	 */
	private ArrayList<String> mLstSavedFilePath = new ArrayList<String>();//没有压缩图片路径
	private ArrayList<File> mLstFileImages = new ArrayList<File>();//压缩后的图片数据

	/**
	 * Delivery methods with non-zero ids, replaced by loadSendWayList on success and empty until
	 * then.
	 */
	private ArrayList<SendWayBean> mSendWayList = new ArrayList<SendWayBean>();
	/**
	 * Defaults to 1 and is overwritten from the fetched record or the dialog choice; save compares
	 * it with 2 to decide whether the license photos are required.
	 */
	private int mSendwayId = 1;
	private String mSendWayTitle = "";
	/**
	 * Created on the first tap and then reused, so its starting position is taken from mSendwayId
	 * only once.
	 */
	private SendWayDialog mSendWayDialog;

	private boolean mReApply = false;//是否重新申请
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_info);
		ViewUtils.inject(this);
		mContext = this;
		if (savedInstanceState != null) {
			mCurrentIndex = savedInstanceState.getInt("currentIndex", 0);
		}

		mLstImageView.add(0, iv_idcard_front);
		mLstImageView.add(1, iv_idcard_back);
		mLstImageView.add(2, iv_vehicle_license_image);
		mLstImageView.add(3, iv_driver_license_image);
		mLstImageFileName.add(0, "idcard_front.jpg");
		mLstImageFileName.add(1, "idcard_back.jpg");
		mLstImageFileName.add(2, "vehicle_license.jpg");
		mLstImageFileName.add(3, "driver_license.jpg");

		// Null placeholders give each list four entries so later set(mCurrentIndex, ...) calls
		// have a position to replace instead of throwing IndexOutOfBoundsException.
		mLstFileImages.add(0, null);
		mLstFileImages.add(1, null);
		mLstFileImages.add(2, null);
		mLstFileImages.add(3, null);

		mLstSavedFilePath.add(0, null);
		mLstSavedFilePath.add(1, null);
		mLstSavedFilePath.add(2, null);
		mLstSavedFilePath.add(3, null);
		mLstTips.add(0, ll_add_idcard_front_tips);
		mLstTips.add(1, ll_add_idcard_back_tips);
		mLstTips.add(2, ll_add_vehicle_tips);
		mLstTips.add(3, ll_add_driver_tips);
		//是否重新申请入住
		 mReApply =  getIntent().getBooleanExtra("ReApply", false);
		//初始化页面
		initView();
		
		// The two requests are started one after the other; the delivery dialog reads mSendWayList
		// only when it is first opened.
		loadSendWayList();
		//获取申请信息
		loadData();
		
	}
	
	/**
	 * 填充数据
	 */
	private void fillData() { 
		// With no fetched record nothing is filled, and the delivery field gets no click listener.
		if(mApplyInfo != null) {
			mStrRealname = mApplyInfo.getRealname();
			mStrContact = mApplyInfo.getContact();
			mStrPhonenum = mApplyInfo.getPhone();
			mStrIdcard = mApplyInfo.getIdcard();
			mStrIdCardFrontURL = mApplyInfo.getIdcard_front();
			mStrIdCardBackURL = mApplyInfo.getIdcard_back();
			
			mStrVehicleURL = mApplyInfo.getVehicle_license();
			mStrDriverURL = mApplyInfo.getDriver_license();
                       
			mSendWayTitle = mApplyInfo.getSendway().getTitle();
			mSendwayId = mApplyInfo.getSendway().getSendway_id();
			LogUtils.e("mSendWayId="+mSendwayId+"mSendWayTitle="+mSendWayTitle);
			// An empty title clears the field rather than leaving text from the layout.
			if(TextUtils.isEmpty(mSendWayTitle)) {
				tv_sendway.setText("");
			} else {
				tv_sendway.setText(mSendWayTitle);
				
			}
			tv_sendway.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mSendWayDialog == null) {
						// The dialog takes a zero-based position, so for example mSendwayId 2
						// starts the selection at position 1.
						mSendWayDialog = new SendWayDialog(mContext, mSendwayId - 1, mSendWayList);
						mSendWayDialog.setOnDialogListener(new OnDialogListener() {
							
							@Override
							public void dialog(Bundle args) {
								String sendway_title = args.getString("result");
								tv_sendway.setText(sendway_title);
								// Maps the chosen title back to its id by comparing titles; if
								// several entries share a title, the last match sets mSendwayId.
								for(SendWayBean sendWayBean : mSendWayList) {
									if(TextUtils.equals(sendWayBean.getTitle(), sendway_title)) {
										mSendwayId = sendWayBean.getSendway_id();
										mSendWayTitle = sendway_title;
									}
								}
							}
							@Override
							public void cancel(String currentUrl) { }
						});
					}
					if (!mSendWayDialog.isShowing()) {
						mSendWayDialog.show();
					}
				}
			});
			et_realname.setText(mStrRealname);
			et_contact.setText(mStrContact);
			et_phonenum.setText(mStrPhonenum);
			et_idcardnum.setText(mStrIdcard);
			//身份证正面
			if(!TextUtils.isEmpty(mStrIdCardFrontURL)) {
				ImageLoaderUtils.displayImage(mStrIdCardFrontURL, iv_idcard_front, R.drawable.loading_failed_image);
				ll_add_idcard_front_tips.setVisibility(View.GONE);
			}else {
				ll_add_idcard_front_tips.setVisibility(View.VISIBLE);
			}
			//身份证反面
			if(!TextUtils.isEmpty(mStrIdCardBackURL)) {
				ImageLoaderUtils.displayImage(mStrIdCardBackURL, iv_idcard_back, R.drawable.loading_failed_image);
				ll_add_idcard_back_tips.setVisibility(View.GONE);
			}else {
				ll_add_idcard_back_tips.setVisibility(View.VISIBLE);
			}
			
			//行驶证
			if(!TextUtils.isEmpty(mStrVehicleURL)) {
				ImageLoaderUtils.displayImage(mStrVehicleURL, iv_vehicle_license_image, R.drawable.loading_failed_image);
				ll_add_vehicle_tips.setVisibility(View.GONE);
			}else {
				ll_add_vehicle_tips.setVisibility(View.VISIBLE);
			}
			//驾驶证
			if(!TextUtils.isEmpty(mStrDriverURL)) {
				ImageLoaderUtils.displayImage(mStrDriverURL, iv_driver_license_image, R.drawable.loading_failed_image);
				ll_add_driver_tips.setVisibility(View.GONE);
			}else {
				ll_add_driver_tips.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 获取申请信息
	 */
	private void loadData() {
		try {
			ToastUtils.showLoadingDialog(mContext);
			//post参数
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("isfull", "1");//查询全部数据
			RequestApi.postCommon(this, Constant.URL.GOODS_APPLY_INFO, data, new SimpleResultListener<ApplyInfo>() {
				
				@Override
				public void onSuccess(ApplyInfo obj) {
					// The loading dialog opened above is cancelled in every callback and in the
					// catch, so it never stays on screen after the request ends.
					ToastUtils.cancelLoadingDialog();
					if (obj != null) {
						String title = "";
						mApplyInfo = obj;
						// apply_id is parsed as an int: 0 picks the first-submission title and any
						// other value the resubmission title, replacing the title initView chose
						// from the ReApply extra.
						int applyid = Integer.parseInt(mApplyInfo.getApply_id());
						if(applyid == 0) {
							title = getResources().getString(R.string.submit_materials);
						}else {
							title = getResources().getString(R.string.resubmit_materials);
						}
						//填充数据
						fillData();
						tv_title_center.setText(title);
						btn_submit.setVisibility(View.VISIBLE);
					}
				}
					
				@Override
				public void onSuccess(int stateCode, String msg) {
					ToastUtils.cancelLoadingDialog();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}
				
				@Override
				public void onFailure(String error_msg) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, error_msg);
				}
				
				@Override
				public void onException(String ex) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, ex);
				}
			}, new ApplyInfo());
		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	/**
	 * 初始化主页面布局
	 */
	private void initView() {
		try {
			//对editText的内容进行过滤处理,过滤掉对emoji表情
			InputFilter[] contact_filter = { EditTextUtils.emojiFilter, new InputFilter.LengthFilter(10)};
			InputFilter[] realname_filter = { EditTextUtils.emojiFilter, new InputFilter.LengthFilter(10)};
			//设置联系人和真实姓名不能超过10个字符
			et_contact.setFilters(contact_filter);
			et_realname.setFilters(realname_filter);
			//过滤掉emoji表情
			InputFilter[] idcardnum_filter = { EditTextUtils.emojiFilter, new InputFilter.LengthFilter(18)};
			//设置身份证号码不能超过18位
			et_idcardnum.setFilters(idcardnum_filter);
			
			
			btn_submit.setVisibility(View.VISIBLE);
			String title = "";
			// The ReApply extra decides the first title and the button text; loadData later resets
			// only the title, from apply_id.
			if(mReApply) {
				title = getResources().getString(R.string.resubmit_materials);
				btn_submit.setText(getResources().getString(R.string.resubmit_materials));
			}else {
				title = getResources().getString(R.string.submit_materials);
				btn_submit.setText(getResources().getString(R.string.submit_materials));
			}
			tv_title_center.setText(title);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * xUtils binds these ids to this method during ViewUtils.inject in onCreate, so the views need
	 * no setOnClickListener calls.
	 */
	@OnClick({ R.id.btn_submit,R.id.iv_idcard_front, R.id.iv_idcard_back, R.id.iv_vehicle_license_image,
			 R.id.iv_driver_license_image,  R.id.iv_title_left })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
			
		case R.id.iv_idcard_front:
			// Each photo case stores its slot before the permission check, so
			// onRequestPermissionsResult can open the camera for the same slot once access is
			// granted. On M and later the camera opens here only when PermissionUtils reports the
			// permission already held.
			mCurrentIndex = 0;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (PermissionUtils.checkTakePhotoPermission(mContext)) {
					this.callCapturePhoto(mCurrentIndex);
				}
			}else {
				this.callCapturePhoto(mCurrentIndex);
			}
			
			break;
		case R.id.iv_idcard_back:
			mCurrentIndex = 1;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (PermissionUtils.checkTakePhotoPermission(mContext)) {
					this.callCapturePhoto(mCurrentIndex);
				}
			}else {
				this.callCapturePhoto(mCurrentIndex);
			}
			break;
		case R.id.iv_vehicle_license_image:// 行驶证
			mCurrentIndex = 2;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (PermissionUtils.checkTakePhotoPermission(mContext)) {
					this.callCapturePhoto(mCurrentIndex);
				}
			}else {
				this.callCapturePhoto(mCurrentIndex);
			}
			break;
		case R.id.iv_driver_license_image:// 驾驶证
			mCurrentIndex = 3;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (PermissionUtils.checkTakePhotoPermission(mContext)) {
					this.callCapturePhoto(mCurrentIndex);
				}
			}else {
				this.callCapturePhoto(mCurrentIndex);
			}
			break;

		case R.id.btn_submit://上传数据
			save();
			break;
		default:
			break;
		}
	}
	
	
	/*
	 * 调用打开相机
	 */
	private void callCapturePhoto(int index) {
		// Returns with no message when ZTDeviceUtil reports no card.
		if (!ZTDeviceUtil.hasSdcard()) {
			return;
		}
		// 启动相机程序
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			// Uses one fixed name per slot in the external storage root, so retaking a slot
			// overwrites the earlier shot; onActivityResult rebuilds this same path from the slot
			// index.
			File file = new File(Environment.getExternalStorageDirectory(), mLstImageFileName.get(index));
			//设置视频图片的质量
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				//第二参数是FileProvider的authority
				getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, "com.daldanex.fileProvider", file));
			} else {
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			}
			startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
		} else {
			CommonUtil.toast("请确认已经插入SD卡", mContext);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 0 is RESULT_CANCELED, so a cancelled capture leaves the slot, its preview and
		// bPictureHasChanged untouched.
		if (resultCode != 0) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				//判断是否有外部存储器
				if (ZTDeviceUtil.hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory(),
							mLstImageFileName.get(mCurrentIndex));
					//保存未压缩图片的路径
					mLstSavedFilePath.set(mCurrentIndex, tempFile.getAbsolutePath());
					//加载缩小后的图片
		    		Bitmap bitmap = ImageUtils.getSmallBitmap(tempFile.getAbsolutePath());
		    		// The downscaled bitmap is both shown and used as the source of the compressed
		    		// copy, so the full-size file is never uploaded.
		    		mLstImageView.get(mCurrentIndex).setImageBitmap(bitmap);
					mLstTips.get(mCurrentIndex).setVisibility(View.GONE);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Re-encodes at JPEG quality 90 into memory, then writes it to the temp
					// directory as compressed_ plus the slot's name, e.g.
					// compressed_idcard_back.jpg for slot 1.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
					InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		    		
					File file = new File(this.getFileDirectory() + "compressed_" + mLstImageFileName.get(mCurrentIndex));
					FileUtils.writeFile(file, isBm);
					// A non-null entry here is what save uploads for this slot.
					mLstFileImages.set(mCurrentIndex, file);
					 bPictureHasChanged = true;
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * 上传申请信息
	 */
	private void save() {

		try {
			//验证真实姓名
			mStrRealname = validateEdittextEmpty(this, et_realname, "需提供真实姓名");
			// Each check returns at the first empty field after that field's toast has been shown,
			// so one tap produces at most one message.
			if (mStrRealname == null) {
				return;
			}
			//验证身份证
			mStrIdcard = validateEdittextEmpty(this, et_idcardnum, "需提供18位身份证号");
			if (mStrIdcard == null) {
				return;
			}
			//验证联系人
			mStrContact = validateEdittextEmpty(this, et_contact, "需提供紧急联系人姓名");
			if (mStrContact == null) {
				return;
			}
			//验证手机号码
			mStrPhonenum = validateEdittextEmpty(this, et_phonenum, "需提供紧急联系人电话");
			if (mStrPhonenum == null) {
				return;
			}
			//验证入住图片
			// A photo the server already holds (shown from its URL) counts, so a resubmission need not retake it.
			if (mLstFileImages.get(0) == null && TextUtils.isEmpty(mStrIdCardFrontURL)
					|| mLstFileImages.get(1) == null && TextUtils.isEmpty(mStrIdCardBackURL)) {
				ToastUtils.showTextToast(mContext, "需上传身份证照片.");
				return;
			}
			if(mSendwayId == 2) {//该送货方式需上传行驶证和驾驶证
				if (mLstFileImages.get(2) == null && TextUtils.isEmpty(mStrVehicleURL)
						|| mLstFileImages.get(3) == null && TextUtils.isEmpty(mStrDriverURL)) {
					ToastUtils.showTextToast(mContext, "请上传行驶证/驾驶证.");
					return;
				}
			}
			//判断信息与证件是否更改
			if (mApplyInfo != null && mStrRealname.equals(mApplyInfo.getRealname()) && mStrIdcard.equals(mApplyInfo.getIdcard()) &&
					mStrPhonenum.equals(mApplyInfo.getPhone()) && 
					mStrContact.equals(mApplyInfo.getContact()) && !bPictureHasChanged &&
					mSendWayTitle.equals(mApplyInfo.getSendway().getTitle())) {
				
					// Reached only when every text field, the delivery title and the photo flag
					// match the fetched record, so identical data is never sent again.
					ToastUtils.showTextToast(this, "信息更改后再提交");
					return;
				}

			// 创建一个Map对象，用来存放用于上传的数据。
			Map<String, Object> data = new HashMap<String, Object>();
			//把真实姓名,身份证号码,联系人,联系人电话,送货方式添加到map集合中
			data.put("realname", mStrRealname);
			// sendway_id goes in as an Integer while the other fields are Strings.
			data.put("idcard", mStrIdcard);
			data.put("contact", mStrContact);
			data.put("phone", mStrPhonenum);
			data.put("sendway_id", mSendwayId);
			String param = "";
			// 设置要发送到服务器的文件：身份证正反面，行驶证和驾驶证
			for (int i = 0; i < 4; i++) {
				// Only slots with a new compressed file go into the request, under the parameter
				// name for that index; slots kept from stored URLs are left out.
				if (mLstFileImages.get(i) == null) {
					continue;
				}

				switch (i) {
				case 0:
					param = "idcard_front";
					break;
				case 1:
					param = "idcard_back";
					break;
				case 2:
					param = "vehicle_license";
					break;
				case 3:
					param = "driver_license";
					break;
				}
				LogUtils.e("---paths-->"+mLstSavedFilePath.get(i));
				data.put(param, mLstFileImages.get(i));
				// The raw camera file is removed once its compressed copy is queued; the
				// compressed file stays until onDestroy.
				FileUtils.deleteFile(mLstSavedFilePath.get(i));
			}
			ToastUtils.showLoadingDialog(mContext);
			RequestApi.postCommon(this, Constant.URL.GOODS_APPLY, data, new SimpleResultListener<ApplyInfo>() {
				
				@Override
				public void onSuccess(ApplyInfo obj) {
					ToastUtils.cancelLoadingDialog();
					if (obj != null) {
						// A non-zero apply_id returns RESULT_OK with result=1 to the caller and
						// closes; zero keeps the form open for another try.
						int applyid = Integer.parseInt(obj.getApply_id());
						if(applyid == 0) {
							ToastUtils.showTextToast(ApplyInfoActivity.this, "提交失败，请重新提交");
						}else {
							ToastUtils.showTextToast(ApplyInfoActivity.this, "提交成功");
							Intent data=new Intent();
							data.putExtra("result",1);
							setResult(Activity.RESULT_OK,data);
							finish();
							
						}
						
					}
				}
				
				@Override
				public void onSuccess(int stateCode, String msg) {
					ToastUtils.cancelLoadingDialog();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}
				
				@Override
				public void onFailure(String error_msg) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, error_msg);
				}
				
				@Override
				public void onException(String ex) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, ex);
				}
			}, new ApplyInfo(),true,getResources().getString(R.string.uploading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证输入框内容是否为空
	 * @param context 代表activity的上下文对象
	 * @param edittext 输入框组件引用
	 * @param msg 如果验证失败，要显示的错误信息。
	 * @return 输入内容，为空时返回null
	 */
	private String validateEdittextEmpty(Context context, EditText edittext, String msg) {
      //获取输入的内容
		String value = edittext.getText().toString().trim();
		// Trimming first means input of only spaces counts as empty and yields null, while "  abc
		// " yields "abc".
		if (TextUtils.isEmpty(value)) {
			//内容为空
			value = null;
			// 提示错误信息
			ToastUtils.showTextToast(context, msg);
		}

		return value;
	}
	/**
	 * 获取入驻图片缓存路径
	 * @return
	 */
	public String getFileDirectory() {
		File file;
		// Uses /tempgoods/ under external storage when ImageUtils reports a card, otherwise under
		// the app cache directory; mkdir creates just that one level.
		if (ImageUtils.ExistSDCard()) {
			file = new File(Environment.getExternalStorageDirectory().toString() + "/tempgoods/");
			if (!file.exists()) {
				file.mkdir();
			}
		} else {
			file = this.getCacheDir();
			File dir = new File(file.getAbsoluteFile() + "/tempgoods/");
			if (!dir.exists()) {
				dir.mkdir();
			}
			file = dir;
		}
		// The trailing slash lets callers append a file name directly.
		return file.getAbsolutePath() + "/";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the slot index is kept, because onActivityResult rebuilds the file path from that
		// slot's fixed name.
		outState.putInt("currentIndex", mCurrentIndex);
	}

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
		// Deletes each compressed copy and then empties the list.
		if (mLstFileImages.size() != 0) {
			for (int i = 0; i < mLstFileImages.size(); i++) {
				//把缓存的文件删除
				CommonUtil.RecursionDeleteFile(mLstFileImages.get(i));
			}
			mLstFileImages.clear();
		}
		//删除未压缩的原图
		for (int i = 0; i < mLstSavedFilePath.size(); i++) {
			// The null check skips slots that were never photographed.
			if (mLstSavedFilePath.get(i) != null) {
				FileUtils.deleteFile(mLstSavedFilePath.get(i));
			}
		}
	}
	
	/**
	 * 加载送货方式数据
	 */
	private void loadSendWayList() {
		//不需要post参数
		Map<String, Object> param = new HashMap<String, Object>();
		//调用common模块，返回一个list数组
		RequestApi.postCommon_List(this, Constant.URL.GOODS_COMMON_LISTSENDWAY, param, new SimpleResultListener<List<SendWayBean>>() {
			@Override
			public void onSuccess(List<SendWayBean> obj) {
				// Builds a new list on each success and keeps only entries with a non-zero id, so
				// the dialog offers only those.
				mSendWayList = new ArrayList<SendWayBean>();
				mSendWayList.clear();
				for(SendWayBean sendWayBean : obj) {
					if(sendWayBean.getSendway_id()!= 0) {
						mSendWayList.add(sendWayBean);
					}
				}
				
			}
			@Override
			public void onSuccess(int code, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.showTextToast(mContext, msg);
				}
			}
			// Failures and exceptions show nothing and leave mSendWayList as it was.
			@Override
			public void onFailure(String error_msg) { }
			@Override
			public void onException(String ex) { }
		}, new SendWayBean());
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch(requestCode) {
		
		case 1006://入驻拍照
			// Both permission results must be granted before the camera opens for the slot stored
			// in mCurrentIndex; any other request code is ignored.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				//调用相机
				this.callCapturePhoto(mCurrentIndex);
			}else {
				ToastUtils.showTextToast(mContext, "你没有允许程序访问相册/照相机,不能上传图片");
			}
			break;
			
		}
	}
}

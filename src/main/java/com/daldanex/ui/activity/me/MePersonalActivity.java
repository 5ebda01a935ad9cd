/*
 * Shows the signed-in user's profile from values cached in preferences and lets the user change
 * the avatar, nickname, name, signature and gender. Text fields are edited in
 * MePersonalUpdateActivity, which is started with the field's id as the request code;
 * onActivityResult then writes the returned text to preferences and to the screen. Gender is
 * picked in a wheel dialog, and updateUser posts the chosen index and caches the matching label. A
 * picked image is cropped by CameraCropActivity, shown as a preview and then posted by uploadHead,
 * whose reply updates the cached logo URL.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.UserInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.shopping.dialog.CameraHeaderPicDialog;
import com.daldanex.ui.activity.shopping.tools.CameraCropActivity;
import com.daldanex.ui.activity.shopping.tools.PicassoCircleTransform;
import com.daldanex.ui.image.MultiImageSelectorActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.ImageUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.UserUtils;
import com.daldanex.widget.SelectSigleWheelDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.Priority;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息修改
 *
 */
public class MePersonalActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.iv_me_personal_header)
	private ImageView iv_me_personal_header;
	@ViewInject(R.id.iv_me_personal_header_arrow)
	private ImageView iv_me_personal_header_arrow;
	@ViewInject(R.id.ll_me_personal_name)
	private LinearLayout ll_me_personal_name;
	@ViewInject(R.id.ll_me_personal_nickname)
	private LinearLayout ll_me_personal_nickname;
	@ViewInject(R.id.ll_me_personal_sex)
	private LinearLayout ll_me_personal_sex;
	@ViewInject(R.id.ll_me_personal_phone)
	private LinearLayout ll_me_personal_phone;
	@ViewInject(R.id.ll_me_personal_account)
	private LinearLayout ll_me_personal_account;
	@ViewInject(R.id.tv_me_personal_name)
	private TextView tv_me_personal_name;
	@ViewInject(R.id.tv_me_personal_nickname)
	private TextView tv_me_personal_nickname;
	@ViewInject(R.id.tv_me_personal_sex)
	private TextView tv_me_personal_sex;
	@ViewInject(R.id.tv_me_personal_phone)
	private TextView tv_me_personal_phone;
	@ViewInject(R.id.tv_me_personal_account)
	private TextView tv_me_personal_account;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.rl_me_personal_signer)
	private RelativeLayout rl_me_personal_signer;
	@ViewInject(R.id.tv_me_personal_signer_title)
	private TextView tv_me_personal_signer_title;
	@ViewInject(R.id.iv_me_personal_signerarraw)
	private ImageView iv_me_personal_signerarraw;
	@ViewInject(R.id.tv_me_personal_signer)
	private TextView tv_me_personal_signer;
	@ViewInject(R.id.rl_me_personal_header)
	private RelativeLayout rl_me_personal_header;
	/**
	 * Built once in initView over userGenders; the wheel position the user picks is what
	 * updateUser posts as the sex value.
	 */
	private SelectSigleWheelDialog genderSelectSigleWheelDialog;

	/**
	 * Order matters: indexes 0, 1 and 2 are the sex codes sent by updateUser, and on success they
	 * are mapped back to these same labels.
	 */
	private String[] userGenders = { "保密", "男", "女" };

	private Context mContext;

	/**
	 * These values double as request codes for startActivityForResult, so onActivityResult can
	 * tell which field a returned "result" belongs to; MePersonalUpdateActivity uses the same
	 * numbers to pick the request key.
	 */
	private static final int PERSON_LIST_NICKNAME = 1; // 昵称
	private static final int PERSON_LIST_SEX = 2; // 性别
	private static final int PERSON_LIST_NAME = 3; // 姓名
	private static final int PERSON_LIST_SIGNER = 4; // 个性签名
	private static final int PERSON_LIST_ACCOUNT = 5; // 账号
	/**
	 * Request code for the image selector, which is started once permission request 1009 is
	 * granted.
	 */
	private static final int PERSON_LIST_HEADER = 7; // 上传头像
	/**
	 * Path of the image to crop, set from the selector or URI result just before
	 * startIntentCropPic.
	 */
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_personal);
		// Injection must come after setContentView so the ViewInject fields find their views, and
		// before initView, which uses them.
		ViewUtils.inject(this);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		tv_title_center.setText("个人信息");
		iv_title_left.setOnClickListener(this);
		rl_me_personal_header.setOnClickListener(this);
		ll_me_personal_nickname.setOnClickListener(this);
		ll_me_personal_name.setOnClickListener(this);
		rl_me_personal_signer.setOnClickListener(this);
		ll_me_personal_sex.setOnClickListener(this);
		// Avatar URL cached in preferences and rewritten by uploadHead; an empty value shows the
		// default icon.
		String avatar = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_LOGO, "");
		LogUtils.e("avata =" + avatar);
		if (!TextUtils.isEmpty(avatar)) {
			ImageLoaderUtils.displayImage(
					PreferencesUtils.getString(this,
							Constant.PrefrencesPt.USER_LOGO),
					iv_me_personal_header, R.drawable.default_user_icon);
		} else {
			LogUtils.e("avarta is null");
			iv_me_personal_header.setImageDrawable(getResources().getDrawable(
					R.drawable.default_user_icon));
		}
		String phone = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_MOBILEPHONE);
		String name = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_NAME);
		String nickname = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_NICKNAME);
		String gender = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_GENDER);
		String signer = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_SIGNATURE);
		String strUserType = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_TYPE, "0");
		// The cached user type defaults to "0", so with no stored type no bit is set and the name
		// row stays editable.
		int mIntUserType = Integer.valueOf(strUserType);
		// 用户类型第 1 位为 1 时，姓名不可修改
		if (calBitValInPos(mIntUserType, 1) == 1) {
			// Removing the listener means onClick never opens the name editor, and the row also
			// loses its compound icon.
			tv_me_personal_name.setCompoundDrawables(null, null, null, null);
			ll_me_personal_name.setOnClickListener(null);
		}

		if (!TextUtils.isEmpty(name)) {
			tv_me_personal_name.setText(name);
		}
		if (!TextUtils.isEmpty(nickname)) {
			tv_me_personal_nickname.setText(nickname);
		}
		if (!TextUtils.isEmpty(gender)) {
			tv_me_personal_sex.setText("" + gender);
		}
		if (!TextUtils.isEmpty(signer)) {
			tv_me_personal_signer.setText(signer);
		}
		genderSelectSigleWheelDialog = new SelectSigleWheelDialog(this, "请选择性别");
		genderSelectSigleWheelDialog.init(userGenders);
		genderSelectSigleWheelDialog
				.setSelectValue(new SelectSigleWheelDialog.SelectValueInterfacePeople() {
					@Override
					public void onClick(int postion) {
						// Posts only when the picked position differs from the index
						// UserUtils.formatGender gives for the current user, so re-selecting the
						// shown value sends nothing.
						if (postion != UserUtils.formatGender(MePersonalActivity.this)) {
							updateUser(postion);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.rl_me_personal_header:
			// Avatar chooser shown as a bottom sheet: its window is set to full width and anchored
			// at the bottom before it is shown.
			final CameraHeaderPicDialog shareDialog = new CameraHeaderPicDialog(
					this, "2");
			Window window = shareDialog.getWindow();
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialog_animation_from_bottom);
			shareDialog.showDialog();
			break;

		case R.id.ll_me_personal_nickname:
			startModifyUser(PERSON_LIST_NICKNAME, tv_me_personal_nickname
					.getText().toString(), "昵称");
			break;
		case R.id.ll_me_personal_name:
			startModifyUser(PERSON_LIST_NAME, tv_me_personal_name.getText()
					.toString(), "姓名");
			break;
		case R.id.ll_me_personal_sex:
			// Presets the wheel to the current gender index before showing it; the isShowing check
			// keeps a second tap from reopening it.
			if (!genderSelectSigleWheelDialog.isShowing()) {
				genderSelectSigleWheelDialog.setSelect(UserUtils
						.formatGender(this));
				genderSelectSigleWheelDialog.show();
			}
			break;
		case R.id.rl_me_personal_signer:
			startModifyUser(PERSON_LIST_SIGNER, tv_me_personal_signer.getText()
					.toString(), "个性签名");
			break;
		default:
			break;
		}
	}

	/**
	 * 打开修改页面，以 id 作为请求码
	 */
	private void startModifyUser(int id, String desc, String title) {
		// The id is both the "id" extra, which picks the request key in MePersonalUpdateActivity,
		// and the request code that routes the reply in onActivityResult; desc carries the current
		// text to prefill the editor.
		Intent mIntent = new Intent(this, MePersonalUpdateActivity.class);
		mIntent.putExtra("id", id);
		mIntent.putExtra("desc", desc);
		mIntent.putExtra("title", title);
		startActivityForResult(mIntent, id);
	}

	/**
	 * 从本地缓存初始化数据
	 */
	private void initData() {
		// Runs after initView and refills the rows from preferences. The failure callbacks of
		// uploadHead also call it, so the cached avatar replaces the local preview of an image
		// that was not saved. The account and phone rows both show the cached mobile number.
		String nickname = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_NICKNAME);
		String sex = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_GENDER);
		String phone = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_MOBILEPHONE);
		String signer = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_SIGNATURE);

		tv_me_personal_account.setText("" + phone);
		tv_me_personal_nickname
				.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
		tv_me_personal_sex.setText("" + sex);
		tv_me_personal_phone.setText("" + phone);
		tv_me_personal_signer
				.setText(TextUtils.isEmpty(signer) ? "" : signer);

		String avatar = PreferencesUtils.getString(this,
				Constant.PrefrencesPt.USER_LOGO, "");
		LogUtils.e("avata =" + avatar);
		if (!TextUtils.isEmpty(avatar)) {
			// Loads the cached avatar through Picasso with a circle transform; the default icon is
			// shown while it loads and if it fails.
			Picasso.with(mContext)
					.load(PreferencesUtils.getString(this,
							Constant.PrefrencesPt.USER_LOGO))
					.placeholder(R.drawable.default_user_icon)
					.error(R.drawable.default_user_icon)
					.priority(Priority.HIGH)
					.transform(new PicassoCircleTransform())
					.into(iv_me_personal_header);

		} else {
			LogUtils.e("avarta is null");
			iv_me_personal_header.setImageDrawable(getResources().getDrawable(
					R.drawable.default_user_icon));
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Image selector reply: the crop source is a fixed file under the public Pictures
		// directory, not anything read from data.
		case PERSON_LIST_HEADER:
			if (resultCode == RESULT_OK) {
				filePath = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES)
						.getAbsolutePath() + "/nbinpic/hello.png";
				startIntentCropPic(filePath);
			}
			break;
		// Request code 8 carries a content URI, which is turned into a file path through the
		// MediaStore DATA column. A URI with no authority, a null cursor or an empty cursor means
		// no crop is started.
		case 8:
			if (resultCode == RESULT_OK) {
				System.out.println("ac paht: "
						+ data.getStringExtra("filepath"));
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// Returning here also skips the text-result block at the end of this method.
					if (null == cursor) {
						return;
					}
					if (!cursor.moveToFirst()) {
						cursor.close();
						return;
					}
					filePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					startIntentCropPic(filePath);

				}
			}
			break;
		// Crop reply: the cropped file named by "imgUrl" is shown at once as a circular preview
		// and then uploaded; if the upload fails, initData puts the cached avatar back.
		case 99999:
			if (data != null) {
				final Bundle bundle = data.getExtras();
				Picasso.with(mContext).load(new File(bundle.getString("imgUrl")))
						.placeholder(R.drawable.default_user_icon)
						.error(R.drawable.default_user_icon)
						.priority(Priority.HIGH)
						.transform(new PicassoCircleTransform())
						.into(iv_me_personal_header);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploadHead(new File(bundle.getString("imgUrl")));
					}
				});
			}
			break;
		default:
			break;
		}

		// Runs after the switch above for every request code, but only the editor request codes
		// match a case. The value is the trimmed text that MePersonalUpdateActivity returns under
		// "result".
		if (resultCode == RESULT_OK && data != null
				&& data.getStringExtra("result") != null) {
			String desc = data.getStringExtra("result");
			switch (requestCode) {
			case PERSON_LIST_NICKNAME:
				PreferencesUtils.putString(this, Constant.PrefrencesPt.USER_NICKNAME,
						desc);
				tv_me_personal_nickname.setText("" + desc);
				break;
			case PERSON_LIST_NAME:
				PreferencesUtils.putString(this, Constant.PrefrencesPt.USER_NAME, desc);
				tv_me_personal_name.setText("" + desc);
				break;
			// The gender row is refreshed from preferences, not from desc.
			case PERSON_LIST_SEX:
				tv_me_personal_sex.setText(""
						+ PreferencesUtils.getString(this, Constant.PrefrencesPt.USER_GENDER));
				break;
			case PERSON_LIST_ACCOUNT:
				PreferencesUtils.putString(this, Constant.PrefrencesPt.USER_ACCOUNT, desc);
				tv_me_personal_account.setText("" + desc);
				break;
			case PERSON_LIST_SIGNER:
				PreferencesUtils.putString(this, Constant.PrefrencesPt.USER_SIGNATURE,
						desc);
				tv_me_personal_signer.setText("" + desc);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Request code 99999 brings the crop result back to onActivityResult, where its "imgUrl" extra
	 * is read.
	 */
	private void startIntentCropPic(String imgUrl) {
		Intent intent = new Intent();
		intent.putExtra("url", imgUrl);
		intent.setClass(mContext, CameraCropActivity.class);
		startActivityForResult(intent, 99999);
	}

	public void uploadHead(File file) {
		try {
			// The file goes under "upload" and its name under "avator", posted to the same
			// user-modify endpoint as the text fields.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("upload", file);
			data.put("avator", file.getName());
			RequestApi.postCommon(this, Constant.URL.GOODS_USER_MODIFY, data,
					new SimpleResultListener<UserInfo>() {
						@Override
						public void onSuccess(UserInfo obj) {
							if (obj != null) {
								// The avator value from the server becomes the cached logo URL, so
								// initView and initData show it next time.
								PreferencesUtils.putString(mContext,
										Constant.PrefrencesPt.USER_LOGO, obj.avator);
								Picasso.with(mContext)
										.load(obj.avator)
										.placeholder(R.drawable.default_user_icon)
										.error(R.drawable.default_user_icon)
										.priority(Priority.HIGH)
										.transform(new PicassoCircleTransform())
										.into(iv_me_personal_header);
								ToastUtils.showTextToast(
										MePersonalActivity.this, "修改成功");
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							// A coded reply, a failure or an exception reloads from preferences,
							// replacing the local preview with the last cached avatar.
							initData();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
							initData();
							ToastUtils.showTextToast(mContext, "头像上传失败");
						}

						@Override
						public void onException(String exception) {
							initData();
							ToastUtils.showTextToast(mContext, "头像上传失败");
						}

					}, new UserInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a directory path ending in "/": a tempgoods folder under external storage when
	 * ImageUtils.ExistSDCard is true, and under the app cache otherwise. mkdir creates only that
	 * last folder.
	 */
	public String getFileDirectory() {
		File file;
		if (ImageUtils.ExistSDCard()) {
			file = new File(Environment.getExternalStorageDirectory().toString()
					+ "/tempgoods/");
			if (!file.exists()) {
				file.mkdir();
			}
		} else {
			file = getCacheDir();
			File dir = new File(file.getAbsoluteFile() + "/tempgoods/");
			if (!dir.exists()) {
				dir.mkdir();
			}
			file = dir;
		}
		return file.getAbsolutePath() + "/";
	}

	private void updateUser(final int in) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			// The wheel position is sent as an int. On a non-null reply, 0, 1 and 2 are cached as
			// their matching labels, and any other value caches nothing.
			data.put("sex", in);

			RequestApi.postCommon(this, Constant.URL.GOODS_USER_MODIFY, data,
					new SimpleResultListener<UserInfo>() {
						@Override
						public void onSuccess(UserInfo obj) {
							if (obj != null) {
								if (in == 0) {
									PreferencesUtils.putString(
											MePersonalActivity.this,
											Constant.PrefrencesPt.USER_GENDER, "保密");
								} else if (in == 1) {
									PreferencesUtils.putString(
											MePersonalActivity.this,
											Constant.PrefrencesPt.USER_GENDER, "男");
								} else if (in == 2) {
									PreferencesUtils.putString(
											MePersonalActivity.this,
											Constant.PrefrencesPt.USER_GENDER, "女");
								}
								ToastUtils.showTextToast(
										MePersonalActivity.this, "修改成功");
								// Reads the label back from preferences, so the row shows exactly
								// what was cached.
								tv_me_personal_sex
										.setText(""
												+ PreferencesUtils.getString(
														MePersonalActivity.this,
														Constant.PrefrencesPt.USER_GENDER));
							}
						}

						// A coded reply only shows its message. The failure and exception
						// callbacks do nothing, so the row keeps its old label.
						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
						}

						@Override
						public void onException(String exception) {
						}

					}, new UserInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 if bit pos of val is set and 0 otherwise. For example, val 6 (binary 110) with pos
	 * 1 gives 6 & 2 = 2, which is not zero, so it returns 1. val 5 (binary 101) gives 5 & 2 = 0,
	 * so it returns 0.
	 */
	private static int calBitValInPos(int val, int pos) {
		int tmp = val & (1 << pos);
		if (tmp != 0)
			tmp = 1;
		return tmp;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1009:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				LogUtils.d("允许访问");
				// Opens the selector in single-pick mode with a camera option. Its reply comes
				// back under PERSON_LIST_HEADER, where a file at a fixed path is cropped.
				Intent intent = new Intent(this,
						MultiImageSelectorActivity.class);
				// 是否显示调用相机拍照
				intent.putExtra("show_camera", true);
				// 最大图片选择数量
				intent.putExtra("max_select_count", 1);
				// 设置模式：单选
				intent.putExtra("select_count_mode", 0);
				intent.putExtra("extra_clpe_image_system", true);
				startActivityForResult(intent, PERSON_LIST_HEADER);
			} else {
				ToastUtils.showTextToast(mContext, "你没有允许程序访问相册,不能上传图片");
			}
			break;
		default:
			break;
		}
	}

}

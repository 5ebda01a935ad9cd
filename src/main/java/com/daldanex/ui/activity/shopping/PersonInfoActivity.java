/*
 * Shows the user's nickname and head picture and lets the user change both: the name row opens
 * StoreUpdateUserNameActivity and the picture row opens a dialog at the bottom of the screen. A
 * chosen image comes back through onActivityResult. loadImg shows it as a circle, writes a scaled
 * copy under FileUtils.SDPATH, and updateInfo uploads that copy as a multipart Volley request. A
 * success reply stores the new URL in the login SharedPreferences and shows it. Name and picture
 * are reread from UserService on every onResume.
 */
package com.daldanex.ui.activity.shopping;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.dialog.CameraHeaderPicDialog;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.FileUtils;
import com.daldanex.ui.activity.shopping.tools.GlideCircleTransform;
import com.daldanex.ui.activity.shopping.tools.MultiPartStack;
import com.daldanex.ui.activity.shopping.tools.MultipartRequest_1;
import com.daldanex.ui.activity.shopping.tools.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout layout_back, layoutUserName, layoutImg;
	private ImageView imgHeader;
	private TextView tvUserName;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Shown by loadImg before the upload and dismissed by either upload listener.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * 上传用户的头像
	 */

	private RequestQueue mQueue;
	private MultipartRequest_1 post;
	/**
	 * picList and fileList are reused for each pick; loadImg clears both before refilling them.
	 */
	private List<String> picList;
	private List<File> fileList;
	private UserService user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_person_info_view);
		init();
	}

	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		layoutImg = (RelativeLayout) findViewById(R.id.layoutImg);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutUserName = (RelativeLayout) findViewById(R.id.layoutUserName);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		// This is the same preferences file the upload writes headimgurl into, and the editor is
		// kept for that write.
		shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
		editor = shared.edit();

	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		layoutUserName.setOnClickListener(this);
		layoutImg.setOnClickListener(this);
	}

	private void initData() {
		/**
		 * 上传图片
		 */
		mQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
		picList = new ArrayList<String>();
		fileList = new ArrayList<File>();
	}

	protected void onResume() {
		super.onResume();
		// Reread on every resume, so a name changed in StoreUpdateUserNameActivity shows on
		// return.
		tvUserName.setText(user.getNickName());
		CommonUtil.displayImg(this, user.getHeadUrl(), imgHeader, true);
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutImg:
			// The dialog spans the screen width, sits at the bottom and slides in with the bottom
			// animation style.
			CameraHeaderPicDialog shareDialog = new CameraHeaderPicDialog(this, "1");
			Window w = shareDialog.getWindow();
			w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			w.setGravity(Gravity.BOTTOM);
			w.setWindowAnimations(R.style.dialog_animation_from_bottom);
			shareDialog.showDialog();

			break;
		case R.id.layoutUserName:
			startActivity(new Intent(this, StoreUpdateUserNameActivity.class));
			break;
		}
	}

	/**
	 * 上传头像
	 */
	private void updateInfo(List<File> fileList) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getUserId());
		// Nickname is sent empty; the change is carried only by the image file under the
		// "headimgurl" field.
		params.put("nickname", "");
		post = new MultipartRequest_1(Constants.updatePersonInfo, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		},
				new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				// The progress dialog is dismissed here when a response arrives, and in the error listener on failure.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				System.out.println("获取到的上传结果是" + result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.optString("code").equals(Constants.successCode)) {
						String url = jsonObj.optString("headimgurl");
						// commit writes synchronously, so the stored URL is in place before the
						// image is redrawn.
						editor.putString("headimgurl", url);
						editor.commit();
						CommonUtil.displayImg(PersonInfoActivity.this, url, imgHeader, true);
						CommonUtil.toast("修改成功", PersonInfoActivity.this);
					} else {
						CommonUtil.toast(jsonObj.optString("msg"), PersonInfoActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, "headimgurl", fileList, params);
		// Timeout is 500 * 1000 ms = 500 s with one retry; DefaultRetryPolicy adds timeout ×
		// multiplier, so the retry waits 500 + 500 × 1 = 1000 s.
		post.setRetryPolicy(
				new DefaultRetryPolicy(500 * 1000, 1, 1f));

		mQueue.add(post);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 carries a content URI, and its file path is looked up in the media DATA
		// column and passed to loadImg.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Uri uri = data.getData();
			// A URI with no authority is ignored and nothing is uploaded.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
						null, null, null);
				// 返回 没选择
				if (cursor == null) {
					return;
				}
				// 光标移动至开头 获取图片路径
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}
				String photoPathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				loadImg(photoPathImage, imgHeader);
			}
		} else if (requestCode == 4 && resultCode != 0) {
			// For request code 4, any result other than RESULT_CANCELED (0) reads the image from
			// this fixed path under the public Pictures folder.
			String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					.getAbsolutePath() + "/nbinpic/hello.png";
			loadImg(filePath, imgHeader);
		}
	}

	private void loadImg(String imgPath, ImageView img) {
		// An empty path skips both the display and the upload.
		if (!TextUtils.isEmpty(imgPath)) {
			Glide.with(PersonInfoActivity.this).load(new File(imgPath)).centerCrop()
					.placeholder(R.drawable.shopping_default).error(R.drawable.shopping_default)
					.diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
					.transform(new GlideCircleTransform(this)).into(img);
			// picList holds only the latest pick, so a second pick sends file0.jpg from the
			// second path.
			picList.clear();
			picList.add(imgPath);
			mProgressDialog = ProgressDialog.show(this, null, "正在加载中，请稍候..");
			// ProgressDialog.show returns a dialog that is already showing, so this block normally
			// runs.
			if (mProgressDialog.isShowing()) {
				fileList.clear();
				for (int i = 0; i < picList.size(); i++) {
					// Creates the SDPATH folder if needed; CommonUtil.scal then writes the scaled
					// copy as file<i>.jpg inside it.
					File myCaptureFile = new File(FileUtils.SDPATH);
					if (!myCaptureFile.exists()) {
						myCaptureFile.mkdirs();
					}
					String path = FileUtils.SDPATH + "file" + i + ".jpg";
					File file = CommonUtil.scal(picList.get(i), path);
					fileList.add(file);
				}
			}
			// The upload is sent with whatever fileList holds, even if the block above did not
			// run.
			updateInfo(fileList);
		}

	}
}

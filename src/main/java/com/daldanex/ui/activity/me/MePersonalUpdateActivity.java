/*
 * Edits one profile text field and saves it to the server. onCreate reads the "title", "desc" and
 * "id" extras, prefills the box and limits input to 50 characters through mTextWatcher. On save
 * the text is trimmed; if it equals the original the screen simply closes, otherwise
 * updateUserInfo picks the request key by id and updateUser posts it. Only a non-null UserInfo
 * reply sends the trimmed text back as "result" with RESULT_OK.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.UserInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.ToastUtils;

import java.util.HashMap;

/**
 * 个人信息修改
 *
 */
public class MePersonalUpdateActivity extends BaseActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	private EditText et_text;

	private Context mContext;
	private String desc;
	private String oldDesc;
	/**
	 * Field selector from the caller, or -1 when missing; -1 matches no case, so an empty map is
	 * posted.
	 */
	private int id;
	private String title;
	private static final int PERSON_LIST_NICKNAME = 1; // 昵称
	private static final int PERSON_LIST_SEX = 2; // 性别
	private static final int PERSON_LIST_NAME = 3; // 姓名
	private static final int PERSON_LIST_SIGNER = 4; // 个性签名
	private static final int PERSON_LIST_ACCOUNT = 5; // 账号
	private static final int PERSON_LIST_ALIPAY = 6; // 支付宝账号
	private static final int PERSON_LIST_HEADER = 7; // 上传头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_personal_update);
		ViewUtils.inject(this);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
		} else {
			title = "修改个人信息";
		}
		tv_title_center.setText(title);
		tv_title_right.setText("保存");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_text = (EditText) findViewById(R.id.et_text);
		et_text.setFilters(EditTextUtils.emojiFilters);
		desc = getIntent().getStringExtra("desc");
		if (!TextUtils.isEmpty(desc)) {
			et_text.setText("" + desc);
			// The cursor goes to the trimmed length: "abc  " (length 5) puts it at 3, before the
			// trailing spaces.
			int len = desc.trim().length();
			Selection.setSelection(et_text.getText(), len);
		}
		oldDesc = desc;
		id = getIntent().getIntExtra("id", -1);
		et_text.addTextChangedListener(mTextWatcher);
	}

	public void updateUserInfo() {
		try {
			HashMap<String, Object> data = new HashMap<String, Object>();
			desc = et_text.getText().toString().trim();
			// oldDesc is the untrimmed original, so an original with leading or trailing spaces
			// never equals the trimmed text and is posted anyway; a null original is posted too.
			if (oldDesc != null && oldDesc.equals(desc)) {
				finish();
			} else {
				switch (id) {
				case PERSON_LIST_NICKNAME: // 昵称
					data.put("nick", desc);
					break;
				case PERSON_LIST_NAME: // 姓名
					data.put("name", desc);
					break;
				case PERSON_LIST_SIGNER: // 个性签名
					data.put("signature", desc);
					break;
				case PERSON_LIST_SEX: // 性别
					data.put("sex", desc);
					break;
				case PERSON_LIST_ACCOUNT: // 性别描述
					data.put("sex_description", desc);
					break;
				case PERSON_LIST_ALIPAY: // 支付宝账号
					data.put("alipay", desc);
					break;
				default:
					break;
				}
				updateUser(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 当前文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// onTextChanged runs before afterTextChanged, so temp holds the full new text when the
			// length is checked.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_text.getSelectionStart();
			editEnd = et_text.getSelectionEnd();
			int max = 50;
			if (temp.length() > max) {
				ToastUtils.showTextToast(MePersonalUpdateActivity.this,
						"最多输入" + max + "个字符");
				// Removes the character before the cursor through the selection end. For example,
				// typing a 51st character at the end gives start 51 and end 51, so delete(50, 51)
				// leaves 50 characters and the cursor goes back to 50. The setText call runs the
				// watcher again, but with 50 characters nothing more happens.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				et_text.setText(s);
				et_text.setSelection(tempSelection);
			}
		}
	};

	private void updateUser(HashMap<String, Object> data) {
		try {
			// Recomputed here so the "result" returned to the caller matches the trimmed text that
			// was posted.
			desc = et_text.getText().toString().trim();
			RequestApi.postCommon(this, Constant.URL.GOODS_USER_MODIFY, data,
					new SimpleResultListener<UserInfo>() {
						@Override
						public void onSuccess(UserInfo obj) {
							if (obj != null) {
								ToastUtils.showTextToast(
										MePersonalUpdateActivity.this, "修改成功");
								Intent intent = new Intent();
								intent.putExtra("result", desc);
								setResult(RESULT_OK, intent);
								finish();
							}
						}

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
}

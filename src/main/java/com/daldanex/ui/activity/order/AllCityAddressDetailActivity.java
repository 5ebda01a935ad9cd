/*
 * Lets the user edit a delivery address made of a city/district part and a free-text detail part,
 * then returns the two joined by one space. The incoming receiver_address extra is split at its
 * first space to prefill both fields. The city part can be replaced through CitySelectDialog,
 * whose callback writes into tv_address_city. Confirm builds the joined string and returns it
 * under the same key with RESULT_OK, while the back key and the title arrow finish without setting
 * a result.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.view.ClearEditText;
import com.daldanex.widget.CitySelectDialog;

public class AllCityAddressDetailActivity extends BaseActivity {
	public static final String TAG = "AllCityAddressDetailActivity";

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_address_city)
	public TextView tv_address_city;//城市
	@ViewInject(R.id.et_address_detail)
	private ClearEditText et_address_detail;//收货详细地址
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;//确定
	private Context mContext;
	private Bundle mBundle;
    private CitySelectDialog mCitySelectDialog;

	private String receiver_address = "";//详细地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_city_address_detail);
		ViewUtils.inject(this);
		mContext = this;
		getIntent();
		// Expects the extras bundle to exist; an empty or missing value leaves both fields blank.
		receiver_address = getIntent().getExtras().getString("receiver_address");
		initView();
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through the title arrow, so both paths end the same way with
		// no result set.
		iv_title_left.callOnClick();
	}

	@OnClick({R.id.iv_title_left,R.id.btn_confirm,R.id.tv_address_city})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left://返回
				finish();
				break;
			case R.id.btn_confirm://确定
			{
				// Example: city "CityX" and detail "Road 5" give "CityX Road 5", which is the
				// format initView splits again when the screen is reopened with this value.
				String address_detail = tv_address_city.getText().toString().trim()+" "+et_address_detail.getText().toString().trim();

				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("receiver_address", address_detail);
				mIntent.putExtras(mBundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
				break;
			case R.id.tv_address_city:
				// The dialog is created in initView, so it exists once onCreate has run; the
				// isShowing check avoids a second show on repeated taps.
				if(mCitySelectDialog!=null && !mCitySelectDialog.isShowing()){
					mCitySelectDialog.show();
				}
				break;
			default:
				break;
		}
	}

	private void initView() {
		tv_title_center.setText("收件地");
		tv_title_center.setVisibility(View.VISIBLE);

        mCitySelectDialog = new CitySelectDialog(mContext, "选择城市/区") ;
        mCitySelectDialog.setSelectValue(new CitySelectDialog.SelectDateInterface() {
            @Override
            public void onClick(String data) {
                tv_address_city.setText(data);
            }
        });
		// A non-empty value must contain a space. Text before the first space goes to the city
		// field and the rest, including that space, goes to the detail field; the confirm path
		// trims the space off again.
		if(!TextUtils.isEmpty(receiver_address)){
			int index = receiver_address.indexOf(" ");
			tv_address_city.setText(receiver_address.substring(0,index));
			et_address_detail.setText(receiver_address.substring(index,receiver_address.length()));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

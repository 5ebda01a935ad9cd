/*
 * Shows the service categories for the user's default city in a four-column grid, and opens
 * PlacePaiDuiOrderActivity for the tapped category. onCreate reads the default city id from
 * preferences, builds the views, and then posts that id to the service-type endpoint. A successful
 * response replaces the grid contents and the text switcher's lines. It also switches between the
 * main content and a no-service panel, depending on whether any category came back. Two
 * collapsible sections start hidden and open or close when their header rows are clicked.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.adapter.PaiDuiCategoryAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.base.BaseRecyclerAdapter;
import com.daldanex.bean.PaiDuiBean;
import com.daldanex.bean.PaiDuiItemBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.view.FullyGridLayoutManager;
import com.daldanex.widget.ReboundScrollView;
import com.daldanex.widget.TextSwitcherView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaiDuiActivity extends BaseActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	@ViewInject(R.id.tv_faq)
	private TextView tv_faq;

	@ViewInject(R.id.iv_faq_action)
	private ImageView iv_faq_action;

	@ViewInject(R.id.tv_jifeiguize)
	private TextView tv_jifeiguize;

	@ViewInject(R.id.iv_jifei_action)
	private ImageView iv_jifei_action;

	@ViewInject(R.id.ll_paidui_no_service)
	private LinearLayout ll_paidui_noservice;

	@ViewInject(R.id.ll_faq)
	private LinearLayout ll_faq;

	@ViewInject(R.id.ll_jifeeguize)
	private LinearLayout ll_jifeeguize;

	@ViewInject(R.id.rv_paidui_category)
	private RecyclerView rv_paidui_category;

	@ViewInject(R.id.tv_paidui_adv)
	private TextSwitcherView tv_paidui_adv;
	
	@ViewInject(R.id.v_divider)
	private View v_divider;

	@ViewInject(R.id.main_content)
	private ReboundScrollView main_content;

	private Context mContext;
	/**
	 * Both preference values start as empty strings until onCreate reads them; only the id is sent
	 * with the request.
	 */
	private String mStrDefaultCity = "";
	private String mStrDefaultCityId = "";
	/**
	 * initView builds the adapter on this initial list. onSuccess later points the field at a
	 * fresh list and pushes its contents through the adapter's clear and addAll.
	 */
	private List<PaiDuiItemBean> mPaiduiCategory = new ArrayList<PaiDuiItemBean>();
	private PaiDuiBean mPaiDuiBean;
	private PaiDuiCategoryAdapter mPaiDuiCategoryAdapter;
	/**
	 * Lines for the text switcher, rebuilt from show_serviced_data on each successful load.
	 */
	private ArrayList<String> mPaiDuiAdv = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidui);
		ViewUtils.inject(this);

		mContext = this;

		// Read before loadPaiDuiService runs, so the request carries the stored city id, or an
		// empty value if none is stored.
		mStrDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity");
		mStrDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId");

		// Must precede loadPaiDuiService, because onSuccess uses mPaiDuiCategoryAdapter, which
		// initView creates.
		initView();
		loadPaiDuiService();
	}
	
	private void loadPaiDuiService() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("city_id", mStrDefaultCityId);
		RequestApi.postCommon(mContext, Constant.URL.GOODS_HELPDO_SERVICE_TYPE, data, new ResultListener<PaiDuiBean>() {
			@Override
			public void onSuccess(PaiDuiBean obj) {
				// A null response leaves the grid, the switcher and the panels exactly as initView
				// set them.
				if(obj == null || obj == null){
					return;
				}
				// Clearing before addAll means each response replaces the categories instead of
				// appending to them.
				mPaiDuiCategoryAdapter.clear();
				mPaiduiCategory = new ArrayList<PaiDuiItemBean>();
				// Collections.addAll iterates the arrays it is given, so obj.list and
				// obj.show_serviced_data must both be non-null arrays.
				Collections.addAll(mPaiduiCategory, obj.list);
				mPaiDuiCategoryAdapter.addAll(mPaiduiCategory);

				mPaiDuiAdv = new ArrayList<String>();
				Collections.addAll(mPaiDuiAdv, obj.show_serviced_data);
				tv_paidui_adv.getResource(mPaiDuiAdv);
				// For example, an empty category array hides the main content and shows the
				// no-service panel. One or more categories reverses this.
				if (mPaiduiCategory.size() == 0) {
					main_content.setVisibility(View.GONE);
					ll_paidui_noservice.setVisibility(View.VISIBLE);
				} else {
					ll_paidui_noservice.setVisibility(View.GONE);
					main_content.setVisibility(View.VISIBLE);
				}
			}

			// Non-data results, failures and exceptions are ignored, so the screen keeps its
			// initial state.
			@Override
			public void onSuccess(int code, String msg) {
			}

			@Override
			public void onFailure(String obj) {
			}

			@Override
			public void onException(String exception) {
			}
		}, new PaiDuiBean());
	}

	private void initView() {

		tv_title_center.setText("帮排队");
		tv_faq.setVisibility(View.GONE);
		tv_jifeiguize.setVisibility(View.GONE);

		// Four columns per row in the category grid.
		FullyGridLayoutManager fullyGridLayoutManager = new FullyGridLayoutManager(mContext, 4);
		rv_paidui_category.setLayoutManager(fullyGridLayoutManager);
		mPaiDuiCategoryAdapter = new PaiDuiCategoryAdapter(mContext, mPaiduiCategory);
		rv_paidui_category.setAdapter(mPaiDuiCategoryAdapter);

		// The main content is visible at start and stays that way until a response reports no
		// categories.
		ll_paidui_noservice.setVisibility(View.GONE);
		main_content.setVisibility(View.VISIBLE);

		mPaiDuiCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClickListener(View v, int position) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, PlacePaiDuiOrderActivity.class);
				Bundle mBundle = new Bundle();
				// The item is cast to Parcelable and passed under "PaiDuiItem", so the adapter's
				// item type must implement Parcelable or this cast throws.
				mBundle.putParcelable("PaiDuiItem", (Parcelable) mPaiDuiCategoryAdapter.getItem(position));
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			}
		});
	}

	/**
	 * xUtils binds the three ids to this method through ViewUtils.inject in onCreate.
	 */
	@OnClick({ R.id.iv_title_left, R.id.ll_faq, R.id.ll_jifeeguize })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_faq:

			// The toggle is driven by the text's current visibility. Expanding shows the text,
			// switches to the background colour and the up arrow, and hides the divider.
			// Collapsing reverses each of these.
			if (tv_faq.getVisibility() == View.GONE) {
				tv_faq.setVisibility(View.VISIBLE);
				ll_faq.setBackgroundColor(getResources().getColor(R.color.background));
				iv_faq_action.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
				v_divider.setVisibility(View.GONE);
			} else {
				tv_faq.setVisibility(View.GONE);
				ll_faq.setBackgroundColor(getResources().getColor(R.color.white));
				iv_faq_action.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
				v_divider.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_jifeeguize:

			// Same toggle as the first section, but this one leaves the divider alone.
			if (tv_jifeiguize.getVisibility() == View.GONE) {
				tv_jifeiguize.setVisibility(View.VISIBLE);
				ll_jifeeguize.setBackgroundColor(getResources().getColor(R.color.background));
				iv_jifei_action.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
			} else {
				tv_jifeiguize.setVisibility(View.GONE);
				ll_jifeeguize.setBackgroundColor(getResources().getColor(R.color.white));
				iv_jifei_action.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			}
			break;
		case R.id.iv_title_left:

			finish();
			break;

		default:
			break;
		}
	}


	private void initViewItems() {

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

/*
 * Searches the user's goods orders as they type. Each edit to the search box stores the trimmed
 * text under "keywords" in a shared parameter map and posts that map to the order search URL.
 * Replies refill a list that backs the adapter. A reply is dropped unless its keywords still match
 * the map's current value, so a slow answer to an older query cannot overwrite a newer one.
 * Tapping a result opens that order's detail screen and closes the search screen.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.OrderSearchResultAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.OrderSearchResult;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderSearchActivity extends BaseActivity {
	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.btn_search_cancel)
	private Button btn_search_cancel;
	/**
	 * Holds the request parameters. The watcher overwrites "keywords" on every edit, and
	 * loadData's callback reads it back to tell a current reply from a stale one.
	 */
	private Map<String, Object> paramMap = new HashMap<String, Object>();
	private String requestUrl = Constant.URL.GOODS_ORDER_SEARCH;
	@ViewInject(R.id.pull_refresh_list)
	private ListView pull_refresh_list;
	private Context mContext;
	private OrderSearchResultAdapter manageAdapter;
	private int layoutId = R.layout.activity_my_order_search;
	@ViewInject(R.id.ll_default_tips)
	private LinearLayout ll_default_tips;
	@ViewInject(R.id.ll_list_title)
	private LinearLayout ll_list_tile;
	/**
	 * Shared by reference with the adapter, so the callback refills this same list rather than
	 * replacing it.
	 */
	private ArrayList<OrderSearchResult> mDatas = new ArrayList<OrderSearchResult>();
	@ViewInject(R.id.ll_search_result)
	private LinearLayout ll_search_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// Fills the annotated view fields; the adapter and listener setup below depend on them
		// being set first.
		ViewUtils.inject(this);
		mContext = this;
		manageAdapter = new OrderSearchResultAdapter(mContext, mDatas);
		// 设置搜索结果列表
		pull_refresh_list.setAdapter(manageAdapter);
		initView();
		
	}

	private void initView() {
		try {
			// Applies the input filters held in EditTextUtils.emojiFilters to the search box.
			et_search.setFilters(EditTextUtils.emojiFilters);
			et_search.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the touch unconsumed, so the box still takes focus
					// and shows the keyboard as usual.
					return false;
				}
			});
			et_search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			btn_search_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			/**
			 * 监听搜索关键字的变化
			 */
			et_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					LogUtils.e("s="+s);
					// Trimming makes "ab " and "ab" send the same query; an emptied box still
					// sends an empty keyword.
					String keywords = s.toString().trim();
					LogUtils.e("s= keywords="+keywords);
					paramMap.put("keywords", keywords);
					// Each edit fires its own request, so typing three letters sends three
					// requests.
					loadData(paramMap);
					pull_refresh_list.setBackgroundColor(getResources().getColor(R.color.background));
				}
			});
			// 设置列表的点击事件
			pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent mIntent = new Intent(mContext, MyOrderDetailActivity.class);
					// The position is used directly as an index into mDatas, the same list the
					// adapter shows.
					mIntent.putExtra("id", mDatas.get(position).order_id);
					startActivity(mIntent);
					// The search screen closes once the detail screen has been started.
					finish();
				}
			});
			pull_refresh_list.setHeaderDividersEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据列表数据
	 *
	 */
	private void loadData(Map<String, Object> mParams) {
		try {
			if (!TextUtils.isEmpty(requestUrl)) {
				// Captured when the request is sent so the reply can be matched to its query;
				// String.valueOf turns a missing key into "null".
				final String requestKeywords = String.valueOf(mParams.get("keywords"));
				RequestApi.postCommon_List(this, requestUrl, mParams, new SimpleResultListener<List<OrderSearchResult>>() {
					@Override
					public void onSuccess(List<OrderSearchResult> obj) {
						// Example: typing "ab" then "abc" sends two requests; if the "ab" reply
						// arrives after "abc" was stored in paramMap, it is discarded here.
						if (!requestKeywords.equals(String.valueOf(paramMap.get("keywords")))) {
							return;
						}
						// A null list leaves the previous results and panels as they were.
						if (obj != null) {
							mDatas.clear();
							mDatas.addAll(obj);
							pull_refresh_list.setAdapter(manageAdapter);
							manageAdapter.notifyDataSetChanged();
							// No matches shows the tip panel and hides the results panel; any
							// match does the reverse.
							if (mDatas.size() == 0) {
								ll_default_tips.setVisibility(View.VISIBLE);
								ll_search_result.setVisibility(View.GONE);
							} else {
								ll_default_tips.setVisibility(View.GONE);
								ll_search_result.setVisibility(View.VISIBLE);
							}
						}
					}
					@Override
					public void onSuccess(int code, String msg) {
						// A code-and-message reply only shows its message, and only when that
						// message is non-empty.
						if (!TextUtils.isEmpty(msg)) {
							ToastUtils.showTextToast(mContext, msg);
						}
					}
					// Failures and exceptions are ignored, so the previous results stay on screen.
					@Override
					public void onFailure(String obj) {
					}

					@Override
					public void onException(String exception) {

					}
				}, new OrderSearchResult());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}
}

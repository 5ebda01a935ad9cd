/*
 * Renders each order search result as one text row in a list. getView reuses a recycled row
 * through the holder kept in its tag, then joins the order number, the orderer, the sender, the
 * receiver and, when present, the shipper into one slash-separated line.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.OrderSearchResult;

import java.util.List;

public class OrderSearchResultAdapter extends Common2Adapter<OrderSearchResult> {

	private boolean open;
	/**
	 * The same list handed to the superclass; getView reads each row's entry from it by position.
	 */
	private List<OrderSearchResult> mBeans;
	public final static String TAG = "OrderSearchResultAdapter";

	public OrderSearchResultAdapter(Context context,
			List<OrderSearchResult> mDatas) {
		super(context, mDatas);
		this.mBeans = mDatas;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its TextView injected into a new holder only when nothing is
		// recycled; storing the holder as the tag lets later calls skip the lookup.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.view_ordersearch_result_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderSearchResult searchResult = mBeans.get(position);
		String strResult = "运单号: "+searchResult.order_id+"/下单人: "+searchResult.user_name+"("+searchResult.mobile+")";
		strResult = strResult+"/寄: "+searchResult.sender_realname+"("+searchResult.sender_telephone+")";
		strResult = strResult+"/收: "+searchResult.receiver_realname+"("+searchResult.receiver_telephone+")";
		// The shipper part is added only when a shipper phone is set, so an order with no shipper
		// ends after the receiver part.
		if (!TextUtils.isEmpty(searchResult.shipping_telephone))
			strResult = strResult+"/捎: "+searchResult.shipping_name+"("+searchResult.shipping_telephone+")";
		holder.tv_search_result.setText(strResult);

		return convertView;
	}

	public final class ViewHolder {

		@ViewInject(R.id.tv_search_result)
		private TextView tv_search_result;

	}

}

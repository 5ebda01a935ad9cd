/*
 * Shows saved addresses in a list, splitting each stored address string at its first newline into
 * a name line and an address line.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.Address;

import java.util.List;

public class PaiDuiHistoryAddressAdapter extends Common2Adapter<Address> {

	/**
	 * The same list handed to the superclass.
	 */
	private List<Address> mBeans;
	public final static String TAG = "AddressManageAdapter";

	public PaiDuiHistoryAddressAdapter(Context context, List<Address> mDatas) {
		super(context, mDatas);
		this.mBeans = mDatas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LogUtils.e("HistoryAddressAdapter getView");
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.view_item_paidui_history_address, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Address address = mDatas.get(position);
		LogUtils.e(TAG + address.toString());
		// For example "Home\nNo. 5 Road" shows Home as the name and No. 5 Road beneath it. With no
		// newline the whole text becomes the name and the address line is set to empty so a
		// recycled row keeps no old text.
		int index = address.addr.indexOf("\n");
		if (index != -1) {
			holder.tv_name.setText(address.addr.substring(0, index));
			holder.tv_address.setText(address.addr.substring(index + 1,
					address.addr.length()));
		} else {
			holder.tv_name.setText(address.addr);
			holder.tv_address.setText("");
		}

		return convertView;
	}

	public final class ViewHolder {

		@ViewInject(R.id.tv_name)
		private TextView tv_name;

		@ViewInject(R.id.tv_address)
		private TextView tv_address;

	}

}

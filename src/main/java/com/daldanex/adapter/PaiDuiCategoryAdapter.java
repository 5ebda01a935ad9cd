/*
 * Binds category items to a list through BaseRecyclerAdapter, handing it the row layout in the
 * constructor and filling each row in convert. convert casts the item, sets its title and loads
 * its icon by URL through ImageLoaderUtils. The constructor installs a long-click listener that
 * only logs, and click listeners passed in are kept and forwarded to the base adapter.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.base.BaseRecyclerAdapter;
import com.daldanex.base.BaseViewHolder;
import com.daldanex.bean.PaiDuiItemBean;
import com.daldanex.utils.ImageLoaderUtils;

import java.util.List;

public class PaiDuiCategoryAdapter extends BaseRecyclerAdapter<PaiDuiItemBean> {

	private OnItemClickListener mOnItemClickListener = null;

	public PaiDuiCategoryAdapter(Context context, List<PaiDuiItemBean> data) {
		super(context, R.layout.view_paidui_category_list_item, data);

		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public void onItemLongClickListener(View v, int position) {
				LogUtils.e("onItemLongClickListener");
			}
		});
	}

	@Override
	protected <T> void convert(BaseViewHolder holder, T bean, int position) {
		// The cast relies on the adapter being typed to PaiDuiItemBean, so every bound item is
		// one.
		final PaiDuiItemBean paiDuiItemBean = (PaiDuiItemBean) bean;
		holder.setText(R.id.paidui_item_title, paiDuiItemBean.title);

		ImageLoaderUtils.displayImage(paiDuiItemBean.icon,
				holder.getImageView(R.id.paidui_item_icon));
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		// The listener is kept in the field and then handed to the base adapter, which performs
		// the dispatch.
		mOnItemClickListener = onItemClickListener;
		super.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClickListener) {
		super.setOnItemLongClickListener(onItemLongClickListener);
	}

}

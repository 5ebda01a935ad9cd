/*
 * Binds recommended items to a list through BaseRecyclerAdapter, setting each row's title, title
 * colour and icon in convert. The title colour depends only on the row's position. The constructor
 * installs a long-click listener that only logs, and a click listener passed in is kept and
 * forwarded to the base adapter.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.base.BaseRecyclerAdapter;
import com.daldanex.base.BaseViewHolder;
import com.daldanex.bean.BangBanItemBean;
import com.daldanex.utils.ImageLoaderUtils;

import java.util.List;

public class RecommendBangBanAdapter extends BaseRecyclerAdapter<BangBanItemBean> {

	/**
	 * Holds the last listener given to setOnItemClickListener, which also passes it on to the base
	 * adapter.
	 */
	private OnItemClickListener mOnItemClickListener = null;

	public RecommendBangBanAdapter(Context context, List<BangBanItemBean> data) {
		super(context, R.layout.view_recommend_bangban_list_item, data);

		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public void onItemLongClickListener(View v, int position) {
				LogUtils.e("onItemLongClickListener");
			}
		});
	}

	@Override
	protected <T> void convert(BaseViewHolder holder, T bean, int position) {
		final BangBanItemBean bangBanItemBean = (BangBanItemBean) bean;
		holder.setText(R.id.bangban_item_title, bangBanItemBean.title);
		// Only the first four items keep the default title colour; a recycled row gets it back
		if(position != 0 && position !=1 && position != 2 && position != 3){
			// Rows from position 4 onward get grey #BCBCBC, and rows 0 to 3 are set to #333333 on
			// every bind rather than left at the layout colour.
			holder.setTextColor(R.id.bangban_item_title, Color.parseColor("#BCBCBC"));
		}else{
			holder.setTextColor(R.id.bangban_item_title, Color.parseColor("#333333"));
		}
		// The icon is loaded from the item's URL into the row's ImageView by ImageLoaderUtils.
		ImageLoaderUtils.displayImage(bangBanItemBean.icon, holder.getImageView(R.id.bangban_item_icon));

	}

	@Override
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		super.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		super.setOnItemLongClickListener(onItemLongClickListener);
	}

}

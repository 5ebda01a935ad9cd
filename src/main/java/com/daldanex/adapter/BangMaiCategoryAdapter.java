/*
 * Binds BangMaiCategory items into rows of view_bangmai_category_list_item, showing each title and
 * loading each icon through ImageLoaderUtils.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.base.BaseRecyclerAdapter;
import com.daldanex.base.BaseViewHolder;
import com.daldanex.bean.BangMaiCategory;
import com.daldanex.utils.ImageLoaderUtils;

import java.util.List;

public class BangMaiCategoryAdapter extends
		BaseRecyclerAdapter<BangMaiCategory> {
	
	private OnItemClickListener mOnItemClickListener = null;

	public BangMaiCategoryAdapter(Context context, List<BangMaiCategory> data) {
		super(context, R.layout.view_bangmai_category_list_item, data);
		
		// Registers a default long-click handler that only logs; a later call to
		// setOnItemLongClickListener replaces it.
		setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public void onItemLongClickListener(View v, int position) {
				LogUtils.e("onItemLongClickListener");
			}
		});
	}

	@Override
	protected <T> void convert(BaseViewHolder holder, T bean, final int pos) {
		// The unchecked cast assumes every item handed to convert is a BangMaiCategory, as this
		// adapter's list holds.
		final BangMaiCategory bangmaiCategory = (BangMaiCategory)bean;
		holder.setText(R.id.bangmai_category_title, bangmaiCategory.title);
		ImageLoaderUtils.displayImage(bangmaiCategory.icon,
				holder.getImageView(R.id.bangmai_category_icon));
	}
	
	/**
	 * Keeps the listener in a field and also hands it to the base adapter, which triggers it.
	 */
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

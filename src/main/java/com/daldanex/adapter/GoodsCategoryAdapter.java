/*
 * Binds goods categories into a RecyclerView through BaseRecyclerAdapter, showing each category's
 * name and passing cate_img to ImageLoaderUtils for the row's image. The constructor installs a
 * long-click handler that only writes a log line, and it stays until a caller replaces it. Click
 * handling is passed straight to the base adapter.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.base.BaseRecyclerAdapter;
import com.daldanex.base.BaseViewHolder;
import com.daldanex.bean.BuyGoodsCategory;
import com.daldanex.utils.ImageLoaderUtils;

import java.util.List;

public class GoodsCategoryAdapter extends BaseRecyclerAdapter<BuyGoodsCategory>{
    private OnItemClickListener mOnItemClickListener = null;

    public GoodsCategoryAdapter(Context context, List<BuyGoodsCategory> data) {
        super(context, R.layout.view_goods_category_list_item, data);

        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View v, int position) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }


    @Override
    protected <T> void convert(BaseViewHolder holder, T bean, int position) {
        // The base class hands the item over as a generic T, so it is cast back here and the list
        // must hold only BuyGoodsCategory items.
        BuyGoodsCategory goodsCategory = (BuyGoodsCategory) bean;
        holder.setText(R.id.goods_category_name,goodsCategory.cate_name);
        ImageLoaderUtils.displayImage(goodsCategory.cate_img,holder.getImageView(R.id.goods_category_image));
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
        super.setOnItemClickListener(this.mOnItemClickListener);
    }
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        super.setOnItemLongClickListener(onItemLongClickListener);
    }
}

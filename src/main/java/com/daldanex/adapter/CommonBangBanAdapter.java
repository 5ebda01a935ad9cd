/*
 * Binds items to a RecyclerView row layout through BaseRecyclerAdapter, which hands each row's
 * holder and item to convert. Each row shows the item's title in a fixed grey and loads its icon
 * from a URL. The constructor registers a long-click listener that only logs. Click listeners set
 * later are kept in a field and forwarded to the base class.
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

public class CommonBangBanAdapter extends BaseRecyclerAdapter<BangBanItemBean> {

    private OnItemClickListener mOnItemClickListener = null;
    public CommonBangBanAdapter(Context context, List<BangBanItemBean> data)
    {
        super(context, R.layout.view_common_bangban_list_item, data);
        this.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View v, int position) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }

    @Override
    protected <T> void convert(BaseViewHolder holder, T bean, int position) {
        // convert is generic in T, so the item is cast back; anything other than a BangBanItemBean
        // fails here.
        BangBanItemBean bangBanItem = (BangBanItemBean) bean;
        holder.setText(R.id.bangban_item_title, bangBanItem.title);

        // The title color is set on every bind, so recycled rows never keep a color from
        // elsewhere.
        holder.setTextColor(R.id.bangban_item_title, Color.parseColor("#BCBCBC"));
        ImageLoaderUtils.displayImage(bangBanItem.icon, holder.getImageView(R.id.bangban_item_icon));
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The listener is stored locally before the base class registers it, so it stays reachable
        // from this adapter.
        this.mOnItemClickListener = onItemClickListener;
        super.setOnItemClickListener(mOnItemClickListener);

    }
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        super.setOnItemLongClickListener(onItemLongClickListener);
    }
}

/*
 * Binds each EstimateFeeInfoBean to a recycled two-text row, reusing the holder stored in the
 * row's tag.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.EstimateFeeInfoBean;

import java.util.List;

/**
 * Fee breakdown rows: item name and amount, a reduction (such as a discount) in red.
 */
public class EstimateFeeInfoAdapter extends Common2Adapter<EstimateFeeInfoBean> {

    public EstimateFeeInfoAdapter(Context context, List<EstimateFeeInfoBean> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder injected once; later calls reuse the holder from
        // the tag instead of looking the views up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_view_orderdetail_other_info, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EstimateFeeInfoBean bean = mDatas.get(position);
        holder.tv_item_header.setText(bean.header);
        holder.tv_item_body.setText(bean.body);
        // The body color is set on every bind, not only for reductions, because a recycled row may
        // still be red from an earlier item; the normal color is copied from the header text.
        holder.tv_item_body.setTextColor(bean.isReduce ? Color.RED : holder.tv_item_header.getCurrentTextColor());
        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.tv_item_header)
        private TextView tv_item_header;
        @ViewInject(R.id.tv_item_body)
        private TextView tv_item_body;
    }
}

/*
 * Fills grid cells of recommended goods from item_choose_rcv, using only the first of its two
 * styles. Setup that never changes runs once per inflated cell: the second style is hidden, the
 * picture height is fixed and the purchase price gets a strike-through. Each bind then sets the
 * name, description, price and purchase price, loads the thumbnail and attaches a click that opens
 * ProductDetailsActivity with the goods id.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ProductDetailsActivity;
import com.daldanex.ui.activity.shopping.moudle.RecommendInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * Recommended goods on the mall home page in a two-column grid, drawn like MoreShopAdapter's
 * cells with square pictures half the screen wide. A tap opens the goods' detail page.
 */
public class TuiJIanShopAdapter extends BaseAdapter {

    private final Context mContext;
    private List<RecommendInfo> list;
    /**
     * Picture height in pixels, fixed at construction.
     */
    private final int mImageSize;

    public TuiJIanShopAdapter(Context context, List<RecommendInfo> list, int screenWidth) {
        this.mContext = context;
        this.list = list;
        // Integer division, so a screenWidth of 1080 gives 540 and 1081 also gives 540.
        this.mImageSize = screenWidth / 2;
    }

    public void setList(List<RecommendInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_rcv, parent, false);
            // These steps run only when a cell is inflated. Recycled cells keep their effects, so
            // they are not repeated per bind.
            convertView.findViewById(R.id.ll_style_one).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ll_style_two).setVisibility(View.GONE);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
            // Edits the existing layout params in place, so the picture takes this height when the
            // cell is laid out.
            iv.getLayoutParams().height = mImageSize;
            TextView normal = (TextView) convertView.findViewById(R.id.tv_normal_money_one);
            // ORing keeps the paint's existing flags and adds only the strike-through.
            normal.getPaint().setFlags(normal.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Final so the click listener captures this cell's goods.
        final RecommendInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.goods_name);
        ((TextView) convertView.findViewById(R.id.tv_content_one)).setText(info.describe);
        ((TextView) convertView.findViewById(R.id.tv_vip_money_one)).setText("¥" + info.price);
        ((TextView) convertView.findViewById(R.id.tv_normal_money_one)).setText("¥" + info.purchase_price);
        // The picture view is looked up again here, since no holder keeps it.
        CommonUtil.displayImgByPicasso(mContext, info.goods_thumb, (ImageView) convertView.findViewById(R.id.iv), false);
        // Replaced on every bind so a recycled cell opens the goods it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                // Only the goods id is passed on.
                intent.putExtra("id", info.goods_id);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}

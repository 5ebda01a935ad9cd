/*
 * Binds nearby-shop records to a RecyclerView through one static routine, bindShop, which
 * NebirAdapter also calls for its ListView rows, so both lists fill the same row layout the same
 * way. The holder stores nothing. bindShop looks up the row's views by id on each bind and
 * attaches a new click listener.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.CarefullyProdectActivity;
import com.daldanex.ui.activity.shopping.moudle.NebiorInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * Nearby shops, drawn like the star-shop rows: logo, name, distance and address, description.
 * Tapping a shop opens its goods (CarefullyProdectActivity, as StartShopInfoAdapter does).
 */
public class NebirShopIntroAdapter extends RecyclerView.Adapter<NebirShopIntroAdapter.MyViewHolder> {

    private final Context mContext;
    private List<NebiorInfo> list;

    public NebirShopIntroAdapter(Context context, List<NebiorInfo> list) {
        this.mContext = context;
        // Kept by reference, unlike NebirAdapter, which copies. Edits made to this list in place
        // are not seen until the adapter is notified.
        this.list = list;
    }

    public void setList(List<NebiorInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_start_shop_adapter_view, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every bind goes through the shared bindShop, so this adapter and NebirAdapter draw a
        // shop the same way.
        bindShop(mContext, list.get(position), holder.itemView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** Fills a shop row (act_start_shop_adapter_view) and makes it open the shop. */
    static void bindShop(final Context context, final NebiorInfo info, View row) {
        CommonUtil.displayImgByPicasso(context, info.logo, (ImageView) row.findViewById(R.id.imgStar), false);
        ((TextView) row.findViewById(R.id.tvStar1)).setText(info.shop_name);
        // With distance "1.2km" and address "Main St" the line reads "1.2km  Main St", with two
        // spaces between them. An empty or null distance shows the address alone.
        String where = TextUtils.isEmpty(info.distance) ? info.address : info.distance + "  " + info.address;
        ((TextView) row.findViewById(R.id.tvStar2)).setText(where);
        ((TextView) row.findViewById(R.id.tvStar3)).setText(info.describe);
        // The listener is replaced on every bind, so a recycled row opens the shop it now shows,
        // not the first shop it was bound to.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, CarefullyProdectActivity.class);
                it.putExtra("id", info.shop_id);
                // The type extra is always the string "1" on this path.
                it.putExtra("type", "1");
                it.putExtra("title", info.shop_name);
                context.startActivity(it);
            }
        });
    }

    /**
     * Holds only the row view; the ids are looked up in bindShop each time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}

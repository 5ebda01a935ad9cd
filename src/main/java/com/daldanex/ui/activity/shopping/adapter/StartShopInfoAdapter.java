/*
 * Lists shops in a RecyclerView, one row per StarShopInfo showing its logo, name, specialty and
 * description, with each row stretched to the full screen width. setList replaces the whole
 * backing list and redraws every row. Tapping a row opens CarefullyProdectActivity for that shop.
 * The type string decides which activity class the Context is cast to when the screen size is
 * read, so it must match the hosting activity.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.CarefullyProdectActivity;
import com.daldanex.ui.activity.shopping.SearchActivity;
import com.daldanex.ui.activity.shopping.StartShopActivity;
import com.daldanex.ui.activity.shopping.moudle.StarShopInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class StartShopInfoAdapter extends RecyclerView.Adapter<StartShopInfoAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null while the adapter
     * is attached.
     */
    private List<StarShopInfo>list;
    private String type;
    public StartShopInfoAdapter(Context mContext,List<StarShopInfo>list,String type) {
        this.mContext= mContext;
        this.list=list;
        this.type=type;
    }
    /**
     * Replaces the reference and redraws every row; no per-item change is reported.
     */
    public void setList(List<StarShopInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the root layout parameters from the XML are not applied;
        // onBindViewHolder sets the container's size itself.
        StartShopInfoAdapter.MyViewHolder myViewHolder= new StartShopInfoAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_start_shop_adapter_view,null));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final StartShopInfoAdapter.MyViewHolder myViewHolder, int i) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // "0" expects a StartShopActivity and "1" a SearchActivity; a Context of another class
        // throws ClassCastException, and any other type leaves the metrics unfilled.
        if(type.equals("0")){
            ((StartShopActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        }else if(type.equals("1")){
            ((SearchActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        }

        int screenWidth = displaymetrics.widthPixels;
        // Uses the full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen, whatever
        // the parent's width; the height wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        myViewHolder.layoutContainer.setLayoutParams(params);
        // Final so that the click listener below captures the shop of this exact row.
        final StarShopInfo info = list.get(i);
        CommonUtil.displayImgByPicasso(mContext,info.logo,myViewHolder.imgStar,false);
        myViewHolder.tvStar1.setText(info.shop_name);
        myViewHolder.tvStar2.setText(info.specialty);
        myViewHolder.tvStar3.setText(info.describe);
        myViewHolder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // The extras passed are the shop id, a fixed type "1" and the shop name under
                // "title".
                it.putExtra("id",info.shop_id);
                it.putExtra("type","1");
                it.putExtra("title",info.shop_name);
                it.setClass(mContext, CarefullyProdectActivity.class);
                mContext.startActivity(it);
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Looks up the row's views once per holder, so binding does not repeat the findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgStar;
        private TextView tvStar1;
        private TextView tvStar2;
        private TextView tvStar3;
        private LinearLayout layoutContainer;
        public MyViewHolder(View itemView) {
            super(itemView);
            imgStar= (ImageView) itemView.findViewById(R.id.imgStar);
            tvStar1= (TextView) itemView.findViewById(R.id.tvStar1);
            tvStar2= (TextView) itemView.findViewById(R.id.tvStar2);
            tvStar3= (TextView) itemView.findViewById(R.id.tvStar3);
            layoutContainer= (LinearLayout) itemView.findViewById(R.id.layoutContainer);
        }
    }
}

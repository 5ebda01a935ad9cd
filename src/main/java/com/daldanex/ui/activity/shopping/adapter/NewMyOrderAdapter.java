/*
 * Shows a RecyclerView of order rows whose count follows the list size. Each row is filled with
 * twelve tiles inflated from item_order_view inside a LinearLayout. Tapping a row opens
 * OrderDeatailActivity with an empty type extra and no order id.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.OrderDeatailActivity;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class NewMyOrderAdapter extends RecyclerView.Adapter<NewMyOrderAdapter.MyViewHolder> {

    private List<String> list;
    private Context mContext;
    public NewMyOrderAdapter(Context mContext, List<String> list){
        this.mContext=mContext;
        this.list=list;
    }

    public void setList(List<String> list) {
        this.list=list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder hodler=new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_new_order_adapter_view,null));
        return hodler;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Clearing first stops a recycled holder from piling up tiles; without it, each rebind
        // would add twelve more.
        holder.layoutHorizontalView.removeAllViews();
        for(int i=0;i<12;i++){
            View view=LayoutInflater.from(mContext).inflate(R.layout.item_order_view,null);
            ImageView view1=view.findViewById(R.id.imgOrder);
            // Each tile is a square whose side is CommonUtil.dp2px(mContext,70), with
            // CommonUtil.dp2px(mContext,10) as its left and right margins.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                    CommonUtil.dp2px(mContext,70),
                    CommonUtil.dp2px(mContext,70)
            );
            params.setMargins(CommonUtil.dp2px(mContext,10),0,CommonUtil.dp2px(mContext,10),0);
            view.setLayoutParams(params);
            holder.layoutHorizontalView.addView(view);
        }

        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("type","");
                intent.setClass(mContext,OrderDeatailActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so a null list throws here.
        return list.size();
    };

    class MyViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout layoutHorizontalView;
        private LinearLayout layoutContainer;
        public MyViewHolder(View itemView) {
            super(itemView);
            layoutHorizontalView=itemView.findViewById(R.id.layoutHorizontalView);
            layoutContainer=itemView.findViewById(R.id.layoutContainer);
        }
    }
}

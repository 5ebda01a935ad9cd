/*
 * Builds the cart as a RecyclerView of shops, each row holding a nested MyListView of its goods
 * backed by a new ShoppingChildAdapter. type is handed down to every child adapter and decides
 * here too whether taps go out as "msgNotice" broadcasts with an action code or as direct calls on
 * ShoppingCartActivity. Below the last shop row the expired goods from invalidLists are drawn,
 * followed by a footer that clears them. This adapter uses code "0" for the edit toggle, "1" for
 * select all and "5" for clearing expired goods; the child adapter adds the per-item codes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.MyListView;
import com.daldanex.ui.activity.shopping.ShoppingCartActivity;
import com.daldanex.ui.activity.shopping.moudle.InvalidListInfo;
import com.daldanex.ui.activity.shopping.moudle.ShoppingListInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopppingAdapter extends RecyclerView.Adapter<ShopppingAdapter.MyViewHolder>{

	private List<ShoppingListInfo>list;
	private Context mContext;
	/**
	 * Scratch fields written by every onBindViewHolder call and read only within that call.
	 */
	private ShoppingChildAdapter childAdapter;
	private List<ShoppingListInfo>childList;
	private String type="";
	private List<InvalidListInfo>invalidLists;
	private Intent intent;
	
	public ShopppingAdapter(Context context,List<ShoppingListInfo>list,List<InvalidListInfo>invalidLists,String type) {
		this.list=list;
		this.mContext=context;
		this.invalidLists=invalidLists;
		this.type=type;
		intent=new Intent();
	}
	/**
	 * Replaces both lists and rebinds every row, which also rebuilds each child adapter and the
	 * expired section.
	 */
	public void setList(List<ShoppingListInfo>list,List<InvalidListInfo>invalidLists){
		this.list=list;
		this.invalidLists=invalidLists;
		notifyDataSetChanged();
	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder=new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_shopping_adapter_view, parent,false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		final ShoppingListInfo info=list.get(position);
		// A shop whose shop_id equals this fixed text has only its layoutContainer hidden; the row
		// is still counted and bound.
		holder.layoutContainer.setVisibility(info.shop_id.equals("我是测试")?View.GONE:View.VISIBLE);
		holder.tvName.setText(info.shop_name);
		childList=info.childList;
		// A null or empty child list becomes a new empty list, so the nested adapter never gets
		// null; either way it receives this row's position as its shop index.
		if(childList==null||childList.size()==0){
			childList=new ArrayList<ShoppingListInfo>();
			childAdapter=new ShoppingChildAdapter(mContext, childList,""+position,type);
			holder.shopList.setAdapter(childAdapter);
		}else{
			childAdapter=new ShoppingChildAdapter(mContext, childList,""+position,type);
			holder.shopList.setAdapter(childAdapter);
		}
		// getCurrentStatus "0" shows the edit label and any other value the done label; the child
		// rows use their own childStatus for the matching layout switch.
		if(info.getCurrentStatus().equals("0")){
			holder.tvEdit.setText("编辑");
		}else{
			holder.tvEdit.setText("完成");
		}
		holder.imgSelect.setImageResource(info.isSelectAll.equals("0")?R.drawable.shopping_unselect:R.drawable.shopping_select);
		
		final ShoppingChildAdapter adapter=childAdapter;
		// the shared field is overwritten by later binds, so keep this row's children
		final List<ShoppingListInfo> currentChildList=childList;
		holder.layoutEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("0")){
					intent.putExtra("position", ""+position);
					intent.putExtra("type", "0");
					intent.setAction("msgNotice");
					mContext.sendBroadcast(intent);
					// After broadcasting code "0", the nested list is redrawn from this row's own
					// child list.
					adapter.setList(currentChildList, ""+position);
				}else if(type.equals("1")){
					((ShoppingCartActivity)mContext).chgCurrentList(position);
				}
			}
		});
		
		holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("0")){
					intent.putExtra("position", ""+position);
					intent.putExtra("type", "1");
					intent.setAction("msgNotice");
					mContext.sendBroadcast(intent);
				}else if(type.equals("1")){
					((ShoppingCartActivity)mContext).updateAllSelectStatus(position);
				}
			}
		});
		
		// The expired section is cleared on every bind, because a recycled holder may have been
		// the last row and still carry it.
		holder.layoutOvedlView.removeAllViews();
		// Expired goods appear only under the last shop row, e.g. with 3 shops only position 2
		// gets them.
		if(position==(list.size()-1)){
			invalidView(holder);
		}else if(list.size()==0&&invalidLists.size()>0){
			invalidView(holder);
		}
		System.out.println(list.size()+"获取到的失效信息数据是"+invalidLists.size()+"=="+position);
	}
	private void invalidView(MyViewHolder holder){
		// Adds one row per expired item, then the clear footer after the last one; an empty
		// invalidLists adds nothing, not even the footer.
		for (int i = 0; i <invalidLists.size() ; i++) {
			// These rows are inflated anew on every bind of the last row rather than recycled.
			View view= LayoutInflater.from(mContext).inflate(R.layout.act_overdue_adapter_view,null);
			holder.layoutOvedlView.addView(view);

			ImageView imgShop1=(ImageView)view.findViewById(R.id.imgShop1);
			TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
			TextView tvShape1=(TextView)view.findViewById(R.id.tvShape1);
			TextView tvPrivce=(TextView)view.findViewById(R.id.tvPrivce);
			TextView tvNum=(TextView)view.findViewById(R.id.tvNum);

			//设置图片
			CommonUtil.displayImg(mContext, invalidLists.get(i).goods_img, imgShop1, false);
			//设置名称
			tvTitle.setText(invalidLists.get(i).goods_name);
			//设置规格
			tvShape1.setText(invalidLists.get(i).sku_text);
			//设置价格
			tvPrivce.setText("¥"+invalidLists.get(i).goods_price);
			//设置数量
			tvNum.setText("X"+invalidLists.get(i).goods_number);
			if(i==(invalidLists.size()-1)){
				View view1= LayoutInflater.from(mContext).inflate(R.layout.clear_oved_order_view,null);
				TextView tvClear=(TextView)view1.findViewById(R.id.tvClear);
				holder.layoutOvedlView.addView(view1);
				//清除失效订单
				tvClear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Code "5" asks the receiver to remove all expired goods; for type "1"
						// deleteInvalidListInfo is called directly instead.
						if(type.equals("0")){
							intent.putExtra("type", "5");
							intent.setAction("msgNotice");
							mContext.sendBroadcast(intent);
						}else if(type.equals("1")){
							((ShoppingCartActivity) mContext).deleteInvalidListInfo();
						}
					}
				});
			}
		}


	}
	
	@Override
	public int getItemCount() {
		// Only shops are counted; expired goods live inside the last row's view and add no rows.
		return list.size();
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder{
		
		private RelativeLayout layoutSelect,layoutEdit;
		private TextView tvEdit,tvName;
		private MyListView shopList;
		private ImageView imgSelect;
		private LinearLayout layoutOvedlView;
		private LinearLayout layoutContainer;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			layoutSelect=(RelativeLayout)itemView.findViewById(R.id.layoutSelect);
			imgSelect=(ImageView)itemView.findViewById(R.id.imgSelect);
			layoutEdit=(RelativeLayout)itemView.findViewById(R.id.layoutEdit);
			tvEdit=(TextView)itemView.findViewById(R.id.tvEdit);
			tvName=(TextView)itemView.findViewById(R.id.tvName);
			shopList=(MyListView)itemView.findViewById(R.id.shopList);
			layoutOvedlView=(LinearLayout)itemView.findViewById(R.id.layoutOvedlView);
			layoutContainer = itemView.findViewById(R.id.layoutContainer);
		}
	}
	
	
}

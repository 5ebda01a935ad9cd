/*
 * Draws the goods of one shop inside the cart, one row per ShoppingListInfo, in either a display
 * mode or an edit mode with plus, minus and a delete/edit area. Taps never change the list here
 * but are reported upward: when type is "0" a "msgNotice" broadcast goes out whose "type" extra
 * names the action, and when type is "1" ShoppingCartActivity is called directly. currentId is the
 * owning shop row's position and goes with each count and selection change, so the receiver can
 * find an item by shop index plus child index.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ShoppingCartActivity;
import com.daldanex.ui.activity.shopping.moudle.ShoppingListInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.utils.ToastUtils;

import java.util.List;

public class ShoppingChildAdapter extends BaseAdapter{
	
	private List<ShoppingListInfo>list;
	private Context mContext;
	/**
	 * Position of the owning shop row as text, set by ShopppingAdapter.
	 */
	private String currentId;
	/**
	 * "0" routes actions by broadcast, "1" by direct calls on ShoppingCartActivity; any other
	 * value makes the taps do nothing.
	 */
	private String type;
	/**
	 * One Intent is reused for every broadcast from this adapter, so keys set by an earlier tap
	 * stay on it unless a later tap overwrites them.
	 */
	private Intent intent;
	
	public ShoppingChildAdapter(Context context,List<ShoppingListInfo>list,String currentId,String type) {
		this.list=list;
		this.mContext=context;
		this.currentId=currentId;
		this.type=type;
		intent=new Intent();
	}
	
	/**
	 * The list and the shop index are replaced together, since the index goes into every later
	 * action.
	 */
	public void setList(List<ShoppingListInfo>list,String currentId){
		this.list=list;
		this.currentId=currentId;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.act_shopping_child_adapter_view, null);
			
			holder.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
			holder.tvShape=(TextView)convertView.findViewById(R.id.tvShape);
			holder.tvPrivce=(TextView)convertView.findViewById(R.id.tvPrivce);
			holder.tvNum=(TextView)convertView.findViewById(R.id.tvNum);
			holder.tv_shop_num = convertView.findViewById(R.id.tv_shop_num);
			holder.layoutAddReduce=(LinearLayout)convertView.findViewById(R.id.layoutAddReduce);
			holder.layoutDelete=(RelativeLayout)convertView.findViewById(R.id.layoutDelete);
			holder.layout_add = convertView.findViewById(R.id.layout_add);
			holder.layout_reduce = convertView.findViewById(R.id.layout_reduce);
			holder.layoutSelect=(RelativeLayout)convertView.findViewById(R.id.layoutSelect);
			holder.imgSelect=(ImageView)convertView.findViewById(R.id.imgSelect);
			holder.imgShop=(ImageView)convertView.findViewById(R.id.imgShop);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final ShoppingListInfo info=list.get(position);
		holder.tvTitle.setText(info.goods_name);
		holder.tvShape.setText(info.sku_text);
		holder.tvPrivce.setText("¥"+info.goods_price);
		holder.tvNum.setText("X"+info.goods_number);
		holder.tv_shop_num.setText(info.goods_number);
		CommonUtil.displayImg(mContext, info.goods_img, holder.imgShop, false);
		// childSelectStatus "0" means unchecked; any other value shows the checked icon.
		if(info.childSelectStatus.equals("0")){
			holder.imgSelect.setImageResource(R.drawable.shopping_unselect);
		}else{
			holder.imgSelect.setImageResource(R.drawable.shopping_select);
		}
		// childStatus "0" is display mode with name and spec; any other value hides them and shows
		// the quantity controls and the delete area instead.
		if(info.childStatus.equals("0")){
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvShape.setVisibility(View.VISIBLE);
			holder.layoutAddReduce.setVisibility(View.GONE);
			holder.layoutDelete.setVisibility(View.GONE);
		}else{
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvShape.setVisibility(View.GONE);
			holder.layoutAddReduce.setVisibility(View.VISIBLE);
			holder.layoutDelete.setVisibility(View.VISIBLE);
		}
		
		holder.layoutDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Action code "6" carries the whole item (id, count, image, spec ids, cart id,
				// delivery) so the receiver can act on it without looking it up.
				if(type.equals("0")){
					intent.putExtra("goodsId", info.goods_id);
					intent.putExtra("shopNum", info.goods_number);
					intent.putExtra("imgUrl", info.goods_img);
					intent.putExtra("typeIds", info.ssd_ids);
					intent.putExtra("cartId", info.cart_id);
					intent.putExtra("delivery", info.delivery);
					intent.putExtra("type", "6");
					intent.setAction("msgNotice");
					mContext.sendBroadcast(intent);
				}else if(type.equals("1")){
					((ShoppingCartActivity)mContext).getEditShoppingCartInfo(info.goods_id,info.goods_img, info.goods_number, info.ssd_ids, info.cart_id, info.delivery);
				}
			}
		});
		
		holder.layout_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// goods_number must hold an integer string or parseInt throws; the new count is
				// only passed on, and the row keeps its old text until the list is set again.
				int num=Integer.parseInt(info.goods_number);
				num++;
				System.out.println(info.goods_number+"aaa获取到的减少的数据是"+num);
				if(type.equals("0")){
					intent.putExtra("currentId",""+currentId);
					intent.putExtra("position", ""+position);
					intent.putExtra("num", ""+num);
					// Code "2" means increase; position and the new count go as text, e.g. a count
					// of "3" sends num "4".
					intent.putExtra("type","2");
					intent.setAction("msgNotice");
					mContext.sendBroadcast(intent);
				}else if(type.equals("1")){
					((ShoppingCartActivity)mContext).updateShopNum(currentId, position, num);
				}
			}
		});
		
		holder.layout_reduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num=Integer.parseInt(info.goods_number);
				num--;
				System.out.println(info.goods_number+"获取到的减少的数据是"+num);
				// The check uses the count before the decrease, so a count never drops below 1:
				// "1" shows a toast, while "3" sends num "2" with code "3".
				if(Integer.parseInt(info.goods_number)>1){
					if(type.equals("0")){
						intent.putExtra("currentId",""+currentId);
						intent.putExtra("position", ""+position);
						intent.putExtra("num", ""+num);
						intent.putExtra("type","3");
						intent.setAction("msgNotice");
						mContext.sendBroadcast(intent);
					}else if(type.equals("1")){
						((ShoppingCartActivity)mContext).updateShopNum(currentId, position, num);
					}
				}else{
					ToastUtils.showTextToast(mContext, "不能在减了");
				}
			}
		});
		
		holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("0")){
					intent.putExtra("currentId",""+currentId);
					intent.putExtra("position", ""+position);
					// Code "4" toggles one item's selection and carries no count.
					intent.putExtra("type","4");
					intent.setAction("msgNotice");
					mContext.sendBroadcast(intent);
				}else if(type.equals("1")){
					((ShoppingCartActivity)mContext).updateSelectStatus(currentId, position);
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		private TextView tvTitle,tvShape,tvPrivce,tvNum,tv_shop_num;
		private LinearLayout layoutAddReduce;
		private RelativeLayout layoutDelete,layout_add,layout_reduce,layoutSelect;
		private ImageView imgSelect,imgShop;
	}

}

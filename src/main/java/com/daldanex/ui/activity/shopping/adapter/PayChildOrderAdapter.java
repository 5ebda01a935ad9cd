/*
 * Lists the goods of one order on a payment screen in a ListView, one row per PayChildOrderInfo,
 * showing image, name, price, spec text and quantity. Rows are recycled through a ViewHolder kept
 * in the view tag, and setList swaps the backing list and redraws.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.moudle.PayChildOrderInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class PayChildOrderAdapter extends BaseAdapter{

	private List<PayChildOrderInfo>list;
	private Context mContext;
	
	public PayChildOrderAdapter(Context context,List<PayChildOrderInfo>list) {
		this.mContext=context;
		this.list=list;
	}
	
	/**
	 * Replaces the list reference instead of copying it, so later changes to the passed list show
	 * on the next redraw.
	 */
	public void setList(List<PayChildOrderInfo>list){
		this.list=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// The list must not be null; an empty list simply shows no rows.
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
		// Only a fresh row inflates the layout and looks up its views, while a recycled row reuses
		// the holder stored in its tag, so any new view needs adding to both the lookup here and
		// the ViewHolder.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.act_child_enter_order_adapter_view, null);
	
			holder.imgShop=(ImageView)convertView.findViewById(R.id.imgShop);
			holder.tvGoodsName=(TextView)convertView.findViewById(R.id.tvGoodsName);
			holder.tvPrivce=(TextView)convertView.findViewById(R.id.tvPrivce);
			holder.tvGoodsType=(TextView)convertView.findViewById(R.id.tvGoodsType);
			holder.tvGoodsNum=(TextView)convertView.findViewById(R.id.tvGoodsNum);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
	
		PayChildOrderInfo info=list.get(position);
		CommonUtil.displayImgByPicasso(mContext, info.goods_img, holder.imgShop, false);
		holder.tvGoodsName.setText(info.goods_name);
		// Price and count are shown with a ¥ and an X prefix, e.g. price 12.50 and number 3 give
		// "¥12.50" and "X3".
		holder.tvPrivce.setText("¥"+info.goods_price);
		holder.tvGoodsType.setText(info.sku_text);
		holder.tvGoodsNum.setText("X"+info.goods_number);
		
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView imgShop;
		private TextView tvGoodsName,tvPrivce,tvGoodsType,tvGoodsNum;
	}

}

/*
 * Fills a ListView with saved delivery addresses and reuses row views through a ViewHolder stored
 * as the view's tag. When a shop id is given, each address's apply_current_shop flag decides its
 * row's state: active with dark text, or disabled with grey text. With no shop id every row is
 * active. Row actions call back into the hosting ChoseAddressActivity to set the default or choose
 * the address by position. They can also open AddEditAddressActivity with the whole list for
 * editing, or show a SubmitDialog to delete. For these reasons the context must be a
 * ChoseAddressActivity.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.AddEditAddressActivity;
import com.daldanex.ui.activity.shopping.ChoseAddressActivity;
import com.daldanex.ui.activity.shopping.dialog.SubmitDialog;
import com.daldanex.ui.activity.shopping.moudle.AddressInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.io.Serializable;
import java.util.List;

public class MyProductAddressAdapter extends BaseAdapter {

    private List<AddressInfo> list;
    private Context mContext;
    /**
     * The shop the addresses are checked against. When CommonUtil.isEmpty reports it empty, every
     * row is treated as usable.
     */
    private String shopId;
    public MyProductAddressAdapter(Context mContext, List<AddressInfo> list,String shopId){
        this.mContext=mContext;
        this.list=list;
        this.shopId=shopId;
    }

    /**
     * Swaps the backing list and redraws. The list must stay non-null, since getCount and getView
     * read it.
     */
    public void setList(List<AddressInfo> list) {
        this.list=list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift when the list is replaced or reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle. In that case a row is inflated, its
        // children are looked up once, and the holder is stored as its tag. Otherwise the holder
        // is read back from the tag.
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.act_my_address_adapter_view,null);
            holder.layoutEdit=view.findViewById(R.id.layoutEdit);
            holder.tvAddress=view.findViewById(R.id.tvAddress);
            holder.tvName=view.findViewById(R.id.tvName);
            holder.tvPhone=view.findViewById(R.id.tvPhone);
            holder.imgStatus=view.findViewById(R.id.imgStatus);
            holder.layoutSetDefault=view.findViewById(R.id.layoutSetDefault);
            holder.layoutDelete=view.findViewById(R.id.layoutDelete);
            holder.layoutContainer=view.findViewById(R.id.layoutContainer);
            holder.tvT1=view.findViewById(R.id.tvT1);
            holder.tvT2=view.findViewById(R.id.tvT2);
            holder.tvT3=view.findViewById(R.id.tvT3);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        final AddressInfo info=list.get(position);
        // The parts are joined with no separator. For example, province "A", city "B", district
        // "C", address "D" and building "E" show as ABCDE.
        holder.tvAddress.setText(info.province_name+info.city_name+info.district_name+info.address+info.building);
        holder.tvName.setText(info.consignee);
        holder.tvPhone.setText(info.mobile);
        // is_default "0" shows the plain icon and any other value shows the selected icon.
        // is_default must be non-null.
        holder.imgStatus.setImageResource(info.is_default.equals("0")?R.drawable.add_address:R.drawable.add_address_select);
        // A disabled layout receives no clicks, so an address that does not apply to the shop
        // cannot be chosen, set as default, edited or deleted. Its text also turns grey.
        if(!CommonUtil.isEmpty(shopId)){
            if(info.apply_current_shop.equals("false")){
                holder.layoutContainer.setEnabled(false);
                holder.layoutContainer.setFocusable(false);

                holder.layoutSetDefault.setEnabled(false);
                holder.layoutSetDefault.setFocusable(false);

                holder.layoutEdit.setEnabled(false);
                holder.layoutEdit.setFocusable(false);

                holder.layoutDelete.setEnabled(false);
                holder.layoutDelete.setFocusable(false);
                holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvT1.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvT2.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvT3.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            }else if(info.apply_current_shop.equals("true")){
                holder.layoutContainer.setEnabled(true);
                holder.layoutContainer.setFocusable(true);

                holder.layoutSetDefault.setEnabled(true);
                holder.layoutSetDefault.setFocusable(true);

                holder.layoutEdit.setEnabled(true);
                holder.layoutEdit.setFocusable(true);

                holder.layoutDelete.setEnabled(true);
                holder.layoutDelete.setFocusable(true);
                holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvT1.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvT2.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvT3.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            }
        }else{
            holder.layoutContainer.setEnabled(true);
            holder.layoutContainer.setFocusable(true);

            holder.layoutSetDefault.setEnabled(true);
            holder.layoutSetDefault.setFocusable(true);

            holder.layoutEdit.setEnabled(true);
            holder.layoutEdit.setFocusable(true);

            holder.layoutDelete.setEnabled(true);
            holder.layoutDelete.setFocusable(true);
            holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvT1.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvT2.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvT3.setTextColor(mContext.getResources().getColor(R.color.text_dark));
        }

        // Listeners are set on every bind so they capture this row's info and position, not those
        // of the address the recycled view showed before.
        holder.layoutSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChoseAddressActivity)mContext).setDefaultAdress(info.ua_id);
            }
        });

        holder.layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion goes through a SubmitDialog with code "2" and the address ua_id. The
                // dialog is the screen width less CommonUtil.dp2px(mContext,60) wide and centred.
                SubmitDialog submitDialog=new SubmitDialog(mContext,"2",info.ua_id);
                Window window=submitDialog.getWindow();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((ChoseAddressActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                window.setLayout(displaymetrics.widthPixels- CommonUtil.dp2px(mContext,60), WindowManager.LayoutParams.WRAP_CONTENT);//设置弹出框的宽高
                window.setGravity(Gravity.CENTER);
                submitDialog.showDialog();
            }
        });

        holder.layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing sends type "1", the position as a string (position 3 becomes "3") and
                // the whole list cast to Serializable. The cast fails unless the list is
                // Serializable, and its items must serialise when the intent is sent.
                Intent intent=new Intent();
                intent.putExtra("type","1");
                intent.putExtra("pos",position+"");
                intent.putExtra("list",(Serializable)list);
                intent.setClass(mContext,AddEditAddressActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Tapping the row reports its position to ChoseAddressActivity.setAddressResult.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChoseAddressActivity)mContext).setAddressResult(position);
            }
        });
        return view;
    }

    /**
     * Holds a row's looked-up views. In this adapter tvT1 to tvT3 are only recoloured, never given
     * text.
     */
    private class ViewHolder{
        private ImageView imgStatus;
        private TextView tvAddress;
        private TextView tvName;
        private TextView tvPhone;
        private TextView tvT1;
        private TextView tvT2;
        private TextView tvT3;
        private LinearLayout layoutEdit;
        private LinearLayout layoutDelete;
        private LinearLayout layoutContainer;
        private LinearLayout layoutSetDefault;
    }
}

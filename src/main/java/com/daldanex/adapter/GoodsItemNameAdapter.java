/*
 * Shows a list of plain strings in a RecyclerView as toggleable tags, any number of which can be
 * selected at once. A Vector of Boolean flags, one per string and created in the constructor,
 * holds the selection. changeState flips one flag, getSelectedItems turns the flags back into a
 * comma-joined string, and unSelecteAll clears them all, each followed by notifyDataSetChanged.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.base.BaseRecyclerAdapter;
import com.daldanex.base.BaseViewHolder;

import java.util.List;
import java.util.Vector;

public class GoodsItemNameAdapter extends BaseRecyclerAdapter<String> {
    private OnItemClickListener mOnItemClickListener = null;
    private int lastPosition = -1;
    private Vector<Boolean> vector = new Vector<Boolean>();
    public GoodsItemNameAdapter(Context context, List<String> data) {
        super(context, R.layout.view_goodsitem_name_list_item, data);

        for(int i = 0;i < data.size();i++){
            vector.add(false);
        }

        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View v, int position) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }

    /**
     * The label comes from the item's toString, and the flag at the same position chooses the
     * focused or the normal background and text colour.
     */
    protected <T> void convert(BaseViewHolder holder, T bean, int position) {
        holder.setText(R.id.goods_item_name,bean.toString());

        if(vector.elementAt(position)){
            holder.setTextBackground(R.id.goods_item_name, mContext.getResources().getDrawable(
                    R.drawable.bg_buy_itemname_focused));
            holder.setTextColor(R.id.goods_item_name, Color.rgb(254, 158, 56));
        }else{
            holder.setTextBackground(R.id.goods_item_name, mContext.getResources().getDrawable(
                    R.drawable.bg_buy_itemname));
            holder.setTextColor(R.id.goods_item_name, Color.rgb(133, 133, 133));
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
        super.setOnItemClickListener(this.mOnItemClickListener);
    }
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        super.setOnItemLongClickListener(onItemLongClickListener);
    }


    /**
     * Unlike the single-choice adapters, no other flag is cleared, so a second tap on the same
     * position deselects it.
     */
    public void changeState(int position) {

        vector.setElementAt(!vector.elementAt(position), position);
        notifyDataSetChanged();
    }

    public boolean getSelectStatus(int position){
        return vector.elementAt(position);
    }

    /**
     * Joins the selected items in list order with commas and no spaces. For items A, B, C with A
     * and C selected the result is A,C; with nothing selected the initial empty value comes back.
     */
    public String getSelectedItems() {
        boolean first = true;
        String selecteditems = "";
        for(int i = 0;i < vector.size();i++){
            if(vector.elementAt(i)){
                if(first){
                    selecteditems = (String)getItem(i);
                    first = false;
                }else{
                    selecteditems = selecteditems + "," + (String)getItem(i);
                }
            }
        }
        return selecteditems;
    }

    public void unSelecteAll() {
        for(int i = 0;i < vector.size();i++){
            vector.setElementAt(false, i);
        }
        notifyDataSetChanged();
    }
}

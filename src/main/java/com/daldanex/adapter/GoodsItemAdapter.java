/*
 * Shows a grid of industries as selectable text cells, using each IndustriesBean's title as the
 * label. Selection works as in the attribute option adapter. There is one Boolean flag per item,
 * created in the constructor, and lastPosition points at the single picked cell so that
 * changeState can clear it before marking the new one.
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
import com.daldanex.bean.IndustriesBean;

import java.util.List;
import java.util.Vector;

public class GoodsItemAdapter extends Common2Adapter<IndustriesBean> {

    private int lastPosition = -1;
    private Vector<Boolean> vector = new Vector<Boolean>();

    public GoodsItemAdapter(Context context, List<IndustriesBean> mDatas) {
        super(context, mDatas);

        for(int i = 0;i < mDatas.size();i++){
            vector.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.view_goods_list_item, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        IndustriesBean obj = mDatas.get(position);

        // A set flag picks the focused drawable and highlight colour, otherwise the normal
        // drawable and colour are used; positions must stay within the count the flags were
        // created with.
        if(vector.elementAt(position)){
            holder.rb_item.setBackground(mContext.getResources().getDrawable(
                    R.drawable.goods_item_select_focused));
            holder.rb_item.setTextColor(Color.rgb(254,158,56));
        }else{
            holder.rb_item.setBackground(mContext.getResources().getDrawable(
                    R.drawable.goods_item_select_normal));
            holder.rb_item.setTextColor(Color.rgb(133,133,133));
        }
        holder.rb_item.setText(obj.getTitle());
        return convertView;
    }

    public final class ViewHolder{

        @ViewInject(R.id.rb_item)
        private TextView rb_item;
    }

    /**
     * Example: after picks at 1 and then 3, only flag 3 is true. Picking 3 again clears it and
     * flips it back, so it stays selected.
     */
    public void changeState(int position) {
        if(lastPosition!=-1){
            vector.setElementAt(false, lastPosition);
        }
        vector.setElementAt(!vector.elementAt(position), position);
        lastPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Only resets the stored flag and index; no redraw is requested here.
     */
    public void clearSelectStatus() {
        if(lastPosition!=-1){
            vector.setElementAt(false, lastPosition);
            lastPosition = -1;

        }
    }

}

/*
 * Feeds one attribute group's options into a grid, drawing each option as a text cell whose
 * background and text colour show whether it is picked. Selection is single-choice: a Vector of
 * flags, one per option and sized once in the constructor, marks the picked cell, and lastPosition
 * remembers it so the next pick can clear it.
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
import com.daldanex.bean.GoodsAttributesItemBean;

import java.util.List;
import java.util.Vector;

public class GoodsAttributesItemAdapter extends Common2Adapter<GoodsAttributesItemBean> {

    private int lastPosition = -1;
    private Vector<Boolean> vector = new Vector<Boolean>();

    public GoodsAttributesItemAdapter(Context context, List<GoodsAttributesItemBean> mDatas) {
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

        GoodsAttributesItemBean obj = mDatas.get(position);

        // The flag at the same position chooses the focused or the normal drawable and colour;
        // positions must stay within the count the flags were created with.
        if(vector.elementAt(position)){
            holder.rb_item.setBackground(mContext.getResources().getDrawable(
                    R.drawable.goods_attributes_item_focused));
            holder.rb_item.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            holder.rb_item.setBackground(mContext.getResources().getDrawable(
                    R.drawable.goods_attributes_item_normal));
            holder.rb_item.setTextColor(Color.parseColor("#333333"));
        }
        holder.rb_item.setText(obj.gsd_name);
        return convertView;
    }

    public final class ViewHolder{

        @ViewInject(R.id.rb_item)
        private TextView rb_item;
    }

    /**
     * Clears the previous pick, then flips the tapped flag. Example: with lastPosition 2,
     * changeState(4) sets flag 2 false and flag 4 true. Calling changeState(4) again first clears
     * 4 and then flips it back to true, so tapping a pick twice does not undo it.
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
     * Resets the flag and index without calling notifyDataSetChanged, so the grid shows the change
     * only when it is next redrawn.
     */
    public void clearSelectStatus() {
        if(lastPosition!=-1){
            vector.setElementAt(false, lastPosition);
            lastPosition = -1;

        }
    }

}

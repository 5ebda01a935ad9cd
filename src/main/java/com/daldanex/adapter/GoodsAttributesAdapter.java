/*
 * Lists product attribute groups, one row per GoodsAttributesBean, showing the group name above a
 * non-scrolling grid of that group's options. Each row's grid is driven by its own
 * GoodsAttributesItemAdapter, kept in the row's ViewHolder, which tracks which option in that
 * group is picked. A tap on an option first updates that inner adapter's selection. It then
 * reports the group's row position and the option's position to the AttributesItemClickListener,
 * which must be set before the grid can be tapped. The selection map is only stored and handed
 * out; this class never reads or changes its entries.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.bean.GoodsAttributesBean;
import com.daldanex.bean.GoodsAttributesItemBean;
import com.daldanex.view.GridViewNoScroll;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsAttributesAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<GoodsAttributesBean> mList;
    private HashMap<String, String> selectAttrMap = new HashMap<String, String>() {};

    public HashMap<String, String> getSelectAttrMap() {
        return selectAttrMap;
    }

    public void setSelectAttrMap(HashMap<String, String> selectAttrMap) {
        this.selectAttrMap = selectAttrMap;
    }


    private AttributesItemClickListener mAttributesItemClickListener;
    public ArrayList<GoodsAttributesItemAdapter> mGoodsAttributesItemAdapterList = new ArrayList<>();


    public GoodsAttributesAdapter(Context context, ArrayList<GoodsAttributesBean> list) {

        mContext = context;
        mList = list;
    }

    public void setAttributesItemClickListener(AttributesItemClickListener attributesClickListener){
        mAttributesItemClickListener = attributesClickListener;
    }

    /**
     * Receives the row position of the attribute group and the position of the tapped option
     * inside that group's grid.
     */
    public interface  AttributesItemClickListener{

        void onAttributesItemClicked(int parentPosition,int position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row positions double as ids, so an id follows the position rather than the bean.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder ;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buy_goods_attributes_list_item,null,true);
            holder = new ViewHolder();

            convertView.setTag(holder);
        }else{

            holder = (ViewHolder) convertView.getTag();
        }
        // Copied because the inner click callback has its own position parameter, which would
        // shadow the row position.
        final int parent_position = position;
        holder.tvAttrName = (TextView)convertView.findViewById(R.id.tv_attribute_name);
        holder.goodsAttributesItemView = (GridViewNoScroll)convertView.findViewById(R.id.gv_attributes_item);

        if(mList == null){
            return convertView;
        }

        final GoodsAttributesBean goodsAttributesBean = mList.get(position);

        holder.tvAttrName.setText(goodsAttributesBean.gs_name);
        // The option adapter is built when this holder has none or was last bound to another
        // group, so a redraw of the same row keeps its adapter.
        if(holder.goodsAttributesItemAdapter == null || holder.boundAttributesBean != goodsAttributesBean){
            holder.boundAttributesBean = goodsAttributesBean;
            // The bean's attribute array is copied into a list because the option adapter takes a
            // List. An empty array gives an empty grid, and a freshly built adapter starts with
            // every option unselected.
            ArrayList<GoodsAttributesItemBean> goodsAttributesItemBeanArrayList = new ArrayList<GoodsAttributesItemBean>();
            for(int i = 0;i < goodsAttributesBean.attribute.length;i++){
                goodsAttributesItemBeanArrayList.add(goodsAttributesBean.attribute[i]);
            }
            holder.goodsAttributesItemAdapter = new GoodsAttributesItemAdapter(mContext,goodsAttributesItemBeanArrayList);
        }
        // The adapter and click listener are attached again on every bind, because a recycled grid
        // may still hold those of the group it showed before.
        holder.goodsAttributesItemView.setAdapter(holder.goodsAttributesItemAdapter);
        holder.goodsAttributesItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is updated before the listener runs, so the listener sees the new
                // state of this group's options.
                holder.goodsAttributesItemAdapter.changeState(position);
                mAttributesItemClickListener.onAttributesItemClicked(parent_position,position);
            }
        });

        return convertView;
    }

    public class ViewHolder{

        public TextView tvAttrName;
        public GridViewNoScroll goodsAttributesItemView;
        public GoodsAttributesItemAdapter goodsAttributesItemAdapter;
        /**
         * The group last bound to this holder, compared by identity to decide whether the option
         * adapter can be reused.
         */
        public GoodsAttributesBean boundAttributesBean;
    }

}

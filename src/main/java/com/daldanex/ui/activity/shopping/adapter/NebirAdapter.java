package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.moudle.NebiorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby shops on the mall home page, in the rows of NebirShopIntroAdapter; a tap opens the
 * shop. It keeps a copy of the list it is given: the home clears its own list when the city
 * changes, long before the new shops arrive, and the list view must not see that unannounced.
 */
public class NebirAdapter extends BaseAdapter {

    private final Context mContext;
    private List<NebiorInfo> list;

    public NebirAdapter(Context context, List<NebiorInfo> list) {
        this.mContext = context;
        this.list = new ArrayList<NebiorInfo>(list);
    }

    public void setList(List<NebiorInfo> list) {
        this.list = new ArrayList<NebiorInfo>(list);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_start_shop_adapter_view, parent, false);
        }
        NebirShopIntroAdapter.bindShop(mContext, list.get(position), convertView);
        return convertView;
    }
}

/*
 * Shows strings in the platform's single-line list row, whose root is itself a TextView. The row
 * is therefore cast straight to TextView instead of being searched by id.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Earlier search words, one line each; setList swaps in another list.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final Context mContext;
    private List<String> list;

    public SearchHistoryAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setList(List<String> list) {
        // Replaces the reference without copying. getCount reads the new list's size from then on.
        this.list = list;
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
            // The text colour, dark grey #333333, is set only when a row is first inflated.
            // Recycled rows keep it, since nothing else changes it.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) convertView).setTextColor(Color.rgb(0x33, 0x33, 0x33));
        }
        ((TextView) convertView).setText(list.get(position));
        // Only the text changes per bind.
        return convertView;
    }
}

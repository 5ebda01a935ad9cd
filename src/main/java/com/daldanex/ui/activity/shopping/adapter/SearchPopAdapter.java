/*
 * Shows address suggestions held in a map of maps, in the platform's single-line TextView row.
 * Each row's click listener hands that suggestion's address, latitude and longitude to the hosting
 * activity.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldanex.ui.activity.shopping.AddEditAddressActivity;

import java.util.HashMap;

/**
 * Address suggestions under the address field, keyed "0", "1", … in order, each with "address",
 * "lat" and "lng". Tapping one puts it into AddEditAddressActivity as the detail address.
 */
public class SearchPopAdapter extends BaseAdapter {

    private final Context mContext;
    private HashMap<String, HashMap<String, String>> map;

    public SearchPopAdapter(Context context, HashMap<String, HashMap<String, String>> map) {
        this.mContext = context;
        this.map = map;
    }

    public void setMap(HashMap<String, HashMap<String, String>> map) {
        this.map = map;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is the map size, but rows are looked up by key. With keys "0", "1" and "3" the
        // count is 3 and row 2 finds no entry.
        return map.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // Looks up the key String.valueOf(position), so position 4 reads key "4".
        return map.get(String.valueOf(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) convertView).setTextColor(Color.rgb(0x33, 0x33, 0x33));
        }
        // Final so the click listener captures this row's suggestion.
        final HashMap<String, String> item = getItem(position);
        ((TextView) convertView).setText(item.get("address"));
        // Set on every bind so a recycled row reports its current suggestion. The cast requires
        // mContext to be an AddEditAddressActivity; any other context throws ClassCastException on
        // tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddEditAddressActivity) mContext).setDetailAddress(item.get("address"), item.get("lat"), item.get("lng"));
            }
        });
        return convertView;
    }
}

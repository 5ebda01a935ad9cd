/*
 * Builds a vertical layout holding one white ListView of AddressModel names over a
 * semi-transparent black background. A tap takes the AddressModel at that position in the list
 * given to the adapter, puts it in a new map under "province" and passes it to the listener. With
 * no listener set, taps do nothing.
 */
package com.daldanex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.bean.AddressModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The menu of CascadingMenuPopWindow: a list of the given places over a dimmed background.
 * Picking one reports it under the key "province".
 */
public class CascadingMenuView extends LinearLayout {

    private CascadingMenuPopWindow.CascadingMenuViewOnSelectListener mListener;

    public CascadingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML constructor starts with an empty list, so the menu shows no rows.
        init(context, new ArrayList<AddressModel>());
    }

    public CascadingMenuView(Context context, ArrayList<AddressModel> provinces) {
        super(context);
        init(context, provinces);
    }

    private void init(Context context, final ArrayList<AddressModel> provinces) {
        setOrientation(VERTICAL);
        // Alpha 0x88 over black, so any space the layout has around the list dims what lies behind
        // it.
        setBackgroundColor(0x88000000);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<AddressModel>(context, android.R.layout.simple_list_item_1, provinces) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row from simple_list_item_1 is a TextView, and its text is replaced by the
                // model's name instead of its toString().
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(getItem(position).name);
                tv.setTextColor(Color.DKGRAY);
                return tv;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    Map<String, AddressModel> data = new HashMap<String, AddressModel>();
                    // The position indexes provinces, which is the adapter's own list, so the row
                    // and the model match.
                    data.put("province", provinces.get(position));
                    mListener.getValue(data);
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCascadingMenuViewOnSelectListener(
            CascadingMenuPopWindow.CascadingMenuViewOnSelectListener listener) {
        mListener = listener;
    }
}

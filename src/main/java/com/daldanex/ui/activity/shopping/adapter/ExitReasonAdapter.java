/*
 * Lists refund-reason strings, one per row, using the platform's single-line row with dark grey
 * text.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The refund reasons of the reason popup, one line each.
 */
public class ExitReasonAdapter extends ArrayAdapter<String> {

    public ExitReasonAdapter(Context context, List<String> reasons) {
        super(context, android.R.layout.simple_list_item_1, reasons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent class inflates or recycles the row and sets the text. The cast holds because
        // the root of simple_list_item_1 is a TextView.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        // Set on every call, since recycled rows come back from the parent without the colour
        // applied.
        tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        return tv;
    }
}

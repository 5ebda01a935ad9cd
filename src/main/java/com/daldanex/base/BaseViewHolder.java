/*
 * RecyclerView holder that keeps its item view and a context, and sets text, text color or
 * background on child TextViews by id.
 */
package com.daldanex.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    View convertView;
    Context context;

    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.convertView = itemView;
        this.context = context;
    }

    public void setText(int resId, String text) {
        // Each setter runs findViewById on every call. A missing id gives null and then a
        // NullPointerException, and a view that is not a TextView gives a ClassCastException.
        TextView tv = (TextView) convertView.findViewById(resId);
        tv.setText(text);
    }

    public void setTextColor(int resId, int color) {
        TextView tv = (TextView) convertView.findViewById(resId);
        tv.setTextColor(color);
    }

    public void setTextBackground(int resId, Drawable drawable) {
        TextView tv = (TextView) convertView.findViewById(resId);
        // View.setBackground needs API 16 or higher.
        tv.setBackground(drawable);
    }

    public void setImageResource(int viewId, int resId) {
    }

    public ImageView getImageView(int viewId) {
        ImageView iv = (ImageView) convertView.findViewById(viewId);
        return iv;
    }
}

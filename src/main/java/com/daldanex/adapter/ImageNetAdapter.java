/*
 * Shows images from a list of path strings as square cells in a three-column grid, loaded through
 * the base adapter's mBitmapUtils, with the close button always hidden. Cell size is computed as
 * in the local image adapter: the grid width minus two gaps, split three ways. Tapping an image
 * opens PhotoViewActivity with the whole list and the tapped position.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.ui.activity.me.PhotoViewActivity;
import com.daldanex.utils.DensityUtil;
import com.daldanex.utils.TGViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageNetAdapter extends Common2Adapter<String> {
    /**
     * 记录图片的宽高
     */
    private int itemWidth;
    /**
     * 间隔距离
     */
    private int spaceWidth;

    public ImageNetAdapter(Context context, List<String> data) {
        this(context, data, 0);
    }

    public ImageNetAdapter(Context context, List<String> data, int gridviewWidth) {
        super(context, data);
        // Zero or less, as passed by the two-argument constructor, falls back to the base
        // adapter's width. The width is used only to derive itemWidth and is not stored.
        if (gridviewWidth <= 0) {
            gridviewWidth = width;
        }
        // 间隔距离
        spaceWidth = DensityUtil.dip2px(mContext, 10.0F);
        // 一行三张图片，扣除两个间隔后平分
        itemWidth = (gridviewWidth - spaceWidth * 2) / 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.image_item, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            // 设置GridView中子视图的宽高
            convertView.setLayoutParams(TGViewUtils.getAbsLayoutParams(
                    convertView, itemWidth, itemWidth));

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = mDatas.get(position);

        holder.iv_image_close.setVisibility(View.INVISIBLE);
        mBitmapUtils.display(holder.iv_image, path);
        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,
                        PhotoViewActivity.class);
                // The cast requires the list given to the constructor to be an ArrayList. The
                // extras are keyed "photos" and "index" for the receiving activity.
                mIntent.putStringArrayListExtra("photos", (ArrayList<String>) mDatas); //字符串数组
                mIntent.putExtra("index", position);    //int类型
                mContext.startActivity(mIntent);
            }
        });

        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.iv_image)
        private ImageView iv_image;
        @ViewInject(R.id.iv_image_close)
        private ImageView iv_image_close;
    }
}

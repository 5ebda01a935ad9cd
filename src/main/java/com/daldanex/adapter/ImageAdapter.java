/*
 * Shows local image files as square cells in a three-column grid, optionally with a close button
 * on each cell. The cell size is worked out once in the constructor from the grid width and a
 * fixed gap, and each view gets that size when it is first inflated. Each bind loads the file with
 * Picasso, scaled and cropped to the cell and rotated by the angle ImageUtils.readPictureDegree
 * gives for the path. A tap on the close button reports the cell's position to the
 * OnImageCloseListener if one is set.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.utils.DensityUtil;
import com.daldanex.utils.ImageUtils;
import com.daldanex.utils.TGViewUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ImageAdapter extends Common2Adapter<String> {
    /**
     * GridView的宽度
     */
    private int gridviewWidth;
    /**
     * 记录图片的宽高
     */
    private int itemWidth;
    /**
     * 间隔距离
     */
    private int spaceWidth;
    /**
     * 是否显示关闭按钮
     */
    private boolean showClose = false;

    public ImageAdapter(Context context, List<String> data) {
        this(context, data, 0);
    }

    public ImageAdapter(Context context, List<String> data, int gridviewWidth) {
        this(context, data, gridviewWidth, false);
    }

    public ImageAdapter(Context context, List<String> data, int gridviewWidth,
                        boolean showClose) {
        super(context, data);
        // A width of zero or less falls back to the base adapter's width field, which is what the
        // two shorter constructors rely on. Example: if spaceWidth comes to 30 px and the grid is
        // 1080 px wide, each cell is (1080 - 60) / 3 = 340 px, and integer division drops any
        // remainder.
        if (gridviewWidth <= 0) {
            gridviewWidth = width;
        }
        this.showClose = showClose;
        // 获取GridView的宽度
        this.gridviewWidth = gridviewWidth;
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
        File imageFile = new File(path);

        int degree = ImageUtils.readPictureDegree(path);

        // Resizing to itemWidth on both sides before centerCrop makes every image fill the square
        // cell; the placeholder is shown until the file has loaded.
        Picasso.with(mContext).load(imageFile)
                .placeholder(R.drawable.default_error).resize(itemWidth, itemWidth).centerCrop()
                .rotate(degree).into(holder.iv_image);

        if (showClose) {
            holder.iv_image_close.setVisibility(View.VISIBLE);
            holder.iv_image_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击x，删除相应图片
                    if (listener != null) {
                        listener.close(v, position);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's layout space.
            holder.iv_image_close.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private OnImageCloseListener listener;

    public void setClickListener(OnImageCloseListener l) {
        this.listener = l;
    }

    public interface OnImageCloseListener {
        void close(View view, int position);
    }

    public final class ViewHolder {
        @ViewInject(R.id.iv_image)
        private ImageView iv_image;
        @ViewInject(R.id.iv_image_close)
        private ImageView iv_image_close;
    }
}

/*
 * Acts as the footer that a load-more container drives through the LoadMoreUIHandler callbacks.
 * From one inflated layout it switches between an empty-state block (an icon and two texts) and a
 * single status text. The custom texts and icon are stored by the setters and read only in
 * onLoadFinish, so they must be set before the load they apply to finishes. Apart from the hasMore
 * case, each callback sets the visibility of all four children, so nothing lingers from the
 * previous state.
 */
package com.daldanex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

public class OrderLoadMoreDefaultFooterView extends RelativeLayout implements LoadMoreUIHandler {

    private TextView mTvEmpty1;
    private TextView mTvEmpty2;
    /**
     * An empty value means use the default: the first text falls back to a string resource and the
     * second is cleared.
     */
    private String strEmpty1 = "";
    private String strEmpty2 = "";
    private TextView mTvNoMoreData;
    private String strNoMoreData = "";
    private ImageView mIvIcon;
    /**
     * Zero keeps the icon the layout already shows.
     */
    private int intIconResId = 0;

    public void setStrFootViewEmpty1(String strempty1){
        strEmpty1 = strempty1;
    }

    public void setStrFootViewEmpty2(String strEmpty2){
        this.strEmpty2 = strEmpty2;
    }

    public void setIntIconResId(int resId){
        intIconResId = resId;
    }

    /**
     * Both shorter constructors chain here, so setupViews runs once on every construction path.
     */
    public OrderLoadMoreDefaultFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    public OrderLoadMoreDefaultFooterView(Context context) {
        this(context, null);
    }

    public OrderLoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setupViews() {
        // The child lookups below need the layout inflated into this view first.
        LayoutInflater.from(getContext()).inflate(R.layout.tg_ptr_loadmore_footer, this);
        mTvEmpty1 = (TextView) findViewById(R.id.load_more_default_footer_empty_1);
        mTvEmpty2 = (TextView) findViewById(R.id.load_more_default_footer_empty_2);
        mTvNoMoreData = (TextView) findViewById(R.id.load_more_default_footer_nomore);
        mIvIcon = (ImageView) findViewById(R.id.iv_empty_icon);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        // Only the status text is shown, with the loading message.
        setVisibility(View.VISIBLE);
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mIvIcon.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        mTvNoMoreData.setText(R.string.views_load_more_loading);
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        // While more data is pending the footer is INVISIBLE, which still takes up its space, and
        // the children are left as they were.
        if (!hasMore) {
            setVisibility(View.VISIBLE);
            // Example: with strEmpty1 "A" and strEmpty2 "", the icon shows, the first text reads
            // "A" and the second is cleared rather than kept from an earlier load.
            if (empty) {
                mIvIcon.setVisibility(View.VISIBLE);
                mTvEmpty1.setVisibility(View.VISIBLE);
                mTvEmpty2.setVisibility(View.VISIBLE);
                mTvNoMoreData.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(strEmpty1)){
                    mTvEmpty1.setText(strEmpty1);
                }else {
                    mTvEmpty1.setText(R.string.views_load_more_loaded_empty);
                }
                if (!TextUtils.isEmpty(strEmpty2)){
                    mTvEmpty2.setText(strEmpty2);
                }else {
                    mTvEmpty2.setText("");
                }
                if (intIconResId != 0){
                    mIvIcon.setImageResource(intIconResId);
                }
            } else {
                // A non-empty list with no more data shows only the status text, set to the
                // no-more message.
                mIvIcon.setVisibility(View.GONE);
                mTvEmpty1.setVisibility(View.GONE);
                mTvEmpty2.setVisibility(View.GONE);
                mTvNoMoreData.setVisibility(View.VISIBLE);
                mTvNoMoreData.setText(R.string.views_load_more_loaded_no_more);
                if (!TextUtils.isEmpty(strNoMoreData)){
                    mTvNoMoreData.setText(strNoMoreData);
                }else {
                    mTvNoMoreData.setText(R.string.views_load_more_loaded_no_more);
                }

            }
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        // Shows only the status text, set to the click-to-load-more string.
        setVisibility(View.VISIBLE);
        mIvIcon.setVisibility(View.GONE);
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        mTvNoMoreData.setText(R.string.views_load_more_click_to_load_more);
    }

    /**
     * The footer's own visibility is left as it was; only the children switch to the error text.
     */
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        mIvIcon.setVisibility(View.GONE);
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        mTvNoMoreData.setText(R.string.views_load_more_error);
    }
}

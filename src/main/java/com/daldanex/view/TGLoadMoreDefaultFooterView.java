/*
 * Plays the same load-more footer role as the order variant, with the same four children and the
 * same callback states. It adds a click listener on the second empty-state text and lets onLoading
 * show strNoMoreData when that string is non-empty. The texts, icon and listener are read only
 * inside the callbacks, so they must be set before the load they apply to finishes.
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

public class TGLoadMoreDefaultFooterView extends RelativeLayout implements LoadMoreUIHandler {

    private TextView mTvEmpty1;
    private TextView mTvEmpty2;
    private String strEmpty1 = "";
    private String strEmpty2 = "";
    private TextView mTvNoMoreData;
    /**
     * Attached to the second empty text only when an empty result finishes loading. Once attached
     * it stays, even if the setter is later called with null.
     */
    private View.OnClickListener FooterViewClickListener;
    private String strNoMoreData = "";
    private ImageView mIvIcon;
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
     * Takes effect at the next empty onLoadFinish, not right away.
     */
    public void setOnFooterClickListener(OnClickListener listener){
         FooterViewClickListener = listener;
    }

    /**
     * Both shorter constructors chain here, so setupViews runs once on every construction path.
     */
    public TGLoadMoreDefaultFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    public TGLoadMoreDefaultFooterView(Context context) {
        this(context, null);
    }

    public TGLoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setupViews() {
        // The child lookups below need the layout inflated into this view first.
        LayoutInflater.from(getContext()).inflate(R.layout.tg_ptr_loadmore_footer, this);
        mTvEmpty1 = (TextView) findViewById(R.id.load_more_default_footer_empty_1);
        mTvEmpty2 = (TextView) findViewById(R.id.load_more_default_footer_empty_2);
        mIvIcon = (ImageView) findViewById(R.id.iv_empty_icon);
        mTvNoMoreData = (TextView) findViewById(R.id.load_more_default_footer_nomore);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {

        setVisibility(View.VISIBLE);
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mIvIcon.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        // When set, the same custom text appears while loading and when no more data remains.
        if (!TextUtils.isEmpty(strNoMoreData)){
        mTvNoMoreData.setText(strNoMoreData);
        }else {
           mTvNoMoreData.setText(R.string.views_load_more_loading);
        }
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        // While more data is pending the footer is INVISIBLE, which still takes up its space, and
        // the children are left unchanged.
        if (!hasMore) {
            setVisibility(View.VISIBLE);
            // Example: with strEmpty1 "A", strEmpty2 "" and icon id 0, the first text reads "A",
            // the second is cleared and the layout's own icon stays.
            if (empty) {
                mTvEmpty1.setVisibility(View.VISIBLE);
                mTvEmpty2.setVisibility(View.VISIBLE);
                mIvIcon.setVisibility(View.VISIBLE);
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

                // A null listener leaves any listener attached earlier in place.
                if (FooterViewClickListener != null){
                    mTvEmpty2.setOnClickListener(FooterViewClickListener);
                }

            } else {
                mTvEmpty1.setVisibility(View.GONE);
                mTvEmpty2.setVisibility(View.GONE);
                mIvIcon.setVisibility(View.GONE);
                mTvNoMoreData.setVisibility(View.VISIBLE);
                // Non-empty result with no more data: the custom text if set, otherwise the
                // no-more resource.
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
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mIvIcon.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        mTvNoMoreData.setText(R.string.views_load_more_click_to_load_more);
    }

    /**
     * The footer's own visibility is left as it was; only the children switch to the error text.
     */
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mIvIcon.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        mTvNoMoreData.setText(R.string.views_load_more_error);
    }
}

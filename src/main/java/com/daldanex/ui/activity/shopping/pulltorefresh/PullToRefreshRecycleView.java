/*
 * Stacks a header hint, an inner RecyclerView and a footer hint vertically, and handles the pull
 * gesture itself. onInterceptTouchEvent takes over a mostly downward drag only while the list sits
 * at its top, and from then on onTouchEvent stretches the header to follow the finger. Load-more
 * is checked on scrolls toward the end and again when scrolling stops. The flags mRefreshing and
 * mLoading stay set until the caller's complete method clears them, so neither action repeats
 * meanwhile, and load-more never starts during a refresh.
 */
package com.daldanex.ui.activity.shopping.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A RecyclerView with pull-down refresh and load-more. Pulling the list down from its top past the
 * header height and letting go calls onRefresh; scrolling to the last item calls onLoadMore,
 * unless there is no more data. The caller ends each with setReFreshComplete or
 * setloadMoreComplete.
 */
public class PullToRefreshRecycleView extends LinearLayout {

    private final RecyclerView mRecyclerView;
    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * 50dp in pixels, so 100 on a density-2 screen. This is the header height at which letting go
     * refreshes and the height held during a refresh. It is also the footer's fixed height.
     */
    private final int mRefreshHeight;
    /**
     * A drag must move further than this before it counts as a pull.
     */
    private final int mTouchSlop;

    private OnRefreshAndLoadMoreListener mListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mNoMoreData;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Start of the current gesture. onTouchEvent measures the pull from mDownY too, so the header
     * height includes the slop travelled before interception.
     */
    private float mDownX;
    private float mDownY;

    public PullToRefreshRecycleView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = newHint(context);
        mFooter = newHint(context);
        mFooter.setText("正在加载...");
        // The footer stays hidden until a load-more starts.
        mFooter.setVisibility(GONE);
        mRecyclerView = new RecyclerView(context);
        // The header starts at zero height, so it takes no space until it is pulled.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Weight 1 lets the list fill whatever height the header and footer leave.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checks only on scrolls toward the end of the list.
                if (dy > 0) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Also checks once scrolling stops, so an end reached by a fling is caught when
                // the list settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    private static TextView newHint(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        mListener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setReFreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /** With no more data, reaching the end no longer asks for another page. */
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    public void setReFreshComplete() {
        mRefreshing = false;
        // mRefreshing is cleared first, so setHeaderHeight shows the idle pull text as the header
        // collapses.
        setHeaderHeight(0);
    }

    public void setloadMoreComplete() {
        mLoading = false;
        mFooter.setVisibility(GONE);
    }

    private void checkLoadMore() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Each guard must pass. An adapter with no items never triggers load-more, and neither
        // does a list that can still scroll down.
        if (mListener == null || !mLoadMoreEnabled || mNoMoreData || mLoading || mRefreshing
                || adapter == null || adapter.getItemCount() == 0 || mRecyclerView.canScrollVertically(1)) {
            return;
        }
        // Set before calling the listener, so a scroll event during onLoadMore cannot fire it
        // again.
        mLoading = true;
        mFooter.setVisibility(VISIBLE);
        mListener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
        // While refreshing the header shows the refreshing text. Otherwise, with mRefreshHeight
        // 100, a height of 120 shows the release-to-refresh text and a height of 60 the pull-down
        // text.
        if (mRefreshing) {
            mHeader.setText("正在刷新...");
        } else {
            mHeader.setText(height >= mRefreshHeight ? "释放立即刷新" : "下拉刷新");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // With a slop of 16, a drag 20 down and 5 sideways is taken over, provided the
                // list cannot scroll further up, that is, it is at its top.
                if (mRefreshEnabled && !mRefreshing && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)
                        && !mRecyclerView.canScrollVertically(-1)) {
                    // Returning true sends the rest of the gesture to onTouchEvent instead of the
                    // list.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When a down reaches this view, accepting it keeps the gesture here. During a
                // refresh it is refused, so no new pull can begin.
                return mRefreshEnabled && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                // The header grows by half the finger travel, capped at three thresholds. With
                // mRefreshHeight 100, a 250-pixel drag gives 125, a drag past 600 stops at 300,
                // and an upward drag gives 0.
                setHeaderHeight((int) Math.min(Math.max(0, (ev.getY() - mDownY) / 2), mRefreshHeight * 3));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Letting go at or past the threshold holds the header at exactly the threshold
                // and starts the refresh. Without a listener, or short of the threshold, the
                // header collapses.
                if (mHeader.getLayoutParams().height >= mRefreshHeight && mListener != null) {
                    mRefreshing = true;
                    setHeaderHeight(mRefreshHeight);
                    mListener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                // Any other action is consumed too, so the gesture stays with this view.
                return true;
        }
    }
}

/*
 * Each row is inflated from the single mLayoutId, handed with its item to the subclass's convert,
 * and then given click and long-click handlers. Those handlers read the listener fields only when
 * the row is tapped, so a listener set after the rows were bound still receives taps. clear and
 * addAll change the held list and then redraw every row.
 */
package com.daldanex.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list with one item layout. Subclasses fill each row in convert;
 * item clicks and long clicks go to the listeners set here.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    /**
     * This is the caller's list itself, not a copy, so clear and addAll also change the caller's
     * list, and the list must allow changes.
     */
    protected List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * data may be null, in which case getItemCount reports 0; getItem, clear and addAll
     * dereference the list and need a non-null one.
     */
    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = data;
    }

    /** Fills one row from its item. */
    protected abstract <E> void convert(BaseViewHolder holder, E bean, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the layout's params resolve against the
        // RecyclerView while leaving the attaching to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new BaseViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
        // Handlers are set again on every bind, replacing the ones a recycled row had for its
        // earlier item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at tap time instead of using the bound position, so it
                    // stays right after items move without a rebind; it can be NO_POSITION (-1)
                    // while the row is being removed.
                    mOnItemClickListener.onItemClickListener(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClickListener(v, holder.getAdapterPosition());
                    // Returning true consumes the long press so no click follows it; with no
                    // listener, false lets the normal click run.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClickListener(View v, int position);
    }
}

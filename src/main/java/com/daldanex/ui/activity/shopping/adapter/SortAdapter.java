/*
 * Draws an ordered city list as lettered sections and drives a PinnedHeaderListView. Each row
 * shows its city name, plus the letter when it starts a section. getPinnedHeaderState tells the
 * list whether the header is hidden, fully shown or being pushed up by the next section. onScroll
 * asks the list to reposition the header for the first visible row. Sections are found by
 * comparing each row's letter with the row above, so each letter appears once only if the list
 * arrives sorted by pinyin.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.moudle.HomeCityInfo;
import com.daldanex.ui.activity.shopping.tools.PinnedHeaderListView;

import java.util.List;

/**
 * Mall cities sorted by pinyin, grouped under the first letter (non-letters under "#"). The first
 * city of a group shows the letter; the list's pinned header shows the group at the top.
 */
public class SortAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
        AbsListView.OnScrollListener {

    private final Context mContext;
    private List<HomeCityInfo> list;

    public SortAdapter(Context context, List<HomeCityInfo> list) {
        this.mContext = context;
        this.list = list;
    }

    public void updateListView(List<HomeCityInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private String getLetter(int position) {
        String pinyin = list.get(position).pinyin;
        // "beijing" gives "B". A null or empty pinyin gives "#".
        String first = pinyin == null || pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
        // "3d" gives "3", which fails [A-Z] and becomes "#".
        return first.matches("[A-Z]") ? first : "#";
    }

    private boolean isFirstOfSection(int position) {
        // Position 0 always starts a section. A B city after an A city returns true; a second B
        // city after the first returns false.
        return position == 0 || !getLetter(position).equals(getLetter(position - 1));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.open_city_adapter_item, parent, false);
        }
        TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_city_name);
        tvLetter.setText(getLetter(position));
        // Set both ways because rows are recycled. A row that once started a section would
        // otherwise keep showing its letter.
        tvLetter.setVisibility(isFirstOfSection(position) ? View.VISIBLE : View.GONE);
        tvName.setText(list.get(position).name);
        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Positions outside the list, such as negative ones, hide the header.
        if (position < 0 || position >= list.size()) {
            return PINNED_HEADER_GONE;
        }
        // When the next row starts a new section, the header is pushed up. For example, if the
        // first visible row is the last A city and the next is a B city, this returns PUSHED_UP;
        // otherwise the header stays fully visible.
        if (position + 1 < list.size() && isFirstOfSection(position + 1)) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        // Only a TextView header gets the letter; any other header view is left as it is.
        if (header instanceof TextView) {
            ((TextView) header).setText(getLetter(position));
        }
    }

    /**
     * Left empty; only scroll positions matter here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Takes effect only when this adapter is registered as the list's OnScrollListener, since
        // it passes the first visible row on to the list.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }
}

/*
 * Backs an address suggestion list of Baidu PoiInfo entries that can be narrowed by typed text.
 * mList is what the list shows, and mUnfilteredData is the full set each filter pass searches.
 * That full set is taken from mList on the first pass unless it was set earlier through
 * setmUnfilteredData or updatedata. ArrayFilter builds the matches in performFiltering, which the
 * Android Filter runs off the UI thread, and publishResults swaps them into mList. Rows show name
 * and address, with a distinct color and icon for the entry named 当前位置.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.daldanex.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestAddressAdapter extends BaseAdapter implements Filterable {
	private List<PoiInfo> mList;
	private ArrayList<PoiInfo> mUnfilteredData;
	private Context context;
	private ArrayFilter mFilter;

	public List<PoiInfo> getmList() {
		return mList;
	}

	public void setmList(List<PoiInfo> mList) {
		this.mList = mList;
	}

	public ArrayList<PoiInfo> getmUnfilteredData() {
		return mUnfilteredData;
	}

	public void setmUnfilteredData(ArrayList<PoiInfo> mUnfilteredData) {
		this.mUnfilteredData = mUnfilteredData;
	}

	public SuggestAddressAdapter(Context context, List<PoiInfo> mList) {
		this.mList = mList;
		this.context = context;
	}

	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the set that later filter passes search; mList and the shown rows stay as they
	 * are until the next filter runs.
	 */
	public void updatedata(ArrayList<PoiInfo> mUnfilteredData) {
		this.mUnfilteredData = mUnfilteredData;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder = null;
		if (convertView == null) {
			v = View.inflate(context, R.layout.item_suggestaddress, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) v.findViewById(R.id.item_image);
			holder.tv_address = (TextView) v.findViewById(R.id.item_text);
			holder.iv_address_icon = (ImageView) v.findViewById(R.id.iv_address_icon);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		PoiInfo poiInfo = mList.get(position);
		// Matched by exact name; only that entry gets the blue title color and the current
		// position icon, while all others get black and the suggestion icon, which also resets
		// reused rows.
		if (poiInfo.name.equals("当前位置")) {
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.blue_title));
			holder.iv_address_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.current_position_icon));
		} else {
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
			holder.iv_address_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.suggestaddress_icon));
		}
		holder.tv_name.setText(poiInfo.name);
		holder.tv_address.setText(poiInfo.address);
		return v;
	}

	public Filter getFilter() {
		// 接下来的Filter类实现实现功能
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// The first pass copies the current mList, so later passes search that copy even after
			// publishResults has narrowed mList.
			if (mUnfilteredData == null) {
				mUnfilteredData = new ArrayList<PoiInfo>(mList);
			}
			if (prefix == null || prefix.length() == 0) {
				// An empty or null constraint returns the full list object itself, not a copy.
				ArrayList<PoiInfo> list = mUnfilteredData;
				results.values = list;
				results.count = list.size();
			} else {
				// The constraint, names and addresses are lower-cased and matched with contains,
				// so a match can fall anywhere in the text, not only at the start.
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<PoiInfo> unfilteredValues = mUnfilteredData;
				int count = unfilteredValues.size();
				ArrayList<PoiInfo> newValues = new ArrayList<PoiInfo>(count);
				for (int i = 0; i < count; i++) {
					PoiInfo pc = unfilteredValues.get(i);
					if (pc != null) {
						// Entries without a name are skipped, as are null entries through the
						// check above.
						if (pc.name == null) {
							continue;
						}
						if (pc.name.toLowerCase().contains(prefixString) || pc.address.toLowerCase().contains(prefixString)) {
							// Dedup uses PoiInfo.equals, so an entry equal to one already kept is
							// added once.
							if (!newValues.contains(pc)) {
								newValues.add(pc);
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		// 过滤结果
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Both branches of performFiltering store an ArrayList<PoiInfo>, which this cast
			// expects.
			mList = (List<PoiInfo>) results.values;
			// With no matches the list is invalidated instead of refreshed; mList is then the
			// empty result, so getCount returns 0.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_address;
		public ImageView iv_address_icon;
	}
}

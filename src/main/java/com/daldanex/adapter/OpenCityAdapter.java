package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.bean.OpenCityModel;

import java.util.List;

/**
 * Open cities sorted by their sort letter; the first city of each letter shows the letter, and
 * getPositionForSection finds that city for the SideBar.
 */
public class OpenCityAdapter extends Common2Adapter<OpenCityModel> {

    public OpenCityAdapter(Context context, List<OpenCityModel> datas) {
        super(context, datas);
    }

    private char getSection(int position) {
        String letters = mDatas.get(position).getSortLetters();
        return letters == null || letters.isEmpty() ? '#' : letters.charAt(0);
    }

    /** Position of the first city whose sort letter is section, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (getSection(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.open_city_adapter_item, parent, false);
        }
        TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_city_name);
        tvLetter.setText(String.valueOf(getSection(position)));
        tvLetter.setVisibility(position == 0 || getSection(position) != getSection(position - 1)
                ? View.VISIBLE : View.GONE);
        tvName.setText(mDatas.get(position).getName());
        return convertView;
    }
}

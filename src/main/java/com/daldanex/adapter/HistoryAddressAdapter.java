/*
 * Fills a list of saved addresses, showing each entry's name and phone and one address line built
 * from the area and addr fields.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.Address;

import java.util.List;

public class HistoryAddressAdapter extends Common2Adapter<Address> {

    public static final String TAG = "AddressManageAdapter";
    private List<Address> mBeans;

    public HistoryAddressAdapter(Context context, List<Address> mDatas) {
        super(context, mDatas);
        this.mBeans = mDatas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs at error level on every bind, including the full toString of the address.
        LogUtils.e("HistoryAddressAdapter getView");
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater
                    .inflate(R.layout.view_item_history_address, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Address address = mDatas.get(position);
        LogUtils.e(TAG+address.toString());
        holder.tv_name.setText(address.name);
        holder.tv_phone.setText(address.phone);
        // The area alone is set first and is replaced below only when addr is non-empty, so a null
        // or empty addr leaves just the area.
        holder.tv_address.setText(address.area);
        String address_str = address.addr;
        if(address_str != null && address_str.length() > 0){
            // Every '|' in addr is removed before joining. For example, area "A" with addr "1|B"
            // displays as "A 1B".
            if(address_str.contains("|")){
                address_str = address_str.replace("|", "");
                holder.tv_address.setText(address.area + " "+address_str);
            }else{
                holder.tv_address.setText(address.area + " "+address.addr);
            }
        }
        return convertView;
    }

    public final class ViewHolder{
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_phone)
        private TextView tv_phone;
        @ViewInject(R.id.tv_address)
        private TextView tv_address;
    }
}

/*
 * Fills one translate_detail_item row per RewardDetail, keeping the injected views in a holder on
 * the row's tag so recycled rows skip the lookup.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.RewardDetail;
import com.daldanex.utils.Utils;

import java.util.List;

/**
 * Reward records in the same rows as TranslateDetailAdapter: type name, title, signed amount and
 * time.
 */
public class RewardDetailAdapter extends Common2Adapter<RewardDetail> {

    public RewardDetailAdapter(Context context, List<RewardDetail> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row is inflated and injected; a recycled convertView already carries its
        // holder. Each bind below overwrites all four texts, so no values from an earlier record
        // remain.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.translate_detail_item, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RewardDetail bean = mDatas.get(position);
        viewHolder.tv_account_status.setText(bean.type_name);
        viewHolder.tv_account_cash.setText(bean.title);
        // A null symbol becomes an empty prefix, so the amount shows unsigned instead of with the
        // text null; the amount itself goes through Utils.fen2yuan before display.
        viewHolder.tv_account_cash_count.setText((bean.symbol == null ? "" : bean.symbol) + Utils.fen2yuan(bean.amount));
        viewHolder.tv_account_date.setText(bean.time);
        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.tv_account_status)
        private TextView tv_account_status;
        @ViewInject(R.id.tv_account_cash)
        private TextView tv_account_cash;
        @ViewInject(R.id.tv_account_cash_count)
        private TextView tv_account_cash_count;
        @ViewInject(R.id.tv_account_date)
        private TextView tv_account_date;
    }
}

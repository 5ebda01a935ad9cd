/*
 * Renders each TranslateDetail as one row of a list: the row's text views are found once by xUtils
 * annotation injection, cached on the view's tag, and then filled with type name, title, signed
 * amount and time.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.TranslateDetail;
import com.daldanex.utils.Utils;

import java.util.List;

public class TranslateDetailAdapter extends Common2Adapter<TranslateDetail> {

    public TranslateDetailAdapter(Context context, List<TranslateDetail> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder is built and stored as the tag. Otherwise the holder cached on the recycled view
        // is used again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.translate_detail_item, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TranslateDetail bean = mDatas.get(position);
        try {
            // a non-numeric type skips filling the row
            Integer.valueOf(bean.type);
            // Reached only when type parses as an int. A null type also throws, and the row
            // is then left blank.
            viewHolder.tv_account_status.setText(bean.type_name);
            String op = bean.symbol;
            viewHolder.tv_account_cash.setText(bean.title);
            // The symbol text goes straight in front of the amount as formatted by Utils.fen2yuan,
            // with no space between them.
            viewHolder.tv_account_cash_count.setText(op + Utils.fen2yuan(bean.amount));
            viewHolder.tv_account_date.setText(bean.time);
        } catch (Exception e) {
            // Every field must be cleared because convertView may be a recycled row that still
            // shows an earlier item's text.
            viewHolder.tv_account_status.setText("");
            viewHolder.tv_account_cash.setText("");
            viewHolder.tv_account_cash_count.setText("");
            viewHolder.tv_account_date.setText("");
        }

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

/*
 * Lists people linked through invitations, one row per InviteRelationDetail, with avatar,
 * nickname, phone and a reward line. The reward line is built as HTML so that part of it can be
 * coloured, and its text depends on reward_status.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.InviteRelationDetail;
import com.daldanex.utils.ImageLoaderUtils;

import java.util.List;

public class InviteRelationDetailAdapter extends Common2Adapter<InviteRelationDetail> {

    public InviteRelationDetailAdapter(Context context, List<InviteRelationDetail> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.invite_relation_item, null);

            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InviteRelationDetail detail = mDatas.get(position);

        // All binding sits inside a catch-all. If an exception is thrown part-way, the remaining
        // fields of this row keep what the recycled view last showed.
        try {
            ImageLoaderUtils.displayImage(detail.avator, holder.iv_avatar, R.drawable.default_user_icon);
            holder.tv_nick.setText(detail.nick);
            holder.tv_phone.setText(detail.phone);

            // Status 2 shows a fixed coloured reminder instead of an amount; every other status
            // shows the reward amount.
            if (detail.reward_status == 2) {
                holder.tv_reward_info.setText(Html.fromHtml("<font color='#FB6267'>提醒充值</font>"));
            } else {
                // reward_amount is divided by 100 before being placed inside the coloured font
                // tags, so the stored value is in hundredths of the displayed unit.
                holder.tv_reward_info.setText(Html.fromHtml("己获得<font color='#FB6267'>"
                        + detail.reward_amount / 100 + "</font>元"));
            }

        } catch (Exception e) {

        }

        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.iv_avatar)
        private ImageView iv_avatar;
        @ViewInject(R.id.tv_nick)
        private TextView tv_nick;
        @ViewInject(R.id.tv_phone)
        private TextView tv_phone;
        @ViewInject(R.id.tv_reward_info)
        private TextView tv_reward_info;
    }

}

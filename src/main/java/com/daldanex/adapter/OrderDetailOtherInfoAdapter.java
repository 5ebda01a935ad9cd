/*
 * Lists an order's extra details as header and body rows, rendering bodies as HTML. Rows flagged
 * as phone numbers get special handling. A masked number is unpacked into plain "name(number)"
 * text. An unmasked one becomes clickable and opens the hosting activity's call dialog with that
 * number.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.OrderOtherInfoBean;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;

import java.util.List;

public class OrderDetailOtherInfoAdapter extends Common2Adapter<OrderOtherInfoBean> {

    public OrderDetailOtherInfoAdapter(Context context, List<OrderOtherInfoBean> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_view_orderdetail_other_info, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderOtherInfoBean orderOtherInfo = mDatas.get(position);
        holder.tv_item_header.setText(orderOtherInfo.header);
        if (!orderOtherInfo.isPhone) {
            holder.tv_item_body.setText(Html.fromHtml(orderOtherInfo.body));
            // Clearing the listener stops a recycled phone row's click action from carrying over
            // to an ordinary row.
            holder.tv_item_body.setOnClickListener(null);
        } else {
            /**
             * 隐私保护的字符串中含有特殊字符***,
             * 采取将真实手机号抠出来的方式
             */
            String s = orderOtherInfo.body;
            if (s.contains("***")) {
                // The number is the text between the first ">" and the first "</font>", and the
                // name is everything before the first "(". For "A(<font>1***2</font>)" this gives
                // "A" and "1***2", shown as "A(1***2)".
                String phone = s.substring(s.indexOf(">") + 1, s.indexOf("</font>"));
                String realname = s.substring(0, s.indexOf("("));
                holder.tv_item_body.setText(realname + "(" + phone + ")");
            } else {
                holder.tv_item_body.setText(Html.fromHtml(orderOtherInfo.body));
            }
            // Both masked and unmasked bodies get this listener, but it only acts on unmasked
            // numbers.
            holder.tv_item_body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The adapter's context must be a MyOrderDetailActivity; any other context
                    // makes this cast throw ClassCastException on click.
                    MyOrderDetailActivity activity = (MyOrderDetailActivity) mContext;
                    String s = orderOtherInfo.body;
                    if (!s.contains("***")) {

                        // The dialog is shown before its phone text is set, using the same ">" to
                        // "</font>" extraction as the masked case.
                        if (activity.mDlgCall != null) {
                            activity.mDlgCall.show();
                            activity.mDlgCall.setPhoneText(s.substring(s.indexOf(">") + 1, s.indexOf("</font>")));
                        }
                    }
                }
            });
        }
        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.tv_item_header)
        private TextView tv_item_header;
        @ViewInject(R.id.tv_item_body)
        private TextView tv_item_body;
    }
}

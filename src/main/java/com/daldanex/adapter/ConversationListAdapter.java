package com.daldanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;

import java.util.Date;
import java.util.List;

/**
 * Lists chat conversations. Each row uses the last message's "type" attribute to choose the icon
 * and title.
 */
public class ConversationListAdapter extends ArrayAdapter<EMConversation> {

    private List<EMConversation> conversationList;
    private LayoutInflater inflate;
    private Context mcontext;

    public ConversationListAdapter(Context context, List<EMConversation> objects) {

        super(context, 0, objects);
        conversationList = objects;
        inflate = LayoutInflater.from(context);
        mcontext = context;
    }

    @Override
    public int getCount() {
        return conversationList.size();
    }

    @Override
    public EMConversation getItem(int index) {
        // Returns null for an index past the end. getView does not check for null, so it relies on
        // positions staying below getCount().
        return index < conversationList.size() ? conversationList.get(index)
                : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.tg_msglist_item, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EMConversation conversation = getItem(position);
        conversation.conversationId();

        // A missing "type" attribute reads as 0. Each conversation must have a last message, or
        // this call throws.
        int intType = conversation.getLastMessage().getIntAttribute("type",0);
        LogUtils.e("---type->" + intType);
        // Types 1, 2 and 10 show as system messages and 9 as order notices. Any other type keeps
        // the icon and title of the recycled row.
        if (intType == 2 || intType == 1 || intType == 10) {
            holder.dt_notice_user_photo.setImageResource(R.drawable.tg_msg_system);
            holder.dt_notice_name.setText("系统消息");
        } else if (intType == 9) {
            holder.dt_notice_user_photo.setImageResource(R.drawable.tg_msg_order);
            holder.dt_notice_name.setText("订单通知");
        }
        LogUtils.e("---UnreadMsgCount->" + conversation.getUnreadMsgCount());
        if (conversation.getUnreadMsgCount() != 0) {
            holder.img_unreadLabel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, so the row layout does not shift when the unread
            // state changes.
            holder.img_unreadLabel.setVisibility(View.INVISIBLE);
        }
        // 显示会话的最后一条消息内容
        EMTextMessageBody txtBody = (EMTextMessageBody) conversation.getLastMessage().getBody();

        holder.dt_notice_content.setText(""+ txtBody.getMessage());

        holder.dt_notice_time.setText(DateUtils.getTimestampString(new Date(conversation.getLastMessage().getMsgTime())));
        return convertView;
    }


    public final class ViewHolder {

        @ViewInject(R.id.img_unreadLabel)
        private ImageView img_unreadLabel;

        @ViewInject(R.id.dt_notice_user_photo)
        private ImageView dt_notice_user_photo;

        @ViewInject(R.id.dt_notice_name)
        private TextView dt_notice_name;

        @ViewInject(R.id.dt_notice_content)
        private TextView dt_notice_content;

        @ViewInject(R.id.dt_notice_time)
        private TextView dt_notice_time;

    }
}

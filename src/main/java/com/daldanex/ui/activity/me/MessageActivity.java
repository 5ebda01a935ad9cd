/*
 * Shows the current user's chat conversations from the Hyphenate SDK, newest first, and posts a
 * system notification when a new message arrives. onCreate injects the views and calls initData,
 * which logs in with credentials kept in preferences; on success it builds the adapter on the UI
 * thread. loadConversationList is the single source of rows. refresh (run from onResume) and
 * NewMsgReceiver rebuild the shared mConversationList in place from it so the adapter sees the
 * change. Tapping a row stores that conversation in a static field, marks it read and opens
 * MsgDetailActivity.
 */
package com.daldanex.ui.activity.me;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.ConversationListAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.ui.activity.order.MsgDetailActivity;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity {

    /**
     * Set in onCreate before initData runs, because initData, the receiver and sendNotification
     * all read it.
     */
    private Context mContext;
    @ViewInject(R.id.pull_refresh_list)
    private ListView pull_refresh_list;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.ll_no_message)
    private LinearLayout ll_no_message;

    private ConversationListAdapter mConversationListAdapter;

    /**
     * The adapter holds this same list object, so refresh and the receiver clear and refill it
     * rather than replace it. The login success path instead assigns a new list and binds a new
     * adapter to it.
     */
    protected List<EMConversation> mConversationList = new ArrayList<>();
    /**
     * Holds the conversation tapped most recently; being static and public, it stays set after
     * this activity finishes.
     */
    public static EMConversation conversation;
    /**
     * Used as both the PendingIntent request code and the notification id, so each new
     * notification replaces the previous one instead of stacking.
     */
    protected static int notifyID = 341; // start notification id
    /**
     * Created lazily on the first sendNotification call.
     */
    protected NotificationManager notificationManager = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mContext = this;
        ViewUtils.inject(this);
        tv_title_center.setText("消息");
        tv_title_center.setVisibility(View.VISIBLE);
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after view injection so the success callback can touch the list and empty views;
        // rows only appear once login succeeds.
        initData();
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                conversation = mConversationListAdapter.getItem(position);
                // Marking read before the adapter refresh at the end of this handler lets the
                // unread state redraw when the user returns.
                conversation.markAllMessagesAsRead();
                Intent intent = new Intent(mContext, MsgDetailActivity.class);
                try {
                    // The detail screen gets the last message's "type" attribute; if it cannot be
                    // read, the exception is printed and the screen opens without that extra.
                    int type = conversation.getLastMessage().getIntAttribute("type");
                    intent.putExtra("type", type);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                mConversationListAdapter.notifyDataSetChanged();

            }
        });

    }


    public void initData() {
        // With no stored username, or an empty one, no login is attempted and no adapter is ever
        // created, so refresh stays a no-op.
        String username_success = PreferencesUtils.getString(mContext, "gcm_username");
        String password_success = PreferencesUtils.getString(mContext, "gcm_password");
        if (username_success != null && username_success.length() > 0) {
            ToastUtils.showLoadingDialog(mContext);
            // The SDK calls back off the UI thread, hence both outcomes hop through runOnUiThread
            // before touching dialogs or views.
            EMClient.getInstance().login(username_success, password_success, new EMCallBack() {

                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.cancelLoadingDialog();
                            EMClient.getInstance().chatManager().loadAllConversations();//加载会话对象, 只有会话对象有所有的消息
                            mConversationList = loadConversationList();
                            mConversationListAdapter = new ConversationListAdapter(mContext, mConversationList);
                            pull_refresh_list.setAdapter(mConversationListAdapter);
                            // An empty result hides the list and shows ll_no_message instead; the
                            // same toggle is repeated in refresh and the receiver.
                            if (mConversationList.size() == 0) {
                                pull_refresh_list.setVisibility(View.GONE);
                                ll_no_message.setVisibility(View.VISIBLE);
                            } else {
                                pull_refresh_list.setVisibility(View.VISIBLE);
                                ll_no_message.setVisibility(View.GONE);
                            }
                        }
                    });
                    Log.e("main", "登陆聊天服务器成功！");
                }

                @Override
                public void onProgress(int progress, String status) {
                    LogUtils.e("progress" + progress + "status" + status);
                }

                @Override
                public void onError(int code, String message) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, "连接服务器失败,请检查网络或稍候再试");
                        }
                    });
                    Log.e("main", "登陆聊天服务器失败！");
                }
            });
        }

    }

    @Override
    public void onResume() {

        // Does nothing until the first successful login has created the adapter, so on first
        // launch only initData fills the screen.
        refresh();
        super.onResume();
    }

    /**
     * 获取所有会话
     */
    public static List<EMConversation> loadConversationList() {
        // 获取所有会话
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        // 过滤掉messages size为0的conversation
        /**
         * 保证Conversation在Sort过程中最后一条消息的时间不变
         */
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Iterating under the map's own lock keeps the loop consistent against other threads that
        // also lock it while changing the map.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    conversation.getAllMessages();
                    // Only conversations with at least one message are kept, each paired with its
                    // last message time, e.g. times 100, 300, 200 become rows ordered 300, 200,
                    // 100.
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        try {
            // If sorting throws, the exception is printed and the rows keep the map's iteration
            // order.
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    public static void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                // Returns 1 when con2 is newer, so newer times sort first: (100, A) against (300,
                // B) gives 1 and B comes before A; equal times return 0 and keep their relative
                // order.
                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * 接收广播
     */
    public class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops an ordered broadcast from reaching lower-priority receivers.
            this.abortBroadcast();
            String mMessageId = intent.getStringExtra("msgid");
            intent.getStringExtra("from");
            // The message is looked up by the "msgid" extra only to get the notification text
            // below.
            EMMessage message = EMClient.getInstance().chatManager().getMessage(mMessageId);
            // With an adapter in place the rows are reloaded only when the list already holds
            // some; without one, rows are appended and a new adapter is bound using the receiver's
            // context.
            if (mConversationListAdapter != null) {
                if (mConversationList != null && mConversationList.size() > 0) {
                    mConversationList.clear();
                    mConversationList.addAll(loadConversationList());
                    mConversationListAdapter.notifyDataSetChanged();
                }

            } else {
                mConversationList.addAll(loadConversationList());
                mConversationListAdapter = new ConversationListAdapter(context, mConversationList);
                pull_refresh_list.setAdapter(mConversationListAdapter);
            }
            if (mConversationList.size() == 0) {
                pull_refresh_list.setVisibility(View.GONE);
                ll_no_message.setVisibility(View.VISIBLE);
            } else {
                pull_refresh_list.setVisibility(View.VISIBLE);
                ll_no_message.setVisibility(View.GONE);
            }
            // This tells receivers of the "com.daldanex.broadcast.main" action that the message set
            // changed.
            Intent intent_broad = new Intent();
            intent_broad.setAction("com.daldanex.broadcast.main");
            context.sendBroadcast(intent_broad);
            // The body is cast to a text body, and its text becomes both the ticker and the
            // content of the notification.
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            sendNotification(txtBody.getMessage(), true);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws when the activity becomes visible again, so read state changed in the detail
        // screen shows.
        if (mConversationListAdapter != null) {
            mConversationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a notification titled with the app label, with the default notification sound, that
     * cancels itself on tap and opens the app's launch activity. Any exception is printed and no
     * notification is posted.
     */
    public void sendNotification(String in, boolean isForeground) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String notifyText = in;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            String appname = (String) packageManager.getApplicationLabel(mContext.getApplicationInfo());
            String contentTitle = appname;
            String packageName = mContext.getApplicationInfo().packageName;

            Uri defaultSoundUrlUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    mContext).setSmallIcon(mContext.getApplicationInfo().icon).setSound(defaultSoundUrlUri)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true);

            Intent msgIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);

            // FLAG_UPDATE_CURRENT reuses the PendingIntent registered under the same request code
            // and replaces its extras with those of msgIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle(contentTitle);
            mBuilder.setTicker(notifyText);
            mBuilder.setContentText(notifyText);
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            notificationManager.notify(notifyID, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an existing adapter; clearing and refilling the same list keeps the adapter's
     * reference valid before notifyDataSetChanged.
     */
    public void refresh() {
        if (mConversationListAdapter != null && mConversationList != null) {
            mConversationList.clear();
            mConversationList.addAll(loadConversationList());
            mConversationListAdapter.notifyDataSetChanged();
            if (mConversationList.size() == 0) {
                pull_refresh_list.setVisibility(View.GONE);
                ll_no_message.setVisibility(View.VISIBLE);
            } else {
                pull_refresh_list.setVisibility(View.VISIBLE);
                ll_no_message.setVisibility(View.GONE);
            }
        }
    }

}

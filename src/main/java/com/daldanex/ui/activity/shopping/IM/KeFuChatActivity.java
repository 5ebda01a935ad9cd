/*
 * Runs a chat with the customer-service account as a screen. onCreate reads the account id
 * (imNumber), the title and the optional product bundle from the intent and binds the views.
 * Between onResume and onPause a message listener is registered. It redraws the screen, on the UI
 * thread, when a batch of incoming messages has one for imNumber. Sending goes through EMClient
 * and also redraws. Each redraw in showMessages rebuilds the whole list from the stored
 * conversation. The static instance points at the screen that is open.
 */
package com.daldanex.ui.activity.shopping.IM;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The chat with the customer-service account that KeFuLoginActivity opens through IntentBuilder:
 * the conversation's messages, typed messages sent to the account, incoming ones shown as they
 * arrive. The product the chat began from (the "bundle" extra) is shown on top and can be sent.
 */
public class KeFuChatActivity extends DemoBaseActivity implements View.OnClickListener {

    /** The open chat screen, or null; MainActivity closes it when the chat connection is lost. */
    public static KeFuChatActivity instance;

    /**
     * The service account's id, used both as the recipient of sent messages and as the key for
     * looking up the conversation.
     */
    private String imNumber;
    private Bundle shopBundle;
    private ScrollView scrollMessages;
    private LinearLayout layoutMessages;
    private EditText etMessage;
    /**
     * Used only from messageView on the UI thread, so one formatter instance is shared without
     * locking.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    private final ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(List<Message> messages) {
            // One redraw is enough for the whole batch because showMessages redraws the full
            // conversation, so the loop returns at the first match.
            for (Message message : messages) {
                if (imNumber != null && imNumber.equals(message.conversationId())) {
                    // The views may only be touched on the UI thread; runOnUiThread posts the work
                    // there, or runs it at once when already on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessages();
                        }
                    });
                    return;
                }
            }
        }

        @Override
        public void onCmdMessage(List<Message> messages) {
        }

        @Override
        public void onMessageStatusUpdate() {
        }

        @Override
        public void onMessageSent() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu_chat);
        instance = this;
        imNumber = getIntent().getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER);
        shopBundle = getIntent().getBundleExtra(IntentBuilder.EXTRA_BUNDLE);

        TextView tvTitle = (TextView) findViewById(R.id.tv_kefu_title);
        String title = getIntent().getStringExtra(IntentBuilder.EXTRA_TITLE_NAME);
        // A missing or empty title falls back to the default "在线客服".
        tvTitle.setText(CommonUtil.isEmpty(title) ? "在线客服" : title);
        scrollMessages = (ScrollView) findViewById(R.id.sv_kefu_messages);
        layoutMessages = (LinearLayout) findViewById(R.id.ll_kefu_messages);
        etMessage = (EditText) findViewById(R.id.et_kefu_message);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.tv_kefu_send).setOnClickListener(this);

        View layoutShop = findViewById(R.id.ll_kefu_shop);
        // The product card and its send button are wired only when a product name exists. This is
        // why the tv_kefu_send_shop case in onClick can read shopBundle without a null check.
        if (shopBundle != null && !CommonUtil.isEmpty(shopBundle.getString("shopName"))) {
            ((TextView) findViewById(R.id.tv_kefu_shop_name)).setText(shopBundle.getString("shopName"));
            ((TextView) findViewById(R.id.tv_kefu_shop_price)).setText(shopBundle.getString("shopPrice"));
            ImageView imgShop = (ImageView) findViewById(R.id.iv_kefu_shop);
            // The picture is optional; without a URL the image view keeps whatever its layout
            // gives it.
            if (!CommonUtil.isEmpty(shopBundle.getString("shopUrl"))) {
                CommonUtil.displayImgByPicasso(this, shopBundle.getString("shopUrl"), imgShop, false);
            }
            findViewById(R.id.tv_kefu_send_shop).setOnClickListener(this);
            layoutShop.setVisibility(View.VISIBLE);
        } else {
            layoutShop.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is live only while the screen is in front. The redraw here picks up
        // messages that arrived while it was paused.
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
        showMessages();
    }

    @Override
    protected void onPause() {
        ChatClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this screen, so a newer chat screen that
        // has already replaced it keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_kefu_send:
                String text = etMessage.getText().toString();
                // Empty input only shows a toast, and the field is left as it is.
                if (CommonUtil.isEmpty(text)) {
                    CommonUtil.toast("请输入内容", this);
                } else if (send(text)) {
                    etMessage.setText("");
                }
                break;
            case R.id.tv_kefu_send_shop:
                // The product is sent as one text message of three lines (name, price, detail
                // link). The result is ignored because there is no input to clear.
                send(shopBundle.getString("shopName") + "\n" + shopBundle.getString("shopPrice")
                        + "\n" + shopBundle.getString("shopDetailUrl"));
                break;
            default:
                break;
        }
    }

    /** Sends a text message to the service account; false when the chat login is gone. */
    private boolean send(String text) {
        try {
            // Only IllegalStateException is caught. On it nothing is redrawn and the caller keeps
            // the text.
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, imNumber));
        } catch (IllegalStateException e) {
            CommonUtil.toast("发送失败，请重新联系客服", this);
            return false;
        }
        // Redrawn right away so the sent message appears without waiting for any listener event.
        showMessages();
        return true;
    }

    /** Shows the whole conversation, oldest first, marks it read and scrolls to the newest. */
    private void showMessages() {
        // Every redraw throws away all rows and rebuilds them, so the cost grows with the length
        // of the conversation.
        layoutMessages.removeAllViews();
        EMConversation conversation;
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        // The lookup is made while holding the map's lock, as a guard against changes from other
        // threads.
        synchronized (conversations) {
            conversation = conversations.get(imNumber);
        }
        // With no conversation yet, the list simply stays empty.
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            for (EMMessage message : conversation.getAllMessages()) {
                layoutMessages.addView(messageView(message));
            }
        }
        // The scroll is posted so it runs after the new rows are laid out; scrolling at once would
        // use the old content height.
        scrollMessages.post(new Runnable() {
            @Override
            public void run() {
                scrollMessages.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /** One message: time and sender above a bubble, sent ones on the right. */
    private View messageView(EMMessage message) {
        // The direction chooses the alignment, the label ("我" or "客服") and the bubble colour.
        boolean sent = message.direct() == Message.Direct.SEND;
        int pad = CommonUtil.dp2px(this, 8);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
        row.setPadding(pad, pad, pad, 0);

        TextView tvInfo = new TextView(this);
        tvInfo.setTextSize(12);
        tvInfo.setTextColor(Color.parseColor("#999999"));
        tvInfo.setText((sent ? "我" : "客服") + "  " + timeFormat.format(new Date(message.getMsgTime())));
        row.addView(tvInfo);

        TextView tvBody = new TextView(this);
        tvBody.setTextSize(15);
        tvBody.setTextColor(Color.parseColor("#333333"));
        tvBody.setBackgroundColor(Color.parseColor(sent ? "#9EEA6A" : "#FFFFFF"));
        tvBody.setPadding(pad, pad, pad, pad);
        // Text messages show their text; any other body shows its String.valueOf form.
        tvBody.setText(message.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) message.getBody()).getMessage() : String.valueOf(message.getBody()));
        row.addView(tvBody);
        return row;
    }
}

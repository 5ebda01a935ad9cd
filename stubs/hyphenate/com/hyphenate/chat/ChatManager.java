// Stand-in for the Hyphenate help desk's ChatManager; written from the app's calls.
// Works on the same in-memory conversations as EMChatManager; its listeners hear of messages
// that EMChatManager delivers or sends.
package com.hyphenate.chat;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {

    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onCmdMessage(List<Message> messages);

        void onMessageStatusUpdate();

        void onMessageSent();
    }

    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    ChatManager() {
    }

    public void addMessageListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** Unread messages over all of the signed-in user's conversations. */
    public int getUnreadMsgsCount() {
        int count = 0;
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    /** The signed-in user's conversation with id (empty when nothing was exchanged yet). */
    public Conversation getConversation(String id) {
        return EMClient.getInstance().chatManager().conversation(id);
    }

    void notifyReceived(Message message) {
        List<Message> messages = Collections.singletonList(message);
        for (MessageListener listener : listeners) {
            listener.onMessage(messages);
        }
    }

    void notifySent() {
        for (MessageListener listener : listeners) {
            listener.onMessageSent();
        }
    }
}

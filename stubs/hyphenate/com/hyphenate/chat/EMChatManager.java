// Stand-in for Hyphenate's EMChatManager; written from the app's calls.
// Keeps each user's conversations in memory (nothing is sent over a network).
// Test/run entry point: deliverIncomingMessage(EMMessage) hands in a message the way the chat
// service would deliver it: it is stored, unread, in its recipient's conversation with the sender,
// and, when the recipient is the signed-in user, passed to the message listeners registered
// through ChatClient.getInstance().chatManager().
package com.hyphenate.chat;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, Map<String, EMConversation>> conversationsByUser =
            new HashMap<String, Map<String, EMConversation>>();

    EMChatManager() {
    }

    /** Everything is already in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /**
     * The signed-in user's conversations by id (empty when nobody is signed in). The map is the
     * live one; changes to it are made while holding its lock.
     */
    public Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return Collections.emptyMap();
        }
        return conversationsOf(user);
    }

    /** A message of the signed-in user's conversations, or null. */
    public EMMessage getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        Map<String, EMConversation> conversations = getAllConversations();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                EMMessage message = conversation.getMessage(msgId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    /** Sends a message from the signed-in user: it goes, read, into the conversation with its recipient. */
    public void sendMessage(EMMessage message) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("not logged in");
        }
        message.setFrom(user);
        message.setDirection(Message.Direct.SEND);
        message.setUnread(false);
        conversation(user, message.getTo()).appendMessage(message);
        ChatClient.getInstance().chatManager().notifySent();
    }

    /**
     * Delivers an incoming message as the service would. Its sender (from) must be set; its
     * recipient (to) defaults to the signed-in user.
     */
    public void deliverIncomingMessage(EMMessage message) {
        String recipient = message.getTo() != null ? message.getTo() : EMClient.getInstance().getCurrentUser();
        if (recipient == null) {
            throw new IllegalStateException("no recipient: set the message's to, or log in first");
        }
        if (message.getFrom() == null) {
            throw new IllegalArgumentException("an incoming message needs a sender (from)");
        }
        message.setTo(recipient);
        message.setDirection(Message.Direct.RECEIVE);
        message.setUnread(true);
        conversation(recipient, message.getFrom()).appendMessage(message);
        if (recipient.equals(EMClient.getInstance().getCurrentUser())) {
            ChatClient.getInstance().chatManager().notifyReceived(message);
        }
    }

    /**
     * The signed-in user's conversation with id; when there is none yet, a new empty one that is
     * not stored (a conversation is stored with its first message).
     */
    EMConversation conversation(String id) {
        Map<String, EMConversation> conversations = getAllConversations();
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            return conversation != null ? conversation : new EMConversation(id);
        }
    }

    private EMConversation conversation(String user, String id) {
        Map<String, EMConversation> conversations = conversationsOf(user);
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new EMConversation(id);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    private synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }
}

// Stand-in for Hyphenate's EMMessage; written from the app's calls.
// The state lives in Message (the help desk's name for the same object).
package com.hyphenate.chat;

public class EMMessage extends Message {

    private EMMessage(Direct direct) {
        super(direct);
    }

    /** A text message from the current user to the user named to; EMChatManager.sendMessage sends it. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage(Direct.SEND);
        message.setFrom(EMClient.getInstance().getCurrentUser());
        message.setTo(to);
        message.addBody(new EMTextMessageBody(content));
        return message;
    }

    /**
     * An empty incoming message, to be filled and handed to EMChatManager.deliverIncomingMessage
     * (text is the only type there is).
     */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(Direct.RECEIVE);
        message.setUnread(true);
        return message;
    }
}

// Stand-in for the Hyphenate help desk's Message; written from the app's calls.
// Every message is an EMMessage; this is the help desk's name for it, and it holds the state:
// id, sender, recipient, time, read state, direction, body and typed attributes.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class Message {

    public enum Type {
        /**
         * Text is the only kind in this stub; the SDK's Type also has image, voice, video,
         * location, file and command messages.
         */
        TXT
    }

    public enum Direct {
        SEND, RECEIVE
    }

    private final String msgId = UUID.randomUUID().toString();
    private String from;
    private String to;
    /**
     * Fixed when the message is made, with no setter here, unlike the SDK, where setMsgTime can
     * change the time.
     */
    private final long msgTime = System.currentTimeMillis();
    private volatile boolean unread;
    private Direct direct;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    Message(Direct direct) {
        this.direct = direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Direct direct() {
        return direct;
    }

    void setDirection(Direct direct) {
        this.direct = direct;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    /** The other party: the sender of a received message, the recipient of a sent one. */
    public String conversationId() {
        return direct == Direct.RECEIVE ? from : to;
    }

    public void setAttribute(String key, String value) {
        putAttribute(key, value);
    }

    public void setAttribute(String key, int value) {
        putAttribute(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        return (String) attribute(key, String.class);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = peek(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getIntAttribute(String key) throws HyphenateException {
        return (Integer) attribute(key, Integer.class);
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = peek(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    private void putAttribute(String key, Object value) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
    }

    private Object peek(String key) {
        synchronized (attributes) {
            return attributes.get(key);
        }
    }

    private Object attribute(String key, Class<?> type) throws HyphenateException {
        Object value = peek(key);
        if (value == null) {
            throw new HyphenateException("attribute " + key + " not found");
        }
        if (!type.isInstance(value)) {
            throw new HyphenateException("attribute " + key + " is not a " + type.getSimpleName());
        }
        return value;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", body:" + body + "}";
    }
}

// Stand-in for the Hyphenate help desk's ChatClient; written from the app's calls.
// Shares EMClient's sign-in state and conversations; no network.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.helpdesk.callback.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatClient {

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int errorCode);
    }

    private static final ChatClient INSTANCE = new ChatClient();

    private final ChatManager chatManager = new ChatManager();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    /** True while a user is signed in. */
    public boolean isLoggedInBefore() {
        return EMClient.getInstance().getCurrentUser() != null;
    }

    public void login(String userName, String password, Callback callback) {
        EMClient.getInstance().login(userName, password, wrap(callback));
    }

    public void logout(boolean unbindToken, Callback callback) {
        EMClient.getInstance().logout(unbindToken, wrap(callback));
    }

    /**
     * Listeners added here only ever hear onConnected, through notifyConnected. Nothing in this
     * stub calls onDisconnected, whereas the real client reports a lost connection with an error
     * code.
     */
    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    void notifyConnected() {
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    private static EMCallBack wrap(final Callback callback) {
        if (callback == null) {
            return null;
        }
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
                callback.onProgress(progress, status);
            }
        };
    }
}

package com.daldanex.applib.controller;

import android.content.Context;

import com.daldanex.applib.model.HXNotifier;
import com.daldanex.applib.model.HXSDKModel;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.Message;

import java.util.List;

/**
 * Base of the app's chat helper. The application creates one subclass instance and calls onInit;
 * everything else reaches it through getInstance().
 */
public abstract class HXSDKHelper {

    private static HXSDKHelper me;

    protected Context appContext;
    protected HXSDKModel hxModel;
    protected HXNotifier notifier;
    private boolean sdkInited = false;

    protected HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /** Creates the model and notifier and installs the listeners; later calls do nothing. */
    public synchronized boolean onInit(Context context) {
        if (sdkInited) {
            return true;
        }
        appContext = context.getApplicationContext();
        hxModel = createModel();
        notifier = new HXNotifier(appContext);
        initListener();
        sdkInited = true;
        return true;
    }

    protected abstract HXSDKModel createModel();

    private static boolean listening;

    /** Hands each incoming chat message to the current helper's notifier; subclasses add their own listeners. */
    protected void initListener() {
        if (listening) {
            return;
        }
        listening = true;
        ChatClient.getInstance().chatManager().addMessageListener(new ChatManager.MessageListener() {
            @Override
            public void onMessage(List<Message> messages) {
                for (Message message : messages) {
                    getInstance().getNotifier().onNewMsg(message);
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
        });
    }

    /** Called once the main screen is up and can show chat events. */
    public void notifyForRecevingEvents() {
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    public HXSDKModel getModel() {
        return hxModel;
    }

    public Context getAppContext() {
        return appContext;
    }

    /** Signs out of the chat service; the callback, which may be null, gets the outcome. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }
}

package com.daldanex.applib.controller;

import android.content.Context;

import com.daldanex.applib.model.HXNotifier;
import com.daldanex.applib.model.HXSDKModel;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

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

    /** Hook for subclasses to register their event listeners. */
    protected void initListener() {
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

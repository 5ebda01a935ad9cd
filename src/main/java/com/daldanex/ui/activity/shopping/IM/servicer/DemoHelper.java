package com.daldanex.ui.activity.shopping.IM.servicer;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.daldanex.TGHXSDKHelper;
import com.daldanex.applib.model.HXSDKModel;
import com.hyphenate.chat.Message;

import java.util.List;

/**
 * The customer-service side's name for the app's chat helper. The screen list and the settings
 * model are TGHXSDKHelper's (set up in TGApplication.onCreate); the notifier sounds the tone for
 * new customer-service messages.
 */
public class DemoHelper {

    private static DemoHelper instance;
    private Notifier notifier;

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    private static TGHXSDKHelper helper() {
        return (TGHXSDKHelper) TGHXSDKHelper.getInstance();
    }

    public void pushActivity(Activity activity) {
        helper().pushActivity(activity);
    }

    public void popActivity(Activity activity) {
        helper().popActivity(activity);
    }

    /** The chat settings (message sound, voice mode). */
    public HXSDKModel getModel() {
        return helper().getModel();
    }

    public synchronized Notifier getNotifier() {
        if (notifier == null) {
            notifier = new Notifier(helper().getAppContext());
        }
        return notifier;
    }

    /** Tells the user of newly received messages while the app is in front. */
    public static class Notifier {

        private final Context appContext;

        Notifier(Context appContext) {
            this.appContext = appContext;
        }

        /** Plays the notification tone once for the batch, when the message sound setting is on. */
        public void onNewMesg(List<Message> messages) {
            if (messages == null || messages.isEmpty() || !DemoHelper.getInstance().getModel().getSettingMsgSound()) {
                return;
            }
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(appContext, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }
}

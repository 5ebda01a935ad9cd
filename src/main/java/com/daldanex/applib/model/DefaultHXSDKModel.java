/*
 * Backs each HXSDKModel setting with a preferences key through PreferencesUtils, reading with a
 * default when the key is unset. The roster and debug answers are fixed, and the process name
 * comes from the application info.
 */
package com.daldanex.applib.model;

import android.content.Context;

import com.daldanex.utils.PreferencesUtils;

/**
 * Keeps the chat settings in the app's preferences. Sound and vibration start on, the voice male.
 */
public class DefaultHXSDKModel extends HXSDKModel {

    private static final String KEY_MSG_SOUND = "hx_setting_msg_sound";
    /**
     * Vibration is only written here; this class has no getter for it.
     */
    private static final String KEY_MSG_VIBRATE = "hx_setting_msg_vibrate";
    private static final String KEY_VOICE_MODE = "hx_setting_voice_mode";

    protected Context context;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }

    @Override
    public boolean getSettingMsgSound() {
        return PreferencesUtils.getBoolean(context, KEY_MSG_SOUND, true);
    }

    @Override
    public void setSettingMsgSound(boolean paramBoolean) {
        PreferencesUtils.putBoolean(context, KEY_MSG_SOUND, paramBoolean);
    }

    @Override
    public void setSettingMsgVibrate(boolean paramBoolean) {
        PreferencesUtils.putBoolean(context, KEY_MSG_VIBRATE, paramBoolean);
    }

    @Override
    public int getSettingNotificationVoiceMode() {
        return PreferencesUtils.getInt(context, KEY_VOICE_MODE, 0);
    }

    @Override
    public void setSettingNotificationVoiceMode(int mode) {
        PreferencesUtils.putInt(context, KEY_VOICE_MODE, mode);
    }

    /**
     * These are constant answers: the chat service's roster is always used and debug mode is
     * always off, whatever is stored.
     */
    @Override
    public boolean getUseHXRoster() {
        return true;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String getAppProcessName() {
        // The process name comes from the manifest's application entry, which is the package name
        // unless the manifest sets another.
        return context.getApplicationInfo().processName;
    }
}

package com.daldanex.applib.model;

/**
 * Settings of the chat helper: new-message sound, vibration and voice, and the app's own flags.
 */
public abstract class HXSDKModel {

    public abstract boolean getSettingMsgSound();

    public abstract void setSettingMsgSound(boolean paramBoolean);

    public abstract void setSettingMsgVibrate(boolean paramBoolean);

    /** 0 male voice, 1 female voice. */
    public abstract int getSettingNotificationVoiceMode();

    public abstract void setSettingNotificationVoiceMode(int mode);

    /** Whether the chat service's own contact roster is used. */
    public abstract boolean getUseHXRoster();

    public abstract boolean isDebugMode();

    public abstract String getAppProcessName();
}

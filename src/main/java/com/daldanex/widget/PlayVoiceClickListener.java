/*
 * Toggles playback of one local audio file per listener. Static isPlaying and currentPlayListener
 * track the single clip playing across all instances. A tap first stops whichever clip is playing;
 * if that was this listener's own clip the tap ends there, otherwise this clip starts. Playback
 * ends through stopPlayVoice, on a tap or when the clip completes, which restores the icon and
 * clears the shared state.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.daldanex.utils.ToastUtils;

import java.io.File;

/**
 * Plays a local voice file on tap and stops it on the next tap. Only one clip plays at a time in
 * the app; isPlaying tells whether one does. The icon is dimmed (or animated, if it is an
 * animation) while playing.
 */
public class PlayVoiceClickListener implements View.OnClickListener {

    public static boolean isPlaying = false;
    private static PlayVoiceClickListener currentPlayListener;

    private final ImageView voiceIconView;
    private final String voicePath;
    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public PlayVoiceClickListener(ImageView voiceIconView, String voicePath, Activity activity) {
        this.voiceIconView = voiceIconView;
        this.voicePath = voicePath;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without the same check, tapping a playing clip would stop it and immediately start it
        // again.
        if (isPlaying && currentPlayListener != null) {
            boolean same = currentPlayListener == this;
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        playVoice();
    }

    private void playVoice() {
        if (TextUtils.isEmpty(voicePath) || !new File(voicePath).exists()) {
            ToastUtils.showTextToast(activity, "语音文件不存在");
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(voicePath);
            // prepare() runs synchronously, so the file is loaded before start() and any read
            // error lands in this catch.
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            ToastUtils.showTextToast(activity, "无法播放语音");
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayVoice();
            }
        });
        mediaPlayer.start();
        // The shared flags are set only after start succeeds, so a file that fails to load never
        // becomes the current listener.
        isPlaying = true;
        currentPlayListener = this;
        Drawable icon = voiceIconView.getDrawable();
        if (icon instanceof AnimationDrawable) {
            ((AnimationDrawable) icon).start();
        } else {
            voiceIconView.setAlpha(0.5f);
        }
    }

    /** Stops this listener's clip; does nothing when it is not playing. */
    public void stopPlayVoice() {
        // A null player means this listener is not playing, so a second stop, or a stop before any
        // play, does nothing.
        if (mediaPlayer == null) {
            return;
        }
        Drawable icon = voiceIconView.getDrawable();
        if (icon instanceof AnimationDrawable) {
            ((AnimationDrawable) icon).stop();
        }
        voiceIconView.setAlpha(1f);
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        isPlaying = false;
        currentPlayListener = null;
    }
}

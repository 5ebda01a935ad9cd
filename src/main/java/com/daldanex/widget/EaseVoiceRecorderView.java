/*
 * Shows a recording panel and drives MediaRecorder from the touch events of a separate talk
 * button. onPressToSpeakBtnTouch starts a recording on press and switches the hint on moves. On
 * release it stops the recording and passes the file path and length to the callback, or discards
 * it when the finger ended above the button. mRecording, mRecorder, mVoiceFilePath and mStartTime
 * hold the one recording in progress. stopRecoding clears them and hides the panel, and
 * startRecording first discards any earlier unfinished recording.
 */
package com.daldanex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanex.utils.ToastUtils;

import java.io.File;

/**
 * Records a voice note while the talk button is held, through MediaRecorder into an AMR file in
 * the app's files/voice folder. Releasing the button hands the file and its length in seconds to
 * the callback; sliding up before releasing discards it. The view shows only while recording.
 */
public class EaseVoiceRecorderView extends LinearLayout {

    private final TextView tvHint;
    private MediaRecorder mRecorder;
    private String mVoiceFilePath;
    private long mStartTime;
    /**
     * True only between a successful start and the next stop; stopRecoding relies on it to tell a
     * live recording from none.
     */
    private boolean mRecording;

    public EaseVoiceRecorderView(Context context) {
        this(context, null);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xAA000000);
        bg.setCornerRadius(pad / 2f);
        setBackground(bg);
        ImageView mic = new ImageView(context);
        mic.setImageResource(android.R.drawable.ic_btn_speak_now);
        tvHint = new TextView(context);
        tvHint.setTextColor(Color.WHITE);
        tvHint.setPadding(0, pad / 2, 0, 0);
        addView(mic);
        addView(tvHint);
        setVisibility(INVISIBLE);
    }

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    /**
     * Touch handler for the talk button: press starts, slide up marks for cancelling, release
     * finishes (or discards) the recording.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A y below zero means the finger has slid above the top of the button, which
                // marks the recording for cancelling.
                tvHint.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                tvHint.setBackgroundColor(event.getY() < 0 ? Color.RED : Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    // length is -1 when no recording started, for instance when the recorder
                    // failed, which gives neither a callback nor the too-short message.
                    int length = stopRecoding();
                    if (length > 0) {
                        if (callback != null) {
                            callback.onVoiceRecordComplete(getVoiceFilePath(), length);
                        }
                    } else if (length == 0) {
                        ToastUtils.showTextToast(getContext(), "录音时间太短");
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                discardRecording();
                return true;
            default:
                return false;
        }
    }

    private void startRecording() {
        // Clears a recording that was never stopped, so a new press does not leave a recorder
        // running or a file behind.
        discardRecording();
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        // The current time in the name gives each recording its own file.
        mVoiceFilePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setOutputFile(mVoiceFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // On failure the recorder is released and mRecording stays false, so later stop and
            // discard calls do nothing.
            mRecorder.release();
            mRecorder = null;
            ToastUtils.showTextToast(getContext(), "录音失败，请检查录音权限");
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        mRecording = true;
        tvHint.setText("手指上滑，取消发送");
        tvHint.setBackgroundColor(Color.TRANSPARENT);
        setVisibility(VISIBLE);
    }

    /**
     * Ends the recording and returns its length in whole seconds; 0 when it lasted under a second
     * (the file is then deleted), -1 when nothing was being recorded.
     */
    public int stopRecoding() {
        if (!mRecording) {
            return -1;
        }
        mRecording = false;
        setVisibility(INVISIBLE);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured
            mStartTime = SystemClock.elapsedRealtime();
        }
        mRecorder.release();
        mRecorder = null;
        // Whole seconds, rounded down: 1.9 s gives 1 and 0.8 s gives 0. When stop() threw,
        // mStartTime was reset to now, so the length comes out 0 and the file is deleted.
        int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
        if (seconds <= 0) {
            new File(mVoiceFilePath).delete();
            return 0;
        }
        return seconds;
    }

    private void discardRecording() {
        // stopRecoding already deletes recordings shorter than a second, so only one that returned
        // a positive length still has a file to remove.
        if (mRecording && stopRecoding() > 0) {
            new File(mVoiceFilePath).delete();
        }
    }

    public boolean isRecording() {
        return mRecording;
    }

    public String getVoiceFilePath() {
        return mVoiceFilePath;
    }
}

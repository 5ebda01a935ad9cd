/*
 * Shows a voice clip's length and a play icon, and plays the clip through a PlayVoiceClickListener
 * when tapped. setVoicePathAndLength resolves the clip to a local file. A local path is used
 * directly. An http URL is mapped to a file in the voice cache directory and downloaded first if
 * that file is absent. Once a local path is known, onSetUpView shows the length and attaches a
 * fresh click listener bound to that path. stopVoice checks a static playing flag on
 * PlayVoiceClickListener before stopping.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.util.PathUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.http.RequestApi;

import java.io.File;

public class PlayVoiceView extends LinearLayout {
	private int voiceLength;
	private String voiceRemoteUrl;
	/**
	 * Empty while no usable local file is known, including during a download and after a failed
	 * one.
	 */
	private String voiceLocalUrl = "";
	private ImageView voiceImageView;
	private TextView voiceLengthView;
	private Context mContext;
	private Activity mActivity;
	private PlayVoiceClickListener mListener;

	public PlayVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayVoiceView(Context context) {
		super(context);
		this.mContext = context;
		// This constructor needs an Activity context, since the cast fails otherwise. The other
		// constructors leave mContext and mActivity null until setVoicePathAndLength sets
		// mActivity.
		this.mActivity = (Activity) context;
		init(context);

	}

	public PlayVoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public void init(Context context) {
		
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_voice_play, this, true);
		voiceImageView = (ImageView) view.findViewById(R.id.iv_voice);
		voiceLengthView = (TextView) view.findViewById(R.id.tv_length);

	}

	/*
	 * url: remote (http) or local path of the voice file
	 * voice_length: length of the recording
	 * activity: the current activity
	 */
	public void setVoicePathAndLength(String url, int voice_length,
			final Activity activity) {
		this.voiceRemoteUrl = url;
		this.voiceLength = voice_length;
		this.mActivity = activity;
		// url must not be null. Anything that does not start with http is taken as a local path.
		if (url.startsWith("http")) {

			int startIndex = url.lastIndexOf('/');
			// The cache name is the part of the URL from its last '/' onward, so one remote URL
			// always maps to the same local path and is downloaded only when that path is missing.
			final String filePath = PathUtil.getInstance().getVoicePath()
					+ "/" + url.substring(startIndex, url.length());
			File voiceFile = new File(filePath);
			if (voiceFile.exists() == true) {
				this.voiceLocalUrl = filePath;
				onSetUpView();
			} else {
				try {
					RequestApi.downloadVoiceFile(activity, url,
							new RequestCallBack<File>() {

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									// Runs once the download finishes. From here on, the view gets
									// its click listener and becomes playable.
									voiceLocalUrl = responseInfo.result
											.getAbsolutePath();
									LogUtils.e("voiceLocalUrl=" + voiceLocalUrl);
									onSetUpView();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									voiceLengthView.setText("下载语音失败");
									voiceLocalUrl = "";
									LogUtils.e("downloadVoiceFile error" + msg);
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									// Progress only changes the label, and the local path stays
									// empty until onSuccess.
									voiceLengthView.setText("正在下载语音");
									voiceLocalUrl = "";
									LogUtils.e("downloadVoiceFile error"
											+ total);
								}

							});
				} catch (Exception e) {
					LogUtils.e("downloadVoiceFile" + e.getStackTrace());
				}

			}
		} else {
			this.voiceLocalUrl = url;
			this.voiceRemoteUrl = "";
			onSetUpView();
		}

	}

	public String getVoiceLocalPath() {
		return voiceLocalUrl;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void onSetUpView() {

		int len = getVoiceLength();
		if (len > 0) {
			// The length is shown as the number followed by a double quote, so 12 gives 12". Zero
			// or less hides the label but keeps its space.
			voiceLengthView.setText(getVoiceLength() + "\"");
			voiceLengthView.setVisibility(View.VISIBLE);
		} else {
			voiceLengthView.setVisibility(View.INVISIBLE);
		}

		voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
		// A new listener is built on each call so it plays the current local path. stopVoice uses
		// the most recent one.
		mListener = new PlayVoiceClickListener(voiceImageView,
				getVoiceLocalPath(), mActivity);
		setOnClickListener(mListener);

	}

	public void stopVoice() {
		// isPlaying is static, so one flag is shared by every PlayVoiceClickListener. This view's
		// mListener is asked to stop whenever the flag is set.
		if (mListener != null && PlayVoiceClickListener.isPlaying == true) {
			mListener.stopPlayVoice();
		}
	}

}

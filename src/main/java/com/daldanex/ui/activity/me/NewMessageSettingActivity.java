/*
 * Settings screen for new-message notifications: a sound on/off toggle and a male or female voice
 * choice. Both values are read from and written to the HXSDKModel held by the DemoHelper
 * singleton. A wheel dialog lists the voices, and moving the wheel plays a sample from assets.
 * Picking a voice stores 0 for male or 1 for female, updates the label and stops any sample still
 * playing. The media player is created lazily, reset before each sample and released in onStop.
 */
package com.daldanex.ui.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.applib.model.HXSDKModel;
import com.daldanex.base.BaseActivity;
import com.daldanex.ui.activity.shopping.IM.servicer.DemoHelper;
import com.daldanex.widget.SelectSigleWheelDialog;

import java.io.FileDescriptor;

public class NewMessageSettingActivity extends BaseActivity implements View.OnClickListener
{
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	
	@ViewInject(R.id.tgb_voice_switch)
	private ToggleButton tgb_voice;	
	
	@ViewInject(R.id.tv_voice_mode)
	private TextView tv_voice_mode;
	
	@ViewInject(R.id.btn_voice_mode)
	private Button btn_voice_mode;
	
	private SelectSigleWheelDialog mDlgVoiceMode;
	
	private MediaPlayer mediaPlayer;
	
	private HXSDKModel model;

	@Override  
	protected void onStop() {
	// Releasing the player and setting it to null makes the next playSampleSound build a new one
	// instead of using a released player.
	if( mediaPlayer !=null ){
		    mediaPlayer.release();
		    // 已释放的播放器不能再使用
		    mediaPlayer = null;
	}
		   super.onStop();
	}
	
	/**
	 * Each position in this list equals the stored voice mode: 0 is male and 1 is female.
	 */
	final String[] list_voice_mode = { "男声","女声" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_newmessage_setting);
		ViewUtils.inject(this);
		
		tv_title_center.setText(getResources().getString(R.string.btn_settings_newmessage));
		tv_title_center.setVisibility(View.VISIBLE);
		iv_title_left.setVisibility(View.VISIBLE);
		iv_title_left.setOnClickListener(this);
		
		// 设置声音响关闭监听
		tgb_voice.setOnClickListener(this);
		
		btn_voice_mode.setOnClickListener(this);
		
		model = DemoHelper.getInstance().getModel();
		if (model.getSettingMsgSound())
		{
			tgb_voice.setChecked(true);
		}
		else
		{
			tgb_voice.setChecked(false);
		}
		
		int voice_mode = model.getSettingNotificationVoiceMode();
		
		// Any stored value other than 1, including 0, is shown as male.
		if(voice_mode == 1)
		tv_voice_mode.setText(getResources().getString(R.string.female_voice));
		else
		tv_voice_mode.setText(getResources().getString(R.string.male_voice));
		
		mDlgVoiceMode = new SelectSigleWheelDialog(this, "设置新消息语音模式");
		mDlgVoiceMode.init(list_voice_mode);
		mDlgVoiceMode.setSelectValue(new SelectSigleWheelDialog.SelectValueInterfacePeople(){			
			@Override
			public void onClick(int index)
			{
				if(index == 0){
					model.setSettingNotificationVoiceMode(0);
				tv_voice_mode.setText(getResources().getString(R.string.male_voice));
				} else {
					model.setSettingNotificationVoiceMode(1);
				tv_voice_mode.setText(getResources().getString(R.string.female_voice));
				}
			
			// Stops a sample that is still playing from wheel scrolling once a choice is
			// confirmed.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
		
				mediaPlayer.stop();
			}
			}});
		
		mDlgVoiceMode.setWheelChanged(new SelectSigleWheelDialog.WheelChangedInterface(){		
			@Override
			public void onChanged(int oldValue,int newValue){
				// Plays the entry the wheel has just moved to. Each new sample replaces the last
				// one, because playSampleSound resets the player first.
				playSampleSound(newValue);
			}});
	}
	  /**
     * 播放所选语音模式的示例声音
     * @param voice_mode 播放声音的模式  
     */
    private void playSampleSound(int voice_mode)  {  
        String strVoiceFileName;  
        // Mode 0 picks the male asset and any other value picks the female one.
        if (voice_mode == 0) {
            strVoiceFileName = "male_hongbao.mp3";  
        } else {
            strVoiceFileName = "female_hongbao.mp3";  
        }  
		try  
       {  
        if (mediaPlayer == null) {  
            mediaPlayer = new MediaPlayer();  
           }  
            // Reset is needed because the player may still hold a previous sample; calling
            // setDataSource on a used player without a reset fails.
            mediaPlayer.reset();  
			
			LogUtils.e("strVoiceFileName"+strVoiceFileName);
			AssetManager am =this.getAssets();  
			AssetFileDescriptor afd = am.openFd(strVoiceFileName);  
			FileDescriptor fd = afd.getFileDescriptor();  
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The asset offset and length limit playback to that one file's bytes inside the APK.
			mediaPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
			afd.close();
            // Prepares synchronously, then starts. A missing asset or a prepare error is only
            // printed, and no sound plays.
            mediaPlayer.prepare();  
            mediaPlayer.start(); 
        }  
        catch (Exception e)  
        {  
            e.printStackTrace();  
        }  
    }  
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tgb_voice_switch:
			// By the time the click arrives the toggle has already switched, so isChecked is the
			// new state to store.
			if (tgb_voice.isChecked())
			{
				// 打开声音
				model.setSettingMsgSound(true);
			}
			else
			{
				// 关闭声音
				model.setSettingMsgSound(false);
			}
			break;
		case R.id.btn_voice_mode:
			// Selects the stored mode before showing, so the wheel opens on the current choice.
			// Clicks while the dialog is open are ignored.
			if(!mDlgVoiceMode.isShowing()){
					int voice_mode = model.getSettingNotificationVoiceMode();
					mDlgVoiceMode.setSelect(voice_mode);
				    mDlgVoiceMode.show();
				}
			break;
		default:
			break;
		}
	}

	/**
	 * Single-choice AlertDialog that stores the voice mode and updates the label the same way the
	 * wheel does, but plays no sample.
	 */
	private void showSelectDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] voice_mode = { "男声", "女声" };
				
		int defaultMode=0;
		// Any non-zero stored mode selects the second entry.
		if (model.getSettingNotificationVoiceMode() == 0)
			{
				defaultMode = 0;
			}
			else
			{
				defaultMode = 1;
			}
		
		builder.setSingleChoiceItems(voice_mode, defaultMode, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(which == 0){
					model.setSettingNotificationVoiceMode(0);
				tv_voice_mode.setText(getResources().getString(R.string.male_voice));
				} else {
					model.setSettingNotificationVoiceMode(1);
				tv_voice_mode.setText(getResources().getString(R.string.female_voice));
				}
			}
		});
		builder.show();
	}
}

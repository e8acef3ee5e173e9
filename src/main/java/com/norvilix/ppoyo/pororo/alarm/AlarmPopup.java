/*
 * Shows a full-screen prompt for a fired alarm, even over the lock screen, titled from the content
 * id in the launching intent. The connect button hands that id to the Unity side: by message when
 * a Unity activity is live, otherwise by starting UnityPlayerNativeActivity. Close, cancel and
 * back only finish the popup, and connect also finishes it after handing the id on. Window flags
 * and a brief wake lock are applied in onCreate, and onDestroy releases the media player if one
 * was set.
 */
package com.norvilix.ppoyo.pororo.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.norvilix.ppoyo.pororoPhone.en.R;
import com.unity3d.player.UnityPlayer;

public class AlarmPopup extends Activity {
	private MediaPlayer mMediaPlayer;
	
	RelativeLayout mainView;
	/**
	 * Read from the intent in onCreate; it supplies the title and is the payload that OnConfirm
	 * passes on.
	 */
	String contentsId;
	TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_popup);

		// Lets the window appear above the keyguard, dismiss a non-secure keyguard, switch the
		// screen on and keep it on while the popup is shown.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Hardware volume keys adjust the music stream while the popup is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Intent intent = getIntent();
		// Null when the extra is absent, and getContetnsTitle then throws NullPointerException on
		// it.
		contentsId = intent.getStringExtra(AlarmService.PORORO_ALARM_CONTENTS);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(getContetnsTitle(contentsId));

		((ImageView) findViewById(R.id.popup_connect))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						OnConfirm(v);
					}
				});

		((ImageView) findViewById(R.id.popup_close))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doFinish();
					}
				});

		((ImageView) findViewById(R.id.popup_cancel))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doFinish();
					}
				});
		
		mainView = (RelativeLayout) findViewById(R.id.popup_main_id);
		
		// Sizes the root view to the display's full pixel width and height as read at creation
		// time.
		FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);

		mainView.setLayoutParams(lay);
		
		playSound();
		screenWakeUp(this.getBaseContext());
	}
	
	/**
	 * Compares the id, ignoring case, against each known content id and returns the string
	 * resource of the same name, so "Song_3_2" gives R.string.song_3_2. An id not in the chain,
	 * such as "song_3_9", gets the fixed literal at the end.
	 */
	String getContetnsTitle(String id) {
		return
				(id.equalsIgnoreCase("memorial_1_1") ? getString(R.string.memorial_1_1) :
				(id.equalsIgnoreCase("memorial_1_2") ? getString(R.string.memorial_1_2) :
				(id.equalsIgnoreCase("memorial_1_3") ? getString(R.string.memorial_1_3) :
				(id.equalsIgnoreCase("memorial_1_4") ? getString(R.string.memorial_1_4) :
				(id.equalsIgnoreCase("memorial_1_5") ? getString(R.string.memorial_1_5) :
				(id.equalsIgnoreCase("memorial_1_6") ? getString(R.string.memorial_1_6) :
				(id.equalsIgnoreCase("memorial_1_7") ? getString(R.string.memorial_1_7) :
				(id.equalsIgnoreCase("memorial_1_8") ? getString(R.string.memorial_1_8) :
				(id.equalsIgnoreCase("memorial_1_9") ? getString(R.string.memorial_1_9) :
				(id.equalsIgnoreCase("memorial_1_10") ? getString(R.string.memorial_1_10) :
				(id.equalsIgnoreCase("place_2_1") ? getString(R.string.place_2_1) :
				(id.equalsIgnoreCase("place_2_2") ? getString(R.string.place_2_2) :
				(id.equalsIgnoreCase("place_2_3") ? getString(R.string.place_2_3) :
				(id.equalsIgnoreCase("place_2_4") ? getString(R.string.place_2_4) :
				(id.equalsIgnoreCase("place_2_5") ? getString(R.string.place_2_5) :
				(id.equalsIgnoreCase("place_2_6") ? getString(R.string.place_2_6) :
				(id.equalsIgnoreCase("place_2_7") ? getString(R.string.place_2_7) :
				(id.equalsIgnoreCase("place_2_8") ? getString(R.string.place_2_8) :
				(id.equalsIgnoreCase("place_2_9") ? getString(R.string.place_2_9) :
				(id.equalsIgnoreCase("place_2_10") ? getString(R.string.place_2_10) :
				(id.equalsIgnoreCase("play_5_1") ? getString(R.string.play_5_1) :
				(id.equalsIgnoreCase("play_5_2") ? getString(R.string.play_5_2) :
				(id.equalsIgnoreCase("play_5_3") ? getString(R.string.play_5_3) :
				(id.equalsIgnoreCase("play_5_4") ? getString(R.string.play_5_4) :
				(id.equalsIgnoreCase("play_5_5") ? getString(R.string.play_5_5) :
				(id.equalsIgnoreCase("play_5_6") ? getString(R.string.play_5_6) :
				(id.equalsIgnoreCase("play_5_7") ? getString(R.string.play_5_7) :
				(id.equalsIgnoreCase("play_5_8") ? getString(R.string.play_5_8) :
				(id.equalsIgnoreCase("song_3_1") ? getString(R.string.song_3_1) :
				(id.equalsIgnoreCase("song_3_2") ? getString(R.string.song_3_2) :
				(id.equalsIgnoreCase("song_3_3") ? getString(R.string.song_3_3) :
				(id.equalsIgnoreCase("song_3_4") ? getString(R.string.song_3_4) :
				(id.equalsIgnoreCase("song_3_5") ? getString(R.string.song_3_5) :
				(id.equalsIgnoreCase("song_3_6") ? getString(R.string.song_3_6) :
				(id.equalsIgnoreCase("song_3_7") ? getString(R.string.song_3_7) :
				(id.equalsIgnoreCase("song_3_8") ? getString(R.string.song_3_8) :
				(id.equalsIgnoreCase("daily_4_1") ? getString(R.string.daily_4_1) :
				(id.equalsIgnoreCase("daily_4_2") ? getString(R.string.daily_4_2) :
				(id.equalsIgnoreCase("daily_4_3") ? getString(R.string.daily_4_3) :
				(id.equalsIgnoreCase("daily_4_4") ? getString(R.string.daily_4_4) :
				(id.equalsIgnoreCase("daily_4_5") ? getString(R.string.daily_4_5) :
				(id.equalsIgnoreCase("daily_4_6") ? getString(R.string.daily_4_6) :
				(id.equalsIgnoreCase("daily_4_7") ? getString(R.string.daily_4_7) :
				(id.equalsIgnoreCase("daily_4_8") ? getString(R.string.daily_4_8) :
				(id.equalsIgnoreCase("daily_4_9") ? getString(R.string.daily_4_9) :
				(id.equalsIgnoreCase("daily_4_10") ? getString(R.string.daily_4_10) :
				(id.equalsIgnoreCase("quiz_6_1") ? getString(R.string.quiz_6_1) :
				(id.equalsIgnoreCase("quiz_6_2") ? getString(R.string.quiz_6_2) :
				(id.equalsIgnoreCase("quiz_6_3") ? getString(R.string.quiz_6_3) :
				(id.equalsIgnoreCase("quiz_6_4") ? getString(R.string.quiz_6_4) :
				(id.equalsIgnoreCase("quiz_6_5") ? getString(R.string.quiz_6_5) :
				(id.equalsIgnoreCase("quiz_6_6") ? getString(R.string.quiz_6_6) :
				(id.equalsIgnoreCase("quiz_6_7") ? getString(R.string.quiz_6_7) :
				(id.equalsIgnoreCase("quiz_6_8") ? getString(R.string.quiz_6_8) :
				(id.equalsIgnoreCase("phone_7_1") ? getString(R.string.phone_7_1) :
				(id.equalsIgnoreCase("phone_7_2") ? getString(R.string.phone_7_2) :
				(id.equalsIgnoreCase("phone_7_3") ? getString(R.string.phone_7_3) :
				(id.equalsIgnoreCase("phone_7_4") ? getString(R.string.phone_7_4) :
				"뽀로로 전화"))))))))))))))))))))))))))))))))))))))))))))))))))))))))));
	}

	void playSound() {
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Only a non-null player is stopped and released; clearing the field keeps a released
		// player from being touched again.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the popup the same way the close and cancel buttons do.
		doFinish();
	}
	
	public void doFinish() {
		finish();
	}
	
	/**
	 * Has the public, single-View-argument signature that an android:onClick layout attribute
	 * requires.
	 */
	public void OnCancel(View v) {
		doFinish();
	}

	/**
	 * UnitySendMessage delivers contentsId to the OnCall method of the scene object named
	 * NativeManager. That path is taken only when UnityPlayer.currentActivity exists and is not
	 * finishing. Otherwise a fresh launch carries the id under PORORO_ALARM_CONTENTS. Either way
	 * the popup then closes.
	 */
	public void OnConfirm(View v) {
		if (UnityPlayer.currentActivity != null
				&& !UnityPlayer.currentActivity.isFinishing()) {
			UnityPlayer.UnitySendMessage("NativeManager", "OnCall",
					contentsId);
		} else {
			Intent intent;
			intent = new Intent(getBaseContext(), UnityPlayerNativeActivity.class);
			intent.putExtra(
					AlarmService.PORORO_ALARM_CONTENTS,
					contentsId);
			startActivity(intent);
		}
		doFinish();
	}
	
	@Override
	protected void onApplyThemeResource(Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// force is true, so the platform panel style overrides matching attributes of whatever
		// theme the activity was given.
		theme.applyStyle(android.R.style.Theme_Panel, true);
	}
	
	/**
	 * The wake lock is acquired and released at once; keeping the screen on afterwards rests on
	 * the window flags set in onCreate.
	 */
	void screenWakeUp(Context con) {
		PowerManager pm = (PowerManager) con
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FXMANIA");
		wl.acquire();
		wl.release();
	}


}

/*
 * Shows a reminder's title and content from the launching Intent's extras and loops the sound
 * named by its musicUri extra on the alarm stream until the screen closes. onDestroy releases the
 * player.
 */
package com.garteno.huatuo.alarmclock;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garteno.huatuo.R;

/**
 * 用药提醒响铃：显示提醒的主题和内容，循环播放提醒铃声，关闭后停止；
 * 打开时把下一个提醒交给 AlarmManager.setAlart（它只设置最早的一个）
 */
public class AlarmAlert extends Activity {

	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		((TextView) findViewById(R.id.dialog_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.dialog_content)).setText(getIntent().getStringExtra("content"));
		Button close = (Button) findViewById(R.id.dialog_button_cancel);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		play(getIntent().getStringExtra("musicUri"));
		// This is the package's own AlarmManager, not android.app.AlarmManager, and it runs on
		// every opening, after playback has been started.
		AlarmManager.setAlart(this);
	}

	private void play(String musicUri) {
		// A missing or empty URI means a silent reminder: player stays null and onDestroy skips
		// the release.
		if (musicUri == null || musicUri.length() == 0) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(this, Uri.parse(musicUri));
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
	}
}

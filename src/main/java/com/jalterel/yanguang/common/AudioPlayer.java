/*
 * Plays one audio URL through a single shared MediaPlayer and shows the seconds left as a
 * countdown in a TextView beside an animated icon. getInstance hands out the shared player. init
 * starts asynchronous preparation and the countdown thread, and onPrepared then calls play. A
 * background thread takes one second off the time left each second while not suspended and posts
 * each change to a Handler that updates the label. play, pause and stop park or wake that thread
 * through setSuspend and a lock object. stop and onCompletion show the full duration again, and
 * release tears everything down and clears the shared instance.
 */
package com.jalterel.yanguang.common;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.dialog.CustomProgressDialog;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	private ImageView ivAudio;
	private String audioUrl = null;
	private TextView tv_audio;
	private CustomProgressDialog progressDialog = null;

	private final static int TIME_FLAG = 0x00;
	private static MediaPlayer mediaPlayer = null;
	private static AudioPlayer audioPlayerNew = null;
	private AnimationDrawable animationDrawable;
	
	public static boolean isPlay = true;
	// 用于控制计时线程等待/唤醒的锁对象
	private String controlThreadTime = "";
	private boolean suspend = true;
	public int position = -1;

	/**
	 * With isBlock true this only looks up the existing player and returns null when there is
	 * none. With false it creates one on first use. Being synchronized keeps two callers from both
	 * creating an instance.
	 */
	public static synchronized AudioPlayer getInstance(boolean isBlock) {
		if (isBlock && audioPlayerNew == null)
			return null;
		if (audioPlayerNew == null)
			audioPlayerNew = new AudioPlayer();
		return audioPlayerNew;
	}

	/**
	 * Each call replaces the static MediaPlayer with a new one wired to this object's callbacks.
	 * Preparation ends in onPrepared, which dismisses the dialog shown here and starts playback.
	 */
	public void init(String url, ImageView iv, TextView tv, CustomProgressDialog dialog, int position) {
		ivAudio = iv;
		tv_audio = tv;
		audioUrl = url;
		progressDialog = dialog;
		this.position = position;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e1) {
			// Nothing can play: no dialog is shown and no timer started.
			return;
		}
		dialog.show();
		// The countdown thread starts here but stays parked in wait, because suspend is still
		// true, until play clears it.
		threadTime.start();
	}

	public void play() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.start();
			// Setting the animation drawable and reading it back lets the icon animate while audio
			// plays; pause and stop swap in a still image.
			ivAudio.setImageResource(R.drawable.audio_iamgeview);
			animationDrawable = (AnimationDrawable) ivAudio.getDrawable();
			animationDrawable.start();
			setSuspend(false);
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			animationDrawable.stop();
			ivAudio.setImageResource(R.mipmap.ic_audio_2);
			setSuspend(true);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// Resetting musicTime to the full length makes the label show the total again instead
			// of the time left when playback stopped.
			musicTime = mediaPlayer.getDuration() / 1000;
			tv_audio.setText(getMusicTotalTime());
			if (animationDrawable != null)
				animationDrawable.stop();
			ivAudio.setImageResource(R.mipmap.ic_audio_2);
			isPlay = true;
			setSuspend(true);
			// The interrupt wakes the countdown thread from wait or sleep; after waking from wait
			// it loops back, sees suspend is true and waits again.
			threadTime.interrupt();
			try {
				// Reset followed by setting the same source returns the player to a state where
				// the next play can prepare and start from the beginning.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(audioUrl);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless a shared instance exists, so a second call has no effect.
	 */
	public void release() {
		if (audioPlayerNew != null) {
			stop();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// The shared reference is cleared before the interrupt so the woken countdown thread
			// finds its loop condition false and ends.
			audioPlayerNew = null;
			threadTime.interrupt();
			isPlay = true;
			System.gc();
		}
	}

	// --获得音频播放总时长
	private String getMusicTotalTime() {
		// Minutes and seconds are each padded to two digits; for example 125 seconds gives 2 and
		// 5, shown as 02'05".
		String time = (musicTime / 60) >= 10 ? String.valueOf(musicTime / 60) : ("0" + musicTime / 60);
		String time2 = ((musicTime % 60) >= 10 ? String.valueOf(musicTime % 60) : ("0" + musicTime % 60));
		return time + "'" + time2 + "\"";
	}

	// 定义一个Handler对象，用于刷新显示的剩余时间
	private Handler handlerTime = new Handler() {
		// Runs on the Looper of the thread that created the player, so the label is changed there
		// and not on the countdown thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_FLAG:
				tv_audio.setText(getMusicTotalTime());
				break;
			}
		}
	};

	// 一个子线程，用于控制音频播放时间
	private Thread threadTime = new Thread(new Runnable() {
		@Override
		public void run() {
			// Runs while this is the shared player; release() interrupts it so that it ends.
			while (audioPlayerNew == AudioPlayer.this) {
				// The flag is read under the same lock that setSuspend uses for notifyAll, so a
				// resume cannot be missed between the check and the wait.
				synchronized (controlThreadTime) {
					if (suspend) {
						try {
							controlThreadTime.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							continue;
						}
					}
				}
				timeReduce();
			}
		}
	});
	// 定义一个音频播放的时间（初始为总时长）
	private int musicTime = 0;

	// 控制音频播放时间减少一秒，并发送一个空信息给handler，然后线程睡眠一秒
	private void timeReduce() {
		// The count drops before the sleep, so the label shows one second less right after
		// playback resumes.
		musicTime--;
		handlerTime.sendEmptyMessage(TIME_FLAG);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 暂停（true）或唤醒（false）计时线程
	private void setSuspend(boolean flag) {
		// The flag changes before the thread is woken, so a thread that checks it next does not
		// wait again.
		this.suspend = flag;
		if (!flag) {
			synchronized (controlThreadTime) {
				controlThreadTime.notifyAll();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// getDuration is in milliseconds and the integer division truncates: 90500 ms becomes 90
		// seconds, shown as 01'30".
		musicTime = mediaPlayer.getDuration() / 1000;
		tv_audio.setText(getMusicTotalTime());
		progressDialog.dismiss();
		play();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The total is restored before stop, which sets it again and rewinds the player for
		// another play.
		musicTime = mediaPlayer.getDuration() / 1000;
		tv_audio.setText(getMusicTotalTime());
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The loading dialog is always dismissed. Returning false tells MediaPlayer the error was
		// not handled, so it goes on to call onCompletion, which runs stop.
		progressDialog.dismiss();
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Log.i("audio", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK"
					+ extra);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.i("audio", "MEDIA_ERROR_SERVER_DIED" + extra);
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.i("audio", "MEDIA_ERROR_UNKNOWN" + extra);
			break;
		}
		return false;
	}
}

/*
 * Full-screen player for the music list that MusicFragment holds in static fields (datalist,
 * playPosition, isDanquXuanhuan). It drives playback through a PlayerMusicService.MsgBinder taken
 * from the launching Intent. initView starts or resumes the requested track, fills in the poster
 * and titles, and registers a progress listener that updates the seek bar and times and picks the
 * next track on completion. The click handlers change the shared playPosition and loop mode, then
 * call infoUpdate and play the new track. onDestroy detaches the listener.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonMusic;
import com.jalterel.yanguang.fragment.MusicFragment;
import com.jalterel.yanguang.service.PlayerMusicService;
import com.facebook.drawee.view.SimpleDraweeView;

//播放界面Activity
public class PlayActivity extends BaseActivity {


	private SeekBar mSeekBar;
	private TextView tv_totalTime,tv_currentTime,tv_music,tv_name;
	private SimpleDraweeView iv_poster;
	private ImageView iv_play,iv_last,iv_xunhuan,iv_next;
	/**
	 * The binder arrives as a serializable extra and may be null. Every playback call checks it
	 * first, while the display code still runs without it.
	 */
	private PlayerMusicService.MsgBinder msgBinder;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	


	@Override
	protected void initHeaderView(View headerView) {
		

	}

	@Override
	protected void initView() {

		mSeekBar=(SeekBar) findViewById(R.id.seekBar);
		// The seek bar runs from 0 to 1000. User moves are forwarded as that raw value to seekTo,
		// and the service's listener reports progress on the same scale.
		mSeekBar.setMax(1000);
		tv_totalTime=(TextView) findViewById(R.id.tv_totalTime);
		tv_currentTime=(TextView) findViewById(R.id.tv_currentTime);
		tv_music=(TextView) findViewById(R.id.tv_music);
		tv_name=(TextView) findViewById(R.id.tv_name);
		iv_poster=(SimpleDraweeView) findViewById(R.id.iv_poster);
		iv_play=(ImageView) findViewById(R.id.iv_play);
		iv_last=(ImageView) findViewById(R.id.iv_last);
		iv_xunhuan=(ImageView) findViewById(R.id.iv_xunhuan);
		iv_next=(ImageView) findViewById(R.id.iv_next);

		msgBinder=(PlayerMusicService.MsgBinder)getIntent().getSerializableExtra("msgBinder");
		if(msgBinder!=null){
			int position=getIntent().getIntExtra("position",0);
			// Opening a track other than the one MusicFragment is playing stops it, records the
			// new position and starts the new track from 0. Reopening the current track just
			// resumes it.
			if(position!=MusicFragment.playPosition){
				msgBinder.stop();
				MusicFragment.playPosition=position;
				JsonMusic.Mylist infor=MusicFragment.datalist.get(MusicFragment.playPosition);
				// A track plays from targetPath when that is set, and from music_ablum otherwise.
				// Every play call in this class follows the same choice.
				if(TextUtils.isEmpty(infor.targetPath)) {
					msgBinder.play(0,infor.music_ablum);
				}else {
					msgBinder.play(0,infor.targetPath);
				}
			}else {
				msgBinder.resume();
			}
		}

		// These reads run even when msgBinder is null and require datalist to contain
		// playPosition.
		Uri uri = Uri.parse(MusicFragment.datalist.get(MusicFragment.playPosition).product_image);
		iv_poster.setImageURI(uri);
		tv_music.setText(MusicFragment.datalist.get(MusicFragment.playPosition).shot_name);
		tv_name.setText(MusicFragment.datalist.get(MusicFragment.playPosition).full_name);

		if(MusicFragment.isDanquXuanhuan){
			iv_xunhuan.setImageResource(R.drawable.ic_danquxunhuan);
		}else {
			iv_xunhuan.setImageResource(R.drawable.ic_quanbuxuanhuan);
		}


		// The pause icon is shown from the start because opening the screen either plays or
		// resumes a track.
		iv_play.setImageResource(R.drawable.ic_pause);

		if(msgBinder!=null){

			msgBinder.setPlayerProgressListener2(new PlayerMusicService.PlayerProgressListener2() {
				@Override
				public void onProgress(int progress, int totalTime, int currentTime) {

					mSeekBar.setProgress(progress);
					tv_totalTime.setText(formatTime(totalTime));
					tv_currentTime.setText(formatTime(currentTime));

				}

				@Override
				public void onComplate() {

					// In single-track loop mode only the seek bar is reset, and the same
					// playPosition is played again below.
					if(MusicFragment.isDanquXuanhuan){
						mSeekBar.setProgress(0);
					}else {
						// A stop reported by manuallyStop ends the completion handling without
						// playing anything.
						if(msgBinder.manuallyStop()){
							return;
						}
						// When isSetListener1 reports true, playPosition is left unchanged here
						// and the display is refreshed for the current value. Otherwise it
						// advances with wrap-around: with 5 tracks, position 4 goes to 0.
						if(!msgBinder.isSetListener1()){
							if(MusicFragment.playPosition<MusicFragment.datalist.size()-1){
								MusicFragment.playPosition++;

							}else {
								MusicFragment.playPosition=0;

							}
						}
						infoUpdate();
					}
					if(msgBinder!=null){
						JsonMusic.Mylist infor=MusicFragment.datalist.get(MusicFragment.playPosition);
						if(TextUtils.isEmpty(infor.targetPath)) {
							msgBinder.play(0,infor.music_ablum);
						}else {
							msgBinder.play(0,infor.targetPath);
						}
					}

				}
			});
		}


	}

	@Override
	protected void setListener() {
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				if(msgBinder!=null){
					if(fromUser) {
						// Seeking is only forwarded for user drags and only while the binder
						// reports status 1 or 8.
						if(msgBinder.getStatus()==1||msgBinder.getStatus()==8) {
							msgBinder.seekTo(progress);
						}
					}
				}

			}
		});

	}

	@Override
	protected void getData() {
		
		
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.iv_play:

				if (msgBinder != null) {
					// Play toggles on the binder status: in 1 or 8 it pauses and shows the play
					// icon, in 2 it resumes. Any other status leaves the button unchanged.
					if (msgBinder.getStatus() == 1 || msgBinder.getStatus() == 8) {

						msgBinder.pause();
						iv_play.setImageResource(R.drawable.ic_play);

					} else if (msgBinder.getStatus() == 2) {

						msgBinder.resume();
						iv_play.setImageResource(R.drawable.ic_pause);

						}
					}

				break;
			case R.id.iv_last:
				// With a single-track list, previous and next do nothing.
				if(MusicFragment.datalist.size()!=1){
					if(msgBinder!=null){
						msgBinder.stop();
					}
					// Previous wraps around: with 5 tracks, position 0 goes to 4. The display is
					// updated before playback starts, so it refreshes even without a binder.
					if(MusicFragment.playPosition!=0){
						MusicFragment.playPosition--;
					}else {
						MusicFragment.playPosition=MusicFragment.datalist.size()-1;
					}
					infoUpdate();
					JsonMusic.Mylist infor_last=MusicFragment.datalist.get(MusicFragment.playPosition);
					if(TextUtils.isEmpty(infor_last.targetPath)) {
						if(msgBinder!=null){
							msgBinder.play(0,infor_last.music_ablum);
						}
					}else {
						if(msgBinder!=null){
							msgBinder.play(0,infor_last.targetPath);
						}
					}
				}
				break;
			case R.id.iv_xunhuan:
				// The loop mode is stored in MusicFragment's static flag, so it persists beyond
				// this screen and is read by onComplate on each completion.
				if(MusicFragment.isDanquXuanhuan){
					iv_xunhuan.setImageResource(R.drawable.ic_quanbuxuanhuan);
					MusicFragment.isDanquXuanhuan=false;
				}else {
					iv_xunhuan.setImageResource(R.drawable.ic_danquxunhuan);
					MusicFragment.isDanquXuanhuan=true;
				}
				break;
			case R.id.iv_next:
				if(MusicFragment.datalist.size()!=1){
					if(msgBinder!=null){
						msgBinder.stop();
					}
					if(MusicFragment.playPosition<MusicFragment.datalist.size()-1){
						MusicFragment.playPosition++;
					}else {
						MusicFragment.playPosition=0;
					}
					infoUpdate();
					JsonMusic.Mylist infor=MusicFragment.datalist.get(MusicFragment.playPosition);
					if(TextUtils.isEmpty(infor.targetPath)) {
						if(msgBinder!=null){
							msgBinder.play(0,infor.music_ablum);
						}
					}else {
						if(msgBinder!=null){
							msgBinder.play(0,infor.targetPath);
						}
					}
				}

				break;
			case R.id.iv_info:
				Intent intent = new Intent();
				// The info page is opened with the current track's activity_url and activity_barc
				// passed as the url and color extras.
				intent.putExtra("color",MusicFragment.datalist.get(MusicFragment.playPosition).activity_barc);
				intent.putExtra("url",MusicFragment.datalist.get(MusicFragment.playPosition).activity_url);
				openActivity(GoodsHtmlActivity.class, intent);
				break;

		default:
			break;
		}
	}

	/**
	 * Refreshes the seek bar, play icon, poster and titles for the current playPosition. It does
	 * not start playback; callers do that afterwards.
	 */
	private void infoUpdate(){
		if(mSeekBar!=null){
			mSeekBar.setProgress(0);
		}
		iv_play.setImageResource(R.drawable.ic_pause);
		Uri uri = Uri.parse(MusicFragment.datalist.get(MusicFragment.playPosition).product_image);
		iv_poster.setImageURI(uri);
		tv_music.setText(MusicFragment.datalist.get(MusicFragment.playPosition).shot_name);
		tv_name.setText(MusicFragment.datalist.get(MusicFragment.playPosition).full_name);
	}
	/**
	 * Formats a millisecond count as minutes and seconds. Minutes are padded to two digits. The
	 * remainder under one minute is left-padded to five digits, and its first two digits are the
	 * seconds. For example, 65000 gives min "01" and a remainder of 5000, padded to "05000", so
	 * the result is "01:05". For 123 the result is "00:00".
	 */
	public static String formatTime(long time) {
		String min = time / (1000 * 60) + "";
		String sec = time % (1000 * 60) + "";
		if (min.length() < 2) {
			min = "0" + time / (1000 * 60) + "";
		} else {
			min = time / (1000 * 60) + "";
		}
		if (sec.length() == 4) {
			sec = "0" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 3) {
			sec = "00" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 2) {
			sec = "000" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 1) {
			sec = "0000" + (time % (1000 * 60)) + "";
		}
		// Taking the first two characters of the five-digit padded value drops the milliseconds.
		return min + ":" + sec.trim().substring(0, 2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service outlives this screen, so it stops calling into it.
		if (msgBinder != null) {
			msgBinder.setPlayerProgressListener2(null);
		}
	}
	
}

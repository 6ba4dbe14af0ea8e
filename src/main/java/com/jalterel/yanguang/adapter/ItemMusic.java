/*
 * Binds each song row of a music list, driving a shared player binder and a download manager from
 * the same row. Playback state lives in static fields of MusicFragment (playPosition, datalist,
 * isDanquXuanhuan). A tap on play, a rebind and the end-of-song callback all read and write that
 * same index, then call notifyDataSetChanged to redraw every row's icon. Download state is read
 * back from the manager on each bind. When a download is finished, its local path is written into
 * the song, so later plays use the file instead of the remote address.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonMusic;
import com.jalterel.yanguang.download.DownloadInfo;
import com.jalterel.yanguang.download.DownloadListener;
import com.jalterel.yanguang.download.DownloadManager;
import com.jalterel.yanguang.fragment.MusicFragment;
import com.jalterel.yanguang.service.PlayerMusicService;

import java.util.List;

public class ItemMusic extends BaseAdapter
{
	private Context mContext;
	private List<JsonMusic.Mylist> data;

	private DownloadManager downloadManager;
	/**
	 * May be null: the play button and the player callbacks then do nothing, and rows are drawn
	 * without a pause icon.
	 */
	private PlayerMusicService.MsgBinder msgBinder;

	public ItemMusic(Context mContext, List<JsonMusic.Mylist> data,
                     DownloadManager downloadManager, PlayerMusicService.MsgBinder msgBinder)
	{
		this.mContext = mContext;
		this.data = data;
		this.downloadManager = downloadManager;
		this.msgBinder = msgBinder;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_music, parent, false);
		}

		final JsonMusic.Mylist infor = data.get(position);
		final ImageView iv_poster = ViewHolder.get(convertView, R.id.iv_poster);
		final ImageView iv_download = ViewHolder.get(convertView, R.id.iv_download);
		final ImageView iv_downloaded = ViewHolder.get(convertView, R.id.iv_downloaded);
		final RelativeLayout rl_downloading = ViewHolder.get(convertView, R.id.rl_downloading);
		final TextView tv_download_progress = ViewHolder.get(convertView, R.id.tv_download_progress);
		ImageView iv_play = ViewHolder.get(convertView, R.id.iv_play);

		Uri uri = Uri.parse(data.get(position).product_image);
		iv_poster.setImageURI(uri);

		TextView tv_music = ViewHolder.get(convertView, R.id.tv_music);
		tv_music.setText(data.get(position).shot_name);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_name.setText(data.get(position).full_name);

		final SeekBar seekBar = ViewHolder.get(convertView, R.id.seekBar);
		// Progress is kept on a 0–1000 scale; the value from the player's progress listener is set
		// on it unchanged.
		seekBar.setMax(1000);

		iv_play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (msgBinder != null)
				{
					// Tapping the row already at playPosition toggles it: for status 1 or 8 it
					// calls pause, for any other status it resumes; the same two codes choose the
					// pause icon further down.
					if (MusicFragment.playPosition == position)
					{// 当前播放是否是同一首歌曲
						if (msgBinder.getStatus() == 1 || msgBinder.getStatus() == 8)
						{
							msgBinder.pause();
						} else
						{
							msgBinder.resume();
						}

						notifyDataSetChanged();
					} else
					{
						// A different song stops the current one first, then plays the downloaded
						// file when targetPath is set and the remote music_ablum address
						// otherwise.
						msgBinder.stop();

						JsonMusic.Mylist song = data.get(position);
						if (TextUtils.isEmpty(song.targetPath))
						{
							msgBinder.play(0, song.music_ablum);
						} else
						{
							msgBinder.play(0, song.targetPath);
						}

						// The new index must be stored before notifyDataSetChanged, so the rebind
						// moves the pause icon and the progress listener to this row.
						MusicFragment.playPosition = position;
						notifyDataSetChanged();
					}
				}
			}
		});

		if (position == MusicFragment.playPosition)
		{// 是否是当前播放的歌曲
			if (msgBinder != null)
			{
				if (msgBinder.getStatus() == 1 || msgBinder.getStatus() == 8)
					iv_play.setImageResource(R.drawable.ic_pause_b);
				else iv_play.setImageResource(R.drawable.ic_play_b);
			}

			// Re-registered on each bind of the playing row, so progress reaches the seek bar of
			// the view now showing that song; every other row resets to 0 with the play icon.
			seekbarUpdate(seekBar);

		} else
		{
			seekBar.setProgress(0);
			iv_play.setImageResource(R.drawable.ic_play_b);
		}

		// 获取下载该音乐的任务
		DownloadInfo downloadInfo = downloadManager.getTaskByUrlAndCheck(infor.music_ablum);
		// The row's song, so that a listener of a download started before the row was reused
		// for another song leaves its views alone.
		rl_downloading.setTag(infor);
		// Set before the state check below, because states 0 and 2 call performClick and must run
		// this handler for the current song.
		iv_download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (downloadManager != null)
				{
					iv_download.setVisibility(View.GONE);
					iv_downloaded.setVisibility(View.GONE);
					// The progress layout is shown at once, before the manager reports anything.
					rl_downloading.setVisibility(View.VISIBLE);

					downloadManager.addTask(infor.music_ablum, new DownloadListener()
					{
						@Override
						public void onProgress(DownloadInfo downloadInfo)
						{
							if (rl_downloading.getTag() != infor)
							{
								return;
							}
							// State 4 is the finished state, as in the bind code below; it is
							// handled here as well as in onFinish, so either callback swaps in the
							// downloaded icon.
							if (downloadInfo.getState() == 4)
							{
								iv_download.setVisibility(View.GONE);
								rl_downloading.setVisibility(View.GONE);
								iv_downloaded.setVisibility(View.VISIBLE);
							} else
							{
								// Progress is read as a fraction and shown as a rounded percent:
								// 0.456 becomes 45.6, rounds to 46 and reads 46%.
								int progress = Math.round(downloadInfo.getProgress() * 100);
								tv_download_progress.setText(progress + "%");
							}
						}

						@Override
						public void onFinish(DownloadInfo downloadInfo)
						{
							if (rl_downloading.getTag() != infor)
							{
								return;
							}
							iv_download.setVisibility(View.GONE);
							rl_downloading.setVisibility(View.GONE);
							iv_downloaded.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e)
						{
							// Only an error with a message is handled. The task is removed and the
							// toast shown even when the row now shows another song, but the views
							// are reset only for the song that started it.
							if (errorMsg != null)
							{
								if (rl_downloading.getTag() == infor)
								{
									rl_downloading.setVisibility(View.GONE);
									iv_downloaded.setVisibility(View.GONE);
									iv_download.setVisibility(View.VISIBLE);
								}
								downloadManager.removeTask(infor.music_ablum);
								Toast.makeText(mContext, errorMsg + ",请重新尝试", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

		if (downloadInfo == null)
		{// 没有下载任务
			iv_downloaded.setVisibility(View.GONE);
			rl_downloading.setVisibility(View.GONE);
			iv_download.setVisibility(View.VISIBLE);
		} else
		{// 查看下载状态
			if (downloadInfo.getState() == 4)
			{//下载完成
				iv_download.setVisibility(View.GONE);
				rl_downloading.setVisibility(View.GONE);
				iv_downloaded.setVisibility(View.VISIBLE);

				//记录下这首音乐下载存储的路径
				JsonMusic.Mylist mylist = data.get(position);
				// Saving the path here makes later plays of this song pick the local file,
				// including the automatic next-song and loop plays.
				mylist.targetPath = downloadInfo.getTargetPath();
			} else if (downloadInfo.getState() == 5 ||
					downloadInfo.getState() == 1 ||
					downloadInfo.getState() == 3)
			{//显示下载按钮
				iv_downloaded.setVisibility(View.GONE);
				rl_downloading.setVisibility(View.GONE);
				iv_download.setVisibility(View.VISIBLE);

			} else if (downloadInfo.getState() == 0 || downloadInfo.getState() == 2)
			{//执行点击按钮的逻辑
				// An unfinished task in state 0 or 2 re-runs the click handler, which shows the
				// progress layout again and hands addTask a listener bound to this row's views.
				iv_download.performClick();
			}
		}

		return convertView;
	}

	/**
	 * Registers the player's progress and completion callbacks against the given seek bar; getView
	 * calls it only for the playing row.
	 */
	private void seekbarUpdate(final SeekBar mSeekBar)
	{
		if (msgBinder != null)
		{
			msgBinder.setPlayerProgressListener(new PlayerMusicService.PlayerProgressListener()
			{
				@Override
				public void onProgress(int progress, int totalTime, int currentTime)
				{
					mSeekBar.setProgress(progress);
				}

				@Override
				public void onComplate()
				{
					// Loop mode restarts the song at playPosition from the shared datalist,
					// whatever manuallyStop reports, preferring the local targetPath.
					if (MusicFragment.isDanquXuanhuan)
					{// 是否单曲循环
						mSeekBar.setProgress(0);

						if (msgBinder != null)
						{
							JsonMusic.Mylist song = MusicFragment.datalist.get(MusicFragment.playPosition);
							if (TextUtils.isEmpty(song.targetPath))
							{
								msgBinder.play(0, song.music_ablum);
							} else
							{
								msgBinder.play(0, song.targetPath);
							}
						}
					} else
					{
						if (!msgBinder.manuallyStop())
						{//不是手动停止
							// Advance only after a natural end, wrapping round: with 5 songs,
							// index 4 goes to 0, and the next song starts.
							if (MusicFragment.playPosition < MusicFragment.datalist.size() - 1)
							{
								MusicFragment.playPosition++;
							} else
							{
								MusicFragment.playPosition = 0;
							}
							JsonMusic.Mylist next = MusicFragment.datalist.get(MusicFragment.playPosition);
							msgBinder.play(0, TextUtils.isEmpty(next.targetPath) ? next.music_ablum : next.targetPath);
							// Redraw so the pause icon and this listener move to the new row.
							notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

}

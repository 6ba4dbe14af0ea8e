/*
 * Shows one row per music item with its poster, titles and duration, along with download controls
 * driven by the DownloadManager it is given. Each getView looks up the item's existing task by its
 * music_ablum URL and shows one of three controls: the download button, the downloading panel with
 * a percentage, or the downloaded mark. Tapping the button switches to the panel and adds a task
 * whose listener updates the row on progress, finish or error. The tag on the row guards those
 * callbacks in case the row is reused for another item.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonMusic;
import com.jalterel.yanguang.download.DownloadInfo;
import com.jalterel.yanguang.download.DownloadListener;
import com.jalterel.yanguang.download.DownloadManager;

import java.util.List;

public class ItemMV extends BaseAdapter {
	private Context mContext;
	private List<JsonMusic.Mylist> data;
	/**
	 * Both the lookups and the add and remove calls key tasks by each item's music_ablum URL.
	 */
	private DownloadManager downloadManager;

	public ItemMV(Context context, List<JsonMusic.Mylist> data,
			DownloadManager downloadManager) {
		mContext = context;
		this.data = data;
		this.downloadManager = downloadManager;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_mv, parent, false);
		}
		final JsonMusic.Mylist infor = data.get(position);
		final ImageView iv_poster = ViewHolder.get(convertView, R.id.iv_poster);
		final ImageView iv_download = ViewHolder.get(convertView,
				R.id.iv_download);
		final ImageView iv_downloaded = ViewHolder.get(convertView,
				R.id.iv_downloaded);
		final RelativeLayout rl_downloading = ViewHolder.get(convertView,
				R.id.rl_downloading);
		final TextView tv_download_progress = ViewHolder.get(convertView,
				R.id.tv_download_progress);
		Uri uri = Uri.parse(data.get(position).product_image);
		iv_poster.setImageURI(uri);
		TextView tv_music = ViewHolder.get(convertView, R.id.tv_music);
		tv_music.setText(data.get(position).shot_name);

		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_name.setText(data.get(position).full_name);

		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		tv_time.setText(data.get(position).duration_time);
		// The task is looked up before the listener is attached; a null result leads to the plain
		// download button below.
		DownloadInfo downloadInfo = downloadManager.getTaskByUrlAndCheck(infor.music_ablum);
		// The row's item, so that a listener of a download started before the row was reused
		// for another item leaves its views alone.
		rl_downloading.setTag(infor);
		// The listener is replaced on every bind, so a tap always adds a task for the item the row
		// shows now.
		iv_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// start downloading
				if (downloadManager != null) {
					iv_download.setVisibility(View.GONE);
					iv_downloaded.setVisibility(View.GONE);
					rl_downloading.setVisibility(View.VISIBLE);
					downloadManager.addTask(infor.music_ablum, new DownloadListener() {

								@Override
								public void onProgress(
										DownloadInfo downloadInfo) {
									// The check compares references: once the row is rebound, its
									// tag is a different item and this update is dropped.
									if (rl_downloading.getTag() != infor) {
										return;
									}
									// state 4: finished
									if (downloadInfo.getState() == 4) {
										iv_download.setVisibility(View.GONE);
										rl_downloading.setVisibility(View.GONE);
										iv_downloaded.setVisibility(View.VISIBLE);
									} else {
										// The progress value is scaled by 100 and rounded, so
										// 0.456 shows as "46%".
										int progress = Math
												.round(downloadInfo
														.getProgress() * 100);
										tv_download_progress.setText(progress
												+ "%");
									}
								}

								@Override
								public void onFinish(DownloadInfo downloadInfo) {
									if (rl_downloading.getTag() != infor) {
										return;
									}
									iv_download.setVisibility(View.GONE);
									rl_downloading.setVisibility(View.GONE);
									iv_downloaded.setVisibility(View.VISIBLE);
								}

								@Override
								public void onError(DownloadInfo downloadInfo,
										String errorMsg, Exception ex) {
									// If there is no message, the error is ignored: the views stay
									// as they are and the task is kept.
									if (errorMsg != null) {
										if (rl_downloading.getTag() == infor) {
											rl_downloading.setVisibility(View.GONE);
											iv_downloaded.setVisibility(View.GONE);
											iv_download.setVisibility(View.VISIBLE);
										}
										// The task is removed and the toast is shown even when the
										// row now shows another item; only the reset of the views
										// depends on the tag.
										downloadManager
												.removeTask(infor.music_ablum);
										Toast.makeText(mContext,
												errorMsg + ",请重新尝试",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
		});
		
		// States 0 and 2 reach performClick, which runs the listener above and calls addTask again
		// with a new listener tied to this row, so the progress shows again after the row is
		// rebuilt.
		if (downloadInfo == null) {
			iv_downloaded.setVisibility(View.GONE);
			rl_downloading.setVisibility(View.GONE);
			iv_download.setVisibility(View.VISIBLE);
		} else if (downloadInfo.getState() == 4) {
			iv_download.setVisibility(View.GONE);
			rl_downloading.setVisibility(View.GONE);
			iv_downloaded.setVisibility(View.VISIBLE);
		} else if (downloadInfo.getState() == 5
				|| downloadInfo.getState() == 1
				|| downloadInfo.getState() == 3) {
			// States 5, 1 and 3 show the same download button as having no task at all.
			iv_downloaded.setVisibility(View.GONE);
			rl_downloading.setVisibility(View.GONE);
			iv_download.setVisibility(View.VISIBLE);
		}else if (downloadInfo.getState() == 0
				|| downloadInfo.getState() == 2){
			// resume a task that is still running or queued
			iv_download.performClick();
		}
		return convertView;
	}

}

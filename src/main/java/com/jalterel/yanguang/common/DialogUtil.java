/*
 * Builds the app's confirmation dialogs by placing the dialog_choose or dialog_update layout in an
 * AlertDialog's window and wiring its text buttons. show is called before setContentView because
 * AlertDialog installs its own layout when first shown, which would replace a view set earlier.
 * Confirming an address deletion calls the API and finishes the hosting Activity on success. The
 * two update dialogs record the user's choice in InfoConfig and hand off to DownLoadHelper. The
 * cache dialog leaves the actual clearing to a callback supplied by the caller.
 */
package com.jalterel.yanguang.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonUpdate;

public class DialogUtil {

	private static DialogUtil instance;
	
	/**
	 * Lazily creates a single shared instance on first call; the class keeps no other state, so
	 * all callers share the same stateless helper.
	 */
	public static DialogUtil getInstance(){
		if(instance == null){
			instance = new DialogUtil();
		}
		return instance;
	}
	
	/**
	 * On confirm the dialog closes before the API call. On success context is cast to Activity and
	 * finished, so callers must pass an Activity.
	 */
	public void deleteAddressDialog(final Context context, final String id){
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_choose);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_content.setText(R.string.tips_1);
		TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
		tv_left.setText(R.string.cancle);
		TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
		tv_right.setText(R.string.confirm);
		
		tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				ApiStart.deleteAddress(id, new RestCallback(context){

					@Override
					public void onSuccessCallback(BaseJson response, boolean isFromCache) {
						super.onSuccessCallback(response, isFromCache);
						// An rtncode of 1 counts as success. Any other code shows the server's
						// rtnmsg as a short toast and leaves the screen open.
						if(response.rtncode == 1){
							((Activity)context).finish();
						}else{
							Toast.makeText(context, response.rtnmsg, Toast.LENGTH_SHORT).show();
						}
					}
					
				});
			}
		});
	}

	/**
	 * Optional update prompt: the title is made visible, the release notes are left-aligned, and
	 * the two buttons offer ignoring or updating.
	 */
	public void upDateDialog(final Context context, final JsonUpdate response) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_choose);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.upDateTips);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_content.setGravity(Gravity.LEFT);
		tv_content.setText(response.content);
		TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
		tv_left.setText(R.string.ignore);
		TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
		tv_right.setText(R.string.upDateAction);

		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignoring saves dontupdate as true together with the offered version. It also
				// clears both update flags on AppContext so no update is marked as running.
				InfoConfig.setData(context, "dontupdate", true);
				InfoConfig.setData(context, "version", response.version);
				alertDialog.dismiss();
				// 退出更新
				AppContext.appContext.update = false;
				AppContext.isUpdateing = false;
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing to update clears dontupdate and starts a download that shows its own
				// progress dialog.
				InfoConfig.setData(context, "dontupdate", false);
				alertDialog.dismiss();// 准备更新
				DownLoadHelper downLoadHelper = new DownLoadHelper(context, response.download_url, response.version);
				downLoadHelper.downLoadAPK();
			}
		});
	}

	/**
	 * Forced update: setCancelable(false) blocks dismissing with back or an outside touch, so the
	 * only way out is the update button, which starts the download.
	 */
	public void upDateMustDialog(final Context context, final JsonUpdate response){
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_update);
		
		TextView tv_update = (TextView) window.findViewById(R.id.tv_update);
		tv_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				InfoConfig.setData(context, "dontupdate", false);
				// 准备更新
				DownLoadHelper downLoadHelper = new DownLoadHelper(context, response.download_url, response.version);
				downLoadHelper.downLoadAPK();
			}
		});
	}
	
	/**
	 * The title and message are fixed text, not resources. Confirming dismisses first and then
	 * calls the callback only if one was given, so with null it just closes.
	 */
	public void clearCacheDialog(Context context, final ClearCacheCallBack clearCacheCallBack){
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_choose);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("清除缓存");
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_content.setText("已缓存在本地的音频、视频，需要重新下载");
		TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
		tv_left.setText(R.string.cancle);
		TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
		tv_right.setText(R.string.confirm);

		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if(clearCacheCallBack != null)
					clearCacheCallBack.clearCacheConfirm();
			}
		});
	}
	
	/**
	 * Implemented by the caller to do the actual clearing once the user confirms.
	 */
	public interface ClearCacheCallBack{
		public void clearCacheConfirm();
	}
}

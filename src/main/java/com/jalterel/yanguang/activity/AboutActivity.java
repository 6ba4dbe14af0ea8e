/*
 * Builds the About screen: it shows the app version and the current cache size, fetches a
 * help-page address in the background, and routes taps to feedback, the help web page, cache
 * clearing, an update check or closing. Shared fields link the steps: helpUrl is filled by the
 * about request and read when help is tapped, tv_cachesize is refreshed on each resume and after a
 * confirmed clear, and rl_update stays disabled while an update request is running.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.JsonAbout;
import com.jalterel.yanguang.bean.JsonUpdate;
import com.jalterel.yanguang.common.DataCleanManager;
import com.jalterel.yanguang.common.DialogUtil;
import com.jalterel.yanguang.common.InfoConfig;
import com.umeng.fb.FeedbackAgent;

public class AboutActivity extends BaseActivity {
	private RelativeLayout rl_update;
	private TextView tv_cachesize;
	/**
	 * Stays empty until the about response arrives with at least one item; a help tap before then
	 * passes the empty string as the url extra.
	 */
	private String helpUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initHeaderView(View view) {
		TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.slidemenu_about);
	    ((ImageView) view.findViewById(R.id.iv_left)).setImageResource(R.mipmap.ic_close);
	}

	@Override
	protected void initView() {
		TextView tv_version=(TextView) findViewById(R.id.tv_version);
		tv_version.setText("演光 v"+mAppContext.phoneInfo.getApp_os_name());
		rl_update=(RelativeLayout) findViewById(R.id.rl_update);
		tv_cachesize=(TextView) findViewById(R.id.tv_cachesize);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateCacheSize();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void getData() {
		ApiStart.about(new RestCallback<JsonAbout>(this, false) {
			@Override
			public void onSuccessCallback(JsonAbout response, boolean isFromCache) {
				super.onSuccessCallback(response, isFromCache);
				// Only the first item's url is used; a null or empty list leaves helpUrl
				// unchanged.
				if (response.items != null && !response.items.isEmpty()) {
					helpUrl = response.items.get(0).url;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_feedback:
			FeedbackAgent agent = new FeedbackAgent(AboutActivity.this);
	    	agent.startFeedbackActivity();
			break;
		case R.id.rl_help:
			Intent intent=new Intent();
			intent.setClass(this, CommonWebActivity.class);
			intent.putExtra("url", helpUrl);
			intent.putExtra("title", "帮助中心");
			openActivity(CommonWebActivity.class, intent);
			break;
		case R.id.rl_clearCache:
			DialogUtil.getInstance().clearCacheDialog(this, new DialogUtil.ClearCacheCallBack() {
				@Override
				public void clearCacheConfirm() {
					// Runs only after the user confirms in the dialog; the label is then
					// recomputed so it shows the size after clearing.
					DataCleanManager.clearAllCache(AboutActivity.this);
					updateCacheSize();
				}
			});
			break;
		case R.id.rl_update:
			checkUpdate();
			break;
		case R.id.iv_left:
			finish();
			break;
		}
	}
	
	public void updateCacheSize(){
		// Shown as-is if measuring the cache throws, so the label falls back to 0KB.
		String cachesize="0KB";
		getCacheDir();
		try {
			cachesize=DataCleanManager.getTotalCacheSize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(tv_cachesize!=null){
			tv_cachesize.setText(cachesize);
		}
	}

	/**
	 * 检测更新
	 */
	private void checkUpdate() {
		Toast.makeText(this, "检查更新中,请稍候", Toast.LENGTH_LONG).show();
		// Disabled until the request ends in success or failure, so repeated taps cannot start
		// overlapping checks; both callbacks turn it back on.
		rl_update.setClickable(false);
		ApiStart.upDate(mAppContext.userInfo.getUuid(), mAppContext.phoneInfo.getApp_os(), new RestCallback<JsonUpdate>(this) {
			@Override
			public void onSuccessCallback(JsonUpdate response,
					boolean isFromCache) {
				super.onSuccessCallback(response, isFromCache);
				// The latest version, download url and notes are saved before the comparison,
				// whether or not an update turns out to be needed.
				InfoConfig.setData(AboutActivity.this, "latest_version", response.version);//记录最新版本
				InfoConfig.setData(AboutActivity.this, "latest_version_url", response.download_url);//记录最新版本
				InfoConfig.setData(AboutActivity.this, "latest_version_CONTENT", response.content);//升级信息
				//检查是否更新
				if(Integer.parseInt(response.version)>Integer.parseInt(mAppContext.phoneInfo.getApp_os())){
					if(response.is_forced==1){//是否强制更新
						DialogUtil.getInstance().upDateMustDialog(AboutActivity.this,response);
					}else{
						DialogUtil.getInstance().upDateDialog(AboutActivity.this,response);
					}
				}else{
					Toast.makeText(AboutActivity.this, "您当前版本已是最新版本", Toast.LENGTH_LONG).show();
				}
				rl_update.setClickable(true);
			}
			
			@Override
			public void onFailureCallback(Throwable t) {
				super.onFailureCallback(t);
				rl_update.setClickable(true);
			}
		});
		
	}
}

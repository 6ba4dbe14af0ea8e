/*
 * Launch screen that asks for permissions first; granting them initializes phone info, then an
 * online user goes straight to HomeActivity while others see a looping intro video with a sign-in
 * button leading to LoginActivity. Denial shows the refused permissions in a toast and closes the
 * screen. getData asks the server for the latest version, stores it, and compares it as an integer
 * with the installed one to show a forced or optional update dialog.
 */
package com.jalterel.yanguang.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonUpdate;
import com.jalterel.yanguang.common.DialogUtil;
import com.jalterel.yanguang.common.InfoConfig;
import com.jalterel.yanguang.common.SystemBarHelper;
import com.jalterel.yanguang.permission.Acp;
import com.jalterel.yanguang.permission.AcpListener;
import com.jalterel.yanguang.permission.AcpOptions;

import java.util.List;

public class MainActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set while the permission request is pending and cleared in both the granted and the
        // denied callback.
        isReuestPermissions=true;
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Permissions)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        isReuestPermissions=false;
                        mAppContext.initPhoneInfo();
                        if (mAppContext.userInfo.isOnline()) {
                            // An online user skips this screen's layout, so initView never runs
                            // and videoView stays null.
                            openActivity(HomeActivity.class, null);
                        } else {
                            setContentView(R.layout.activity_main, false);
                            SystemBarHelper.immersiveStatusBar(MainActivity.this, 0);
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                        Toast.makeText(MainActivity.this, permissions.toString() + "权限拒绝", Toast.LENGTH_SHORT).show();
                        isReuestPermissions=false;
                        MainActivity.this.finish();
                    }
                }
        );
    }

    @Override
    protected void initHeaderView(View headerView) {

    }

    @Override
    protected void initView() {
        videoView = (VideoView) findViewById(R.id.video);
        // Plays the bundled raw video through an android.resource URI built from the package name
        // and resource id.
        videoView.setVideoURI(Uri.parse("android.resource://"
                + getPackageName() + "/" + R.raw.start_clong));// 直接将videoView与资源进行绑定
        videoView.start();
    }

    @Override
    protected void setListener() {
        // Restarting on completion makes the intro video loop without end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();//循环播放
            }
        });
    }

    @Override
    protected void getData() {
        ApiStart.upDate(
                mAppContext.userInfo.getUuid(),
                mAppContext.phoneInfo.getApp_os(),
                new RestCallback<JsonUpdate>(this) {
                    @Override
                    public void onSuccessCallback(JsonUpdate response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);

                        // The server's version, download URL and notes are stored before the
                        // comparison, so they are saved even when no update is needed.
                        InfoConfig.setData(MainActivity.this, "latest_version", response.version);
                        InfoConfig.setData(MainActivity.this, "latest_version_url", response.download_url);
                        InfoConfig.setData(MainActivity.this, "latest_version_CONTENT", response.content);

                        //判断是否需要更新
                        if (Integer.parseInt(response.version) > Integer.parseInt(mAppContext.phoneInfo.getApp_os())) {
                            //需要更新
                            if (response.is_forced == 1) { //1强制更新 0不强制

                                // An is_forced value of 1 shows the mandatory update dialog; any
                                // other value takes the optional path. For example, server version
                                // "12" against installed "11" reaches here, while equal values
                                // show nothing.
                                DialogUtil.getInstance().upDateMustDialog(MainActivity.this, response);

                            } else {
                                // A manual check shows the optional dialog every time. A silent
                                // check shows it only when the value stored under "version" (empty
                                // by default) differs from the offered version.
                                if (mAppContext.update) {//手动检测 显示对话框
                                    DialogUtil.getInstance().upDateDialog(MainActivity.this, response);
                                } else {
                                    if (!InfoConfig.getData(MainActivity.this, "version", "").equals(response.version)) {//静默检测 第一次显示对话框
                                        DialogUtil.getInstance().upDateDialog(MainActivity.this, response);
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signIn:
                openActivity(LoginActivity.class);
                break;
        }
    }


    /**
     * Resumes the intro video when returning to this screen; videoView is null when initView has
     * not run, so the guard skips it then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();//继续播放
        }
    }

    /**
     * Cancels the load dialog itself and sets mAppContext.isInvit to true only when rtncode is 1;
     * any other code leaves the flag unchanged.
     */
    private void initIsInvit() {
        ApiStart.isCheckInvite(new RestCallback<BaseJson>(this) {
            @Override
            public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                ((BaseActivity) mContext).cancelLoadDialog();
                if (response.rtncode == 1) {
                    mAppContext.isInvit = true;
                }
            }
        });
    }
}

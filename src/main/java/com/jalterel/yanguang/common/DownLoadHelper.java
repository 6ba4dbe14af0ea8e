/*
 * Downloads an update APK on a background thread and installs it after checking that it matches
 * this app's package name and signatures. downLoadAPK shows a non-cancelable progress dialog whose
 * button stops the loop, then starts the thread. The thread writes to a temporary file in a
 * per-version folder on external storage and renames it to the APK when the stream ends. An APK
 * already present for that version skips the download. Progress, completion and failure reach a
 * Handler as message codes; it updates the dialog text, launches the installer or deletes the
 * downloaded files. AppContext.isUpdateing marks a download in progress across these steps.
 */
package com.jalterel.yanguang.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownLoadHelper {

	/**
	 * Message codes sent from the download thread to handler.
	 */
	private static final int DOWN_UPDATE = 4;
	private static final int DOWN_OVER = 5;
	private static final int DOWN_ERROR = 6;

	private String apkUrl;
	private String apkFileSize = "";
	private String tmpFileSize = "";
	private String apkFilePath = "";
	private String tmpFilePath = "";

	// 更新对话框
	public AlertDialog alertDialog_update;
	public TextView tv_content;
	public TextView tv_update;
	public Context context;

	private String savePath;

	private Thread downLoadThread;
	private String version;

	public DownLoadHelper(Context context, String apkUrl, String version) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.version = version;
	}

	private Runnable mdownApkRunnable = new Runnable() {

		public void run() {
			AppContext.isUpdateing = true;
			String apkName = "YanGuang.apk";
			String tmpApk = "YanGuang.tmp";
			// 判断是否挂载了SD卡
			String storageState = Environment.getExternalStorageState();

			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				// With the version in the path each release gets its own folder, so a finished APK
				// from one version is not picked up for another.
				savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yanguang/Update/" + version + "/";

				File file = new File(savePath);
				if (!file.exists()) {// 如果文件夹不存在
					file.mkdirs();// 创建文件夹
				}

				apkFilePath = savePath + apkName;
				tmpFilePath = savePath + tmpApk;
			}

			// 没有挂载SD卡，无法下载文件
			if (apkFilePath == null || apkFilePath == "") {
				// Toast必须在主线程显示
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "手机没有SD卡空间不可下载", Toast.LENGTH_SHORT).show();
					}
				});
				AppContext.isUpdateing = false;
				return;
			}

			// If this version's APK already exists, DOWN_OVER is sent at once and installation
			// goes ahead without downloading.
			File ApkFile = new File(apkFilePath);

			// 是否已下载更新文件
			if (ApkFile.exists()) {
				handler.sendEmptyMessage(DOWN_OVER);
				return;
			}

			try {
				File tmpFile = new File(tmpFilePath);
				// Data goes to the .tmp file, so an unfinished download leaves no file under the
				// APK name for the existence check above to accept.
				FileOutputStream fos = new FileOutputStream(tmpFile);

				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				 // The size in bytes as reported by the server, formatted once for the total shown
				 // in the progress text.
				 int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				apkFileSize = bytes2kb(length);
				int count = 0;
				byte buf[] = new byte[1024];

				// Each read of up to 1024 bytes adds to count and posts a progress message, and is
				// then written to the file.
				do {
					int numread = is.read(buf);
					count = count + numread;
					tmpFileSize = bytes2kb(count);
					// 更新进度
					handler.sendEmptyMessage(DOWN_UPDATE);
					// A read of zero or fewer bytes ends the loop. Only then is the temp file
					// renamed, and DOWN_OVER is sent only if the rename succeeds.
					if (numread <= 0) {
						// 下载完成 - 将临时下载文件转成APK文件
						if (tmpFile.renameTo(ApkFile)) {
							// 通知安装
							handler.sendEmptyMessage(DOWN_OVER);
						}
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
				AppContext.isUpdateing = false;
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWN_ERROR);
			}

		}
	};

	/**
	 * Set by the cancel button on the main thread and read by the download loop after each chunk.
	 */
	private boolean interceptFlag = false;

	/**
	 * Uses the Looper of the thread that built this helper, so the dialog text and installer
	 * launch run there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// 更新下载进度
				tv_content.setText("正在下载:    " + tmpFileSize + "/" + apkFileSize);
				break;
			case DOWN_OVER:
				AppContext.isUpdateing = false;
				alertDialog_update.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				// These checks allow for an error arriving after cancel has already closed the
				// dialog.
				if (alertDialog_update != null && alertDialog_update.isShowing() && tv_content != null){
					tv_content.setText("下载出错,请稍候再试");
				}
				if (!TextUtils.isEmpty(savePath)){
					deleteDir(savePath);
				}
				AppContext.isUpdateing = false;
				break;
			}
		}
	};

	public void downLoadAPK() {
		// When a download is already marked as running, AppContext.requestUpdate is called first;
		// the method still goes on to show the dialog and start a thread.
		if (AppContext.isUpdateing){
			((AppContext)context.getApplicationContext()).requestUpdate();
		}
		alertDialog_update = new AlertDialog.Builder(context).create();
		alertDialog_update.show();
		alertDialog_update.setCancelable(false);
		Window window = alertDialog_update.getWindow();
		window.setContentView(R.layout.dialog_update);
		tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_update = (TextView) window.findViewById(R.id.tv_update);
		tv_update.setText("取消下载");
		tv_content.setText("正在获取下载地址...");

		tv_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog, stops the read loop at its next check through
				// interceptFlag, and clears the running flag.
				alertDialog_update.dismiss();
				interceptFlag = true;
				downLoadThread.interrupt();
				AppContext.isUpdateing = false;
			}
		});

		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		// An APK whose package name or signing certificates differ from this app's is deleted
		// instead of installed, so the next attempt downloads it again.
		if (!isSignedAsThisApp(apkfile)) {
			apkfile.delete();
			Toast.makeText(context, "下载出错,请稍候再试", Toast.LENGTH_SHORT).show();
			return;
		}
		/**
		 * 通过Intent来调用系统的安装程序,安装下载的apk文件.
		 */
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * 校验apk的包名与签名是否与当前应用一致
	 */
	private boolean isSignedAsThisApp(File apkfile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !context.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (appInfo.signatures == null) {
				return false;
			}
			// Comparing as sets ignores certificate order, but both must hold exactly the same
			// certificates.
			return new HashSet<Signature>(Arrays.asList(appInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 删除文件夹中的文件
	 */
	public void deleteDir(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			// Only direct children are deleted; the folder itself and any non-empty subfolders
			// remain.
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * bytes 转 带有MB或KB的字符串
	 * 
	 * @return 返回字符串
	 */
	public static String bytes2kb(long bytes) {
		// Sizes above 1 MB print in megabytes and others in kilobytes, with two decimals rounded
		// away from zero. For example, 1536 bytes gives 1.5KB and 3145728 gives 3.0MB, while
		// exactly 1048576 is not above 1 and gives 1024.0KB.
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		String k = "KB";
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return (returnValue + k);
	}

}

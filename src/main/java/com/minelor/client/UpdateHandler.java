/*
 * Runs on the main thread and turns background results into UI steps: version check, download
 * progress, install launch, or falling back to web content.
 */
package com.minelor.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minelor.util.PrefUtil;

class UpdateHandler extends Handler {
	private final MainActivity activity;

	UpdateHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MainActivity.GET_SERVER_APK_INFO) {
			Log.d(MainActivity.TAG, "GET_SERVER_APK_INFO"
					+ activity.serverApkInfo.toString());
			// A stored ignored version wins over the comparison; otherwise only a strictly higher
			// server code prompts, e.g. server 5 vs local 4 shows the dialog, 4 vs 4 loads web.
			int ignoreVersion = PrefUtil.getInt(MainActivity.IGNORE_VERSION, activity);
			if (activity.serverApkInfo.getVersionCode() == ignoreVersion) {
				activity.loadWeb();
			} else if (activity.serverApkInfo.getVersionCode() > activity.mApkInfo
					.getVersionCode()) {
				activity.showUpdateDialog();
			} else {
				activity.loadWeb();
			}
		} else if (msg.what == MainActivity.DOWNLOAD_APK_FILE) {
			Bundle b = msg.getData();
			int progress = b
					.getInt("apk.file.downlaod.progress");
			activity.mProgressDialog.setProgress(progress);
			// At 100 percent the download counts as finished and the install step is queued as a
			// separate message.
			if (progress == 100) {
				activity.mProgressDialog.dismiss();
				activity.handler.sendEmptyMessage(MainActivity.UPGRADE_APK);
			}
		} else if (msg.what == MainActivity.UPGRADE_APK) {
			activity.invokeAndroidUpgradeApk();
		} else if (msg.what == MainActivity.LOAD_WEB) {
			activity.loadWeb();
		}
	}
}

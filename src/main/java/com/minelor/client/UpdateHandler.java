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
			int ignoreVersion = PrefUtil.getInt(MainActivity.IGNORE_VERSION, activity);
			if (activity.serverApkInfo.getVersionCode() == ignoreVersion) {
				activity.loadWeb();
			} else if (activity.serverApkInfo.getVersionCode() > activity.mApkInfo
					.getVersionCode()) {
				activity.dialog();
			} else {
				activity.loadWeb();
			}
		} else if (msg.what == MainActivity.DOWNLOAD_APK_FILE) {
			Bundle b = msg.getData();
			int total = b
					.getInt("apk.file.downlaod.progress");
			activity.mProgressDialog.setProgress(total);
			if (total == 100) {
				activity.mProgressDialog.dismiss();
				activity.handler.sendEmptyMessage(MainActivity.UPGREADE_APK);
			}
		} else if (msg.what == MainActivity.UPGREADE_APK) {
			activity.invokeAndroidUpgradeApk();
		} else if (msg.what == MainActivity.LOAD_WEB) {
			activity.loadWeb();
		}
	}
}

/*
 * Downloads the server APK off the main thread, reporting progress through the activity's handler;
 * any exception sends LOAD_WEB instead so the web content still loads.
 */
package com.minelor.client;

import com.minelor.update.ApkDownloader;

class DownloadApkThread implements Runnable {
	private final MainActivity activity;

	DownloadApkThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			ApkDownloader downloader = new ApkDownloader(activity.handler,
					activity.serverApkInfo);
			downloader.download(MainActivity.DOWNLOAD_APK_FILE);
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(MainActivity.LOAD_WEB);
		}
	}
}

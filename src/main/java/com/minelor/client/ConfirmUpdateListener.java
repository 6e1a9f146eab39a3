/*
 * Handles the update dialog's confirm button: closes the dialog, shows a horizontal progress
 * dialog, then starts the APK download on a background thread.
 */
package com.minelor.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ConfirmUpdateListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	ConfirmUpdateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showProgressDialog(
				null, "正在下载，请稍后...", ProgressDialog.STYLE_HORIZONTAL);
		new Thread(new DownloadApkThread(activity)).start();
	}

}

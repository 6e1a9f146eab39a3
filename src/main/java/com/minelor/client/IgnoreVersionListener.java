/*
 * Handles the update dialog's ignore button: stores the server version code as ignored, so
 * UpdateHandler skips that version on later launches, then loads the web content.
 */
package com.minelor.client;

import android.content.DialogInterface;

import com.minelor.util.PrefUtil;

class IgnoreVersionListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	IgnoreVersionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PrefUtil.putInt(MainActivity.IGNORE_VERSION,
				activity.serverApkInfo.getVersionCode(), activity);
		activity.loadWeb();
		dialog.dismiss();
	}
}

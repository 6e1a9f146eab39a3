/*
 * Launch activity that shows a splash image, then either checks for a newer APK or goes straight
 * to the web content. With a network, VersionThread fetches server version info and posts to
 * handler, which runs on the main thread and drives the update dialog, download progress and
 * install; every failure path ends in loadWeb. The helper classes read and write this activity's
 * shared fields serverApkInfo, mApkInfo and mProgressDialog. A receiver registered in onCreate
 * forwards push payloads to mDispatcher until onDestroy.
 */
package com.minelor.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.minelor.image.FileImageLoader;
import com.minelor.push.PushMessageHandler;
import com.minelor.update.ApkInfo;
import com.minelor.update.LocalApkInfoLoader;
import com.minelor.util.ImageUtils;
import com.minelor.util.NetworkUtils;
import com.minelor.util.PrefUtil;

import java.io.File;

public class MainActivity extends BaseActivity {
	/**
	 * Message codes posted to handler; UpdateHandler dispatches on these values, so they must stay
	 * distinct.
	 */
	public static final int DOWNLOAD_APK_FILE = 1;
	public static final int GET_SERVER_APK_INFO = 2;
	public static final int UPGRADE_APK = 3;
	public static final int LOAD_WEB = 4;
	public static final String IGNORE_VERSION = "ignore_version";
	static final String TAG = MainActivity.class.getSimpleName();
	public static String GET_SERVER_APK_INFO_URL = "http://wap.vendor.example/index.php?m=guest&c=soft&a=update&softname=MobileClient";
	PushMessageHandler mDispatcher;
	private boolean isBackGround = false;
	ProgressDialog mProgressDialog;
	ApkInfo mApkInfo;
	/**
	 * Set by VersionThread from the parsed server response; null until that request has run.
	 */
	ApkInfo serverApkInfo;
	Handler handler = new UpdateHandler(this);
	private BroadcastReceiver mDispatcherReceiver = new PushDispatcherReceiver(
			this);

	/**
	 * Closes any showing progress dialog before handing control to the base class init, the common
	 * end point of every branch that does not install an update.
	 */
	final void loadWeb() {
		Log.d(TAG, "loadWeb()");
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.init();
	}

	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("升级版本");
		builder.setMessage("发现新版本，请更新！");
		builder.setPositiveButton("确认", new ConfirmUpdateListener(this));
		builder.setNegativeButton("忽略此版本", new IgnoreVersionListener(this));
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void invokeAndroidUpgradeApk() {
		// Points at the downloaded file in the external storage root with the package-archive MIME
		// type so the system installer opens it; the file name comes from serverApkInfo.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						serverApkInfo.getFileName())), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ImageView iv = findViewById(R.id.editconent_userheader_pic);
		String screenName = PrefUtil.getString("screen_file_name", this);
		if (screenName == null || screenName.equals("")) {
			iv.setBackgroundResource(R.drawable.screen);
		} else {
			FileImageLoader fileImageLoader = new FileImageLoader(this);
			Bitmap bitmap = fileImageLoader.loadBitmap(screenName);
			iv.setBackgroundDrawable(ImageUtils.toDrawable(bitmap));
		}
		// Checks for an update only when the network is both available and connected; mApkInfo is
		// loaded before the thread starts because UpdateHandler compares the server version
		// against it.
		if (NetworkUtils.isNetworkAvailable(this) && NetworkUtils.isNetworkConnected(this)) {
			this.mApkInfo = LocalApkInfoLoader.load(this);
			new Thread(new VersionThread(this)).start();
		} else {
			loadWeb();
		}
		// integrate push message service
		mDispatcher = new PushMessageHandler(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.push.dispatcher");
		registerReceiver(mDispatcherReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDispatcherReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBackGround = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isBackGround = true;
	}

	public void showProgressDialog(String title, String message, int style) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Null or empty title and message are skipped, leaving the dialog's defaults.
		if (title != null && !title.equals("")) {
			mProgressDialog.setTitle(title);
		}
		if (message != null && !message.equals("")) {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.setProgressStyle(style);
		mProgressDialog.show();
	}
}

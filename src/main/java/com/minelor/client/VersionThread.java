/*
 * Fetches update info from the server on a background thread and stores the parsed result on the
 * activity before posting GET_SERVER_APK_INFO, so the handler finds it already set.
 */
package com.minelor.client;

import com.minelor.update.ApkInfoParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class VersionThread implements Runnable {
	private final MainActivity activity;

	VersionThread(MainActivity activity) {
		this.activity = activity;
	}


	@Override
	public void run() {
		try {
			HttpGet httpRequest = new HttpGet(
					MainActivity.GET_SERVER_APK_INFO_URL);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);

			// A non-200 status, a null parse result, or any exception all end in LOAD_WEB, so
			// every failure still leads to the web content.
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				activity.serverApkInfo = ApkInfoParser.parse(strResult);
				if (activity.serverApkInfo != null) {
					activity.handler
							.sendEmptyMessage(MainActivity.GET_SERVER_APK_INFO);
					return;
				}
			}
			activity.handler.sendEmptyMessage(MainActivity.LOAD_WEB);
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(MainActivity.LOAD_WEB);
		}
	}
}

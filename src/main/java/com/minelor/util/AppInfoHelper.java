/*
 * Fills a PushAppInfo with the package name, the installed version read through
 * LocalApkInfoLoader, and the Settings.Secure ANDROID_ID as the device id. If the package lookup
 * fails, the version code is 0 and the name is null.
 */
package com.minelor.util;

import android.app.Activity;
import android.provider.Settings;

import com.minelor.push.PushAppInfo;
import com.minelor.update.ApkInfo;
import com.minelor.update.LocalApkInfoLoader;

public class AppInfoHelper {

    /**
     * @return this package, its version and the device's id, for the push server
     */
    public static PushAppInfo getPushAppInfo(Activity activity) {
        PushAppInfo info = new PushAppInfo();
        info.packageName = activity.getPackageName();
        ApkInfo local = LocalApkInfoLoader.load(activity);
        info.versionCode = local.getVersionCode();
        info.versionName = local.getVersionName();
        info.deviceId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return info;
    }
}

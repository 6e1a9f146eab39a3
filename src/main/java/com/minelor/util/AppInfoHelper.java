package com.minelor.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.minelor.push.PushAppInfo;

public class AppInfoHelper {

    /**
     * @return this package, its version and the device's id, for the push server
     */
    public static PushAppInfo getPushAppInfo(Activity activity) {
        PushAppInfo info = new PushAppInfo();
        info.packageName = activity.getPackageName();
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(info.packageName, 0);
            info.versionCode = pi.versionCode;
            info.versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        info.deviceId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return info;
    }
}

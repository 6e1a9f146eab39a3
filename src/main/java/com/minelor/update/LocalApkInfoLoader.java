/*
 * Wraps this package's installed version code and name in an ApkInfo with a null url. If the
 * package is not found, it returns version code 0 and a null name instead of failing.
 */
package com.minelor.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取本机已安装的版本
 */
public class LocalApkInfoLoader {

    public static ApkInfo load(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return new ApkInfo(pi.versionCode, pi.versionName, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new ApkInfo(0, null, null);
        }
    }
}

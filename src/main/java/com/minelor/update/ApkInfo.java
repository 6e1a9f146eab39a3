/*
 * Immutable version code, version name and download url of one package. getFileName keeps the text
 * after the url's last slash, so a url ending in /dir/app.apk gives app.apk, and a url with no
 * slash is returned whole.
 */
package com.minelor.update;

/**
 * 一个安装包的版本和下载地址
 */
public class ApkInfo {
    private final int versionCode;
    private final String versionName;
    private final String url;

    public ApkInfo(int versionCode, String versionName, String url) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return the last segment of the download url
     */
    public String getFileName() {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return "ApkInfo[versionCode=" + versionCode + ", versionName=" + versionName
                + ", url=" + url + "]";
    }
}

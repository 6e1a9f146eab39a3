/*
 * Streams the package from ApkInfo's url into a file of the same name at the root of external
 * storage. Progress goes to the given Handler as messages whose data bundle holds the percentage
 * under one key. A percentage is sent only when it changes and stays below 100. The value 100 is
 * sent once, after both streams close, so a receiver can treat 100 as done. Both streams are
 * closed even when a read or write fails; the IOException then reaches the caller and 100 is never
 * sent.
 */
package com.minelor.update;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包到外部存储，以消息报告下载进度（百分比）
 */
public class ApkDownloader {
    private static final String PROGRESS = "apk.file.downlaod.progress";

    private final Handler handler;
    private final ApkInfo apkInfo;

    public ApkDownloader(Handler handler, ApkInfo apkInfo) {
        this.handler = handler;
        this.apkInfo = apkInfo;
    }

    /**
     * Saves the package as {@link ApkInfo#getFileName()}; messages {@code what} carry the percent
     * done and the last one carries 100.
     *
     * @throws IOException when the download fails
     */
    public void download(int what) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(apkInfo.getUrl()).openConnection();
        int total = conn.getContentLength();
        File file = new File(Environment.getExternalStorageDirectory(), apkInfo.getFileName());
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buff = new byte[4096];
            long done = 0;
            int percent = -1;
            int bytes;
            while ((bytes = in.read(buff)) > 0) {
                out.write(buff, 0, bytes);
                done += bytes;
                // Example: with total 10000 and done 4096, the percentage is 40. When the server
                // gives no length, total is -1, so 0 is the only value sent before 100.
                int current = total > 0 ? (int) (done * 100 / total) : 0;
                if (current != percent && current < 100) {
                    percent = current;
                    sendProgress(what, current);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        sendProgress(what, 100);
    }

    private void sendProgress(int what, int percent) {
        Message msg = handler.obtainMessage(what);
        msg.getData().putInt(PROGRESS, percent);
        handler.sendMessage(msg);
    }
}

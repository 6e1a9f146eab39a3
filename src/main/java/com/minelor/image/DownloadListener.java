package com.minelor.image;

import android.graphics.Bitmap;

/**
 * All callbacks have empty bodies, so a subclass overrides only the events it needs.
 */
public abstract class DownloadListener {

    /**
     * 当下载开始执行的事件
     */
    public void onStart() {
    }

    /**
     * 下载进度
     *
     * @param total
     * @param current
     */
    public void onProgress(long total, long current) {
    }

    /**
     * 下载完成之后执行的事件
     *
     * @param bitmap
     */
    public void onSuccess(Bitmap bitmap) {
    }

    /**
     * 当发生错误时候执行的事件
     *
     * @param error
     */
    public void onError(LoadException error) {
    }
}

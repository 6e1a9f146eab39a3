/*
 * Relays an ImageDownloader's state to its DownloadListener on this handler's thread: code 2 calls
 * onStart, 3 onProgress, 1 onSuccess with the bitmap and 4 onError with the stored exception.
 */
package com.minelor.image;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
    final ImageDownloader downloader;

    DownloadHandler(ImageDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                downloader.listener.onStart();
                break;
            case 3:
                // Byte counts are read when the message is handled, so queued progress messages
                // may all report the latest values.
                downloader.listener.onProgress(downloader.totalBytes, downloader.downloadedBytes);
                break;
            case 1:
                downloader.listener.onSuccess(downloader.bitmap);
                break;
            case 4:
                downloader.listener.onError(downloader.error);
                break;
        }
    }
}

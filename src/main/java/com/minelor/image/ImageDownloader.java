/*
 * Downloads one image URL on its own thread and saves the body to a private file named by the
 * URL's MD5 hex. It then decodes that file into a bitmap. DownloadHandler reads the shared fields
 * error, bitmap, totalBytes and downloadedBytes, so each is set before its message is sent.
 * Messages go as start, then one progress per chunk, then success or error. A body that does not
 * decode sends neither of the last two.
 */
package com.minelor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载类
 *
 */
public class ImageDownloader extends Thread {

    private String url;
    private Context context;
    LoadException error;
    DownloadListener listener;
    Bitmap bitmap;
    /**
     * Set from Content-Length, which is -1 when the server sends none.
     */
    int totalBytes = 0;
    int downloadedBytes;
    private Handler handler = new DownloadHandler(this);

    public ImageDownloader(Context context, String url, DownloadListener listener) {
        this.url = url;
        this.context = context;
        this.listener = listener;
    }

    /**
     * 下载之后保存到内存
     */
    private String saveStream(String imgId, InputStream inputStream) throws IOException {

        BufferedInputStream in = new BufferedInputStream(inputStream);
        // MODE_PRIVATE replaces any earlier file of the same name rather than appending.
        BufferedOutputStream out = new BufferedOutputStream(context.openFileOutput(imgId, Context.MODE_PRIVATE));
        byte[] buff = new byte[1024];
        int bytes = -1;
        try {
            // read returns -1 at end of stream, which ends the loop; a chunk of up to 1024 bytes
            // is counted before it is written.
            while ((bytes = in.read(buff)) > 0) {
                downloadedBytes += bytes;
                out.write(buff, 0, bytes);
                // 3: 更新下载进度
                handler.sendEmptyMessage(3);
            }
        } finally {
            // 关闭流，出错时也关闭
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
        // Gives decodeFile an absolute path built from the files directory and the name.
        return context.getFilesDir() + File.separator + imgId;
    }

    /**
     * 具体的下载方法
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap mBitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            totalBytes = conn.getContentLength();
            downloadedBytes = 0;
            InputStream inputStream = conn.getInputStream();
            // The same URL always yields the same name, so a repeat download overwrites the
            // earlier copy; ScreenImageCallback recomputes this name to record it.
            String name = Md5Util.md5Hex(url);
            String filePath = saveStream(name, inputStream);
            mBitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            // Any failed download becomes a LoadException for onError; a non-image body is no
            // exception, it only decodes to a null bitmap.
            error = new LoadException(e);
            // 4: 下载出错
            handler.sendEmptyMessage(4);
        }
        return mBitmap;
    }

    @Override
    public void run() {
        super.run();
        if (url != null) {
            // 2: 开始下载
            handler.sendEmptyMessage(2);
            bitmap = downloadBitmap(url);
            // 1: 下载成功，只在得到图片之后发送
            if (bitmap != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }
}

/*
 * Reads a bitmap back from a file in the app's private storage, such as one ImageDownloader saved
 * under an MD5 hex name.
 */
package com.minelor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 从内存中读取图片类
 */
public class FileImageLoader {
    private Context context;

    public FileImageLoader(Context context) {
        this.context = context;
    }

    public Bitmap loadBitmap(String name) {
        Bitmap mBitmap = null;
        FileInputStream in = null;
        try {
            in = context.openFileInput(name);
            // decodeStream returns null for bytes that are not an image, and a missing file is
            // caught above, so both cases return null instead of throwing.
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return mBitmap;
    }
}

/*
 * Records a finished image download: on success it saves the update number and the MD5 hex name
 * under which ImageDownloader stored the image, a name FileImageLoader.loadBitmap accepts. The
 * other events keep their empty defaults.
 */
package com.minelor.push;

import android.graphics.Bitmap;
import android.util.Log;

import com.minelor.image.DownloadListener;
import com.minelor.image.Md5Util;
import com.minelor.util.PrefUtil;

import org.json.JSONObject;

class ScreenImageCallback extends DownloadListener {
    final PushMessageHandler owner;
    private final JSONObject updateInfo;
    private final String imageUrl;

    ScreenImageCallback(PushMessageHandler owner, String imageUrl, JSONObject updateInfo) {
        this.owner = owner;
        this.imageUrl = imageUrl;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        super.onSuccess(bitmap);
        Log.d(PushMessageHandler.TAG, "欢迎界面图面保存成功");
        // 计算图片的哈希文件名
        String hashName = Md5Util.md5Hex(imageUrl);
        // 保存更新版本到配置文件
        PrefUtil.putInt("lastUpdate", updateInfo.optInt("lastUpdate"), owner.activity);
        PrefUtil.putString("screen_file_name", hashName, owner.activity);

    }
}

/*
 * Parses push payloads and acts on their op field. Op 4 posts a status-bar notification showing
 * val.message; tapping it reopens MainActivity. Op 7 compares val.lastUpdate with the number saved
 * under lastUpdate and, if it is larger, starts an ImageDownloader for val.img.
 * ScreenImageCallback saves the new number only after the image downloads, so a failed download
 * leaves it unchanged and a later op 7 tries again. Other op values, and bodies that are not JSON
 * or lack val, end in no action.
 */
package com.minelor.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minelor.client.MainActivity;
import com.minelor.client.R;
import com.minelor.image.ImageDownloader;
import com.minelor.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理回调返回的推送消息
 *
 */
public class PushMessageHandler {

    static final String TAG = PushMessageHandler.class.getSimpleName();
    Activity activity;

    public PushMessageHandler(Activity activity) {
        this.activity = activity;
    }

    private void showNotification(JSONObject json) {
        Log.d(TAG, "sendNotification");
        String message = json.optString("message");
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP brings back an existing MainActivity and closes activities above it instead of
        // stacking another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(activity, activity.getResources().getString(R.string.app_name), message, contentIntent);
        // The fixed id means each new notification replaces the previous one rather than adding a
        // second.
        notificationManager.notify(R.string.app_name, notification);

    }

    /**
     * 根据消息中的op字段分发：4为通知消息，7为欢迎图片更新
     */
    public void onPushMessage(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            switch (jsonObject.optInt("op")) {
                case 4:
                    JSONObject val = jsonObject.getJSONObject("val");
                    showNotification(val);
                    break;
                case 7:
                    JSONObject update = jsonObject.getJSONObject("val");
                    checkUpdate(update);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测版本更新
     *
     * @param update
     */
    public void checkUpdate(JSONObject update) {
        // A missing or non-integer lastUpdate leaves 0, which starts no download unless the saved
        // number is negative.
        int lastUpdate = 0;
        try {
            lastUpdate = update.getInt("lastUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int lastVersion = PrefUtil.getInt("lastUpdate", activity);
        // For example, 5 against a saved 3 starts a download, while 3 against 3 does not.
        if (lastUpdate > lastVersion) {// 有新的更新
            Log.d(TAG, "最新版本：" + lastUpdate + ">上一个版本：" + lastVersion + " ,需要更新");
            String imgUrl = update.optString("img");
            ImageDownloader downloader = new ImageDownloader(activity, imgUrl, new ScreenImageCallback(this, imgUrl, update));
            downloader.start();// 开始下载图片
        } else {//无需更新
            Log.d(TAG, "最新版本：" + lastUpdate + "<=上一个版本：" + lastVersion + " ,无需更新");
        }
    }
}

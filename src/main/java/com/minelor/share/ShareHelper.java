/*
 * Builds a plain-text ACTION_SEND intent from the page's JSON and opens the system chooser. The
 * title is used both as the subject and as the chooser title, and the body is the text followed by
 * a space and the url. Missing keys become empty strings through optString, so
 * {"title":"A","text":"B"} gives the body "B ". Only text that is not a JSON object is logged and
 * dropped.
 */
package com.minelor.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键分享：用系统的分享选择器分享页面给的标题、内容和链接
 */
public class ShareHelper {
    static final String TAG = ShareHelper.class.getSimpleName();

    public static void share(Context context, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String title = json.optString("title");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, json.optString("text") + " " + json.optString("url"));
            context.startActivity(Intent.createChooser(intent, title));
        } catch (JSONException e) {
            Log.e(TAG, "分享参数有误: " + jsonString, e);
        }
    }
}

/*
 * versionCode and url are required and versionName is optional, becoming empty when absent. A
 * missing versionCode or url also leads to null, so callers must check the result.
 */
package com.minelor.update;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的版本信息：{"versionCode":2,"versionName":"1.1","url":"http://…/MobileClient.apk"}
 */
public class ApkInfoParser {

    /**
     * @return the server's version, or null when the text can't be read
     */
    public static ApkInfo parse(String json) {
        try {
            JSONObject ob = new JSONObject(json);
            return new ApkInfo(ob.getInt("versionCode"), ob.optString("versionName"),
                    ob.getString("url"));
        } catch (JSONException e) {
            Log.e("ApkInfoParser", "unreadable version info: " + json, e);
            return null;
        }
    }
}

/*
 * Holds the registration fields as public values. describe turns them into a one-line JSON object
 * for the push server, and Serializable lets the whole object travel as an intent extra.
 */
package com.minelor.push;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 向推送服务器注册本机所用的信息，作为 Intent 的 extra 传给 EdzService
 */
public class PushAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String packageName;
    public String versionName;
    public int versionCode;
    public String deviceId;
    public String cookie;

    /**
     * @return the one-line JSON that registers this device with the push server
     */
    public String describe() {
        // The fields go through a HashMap, so their order in the JSON text is not fixed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("packageName", packageName);
        map.put("versionName", versionName);
        map.put("versionCode", versionCode);
        map.put("deviceId", deviceId);
        map.put("cookie", cookie);
        return new JSONObject(map).toString();
    }
}

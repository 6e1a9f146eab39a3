/*
 * Copies seven required string fields from the page's JSON into a PayReq and sends it through the
 * IWXAPI given at construction; no answer comes back through this class. If a field is missing or
 * the text is not JSON, the error is logged and nothing is sent.
 */
package com.minelor.wxpay;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：把页面给的支付参数交给微信，结果由 WXPayEntryActivity 广播回来
 */
public class WxPayManager {
    static final String TAG = WxPayManager.class.getSimpleName();

    private final IWXAPI mWxApi;

    /** The context is the one that {@code wxApi} was made with. */
    public WxPayManager(Context context, IWXAPI wxApi) {
        this.mWxApi = wxApi;
    }

    public void pay(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            PayReq req = new PayReq();
            // The JSON keys are all lower case while the PayReq fields are camel case, and the key
            // package maps to packageValue.
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            mWxApi.sendReq(req);
        } catch (JSONException e) {
            Log.e(TAG, "微信支付参数有误: " + jsonString, e);
        }
    }
}

/*
 * Reads the transaction number tn and the mode from the page's JSON and passes them, with this
 * activity, to UPPayAssistEx.startPay. If either key is missing or the text is not JSON, the error
 * is logged and no payment starts.
 */
package com.minelor.unionpay;

import android.app.Activity;
import android.util.Log;

import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付：结果由 BaseActivity.onActivityResult 的 pay_result 得到
 */
public class UnionPay {
    static final String TAG = UnionPay.class.getSimpleName();

    private final Activity mActivity;

    public UnionPay(Activity activity) {
        this.mActivity = activity;
    }

    public void pay(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            UPPayAssistEx.startPay(mActivity, json.getString("tn"), json.getString("mode"));
        } catch (JSONException e) {
            Log.e(TAG, "银联支付参数有误: " + jsonString, e);
        }
    }
}

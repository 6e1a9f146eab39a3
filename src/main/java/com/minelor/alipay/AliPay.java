/*
 * Parses the page's JSON for its orderInfo, runs the Alipay SDK's PayTask on a new thread, and
 * hands the returned resultStatus to the page by loading a javascript: URL that calls toPayResult.
 * If the text is not JSON or has no orderInfo, the error is logged and no thread starts, so the
 * page then gets no callback.
 */
package com.minelor.alipay;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付：在工作线程里支付，结果交给页面的 toPayResult
 */
public class AliPay {
    static final String TAG = AliPay.class.getSimpleName();

    private final Activity mActivity;
    private final WebView mWebView;

    public AliPay(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    public void pay(String jsonString) {
        final String orderInfo;
        try {
            orderInfo = new JSONObject(jsonString).getString("orderInfo");
        } catch (JSONException e) {
            Log.e(TAG, "支付宝支付参数有误: " + jsonString, e);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final String resultStatus = new PayTask(mActivity).pay(orderInfo).get("resultStatus");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // WebView calls must run on the UI thread, which is why the result goes
                        // through runOnUiThread.
                        mWebView.loadUrl("javascript:toPayResult('" + resultStatus + "')");
                    }
                });
            }
        }.start();
    }
}

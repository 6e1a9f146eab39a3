/*
 * Receives WeChat's payment answer: handleIntent passes the launching intent to onResp, which
 * broadcasts the answer's errCode under action_wx_pay_result and closes this screen. When the SDK
 * does not handle the intent, the activity finishes at once.
 */
package com.minelor.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付完成后回到这里，把结果广播给 BaseActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK object is made with a null app id only to read the incoming intent.
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("action_wx_pay_result");
        intent.putExtra("extra_wx_pay_result_code", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}

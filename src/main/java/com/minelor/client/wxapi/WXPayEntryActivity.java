package com.minelor.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wxsdk.core.base.openapi.BaseResp;
import com.wxsdk.core.base.openapi.WxApiEventHandler;
import com.wxsdk.core.base.openapi.WxApiFactory;

/**
 * 微信支付完成后回到这里，把结果广播给 BaseActivity
 */
public class WXPayEntryActivity extends Activity implements WxApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WxApiFactory.createApi(this, null).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("action_wx_pay_result");
        intent.putExtra("extra_wx_pay_result_code", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}

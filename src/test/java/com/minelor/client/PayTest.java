package com.minelor.client;

import static com.minelor.client.TestSupport.loadedUrl;
import static com.minelor.client.TestSupport.page;
import static com.minelor.client.TestSupport.startPage;
import static com.minelor.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.minelor.client.BaseActivity.WebAppInterface;
import com.minelor.client.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayActivity;
import com.wxsdk.core.base.openapi.BaseResp;
import com.wxsdk.core.base.openapi.WxApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The page's payments, carried through what the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final MainActivity activity = startPage();
    private final WebAppInterface page = page(activity);

    @After
    public void unpaid() {
        WxApi.answer = BaseResp.ERR_USER_CANCEL;
    }

    private String pageResult() throws Exception {
        waitFor(() -> loadedUrl(activity).startsWith("javascript:toPayResult"));
        return loadedUrl(activity);
    }

    /** Runs WeChat's return to the app, as the stand-in asked for it. */
    private void runWxPayEntry() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    private static final String WX_ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";

    @Test
    public void wxPayEndsInTheUnpaidAnswer() throws Exception {
        page.wxPay(WX_ORDER);
        runWxPayEntry();
        assertEquals("javascript:toPayResult('-2')", pageResult());
    }

    @Test
    public void wxPayEndsIn9000WhenPaid() throws Exception {
        WxApi.answer = BaseResp.ERR_OK;
        page.wxPay(WX_ORDER);
        runWxPayEntry();
        assertEquals("javascript:toPayResult('9000')", pageResult());
    }

    @Test
    public void aliPayEndsInCancelled() throws Exception {
        page.aliPay("{\"orderInfo\":\"partner=1&out_trade_no=2&total_fee=0.01\"}");
        assertEquals("javascript:toPayResult('6001')", pageResult());
    }

    @Test
    public void unionPayEndsInCancelled() throws Exception {
        page.unionPay("{\"tn\":\"201501010000001\",\"mode\":\"01\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Activity plugin = Robolectric.buildActivity(UPPayActivity.class, asked.intent).setup().get();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(plugin).getResultCode(),
                shadowOf(plugin).getResultIntent());
        assertEquals("javascript:toPayResult('-2')", pageResult());
    }
}

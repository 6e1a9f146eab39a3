/*
 * Drives each payment the page can ask for, starting from a MainActivity, and checks the
 * javascript: URL the WebView loads at the end. TestSupport's helpers start the page, reach its
 * JavaScript interface and wait for a condition. WeChat is replaced by a proxy that records the
 * request, and its answers are played into WXPayEntryActivity. For UnionPay, the plugin activity
 * is built and its result is fed back to MainActivity.
 */
package com.minelor.client;

import static com.minelor.client.TestSupport.loadedUrl;
import static com.minelor.client.TestSupport.page;
import static com.minelor.client.TestSupport.startPage;
import static com.minelor.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.minelor.client.BaseActivity.WebAppInterface;
import com.minelor.client.wxapi.WXPayEntryActivity;
import com.minelor.wxpay.WxPayManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unionpay.UPPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/** The page's payments, carried through what the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh activity and
     * page.
     */
    private final MainActivity activity = startPage();
    private final WebAppInterface page = page(activity);

    private String pageResult() throws Exception {
        // Waits through waitFor until the WebView's last loaded URL calls toPayResult.
        waitFor(() -> loadedUrl(activity).startsWith("javascript:toPayResult"));
        return loadedUrl(activity);
    }

    /** Plays WeChat's return to the app with {@code errCode}, through the SDK's own channel. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The Args address the message to WXPayEntryActivity in this package and carry the
        // response bundle, so that activity's handleIntent takes it as a WeChat answer.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(activity, args);
        // Building the activity from the recorded start intent runs its onCreate, which broadcasts
        // the errCode and finishes.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** WeChat is not installed here: the test takes the order in its place and answers. */
    @Test
    public void wxPayHandsTheOrderToWeChatAndItsAnswerReachesThePage() throws Exception {
        PayReq[] sent = new PayReq[1];
        // The proxy treats every IWXAPI call as sendReq: it keeps the first argument as the PayReq
        // and returns true.
        activity.mWXPayManager = new WxPayManager(activity, (IWXAPI) Proxy.newProxyInstance(
                IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                    sent[0] = (PayReq) args[0];
                    return true;
                }));
        page.wxPay("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}");
        waitFor(() -> sent[0] != null);
        assertEquals("wx1 p1 pp1 Sign=WXPay n1 1700000000 s1", String.join(" ", sent[0].appId,
                sent[0].partnerId, sent[0].prepayId, sent[0].packageValue, sent[0].nonceStr,
                sent[0].timeStamp, sent[0].sign));
        // The test plays two answers in a row and expects the page to receive '-2' after a cancel
        // and '9000' after success.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitFor(() -> loadedUrl(activity).equals("javascript:toPayResult('-2')"));
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> loadedUrl(activity).equals("javascript:toPayResult('9000')"));
    }

    @Test
    public void aliPayEndsInCancelled() throws Exception {
        // The resultStatus that PayTask returns, here expected to be '6001', reaches the page
        // unchanged through AliPay.
        page.aliPay("{\"orderInfo\":\"partner=1&out_trade_no=2&total_fee=0.01\"}");
        assertEquals("javascript:toPayResult('6001')", pageResult());
    }

    @Test
    public void unionPayEndsInCancelled() throws Exception {
        page.unionPay("{\"tn\":\"201501010000001\",\"mode\":\"01\"}");
        // Idling the main looper lets any posted work run before the started-for-result intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The plugin's result is handed back to MainActivity by hand, as the system would on
        // return, and the page is then expected to receive '-2'.
        Activity plugin = Robolectric.buildActivity(UPPayActivity.class, asked.intent).setup().get();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(plugin).getResultCode(),
                shadowOf(plugin).getResultIntent());
        assertEquals("javascript:toPayResult('-2')", pageResult());
    }
}

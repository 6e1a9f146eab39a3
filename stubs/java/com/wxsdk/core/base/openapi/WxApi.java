package com.wxsdk.core.base.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's API (a billing service, not rebuilt here). sendReq does what
 * WeChat does when it returns: it opens the app's {@code <package>.wxapi.WXPayEntryActivity}
 * with the answer, which is unpaid (user cancel, -2) unless a test sets {@link #answer}.
 */
public class WxApi {
    /** The errCode that WeChat answers with; only a test sets another. */
    public static int answer = BaseResp.ERR_USER_CANCEL;

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private final Context context;

    WxApi(Context context) {
        this.context = context;
    }

    public boolean sendReq(PayReq req) {
        if (req.prepayId == null || req.prepayId.equals("")) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_ERR_CODE, answer);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Hands the answer that an intent from sendReq carries to the handler's onResp.
     */
    public boolean handleIntent(Intent intent, WxApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
        handler.onResp(resp);
        return true;
    }
}

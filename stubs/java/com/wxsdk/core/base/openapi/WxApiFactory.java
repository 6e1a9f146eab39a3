package com.wxsdk.core.base.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's factory (billing, not rebuilt here): see {@link WxApi}.
 */
public class WxApiFactory {

    public static WxApi createApi(Context context, String appId) {
        return new WxApi(context);
    }
}

package com.wxsdk.core.base.openapi;

/**
 * Stand-in for the WeChat SDK's answer handler (billing, not rebuilt here): see {@link WxApi}.
 */
public interface WxApiEventHandler {

    void onResp(BaseResp resp);
}

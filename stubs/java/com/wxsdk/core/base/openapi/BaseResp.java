package com.wxsdk.core.base.openapi;

/**
 * Stand-in for the WeChat SDK's answer (billing, not rebuilt here): see {@link WxApi}.
 */
public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}

package com.wxsdk.core.base.openapi;

/**
 * Stand-in for the WeChat SDK's pay request (billing, not rebuilt here): see {@link WxApi}.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}

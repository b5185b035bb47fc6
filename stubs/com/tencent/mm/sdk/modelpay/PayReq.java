// Stand-in for the WeChat OpenSDK pay request (com.tencent.mm.sdk.modelpay.PayReq): sendReq never sends it, so a pay never succeeds.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}

/*
 * Handles WeChat payment results. The inherited onCreate hands the intent to the SDK and finishes.
 * This onResp ignores currentType, reports ERR_OK to WxPayManager's callback and shows a toast for
 * any other code.
 */
package com.calretor.tuodanyy.wxapi;

import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.wxpay.WxPayManager;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付的结果界面：和WXEntryActivity一样把微信的回调交给onResp，支付成功时通知WxPayManager设置的回调
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (WxPayManager.getCallback() != null) {
                WxPayManager.getCallback().onFinished();
            }
        } else {
            CommonUtils.showToast(this, "支付未完成");
        }
    }
}

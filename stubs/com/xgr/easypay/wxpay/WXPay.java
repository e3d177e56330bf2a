// Stand-in for EasyPay's WeChat Pay (com.xgr.easypay.wxpay): WeChat is not installed here, so a
// payment fails at once.
package com.xgr.easypay.wxpay;

import android.app.Activity;

import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public class WXPay implements IPayStrategy<WXPayInfoImpli> {
    public static WXPay getInstance(Activity activity, String appId) {
        return new WXPay();
    }

    @Override
    public void pay(Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        if (callback != null) callback.failed();
    }
}

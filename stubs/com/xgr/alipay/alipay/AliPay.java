// Stand-in for EasyPay's Alipay (com.xgr.alipay.alipay): Alipay is not available here, so a payment
// fails at once.
package com.xgr.alipay.alipay;

import android.app.Activity;

import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public class AliPay implements IPayStrategy<AlipayInfoImpli> {
    @Override
    public void pay(Activity activity, AlipayInfoImpli payInfo, IPayCallback callback) {
        if (callback != null) callback.failed();
    }
}

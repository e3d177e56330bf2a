// Stand-in for EasyPay (com.xgr.easypay.base): a way of paying (WXPay, AliPay).
package com.xgr.easypay.base;

import android.app.Activity;

import com.xgr.easypay.callback.IPayCallback;

public interface IPayStrategy<T> {
    void pay(Activity activity, T payInfo, IPayCallback callback);
}

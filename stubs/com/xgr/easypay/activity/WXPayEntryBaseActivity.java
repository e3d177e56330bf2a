// Stand-in for EasyPay (com.xgr.easypay.activity): the screen WeChat returns a payment result to.
// No WeChat here, so it has no result to hand on and closes at once.
package com.xgr.easypay.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class WXPayEntryBaseActivity extends Activity {

    /** The WeChat app id the payment was started with. */
    public abstract String getWXAppId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Declares a WeChat pay entry activity; the base class does the work once given the app id below.
 */
package com.obvenia.host.dev.wxapi

import com.obvenia.common.ObveNiaConstants
import com.xgr.easypay.activity.WXPayEntryBaseActivity

class WXPayEntryActivity : WXPayEntryBaseActivity() {

    override fun getWXAppId(): String {
        return ObveNiaConstants.WX_APPID
    }

}

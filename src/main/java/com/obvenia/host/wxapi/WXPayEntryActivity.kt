/*
 * WeChat pay entry activity; its only own logic supplies the app id from shared constants.
 */
package com.obvenia.host.wxapi

import com.obvenia.common.ObveNiaConstants
import com.xgr.easypay.activity.WXPayEntryBaseActivity

class WXPayEntryActivity : WXPayEntryBaseActivity() {

    override fun getWXAppId(): String {
        return ObveNiaConstants.WX_APPID
    }

}

/*
 * Declares a WeChat callback activity whose behaviour comes entirely from Umeng's base class.
 */
package com.obvenia.host.dev.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()

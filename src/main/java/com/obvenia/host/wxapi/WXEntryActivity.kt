/*
 * WeChat callback activity for this package, inheriting everything from Umeng's base class.
 */
package com.obvenia.host.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()

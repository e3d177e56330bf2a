/*
 * Shows the app version and opens the service agreement or the privacy policy in the in-app web
 * page. Each link goes through route /web/webview and passes its address under the key url.
 */
package com.obvenia.mine.main

import com.blankj.utilcode.util.AppUtils
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_about.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView() {
        toolbar.setTitle(R.string.m_about)
        val appVersionName = AppUtils.getAppVersionName()
        val appVersionCode = AppUtils.getAppVersionCode()
        // Version name 1.2.0 with version code 12 is shown as "1.2.0 Build(12)".
        val text = "$appVersionName Build($appVersionCode)"
        tvVersion.text = text

        tvAgreement.onClick {
            MCRouterUtils.navigationActivity(
                "/web/webview",
                hashMapOf("url" to ObveNiaConstants.URL_SERVICE)
            )
        }

        tvPrivacy.onClick {
            MCRouterUtils.navigationActivity(
                "/web/webview",
                hashMapOf("url" to ObveNiaConstants.URL_POLICY)
            )
        }
    }

    override fun getLoadingView(): MCLoadStateView? = null

}

/*
 * First step of account cancellation: shows a warning built from the saved user's mobile number,
 * links to the cancellation terms page, and on agreement asks a new ProfileViewModel for account
 * info. Its reasonModel picks the next screen. A non-empty message sends the user to
 * CancelFailActivity; otherwise the code verification step follows, and this screen closes either
 * way.
 */
package com.obvenia.mine.main

import android.content.Intent
import androidx.lifecycle.Observer
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_cancellation.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class CancellationActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_cancellation

    override fun getLoadingView(): MCLoadStateView? = null

    override fun initView() {
        toolbar.setTitle(R.string.cancellation_title)

        // Without a saved user model the method returns before bindEvent, so neither the terms
        // link nor the agree button responds.
        val userModel = SpHelper.userModel ?: return

        val tipStr = MCUtils.idMask(userModel.data?.user_mobile, 3, 4)
        tvACWill.text = String.format(getString(R.string.will_cancel_account), tipStr)

        bindEvent()
    }

    private fun bindEvent() {
        tvCATreaty.onClick {
            MCRouterUtils.navigationActivity("/web/webview",
                hashMapOf("url" to ObveNiaConstants.URL_CANCEL))
        }

        tvCAAgree.onClick {
            ProfileViewModel().apply {
                getAccountInfo()
                reasonModel.observe(this@CancellationActivity, Observer {

                    if (it.data.message.isNotEmpty()) {
                        val intent = Intent(this@CancellationActivity, CancelFailActivity::class.java)
                        // The whole reason object goes as JSON under the "reason" key for
                        // CancelFailActivity to read.
                        intent.putExtra("reason", it.toJson())
                        startActivity(intent)
                    } else {
                        startActivity(Intent(this@CancellationActivity, CancelVerificationActivity::class.java))
                    }

                    finish()
                })
            }
        }
    }
}

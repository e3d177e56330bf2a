/*
 * Lets the user change the account's phone number. A send tap checks that both numbers are present
 * and valid, starts a countdown on the send button and asks ProfileViewModel for a code for the
 * new number. A submit tap repeats those checks, requires the old number to match the stored
 * account and a non-empty code, then submits the code and new number. On a successful response it
 * clears the stored user model, posts a LOGOUT event and finishes with result code 113; any other
 * response shows its message.
 */
package com.obvenia.mine.main

import android.content.Intent
import android.text.TextUtils

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.toolbar.DefaultToolbar
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_update_mobile.*

class UpdateMobileActivity : BaseActivity() {

    // One instance owned by this activity; both the code request and the update request, and the
    // userModel observer, go through it.
    private val profileViewModel = ProfileViewModel()
    private lateinit var countDown: CountDown

    override fun getLayoutId(): Int {
        return R.layout.activity_update_mobile
    }

    override fun initView() {
        findViewById<DefaultToolbar>(R.id.appBar).setTitle(R.string.update_mobile)
        setEvent()
        countDown = CountDown(this)
    }

    private fun setEvent() {
        tvSendCode.setOnClickListener {
            // Taps on send do nothing while countDown.isWait() reports true.
            if (countDown.isWait()) {
                return@setOnClickListener
            }
            getVerifyCode()
        }
        tvSubmit.setOnClickListener {
            updateMobile()
        }
    }

    /**
     * 修改手机号
     */
    private fun updateMobile() {

        // The checks run in order and return at the first failure, so each tap shows at most one
        // toast; the code field is checked last.
        if (TextUtils.isEmpty(tvOldMobile.text.toString().trim())) {
            ToastHelper.showShort("请填写手机号")
            return
        }

        if (TextUtils.isEmpty(tvNewMobile.text.toString().trim())) {
            ToastHelper.showShort("请填写手机号")
            return
        }

        if (!MCUtils.checkPhone(tvOldMobile.text.toString().trim()) || !MCUtils.checkPhone(tvNewMobile.text.toString().trim())) {
            ToastHelper.showShort("请输入合法的手机号")
            return
        }

        // If getAccount() returns null, the safe call yields null, the comparison fails for any
        // input and the update is refused.
        if (tvOldMobile.text.toString().trim() != MCUtils.getAccount()?.user_mobile) {
            ToastHelper.showShort("请确认手机号")
            return
        }

        if (TextUtils.isEmpty(tvCode.text.toString().trim())) {
            ToastHelper.showShort("请输入验证码")
            return
        }
        profileViewModel.updateMobile(this, tvCode.text.toString().trim(), tvNewMobile.text.toString().trim())
        // Null responses are skipped; only a non-null response either ends the screen or shows its
        // msg.
        profileViewModel.userModel.observe(this) { response ->
            if (response == null) {
                return@observe
            }
            if (MCUtils.isSuccess(response.code)) {
                ToastHelper.showShort(getString(R.string.update))
                // The stored user model is cleared before the LOGOUT event is posted.
                SpHelper.userModel = null
                EventBusHelper.sendEvent(MCEvent(EventCode.LOGOUT, response))
                val intent = Intent()
                setResult(113, intent)
                finish()
            } else {
                ToastHelper.showShort(response.msg)
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun getVerifyCode() {
        if (TextUtils.isEmpty(tvOldMobile.text.toString().trim())) {
            ToastHelper.showShort("请填写原手机号")
            return
        }
        if (TextUtils.isEmpty(tvNewMobile.text.toString().trim())) {
            ToastHelper.showShort("请填写新手机号")
            return
        }
        if (!MCUtils.checkPhone(tvOldMobile.text.toString().trim()) || !MCUtils.checkPhone(tvNewMobile.text.toString().trim())) {
            ToastHelper.showShort("请输入合法的手机号")
            return
        }

        // The countdown starts before the request is sent, so a second tap during the countdown is
        // ignored whether or not the request succeeds.
        countDown.startCountDown(tvSendCode)
        // Only the new number is sent with the code request; the old number is validated but not
        // submitted.
        profileViewModel.getVerifyCode(this, tvNewMobile.text.toString().trim())

    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

}

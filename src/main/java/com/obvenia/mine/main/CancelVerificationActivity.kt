/*
 * Second step of account cancellation: requests a verification code for the stored account's
 * mobile number and lets the user resend it or submit a code. Both the request and the submission
 * report back through the same profileViewModel.baseModel LiveData, and each call adds its own
 * observer. A result from the code request focuses the input and starts the retry countdown. A
 * non-null result from submission opens EnsureCancelActivity and closes this screen.
 */
package com.obvenia.mine.main

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.Account
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_cancel_verification.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class CancelVerificationActivity : BaseActivity() {

    private val profileViewModel = ProfileViewModel()
    /**
     * Read once when the activity is constructed; if it or its mobile number is null, no code is
     * ever requested.
     */
    private val userAccount: Account? = MCUtils.getAccount()
    /**
     * Created in initView before any method that uses it, so code reached from the buttons can
     * rely on it being set.
     */
    private lateinit var countDown: CountDown

    override fun getLayoutId(): Int = R.layout.activity_cancel_verification

    override fun getLoadingView(): MCLoadStateView? = null

    override fun initView() {
        toolbar.setTitle(R.string.cancellation_title)

        countDown = CountDown(this)

        val tipStr = MCUtils.idMask(userAccount?.user_mobile ?: "", 3, 4)
        tvCVTip.text = String.format(getString(R.string.verify_code_tip), tipStr)

        loadVerifyCode()
        countDownRetry()
        bindEvent()
    }

    private fun bindEvent() {

        tvCVRetry.onClick {
            vCVInput.setText("")
            loadVerifyCode()
        }

        tvCVSubmit.onClick {
            verifyCode()
        }
    }

    private fun loadVerifyCode() {
        userAccount?.user_mobile?.let {

            profileViewModel.getVerifyCode(this, it)

            profileViewModel.baseModel.observe(this, Observer {
                showKeyInput()
                countDownRetry()
            })
        }
    }

    private fun countDownRetry() {
        // A countdown that is already running is left alone, so the calls from initView and from
        // the request observer do not restart it.
        if (countDown.isWait()) {
            return
        }

        countDown.startCountDown(tvCVRetry, retryTip = getString(R.string.cancel_retry_tip))
    }

    private fun showKeyInput() {
        val etCode = vCVInput.editText
        etCode.requestFocus()
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etCode, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun verifyCode() {
        val code = vCVInput.editText.text.toString()
        // Codes shorter than six characters are dropped without any message; for example, "12345"
        // sends nothing. The length test alone already covers the empty case.
        if (code.isEmpty() || code.length < 6) {
            return
        }

        profileViewModel.verifyCode(this, code)
        profileViewModel.baseModel.observe(this, Observer {
            it ?: return@Observer

            startActivity(Intent(this, EnsureCancelActivity::class.java))
            finish()
        })
    }
}

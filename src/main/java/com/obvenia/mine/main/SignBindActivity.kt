/*
 * Binds a phone number to a third-party sign-in. The user enters a phone number, requests a
 * verification code, then submits both together with the ThirdData from the launching intent. Text
 * watchers on the two fields turn the code and bind buttons on and off, and CountDown holds the
 * code button while a request is pending. Each request goes through ProfileViewModel, and its
 * result arrives on a LiveData observed here. A successful bind stores the account, posts a LOGIN
 * event and closes the screen.
 */
package com.obvenia.mine.main

import android.text.Editable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.KeyboardUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.entry.profile.third.ThirdData
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCLoading
import com.obvenia.common.widget.MyEditWather
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_sign_bind.*

class SignBindActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mLoading: MCLoading
    private var phoneNumber: String = ""
    private var verifyCode: String = ""
    // Set only when the launching intent carries thirdInfoKey. It must be set before bindMobile
    // runs, because that method writes to it directly.
    private lateinit var thirdData: ThirdData

    private val profileViewModel = ProfileViewModel()
    private lateinit var countDown: CountDown

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_bind
    }

    override fun initView() {
        mLoading = MCLoading(this, false).builder()
        if (intent.hasExtra(thirdInfoKey)) {
            thirdData = intent.getSerializableExtra(thirdInfoKey) as ThirdData
        }
        etPhone.hint = resources.getText(R.string.m_hint_input_phone)

        bindEvent()
        // The phone watcher reads countDown, so countDown has to exist before the user can type.
        // It is created here, after the watchers are registered.
        countDown = CountDown(this)
    }

    private fun bindEvent() {

        ivBack.setOnClickListener(this)
        btGetVerify.setOnClickListener(this)
        tvBindNow.setOnClickListener(this)
        etPhone.addTextChangedListener(object : MyEditWather() {
            override fun afterText(s: Editable) {
                phoneNumber = etPhone.text.toString()
                countDown.apply {
                    // While the countdown runs, the watcher returns early and leaves both buttons
                    // as they are. Editing the number therefore cannot turn the code button back
                    // on early.
                    if (isWait()) {
                        return
                    }
                    // An invalid number disables both buttons. A valid number enables only the
                    // code button, because the bind button also depends on the code field's
                    // watcher.
                    if (!MCUtils.checkPhone(phoneNumber)) {
                        tvBindNow.isEnabled = false
                        btGetVerify.isEnabled = false
                    } else {
                        btGetVerify.isEnabled = true
                    }
                }
            }
        })

        etVi.addTextChangedListener(object : MyEditWather() {

            override fun afterText(s: Editable) {
                verifyCode = etVi.text.toString()
                phoneNumber = etPhone.text.toString()
                // Binding needs a non-empty code and a number that passes checkPhone. For example,
                // a valid number with an empty code keeps the bind button disabled.
                if (TextUtils.isEmpty(verifyCode) || !MCUtils.checkPhone(phoneNumber)) {
                    tvBindNow.isEnabled = false
                } else {
                    tvBindNow.isEnabled = true
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvBindNow -> {
                // Disabled before the request so a second tap cannot submit again. The success
                // branch of the observer enables it again, and so does the code-field watcher when
                // the text changes.
                tvBindNow.isEnabled = false
                bindMobile()
            }
            R.id.btGetVerify -> {
                getVerifyCode()

                // The countdown starts as soon as the request is sent, without waiting for the
                // response.
                countDown.startCountDown(btGetVerify)
            }
        }
    }

    /**
     * 第三方绑定手机号
     */
    private fun bindMobile() {
        mLoading.show()
        phoneNumber = etPhone.text.toString()
        verifyCode = etVi.text.toString()
        // The typed number and code are copied into the ThirdData from the intent, and that object
        // is the payload sent to bindModel.
        thirdData.mobile = phoneNumber
        thirdData.verify_code = verifyCode
        profileViewModel.apply {
            bindModel(this@SignBindActivity, thirdData)
            userModel.observe(this@SignBindActivity, object : Observer<AccountWrapper> {
                override fun onChanged(it: AccountWrapper?) {
                    mLoading.dismiss()
                    if (null == it) {
                        return
                    }
                    if (MCUtils.isSuccess(it.code)) {
                        tvBindNow.isEnabled = true
                        setSignInfo(it)
                    } else {
                        // This response code goes to MCUtils.denyAccount with the server message.
                        // Every other failure only shows the message as a toast.
                        if (it.code == -13) {
                            MCUtils.denyAccount(this@SignBindActivity, it.msg)
                        } else {
                            ToastHelper.showShort(it.msg)
                        }
                    }
                }
            })
        }
    }

    private fun setSignInfo(data: AccountWrapper) {
        SpHelper.userModel = data
        // The account is stored first, so listeners of the LOGIN event, which receives data.data,
        // can already read the saved account.
        EventBusHelper.sendEvent(MCEvent(EventCode.LOGIN, data.data))
        finish()
    }

    /**
     * 获取验证码
     */
    private fun getVerifyCode() {
        mLoading.show()
        phoneNumber = etPhone.text.toString()
        profileViewModel.apply {
            getVerifyCode(this@SignBindActivity, phoneNumber)
            baseModel.observe(this@SignBindActivity, object : Observer<BaseResponse> {
                override fun onChanged(it: BaseResponse?) {
                    mLoading.dismiss()
                    if (null == it) {
                        return
                    }
                    ToastHelper.showLong(it.msg)
                    // Whatever the response code is, the message is shown and the code field
                    // becomes focusable.
                    etVi.isFocusable = true
                }
            })
        }
    }

    companion object {
        @JvmStatic
        val thirdInfoKey = "thirdInfo"
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            // On a touch-down while the focused view is not an EditText, a visible soft keyboard
            // is hidden. The event is still dispatched normally.
            MotionEvent.ACTION_DOWN -> if (currentFocus is EditText) {
            } else {
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getLoadingView(): MCLoadStateView? {
        // Returning null means this screen has no shared load-state view. Loading is shown only
        // through mLoading.
        return null
    }


}

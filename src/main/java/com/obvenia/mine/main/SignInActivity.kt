/*
 * Signs the user in, either with a phone number and a verification code or through third-party
 * authorization (QQ, WeChat, Weibo) via UMShareAPI. Text watchers enable or disable the "get code"
 * and "sign in" buttons, and onClick sends every tap to one flow. Results come back through
 * ProfileViewModel LiveData observed with this activity as owner: userModel for both sign-in paths
 * and baseModel for the code request. A successful sign-in stores the account in SpHelper, posts a
 * LOGIN event and finishes. Third-party results reach the UMAuthListener callbacks only because
 * onActivityResult forwards them to the SDK, and onDestroy releases the SDK.
 */
package com.obvenia.mine.main

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.KeyboardUtils
import com.obvenia.common.ObveNiaConstants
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
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCLoading
import com.obvenia.mine.R
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Registered under MCRouterConstant.MINE_SIGN so other modules open this screen by route path
 * instead of by class.
 */
@Route(path = MCRouterConstant.MINE_SIGN)
class SignInActivity : BaseActivity(), View.OnClickListener, UMAuthListener {

    /**
     * Assigned in initView; lateinit, so any use before initView throws.
     */
    private lateinit var mShareAPI: UMShareAPI

    /**
     * Span that passes span clicks to the wrapped listener; getClickText uses it for the two links
     * in the agreement text.
     */
    inner class Clickable(private val mListener: View.OnClickListener) : ClickableSpan(),
        View.OnClickListener {
        override fun onClick(v: View) {
            mListener.onClick(v)
        }

        /**
         * Link colour comes from terra_cotta. The getColor(int, Theme) overload exists only from
         * API 23 (M), so older devices use the single-argument form.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ds.color = this@SignInActivity.resources.getColor(R.color.terra_cotta, null)
            } else {
                ds.color = this@SignInActivity.resources.getColor(R.color.terra_cotta)
            }
            ds.isUnderlineText = false    //不显示下划线
            ds.clearShadowLayer()
        }

    }

    /**
     * One view model serves all three requests; both sign-in paths observe its userModel and the
     * code request observes its baseModel.
     */
    private val profileViewModel = ProfileViewModel()
    /**
     * Filled in onComplete before unionSign3rd is called, and passed on to SignBindActivity when
     * the server asks for a phone binding.
     */
    private lateinit var thirdData: ThirdData
    private var phoneNumber = ""          //手机号信息
    private var verifyCode = ""           //验证码信息
    /**
     * Started on btGetVi when a code is requested; the phone watcher checks isWait so that typing
     * during the countdown does not re-enable the button.
     */
    private lateinit var countDown: CountDown
    private lateinit var mMCDialog: MCLoading

    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    /**
     * countDown must exist before bindEvent attaches the phone watcher, because that watcher calls
     * countDown.isWait on every edit.
     */
    override fun initView() {
        mShareAPI = UMShareAPI.get(this)
        countDown = CountDown(this)
        mMCDialog =
            MCLoading(this, false, resources.getString(R.string.m_signing)).builder()
        bindEvent()
    }

    private fun bindEvent() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.btGetVi).setOnClickListener(this)
        findViewById<TextView>(R.id.btSignIn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSignQQ).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSignWechat).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSignWeibo).setOnClickListener(this)
        // While a countdown runs, edits only update phoneNumber; otherwise btGetVi is enabled
        // exactly when MCUtils.checkPhone accepts the current text.
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                phoneNumber = findViewById<EditText>(R.id.etPhone).text.toString()
                if (countDown.isWait()) {       // 正在计时中...
                    return
                }
                if (MCUtils.checkPhone(phoneNumber)) {
                    findViewById<TextView>(R.id.btGetVi).isEnabled = true
                } else {
                    findViewById<TextView>(R.id.btGetVi).isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // btSignIn is enabled only when the code field is non-empty and the phone passes
        // checkPhone; an empty code keeps it disabled whatever the phone is.
        findViewById<EditText>(R.id.etVi).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyCode = findViewById<EditText>(R.id.etVi).text.toString()
                phoneNumber = findViewById<EditText>(R.id.etPhone).text.toString()
                if (!TextUtils.isEmpty(verifyCode) && MCUtils.checkPhone(phoneNumber)) {
                    findViewById<TextView>(R.id.btSignIn).isEnabled = true
                } else {
                    findViewById<TextView>(R.id.btSignIn).isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the link text
        // would show but not respond.
        findViewById<TextView>(R.id.vTips).text = getClickText()
        findViewById<TextView>(R.id.vTips).movementMethod =
            LinkMovementMethod.getInstance()
    }


    /**
     * Marks characters 8–14 and 14–20 of m_agree as links. Each link opens /web/webview with its
     * own "url" (policy or service). The string must be at least 20 characters, or setSpan throws.
     * With exclusive-exclusive flags, text inserted at a span edge is not added to the link.
     */
    private fun getClickText(): SpannableString {

        val policyListener = View.OnClickListener {
            val bundle = hashMapOf<String, Any>("url" to ObveNiaConstants.URL_POLICY)
            MCRouterUtils.navigationActivity("/web/webview", bundle)
        }
        val serviceListener = View.OnClickListener {
            val bundle = hashMapOf<String, Any>("url" to ObveNiaConstants.URL_SERVICE)
            MCRouterUtils.navigationActivity("/web/webview", bundle)
        }
        val agreeText = SpannableString(resources.getString(R.string.m_agree))
        agreeText.setSpan(Clickable(policyListener), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreeText.setSpan(Clickable(serviceListener), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return agreeText
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            // Disabling the button and starting the countdown right after the request stops repeat
            // requests until the countdown ends.
            R.id.btGetVi -> {            // 点击获取验证码
                getVerifyCode()                // 获取验证码
                countDown.startCountDown(findViewById<TextView>(R.id.btGetVi))
                findViewById<TextView>(R.id.btGetVi).isEnabled = false
            }
            R.id.btSignIn -> {
                // Disabled before the request so a second tap cannot send a duplicate sign-in;
                // only a null response in goSignIn's observer turns it back on.
                findViewById<TextView>(R.id.btSignIn).isEnabled = false
                goSignIn()
            }
            // getPlatformInfo starts authorization for the chosen platform and reports to this
            // activity through onComplete, onCancel or onError.
            R.id.ivSignQQ -> {
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, this)
            }
            R.id.ivSignWechat -> {
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this)
            }
            R.id.ivSignWeibo -> {
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, this)
            }
        }
    }

    //第三方登录回调
    override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
        // A key missing from the SDK map becomes the text "null", because toString on a null value
        // returns that string.
        this.thirdData = ThirdData()
        thirdData.access_token = data["accessToken"].toString()
        thirdData.head_image = data["iconurl"].toString()                                //第三方自己的用户icon
        thirdData.nickname = data["name"].toString()                                     //第三方自己的用户昵称
        thirdData.unionid = data["uid"].toString()                    //友盟返回的id
        thirdData.platform = platform.getName()
        thirdData.access_token = data["accessToken"].toString()

        // Replaces the SDK platform name with a short code and picks the openid source: Weibo uses
        // uid, while QQ and WeChat use openid. Any other platform keeps getName() and gets no
        // openid.
        when (platform) {
            SHARE_MEDIA.SINA -> {
                thirdData.platform = "wb"
                thirdData.openid = data["uid"].toString()
            }
            SHARE_MEDIA.QQ -> {
                thirdData.platform = "qq"
                thirdData.openid = data["openid"].toString()
            }
            SHARE_MEDIA.WEIXIN -> {
                thirdData.platform = "wx"
                thirdData.openid = data["openid"].toString()
            }
            else -> {
            }
        }

        unionSign3rd(thirdData)
    }

    override fun onStart(platform: SHARE_MEDIA) {}
    /**
     * Cancelling or failing authorization only shows a toast; no state changes, so the user can
     * tap a platform icon again.
     */
    override fun onCancel(platform: SHARE_MEDIA, action: Int) {
        ToastHelper.showLong("第三方授权取消")
    }

    override fun onError(platform: SHARE_MEDIA, action: Int, e: Throwable) {
        ToastHelper.showLong("授权失败，无法登录，请重试")
    }

    /**
     * Shows the dialog, marks the request as version "1.3" and sends the third-party data. The
     * observer dismisses the dialog on any response. Code -13 denies the account, 0 shows the
     * failure message, 1 saves and finishes, and 2 moves to phone binding; other codes only close
     * the dialog.
     */
    private fun unionSign3rd(thirdData: ThirdData) {
        mMCDialog.show()
        thirdData.version = "1.3"
        // 登录
        profileViewModel.unionSign3rd(this, thirdData)
        // 设置login回调
        profileViewModel.userModel.observe(this, object : Observer<AccountWrapper> {
            override fun onChanged(model: AccountWrapper?) {
                mMCDialog.dismiss()
                if (model == null) return
                when (model.code) {
                    -13 -> {
                        MCUtils.denyAccount(this@SignInActivity, model.msg)
                    }
                    0 -> {
                        // 登录失败
                        ToastHelper.showLong(model.msg)
                    }
                    1 -> {   // 已经绑定手机，直接返回登录
                        ToastHelper.showLong(model.msg)
                        // Copies the platform openid into the returned account before it is
                        // stored, so the saved profile carries it.
                        model.data?.openId = thirdData.openid
                        saveAccount(model)
                        finish()
                    }
                    2 -> {                                             // 没有用户信息，进入输入手机号界面
                        // The ThirdData goes to SignBindActivity as an extra under its
                        // thirdInfoKey, so ThirdData must be a type putExtra accepts.
                        val intent = Intent(this@SignInActivity, SignBindActivity::class.java)
                        intent.putExtra(
                            SignBindActivity.thirdInfoKey,
                            thirdData
                        )
                        startActivity(intent)
                        finish()
                    }
                }

            }
        })
    }

    // 手机号登录
    private fun goSignIn() {
        mMCDialog.show()
        // Reads both fields again at submit time instead of relying on the values the watchers
        // cached.
        phoneNumber = findViewById<EditText>(R.id.etPhone).text.toString()
        verifyCode = findViewById<EditText>(R.id.etVi).text.toString()
        profileViewModel.signIn(this, phoneNumber, verifyCode)
        // 设置login回调
        profileViewModel.userModel.observe(this, object : Observer<AccountWrapper> {
            // Null re-enables the button. A non-null response shows its message, except -13, which
            // goes to denyAccount instead. Only code 1 saves the account.
            override fun onChanged(data: AccountWrapper?) {
                mMCDialog.dismiss()
                if (data == null) {
                    findViewById<TextView>(R.id.btSignIn).isEnabled = true
                    return
                }
                if (data.code != -13) {
                    ToastHelper.showShort(data.msg)
                }
                if (data.code == 1) {
                    saveAccount(data)
                }

                if (data.code == -13) {
                    MCUtils.denyAccount(this@SignInActivity, data.msg)
                }
            }
        })
    }

    /**
     *  保存账户信息
     */
    private fun saveAccount(data: AccountWrapper) {
        // Common success step for both sign-in paths: it persists the account, sends the LOGIN
        // event carrying data.data to subscribers, then closes the screen.
        SpHelper.userModel = data
        EventBusHelper.sendEvent(MCEvent(EventCode.LOGIN, data.data))
        finish()
    }

    // 获取验证码
    private fun getVerifyCode() {

        // Uses its own loading dialog, separate from mMCDialog, so the code request and a sign-in
        // do not share one dialog.
        val mLoading = MCLoading(this).builder()
        mLoading.show()
        phoneNumber = findViewById<EditText>(R.id.etPhone).text.toString()
        profileViewModel.getVerifyCode(this, phoneNumber)
        profileViewModel.baseModel.observe(this@SignInActivity, object : Observer<BaseResponse> {
            override fun onChanged(data: BaseResponse?) {
                mLoading.dismiss()
                if (data == null) {
                    return
                }
                // The code field is made focusable only after a non-null response.
                findViewById<EditText>(R.id.etVi).isFocusable = true
            }
        })
    }


    // 点击软键盘以外的区域软键盘消失
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On each ACTION_DOWN, the keyboard is hidden unless an EditText holds focus. Errors from
        // hiding are ignored, and the event is always passed on to super.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // MotionEvent.ACTION_DOWN事件是一系列移动事件中的起始事件
            val currentFocusView = this.currentFocus
            if (currentFocusView is EditText) {
                return super.dispatchTouchEvent(ev)
            } else {
                try {
                    KeyboardUtils.hideSoftInput(this)
                } catch (e: Exception) {
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result to the Umeng SDK is what delivers the authorization outcome to the
        // UMAuthListener callbacks above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the SDK's hold on this activity once the screen is destroyed.
        UMShareAPI.get(this).release()
    }

    /**
     * Supplies no load-state view; this screen shows progress only through the MCLoading dialogs.
     */
    override fun getLoadingView(): MCLoadStateView? {
        return null
    }
}

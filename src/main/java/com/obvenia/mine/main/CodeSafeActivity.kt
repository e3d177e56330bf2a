/*
 * Shows an account-security screen with a row for changing the mobile number and a list of QQ,
 * WeChat, Weibo and cancellation rows, and lets the user bind or unbind each third-party login. A
 * row click checks the cached account's binding flag: a bound platform gets a confirm dialog that
 * leads to unBind3rd, and an unbound one starts Umeng authorization, whose onComplete builds a
 * ThirdData and calls bind3rdReq. Both requests report through profileViewModel.userModel, and a
 * success stores the returned account and calls refreshView to relabel the rows. The row order
 * built in loadData is relied on by the click handler and refreshView.
 */
package com.obvenia.mine.main

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.Account
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.entry.profile.third.ThirdData
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.manager.ActivityAddAnnotation
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCConfirmDialog
import com.obvenia.mine.R
import com.obvenia.mine.entry.CodeSafe
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_code_safe.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@EventBusAnnotation
@ActivityAddAnnotation
class CodeSafeActivity : BaseActivity(), UMAuthListener {

    /**
     * Cached account whose qq_yes, wechat_yes and weibo_yes flags decide bind versus unbind, and
     * whose token and openId are reused in requests; refreshView and onResume reload it.
     */
    private var account: Account? = MCUtils.getAccount()
    /**
     * Index 0 is QQ, 1 WeChat, 2 Weibo and 3 cancellation, matching loadData, setEvent and
     * refreshView.
     */
    private var codeList: MutableList<CodeSafe> = mutableListOf()
    /**
     * Starts empty; setRecyclerView gives it the rows.
     */
    private var adapter = CodeSafeAdapter(R.layout.item_code_safe, mutableListOf())
    private lateinit var mShareAPI: UMShareAPI
    private lateinit var mDialog: MCConfirmDialog
    /**
     * Only assigned in onComplete, so reading it before an authorization completes throws.
     */
    private lateinit var thirdData: ThirdData

    /**
     * Bind and unbind share userModel, so their results arrive through the same LiveData.
     */
    private val profileViewModel: ProfileViewModel = ProfileViewModel()

    override fun getLayoutId(): Int = R.layout.activity_code_safe

    override fun initView() {
        // setRecyclerView must run before refreshView, because refreshView indexes codeList[0..2],
        // and mDialog must exist before setEvent's clicks can use it.
        initToolbar()
        setRecyclerView()
        viewMobile.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.update_mobilenum)
        viewMobile.findViewById<TextView>(R.id.tvContent).text =
            MCUtils.idMask(MCUtils.getAccount()?.user_mobile, 3, 4)
        mDialog = MCConfirmDialog(this).builder()
        mShareAPI = UMShareAPI.get(this)
        // Replaces the placeholder texts from loadData with the real binding status.
        refreshView()
        setEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateManager(event: MCEvent<*>) {
        // Any other event code leaves the screen open.
        if (event.code == EventCode.LOGOUT || event.code == EventCode.CANCEL) {
            finish()
        }
    }

    private fun initToolbar() {
        vCToolbar.setTitle(R.string.m_account_safe)
    }

    private fun setEvent() {
        viewMobile.setOnClickListener {
            // Request code 100 is what onActivityResult checks for the mobile-number result.
            startActivityForResult(
                Intent(
                    this@CodeSafeActivity,
                    UpdateMobileActivity::class.java
                ), 100
            )
        }
        // Positions follow loadData's order; a position outside 0..3 does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    bindUnQQ()
                }
                1 -> {
                    bindUnWechat()
                }
                2 -> {
                    bindUnSina()
                }
                3 -> {
                    startActivity(
                        Intent(
                            this@CodeSafeActivity,
                            CancellationActivity::class.java
                        )
                    )
                }
            }
        }
    }

    private fun setRecyclerView() {
        // The adapter is handed codeList itself, so refreshView can edit the items and pass the
        // same list back.
        codeList = loadData()
        adapter.setNewData(codeList)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val decoration = DividerItemDecoration(
            LinearLayoutManager.VERTICAL, ContextCompat.getColor(this, R.color.divider_listview),
            resources.getDimensionPixelSize(R.dimen.size_1dp), resources.getDimensionPixelSize(
                R.dimen.size_20dp
            ),
            resources.getDimensionPixelSize(R.dimen.size_20dp), false
        )
        recyclerView.addItemDecoration(decoration)
    }

    /**
     * The first three rows start with the unbind text, which refreshView overwrites; the
     * cancellation row keeps its tip as content.
     */
    private fun loadData(): MutableList<CodeSafe> {
        val codeList = mutableListOf<CodeSafe>()
        codeList.add(CodeSafe(getString(R.string.QQ), getString(R.string.unbind)))
        codeList.add(CodeSafe(getString(R.string.wechat), getString(R.string.unbind)))
        codeList.add(CodeSafe(getString(R.string.sina), getString(R.string.unbind)))
        codeList.add(
            CodeSafe(
                getString(R.string.cancellation),
                getString(R.string.cancellation_tip)
            )
        )
        return codeList
    }

    /**
     * Nothing is done when authorization starts.
     */
    override fun onStart(platform: SHARE_MEDIA) {

    }

    /**
     * Called by Umeng after getPlatformInfo succeeds; a missing key becomes the text "null",
     * because toString on a null String? returns it.
     */
    override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
        thirdData = ThirdData()
        thirdData.access_token = data["accessToken"].toString()
        thirdData.head_image = data["iconurl"].toString()
        thirdData.nickname = data["name"].toString()
        thirdData.unionid = data["uid"].toString()
        // Only SINA, QQ and WEIXIN get short codes and an openid below; any other platform keeps
        // getName and no openid.
        thirdData.platform = platform.getName()
        thirdData.access_token = data["accessToken"].toString()
        when (platform) {
            SHARE_MEDIA.SINA -> {
                thirdData.platform = "wb"
                // Weibo supplies no openid key here, so its uid is used instead.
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
        bind3rdReq(thirdData)
    }

    override fun onCancel(platform: SHARE_MEDIA, action: Int) {
        // Only a toast; the row status stays unchanged.
        ToastHelper.showLong("第三方授权取消")
    }

    override fun onError(platform: SHARE_MEDIA, action: Int, e: Throwable) {
        ToastHelper.showLong("授权失败，请重试")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Umeng needs the result forwarded so it can finish authorization and call this listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // Result code 113 from the mobile-number screen is passed on to this screen's caller, and
        // this screen closes.
        if (requestCode == 100 && resultCode == 113) {
            setResult(113, data)
            finish()
        }
    }

    //绑定第三方
    private fun bind3rdReq(thirdInfo: ThirdData) {
        // Device id and a fixed version string are added just before the request is sent.
        thirdInfo.device_no = MCUtils.getDeviceId(this)
        thirdInfo.version = "1.3"
        profileViewModel.bind3Rd(thirdInfo)
        // A null value is ignored, code 1 is success, code 0 shows the server message, and any
        // other code does nothing.
        profileViewModel.userModel.observe(this, Observer { wrapper ->
            if (wrapper == null) {
                return@Observer
            }
            when (wrapper.code) {
                1 -> {
                    ToastHelper.showLong(wrapper.msg)
                    // The returned account gets the cached token and expiry, and also the openId,
                    // which unBind3rd later sends.
                    wrapper.data?.auth_token = account?.auth_token
                    wrapper.data?.auth_token_expire = account?.auth_token_expire
                    wrapper.data?.openId = thirdInfo.openid
                    // Wrapped with code 1 and an empty message before it is stored.
                    val login = AccountWrapper(1, wrapper.data, "", wrapper.timestamp)
                    saveAccount(login)
                    refreshView()
                }
                0 -> {
                    ToastHelper.showLong(wrapper.msg)
                }
            }
        })
    }

    /**
     * Always writes the wrapper to SpHelper, but replaces the cached account only when the wrapper
     * has data.
     */
    private fun saveAccount(data: AccountWrapper) {
        SpHelper.userModel = data
        data.data?.let { account = it }
    }

    private fun bindUnQQ() {
        // With a null account the nullable equals returns false, so the QQ authorization path is
        // taken.
        if (account?.qq_yes.equals("1")) {
            //取消绑定
            mDialog.setGone().setTitle().setMsg(
                String.format(
                    resources.getString(R.string.m_confirm_unbind),
                    resources.getString(R.string.m_thr3d_qq)
                )
            )
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .setPositiveButton(
                    resources.getString(R.string.sure)
                ) {
                    unBind3rd("qq")
                    // Umeng's QQ authorization is cleared right after the unbind request is sent,
                    // without waiting for its result.
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null)
                }.show()
        } else {
            // This activity is the listener, so the result comes back in onComplete, onCancel or
            // onError.
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, this)
        }
    }

    private fun bindUnSina() {
        // Same flow as bindUnQQ, using the Weibo flag and platform code "wb".
        if (account?.weibo_yes.equals("1")) {
            //取消绑定
            mDialog.setGone().setTitle().setMsg(
                String.format(
                    resources.getString(R.string.m_confirm_unbind),
                    resources.getString(R.string.m_thr3d_weibo)
                )
            )
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .setPositiveButton(
                    resources.getString(R.string.sure)
                ) {
                    unBind3rd("wb")
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, null)
                }.show()
        } else {
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, this)
        }
    }

    private fun bindUnWechat() {
        // Same flow as bindUnQQ, using the WeChat flag and platform code "wx".
        if (account?.wechat_yes.equals("1")) {
            //取消绑定
            mDialog.setGone().setTitle().setMsg(
                String.format(
                    resources.getString(R.string.m_confirm_unbind),
                    resources.getString(R.string.m_thr3d_wechat)
                )
            )
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .setPositiveButton(
                    resources.getString(R.string.sure)
                ) {
                    unBind3rd("wx")
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null)
                }.show()
        } else {
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this)
        }
    }

    //第三方解绑
    private fun unBind3rd(platform: String) {
        // A null or empty openId is sent as an empty string.
        val openid = if (TextUtils.isEmpty(account?.openId)) {
            ""
        } else {
            account?.openId.toString()
        }
        profileViewModel.unBind3Rd(openid, platform)
        // Handles results like bind3rdReq but keeps whatever openId the server returns.
        profileViewModel.userModel.observe(this, Observer { wrapper ->
            if (wrapper == null) {
                return@Observer
            }
            when (wrapper.code) {
                1 -> { //解绑成功
                    ToastHelper.showLong(wrapper.msg)
                    wrapper.data?.auth_token = account?.auth_token
                    wrapper.data?.auth_token_expire = account?.auth_token_expire
                    val login = AccountWrapper(1, wrapper.data, "", wrapper.timestamp)
                    saveAccount(login)
                    refreshView()
                }
                0 -> {
                    ToastHelper.showLong(wrapper.msg)
                }
            }
        })
    }

    private fun refreshView() {
        // Reloads the account so rows reflect what saveAccount stored; only rows 0 to 2 change.
        account = MCUtils.getAccount()
        codeList[0].content = checkBind(account?.qq_yes)
        codeList[1].content = checkBind(account?.wechat_yes)
        codeList[2].content = checkBind(account?.weibo_yes)
        adapter.setNewData(codeList)
    }

    private fun checkBind(bindStatus: String?): String {
        // Only the exact text "0" counts as unbound; for example qq_yes "1", null or "" all show
        // the already-bound text.
        return if (bindStatus == "0")
            resources.getString(R.string.m_account_unbind)
        else
            resources.getString(R.string.m_account_already_bind)
    }

    override fun onResume() {
        super.onResume()
        // A null result keeps the previous account, and the row labels are not refreshed here.
        val accountTemp = MCUtils.getAccount()
        accountTemp?.let {
            account = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees Umeng's resources for this activity when it is destroyed.
        UMShareAPI.get(this).release()
    }

    /**
     * Returns null, so this screen supplies no loading-state view.
     */
    override fun getLoadingView(): MCLoadStateView? = null

    class CodeSafeAdapter(layoutResId: Int, data: MutableList<CodeSafe>?) :
        BaseQuickAdapter<CodeSafe, BaseViewHolder>(layoutResId, data) {
        /**
         * Fills tvTitle and tvContent in item_code_safe from the row; a null item passes null for
         * both.
         */
        override fun convert(helper: BaseViewHolder, item: CodeSafe?) {
            helper.setText(R.id.tvTitle, item?.title)
                .setText(R.id.tvContent, item?.content)
        }
    }
}

/*
 * Runs the settings screen: a four-row action list, account-safety and about rows, and a logout
 * button. Taps on the list are routed by row position to feedback, cache clearing, the store page
 * or notification settings. Logout asks for confirmation, calls ProfileViewModel.logout and, once
 * its baseModel emits a non-null value, clears stored user data, removes the push alias,
 * broadcasts a LOGOUT event and closes the screen. updateManager handles event-bus events on the
 * main thread and closes the screen on LOGOUT or CANCEL.
 */
package com.obvenia.mine.main

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.manager.ActivityAddAnnotation
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCConfirmDialog
import com.obvenia.mine.R
import com.obvenia.mine.adapter.SettingAdapter
import com.obvenia.mine.entry.MyFunEntry
import com.obvenia.mine.notice.SetNoticeActivity
import com.umeng.socialize.utils.DeviceConfig
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Opened through the router by the MCRouterConstant.MINE_SETTING path.
 */
@Route(path = MCRouterConstant.MINE_SETTING)
@EventBusAnnotation
@ActivityAddAnnotation
class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun getLoadingView(): MCLoadStateView? = null

    /**
     * mySafe and aboutUs each hold a view with id tvSetting, so each label lookup runs on its own
     * row rather than on the activity.
     */
    override fun initView() {
        tbSetting.setTitle(R.string.m_setting)
        initRecyclerView()
        mySafe.findViewById<TextView>(R.id.tvSetting).text = getString(R.string.m_account_safe)
        aboutUs.findViewById<TextView>(R.id.tvSetting).text = getString(R.string.m_about)
        bindEvent()
    }

    private fun bindEvent() {
        mySafe.setOnClickListener {
            // When noSign returns true the click ends here and the account safety screen is not
            // opened.
            if(MCUtils.noSign(this@SettingActivity)){
                return@setOnClickListener
            }
            startActivity(Intent(this@SettingActivity, CodeSafeActivity::class.java))}

        aboutUs.setOnClickListener {
            startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
        }

        tvLogOut.setOnClickListener {
            // The negative button has no listener, so only the positive button starts the logout
            // request.
            MCConfirmDialog(this@SettingActivity).builder().setGone().setTitle()
                .setMsg(resources.getString(R.string.m_confirm_sign_out))
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .setPositiveButton(resources.getString(R.string.sure), View.OnClickListener {
                    // A new view model is created on each confirmation; its baseModel is observed
                    // with this activity as lifecycle owner.
                    val model =  ProfileViewModel()
                    model.logout()
                    model.baseModel.observe(this@SettingActivity, androidx.lifecycle.Observer {
                        // A null emission is ignored, so stored user data is cleared only after a
                        // non-null logout response.
                        it?.let {
                            SpHelper.userModel = null
                            SpHelper.hallTimeEntry = null
                            JPushInterface.deleteAlias(this, 1)
                            // The LOGOUT event carries the value returned by MCUtils.getAccount();
                            // updateManager in this class also finishes on that code.
                            EventBusHelper.sendEvent(MCEvent(EventCode.LOGOUT, MCUtils.getAccount()))
                            finish()
                        }
                    })
                })
                .show()
        }
    }

    private fun initRecyclerView() {
        // The list order is tied to the position branches in the click listener: 0 feedback, 1
        // clear cache, 2 rate in store, 3 push switches. Reordering here requires updating both.
        val data = arrayListOf(
            MyFunEntry(R.drawable.ic_control_nor_black, getString(R.string.m_response)),
            MyFunEntry(R.drawable.e_icon_meet, getString(R.string.m_clear_cache)),
            MyFunEntry(R.drawable.ic_control_nor_black, getString(R.string.m_call)),
            MyFunEntry(R.drawable.ic_control_nor_black, getString(R.string.m_set_notice_title))
        )
        // The layout manager is built from DeviceConfig.context rather than from this activity.
        rvSetting.layoutManager = LinearLayoutManager(DeviceConfig.context)
        val adapter =
            SettingAdapter(
                data
            )
        rvSetting.adapter = adapter
        rvSetting.addItemDecoration(
            DividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                ContextCompat.getColor(rvSetting.context,  R.color.divider_light_gray),
                resources.getDimensionPixelSize(R.dimen.size_1dp),
                resources.getDimensionPixelSize(R.dimen.size_15dp),
                0,
                false
            )
        )
        // Each position is the index into data in initRecyclerView, so position 2 is the store
        // rating row.
        adapter.setOnItemClickListener { _, _, position ->
            when(position){
                0 ->{
                    startActivity(Intent(this@SettingActivity, FeedbackActivity::class.java))
                }
                1 ->{
                    // Any exception during deletion is caught and dropped, so the toast below is
                    // shown in every case.
                    try {
                        // Deletes the contents of the app cache directory; the directory itself is
                        // kept.
                        FileUtils.deleteFilesInDir(application.cacheDir)
                    } catch (e: Exception){

                    }
                    ToastUtils.showShort(R.string.m_clear_ok)
                }
                2 ->{
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        ToastUtils.showShort(R.string.m_no_market)
                    }
                }
                3 ->{
                    startActivity(Intent(this@SettingActivity, SetNoticeActivity::class.java))
                }
            }
        }
    }

    /**
     * Runs on the main thread; any event code other than LOGOUT or CANCEL is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateManager(event: MCEvent<AccountWrapper>) {
        when (event.code) {
            EventCode.LOGOUT, EventCode.CANCEL -> {
                finish()
            }
            else -> {

            }
        }
    }
}

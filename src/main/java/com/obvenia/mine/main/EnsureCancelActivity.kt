/*
 * Confirms account cancellation. It shows the stored account's nickname, and when the confirm
 * button is pressed it asks ProfileViewModel to clear the account and waits on its baseModel. On a
 * non-null response it broadcasts EventCode.CANCEL, wipes the stored user and hall-time data,
 * drops the push alias, opens sign-in and finishes this screen.
 */
package com.obvenia.mine.main

import android.content.Intent
import androidx.lifecycle.Observer
import cn.jpush.android.api.JPushInterface
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.utils.LoadingViewUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_ensure_cancel.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class EnsureCancelActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_ensure_cancel
    }

    override fun initView() {
        toolbar.setTitle(R.string.cancellation_title)
        val account = MCUtils.getAccount()
        // With no stored account the nickname stays unset and the confirm button gets no click
        // handler.
        if (null != account) {
            tvECNick.text = String.format(getString(R.string.cancel_ensure_nick), account.user_nickname)
            tvECSure.onClick {
                val loading = LoadingViewUtils(this@EnsureCancelActivity)
                loading.show()
                val model = ProfileViewModel()
                model.clearAccount()
                model.baseModel.observe(this@EnsureCancelActivity, object : Observer<BaseResponse?>{
                    override fun onChanged(response: BaseResponse?) {
                        loading.dismiss()
                        // The loading dialog is dismissed first, so it also closes when the
                        // response is null; in that case nothing is cleared.
                        if (null==response)return
                        // The event is built from the account wrapper before SpHelper.userModel is
                        // set to null below.
                        EventBusHelper.sendEvent(MCEvent(EventCode.CANCEL, MCUtils.getAccountWrapper()))
                        SpHelper.userModel = null
                        SpHelper.hallTimeEntry = null
                        // The second argument is the JPush request sequence number.
                        JPushInterface.deleteAlias(this@EnsureCancelActivity, 1);
                        startActivity(Intent(this@EnsureCancelActivity, SignInActivity::class.java))
                        finish()

                    }

                })
            }
        }
    }

    /**
     * This screen has no load-state view.
     */
    override fun getLoadingView(): MCLoadStateView? {
        return null
    }
}

/*
 * Lets the user view and change two notice push switches and clear all notices, all through
 * ProfileViewModel. initView sets the title, then loadData requests the current switch state and
 * observes noticePushSwitchModel. bindEvent puts the clear action behind a confirm dialog. Each
 * toggle sends only a type code string to the view model: "2" for sComment and "1" for sSystem.
 */
package com.obvenia.mine.notice

import android.view.View
import androidx.lifecycle.Observer
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCConfirmDialog
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_set_notice.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 设置消息提醒
 */
class SetNoticeActivity : BaseActivity() {

    private val profileViewModel: ProfileViewModel = ProfileViewModel()

    override fun getLayoutId(): Int = R.layout.activity_set_notice

    override fun getLoadingView(): MCLoadStateView? = null

    override fun initView() {
        vTB.setTitle(R.string.m_set_notice_title)
        loadData()
        bindEvent()
    }

    private fun loadData() {
        profileViewModel.getNoticePushSwitch()
        profileViewModel.noticePushSwitchModel.observe(this@SetNoticeActivity, Observer {
            it?.let {
                // The switches keep their layout state until the first non-null value arrives.
                // Then they are enabled and checked only when their flag equals 1; any other value
                // leaves them off.
                sComment.isEnabled = true
                sComment.isChecked = it.data.recommend_notice == 1

                sSystem.isEnabled = true
                sSystem.isChecked = it.data.system_notice == 1

                // Listeners are attached after isChecked is assigned, so filling in the stored
                // state sends no request. Each new value from the model replaces both listeners.
                sComment.setOnCheckedChangeListener { _, isChecked ->
                    setNoticePushSwitch("2")
                }
                sSystem.setOnCheckedChangeListener { _, isChecked ->
                    setNoticePushSwitch("1")
                }
            }

        })
    }

    private fun bindEvent() {
        tvClearNotice.onClick {
            // clearAllNotice runs only from the positive button. The negative button gets a null
            // listener, so cancelling just closes the dialog.
            MCConfirmDialog(this@SetNoticeActivity).builder()
                .setGone()
                .setTitle()
                .setMsg(resources.getString(R.string.m_clear_notice_tips))
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .setPositiveButton(resources.getString(R.string.sure), View.OnClickListener {
                    clearAllNotice()
                })
                .show()
        }
    }

    /**
     * 设置通知开关
     */
    fun setNoticePushSwitch(noticeType: String) {
        profileViewModel.setNoticePushSwitch(noticeType)
    }

    fun clearAllNotice() {
        profileViewModel.clearAllNotice()
        profileViewModel.baseModel.observe(this@SetNoticeActivity, Observer { })
    }
}

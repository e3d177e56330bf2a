/*
 * Collects free-text feedback and sends it from the toolbar's end action. initView sets the
 * toolbar title and end text, then wires the listeners. A tap sends the text through a new
 * ProfileViewModel and closes the screen once baseModel delivers a non-null result. The length cap
 * and counter are attached only when toolbar.endView is non-null.
 */
package com.obvenia.mine.main

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.lifecycle.Observer
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initView() {
        toolbar.setTitle(R.string.m_response)
        toolbar.setEndText(getString(R.string.send))
        bindEvent()
    }

    private fun bindEvent() {
        val endView = toolbar.endView
        endView?.run {
            setOnClickListener {
                // Blank text sends nothing and leaves the action enabled.
                if (TextUtils.isEmpty(etFB.text.toString())) {
                    return@setOnClickListener
                }
                // Disabled to block repeat sends; any emission re-enables it, and a null result
                // keeps the screen open.
                isEnabled = false
                val viewmodel = ProfileViewModel()
                viewmodel.sendFeedback(etFB.text.toString(), "1")
                viewmodel.baseModel.observe(this@FeedbackActivity, Observer { res ->
                    isEnabled = true
                    res ?: return@Observer
                    finish()
                })
            }

            // Caps the feedback text at 300 characters and shows the running count
            etFB.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Pasting to 305 characters deletes 300..305, and that edit fires the watcher
                    // again at length 300.
                    if (s.length > 300) s.delete(300, s.length)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Runs before afterTextChanged, so it briefly shows 305/300 until the trimming
                    // edit re-fires it and shows 300/300.
                    tvFBCounter.text = "${s.length}/" + 300
                }
            })
        }
    }

    override fun getLoadingView(): MCLoadStateView? = null
}

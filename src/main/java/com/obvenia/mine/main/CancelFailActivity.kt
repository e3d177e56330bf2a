/*
 * Shows why an account cancellation failed, with a list of reasons parsed from JSON in the
 * "reason" extra. A phone number opens the dialer when tapped. If the extra is missing or its JSON
 * does not parse, the exception is swallowed and no list is set up.
 */
package com.obvenia.mine.main

import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.CancelFailReason
import com.obvenia.common.entry.profile.ReasonItem
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import com.obvenia.mine.adapter.CancelFailAdapter
import kotlinx.android.synthetic.main.activity_cancel_fail.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class CancelFailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_cancel_fail
    }

    override fun initView() {
        toolbar.setTitle(R.string.cancellation_title)
        // ACTION_DIAL only puts the number into the dialer, so the user still places the call and
        // no call permission is needed.
        tvCFTel.onClick{
            val intentPhone = Intent()
            intentPhone.action = Intent.ACTION_DIAL
            val data = Uri.parse("tel:010\u201355501000")
            intentPhone.data = data
            startActivity(intentPhone)
        }
        try {
            val reason = intent.getStringExtra("reason")
            // The extra is read as a BaseResponse wrapping CancelFailReason, and its data.message
            // holds the reason items.
            val cancelFail = BaseResponse.fromJson(reason, CancelFailReason::class.java)
            val message = cancelFail.data.message
            initRecycler(message)
        }catch (e:Exception){

        }
    }

    private fun initRecycler(message: List<ReasonItem>) {
        val recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CancelFailAdapter(message)
        // Each reason is one row, with 0.5dp light-gray dividers between rows in the vertical
        // list.
        val color = ContextCompat.getColor(recyclerView.context, R.color.divider_light_gray)
        val decoration =
            DividerItemDecoration(LinearLayoutManager.VERTICAL, color, resources.getDimensionPixelSize(R.dimen.size_0_5dp), 0, 0, false)
        recyclerView.addItemDecoration(decoration)
    }

    override fun getLoadingView(): MCLoadStateView? = null

}

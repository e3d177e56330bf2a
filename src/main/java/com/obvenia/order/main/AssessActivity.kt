/*
 * Shows a cinema order's four-category rating form with a free-text review, and publishes it
 * through OrderViewModel. initView settles which order id to use, seeds one Comment per label in
 * stars, wires the toolbar end text to assess, and then loads any existing evaluation. The
 * commentEntryModel observer in getAssess fills the film details and builds the list. If a review
 * was already written, it also marks every Comment as selected and disables editing. The row
 * adapter and assess both work on the same rattings list.
 */
package com.obvenia.order.main

import android.text.TextUtils
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.order.Comment
import com.obvenia.common.entry.order.CommentEntry
import com.obvenia.common.entry.order.PayOrder
import com.obvenia.common.entry.order.PayOrderEntry
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.OrderViewModel
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.order.R
import kotlinx.android.synthetic.main.activity_assess.*

@Route(path = MCRouterConstant.ORDER_ASSESS)
@ARouterAnnotation
class AssessActivity : BaseActivity() {
    // The index of each label fixes the evaluation field its star comes from in getAssess: 0 env,
    // 1 seat, 2 light, 3 sound.
    private val stars = arrayListOf("环境整洁干净", "座椅舒适", "灯光效果", "音响效果")
    // Holds one Comment per label in the order of stars; RatingBar listeners write stars here and
    // pubAssess sends it.
    var rattings: MutableList<Comment> = ArrayList()
    private lateinit var payOrder: PayOrder
    var order_id = ""
    // The id actually used for loading and publishing; order_id is only a fallback for it.
    private var orderId = ""
    private val orderViewModel = OrderViewModel()

    override fun getLayoutId() = R.layout.activity_assess

    override fun initView() {
        // A serialized PayOrder takes precedence. For example, trade_id "A" with order_id "B"
        // gives orderId "A".
        intent.getSerializableExtra("PayOrder")?.let {
            payOrder = it as PayOrder
            orderId = payOrder.trade_id
        }
        // The routed order_id is used only when no PayOrder trade_id was found.
        if (TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(order_id)) {
            orderId = order_id
        }

        // Every category starts at zero stars and unselected, which keeps its RatingBar editable.
        stars.indices.forEach {
            rattings.add(Comment(stars[it], 0, false))
        }
        toolbar.setTitle(R.string.mine_assess)
        toolbar.setEndText("发布")
        toolbar.findViewById<TextView>(R.id.toolbarEndTv).setOnClickListener { assess() }
        getAssess()
    }

    private fun assess() {
        if (TextUtils.isEmpty(orderId)) return
        // Any category still at zero blocks publishing, as does empty review text, and either case
        // shows the same tip.
        val unrated = rattings.filter { it.star == 0 }
        val content = etContent.text.toString()
        if (TextUtils.isEmpty(content) || unrated.isNotEmpty()) {
            ToastHelper.showShort(R.string.assess_tips)
            return
        }
        orderViewModel.pubAssess(orderId, rattings, content)
        // The result is not inspected: any emitted PayOrderEntry shows the toast, broadcasts
        // FINISH and closes the screen.
        orderViewModel.payOrderModel.observe(this, Observer<PayOrderEntry> { complete ->
            ToastHelper.showShort(this@AssessActivity.getString(R.string.commit_assess))
            EventBusHelper.sendEvent(MCEvent<Any?>(EventCode.FINISH, null))
            finish()
        })
    }

    private fun getAssess() {
        orderViewModel.getAssess(orderId)
        // The list is built only after this observer fires, so the rows show the star values
        // already copied from an existing evaluation.
        orderViewModel.commentEntryModel.observe(this, Observer<CommentEntry> { order ->
            order?.let {
                val evaluate = order.data.evaluate
                // An existing evaluation is shown read-only
                if (!TextUtils.isEmpty(evaluate.content)) {
                    rattings.indices.forEach { pos ->
                        rattings[pos].star = when (pos) {
                            0 -> evaluate.env
                            1 -> evaluate.seat
                            2 -> evaluate.light
                            3 -> evaluate.sound
                            else -> 0
                        }
                        // Selected rows render as indicator-only RatingBars in convert.
                        rattings[pos].isSelect = true
                    }
                    // Clearing the end text hides the publish action for a finished review.
                    toolbar.setEndText("")
                    etContent.setText(evaluate.content)
                    etContent.isEnabled = false
                }

                tvMovieName.text = order.data.film.film_name
                tvRoom.text =
                        "${order.data.film.cinema_name}（${order.data.film.hall_name}）"
                tvAddress.text = order.data.film.cinema_address
                tvMovieCover.setImageURI(order.data.film.poster)
            }
            // Runs even when the entry is null, giving editable rows with zero stars.
            setRecyclerView()
        })
    }

    private fun setRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = object :
                BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_assess, rattings) {
            override fun convert(helper: BaseViewHolder, item: Comment?) {
                helper.setText(R.id.tvAssess, item?.name)

                val ratingBar = helper.getView<RatingBar>(R.id.ratingBar)
                // The unsafe assertion makes a null item throw, although rattings holds no nulls.
                if (item!!.isSelect) {
                    ratingBar.rating = item.star.toFloat()
                    ratingBar.setIsIndicator(true)
                } else {
                    ratingBar.isEnabled = true
                    // rating.toInt() truncates, so 3.5 stars is stored as 3. A half star below 1
                    // therefore stays 0 and still counts as unrated.
                    ratingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
                        rattings[helper.adapterPosition].star = rating.toInt()
                    }
                }

            }
        }
        recyclerView.addItemDecoration(
                DividerItemDecoration(
                        RecyclerView.VERTICAL,
                        ContextCompat.getColor(this, R.color.white),
                        resources.getDimensionPixelSize(R.dimen.size_13dp), 0, 0, true
                )
        )
    }

    override fun getLoadingView(): MCLoadStateView? = null

}

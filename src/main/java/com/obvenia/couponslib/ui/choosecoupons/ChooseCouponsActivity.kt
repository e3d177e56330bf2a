/*
 * Shows a paged list of coupons that can be used for one order, and returns the one the user picks
 * to the calling screen. initView starts the loading animation, gets the ViewModel, attaches the
 * adapter, requests page 1 and binds the listeners. Each request goes through loadCoupons, which
 * asks the ViewModel for a page and then observes the LiveData that call produced. The observer
 * checks isLoadMore to decide whether to append the page or to replace the whole list and update
 * the loading view. Tapping an eligible coupon ends the activity with result 1000, and the "no
 * coupon" button ends it with 1001.
 */
package com.obvenia.couponslib.ui.choosecoupons

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.Coupon
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.couponslib.R
import com.obvenia.couponslib.adapter.ChooseCouponsAdapter
import com.obvenia.couponslib.model.CouponsViewModel
import kotlinx.android.synthetic.main.choose_coupons_activity.*

@Route(path = "/coupons/choose")
@ARouterAnnotation
class ChooseCouponsActivity : BaseActivity() {
    // The page last requested. A refresh resets it to 1, and load-more raises it only while it is
    // below totalPage.
    private var currPage = 1
    private lateinit var viewModel : CouponsViewModel
    private val mList = ArrayList<Coupon>()
    // The adapter holds mList itself, so changing mList and then calling notifyDataSetChanged is
    // how the rows update.
    private val mAdapter = ChooseCouponsAdapter(mList)
    // Taken from data.pageSize in each response and compared with currPage to stop paging.
    private var totalPage : Int = 1
    // Read by the observer to choose between appending and replacing, so it must be set before
    // loadCoupons.
    private var isLoadMore : Boolean = false
    // Filled by the ARouter injector and sent to the server as order_id.
    @Autowired
    @JvmField
    var orderId : String = ""
    @Autowired
    @JvmField
    var cinemaId : String = ""
    override fun getLayoutId(): Int {
        return R.layout.choose_coupons_activity
    }

    override fun initView() {
        chooseCouponsDefaultBar.setTitle(R.string.choose_coupons_title)
        startAnim()
        // Resetting this here makes the observer treat the first response as a refresh.
        currPage = 1
        isLoadMore = false
        viewModel = ViewModelProviders.of(this).get(
            CouponsViewModel::class.java)
        initRecyclerView()
        loadCoupons()
        bindEvent()
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

    private fun initRecyclerView() {
        chooseCouponsRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        chooseCouponsRv.adapter = mAdapter
    }

    private fun loadCoupons() {
        // loadChooseCoupons replaces dataChooseCVM, so the observer has to be attached after this
        // call to receive this page.
        viewModel.loadChooseCoupons(orderId, currPage)
        subscribeUi()
    }

    private fun subscribeUi() {
        viewModel.dataChooseCVM.observe(this, Observer {
            it?.let { totalPage = it.data.pageSize }
            // In append mode, a null response or a null coupon list adds nothing, but the
            // load-more spinner still stops.
            if (isLoadMore) {
                chooseCouponsTRL.finishLoadMore()
                if (it != null) {
                    var coupons : List<Coupon>? = it.data?.coupons
                    if(coupons!=null){
                        mList.addAll(coupons)
                    }
                }
                mAdapter.notifyDataSetChanged()
            } else {
                // Clearing first means an empty or null result leaves no stale rows behind the
                // error view.
                mList.clear()
                chooseCouponsTRL.finishRefresh()
                if (it==null || it.data.coupons.isNullOrEmpty()) {
                    // After an earlier success the loading view is hidden, so it is shown again;
                    // otherwise the animation from startAnim is stopped before the error state
                    // appears.
                    if (chooseCouponsLoading.visibility == View.GONE) {
                        chooseCouponsLoading.visibility = View.VISIBLE
                    } else {
                        chooseCouponsLoading.endAnimation()
                    }
                    chooseCouponsLoading?.error(3, "优惠券")
                    mAdapter.notifyDataSetChanged()
                } else {
                    chooseCouponsLoading.visibility = View.GONE
                    chooseCouponsLoading.endAnimation()
                    mList.addAll(it.data.coupons)
                    mAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun bindEvent() {
        //下拉刷新
        chooseCouponsTRL.setOnRefreshListener { refreshLayout ->
            currPage = 1
            isLoadMore = false
            // Turns load-more back on after it was turned off on the last page.
            refreshLayout.setEnableLoadMore(true)
            loadCoupons()
        }
        //加载更多
        chooseCouponsTRL.setOnLoadMoreListener { refreshLayout ->
            if (currPage >= totalPage) {
                refreshLayout.finishLoadMore()
                refreshLayout.setEnableLoadMore(false)
            } else {
                LogUtils.e("coupon choose == s is null")
                currPage += 1
                isLoadMore = true
                loadCoupons()
            }
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if(view.id == R.id.couponsBg && mList[position].choose_state!=1){
                mList[position].isCheck = true
                mAdapter.notifyDataSetChanged()
                chooseResult(mList[position])
            }
        }

        chooseCouponsNot.setOnClickListener {
            chooseResult()
        }
    }

    private fun startAnim() {
        chooseCouponsLoading.visibility = View.VISIBLE
        chooseCouponsLoading.startAnimation()
    }

    // With a coupon, the result is 1000 and the coupon is put under "coupon". Without one, the
    // result is 1001 with an empty intent. The activity closes in both cases.
    private fun chooseResult(coupon: Coupon? = null ) {
        var intent = Intent()
        if(coupon!=null){
            intent.putExtra("coupon", coupon)
            setResult(1000, intent)
        }else{
            setResult(1001, intent)
        }
        finish()
    }
}

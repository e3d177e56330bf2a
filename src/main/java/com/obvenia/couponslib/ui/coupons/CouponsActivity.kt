/*
 * Shows the coupon screen: a ViewPager of fragments with a tab strip of titles above it. initView
 * gets CouponsViewModel, asks it to build the tab titles and page fragments, and then observes
 * both LiveData lists. Each title emission refills tabTitle and rebuilds the navigator, and each
 * fragment emission refills dataVp and refreshes couponsAdapter. Through CouponsInterface, code()
 * rewrites one tab title with a count and hides the loading view. tabTitle and dataVp are changed
 * in place because the navigator adapter and couponsAdapter read these same list objects.
 */
package com.obvenia.couponslib.ui.coupons

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.CouponsEntry
import com.obvenia.common.interfaces.CouponsInterface
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.couponslib.R
import com.obvenia.couponslib.adapter.CouponsAdapter
import com.obvenia.couponslib.model.CouponsViewModel
import kotlinx.android.synthetic.main.coupons_activity.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

@Route(path = "/coupons/main")
class CouponsActivity : BaseActivity(), CouponsInterface
{
    //基础数据
    private lateinit var viewModel: CouponsViewModel
    // Null until the first title emission runs bindVpAndTb, so a code() call before then refreshes
    // no navigator.
    private var commonNavigator: CommonNavigator? = null

    //viewPager
    val tabTitle = ArrayList<String>()
    private val dataVp = ArrayList<Fragment>()
    // Built when the activity is constructed, holding the same dataVp object, so the observer must
    // refill dataVp in place rather than assign a new list.
    private val couponsAdapter = CouponsAdapter(supportFragmentManager, dataVp)

    override fun getLayoutId(): Int
    {
        return R.layout.coupons_activity
    }

    override fun initView()
    {
        couponsDefaultBar.setTitle(R.string.cp_my_coupon)
        couponsDefaultBar.setToolbarElevation(0f)
        // ViewModelProviders scopes the model to this activity, so later calls return the same
        // instance and it survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(CouponsViewModel::class.java)
        viewModel.initMainTab()
        viewModel.initDataVp()
        // Observation starts after initMainTab and initDataVp. LiveData delivers an already set
        // value to a newly active observer, so any value those calls set still arrives.
        subscribeUi(1, viewModel.dataTab)
        subscribeUi(2, viewModel.dataVP)
    }

    /**
     * vp 和 tab 数据出来后调用以下函数
     */
    private
    // Runs on every title emission. It reassigns the pager adapter, resets to page 0 and builds a
    // new CommonNavigator, which replaces the previous one on couponsMI.
    fun bindVpAndTb()
    {
        //viewPager 绑定 adapter 且默认显示选中 可使用
        couponsVp.adapter = couponsAdapter
        couponsVp.currentItem = 0
        commonNavigator = CommonNavigator(this)
        // adjustMode spreads the titles across the strip width instead of letting them scroll.
        commonNavigator?.adjustMode = true
        commonNavigator?.adapter = object : CommonNavigatorAdapter()
        {
            /**
             * vp count
             */
            override fun getCount(): Int
            {
                // tabTitle is read live, so notifyDataSetChanged after code() picks up the
                // rewritten titles.
                return if (tabTitle.isEmpty()) 0 else tabTitle.size
            }

            /**
             * title view
             */
            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView
            {
                val colorTransitionPagerTitleView =
                    ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor =
                    resources.getColor(R.color.black_87)
                colorTransitionPagerTitleView.selectedColor =
                    resources.getColor(R.color.terra_cotta)
                // index is both the title position and the pager page, so title i has to match
                // dataVp entry i for clicks to open the right page.
                colorTransitionPagerTitleView.text = tabTitle[index]
                colorTransitionPagerTitleView.setOnClickListener {
                    //vp点击滚动事件
                    couponsVp.currentItem = index
                }
                return colorTransitionPagerTitleView
            }

            /**
             * indicator
             */
            override fun getIndicator(context: Context): IPagerIndicator
            {
                val indicator = LinePagerIndicator(context)
                indicator.colors = resources.getColor(R.color.terra_cotta)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }
        }
        // ViewPagerHelper.bind passes page scroll and selection events from couponsVp to couponsMI
        // so the indicator follows swipes, while title clicks drive the pager through currentItem.
        couponsMI.navigator = commonNavigator
        //绑定mi和vp
        ViewPagerHelper.bind(couponsMI, couponsVp)
    }

    // Writes a count into the title for index 0, 1 or 2. For example, index 1 with code 4 gives
    // "已使用(4)". Any other index changes no title but still hides the loading view. The index has
    // to be below tabTitle.size, or the assignment throws.
    override fun code(
        index: Int,
        code: Int
    )
    {
        couponsMSV.visibility = View.GONE
        couponsMSV.endAnimation()
        when (index)
        {
            0 ->
            {
                tabTitle[index] = "可使用($code)"
            }
            1 ->
            {
                tabTitle[index] = "已使用($code)"
            }
            2 ->
            {
                tabTitle[index] = "已过期($code)"
            }
        }
        // Rebuilds the title views from tabTitle. Before bindVpAndTb has run, only the list
        // changes.
        commonNavigator?.notifyDataSetChanged()
    }

    override fun getLoadingView(): MCLoadStateView?
    {
        return null
    }

    override fun getData
                (
                data: Any
            )
    {

    }

    /**
     * 观察它
     */
    private
    // flag picks which LiveData to observe: 1 for the titles, 2 for the pages, 3 for the coupon
    // entry.
    fun subscribeUi(
        flag: Int,
        data: Any
    )
    {
        when (flag)
        {
            1 ->
            {
                viewModel.dataTab.observe(this, object : Observer<List<String>>
                {
                    override fun onChanged(tabListData: List<String>?)
                    {
                        // Titles are replaced, then pager and navigator are bound again. A null
                        // emission throws here.
                        tabTitle.clear()
                        tabTitle.addAll(tabListData!!)
                        bindVpAndTb()
                    }
                })
            }
            2 ->
            {
                viewModel.dataVP.observe(this, object : Observer<List<Fragment>>
                {
                    override fun onChanged(vpListData: List<Fragment>?)
                    {
                        // Cleared and refilled in place because couponsAdapter holds this list.
                        // notifyDataSetChanged makes the pager recount its pages. A null emission
                        // throws here.
                        dataVp.clear()
                        dataVp.addAll(vpListData!!)
                        couponsAdapter.notifyDataSetChanged()
                    }
                })
            }
            3 ->
            {
                viewModel.dataCVM.observe(this, object : Observer<CouponsEntry>
                {
                    override fun onChanged(entry: CouponsEntry?)
                    {
                        // A coupon entry only hides and stops the loading view. Its contents are
                        // not read here.
                        couponsMSV.visibility = View.GONE
                        couponsMSV.endAnimation()
                    }
                })
            }
        }
    }

}

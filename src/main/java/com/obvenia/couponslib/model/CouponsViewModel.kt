/*
 * Supplies the coupon screens with their data: tab titles with counts, the three status pages, a
 * coupon list filtered by status, and a paged list of coupons that can be chosen for an order.
 * Each loader builds a string parameter map and passes it to ProfileRepository. The two list
 * loaders swap their LiveData field for the one the repository returns, so a caller has to observe
 * that field after calling the loader. The status list needs an activity set through setContext
 * before it loads.
 */
package com.obvenia.couponslib.model

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.CouponsEntry
import com.obvenia.common.entry.profile.Nums
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.interfaces.CouponsInterface
import com.obvenia.common.model.CommonViewModel
import com.obvenia.common.network.repository.ProfileRepository
import com.obvenia.couponslib.ui.coupons.CouponsHasUseFragment
import com.obvenia.couponslib.ui.coupons.CouponsNotUseFragment
import com.obvenia.couponslib.ui.coupons.CouponsOverdueFragment

class CouponsViewModel : CommonViewModel() {
    /**
     * Tab titles, in the same order as the fragments in dataVP.
     */
    var dataTab : MutableLiveData<List<String>> = MutableLiveData()
    var dataVP : MutableLiveData<List<Fragment>> = MutableLiveData()

    //按状态加载的优惠券列表
    var dataCVM : MutableLiveData<CouponsEntry> = MutableLiveData()

    /**
     * Replaced by the repository's LiveData on each loadChooseCoupons call, so any earlier
     * observer stays on the old instance.
     */
    var dataChooseCVM : MutableLiveData<CouponsEntry> = MutableLiveData()

    /**
     * Dereferenced with !! in initCoupons, so it must be set (through setContext) before that
     * runs.
     */
    var context: BaseActivity? = null

    /**
     * 初始化加载vp页面
     */
    fun initDataVp(){
       // The order here sets which tab index shows which status: 0 is unused, 1 is used, 2 is
       // overdue.
       var list = ArrayList<Fragment>()
        list.add(CouponsNotUseFragment.newInstance())
        list.add(CouponsHasUseFragment.newInstance())
        list.add(CouponsOverdueFragment.newInstance())
        dataVP.value = list
    }

    /**
     * 初始化tab
     */
    fun initMainTab(){
        ProfileRepository.getCouponsNum(object : CouponsInterface{
            override fun getData(data: Any) {
                var num : Nums = data as Nums
                var tabList = ArrayList<String>()
                // The label puts the count in brackets; with num.unused = 3 the first tab reads
                // "可使用(3)".
                tabList.add("可使用("+num.unused+")")
                tabList.add("已使用(" + num.used+")")
                tabList.add("已过期(" + num.overdue+")")
                dataTab.value = tabList
            }

            // Nothing is posted here, so dataTab keeps its previous value.
            override fun code(index: Int, code: Int) {
            }
        })
    }
    /**
     * 选择优惠券支付
     */
    fun loadChooseCoupons( orderId: String, page: Int = 1, limit: Int = 10) {
        val city =  SpHelper.localCity
        var map = HashMap<String, String>()
        map["version"] = "1.3"
        map["order_id"] = orderId
        map["page"] = page.toString()
        map["limit"] = limit.toString()
        // With no stored city, the safe call yields null and toString sends the text "null".
        map["city_id"] =  city?.city_code.toString()
        map["client_type"] = "1"
        dataChooseCVM = ProfileRepository.getChooseCoupons(map)

    }
    /**
     * 初始化列表数据
     */
    private fun initCoupons(status : Int, page: Int =1, limit: Int=10){
        var map = HashMap<String, String>()
        map["version"] = "1.3"
        map["status"] = status.toString()
        map["page"] = page.toString()
        map["limit"] = limit.toString()
        // Reassigns dataCVM, so callers observe it only after setContext has run.
        dataCVM = ProfileRepository.getCoupons(context!!, map)


    }
    /**
     * Stores the activity first because initCoupons needs it straight away.
     */
    fun setContext(context: BaseActivity, status: Int, page: Int =1 ){
        this.context = context
        initCoupons(status, page)
    }
}

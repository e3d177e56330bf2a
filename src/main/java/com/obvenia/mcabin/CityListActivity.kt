/*
 * Shows a sectioned city picker: a header, the stored location city, a second header, then every
 * stored city whose name differs from the location city's delShi() name. initView builds the
 * toolbar and RecyclerView, fills mList, and only then attaches the click handler. A tap is
 * refused with a toast when LitePalManager.getCities finds nothing for that city. Otherwise the
 * pick is saved in SpHelper, the check marks are recomputed, two events are posted and the screen
 * closes. When the screen is destroyed and no city was ever selected, a default location is stored
 * and broadcast if the local city has no data.
 */
package com.obvenia.mcabin

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.db.defaultLocation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mcabin.adapter.CityListAdapter
import com.obvenia.mcabin.entry.CityListSectionEntry
import kotlinx.android.synthetic.main.activity_city_list.*
import org.litepal.LitePal

@ARouterAnnotation
@Route(path = MCRouterConstant.CITY_LIST)
class CityListActivity : BaseActivity() {
    /**
     * Filled by the generated injector. "home" makes a pick post REFRESH_CITY_DEF_EVENT_CODE; any
     * other value posts REFRESH_CITY_INFO_EVENT_CODE.
     */
    @Autowired
    @JvmField
    var source = "cabin"

    /**
     * The adapter holds this same list, so rows are changed in place and shown after
     * notifyDataSetChanged.
     */
    private val mList = ArrayList<CityListSectionEntry>()
    private val mAdapter = CityListAdapter(R.layout.city_list_item, R.layout.city_list_header_item, mList)
    private var locationCity: CitiesTable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_city_list
    }

    override fun initView() {
        initToolbar()
        initRv()
        loadData()
        bindEvent()
    }

    private fun initRv() {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = mAdapter
    }

    private fun bindEvent() {
        mAdapter.setOnItemClickListener { _, _, position ->
            val t = mList[position].t
            // Header rows carry no city, so taps on them do nothing.
            if (t == null) return@setOnItemClickListener

            t.isChecked = true
            // The location name is used both in the refusal toast and in the check-mark
            // recomputation below.
            val locationCityName = locationCity?.city?.let { MCUtils.run { it.delShi() } }
            if (LitePalManager.getCities(t.city) == null) {
                val string = getString(R.string.city_nor_cinema)
                ToastHelper.showShort(String.format(string, locationCityName))
                return@setOnItemClickListener
            }

            // The previous selection must be read before SpHelper.selectCity is overwritten,
            // because the loop below compares rows against it.
            val originCity = SpHelper.selectCity?.city

            SpHelper.selectCity = t
            SpHelper.isCheckedCity = true

            // Every non-header row is reassigned here, including the tapped one. A row whose
            // delShi() name equals the previous selection stays checked only if that selection
            // equals the location name; all other rows are cleared.
            mList.filter { !it.isHeader }.forEach {
                if (MCUtils.run { it.t.city.delShi() } == originCity) {
                    it.t.isChecked = locationCityName == originCity
                } else {
                    it.t.isChecked = false
                }
            }

            mAdapter.notifyDataSetChanged()
            // Both events carry the tapped entry's city object.
            EventBusHelper.sendEvent(MCEvent(if (source == "home") EventCode.REFRESH_CITY_DEF_EVENT_CODE else EventCode.REFRESH_CITY_INFO_EVENT_CODE, mList[position].t))
            EventBusHelper.sendEvent(MCEvent(EventCode.STYLE_MANAGER_EVENT_CODE, mList[position].t))
            finish()
        }
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { finish() }
        tvHeading.text = resources.getString(R.string.c_choice_city)
    }

    private fun loadData() {
        locationCity = SpHelper.localCity
        val cities = LitePal.findAll(CitiesTable::class.java) as ArrayList
        val selectCity = SpHelper.selectCity

        mList.add(CityListSectionEntry(true, resources.getString(R.string.location_city)))
        // Requires SpHelper.localCity to be set; the !! throws otherwise.
        mList.add(CityListSectionEntry(locationCity!!))
        mList.add(CityListSectionEntry(true, resources.getString(R.string.c_choice_city)))

        cities.forEach {
            // Compares the raw stored name against the location name after delShi(), so the
            // location city is not listed twice.
            if (it.city != MCUtils.run { locationCity?.city!!.delShi() }) {
                mList.add(CityListSectionEntry(it))
            }
        }

        // With no saved selection, only the row matching the location name is checked; otherwise
        // every row whose name equals the saved selection's name is checked.
        mList.filter { !it.isHeader }.forEach {
            if (null == selectCity) {
                it.t.isChecked = it.t.city == locationCity?.city?.let { city -> MCUtils.run { city.delShi() } }
            } else {
                it.t.isChecked = it.t.city == selectCity.city
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nothing is done when the user has already chosen a city.
        if (SpHelper.selectCity != null) return
        // Keeps the local city when it has data; otherwise falls back to defaultLocation, saves it
        // as the selection and broadcasts it.
        if (LitePalManager.getCities(SpHelper.localCity!!.city) != null) {
            locationCity = SpHelper.localCity
        } else {
            locationCity = defaultLocation
            ToastHelper.showShort(R.string.default_city)
            SpHelper.selectCity = defaultLocation
            EventBusHelper.sendEvent(MCEvent(EventCode.REFRESH_CITY_DEF_EVENT_CODE, SpHelper.selectCity))
        }
    }
}

/*
 * Hosts two router-provided fragments, "/mc_cabin/cabin" and "/mc_map/map", and shows the first
 * one in the R.id.fm container. The injected film and source fields reach the cabin fragment only
 * when filmId is non-empty. The toolbar's right button opens the map activity with
 * isCanSelectCabin set. Leaving through the navigation icon or the back button posts the selected
 * city whenever its name differs from the local city's name.
 */
package com.obvenia.mcabin

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mcabin.fragment.MCaBinFragment
import kotlinx.android.synthetic.main.activity_mca_bin.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.sdk27.coroutines.onClick

@ARouterAnnotation
@Route(path = MCRouterConstant.CABIN_MAIN)
class MCaBinActivity : BaseActivity() {
    @Autowired
    @JvmField
    var filmId: String? = ""

    @Autowired
    @JvmField
    var source1 = ""

    @Autowired
    @JvmField
    var source2 = ""

    @Autowired
    @JvmField
    var source3 = ""

    @Autowired
    @JvmField
    var alias = ""

    private var list: MutableList<Fragment> = ArrayList()
    /**
     * Only changed through setPosition. changeFragment takes its own index argument and does not
     * read this field.
     */
    private var position: Int = 0

    fun getPosition() = position
    fun setPosition(p: Int) {
        position = p
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mca_bin
    }

    override fun initView() {
        initToolbar()
        initFragment()
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener {
            updateSelectCity()
            finish()
        }
        tvHeading.setText(R.string.cb_title)

        llRight.visibility = View.VISIBLE
        ivRight.backgroundResource = R.drawable.ic_map
        llRight.onClick {
            ARouter.getInstance().build("/mc_map/mapactivity")
                    .withBoolean("isCanSelectCabin", true)
                    .navigation()
        }
    }

    private fun initFragment() {
        val cFm = MCRouterUtils.getFragment("/mc_cabin/cabin")
        val mFm = MCRouterUtils.getFragment("/mc_map/map")

        // The empty check guarantees that filmId is non-null for the !!. The cast requires the
        // cabin route to yield an MCaBinFragment.
        if (!filmId.isNullOrEmpty()) (cFm as MCaBinFragment)
                .setData(filmId!!, source1, source2, source3, alias)
        list.add(cFm)
        list.add(mFm)
        // Index 0 is the cabin fragment; this class never switches to index 1.
        changeFragment(0)
    }

    private fun changeFragment(position: Int) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        // Replace removes whatever fragment the container held before.
        beginTransaction.replace(R.id.fm, list[position])
        beginTransaction.commit()
    }

    override fun onBackPressed() {
        // The activity is already finishing at this point, but the city event is still posted
        // afterwards.
        super.onBackPressed()
        updateSelectCity()
    }

    private fun updateSelectCity() {
        val sc = SpHelper.selectCity?.city?.let { MCUtils.run { it.delShi() } }
        val lc = SpHelper.localCity?.city?.let { MCUtils.run { it.delShi() } }
        // TextUtils.equals treats two nulls as equal. For example, if both names reduce to the
        // same string after delShi(), or both are missing, no event is sent.
        if (TextUtils.equals(sc, lc)) return
        EventBusHelper.sendEvent(MCEvent(EventCode.REFRESH_CITY_DEF_EVENT_CODE, SpHelper.selectCity))
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

}

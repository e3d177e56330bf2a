/*
 * Hosts the app's five bottom tabs, each a fragment fetched by route path, all added to one
 * container and switched by hiding every one but the selected. initMain must run first: it fills
 * list in tab order, and changeFragment, the event handlers and onActivityResult all index into
 * that order. Each tab switch also charges the time spent on the previous tab to a statistic key
 * through startTime and currentKey. Scan results arriving in onActivityResult either open a door
 * or load a cinema, while EventBus events select tabs and refresh the account from elsewhere in
 * the app.
 */
package com.obvenia.host

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.StatementEntry
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.HttpRequestHelper
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.StatementHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.manager.ActivityAddAnnotation
import com.obvenia.common.model.HomeViewModel
import com.obvenia.common.model.StatementViewModel
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.PermissionDialog
import com.obvenia.common.widget.SweepOrderDialogFragment
import com.obvenia.common.widget.timerdialog.CallBack
import com.obvenia.controller.main.ControllerV2Fragment
import com.obvenia.home.main.HomeFragment
import com.obvenia.mine.MineFragment
import com.obvenia.mrequestcabin.entry.ScanControllEntry
import com.obvenia.upgrade.update.UpdateAppUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.system.exitProcess

@EventBusAnnotation
@ActivityAddAnnotation
class MainActivity : BaseActivity(), HomeFragment.OpenCabinInterface {

    override fun onRestart() {
        super.onRestart()
        // Reapplies the same bar color initView sets, each time the activity comes back from being
        // stopped.
        setBarColor(R.color.transparent_white)
    }

    /**
     * Route passed by the launching intent; when non-empty, initView navigates to it after the
     * tabs are built.
     */
    private var actionContent = ""
    /**
     * Statistic keys in tab order: keys[i] belongs to changeFragment index i + 1, so this order
     * must match the order of list.
     */
    private val keys = arrayListOf("index_stop_time", "wellReceived_stop_time",
        "controller_stop_time", "trade_stop_time", "my_stop_time")
    /**
     * Key the time since startTime is charged to; it starts on the home tab because initMain shows
     * index 1 first.
     */
    private var currentKey = keys[0]
    private lateinit var mControlFragment: Fragment
    private var startTime = 0L
    private lateinit var mMineFragment: Fragment
    private var activity: MainActivity = this

    override fun initView() {
        setBarColor(R.color.transparent_white)
        startTime = System.currentTimeMillis()
        setSwipeBackEnable(false)
        // Lets content draw under a transparent status bar by combining the layout flags with a
        // transparent bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        UpdateAppUtil.updateApp(this, 0)
        iniPermissions()
        initMain()
        // A missing extra returns a platform-typed null that fails the non-null assignment; the
        // catch leaves actionContent empty, so the method returns without navigating.
        try {
            actionContent = intent.getStringExtra("actionContent")
        } catch (e: Exception) {
        }
        if (TextUtils.isEmpty(actionContent)) {
            return
        }
        MCRouterUtils.navigationActivity(actionContent)
    }


    @SuppressLint("CheckResult")
    fun iniPermissions() {
        // Only fine location is requested; a denial opens PermissionDialog through setting(),
        // while a grant does nothing further.
        val permissions = RxPermissions(this)
        permissions.setLogging(true)
        permissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted ->
                if (!granted) {
                    PermissionDialog(activity, "\u60a8\u672a\u5141\u8bb8\u5927\u773c\u733f\u83b7\u53d6\u5b9a\u4f4d\u6743\u9650\uff0c\u60a8\u53ef\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542f").setting()
                }
            }
    }


    private fun initMain() {
        appMainTab.enableAnimation(false)
        appMainTab.enableShiftingMode(false)
        appMainTab.enableItemShiftingMode(false)
        appMainTab.setTextSize(9f)
        // Returning false leaves the previous tab selected. The ctl and order tabs stop when
        // MCUtils.noSign returns true, and ctl also needs a non-empty SpHelper.userTradeId.
        appMainTab.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.app_tab_home -> {
                    changeFragment(1)
                    true
                }
                R.id.app_tab_hot -> {
                    changeFragment(2)
                    true
                }
                R.id.app_tab_ctl -> {
                    if (MCUtils.noSign(this, false)) {
                        return@setOnNavigationItemSelectedListener false
                    }
                    if (TextUtils.isEmpty(SpHelper.userTradeId)) {
                        ToastHelper.showShort(R.string.m_nor_hall)
                        return@setOnNavigationItemSelectedListener false
                    }
                    changeFragment(3)
                    true
                }
                R.id.app_tab_order -> {
                    if (MCUtils.noSign(this, false)) {
                        return@setOnNavigationItemSelectedListener false
                    }
                    changeFragment(4)
                    true
                }
                R.id.app_tab_mine -> {
                    changeFragment(5)
                    true
                }
                else -> true
            }
        }
        // The order of these five lookups, as appended to list below, fixes the 1-based indexes
        // used by changeFragment and the tab listener.
        val fragment = MCRouterUtils.getFragment("/home/main")
        val mRichFragment = MCRouterUtils.getFragment("/rich/tpl")
        mControlFragment = MCRouterUtils.getFragment("/new/control")
        val mOrderFragment = MCRouterUtils.getFragment("/order/main")
        mMineFragment = MCRouterUtils.getFragment("/mine/main")

        list += fragment
        list += mRichFragment
        list += mControlFragment
        list += mOrderFragment
        list += mMineFragment

        // All fragments are added once and afterwards only shown or hidden, so each keeps its
        // state across tab switches.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.appMainFl, fragment)
        transaction.add(R.id.appMainFl, mRichFragment)
        transaction.add(R.id.appMainFl, mControlFragment)
        transaction.add(R.id.appMainFl, mOrderFragment)
        transaction.add(R.id.appMainFl, mMineFragment)
        transaction.commit()
        changeFragment(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateManager(event: MCEvent<*>) {
        // event.data must be an Int tab position, or the cast throws.
        if (event.code == EventCode.TO_FRAGMENT) {
            appMainTab.currentItem = event.data as Int
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun scanControll(event: MCEvent<ScanControllEntry>) {
        // The hall id is saved before the check below, so it is stored even when the control
        // fragment is already added.
        if (event.code == EventCode.SCAN_CONTROLLER) {
            appMainTab.currentItem = event.data.position
            SpHelper.appointHallId = event.data.hall_id.toInt()
            // The hall and trade ids are handed over as arguments only while the control fragment
            // is not yet added.
            if (mControlFragment.isAdded) {
                return
            }
            val bundle = Bundle()
            bundle.putString("hall_id", event.data.hall_id)
            bundle.putString("trade_id", event.data.trade_id)
            (mControlFragment as ControllerV2Fragment).arguments = bundle
        }

        // A login event makes the mine tab reload its account display.
        if (event.code == EventCode.LOGIN) {
            (mMineFragment as MineFragment).initAccount()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result, a cancelled one without data too, reaches the fragment that asked for it.
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 100 and 200 carry a scanned result whose URI parameters must include non-empty
        // cinema_id and hall_id; otherwise a toast is shown and the method returns.
        if ((resultCode == 100 || resultCode == 200) && data != null) {
            val result = data.getStringExtra("result")
            val tradeId = data.getStringExtra("tradeId")
            val mParams = MCUtils.getUriParams(result)
            if (!mParams.containsKey("cinema_id")) {
                ToastHelper.showLong(R.string.nor_qrcode)
                return
            }
            val cinemaId = mParams["cinema_id"]
            if (cinemaId.isNullOrEmpty()) {
                ToastHelper.showLong(R.string.nor_qrcode)
                return
            }

            if (!mParams.containsKey("hall_id")) {
                ToastHelper.showLong(R.string.nor_qrcode)
                return
            }

            val hallId = mParams["hall_id"]
            if (hallId.isNullOrEmpty()) {
                ToastHelper.showLong(R.string.nor_qrcode)
                return
            }
            // Code 100 asks HttpRequestHelper to open a door with all parsed parameters; code 200
            // loads the cinema so the user can switch to it.
            if (resultCode == 100) {
                HttpRequestHelper.openDoor(this, this, mParams, tradeId)
            } else {
                loadCinema(mParams["cinema_id"]!!, mParams["hall_id"]!!)
            }
        }
        // Code 1100 is forwarded to list[0] and list[1] only, the home and rich fragments.
        if (resultCode == 1100) {
            list[0].onActivityResult(requestCode, resultCode, data)
            list[1].onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A new HomeViewModel is created per call and its detail LiveData is observed with this
     * activity as lifecycle owner.
     */
    private fun loadCinema(cinemaId: String, hallId: String) {
        val model = HomeViewModel()
        model.getCinemaDetail(cinemaId)
        model.cinemaDetailModel.observe(this, Observer { cinemaDetailEntry ->
            if (cinemaDetailEntry == null) {
                return@Observer
            }
            // With no stored nearby cinema the scanned id is compared instead; e.g. stored id 12
            // and response id 12 select tab 1 directly, while response id 15 asks the user first.
            if ((SpHelper.nearbyCinema?.id?.toString() ?: cinemaId) == cinemaDetailEntry.data.id.toString()) {
                appMainTab.currentItem = 1
            } else {
                showDialog(cinemaDetailEntry.data.name)
            }
            // The scanned cinema and hall are saved and the style event sent on both branches,
            // whatever the user later chooses in the dialog.
            SpHelper.nearbyCinema = cinemaDetailEntry.data
            SpHelper.appointHallId = hallId.toInt()
            EventBusHelper.sendEvent(MCEvent(EventCode.STYLE_MANAGER_EVENT_CODE, null))
        })
    }

    private fun showDialog(name: String) {
        // The cinema name is inserted into the cinema_change_tips format string.
        val s = String.format(getString(R.string.cinema_change_tips), name)
        val dialog =
            SweepOrderDialogFragment(s, object : CallBack {
                override fun confirm() {
                    appMainTab.currentItem = 1
                    // Confirming switches to tab position 1 and marks insureCinema with "1";
                    // cancelling changes nothing.
                    SpHelper.insureCinema = "1"
                }

                override fun cancel() {

                }
            }, getString(R.string.confirm_shop))
        supportFragmentManager?.let { dialog.show(it, "dialog") }
    }


    /**
     * Fragments in tab order, filled by initMain; index i holds tab i + 1.
     */
    private val list = mutableListOf<Fragment>()
    private var fragmentTransaction: FragmentTransaction? = null
    /**
     * Shows list[index - 1] and hides the rest in one transaction; e.g. index 3 shows the control
     * fragment and hides the other four.
     */
    private fun changeFragment(index: Int) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        list.forEachIndexed { i, _ ->
            if (i + 1 != index) {
                if (fragmentTransaction == null) {
                    return@forEachIndexed
                }
                fragmentTransaction?.hide(list[i])
                return@forEachIndexed
            }
            if (fragmentTransaction == null) {
                return@forEachIndexed
            }
            fragmentTransaction?.show(list[i])
        }
        fragmentTransaction?.commitNowAllowingStateLoss()
        // Elapsed whole seconds, truncated by integer division: 2500 ms gives 2.
        val l = (System.currentTimeMillis() - startTime) / 1000
        // When the last recorded switch was under a second ago, nothing is recorded, and startTime
        // and currentKey stay as they are.
        if (l == 0L) {
            return
        }
        StatementHelper.state(currentKey, l)
        startTime = System.currentTimeMillis()
        // After charging the old key, the new tab's key starts timing from now.
        currentKey = keys[index - 1]
    }


    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private var clickTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or one more than 2000 ms after the last toast, only shows the exit
            // hint and restarts the window.
            if (System.currentTimeMillis() - clickTime > 2000) {
                ToastHelper.showShort(String.format(resources.getString(R.string.app_exit), resources.getString(R.string.app_name)))
                clickTime = System.currentTimeMillis()
            } else {
                // Second back press within 2s: report usage time, then exit
                val startTime = SpHelper.useStartTime
                // With no stored start time, a second press inside the window does nothing.
                if (startTime != null) {
                    val model = StatementViewModel()
                    val entry = StatementEntry()
                    entry.setData(
                        "use_time",
                        (System.currentTimeMillis() - startTime) / 1000
                    )
                    model.state(entry)
                    // The process exits only once the statement request's result is observed,
                    // whatever that result holds.
                    model.baseModel.observe(this, Observer {
                        ActivityUtils.finishAllActivities()
                        exitProcess(0)
                    })
                }
            }
            // Back is always consumed here, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Returns no loading view for the base class to show.
     */
    override fun getLoadingView(): MCLoadStateView? = null

    override fun openCabin(view: View) {
    }

}

/*
 * Shows a control tab with top-light, bottom-light and air-conditioning rows plus a volume seek
 * bar, all filled from device state that CommonController reports back through the
 * CommonControllerInterface callbacks. When the fragment becomes visible it creates the controller
 * if needed and asks it to re-read device state, and initPage then rewrites the rows and the bar.
 * Tapping a row opens the light or air screen with hall, trade and device data as parameters.
 * Releasing the volume bar sends a command, and fetch compares later polled state with the
 * requested volume to either stop polling or restore the earlier value.
 */
package com.obvenia.controller.main

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.entry.controller.DeviceData
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.controller.CmdType
import com.obvenia.controller.CmdValue
import com.obvenia.controller.CommonController
import com.obvenia.controller.ControlEntry
import com.obvenia.controller.ControlType
import com.obvenia.controller.R
import com.obvenia.controller.adapter.ControllerAdapter
import com.obvenia.controller.parseAir
import com.obvenia.controller.parseAirIcon
import com.obvenia.controller.parseStatus

import kotlinx.android.synthetic.main.fragment_control_v2.*

@Route(path = MCRouterConstant.MAIN_TAB_CONTROL_NEW)
class ControllerV2Fragment : BaseFragment(), SeekBar.OnSeekBarChangeListener, CommonController.CommonControllerInterface {


    // Created only in onHiddenChanged when the fragment is shown, so onResume and
    // onStopTrackingTouch check isInitialized before using it.
    private lateinit var commonController: CommonController
    // Set only by initPage; row taps are ignored until it has been assigned.
    private lateinit var deviceEntry: DeviceData


    // Passed on with toString(), so a hall that was never set travels as the text "null".
    private var hallId: String? = null
    private var tradeId: String? = null

    // Order matters: initPage writes indexes 0, 1 and 2 as top light, bottom light and air
    // conditioning, the order initRecyclerView adds them.
    private val itemView = arrayListOf<ControlEntry>()
    private lateinit var mAdapter: ControllerAdapter

    // On release a value under this snaps to 0, for example 7 becomes 0 while 10 stays 10.
    private val volumeMin = 10

    override fun getLayoutId(): Int = R.layout.fragment_control_v2

    override fun initView(view: ViewGroup): View = view

    override fun initViewGrated(view: View) {
        initToolbar()
        initRecyclerView()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            BarUtils.setStatusBarLightMode(activity as BaseActivity, true)
            // onHiddenChanged can run before anything else has built the controller, so it is
            // created lazily here.
            if (!::commonController.isInitialized) {
                commonController = CommonController(mContext, this)
            }
            // Marks the controller to deliver a full initPage and shows the controls again in case
            // finishPage had hidden them.
            if (SpHelper.initIntoCabin) {
                commonController.initPage = true
                hasDevicePermission()
            }
            commonController.reGetDeviceState()
        }
    }

    override fun onResume() {
        super.onResume()
        // cabinSource is a one-shot flag: it triggers a single refresh and is cleared right after.
        if (::commonController.isInitialized && SpHelper.cabinSource) {
            commonController.reGetDeviceState()
            SpHelper.cabinSource = false
        }
    }


    private fun initToolbar() {
        vStatusBar.layoutParams = vStatusBar.layoutParams.apply {
            height = BarUtils.getStatusBarHeight()
        }
    }

    private fun initRecyclerView() {
        val defaultValue = getString(R.string.mr_close)
        // Rows and the volume bar are visible with the closed default before any device state
        // arrives.
        hasDevicePermission()


        itemView.add(
            ControlEntry(
                R.drawable.ic_light,
                getString(R.string.mr_top_light_label),
                defaultValue
            )
        )
        itemView.add(
            ControlEntry(
                R.drawable.ic_light,
                getString(R.string.mr_bottom_light_label),
                defaultValue
            )
        )
        itemView.add(
            ControlEntry(
                R.drawable.ic_condition,
                getString(R.string.mr_cold_label),
                defaultValue
            )
        )

        mAdapter = ControllerAdapter(itemView)
        recyclerView.adapter = mAdapter

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = mAdapter
        val divideColor = ContextCompat.getColor(mContext, R.color.white_three)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                RecyclerView.VERTICAL,
                divideColor, SizeUtils.dp2px(1f),
                SizeUtils.dp2px(0f), SizeUtils.dp2px(0f), true
            )
        )
        // Navigation needs deviceEntry serialized, so taps before the first initPage do nothing.
        mAdapter.setOnItemClickListener { _, _, itemId ->
            if (!::deviceEntry.isInitialized) return@setOnItemClickListener
            val params = hashMapOf<String, Any>(
                "hallId" to hallId.toString(),
                "tradeId" to tradeId.toString(),
                "lightType" to "$itemId",
                "deviceData" to deviceEntry.toJson()
            )
            // Ids 0 and 1 share the light screen and are told apart by lightType; any other id
            // opens nothing.
            when (itemId) {
                0, 1 -> {
                    MCRouterUtils.navigationActivity(MCRouterConstant.CONTROL_LIGHT, params)
                }
                2 -> {
                    MCRouterUtils.navigationActivity(MCRouterConstant.CONTROL_AIR, params)
                }
            }
        }
    }


    override fun initPage(deviceData: DeviceData) {
        deviceEntry = deviceData
        itemView[0].valueString =
            parseStatus(deviceData.lamp_indoor_top_switch_status, mContext)
        itemView[1].valueString =
            parseStatus(deviceData.lamp_indoor_foot_switch_status, mContext)

        // Only status 1 shows mode icon and temperature; any other value shows the same closed
        // text as a light with status "0".
        if (deviceData.aircondition_switch_status == 1) {
            itemView[2].controlType = parseAirIcon(deviceData.air_conditioner_mode)
            itemView[2].valueString = String.format(
                getString(R.string.mr_ac_temperature_mode),
                "${parseAir(deviceData.air_conditioner_mode, mContext)} ${deviceData.aircondition_temperature}"
            )
        } else {
            itemView[2].controlType = ControlType.NONE
            itemView[2].valueString = parseStatus("0", mContext)
        }
        mAdapter.notifyDataSetChanged()
        // sound_ma is held as a string and converted here for the seek bar.
        setVolume(deviceData.sound_ma.toInt())
    }

    override fun setHall(hallId: String) {
        this.hallId = hallId
    }

    override fun setTrade(tradeId: String) {
        this.tradeId = tradeId
    }

    override fun getLoadingView(view: View): MCLoadStateView? {
        return null
    }

    // oldVolume is taken when a drag starts and restored if the change fails; newVolume is the
    // clamped value last sent.
    private var oldVolume = 0
    private var newVolume = 0

    // A successful non-polling command leaves the bar as is; a failed one puts back the value from
    // before the drag.
    override fun noLoopModeFetch(cmdType: CmdType, result: Boolean) {
        if (result) {
            return
        }
        setVolume(oldVolume)
    }

    // While loopTime is positive each poll is checked against newVolume: a match stops polling,
    // and reaching loopMax without a match restores oldVolume, stops polling and shows a failure
    // toast. With loopTime at zero the data is a plain refresh and goes to initPage.
    override fun fetch(deviceData: DeviceData, cmdType: CmdType) {
        if (commonController.loopTime > 0) {
            if (commonController.loopTime >= commonController.loopMax && deviceData.sound_ma != newVolume.toString()) {
                setVolume(oldVolume)
                commonController.dispose()
                ToastHelper.showShort("调节音量失败，请稍后重试")
                return
            }
            if (deviceData.sound_ma == newVolume.toString()) {
                commonController.dispose()
            }
        } else {
            initPage(deviceData)
        }
    }

    /**
     * 设置音量
     */
    private fun setVolume(progress: Int = 0) {
        tvCVolumeValue.text = "$progress"
        // Detaching the listener keeps this programmatic change from firing onProgressChanged; it
        // is reattached right after.
        mControlVolumeSeekBar.setOnSeekBarChangeListener(null)
        mControlVolumeSeekBar.progress = progress
        mControlVolumeSeekBar.setOnSeekBarChangeListener(this)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        tvCVolumeValue.text = "${seekBar.progress}"
    }

    // Captures the pre-drag value so a failed change can be undone.
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        oldVolume = seekBar.progress
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar.id == R.id.mControlVolumeSeekBar) {
            newVolume = seekBar.progress
            // For example 5 becomes 0, 99 becomes 100 and 50 is sent unchanged.
            when {
                newVolume < volumeMin -> newVolume = 0
                newVolume > 98 -> newVolume = 100
            }
            setVolume(newVolume)
            // Without a controller the bar still shows the new value but no command is sent.
            if (::commonController.isInitialized) {
                commonController.sendCMD("sound_volume", CmdValue(newVolume).toJson(), CmdType.CHANGEVOLUME)
            }
        }
    }

    // Any finish message leads to the same result: controls hidden and the no-permission text
    // shown.
    override fun finishPage(msg: String) {
        hasDevicePermission(false)
    }


    // true shows the list and volume bar and hides the notice; false does the opposite.
    private fun hasDevicePermission(has: Boolean = true) {
        tvNoPermission.visibility = if (has) View.GONE else View.VISIBLE
        recyclerView.visibility = if (has) View.VISIBLE else View.GONE
        vCVolume.visibility = if (has) View.VISIBLE else View.GONE
    }


}

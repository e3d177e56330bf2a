/*
 * Shows an on/off switch and a three-column grid of nine colors for one light: the top light when
 * lightType is "0", otherwise the foot light. User actions go to a CommonController as commands.
 * initView parses the deviceData JSON and loads the light's stored status and color into old/new
 * pairs. It then builds the color list and checks the item matching the current color. Each user
 * action sets a "new" value and calls sendCMD. The controller answers through fetch (polled device
 * data) or noLoopModeFetch (a success flag), which move new into old and refresh the grid, or
 * restore the switch on failure.
 */
package com.obvenia.controller.main

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.controller.DeviceData
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.toolbar.DefaultToolbar
import com.obvenia.controller.CmdType
import com.obvenia.controller.CommonController
import com.obvenia.controller.PageSource
import com.obvenia.controller.R
import com.obvenia.controller.adapter.LightAdapter
import com.obvenia.controller.entry.ColorRGB
import com.obvenia.controller.entry.LightColor

import java.util.ArrayList
import java.util.Locale

@ARouterAnnotation
@Route(path = MCRouterConstant.CONTROL_LIGHT)
class ControlLightActivity :
    BaseActivity(),
    CompoundButton.OnCheckedChangeListener,
    BaseQuickAdapter.OnItemChildClickListener,
    CommonController.CommonControllerInterface {
    /**
     * Any lightType other than TopLight is treated as the foot light for the title, command names
     * and device fields, but only exactly FootLight gets the alternate RGB table.
     */
    companion object {
        const val TopLight: String = "0"
        const val FootLight: String = "1"
    }

    @Autowired
    @JvmField
    var lightType: String = "0"

    /**
     * JSON text of a DeviceData, parsed once in initView into deviceEntry.
     */
    @Autowired
    @JvmField
    var deviceData: String = ""

    /**
     * Passed to the CommonController constructor; setHall later replaces only this field.
     */
    @Autowired
    @JvmField
    var hallId: String = ""

    @Autowired
    @JvmField
    var tradeId: String = ""

    private lateinit var commonController: CommonController
    private lateinit var deviceEntry: DeviceData
    /**
     * Each old value is the state last confirmed by the device and each new value is the one
     * requested; they match while no command is pending. Switch states are the strings "0" and
     * "1".
     */
    private var oldSwitchState: String = "0"
    private var newSwitchState: String = "0"
    /**
     * Colors are compared as lowercase text against ColorRGB.toHex(), so an item shows as checked
     * only if the device stores its color in that same form.
     */
    private var oldLightColor: String = ""
    private var newLightColor: String = ""

    /**
     * Set in initView; fetch and noLoopModeFetch call into mAdapter, so a callback arriving before
     * initView would throw UninitializedPropertyAccessException.
     */
    private lateinit var lights: ArrayList<LightColor>
    private lateinit var mAdapter: LightAdapter

    override fun getLayoutId(): Int = R.layout.activity_control_light

    /**
     * Left empty; this screen builds its state in initView from the injected deviceData instead.
     */
    override fun initPage(deviceData: DeviceData) {
    }

    override fun initView() {
        SpHelper.cabinSource = true
        findViewById<DefaultToolbar>(R.id.toolbar).setTitle(if (lightType == TopLight) R.string.mr_top_light_label else R.string.mr_bottom_light_label)

        // deviceEntry must exist before setLightSwitch and setColor, which read its lamp fields.
        deviceEntry = DeviceData.fromJson(deviceData, DeviceData::class.java)

        commonController =
            CommonController(
                this,
                this,
                hallId,
                tradeId,
                PageSource.CONTROLLIGHT,
            )
        // setLightSwitch runs before checkLights because checkLights reads oldSwitchState to clear
        // every mark when the light is off.
        setLightSwitch()
        setColor()
        // Each entry pairs a label, a swatch color resource, and the RGB value sent to the device.
        lights = arrayListOf(
            LightColor(getString(R.string.mr_color_fe56), R.color.color_fe56, ColorRGB(9, 1, 0)),
            LightColor(getString(R.string.mr_color_fc8b), R.color.color_fc8b, ColorRGB(250, 65, 0)),
            LightColor(getString(R.string.mr_color_fddd), R.color.color_fddd, ColorRGB(10, 8, 1)),
            LightColor(getString(R.string.mr_color_b1fe), R.color.color_b1fe, ColorRGB(4, 7, 0)),
            LightColor(getString(R.string.mr_color_27ec), R.color.color_27ec, ColorRGB(0, 180, 180)),
            LightColor(getString(R.string.mr_color_40ac), R.color.color_40ac, ColorRGB(0, 4, 2)),
            LightColor(getString(R.string.mr_color_3c7f), R.color.color_3c7f, ColorRGB(0, 1, 2)),
            LightColor(getString(R.string.mr_color_fe80), R.color.color_fe80, ColorRGB(250, 50, 70)),
            LightColor(getString(R.string.mr_color_7453), R.color.color_7453, ColorRGB(5, 0, 4)),
        )
        // The foot light keeps labels and swatches but replaces the RGB sent for indexes 0–4 and
        // 7; indexes 5, 6 and 8 reuse the top-light values.
        if (lightType == FootLight) {
            with(lights) {
                this[0].lightColorRGB = ColorRGB(5, 0, 0)
                this[1].lightColorRGB = ColorRGB(100, 25, 0)
                this[2].lightColorRGB = ColorRGB(11, 8, 1)
                this[3].lightColorRGB = ColorRGB(3, 5, 0)
                this[4].lightColorRGB = ColorRGB(0, 100, 40)
                this[7].lightColorRGB = ColorRGB(200, 25, 70)
            }
        }
        checkLights()
        initRecyclerView()

        mAdapter.setOnItemChildClickListener(this)
    }

    private fun setColor() {
        oldLightColor = if (lightType == TopLight) {
            deviceEntry.lamp_indoor_top_switch_rgb
        } else {
            deviceEntry.lamp_indoor_foot_switch_rgb
        }
        // newLightColor starts equal to oldLightColor, so no color change counts as pending.
        oldLightColor = oldLightColor.lowercase(Locale.getDefault())
        newLightColor = oldLightColor
    }

    /**
     * Checks each item whose hex equals oldLightColor, then unchecks it again when oldSwitchState
     * is "0". Example: a top light with switch "1" and oldLightColor equal to ColorRGB(0, 180,
     * 180).toHex() checks only the fifth item.
     */
    private fun checkLights() {
        lights.forEach { light ->
            light.checked = light.lightColorRGB.toHex() == oldLightColor
            if (oldSwitchState == "0") {
                light.checked = false
            }
        }
    }

    private fun initRecyclerView() {
        mAdapter = LightAdapter(lights, lightType)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Adds transparent 40dp vertical spacing between grid rows.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(RecyclerView.VERTICAL, resources.getColor(R.color.transparent), resources.getDimensionPixelSize(R.dimen.size_40dp)))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
    }

    /**
     * With isFetch true, both switch states are kept and the switch is only redrawn from
     * oldSwitchState, which reverts a toggle the device did not confirm. With false,
     * oldSwitchState is reloaded from deviceEntry and newSwitchState reset to match.
     */
    private fun setLightSwitch(isFetch: Boolean = false) {
        // The listener is detached while isChecked is set, so this programmatic change does not
        // reach onCheckedChanged and send a command. It is reattached at the end.
        findViewById<Switch>(R.id.switchLight).setOnCheckedChangeListener(null)

        if (lightType == TopLight) {
            if (!isFetch) {
                oldSwitchState = deviceEntry.lamp_indoor_top_switch_status
            }
            findViewById<Switch>(R.id.switchLight).isChecked = oldSwitchState == "1"
        } else {
            if (!isFetch) {
                oldSwitchState = deviceEntry.lamp_indoor_foot_switch_status
            }
            findViewById<Switch>(R.id.switchLight).isChecked = oldSwitchState == "1"
        }
        if (!isFetch) {
            newSwitchState = oldSwitchState
        }
        findViewById<Switch>(R.id.switchLight).setOnCheckedChangeListener(this)
    }

    /**
     * Posts a TO_FRAGMENT event with value 0 and shows msg; the activity itself is not finished
     * here.
     */
    override fun finishPage(msg: String) {
        EventBusHelper.sendEvent(MCEvent(EventCode.TO_FRAGMENT, 0))
        ToastHelper.showLong(msg)
    }

    override fun fetch(
        deviceData: DeviceData,
        cmdType: CmdType,
    ) {
        // Every polled snapshot is stored, even one that is otherwise ignored, so a later
        // setLightSwitch() or setColor() reads the latest device values.
        deviceEntry = deviceData
        if (commonController.loopTime <= 0) {
            LogUtils.e("非轮询")
            return
        }

        // For a switch command, the toggle is reverted by redrawing from oldSwitchState. For a
        // color command, oldLightColor is left as it was.
        if (commonController.loopTime >= commonController.loopMax) {
            // 轮询次数已经超过最大值
            when (cmdType) {
                CmdType.LIGHTSWITCH -> {
                    setLightSwitch(true)
                }

                else -> {}
            }
            commonController.dispose()
            ToastHelper.showShort("切换失败，请稍后重试")
            return
        }

        // Stays false unless the device reports the requested value; polling then continues and
        // the screen is unchanged.
        var needUpdate = false
        when (cmdType) {
            CmdType.LIGHTSWITCH -> {
                needUpdate = if (lightType == TopLight) {
                    deviceData.lamp_indoor_top_switch_status == newSwitchState
                } else {
                    deviceData.lamp_indoor_foot_switch_status == newSwitchState
                }
                if (needUpdate) {
                    oldSwitchState = newSwitchState
                    // setColor reads both colors from the fresh snapshot, so the color the device
                    // reports after the toggle becomes current.
                    setColor()
                }
            }

            CmdType.CHANGECOLOR -> {
                if (lightType == TopLight) {
                    needUpdate =
                        deviceData.lamp_indoor_top_switch_rgb
                            .lowercase(Locale.ROOT) == newLightColor
                } else {
                    needUpdate =
                        deviceData.lamp_indoor_foot_switch_rgb
                            .lowercase(Locale.ROOT) == newLightColor
                }
                if (needUpdate) {
                    val oldStatus = if (lightType == TopLight) {
                        deviceData.lamp_indoor_top_switch_status
                    } else {
                        deviceData.lamp_indoor_foot_switch_status
                    }
                    // setLightSwitch() without isFetch takes the switch status from the new
                    // deviceEntry, since a color change may have turned the light on.
                    setLightSwitch()
                    oldSwitchState = oldStatus
                    oldLightColor = newLightColor
                }
            }

            else -> {}
        }

        // 需要更新
        if (needUpdate) {
            // Polling stops once the request is confirmed, and the grid is redrawn from the
            // committed old values.
            commonController.dispose()
            checkLights()
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun setHall(hallId: String) {
        this.hallId = hallId
    }

    override fun setTrade(tradeId: String) {
        this.tradeId = tradeId
    }

    override fun noLoopModeFetch(
        cmdType: CmdType,
        result: Boolean,
    ) {
        if (result) {
            when (cmdType) {
                CmdType.LIGHTSWITCH -> {
                    oldSwitchState = newSwitchState
                    if (oldSwitchState == "0") {
                        // Turning off sets the color to "#ffffff", which is then copied into
                        // oldLightColor below.
                        newLightColor = "#ffffff"
                    }
                }

                CmdType.CHANGECOLOR -> {
                    // A confirmed color change treats the light as on and redraws the switch as
                    // checked without sending another command.
                    newSwitchState = "1"
                    oldSwitchState = newSwitchState
                    setLightSwitch(true)
                }

                else -> {}
            }
            // For a switch command that turned the light on, newLightColor still holds the last
            // requested or loaded color.
            oldLightColor = newLightColor
            checkLights()
            mAdapter.notifyDataSetChanged()
        } else {
            when (cmdType) {
                CmdType.LIGHTSWITCH -> {
                    setLightSwitch(true)
                }

                else -> {}
            }
            // A failed color command leaves newLightColor at the rejected value; the next tap
            // compares against the unchanged oldLightColor, so retrying the same color still sends
            // it.
            ToastHelper.showShort("切换失败，请稍后重试")
        }
    }

    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean,
    ) {
        // Builds names such as "lamp_top_on" or "lamp_foot_off"; for example, switching a foot
        // light on sends "lamp_foot_on".
        var method = ""
        newSwitchState = if (isChecked) {
            "1"
        } else {
            "0"
        }
        method = if (isChecked) {
            "on"
        } else {
            "off"
        }
        method = "lamp_" + (if (lightType == TopLight) "top" else "foot") + "_" + method
        commonController.sendCMD(
            method,
            cmdType = CmdType.LIGHTSWITCH,
        )
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int,
    ) {
        when (view?.id) {
            R.id.cvIL -> {
                // Tapping the current color returns without a command. newLightColor keeps the
                // tapped value until a callback commits it or another tap replaces it.
                newLightColor = lights[position].lightColorRGB.toHex()
                if (oldLightColor == newLightColor) return
                var method = ""
                // Sends "lamp_top_rbg" or "lamp_foot_rbg" with the tapped item's RGB as JSON and
                // CHANGECOLOR, so replies reach the color branches of fetch and noLoopModeFetch.
                method = "lamp_" + (if (lightType == TopLight) "top" else "foot") + "_" + "rbg"
                commonController.sendCMD(
                    method,
                    lights[position].lightColorRGB.toJson(),
                    CmdType.CHANGECOLOR,
                )
            }
        }
    }

    /**
     * The controller is disposed when the screen is destroyed, after the base class cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        commonController.dispose()
    }

    /**
     * Returns null, so no loading-state view is supplied to the base class.
     */
    override fun getLoadingView(): MCLoadStateView? = null
}

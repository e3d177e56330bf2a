/*
 * Shows an air conditioner's power, mode, fan speed and set temperature from a JSON device record,
 * and sends commands through CommonController when a control is tapped. initView parses the record
 * into deviceEntry, seeds each old/new pair from it and draws the controls. onClick stores the
 * requested value in the matching new field and sends a command. The result comes back through one
 * of two callbacks. In fetch, while polling, the reported state is compared with the new value. In
 * noLoopModeFetch, a success flag is trusted as is. Either way the old value is updated and the
 * affected controls are redrawn. Every set* method reads deviceEntry, so it must hold the current
 * state before they run.
 */
package com.obvenia.controller.main

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant

import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.controller.DeviceData
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.controller.CmdType
import com.obvenia.controller.CmdValue
import com.obvenia.controller.CommonController
import com.obvenia.controller.PageSource
import com.obvenia.controller.R
import kotlinx.android.synthetic.main.activity_air_control.*

@ARouterAnnotation
@Route(path = MCRouterConstant.CONTROL_AIR)
class AirConditionerActivity : BaseActivity(),
    View.OnClickListener,
    CommonController.CommonControllerInterface {
    // Assigned directly by the generated injector, which is why it is a plain @JvmField. It is
    // parsed into deviceEntry in initView.
    @JvmField
    var deviceData = ""

    @JvmField
    var hallId = ""

    @JvmField
    var tradeId = ""

    // Each old* field holds the last confirmed device value, and each new* field holds the value
    // just requested. The new value is what fetch compares the reported state against.
    private var oldSwitchState: Int = 0
    private var oldAirModeState: Int = 0
    private var oldWindModeState: Int = 0
    private var oldTemperature: Int = 0
    private var newSwitchState: Int = 0
    private var newAirModeState: Int = 0
    private var newWindModeState: Int = 0
    private var newTemperature: Int = 0
    // Both are assigned in initView. A click or callback arriving before then would throw
    // UninitializedPropertyAccessException.
    private lateinit var commonController: CommonController
    private lateinit var deviceEntry: DeviceData

    override fun getLayoutId() = R.layout.activity_air_control

    override fun initView() {
        toolbar.setTitle(R.string.mr_cold_label)
        SpHelper.cabinSource = true
        deviceEntry = DeviceData.fromJson(deviceData, DeviceData::class.java)
        oldAirModeState = deviceEntry.air_conditioner_mode
        newAirModeState = oldAirModeState
        oldSwitchState = deviceEntry.aircondition_switch_status
        newSwitchState = oldSwitchState
        oldWindModeState = deviceEntry.air_conditioner_windSpeedMode
        newWindModeState = oldWindModeState
        oldTemperature = deviceEntry.aircondition_temperature
        newTemperature = oldTemperature
        commonController =
            CommonController(this, this, hallId, tradeId, PageSource.CONTROLAIR)
        setAirMode()
        setWindMode()
        setAirSwitch()

        setTempButton()

        setRoomTemperature()

        // Only the power switch is wired here. The mode, wind and temperature listeners are
        // attached or removed by the set* methods, depending on the current state.
        ivACSwitch.setOnClickListener(this)
    }

    override fun getLoadingView(): MCLoadStateView? = null

    override fun onClick(v: View) {
        // Only the power switch is confirmed by polling the device state
        commonController.LOOPMODE = (
            v.id == R.id.ivACSwitch
        )
        when (v.id) {
            R.id.ivACSwitch -> {
                // The toggle is based on the confirmed oldSwitchState, so taps before confirmation
                // resend the same command. For example, old 0 gives new 1, which sends
                // "air_condition_on".
                newSwitchState = if (oldSwitchState == 0) 1 else 0
                commonController.sendCMD("air_condition_${cmdSuf(newSwitchState)}", cmdType = CmdType.AIRSWITCH)
            }
            R.id.ivACModeHot, R.id.ivACModeCool, R.id.ivACModeWind -> {
                // The codes are 1 cool, 2 hot and 3 wind, the same codes setAirMode reads back.
                // The else branch cannot be reached from the three ids above.
                newAirModeState = when (v.id) {
                    R.id.ivACModeCool -> 1
                    R.id.ivACModeHot -> 2
                    R.id.ivACModeWind -> 3
                    else -> 1
                }
                commonController.sendCMD(
                    "air_condition_mode",
                    CmdValue(newAirModeState).toJson(),
                    CmdType.AIRMODEL
                )
            }
            R.id.ivACWindAuto, R.id.ivACWindStrong, R.id.ivACWindSlow -> {
                // The codes are 0 auto, 1 slow and 2 strong. setWindMode also shows a reported 3
                // as strong, but 3 is never sent from here.
                newWindModeState = when (v.id) {
                    R.id.ivACWindSlow -> 1
                    R.id.ivACWindAuto -> 0
                    R.id.ivACWindStrong -> 2
                    else -> 0
                }
                commonController.sendCMD(
                    "air_condition_wind_speed",
                    CmdValue(newWindModeState).toJson(),
                    CmdType.WINDMODEL
                )
            }
            R.id.ivACSwitchDown, R.id.ivACSwitchUp -> {
                // The step is always one degree from the confirmed oldTemperature, so at 24 a down
                // tap sends 23. The bounds of 16 and 31 are kept only by setTempButton removing
                // listeners.
                newTemperature = when (v.id) {
                    R.id.ivACSwitchDown -> oldTemperature - 1
                    R.id.ivACSwitchUp -> oldTemperature + 1
                    else -> oldTemperature
                }
                commonController.sendCMD(
                    "air_condition_temperature",
                    CmdValue(newTemperature).toJson(),
                    CmdType.TEMPERATURE
                )
            }
        }
    }

    private fun cmdSuf(state: Int): String {
        // Any state other than 1 maps to "off".
        return if (state == 1) "on" else "off"
    }

    // When the unit is off, the closed panel shows the indoor temperature. When it is on, the open
    // panel shows the set temperature.
    private fun setAirSwitch() {
        if (isClose(deviceEntry.aircondition_switch_status)) {
            ivACSwitch.setImageResource(R.drawable.ic_ac_off)
            vACOpen.visibility = View.INVISIBLE
            vACClose.visibility = View.VISIBLE
            tvACTemperature.text = deviceEntry.air_conditioner_inTemperature
        } else {
            vACOpen.visibility = View.VISIBLE
            vACClose.visibility = View.INVISIBLE
            ivACSwitch.setImageResource(R.drawable.ic_ac_on)
            tvACOnTemperature.text = deviceEntry.aircondition_temperature.toString()
        }
    }

    // In the off state only the arrow images change. Listeners are updated only when the unit is
    // on.
    private fun setTempButton() {
        if (isClose(deviceEntry.aircondition_switch_status)) {
            ivACSwitchUp.setImageResource(R.drawable.ic_ac_up_off)
            ivACSwitchDown.setImageResource(R.drawable.ic_ac_down_off)
        } else {
            // At 31 or above only down is active, and at 16 or below only up is active. For
            // example, at 31 a tap can only send 30.
            if (deviceEntry.aircondition_temperature >= 31) {
                ivACSwitchUp.setOnClickListener(null)
                ivACSwitchDown.setOnClickListener(this)
                ivACSwitchUp.setImageResource(R.drawable.ic_ac_up_off)
                ivACSwitchDown.setImageResource(R.drawable.ic_ac_down_on)
            } else {
                if (deviceEntry.aircondition_temperature <= 16) {
                    ivACSwitchUp.setOnClickListener(this)
                    ivACSwitchDown.setOnClickListener(null)
                    ivACSwitchUp.setImageResource(R.drawable.ic_ac_up_on)
                    ivACSwitchDown.setImageResource(R.drawable.ic_ac_down_off)
                } else {
                    ivACSwitchUp.setOnClickListener(this)
                    ivACSwitchDown.setOnClickListener(this)
                    ivACSwitchUp.setImageResource(R.drawable.ic_ac_up_on)
                    ivACSwitchDown.setImageResource(R.drawable.ic_ac_down_on)
                }
            }
        }
    }

    private fun setRoomTemperature() {
        tvACRoomTemperature.text = String.format(
            getString(R.string.mr_ac_room_temperature),
            deviceEntry.air_conditioner_inTemperature
        )
    }

    // All three buttons are first reset to unhighlighted and inert. When the unit is off, the
    // early return leaves them that way.
    private fun setAirMode() {
        ivACModeWind.setImageResource(R.drawable.ic_ac_blower_off)
        ivACModeCool.setImageResource(R.drawable.ic_ac_cool_off)
        ivACModeHot.setImageResource(R.drawable.ic_ac_hot_off)
        ivACModeHot.setOnClickListener(null)
        ivACModeCool.setOnClickListener(null)
        ivACModeWind.setOnClickListener(null)
        if (isClose(deviceEntry.aircondition_switch_status)) {
            return
        }
        // The button for the active mode gets no listener, so tapping it cannot resend the current
        // mode.
        ivACModeHot.setOnClickListener(if (deviceEntry.air_conditioner_mode == 2) null else this)
        ivACModeCool.setOnClickListener(if (deviceEntry.air_conditioner_mode == 1) null else this)
        ivACModeWind.setOnClickListener(if (deviceEntry.air_conditioner_mode == 3) null else this)
        when (deviceEntry.air_conditioner_mode) {
            1 -> {
                ivACMode.setImageResource(R.drawable.ic_ac_cool_on)
                ivACModeCool.setImageResource(R.drawable.ic_ac_cool_on)
            }
            2 -> {
                ivACMode.setImageResource(R.drawable.ic_ac_hot_on)
                ivACModeHot.setImageResource(R.drawable.ic_ac_hot_on)
            }
            3 -> {
                ivACMode.setImageResource(R.drawable.ic_ac_blower_on)
                ivACModeWind.setImageResource(R.drawable.ic_ac_blower_on)
            }
            else -> {
                ivACMode.setImageResource(R.drawable.ic_ac_cool_off)
            }
        }
    }

    // Works the same way as setAirMode: reset everything, stay inert while off, then enable every
    // button except the active one.
    private fun setWindMode() {
        ivACWindSlow.setImageResource(R.drawable.ic_ac_slow_off)
        ivACWindAuto.setImageResource(R.drawable.ic_ac_auto_off)
        ivACWindStrong.setImageResource(R.drawable.ic_ac_strong_off)
        ivACWindAuto.setOnClickListener(null)
        ivACWindSlow.setOnClickListener(null)
        ivACWindStrong.setOnClickListener(null)
        if (isClose(deviceEntry.aircondition_switch_status)) {
            return
        }
        ivACWindAuto.setOnClickListener(if (deviceEntry.air_conditioner_windSpeedMode == 0) null else this)
        ivACWindSlow.setOnClickListener(if (deviceEntry.air_conditioner_windSpeedMode == 1) null else this)
        // Codes 2 and 3 both count as strong. A code outside 0 to 3 leaves tvACWind unchanged and
        // all three buttons clickable.
        ivACWindStrong.setOnClickListener(if (deviceEntry.air_conditioner_windSpeedMode in listOf(2, 3)) null else this)
        when (deviceEntry.air_conditioner_windSpeedMode) {
            0 -> {
                tvACWind.text = String.format(getString(R.string.mr_ac_wind), getString(R.string.mr_ac_auto))
                ivACWindAuto.setImageResource(R.drawable.ic_ac_auto_on)
            }
            1 -> {
                tvACWind.text = String.format(getString(R.string.mr_ac_wind), getString(R.string.mr_ac_wind_slow))
                ivACWindSlow.setImageResource(R.drawable.ic_ac_slow_on)
            }
            3,
            2 -> {
                tvACWind.text = String.format(
                    getString(R.string.mr_ac_wind),
                    getString(R.string.mr_ac_wind_strong)
                )
                ivACWindStrong.setImageResource(R.drawable.ic_ac_strong_on)
            }
        }
    }

    // Only 0 means off, and any other value is treated as on.
    private fun isClose(state: Int): Boolean {
        return state == 0
    }


    override fun initPage(deviceData: DeviceData) {
    }

    override fun finishPage(msg: String) {
        finish()
    }

    // deviceEntry is replaced first so the set* calls below draw the reported state. A positive
    // loopTime means CommonController is polling.
    override fun fetch(deviceData: DeviceData, cmdType: CmdType) {
        deviceEntry = deviceData
        if (commonController.loopTime > 0) {
            // Once the poll count reaches loopMax, polling is stopped and a failure toast is
            // shown. The old values and the UI stay as they were.
            if (commonController.loopTime >= commonController.loopMax) {
                commonController.dispose()
                ToastHelper.showShort("切换失败，请稍后重试")
                return
            }
            val result: Boolean
            // Each branch checks whether the device now reports the requested value. If it does,
            // the old value is updated and that command's controls are redrawn.
            when (cmdType) {
                CmdType.AIRMODEL -> {
                    result = deviceData.air_conditioner_mode == newAirModeState
                    if (result) {
                        oldAirModeState = deviceData.air_conditioner_mode
                        setAirMode()
                    }
                }
                CmdType.WINDMODEL -> {
                    result = deviceData.air_conditioner_windSpeedMode == newWindModeState
                    if (result) {
                        oldWindModeState = deviceData.air_conditioner_windSpeedMode
                        setWindMode()
                    }
                }
                CmdType.AIRSWITCH -> {
                    result = deviceData.aircondition_switch_status == newSwitchState
                    if (result) {
                        oldSwitchState = deviceData.aircondition_switch_status
                        // Power changes which controls are enabled, so every group is redrawn.
                        // Room temperature is not.
                        setTempButton()
                        setAirSwitch()
                        setWindMode()
                        setAirMode()
                    }
                }
                CmdType.TEMPERATURE -> {
                    result = deviceData.aircondition_temperature == newTemperature
                    if (result) {
                        oldTemperature = deviceData.aircondition_temperature
                        // setAirSwitch is included because the on panel shows the set temperature.
                        setTempButton()
                        setAirSwitch()
                    }
                }
                else -> result = false
            }
            // A mismatch leaves polling running, so the next poll calls fetch again until a match
            // or loopMax.
            if (result) commonController.dispose()
        } else {
            // Reached when there is no active poll. In that case only deviceEntry has been updated
            // and nothing is redrawn.
            LogUtils.e("非轮询")
        }
    }

    override fun setHall(hallId: String) {
        this.hallId = hallId
    }

    override fun setTrade(tradeId: String) {
        this.tradeId = tradeId
    }

    // On failure the new value is dropped and the UI keeps showing the old one.
    override fun noLoopModeFetch(cmdType: CmdType, result: Boolean) {
        if (!result) {
            ToastHelper.showShort("切换失败，请稍后重试")
            return
        }
        // On success the requested value is trusted without a device read. It is written into
        // deviceEntry because the set* methods draw from there. AIRSWITCH has no branch here,
        // since onClick always sends switch commands with LOOPMODE true, which routes their
        // results through fetch.
        when (cmdType) {
            CmdType.AIRMODEL -> {
                oldAirModeState = newAirModeState
                deviceEntry.air_conditioner_mode = oldAirModeState
                setAirMode()
            }
            CmdType.WINDMODEL -> {
                oldWindModeState = newWindModeState
                deviceEntry.air_conditioner_windSpeedMode = oldWindModeState
                setWindMode()
            }
            CmdType.TEMPERATURE -> {
                oldTemperature = newTemperature
                deviceEntry.aircondition_temperature = oldTemperature
                setTempButton()
                setAirSwitch()
            }
        }
    }
}

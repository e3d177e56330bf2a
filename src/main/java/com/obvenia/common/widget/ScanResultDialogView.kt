/*
 * Shows a centered popup with a film time and a watch hint, both parsed from one message string.
 * The property initializers run before the init block, so message is already set when bindEvent
 * splits it and fills the hour and minute views. A malformed message shows a server error toast
 * and dismisses the popup instead. The code field only decides whether a touch outside may close
 * the popup.
 */
package com.obvenia.common.widget

import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.obvenia.common.R
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.helper.ToastHelper
import razerdp.basepopup.BasePopupWindow

/**
 * Popup showing the film time and the watch hint of a scan result.
 */
class ScanResultDialogView constructor(
    activity: BaseActivity,
    message: String,
    cinemaId: String?,
    code: Int = 0
) : BasePopupWindow(activity) {

    var activity = activity

    var message = message

    var code: Int = code

    var cinemaId: String = ""

    var tradeId: String = ""

    var time: Long = 0

    init {
        bindEvent()
        // Throws NullPointerException when a null cinemaId is passed, even though the parameter
        // type allows null.
        this.cinemaId = cinemaId!!
        setPopupGravity(Gravity.CENTER)
        // With code 1, only the confirm button can close the popup.
        if (this.code == 1) {
            setAllowDismissWhenTouchOutside(false)
        }
    }


    /**
     * The show animation runs from 1f to 0f and the dismiss animation from 0f to 1f, so the popup
     * leaves the way it entered.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(
            1f,
            0f,
            50
        )
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(
            0f,
            1f,
            50
        )
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.mrcabincode_dialog)
    }


    // message is expected as "<minutes>#<text>"
    private fun bindEvent() {
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
        }
        val tvAgin = findViewById<TextView>(R.id.tvAgin)
        val tvMinute = findViewById<TextView>(R.id.tvFilmTimeMinute)
        val tvHour = findViewById<TextView>(R.id.tvFilmTimeHour)
        val minute = findViewById<TextView>(R.id.tvMinute)
        val hour = findViewById<TextView>(R.id.tvHour)

        val parts = message.split("#")
        if (parts.size < 2) {
            ToastHelper.showShort(R.string.server_error)
            dismiss()
            return
        }
        // parseInt throws NumberFormatException when the text before the first # is not an
        // integer.
        val time = Integer.parseInt(parts[0])
        // For 135, hours is 2 and minuteVal is 15. For 120 the minute views are hidden and only 2
        // hours shows. Exactly 60 is not split and shows as 60 minutes.
        val istime = time > 60
        tvHour.visibility = if (istime) View.VISIBLE else View.GONE
        hour.visibility = if (istime) View.VISIBLE else View.GONE

        if (istime) {
            val hours = time / 60
            val minuteVal = time % 60
            tvMinute.visibility = if (minuteVal != 0) View.VISIBLE else View.GONE
            minute.visibility = if (minuteVal != 0) View.VISIBLE else View.GONE
            tvHour.text = hours.toString()
            tvMinute.text = minuteVal.toString()
        } else {
            tvMinute.text = parts[0]
        }

        val failedMsg = activity.getString(R.string.intime_watch_movie)
        // Only the text between the first and second # fills the placeholder, and any further
        // segments are ignored.
        tvAgin.text = String.format(failedMsg, parts[1])
    }
}

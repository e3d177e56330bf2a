/*
 * Shows a dialog for picking a day, hour and minute to screen a film, decides whether that moment
 * is bookable, and picks a hall for it. onViewCreated calls loadData, which asks CommonViewModel
 * for the film's used times and, once data arrives, fills the three wheels and runs employTime
 * then isFull. employTime checks the pick against business hours and calls shuffledHall to find a
 * hall whose bookings don't overlap. Every wheel change reruns that pair. Confirm stores the hall
 * id and start stamp in SpHelper before calling the callback.
 */
package com.obvenia.common.widget.timerdialog

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.obvenia.common.R
import com.obvenia.common.entry.film.CinemaTimerEntry
import com.obvenia.common.entry.film.CinemaTimerItem
import com.obvenia.common.entry.film.CinemaTimerTime
import com.obvenia.common.entry.film.HallTimeEntry
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.CommonViewModel
import com.obvenia.common.utils.DateUtil
import com.obvenia.common.utils.PickerManager
import com.zyyoona7.wheel.WheelView

import java.util.ArrayList

/**
 * The defaults give the no-argument constructor the system re-creates it with.
 */
class PickerDialogFragment(private val filmId: String = "", var callback: CallBack? = null) : DialogFragment() {

    /**
     * Assigned only when a response with items arrives, so the confirm click checks isInitialized
     * before using it.
     */
    private lateinit var mData: CinemaTimerEntry
    private lateinit var pickerManager: PickerManager

    /**
     * Always one of employEmpty, employFull or employRest; isFull turns it into the status icon
     * and the confirm button's state.
     */
    private var employ = 0
    private val employFull = 1
    private val employRest = 2
    private val employEmpty = 0
    /**
     * True from onCreate until onDestroy, so a response that arrives after the fragment is
     * destroyed doesn't build the wheels.
     */
    private var isShow = false
    /**
     * Read once when the fragment is constructed; when it is non-null, shuffledHall only considers
     * items with that hall id.
     */
    private val appointHallId = SpHelper.appointHallId

    private val commonViewModel = CommonViewModel()
    /**
     * Business hours are zero-padded "HH:mm" strings compared with compareTo, which orders them
     * correctly, e.g. "09:30" < "22:00".
     */
    private var bStartTime = "00:00"
    private var bEndTime = "24:00"
    /**
     * startTime is the picked date and time; endTime is startTime plus the film's total running
     * span.
     */
    var startTime = ""
    var endTime = ""
    var currentHour = ""
    var currentMinute = ""
    /**
     * -1 means no hall chosen; employTime resets it on every check.
     */
    var hallId = -1

    /**
     * toMinute is used only for today's first listed hour, and minute for every other hour; the
     * hour wheel swaps between them.
     */
    var toMinute = ArrayList<String>()
    var minute = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press can't close the dialog, so only the cancel and confirm buttons dismiss it.
        isCancelable = false
        isShow = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copy the system re-created has neither film nor callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        loadData()

        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            callback?.cancel()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            if (this::mData.isInitialized) {
                // hallId is saved as a string, and startTime is converted by DateUtil.timeToStamp.
                SpHelper.hallTimeEntry = HallTimeEntry(hallId.toString(), DateUtil.timeToStamp(startTime))
                callback?.confirm()
                dismiss()
            }
        }
    }

    fun loadData() {
        // The request is sent first, then usedTimes is observed with the fragment as lifecycle
        // owner.
        commonViewModel.getUsedTimes(filmId)
        commonViewModel.usedTimes.observe(this, Observer {
            requireView().findViewById<ProgressBar>(R.id.pbPickTime).visibility = View.GONE
            // With a null response or no halls, the spinner is hidden, the tips text is shown and
            // the wheels stay hidden.
            if (it == null || it.data.items.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvPickTimeTips).visibility = View.VISIBLE
                return@Observer
            }
            // Saved before the isShow check, so it is stored even when the views are no longer
            // built.
            SpHelper.playBeforeTime = it.data.film_play_before_time
            if (!isShow) {
                return@Observer
            }
            requireView().findViewById<LinearLayout>(R.id.time).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.vPickTime).visibility = View.GONE

            // Dates and hour lists come from the server timestamp rather than the device clock.
            pickerManager = PickerManager(it.timestamp.toLong())
            mData = it
            bEndTime = it.data.bussiness_end_time
            bStartTime = it.data.bussiness_start_time

            // Order matters: employTime reads the selected item of all three wheels, so they need
            // data first, and isFull renders the employ value that employTime sets.
            wheelDay()
            wheelHour()
            wheelMin()
            employTime()
            isFull()
        })
    }

    // 校验所选时间的状态
    private fun employTime() {
        // Starts as full, so any early return without a verdict leaves the confirm button
        // disabled.
        employ = employFull
        hallId = -1
        if (mData.data.items.isEmpty()) {
            return //售空
        }
        // Wheel labels carry "时" and "分" suffixes, which are stripped to leave bare hour and
        // minute digits.
        currentHour = requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).selectedItemData.toString().replace("时", "") //当前小时
        currentMinute = requireView().findViewById<WheelView<Any>>(R.id.wheelviewMin).selectedItemData.toString().replace("分", "") //当前分钟
        val currTime = currentHour + ":" + currentMinute //当前时间
        // Index 0, 1 and 2 are today, tomorrow and the day after, as built by initDay.
        val currDayIndex = requireView().findViewById<WheelView<Any>>(R.id.wheelviewDay).selectedItemPosition //当前天索引
        val bussiness_time = mData.data.bussiness_time
        if (!bussiness_time.isNullOrEmpty()) {
            // Per-day hours are used only when the list has an entry for the picked day; otherwise
            // the top-level hours set in loadData stay in effect.
            if (mData.data.bussiness_time.size > currDayIndex) { //有跨天，跨天时间区间
                crossDay(currTime, currDayIndex)

                bStartTime = if (bStartTime.isEmpty()) "00:00" else bStartTime
                bEndTime = if (bEndTime.isEmpty()) "24:00" else bEndTime
            }
        }
        //当前年月日: the picked day carries its own year, so the day after 12-31 is in the next year
        val currDate = pickerManager.getDate(currDayIndex, mData.timestamp.toLong(), "yyyy-MM-dd")
        //营业时间跨天 特殊处理
        val isCross = judgeCross(currTime, currDayIndex)

        //营业结束的年月日
        val currTimeEx = pickerManager.getDate(currDayIndex, mData.timestamp.toLong(), "yyyy-MM-dd", !isCross && bEndTime.compareTo(bStartTime) < 0)
        startTime = currDate + " " + currTime + ":00"
        startTime = DateUtil.getEndTime(startTime, 0)

        // The after-play time, default play time and advert time are summed and passed to
        // getEndTime as the offset from startTime.
        val endTime = mData.data.film_play_after_time + mData.data.film_play_default_time + mData.data.advert_time

        this.endTime = DateUtil.getEndTime(startTime, endTime)
        try {
            // Overnight hours, e.g. 10:00–02:00: outside the cross case, 08:00 is before the start
            // and counts as rest, and so does 03:00, which is after the end and before the start.
            if (bEndTime.compareTo(bStartTime) < 0) {
                if (!isCross && currTime.compareTo(bStartTime) < 0) {
                    employ = employRest
                    return //休息
                } else if (currTime.compareTo(bEndTime) > 0 && currTime.compareTo(bStartTime) < 0) {
                    employ = employRest
                    return //休息
                }
            } else if (bEndTime.compareTo(bStartTime) > 0) {
                if (currTime.compareTo(bStartTime) < 0
                    || currTime.compareTo(bEndTime) > 0
                ) {
                    employ = employRest
                    return //休息
                }
            }

            // When the film would end after business ends on currTimeEx's date, employ stays full.
            if (DateUtil.compareServiceTime(this.endTime, "$currTimeEx $bEndTime:00") == 1) {
                return //当前影片的结束时间不在营业时间内
            } else {
                shuffledHall()
            }

        } catch (e: Exception) {
            // Any exception from date parsing shows "数据异常" and closes the dialog.
            ToastHelper.showShort("数据异常")
            dismiss()
        }
    }

    //跨天营业时间
    private fun crossDay(currTime: String, currDayIndex: Int = 0) {
        // A pick in the previous day's overnight period uses that day's hours. judgeCross is only
        // true for currDayIndex > 0, so the index never goes below 0.
        val currentDay = if (judgeCross(currTime, currDayIndex)) currDayIndex - 1 else currDayIndex

        val cross = mData.data.bussiness_time[currentDay]

        bStartTime = if (cross.bussiness_start_time.isNullOrEmpty()) "00:00" else cross.bussiness_start_time
        bEndTime = if (cross.bussiness_end_time.isNullOrEmpty()) "24:00" else cross.bussiness_end_time
    }

    //判断跨天
    private fun judgeCross(currTime: String, currDayIndex: Int = 0): Boolean {
        var isCross = false
        val bussiness_time = mData.data.bussiness_time
        if (bussiness_time.isNullOrEmpty()) {
            return isCross
        }
        // Day 0 has no previous entry and is never treated as cross.
        if (currDayIndex > 0) {
            val yesterday = mData.data.bussiness_time[currDayIndex - 1]

            val bStartTime = if (yesterday.bussiness_start_time.isNullOrEmpty()) "00:00" else yesterday.bussiness_start_time
            val bEndTime = if (yesterday.bussiness_end_time.isNullOrEmpty()) "24:00" else yesterday.bussiness_end_time

            val isTime = DateUtil.compareServiceTime(currTime, bEndTime, "HH:mm")
            // Example: yesterday 10:00–02:00 and a pick of 01:30 gives true, because the previous
            // day wraps and the pick is not after its end.
            isCross = if (bEndTime.compareTo(bStartTime) < 0 && isTime != 1) true else false
        }
        return isCross
    }

    // 打乱厅的顺序
    private fun shuffledHall() {
        val newList = mutableListOf<Int>()

        val items = mutableListOf<CinemaTimerItem>()
        // If no item matches the appointed hall, items is empty and employ stays full.
        if (appointHallId != null) {
            items.addAll(mData.data.items.filter {
                appointHallId != null && it.hall_id == appointHallId
            })
        } else {
            items.addAll(mData.data.items)
        }

        if (!items.isNullOrEmpty()) {
            var hasHall = true
            for (item in items) {
                // A hall with no bookings qualifies right away and marks the state empty.
                if (item.times.isNullOrEmpty()) {
                    employ = employEmpty
                    hallId = item.hall_id
                    newList.add(item.hall_id)
                    continue
                } // 该厅影片为空
                val times = item.times
                val timeList = mutableListOf<CinemaTimerTime>()
                for (time in times) {
                    // Each booking's end is pushed out by film_play_before_time, giving a buffer
                    // before the next film may start.
                    val cleanEndTime = DateUtil.getEndTime(DateUtil.getDateToString(time.end_time.toLong()), mData.data.film_play_before_time)
                    val startIsCross = if (DateUtil.compareServiceTime(startTime, cleanEndTime) == 1) true else false

                    val endIsCross = if (DateUtil.compareTime(endTime, time.start_time.toLong()) == -1) true else false

                    // The new showing fits around a booking if it starts after the buffered end or
                    // ends before the booking starts. The first overlap breaks the loop and leaves
                    // hasHall false, so that hall is skipped.
                    hasHall = startIsCross || endIsCross
                    if (hasHall) {
                        timeList.add(time)
                    } else {
                        break
                    }
                }
                if (hasHall) {
                    newList.add(item.hall_id)
                }// 找到合适的放映厅
            }
            if (newList.isNullOrEmpty()) {
                employ = employFull
            } else {
                employ = employEmpty
                // shuffled().last() picks a random hall among all candidates.
                hallId = newList.shuffled().last()
            }

        }
    }

    // 各种状态提示
    private fun isFull() {
        // Only the empty state makes confirm clickable and colours it terra_cotta; full and rest
        // both grey it out.
        when (employ) {
            employEmpty -> {
                requireView().findViewById<ImageView>(R.id.stauts).setImageResource(R.mipmap.ic_time_empty)
                requireView().findViewById<TextView>(R.id.confirm).setTextColor(resources.getColor(R.color.terra_cotta)) //颜色
                requireView().findViewById<TextView>(R.id.confirm).isClickable = true
            }
            employFull -> {
                requireView().findViewById<ImageView>(R.id.stauts).setImageResource(R.mipmap.ic_time_full)
                requireView().findViewById<TextView>(R.id.confirm).setTextColor(resources.getColor(R.color.brown_grey))  //颜色
                requireView().findViewById<TextView>(R.id.confirm).isClickable = false
            }
            employRest -> {
                requireView().findViewById<ImageView>(R.id.stauts).setImageResource(R.drawable.ic_rest_full)
                requireView().findViewById<TextView>(R.id.confirm).setTextColor(resources.getColor(R.color.brown_grey))  //颜色
                requireView().findViewById<TextView>(R.id.confirm).isClickable = false
            }
        }
    }

    // 日期滑轮
    private fun wheelDay() {
        val days = initDay()
        requireView().findViewById<WheelView<Any>>(R.id.wheelviewDay).data = days

        requireView().findViewById<WheelView<Any>>(R.id.wheelviewDay).typeface = Typeface.DEFAULT_BOLD
        // The hour wheel alternates between today's hour list and the general list from
        // PickerManager.
        val todayHour = pickerManager.initTodayHour()

        val hour = pickerManager.initHour()
        // Switching days swaps the hour list and tries to reselect the same hour label. The else
        // branch only reselects when the new list is longer than the one it replaces.
        requireView().findViewById<WheelView<Any>>(R.id.wheelviewDay).onItemSelectedListener = WheelView.OnItemSelectedListener<Any> { _, _, index ->
            val position = requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).selectedItemPosition
            if (index == 0) {
                requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).data = todayHour
                todayHour.forEachIndexed { i, s ->
                    if (s == hour[position]) {
                        requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).selectedItemPosition = i
                    }
                }
            } else {
                val prevHour = requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).data.size
                requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).data = hour
                hour.forEachIndexed { i, s ->
                    if ((hour.size > prevHour) && s == todayHour[position]) {
                        requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).selectedItemPosition = i
                    }
                }
            }
            employTime()
            isFull()
        }
    }

    // 小时滑轮
    private fun wheelHour() {
        requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).typeface = Typeface.DEFAULT_BOLD
        requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).data = pickerManager.initTodayHour()
        requireView().findViewById<WheelView<Any>>(R.id.wheelviewHour).onItemSelectedListener = WheelView.OnItemSelectedListener<Any> { _, _, position ->
            val currentDay = requireView().findViewById<WheelView<Any>>(R.id.wheelviewDay).selectedItemPosition
            // Only today's first listed hour uses the restricted toMinute list.
            if (currentDay == 0 && position == 0) {
                requireView().findViewById<WheelView<Any>>(R.id.wheelviewMin).data = toMinute
            } else {
                requireView().findViewById<WheelView<Any>>(R.id.wheelviewMin).data = minute
            }
            employTime()
            isFull()
        }
    }

    // 分钟滑轮 分钟滑动停止后需要重新验证
    private fun wheelMin() {
        // The wheels start on today's first hour, so the minute wheel starts with toMinute.
        toMinute = pickerManager.initTodayMinute()
        requireView().findViewById<WheelView<Any>>(R.id.wheelviewMin).data = toMinute
        requireView().findViewById<WheelView<Any>>(R.id.wheelviewMin).typeface = Typeface.DEFAULT_BOLD

        minute = pickerManager.initMinute()
        // Any minute change reruns the availability check.
        requireView().findViewById<WheelView<Any>>(R.id.wheelviewMin).onItemSelectedListener = WheelView.OnItemSelectedListener<Any> { _, _, _ ->
            employTime()
            isFull()
        }
    }

    // 日期
    private fun initDay(): ArrayList<String> {
        val days: ArrayList<String> = java.util.ArrayList()
        // A leading "0" is dropped from each date, which is then prefixed with today, tomorrow or
        // the day after.
        var today = pickerManager.getDate(0, mData.timestamp.toLong())
        var tomorrow = pickerManager.getDate(1, mData.timestamp.toLong())
        var afterTomorrow = pickerManager.getDate(2, mData.timestamp.toLong())

        today = if (today.substring(0, 1) == "0") "今天${today.substring(1)}" else "今天$today"
        tomorrow = if (tomorrow.substring(0, 1) == "0") "明天${tomorrow.substring(1)}" else "明天$tomorrow"
        afterTomorrow = if (afterTomorrow.substring(0, 1) == "0") "后天${afterTomorrow.substring(1)}" else "后天$afterTomorrow"

        days.add(today)
        days.add(tomorrow)
        days.add(afterTomorrow)
        return days
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The isDestroyed check is skipped on older APIs, and an exception from super.show is only
        // printed, so the dialog is simply not shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (manager.isDestroyed) return // Android 4.2 之后
        }
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // Touches outside the dialog don't close it, the window gets a transparent background and
        // is centred, and its width is 90% of the screen, e.g. 1080 px gives 972.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Throws if the dialog has no window.
        val window = dialog?.window ?: throw java.lang.NullPointerException()
        window.setGravity(Gravity.CENTER) //居中
        val attributes = window.attributes
        attributes.width = (context!!.resources.displayMetrics.widthPixels * 0.9f).toInt()
        window.attributes = attributes
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared here so late usedTimes emissions don't touch destroyed views.
        isShow = false
    }
}

/*
 * Shows a bottom-anchored popup with year, month and day wheels for picking a birthday,
 * preselected from the account's stored birthday or, when none is usable, from today, and passes
 * the picked parts to a TimerChange listener. initWheel builds the year and month lists once, then
 * initWvDays builds the day list for the selected year and month, and it runs again whenever a
 * month is selected. Wheel labels carry a one-character unit suffix that is stripped before
 * parsing or reporting.
 */
package com.obvenia.mine.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.obvenia.common.utils.DateUtil
import com.obvenia.common.utils.MCUtils
import com.obvenia.mine.R
import com.zyyoona7.wheel.WheelView
import razerdp.basepopup.BasePopupWindow

class TimerBirthdayPopup(context: Context,private val listener: TimerChange) : BasePopupWindow(context), View.OnClickListener {
	
	lateinit var wvYear:WheelView<String>
	lateinit var wvMonth:WheelView<String>
	private lateinit var wvDay:WheelView<String>

	
	init {
		setPopupGravity(Gravity.BOTTOM)
		// 初始化事件
		bindEvent()
		// 初始化滑轮
		initWheel()
	}

	override fun onCreateShowAnimation(): Animation {
		return getTranslateVerticalAnimation(1f, 0f, 50)
	}

	override fun onCreateDismissAnimation(): Animation {
		return getTranslateVerticalAnimation(0f, 1f, 50)
	}

	private fun bindEvent() {
		findViewById<TextView>(R.id.btSure).setOnClickListener(this)
		findViewById<TextView>(R.id.btCancel).setOnClickListener(this)
	}
	
	private fun initWheel(){
		wvYear = findViewById(R.id.wvYear)
		wvYear.setShowDivider(true)
		wvYear.setDividerHeight(1f)
		wvMonth = findViewById(R.id.wvMonth)
		wvMonth.setShowDivider(true)
		wvMonth.setDividerHeight(1f)
		wvDay = findViewById(R.id.wvDay)
		wvDay.setShowDivider(true)
		wvDay.setDividerHeight(1f)

		MCUtils.getAccount()?.run {
			// The birthday is expected as three dash-separated numbers; anything that does not
			// split into exactly three parts leaves all selections at 0, meaning fall back to
			// today, while non-numeric parts make toInt throw.
			val yearMonthDay = if (birthday.isNullOrBlank()) arrayListOf()
			else birthday?.split("-")
			// 选中年月日
			var selectYear: Int = if (yearMonthDay?.size == 3) yearMonthDay[0].toInt() else 0
			var selectMonth: Int = if (yearMonthDay?.size == 3) yearMonthDay[1].toInt() else 0
			var selectDay: Int = if (yearMonthDay?.size == 3) yearMonthDay[2].toInt() else 0
			// 当前年月日
			val nowYear = DateUtil.getNowYear()
			// The year list spans 81 entries, from eighty years back up to the current year; a
			// stored year outside that span leaves the wheel on its first entry.
			val minYear = nowYear - 80
			val nowMonth = DateUtil.getNowMonth()
			val nowDay = DateUtil.getNowDayByMonth()

			val years = arrayListOf<String>()
			var yearPosition = 0
			(minYear..nowYear).forEachIndexed { i, item ->
				if (selectYear == 0 && item == nowYear) {
					yearPosition = i
				}
				years.add("${item}年")
				if (item == selectYear) {
					yearPosition = i
				}
			}
			wvYear.setData(years)
			wvYear.setSelectedItemPosition(yearPosition)

			// 填充月份
			val months = arrayListOf<String>()
			var monthPosition = 0
			(1..12).forEachIndexed { i, item ->
				if (selectMonth == 0 && item == nowMonth) {
					monthPosition = i
				}
				if (item == selectMonth) {
					monthPosition = i
				}
				months.add("${if (item < 10) "0" else ""}${item}月")
			}
			wvMonth.setData(months)
			wvMonth.setSelectedItemPosition(monthPosition)

			wvMonth.setOnWheelChangedListener(object : WheelView.OnWheelChangedListener {
				override fun onWheelSelected(position: Int) {
					// Reuses the stored day: if it exceeds the new month's length, for example 31
					// in a 30-day month, no entry matches and the first day is selected.
					initWvDays(wvYear.selectedItemData, wvMonth.selectedItemData, selectDay, nowDay)
				}

				override fun onWheelScrollStateChanged(state: Int) {
				}

				override fun onWheelScroll(scrollOffsetY: Int) {
				}

				override fun onWheelItemChanged(oldPosition: Int, newPosition: Int) {
				}

			})

			// 填充日
			initWvDays(wvYear.selectedItemData, wvMonth.selectedItemData, selectDay, nowDay)
		}
	}
	
	// 切换当前日
	private fun initWvDays(year: String, month: String, selectDay: Int = 0, nowDay: Int) {
		// Strips the last character from each label, so "05月" parses as 5, and lists days from 1
		// to the count DateUtil.getDays returns for that year and month; a matching stored day
		// wins over today because it is checked second.
		var dayPosition = 0
		val days = arrayListOf<String>()
		(1..DateUtil.getDays(
			year.substring(0, year.length - 1).toInt(),
			month.substring(0, month.length - 1).toInt()
		)).forEachIndexed { i, item ->
			if (selectDay == 0 && item == nowDay) {
				dayPosition = i
			}
			if (item == selectDay) {
				dayPosition = i
			}
			days.add("${if (item < 10) "0" else ""}${item}日")
		}
		wvDay.setData(days)
		wvDay.setSelectedItemPosition(dayPosition)
	}

	override fun onCreateContentView(): View {
		return createPopupById(R.layout.popup_timer)
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.btSure -> {
				// Each selected label loses its final unit character, so the listener gets digit
				// strings with month and day zero-padded, such as "03".
				val year: String = wvYear.selectedItemData
				val month: String = wvMonth.selectedItemData
				val day: String = wvDay.selectedItemData
				// 去掉末尾的“年”“月”“日”
				listener.timeChange(
					year.substring(0, year.length - 1),
					month.substring(0, month.length - 1),
					day.substring(0, day.length - 1)
				)
			}
		}
		dismiss()
	}
	/**
	 * 生日监听接口
	 */
	interface TimerChange {
		fun timeChange(year:String,month:String,day:String)
	}
}

/*
 * Produces hour and minute labels ("时", "分") for a time picker from a server timestamp in seconds.
 * Today's lists read the time through getDate with tag 3, five minutes ahead, and leave out slots
 * already past. initHour and initMinute give a full day and a full hour. Dates use the device's
 * default time zone.
 */
package com.obvenia.common.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class PickerManager(private val serveTimestamp: Long) {

    /**
     * 获取今天剩余的小时（24小时制）
     */
    fun initTodayHour(): ArrayList<String> {
        val list = ArrayList<String>()
        // From a shifted minute of 55 on, the current hour is skipped. For example, 10:52 shifts
        // to 10:57, so the list runs "11时" to "23时". At a shifted 23:55 or later the list is
        // empty.
        val hourElement = getDate(3, serveTimestamp, "HH-mm").split("-")
        var minute = hourElement[1].toInt()
        var nowHour = hourElement[0].toInt()
        if (minute >= 55) {
            nowHour++
        }
        for (hour in nowHour..23) {
            list.add((if (hour < 10) "0" else "") + hour + "时")
        }
        return list
    }

    /**
     * 返回当前小时对应的五分钟间隔
     */
    fun initTodayMinute(): ArrayList<String> {
        val list = ArrayList<String>()
        val hourElement = getDate(3, serveTimestamp, "HH-mm").split("-")
        val minute = hourElement[1].toInt()
        val mod: Int
        var min: Int
        // For a shifted minute of 20 or 23, min starts at 20 and the loop yields "25分" to "55分".
        // For minute 0 it yields "05分" to "55分".
        when {
            minute == 0 -> {
                min = 0
                mod = 5
            }
            minute % 5 == 0 -> {
                min = minute
                mod = minute
            }
            else -> {
                min = minute / 5 * 5
                mod = minute
            }
        }
        // From minute 55 on, the whole next hour is offered, matching initTodayHour: the loop
        // starts at 0 and yields "00分" to "55分".
        val compare = if (mod >= 55) {
            min = 0
            0
        } else {
            mod
        }
        for (i in compare until 60 step 5) {
            if (i == 0) {
                list.add("0" + i + "分")
            } else {
                // min rises by 5 on each pass. The last pass can reach 60, which the 55 limit
                // drops.
                min += 5
                if (min < 10) {
                    list.add("0" + min + "分")
                } else if (min <= 55) {
                    list.add(min.toString() + "分")
                }
            }
        }
        return list
    }

    /**
     * 获取24小时
     */
    fun initHour(): ArrayList<String> {
        val list = ArrayList<String>()
        for (i in 0..23) {
            list.add((if (i < 10) "0" else "") + i + "时")
        }
        return list
    }

    /**
     * 获取五分钟间隔
     */
    fun initMinute(): ArrayList<String> {
        val list = ArrayList<String>()
        var min = 0
        // Only the first 12 passes add labels, "00分" to "55分"; later values are past 55 and are
        // skipped.
        for (j in 0..54) {
            if (j == 0) {
                list.add("0" + j + "分")
            } else {
                min += 5
                if (min < 10) {
                    list.add("0" + min + "分")
                } else if (min <= 55) {
                    list.add(min.toString() + "分")
                }
            }
        }
        return list
    }

    /**
     * @param tag         3表示当前时间加5分钟，其他值表示在当前日期上增加的天数
     * @param dateFormat  日期的格式
     * @param isCrossDay  是否跨天，跨天时多加一天
     * @param milliseconds 时间戳（秒）
     * @return 格式化后的日期
     */
    @SuppressLint("SimpleDateFormat")
    fun getDate(tag: Int, milliseconds: Long, dateFormat: String = "MM-dd", isCrossDay: Boolean = false): String {
        val format = SimpleDateFormat(dateFormat)
        var date = ""
        when (tag) {
            // Tag 3 adds 300 seconds, so it cannot mean three days. The timestamp is in seconds
            // and is scaled to milliseconds.
            3 -> date = format.format(Date((milliseconds + 300) * 1000))
            else -> {
                val calendar = GregorianCalendar()
                calendar.time = Date(milliseconds * 1000)
                // Other tags add that many calendar days, plus one when isCrossDay is set:
                // getDate(1, ts) gives tomorrow's "MM-dd".
                calendar.add(Calendar.DATE, if (isCrossDay) (tag + 1) else tag)
                date = format.format(calendar.time)
            }
        }
        return date
    }

}

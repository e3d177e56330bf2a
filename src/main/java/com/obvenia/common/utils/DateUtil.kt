/*
 * Converts between date strings, Date objects and epoch-second timestamps, and reads parts of the
 * current date. Every method builds a new SimpleDateFormat from its pattern, so the default time
 * zone and locale apply, and no state is shared between calls. Timestamps here are in seconds:
 * getStringToDate and timeToStamp divide by 1000, getDateToString multiplies by 1000. Parse
 * failures throw ParseException, except in strToDate, which returns null.
 */
package com.obvenia.common.utils

import com.blankj.utilcode.util.TimeUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object DateUtil {

    /**
     * tag is a day offset from today, so 0 is today, 1 is tomorrow and -1 is yesterday, formatted
     * as month-day only.
     */
    fun getDate(tag: Int): String {
        lateinit var dateTime: String
        val df = SimpleDateFormat("MM-dd")
        if (tag == 0) {
            dateTime = df.format(Date())
        } else {
            val gc = GregorianCalendar()
            gc.time = Date()
            gc.add(Calendar.DATE, tag)
            dateTime = df.format(gc.time)
        }
        return dateTime
    }

    /**
     * Adds length minutes to startTime and formats the result with the same pattern, so "23:50:00"
     * plus 20 rolls over to the next day's "00:10:00". A startTime that does not match pattern
     * throws.
     */
    fun getEndTime(startTime: String, length: Int, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        val simpleDateFormat = SimpleDateFormat(pattern)
        val date: Date = simpleDateFormat.parse(startTime)
        val ca: Calendar = Calendar.getInstance()
        ca.time = date
        ca.add(Calendar.MINUTE, length)
        return simpleDateFormat.format(ca.time).toString()
    }

    fun getStringToDate(
        dateString: String,
        pattern: String = "yyyy-MM-dd HH:mm:ss"
    ): Long {
        val dateFormat = SimpleDateFormat(pattern)
        val date: Date = dateFormat.parse(dateString)
        // Integer division drops the milliseconds, giving whole epoch seconds.
        return date.time / 1000
    }

    /**
     * A nullable alternative to getStringToDate: a string that does not match prints the trace and
     * returns null instead of throwing.
     */
    fun strToDate(
        dateStr: String,
        pattern: String = "yyyy-MM-dd HH:mm:ss"
    ): Date? {
        var date: Date? = null
        val format = SimpleDateFormat(pattern)
        try {
            date = format.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    fun getDateToString(l: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        // l is in epoch seconds, so it is scaled back to milliseconds.
        val date = Date(l * 1000)
        val dateFormat = SimpleDateFormat(pattern)
        return dateFormat.format(date)
    }

    fun getNowYear(): Int {
        val c = Calendar.getInstance()
        return c.get(Calendar.YEAR)
    }

    fun getNowMonth(): Int {
        val c = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so January becomes 1.
        return c.get(Calendar.MONTH) + 1
    }

    fun getNowDayByMonth(): Int {
        val c = Calendar.getInstance()
        return c.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Returns 0 for a month outside 1 to 12, because no branch matches.
     */
    fun getDays(year: Int, month: Int): Int {
        var days = 0
        when (month) {
            1, 3, 5, 7, 8, 10, 12 -> days = 31
            4, 6, 9, 11 -> days = 30
            2 -> days = if (TimeUtils.isLeapYear(year.toLong())) 29 else 28
        }
        return days
    }

    fun getTime(): String {
        val dateFormat = SimpleDateFormat("HH:mm")
        return dateFormat.format(Date())
    }

    /**
     * 获取系统时间
     */
    fun getSystemTime():Long{
        // Formatting and then reparsing truncates the current time to whole seconds before the
        // division to seconds.
        val format = "yyyy-MM-dd HH:mm:ss"
        val dateFormat = SimpleDateFormat(format)
        return getStringToDate(dateFormat.format(Date()))
    }

    /*将时间转为时间戳*/
    fun timeToStamp(timer:String,pattern:String = "yyyy-MM-dd HH:mm:ss"):Long{
        val format = SimpleDateFormat(pattern)
        val date = format.parse(timer)
        return date.time /1000
    }

    fun getAge(birthday: String?): String {

        if (birthday.isNullOrEmpty()) {
            return ""
        }
        val ageStr: String
        val currentTime = Calendar.getInstance().timeInMillis

        val birthdayCalendar = Calendar.getInstance()
        // A birthday not in the day pattern shows no age, as an empty one does.
        birthdayCalendar.time = strToDate(birthday,"yyyy-MM-dd") ?: return ""
        val birthdayTime = birthdayCalendar.timeInMillis
        val ageCalendar = Calendar.getInstance()
        // The time elapsed since the birthday is read as an instant after the epoch, so its
        // calendar fields give elapsed years from 1970, months from 0 and days from 1.
        ageCalendar.timeInMillis = currentTime - birthdayTime
        val age = ageCalendar.get(Calendar.YEAR)
        val month = ageCalendar.get(Calendar.MONTH)
        val day = ageCalendar.get(Calendar.DAY_OF_MONTH)

        // Picks the largest unit: an elapsed span of about 400 days lands in 1971 and shows "1岁";
        // under a year shows months; under a month shows day minus 1, with "1天" as the floor.
        when {
            age > 1970 -> ageStr = "${age - 1970}岁"
            month > 0 -> ageStr = "${month}月"
            day > 1 -> ageStr = "${day - 1}天"
            else -> ageStr = "1天"
        }

        return ageStr
    }

    /*时间对比*/
    fun compareTime(time: String, serviceTime: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): Int {
        val simpleDateFormat = SimpleDateFormat(pattern)
        // serviceTime is in seconds; it is formatted and reparsed with the same pattern, so both
        // sides are cut to that pattern's precision before compareTo returns a negative, zero or
        // positive value.
        return simpleDateFormat.parse(time).compareTo(simpleDateFormat.parse(getDateToString(serviceTime, pattern)))
    }

    fun compareServiceTime(time: String, serviceTime: String, pattern: String = "yyyy-MM-dd HH:mm:ss"): Int {
        val simpleDateFormat = SimpleDateFormat(pattern)
        return simpleDateFormat.parse(time).compareTo(simpleDateFormat.parse(serviceTime))
    }

    /**
     * 根据时间字符串获取星期几
     */
    fun getWeek(startTime:String):String{
        // Maps the Chinese weekday name to "1" for Monday through "7" for Sunday, and gives "-1"
        // for anything else.
        return when(TimeUtils.getChineseWeek(startTime)){
            "周一" -> "1"
            "周二" -> "2"
            "周三" -> "3"
            "周四" -> "4"
            "周五" -> "5"
            "周六" -> "6"
            "周日" -> "7"
            else -> "-1"
        }
    }
}

/*
 * Arithmetic helpers that wrap Double values, or strings parsed as Double, in BigDecimal, then
 * turn the result back into a Double and format it with a DecimalFormat pattern.
 * BigDecimal(Double) takes the exact binary value, so an input such as 0.1 brings its binary error
 * into the result. The final pattern rounds half-even and uses the default locale's decimal
 * separator unless Locale.ROOT symbols are passed. The String variants throw NumberFormatException
 * on text that Double.valueOf cannot parse.
 */
package com.obvenia.common.utils

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

object MyBigDecimal {

    /**
     * Scale used by roundDownString.
     */
    const val DECIMAL_POINT_NUMBER = 2

    /**
     * add(0.1, 0.2) returns "0.30".
     */
    fun add(d1: Double, d2: Double): String {
        val doubleFormat = DecimalFormat("0.00")
        val value1 = BigDecimal(d1)
        val value2 = BigDecimal(d2)
        return doubleFormat.format(value1.add(value2).toDouble())
    }

    /**
     * Rounds twice: BigDecimal keeps len places half-up, then the pattern forces exactly two. For
     * example, div(1.0, 8.0, 1) gives 0.1 and then "0.10", and div(10.0, 3.0, 4) gives 3.3333 and
     * then "3.33". A zero divisor throws ArithmeticException.
     */
    fun div(d1: Double, d2: Double, len: Int): String {
        val doubleFormat = DecimalFormat("0.00")//构造方法的字符格式这里如果小数不足2位,会以0补足.
        val value1 = BigDecimal(d1)
        val value2 = BigDecimal(d2)
        return doubleFormat.format(value1.divide(value2, len, BigDecimal.ROUND_HALF_UP).toDouble())//执行除法
    }

    /**
     * Dividing by one at scale len rounds half-up to len places: round(1.5, 0) yields 2, which
     * prints as "2.00".
     */
    fun round(d: Double, len: Int): String {
        val doubleFormat = DecimalFormat("0.00")
        val value1 = BigDecimal(d)
        return doubleFormat.format(value1.divide(BigDecimal(1), len, BigDecimal.ROUND_HALF_UP).toDouble())//四舍五入,保留len位小数
    }

    /**
     * The "0.0" pattern keeps one decimal: mul(0.5, 0.25) is 0.125 and prints "0.1".
     */
    fun mul(d1: Double, d2: Double): String {
        val doubleFormat = DecimalFormat("0.0")
        val value1 = BigDecimal(d1)
        val value2 = BigDecimal(d2)
        return doubleFormat.format(value1.multiply(value2).toDouble())
    }


    fun mul2(d1: Double, d2: Double): String {
        // A point whatever the locale: the result is parsed again as a number.
        val doubleFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.ROOT))
        val value1 = BigDecimal(d1)
        val value2 = BigDecimal(d2)
        return doubleFormat.format(value1.multiply(value2).toDouble())
    }


    /**
     * Compares by value and returns -1, 0 or 1.
     */
    fun compare(d1: Double, d2: Double): Int {
        DecimalFormat("0.00")
        val value1 = BigDecimal(d1)
        val value2 = BigDecimal(d2)
        return value1.compareTo(value2)
    }

    fun addString(d1: String, d2: String): String {
        val doubleFormat = DecimalFormat("0.00")
        val value1 = BigDecimal(java.lang.Double.valueOf(d1))
        val value2 = BigDecimal(java.lang.Double.valueOf(d2))
        return doubleFormat.format(value1.add(value2).toDouble())
    }

    fun subString(d1: String, d2: String): String {
        // A point whatever the locale: the result is parsed again as a number.
        val doubleFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.ROOT))
        val value1 = BigDecimal(java.lang.Double.valueOf(d1))
        val value2 = BigDecimal(java.lang.Double.valueOf(d2))
        return doubleFormat.format(value1.subtract(value2).toDouble())
    }


    fun mulString(d1: String, d2: String): String {
        val doubleFormat = DecimalFormat("0.00")
        val value1 = BigDecimal(java.lang.Double.valueOf(d1))
        val value2 = BigDecimal(java.lang.Double.valueOf(d2))
        return doubleFormat.format(value1.multiply(value2).toDouble())
    }

    fun divString(d1: String, d2: String, len: Int): String {
        val doubleFormat = DecimalFormat("0.00")//构造方法的字符格式这里如果小数不足2位,会以0补足.
        val value1 = BigDecimal(java.lang.Double.valueOf(d1))
        val value2 = BigDecimal(java.lang.Double.valueOf(d2))
        return doubleFormat.format(value1.divide(value2, len, BigDecimal.ROUND_HALF_UP).toDouble())//执行除法
    }

    fun roundString(d: String, len: Int): String {
        val doubleFormat = DecimalFormat("0.00")
        val value1 = BigDecimal(java.lang.Double.valueOf(d))
        return doubleFormat.format(value1.divide(BigDecimal(1), len, BigDecimal.ROUND_HALF_UP).toDouble())//四舍五入,保留len位小数
    }



    /**
     * The "0" pattern drops all decimals with half-even rounding: mul2String("0.5", "5") is 2.5
     * and prints "2".
     */
    fun mul2String(d1: String, d2: String): String {
        val doubleFormat = DecimalFormat("0")
        val value1 = BigDecimal(java.lang.Double.valueOf(d1))
        val value2 = BigDecimal(java.lang.Double.valueOf(d2))
        return doubleFormat.format(value1.multiply(value2).toDouble())
    }


    fun compareString(d1: String, d2: String): Int {
        DecimalFormat("0.00")
        val value1 = BigDecimal(java.lang.Double.valueOf(d1))
        val value2 = BigDecimal(java.lang.Double.valueOf(d2))
        return value1.compareTo(value2)
    }


    /**
     * double转字符串，不使用分组分隔符
     */
    fun double2Str(d: Double): String {
        // Uses the default locale's number format, which keeps at most three fraction digits:
        // 1234567.8912 prints "1234567.891" in an English locale.
        val format = NumberFormat.getInstance()
        format.isGroupingUsed = false
        return format.format(d)
    }
    /**
     * 提供精确的小数位向下取值处理。
     *
     * @param v     需要处理的数字
     * @param scale 小数点后保留几位
     * @return 向下取值后的结果
     */
    @JvmStatic
    fun roundDown(v: Double?, scale: Int): String {
        if (scale < 0) {
            throw IllegalArgumentException("精确度不能小于0")
        }
        if (v == null) {
            throw NullPointerException()
        }
        // Building from v.toString() uses the double's shortest decimal text rather than its
        // binary expansion. ROUND_DOWN then truncates toward zero, so -1.239 at scale 2 becomes
        // -1.23.
        val b = BigDecimal(v.toString())
        val f3 = b.setScale(scale, BigDecimal.ROUND_DOWN).toDouble()
        // Double text drops trailing zeros and can switch to exponent form: roundDown(1.5, 2)
        // gives "1.5", and 12345678.9 gives "1.23456789E7".
        return "$f3"
    }

    fun roundDownString(v: String): String {
        val b = BigDecimal(v)
        // Truncates to two places and then goes through Double, so "3.999" gives "3.99" but "2"
        // gives "2.0".
        val f3 = b.setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
        return "" + f3
    }


}

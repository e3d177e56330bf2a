/*
 * Stateless helpers used across screens: login checks built on the account stored by SpHelper,
 * phone and ID-number text handling, URL query parsing, text highlighting, distance and size
 * formatting, clipboard access, and package, channel and screen lookups. The token helpers chain
 * together: getAuthToken reads through getAccountWrapper, and noSign relies on it to decide
 * whether to route to the sign-in screen. Helpers needing a context take it as a parameter, except
 * the clipboard ones, which use the application from Utils.getApp().
 */
package com.obvenia.common.utils

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.obvenia.common.R
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.Account
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.widget.MCConfirmDialog
import com.tencent.bugly.crashreport.CrashReport

import java.text.DecimalFormat
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

object MCUtils {

    /**
     * 接口返回的code -14为未登录
     */
    fun isLoginFail(code: Int): Boolean {
        // Besides answering, a not-logged-in code also removes the push alias, so calling this has
        // a side effect.
        return if (code == -14) {
            JPushInterface.deleteAlias(Utils.getApp(), 1)
            true
        } else false
    }

    /**
     * 正则表达式：验证手机号
     */
    private const val REGEX_MOBILE =
            "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(16[5-6])|(19[8,9])|)\\d{8}$"

    /**
     * 验证手机号 11位
     *
     * @param phone 手机号
     * @return 验证成功返回true，验证失败返回false
     */
    fun checkPhone(phone: String): Boolean {
        // The length check runs first, so the pattern only sees 11-character input, which must
        // then be one of its three-character prefixes followed by eight digits.
        if (TextUtils.isEmpty(phone) || phone.length != 11) return false

        val p = Pattern.compile(REGEX_MOBILE)
        val m = p.matcher(phone)

        return m.matches()
    }

    fun getDeviceId(context: Context): String {
        var androidId = "0"
        try {
            // If the lookup throws, the preset "0" is returned.
            androidId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
        }

        return androidId
    }

    fun getAccountWrapper(): AccountWrapper? {
        return SpHelper.userModel
    }

    fun getAccount(): Account? {
        return getAccountWrapper()?.data
    }

    fun getAuthToken(): String {
        // Yields an empty string when there is no stored account, no data or no token; noSign
        // treats that empty string as logged out.
        return getAccountWrapper()?.data?.auth_token?.let {
            return it
        } ?: return ""
    }

    /**
     * 屏蔽字符串
     *
     * @param idCardNum 需要被屏蔽的字符串
     * @param front     字符串的前面几个数不屏蔽
     * @param end       字符串的后面几个数不屏蔽
     */
    fun idMask(idCardNum: String?, front: Int, end: Int): String {
        if (TextUtils.isEmpty(idCardNum)) {
            return ""
        }
        // Any of these three guards returns an empty string rather than the input.
        if (front + end > idCardNum!!.length) {
            return ""
        }
        if (front < 0 || end < 0) {
            return ""
        }
        //替换字符串
        val line = StringBuffer()
        // One star per hidden character, e.g. an 18-character number with front 3 and end 4 gives
        // 11 stars.
        for (i in 0 until idCardNum.length - front - end) {
            line.append("*")
        }

        // In the replacement, Kotlin fills in $line while $1 and $2 stay as regex group
        // references, so "110101199001011234" with front 3 and end 4 becomes "110***********1234";
        // when front + end equals the length, \d+ has nothing to match and the input is returned
        // unchanged.
        return "(\\d{$front})\\d+(\\d{$end})".toRegex()
                .replace(idCardNum, "$1$line$2")
    }

    /**
     * 解析URL中的参数
     */
    fun getUriParams(uri: String?): HashMap<String, String> {
        val paramsMap = HashMap<String, String>()
        if (TextUtils.isEmpty(uri)) return paramsMap
        val builtUri = Uri.parse(uri)
        // The encoded query is used, so values stay percent-encoded.
        val params = builtUri.encodedQuery
        if (TextUtils.isEmpty(params)) {
            return paramsMap
        }

        params?.let {
            for (param in params.split("&")) {
                val pairs = param.split("=")
                // Pieces without exactly one "=" are dropped, such as "flag" or "a=b=c"; a
                // repeated key keeps its last value, e.g. "?a=1&b=2&a=3" gives a=3 and b=2.
                if (pairs.size == 2) {
                    paramsMap[pairs[0]] = pairs[1]
                }
            }
        }
        return paramsMap
    }

    /**
     * 是否登录 未登录直接跳转登录界面
     */
    fun noSign(context: BaseActivity, isFinishThis: Boolean = true): Boolean {
        // An empty token sends the user to the sign-in route and, by default, finishes the calling
        // screen; true tells the caller to stop its own work.
        if (TextUtils.isEmpty(getAuthToken())) {
            MCRouterUtils.navigationActivity(MCRouterConstant.MINE_SIGN)
            if (isFinishThis) {
                context.finish()
            }
            return true
        }
        return false
    }


    /**
     * 从SharedPreferences中解析对象
     */
    fun <T> getSplash(key: String, clazz: Class<T>): T? {
        // Reads the JSON string stored under key and lets Gson build an instance of clazz from it.
        return SPUtils.getInstance().getString(key)?.let { Gson().fromJson(it, clazz) }
    }

    fun lightText(text: String, target: String, color: Int, bold: Boolean = false): SpannableString {
        val spannableString = SpannableString(text)
        //定义正则表达式
        val pattern = Pattern.compile(target)
        // The target is compiled as a regular expression, so characters such as "." or "+" in it
        // act as regex syntax rather than literal text.
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            // A span set again only moves, so each match takes spans of its own.
            val foregroundColorSpan = ForegroundColorSpan(color)
            val styleSpan = StyleSpan(Typeface.BOLD)
            spannableString.setSpan(
                    foregroundColorSpan,
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            //bold
            if (bold) {
                spannableString.setSpan(
                        styleSpan,
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannableString
    }


    /**
     * 转换文件大小
     */
    private fun getNetFileSizeDescription(size: Long): String {
        val sb = StringBuffer()
        // With this pattern, 1536 bytes gives 1536 / 1024 = 1.5 and is shown as "1.5K"; each
        // branch divides by the largest unit the size reaches.
        val df = DecimalFormat("###.0")
        when {
            size >= 1024 * 1024 * 1024 -> {
                val f = (size / (1024 * 1024 * 1024f).toDouble())
                sb.append(df.format(f))
                sb.append("G")
            }
            size >= 1024 * 1024 -> {
                val f = (size / (1024 * 1024f).toDouble())
                sb.append(df.format(f))
                sb.append("M")
            }
            size >= 1024 -> {
                val f = size / 1024.0
                sb.append(df.format(f))
                sb.append("K")
            }
            size < 1024 -> {
                // Zero and negative sizes both read "0B".
                if (size <= 0) {
                    sb.append("0B")
                } else {
                    sb.append(size.toInt())
                    sb.append("B")
                }
            }
        }
        return sb.toString()
    }

    /**
     * 获得渠道名
     */
    fun getChannelName(context: Context): String {
        var channelName = ""
        var channelRet = ""
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                // The channel comes from the UMENG_CHANNEL meta-data entry; a missing entry leaves
                // an empty key, which the mapping below turns into an empty name like any unknown
                // channel.
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    channelRet = applicationInfo.metaData.get("UMENG_CHANNEL") as String? ?: ""
                }
            }

            //匹配渠道名
            channelName = when (channelRet) {
                "androidstore" -> "安智市场"
                "baiduphoneassistant" -> "百度手机助手"
                "huaweistore" -> "华为应用商店"
                "oppostore" -> "OPPO应用商店"
                "vivostore" -> "vivo应用商店"
                "yingyongbao" -> "应用宝"
                "xiaomistore" -> "小米应用商店"
                "threesixzerophoneassistant" -> "360手机助手"
                "nineonephoneassistant" -> "91手机助手"
                "alistore" -> "阿里分发市场"
                else -> ""
            }
        } catch (e: PackageManager.NameNotFoundException) {
            channelName = ""
        }
        return channelName
    }

    fun transGenderInt(gender: String?): Int {
        // Only the two listed labels map to 1 and 2; null, empty and any other text give 0.
        return when (gender) {
            "" -> 0
            "男" -> 1
            "女" -> 2
            else -> 0
        }
    }

    //顶部分类是否不为2
    fun String.isNotFilm(): Boolean {
        // True for every value except "2", including an empty string.
        return this != "2"
    }

    fun formatDistance(distance: String): String {
        // Values already containing "m" (including "km") pass through, so formatted text is not
        // formatted twice.
        return if (distance.contains("m")) {
            distance
        } else {
            if (distance.isEmpty()) {
                "-m"
            } else {
                if (distance.toDouble() < 1000f) {
                    String.format("%.2f", distance.toDouble()) + "m"
                } else {
                    String.format("%.2f", distance.toDouble() / 1000) + "km"
                }
            }
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackInfo(context: Context): PackageInfo {
        // Looks up this app's own package, with flags 0, so only the basic package fields are
        // filled.
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }

    fun postBugly(msg: String) {
        // Wraps the message in a new Throwable so Bugly records it as a caught exception without
        // crashing the app.
        CrashReport.postCatchedException(Throwable(msg))
    }

    fun String.delShi(): String {
        // Removes every occurrence of the character, not only a trailing one.
        return this.replace("市", "")
    }

    fun getScollYDistance(recyclerView: RecyclerView): Int {
        try {
            // The cast throws for other layout managers or a null one, which the catch turns into
            // 0.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager

            val position = layoutManager.findFirstVisibleItemPosition()

            // An empty list gives position -1, for which no view is found, so 0 is returned.
            val firstVisiableChildView = layoutManager.findViewByPosition(position) ?: return 0

            val itemHeight = firstVisiableChildView.height

            // The offset assumes every item is as tall as the first visible one: position 3,
            // height 200 and top -50 give 3 * 200 + 50 = 650.
            return position * itemHeight - firstVisiableChildView.top
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * 粘贴板
     */
    fun getTextFromClip(): String {
        var content = ""
        val cm = Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (cm != null && cm.hasPrimaryClip()) {
            val clipData = cm.primaryClip
            if (clipData != null && clipData.itemCount >= 1) {
                // Only the first clip item is read; an item without text yields an empty string.
                content = (clipData.getItemAt(0)?.text ?: "").toString()
            }
        }
        return content
    }

    fun clearClipboard() {
        val cm = Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (cm != null) {
            try {
                // Any exception while clearing is ignored, so callers get no signal of failure.
                cm.clearPrimaryClip()
            } catch (ignored: Exception) {
            }
        }
    }

    fun denyAccount(context: Context, msg: String = "") {
        MCConfirmDialog(context).builder()
                .setCancelable(true)
                .setGone()
                .setTitle(context.resources.getString(R.string.m_account_forbidden))
                .setMsg(msg)
                .setPositiveButton(context.resources.getString(R.string.know), View.OnClickListener {
                    // The message is split on the full-width colon, and the text after the first
                    // colon is taken as the number to dial.
                    val list = msg.split("：")
                    if (list.size > 1) {
                        val intent = Intent()
                        intent.action = "android.intent.action.DIAL"
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        intent.data = Uri.parse("tel:" + list[1])
                        context.startActivity(intent)
                    }
                }).show()
    }

    fun rgb2Hex(rgb: IntArray): String {
        var hex = "#"
        for (color in rgb) {
            // Each component is clamped to 0..255 before conversion, so {255, 128, -5} gives
            // "#FF8000"; an empty array gives just "#".
            val tmp = if (color < 0) 0 else if (color > 255) 255 else color
            // Dividing by 16 picks the high hex digit and the remainder picks the low one, e.g.
            // 128 gives 8 and 0, written "80".
            hex += arrayOf(
                    "0",
                    "1",
                    "2",
                    "3",
                    "4",
                    "5",
                    "6",
                    "7",
                    "8",
                    "9",
                    "A",
                    "B",
                    "C",
                    "D",
                    "E",
                    "F"
            )[tmp / 16] + arrayOf(
                    "0",
                    "1",
                    "2",
                    "3",
                    "4",
                    "5",
                    "6",
                    "7",
                    "8",
                    "9",
                    "A",
                    "B",
                    "C",
                    "D",
                    "E",
                    "F"
            )[tmp % 16]
        }
        return hex
    }

    //全面屏比例
    fun isFullScreen(): Boolean {
        val screenHeight = ScreenUtils.getScreenHeight().toFloat()
        val screenWidth = ScreenUtils.getScreenWidth().toFloat()
        // The ratio is rounded to two decimals before comparing: 2340/1080 = 2.1666 becomes 2.17
        // and passes, while 1920/1080 = 1.78 does not.
        // Formatted in the root locale: a device locale's decimal comma would stop toFloat.
        val temp = String.format(Locale.ROOT, "%.2f", screenHeight / screenWidth)
        return temp.toFloat() >= 2.05f
    }

    fun isSuccess(code: Int): Boolean {
        // Only the code 1 counts as success; every other code, including 0, fails.
        return code == 1
    }
}

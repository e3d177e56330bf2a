/*
 * Wraps ARouter navigation and plain Intent launches. A string path is parsed into a Uri and
 * passed through convertCoupon, which may append a clipboard code to the WEB_VIEW "url" param.
 * Each Boolean or String param then becomes a Postcard extra before navigation. Fragments are
 * obtained by casting ARouter's navigation result, and class-name or Uri launches call
 * Context.startActivity directly.
 */
package com.obvenia.common.router

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.utils.MCUtils

import java.io.Serializable

object MCRouterUtils {


    /**
     * Throws instead of returning null when the path does not resolve to a Fragment.
     */
    fun getFragment(path: String): Fragment = ARouter.getInstance().build(path).navigation() as Fragment


    fun getFragment(path: String,k: String,t: Serializable): Fragment = ARouter.getInstance().build(path).withSerializable(k,t).navigation() as Fragment

    fun navigationActivity(path: String) {
        // An empty path returns without navigating.
        if(path.isEmpty())return
        val uri = Uri.parse(path)
        navigationActivity(uri)
    }

    /**
     * A one-argument call resolves to the overload above, because Kotlin prefers a candidate that
     * needs no default values. Both overloads end in the Uri overload.
     */
    fun navigationActivity(path: String, params: HashMap<String, Any> = HashMap()) {
        if(path.isEmpty())return
        val uri = Uri.parse(path)
        navigationActivity(uri, params)
    }

    private fun navigationActivity(path: Uri, params: HashMap<String, Any> = HashMap()) {
        // May change the caller's map in place and return that same map.
        val p = convertCoupon(path, params)
        val postCard: Postcard = ARouter.getInstance().build(path)
        if (p.isNotEmpty()) {
            for (param in p) {
                val key = param.key
                val value = param.value


                // Only Boolean and String values become extras; a value such as "id" to 5 is
                // dropped without notice.
                if (value is Boolean) {
                    postCard.withBoolean(key, value)
                } else if (value is String) {
                    postCard.withString(key, value)
                }
            }
        }
        postCard.navigation()
    }


    /**
     * 判断跳转前是否需要先登录
     * @param path Uri
     * @return Boolean
     */
    private fun judgeLogin(path: Uri): Boolean {
        // The !! throws for a Uri that has no path component.
        when (path.path!!) {
            MCRouterConstant.WEB_VIEW -> {
                val url = path.getQueryParameter("url")
                url?.let {
                    //判断优惠券地址
                    if (it.contains("discount.php", true)) {
                        // A stored token means no login is needed, so it returns false. Otherwise
                        // it opens the sign-in route and returns true so the caller can stop.
                        if (MCUtils.getAuthToken().isNotEmpty()) {
                            return false
                        }
                        navigationActivity(MCRouterConstant.MINE_SIGN)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * 取出剪切板里的优惠券
     * @param path Uri
     * @param params HashMap<String, Any>
     * @return HashMap<String, Any>
     */
    private fun convertCoupon(path: Uri, params: HashMap<String, Any> = HashMap()): HashMap<String, Any> {
        when (path.path!!) {
            MCRouterConstant.WEB_VIEW -> {
                if(!params.containsKey("url"))return params
                // Exact equality, so a url that carries an extra query string does not match.
                val isCouponUrl = params["url"] == ObveNiaConstants.USER_COUPON
                if (!isCouponUrl) return params
                val clipText = MCUtils.getTextFromClip()
                // Needs exactly 6 characters; a clip of "AB12CD" turns url into USER_COUPON +
                // "?code=AB12CD".
                if ((clipText.isNotEmpty() && clipText.length == 6)) {
                    params["url"] = params["url"] as String + "?code=" + clipText
                }
            }
        }
        return params
    }

    fun startActivityWithName(context: Context, name: String, flag: String = "search_flag") {
        try {
            // An unknown name is swallowed, and nothing is launched.
            val clazz: Class<*> = Class.forName(name)
            startActivity(context, clazz, -1, flag)
        } catch (e: ClassNotFoundException) {
        }

    }

    fun startActivity(context: Context, clazz: Class<*>, flagValue: Int, flag: String) {
        getIntent(context, clazz).let {
            // -1 means "no extra", so startActivityWithName never adds the flag.
            if (flagValue != -1) {
                it.putExtra(flag, flagValue)
            }
            context.startActivity(it)
        }
    }

    private fun getIntent(context: Context, clazz: Class<*>): Intent {
        return Intent(context, clazz)
    }



    /**
     * 0x0064 is request code 100. Unlike navigationActivity, it skips convertCoupon and passes the
     * path straight to ARouter.
     */
    fun navigationActivityResult(activity: BaseActivity, path: String, params: HashMap<String, Any> = HashMap(),code : Int = 0x0064) {
        val postCard = ARouter.getInstance().build(path)
        if (params.isNotEmpty()) {
            for (param in params) {
                val key = param.key
                val value = param.value


                if (value is Boolean) {
                    postCard.withBoolean(key, value)
                } else if (value is String) {
                    postCard.withString(key, value)
                }
            }
        }
        postCard.navigation(activity,code)
    }

    fun navigationWithSerializable(path: String,k: String,t: Serializable) {
        ARouter.getInstance().build(path).withSerializable(k,t).navigation()
    }

    fun navigationActivity(context: Context, path: Uri) {
        // Builds an Intent carrying only the Uri. The system resolves it against intent filters,
        // and startActivity throws ActivityNotFoundException when none match.
        val actionIntent = Intent()
        actionIntent.data = path
        context.startActivity(actionIntent)
    }

    /**
     * 标记由路由参数注入的字段
     */
    @Target(AnnotationTarget.FIELD)
    annotation class MPathAutowired
}

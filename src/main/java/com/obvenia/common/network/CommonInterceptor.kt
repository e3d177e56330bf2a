/*
 * Adds a fixed set of headers to every request that passes through it. The headers live in one map
 * that Builder fills before build returns the interceptor. intercept only reads the map, so the
 * values sent are those present when the builder ran, not when the request goes out.
 */
package com.obvenia.common.network

import android.os.Build
import com.blankj.utilcode.util.Utils
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.utils.MCUtils
import com.umeng.analytics.AnalyticsConfig
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CommonInterceptor : Interceptor {

    private var mHeaderParams = HashMap<String, String>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        val builder = request.url.newBuilder()
            .scheme(request.url.scheme)
            .host(request.url.host)
        val requestBuilder = request.newBuilder()
        requestBuilder.method(request.method, request.body)
        // header() replaces any value of the same name already on the request, so these map
        // entries override per-call headers.
        if (mHeaderParams.size > 0) {
            for ((key, value) in this.mHeaderParams) {
                requestBuilder.header(key, value)
            }
        }
        return chain.proceed(requestBuilder.build())
    }

    class Builder {
        private var mCommonInterceptor = CommonInterceptor()
        fun defaultHeader():Builder{
            with(mCommonInterceptor.mHeaderParams){
                put("AuthToken", MCUtils.getAuthToken())
                put("unique", MCUtils.getDeviceId(Utils.getApp()))
                // When localCity is null this sends the text "null", because toString on a null
                // receiver returns that.
                put("cityId", SpHelper.localCity?.city_code.toString())
                put("channel", AnalyticsConfig.getChannel(Utils.getApp()))
                put("moblieName", Build.BRAND)
            }
            with(mCommonInterceptor.mHeaderParams){
                put("system", "Android")
                put("clientType", "Android")
            }
            return this
        }
        /**
         * A later call with the same key, including a key set by defaultHeader, overwrites the
         * earlier value.
         */
        fun addHeaderParams(key: String, value: String): Builder {
            mCommonInterceptor.mHeaderParams[key] = value
            return this
        }

        fun build(): CommonInterceptor{
            return mCommonInterceptor
        }
    }
}

/*
 * When NetworkUtils reports no connection, the request is marked only-if-cached and accepts a
 * cached reply up to 10080 seconds stale. If no usable entry exists, OkHttp returns a 504 instead
 * of going to the network.
 */
package com.obvenia.common.network

import com.blankj.utilcode.util.NetworkUtils
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class ReadCacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!NetworkUtils.isConnected()) {
            val cacheControl = CacheControl.Builder()
                .onlyIfCached()
                .maxStale(10080, TimeUnit.SECONDS)
                .build()
            request = request.newBuilder().cacheControl(cacheControl).build()
        }
        return chain.proceed(request)
    }

}

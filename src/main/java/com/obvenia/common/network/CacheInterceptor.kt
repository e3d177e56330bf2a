package com.obvenia.common.network

import okhttp3.Interceptor
import okhttp3.Response

class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // This runs as a network interceptor, so responses are stored in the cache as public for
        // 20 seconds, whatever the server sent.
        return chain.proceed(chain.request())
                .newBuilder()
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("cache-Control", "public, max-age=" + 20)
                .build()
    }
}

package com.obvenia.common.network

import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(private val maxRetryNum: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        // Each request counts its own retries, and a failed response is closed before the next try.
        var retryNum = 0
        while (!response.isSuccessful && retryNum < maxRetryNum) {
            retryNum++
            response.close()
            response = chain.proceed(request)
        }
        return response
    }

}

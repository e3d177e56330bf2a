package com.obvenia.common.network

import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(private val maxRetryNum: Int) : Interceptor {
    /**
     * The count belongs to the instance and is shared by all requests. It is never reset.
     */
    private var retryNum = 0

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        while (!response.isSuccessful && retryNum < maxRetryNum) {
            retryNum++
            response = chain.proceed(request)
        }
        return response
    }

}

/*
 * Sends each request to another server when isChangeUrl is set. It keeps the request's path and
 * query, but takes the scheme, host and port from newBaseUrl. If isChangeUrl is false, or
 * newBaseUrl does not parse, the request passes through unchanged.
 */
package com.obvenia.common.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class BaseUrlInterceptor(var isChangeUrl: Boolean, var newBaseUrl: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (!isChangeUrl) return chain.proceed(originalRequest)

        val newFullUrl = newBaseUrl.toHttpUrlOrNull()
        if (newFullUrl != null) {
            // Scheme, host and port come from newBaseUrl, and its encoded path is put before the
            // request's own path.
            val requestUrl = originalRequest.url.newBuilder()
                    .scheme(newFullUrl.scheme)
                    .host(newFullUrl.host)
                    .port(newFullUrl.port)
                    .encodedPath(newFullUrl.encodedPath.removeSuffix("/") + originalRequest.url.encodedPath)
                    .build()

            // Only the URL changes: the method, headers and body carry over from the original
            // request.
            val newRequest = originalRequest.newBuilder().url(requestUrl).build()
            return chain.proceed(newRequest)

        }
        return chain.proceed(originalRequest)
    }

}

/*
 * Plain JUnit tests of BaseUrlInterceptor. A real OkHttp client sends one fixed request through
 * it, and a second interceptor records the outgoing URL and answers with an empty 200 without
 * going to the network.
 */
package com.obvenia.common.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test

class BaseUrlInterceptorTest {

    /** The URL the request leaves with, after the interceptor under test. */
    private fun sentUrl(interceptor: BaseUrlInterceptor): String {
        var sent = ""
        // The recording interceptor comes after the one under test, so it sees the rewritten
        // request, and returning a built response ends the chain.
        val client = OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(Interceptor { chain ->
            sent = chain.request().url.toString()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }).build()
        // close releases the response.
        client.newCall(Request.Builder().url("http://app.example/api/v2/cinema/nearby?page=1").build()).execute().close()
        return sent
    }

    @Test
    fun aChangedBaseUrlTakesSchemeHostPortAndPathAheadOfTheRequestPath() {
        assertEquals("https://other.example:8443/api/v2/cinema/nearby?page=1", sentUrl(BaseUrlInterceptor(true, "https://other.example:8443/")))
        // A base path such as /app/ is kept ahead of the request's own path and query.
        assertEquals("https://other.example/app/api/v2/cinema/nearby?page=1", sentUrl(BaseUrlInterceptor(true, "https://other.example/app/")))
    }

    @Test
    fun anUnchangedOrUnreadableBaseUrlLeavesTheRequestAlone() {
        assertEquals("http://app.example/api/v2/cinema/nearby?page=1", sentUrl(BaseUrlInterceptor(false, "https://other.example/")))
        // With the flag false, or a base url that doesn't parse, the request keeps its original
        // URL.
        assertEquals("http://app.example/api/v2/cinema/nearby?page=1", sentUrl(BaseUrlInterceptor(true, "not a url")))
    }
}

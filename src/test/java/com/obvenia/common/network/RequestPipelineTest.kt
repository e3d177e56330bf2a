/*
 * Robolectric tests of requests through the app's network stack to the local server: success, an
 * expired login, an unreachable host, retries and an HTTP 404. Some tests change the
 * obvenia.base_url system property to reach a dead port or a missing path. The @After hook sets it
 * back to the address that LocalServer.start returns.
 */
package com.obvenia.common.network

import com.google.gson.Gson
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.network.repository.HomeRepository
import com.obvenia.common.network.repository.ProfileRepository
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.LocalServer
import testutil.await

@RunWith(RobolectricTestRunner::class)
class RequestPipelineTest {

    @After
    fun pointBackAtServer() {
        System.setProperty("obvenia.base_url", LocalServer.start())
    }

    private fun nearby(keywords: String = "") = HomeRepository.getNearCinema(hashMapOf(
        "version" to "1.3", "city" to "北京", "center" to "116.405285,39.904989", "city_id" to "110000",
        "limit" to "10", "page" to "1", "radius" to "50000", "keywords" to keywords
    )).await()!!

    @Test
    fun successReachesTheCaller() {
        val model = nearby()
        assertNotNull(model.cinemaEntry)
        assertEquals(1, model.cinemaEntry!!.code)
    }

    @Test
    fun loginExpiredClearsTheStoredUser() {
        // The stored user carries an expired token. The call is expected to clear both the user
        // and the stored insureCinema.
        SpHelper.userModel = Gson().fromJson("""{"code":1,"data":{"auth_token":"expired"}}""", AccountWrapper::class.java)
        SpHelper.insureCinema = "1"
        val unread = ProfileRepository.getUnreadNotice().await()
        // The caller gets null instead of a model.
        assertNull(unread)
        assertNull(SpHelper.userModel)
        assertEquals("", SpHelper.insureCinema)
    }

    @Test
    fun unreachableServerIsANetworkError() {
        // Nothing listens on port 1, so the connection fails.
        System.setProperty("obvenia.base_url", "http://localhost:1/")
        val model = nearby()
        assertNull(model.cinemaEntry)
        assertEquals("网络连接异常", model.msg)
    }

    @Test
    fun everyFailedRequestIsRetriedOnItsOwn() {
        var sent = 0
        // RetryInterceptor(1) is an application interceptor, and the network interceptor counts
        // every attempt that reaches the wire.
        val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor(1))
            .addNetworkInterceptor(Interceptor { sent++; it.proceed(it.request()) }).build()
        repeat(2) { client.newCall(Request.Builder().url(LocalServer.start() + "missing").build()).execute().use { assertEquals(404, it.code) } }
        // Two calls, each answered with 404 and retried once, make four attempts. A retry budget
        // shared across calls would give fewer.
        assertEquals(4, sent)
    }

    @Test
    fun httpNotFoundIsAServerError() {
        // A base url under a missing path makes every request answer 404.
        System.setProperty("obvenia.base_url", LocalServer.start() + "missing/")
        val model = nearby()
        assertEquals(0, model.state)
        assertEquals("Server Error...", model.msg)
    }
}

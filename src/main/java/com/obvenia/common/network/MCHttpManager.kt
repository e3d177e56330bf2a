/*
 * Builds Retrofit service proxies over one shared OkHttp configuration and runs their RxJava
 * calls, reporting results to a ListCallback on the main thread. Each create copies the shared
 * builder, adds header and base-URL interceptors, and replaces mRetrofit before asking it for the
 * service. request subscribes on the IO scheduler, checks BaseResponse codes for login failure and
 * error, and maps thrown exceptions to a code and a message.
 */
package com.obvenia.common.network

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonParseException
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.utils.MCUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.TimeUnit

/**
 * @desc http请求封装
 */
object MCHttpManager {

    private const val DEFAULT_TIME_OUT = 10L
    private const val DEFAULT_READ_TIME_OUT = 10L

    private lateinit var mRetrofit: Retrofit

    /**
     * The disk cache is 10 * 1024 * 1024 = 10485760 bytes in the app cache directory, shared by
     * every client built from okHttpClient.
     */
    private val cache = Cache(Utils.getApp().cacheDir, 10 * 1024 * 1024L)
    /**
     * Application interceptors run in the order they are added. RetryInterceptor is outermost,
     * then ReadCacheInterceptor, the logger from init, and the per-client CommonInterceptor and
     * BaseUrlInterceptor, so each retry passes through all of them again. CacheInterceptor is a
     * network interceptor, so it sees only responses that really come from the network.
     */
    private val okHttpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        .addNetworkInterceptor(CacheInterceptor())
        .addInterceptor(RetryInterceptor(3))
        .addInterceptor(ReadCacheInterceptor())
        .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
        .readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS)
        .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
        .cache(cache)

    /**
     * Runs after the property initializers above. Its logger discards every line, so the BODY
     * level produces no output.
     */
    init {
        // 日志内容不输出
        val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
            }
        })
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        okHttpClient.addInterceptor(loggingInterceptor)
    }

    private fun setRetrofit(isChangeUrl: Boolean = false, newBaseUrl: String) {
        val commonInterceptor = CommonInterceptor.Builder()
            .defaultHeader()
            .build()
        // 每次基于公共配置新建客户端配置
        val clientBuilder = okHttpClient.build().newBuilder()
        clientBuilder.addInterceptor(commonInterceptor)
        clientBuilder.addInterceptor(BaseUrlInterceptor(isChangeUrl, newBaseUrl))

        with(Retrofit.Builder()){
            addConverterFactory(GsonConverterFactory.create())
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            client(clientBuilder.build())
            baseUrl(ObveNiaConstants.BASE_URL)
            mRetrofit = build()
        }
    }
    /**
     * 创建RxRetrofit
     */
    fun <T> create(
        clazz: Class<T>,
        isChangeUrl: Boolean = false,
        newBaseUrl: String = ObveNiaConstants.BASE_URL
    ): T {
        // mRetrofit is reassigned on every call, and the returned service keeps this call's
        // client, including the header values read now.
        setRetrofit(isChangeUrl, newBaseUrl)
        return mRetrofit.create(clazz)
    }

    /**
     * 发送请求
     */
    fun <T> request(observable: Observable<T>, callback: ListCallback<T>) {
        observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> {
                override fun onNext(t: T) {
                    if (t is BaseResponse) {
                        // Login failure is checked before general success, so the stored user and
                        // related session values are cleared before the error is reported.
                        if (MCUtils.isLoginFail(t.code)) {
                            SpHelper.userModel = null
                            SpHelper.insureCinema = ""
                            SpHelper.hallTimeEntry = null
                            SpHelper.appointHallId = null
                            callback.onError(t.code, t.msg)
                            return
                        }
                        if (!MCUtils.isSuccess(t.code)) {
                            callback.onError(t.code, t.msg)
                            return
                        }
                    }
                    callback.onResponse(t)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                    when {
                        e is IllegalStateException -> {
                            e.printStackTrace()
                            LogUtils.e("网络数据异常: ${Unit}")
                            callback.onError(1, e.toString())
                        }
                        e is ConnectException || e is SocketTimeoutException || e is UnknownHostException -> {
                            callback.onError(1, "网络连接异常")
                        }
                        e is JsonParseException || e is JSONException || e is ParseException -> {
                            callback.onError(1, "数据解析异常")
                        }
                        e is IllegalArgumentException -> callback.onError(1, "参数错误")
                        // Non-2xx replies arrive here after RetryInterceptor's tries. A 500 is
                        // sent 4 times (1 + 3 retries) and then maps to code 1, while a 404 maps
                        // to code 0.
                        e is HttpException -> {
                            if (e.code() == 404) {
                                callback.onError(0, "Server Error...")
                            } else {
                                callback.onError(1, e.message.toString())
                            }
                        }
                        else -> callback.onError(1, e.message.toString())
                    }
                }

                override fun onComplete() {

                }

            })
    }
}

/*
 * Runs a one-second RxJava countdown on a TextView, writing each remaining value as text or
 * passing it to an optional observer, and restores the view when the countdown ends. setTotal and
 * setTimeFormat are builder-style calls that must come before startCountDown, because countDown
 * reads num when it builds the stream. The shared CompositeDisposable holds every run that has
 * been started, and dispose or disposeCount ends them. On completion the code clears wait,
 * re-enables the view and notifies CountDownInterface.
 */
package com.obvenia.common.utils

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import org.reactivestreams.Subscription
import java.util.concurrent.TimeUnit

/**
 * @des 倒计时，可以有多种倒计时类型，继承[CountDownInterface]可观察result结果
 */
class CountDown(private var context: Context, private val countDownInterface: CountDownInterface? = null) {

    private var mSubscription: Subscription? = null
    private val disposables = CompositeDisposable()
    private var num = 59L

    /**
     * 总的计时
     */
    fun setTotal(num:Long =59L):CountDown{
        // Negative totals become 0, which makes take(0) complete at once.
        this.num = if(num < 0) 0 else num
        return this
    }

    /**
     * 剩余时间
     */
    private var downTime:Long= 0L

    /**
     * 剩余时间
     */
    fun getTime():Long = downTime

    /**
     * 获取是否正在倒计时
     */
    fun isWait():Boolean = wait

    /**
     * 是否正在倒计时
     */
    private var wait = false

    /**
     * 倒计时类型，用于样式刷新
     */
    private var timeFormat:CountDownFormat = CountDownFormat.Second
    /**
     * 设置倒计时类型
     */
    fun setTimeFormat(timeFormat: CountDownFormat= CountDownFormat.Second):CountDown{
        this.timeFormat = timeFormat
        return this
    }

    /**
     * 开始倒计时
     */
    fun startCountDown(view: TextView,observer: DisposableObserver<String>? = null,retryTip:String="" ):CompositeDisposable{
        // isWait reports true from here until onComplete or onError runs.
        wait = true
        disposables.add(countDown().doOnDispose { LogUtils.e("count down 解除订阅") }.subscribeWith(object : DisposableObserver<Long>() {
            override fun onNext(t: Long) {
                downTime = t
                // Only the Second format appends "s", so a value of 59 becomes "59s".
                var s = when(timeFormat){
                    CountDownFormat.Second -> "${t}s"
                    CountDownFormat.Minute -> DateUtil.getDateToString(t,"mm:ss")
                    CountDownFormat.Hour -> DateUtil.getDateToString(t,"HH mm:ss")
                }
                when(timeFormat){
                    CountDownFormat.Second -> {
                      // Only the Second format disables the view while the countdown runs, but
                      // onComplete re-enables it for every format.
                      view.isEnabled = false
                    }
                }
                // When an observer is supplied, it receives the text and the view's text is left
                // unchanged.
                if(null!=observer){
                    observer.onNext(s)
                }else{
                    view.setText(s)
                }
            }

            override fun onComplete() {
                when(timeFormat){
                    CountDownFormat.Second -> {
                        // The retry text falls back to a string resource when retryTip is empty.
                        view.setText( if(retryTip.isEmpty()) context.resources.getString(R.string.common_get_again_bt) else retryTip)
                    }
                }
                view.isEnabled = true
                mSubscription?.cancel()
                wait = false
                countDownInterface?.isComplete()
                if(null!=observer){
                    observer.onComplete()
                }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                wait = false
                view.isEnabled = true
                if(null!=observer){
                    observer.onError(e)
                }
            }
        }))

        return disposables
    }

    /**
     * 解除订阅
     */
    fun disposeCount(disposables:CompositeDisposable){
        disposables.dispose()
    }
    /**
     * 解除订阅
     */
    fun dispose(){
        // A disposed CompositeDisposable also disposes anything added to it later, so a later
        // startCountDown on this instance will not tick.
        disposables.dispose()
    }

    /**
     * 内部实现
     */
    private fun countDown():Observable<Long>{
        // With num 59, the stream emits at 0s through 58s the values 59 down to 1, so 0 is never
        // shown. The values are delivered on the main thread.
        return Observable.interval(0,1L,TimeUnit.SECONDS)
                .take( num)
                .map{ aLong ->
                    num - aLong
                }
                .observeOn(AndroidSchedulers.mainThread())
    }


    enum class CountDownFormat {
       Second,Minute,Hour
    }
}

/*
 * Pushes each value passed to subscribe to an ObserverInterface callback through RxJava. The
 * constructor builds one deferred Observable and one Observer. subscribe stores the value in a
 * field and then subscribes the Observer again, so the deferred source reads the stored value at
 * that moment and hands it to changData.
 */
package com.obvenia.common.subscriber

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.Callable

/**
 * @des 一个简单Observable帮助类
 */
class MCSubscriberHelper<E> {

    private var e: E? = null
    private var observable: Observable<E>? = null
    private var locationObserver: Observer<E>? = null
    private  var observerInterface : ObserverInterface? = null

    interface ObserverInterface {
        fun changData(data: Any?)
    }

    constructor(observerInterface: ObserverInterface?) {
        this.observerInterface = observerInterface
        createObservable()
        createObserver()
    }


    private fun createObservable() {
        // Defer makes just(e) run at each subscription, so it picks up the value set by subscribe
        // rather than the null held at construction.
        observable = Observable.defer(object : Callable<Observable<E>> {
            override fun call(): Observable<E> {
                return Observable.just(e)
            }

        })
    }


    private fun createObserver() {
        locationObserver = object : Observer<E> {
            override fun onNext(value: E) {
                    observerInterface?.changData(value)
            }

            override fun onComplete() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onSubscribe(d: Disposable) {

            }

        }

    }

    fun subscribe(e: E) {
        // This must be assigned before subscribing, because the deferred source reads this field
        // when the subscription happens.
        this.e = e
        if (null != locationObserver && null != observable) {
            observable!!.subscribe(locationObserver!!)
        }
    }

}

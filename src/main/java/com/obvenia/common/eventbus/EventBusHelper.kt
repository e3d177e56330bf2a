/*
 * Thin wrapper over the default greenrobot EventBus for subscribing subscribers and posting
 * MCEvent objects.
 */
package com.obvenia.common.eventbus

import org.greenrobot.eventbus.EventBus

object EventBusHelper {

    fun register(subscriber: Any) {
        // The check makes repeated register calls harmless, instead of EventBus throwing for an
        // already-registered subscriber.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unRegister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    fun sendEvent(event: MCEvent<*>) {
        EventBus.getDefault().post(event)
    }
}

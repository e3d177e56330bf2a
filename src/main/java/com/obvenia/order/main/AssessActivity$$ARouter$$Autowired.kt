/*
 * Generated-style injector that fills AssessActivity.order_id from the "order_id" intent extra
 * when navigation passes one.
 */
package com.obvenia.order.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Injects route parameters into [AssessActivity].
 */
class `AssessActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as AssessActivity
        // A missing extra gives null, so the current value stays; by default that is the empty
        // string.
        activity.order_id = activity.intent.getStringExtra("order_id") ?: activity.order_id
    }

}

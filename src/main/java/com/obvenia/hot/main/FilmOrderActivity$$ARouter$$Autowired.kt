/*
 * Fills the activity's order id from its launching intent: inject looks up a serialization service
 * through the router, casts the target and copies the "orderId" extra.
 */
package com.obvenia.hot.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FilmOrderActivity$$ARouter$$Autowired` : ISyringe {
    //声明Service

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        //获取Service实例
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = `object` as FilmOrderActivity
        // When the extra is absent the field keeps its current value, which starts as an empty
        // string.
        activity.orderId = activity.intent.getStringExtra("orderId") ?: activity.orderId
    }
}

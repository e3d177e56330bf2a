/*
 * ARouter's injector copies the orderId extra into FilmOrderPayActivity and uses an empty string
 * when the extra is missing.
 */
package com.obvenia.hot.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter finds this class by the activity's class name plus the $$ARouter$$Autowired suffix.
 */
class `FilmOrderPayActivity$$ARouter$$Autowired` :ISyringe{

    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        // A target that is not a FilmOrderPayActivity throws ClassCastException here.
        var activity = target as FilmOrderPayActivity


        // Field orderId
        activity.orderId = activity.intent.getStringExtra("orderId")?:""

    }
}

/*
 * ARouter calls inject on a newly started SearchActivity to fill its source2 field from the intent
 * extras.
 */
package com.obvenia.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SearchActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any target that is not a SearchActivity throws ClassCastException at this cast.
        val activity = target as SearchActivity
        // Overwrites the "" default; getStringExtra gives null when the extra is absent.
        activity.source2 = activity.intent.getStringExtra("source2")
    }
}

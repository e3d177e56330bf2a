package com.obvenia.mrequestcabin

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Waring: Generated code, do not edit please. Create by ARouter.
@Suppress("ALL")
class `MRCabinCodeActivity$$ARouter$$Autowired`: ISyringe{
    private var serializationService:SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as MRCabinCodeActivity
        target.code = target.intent.getStringExtra("code")
        target.orderIds = target.intent.getStringExtra("orderIds")
    }
}

package com.obvenia.controller.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Copies the intent extras into the activity's fields; ARouter finds this class by its name
class `AirConditionerActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  /**
   * Casting fails if the target is not this activity.
   */
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as AirConditionerActivity
    // The extra keys must match the names the caller put in the intent.
    substitute.deviceData = substitute.intent.getStringExtra("deviceData") ?: substitute.deviceData
    substitute.hallId = substitute.intent.getStringExtra("hallId") ?: substitute.hallId
    substitute.tradeId = substitute.intent.getStringExtra("tradeId") ?: substitute.tradeId
  }
}

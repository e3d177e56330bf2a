/*
 * Copies the deviceData, hallId and tradeId extras from the launching intent into the matching
 * fields of an AirConditionerActivity when inject is called.
 */
package com.obvenia.controller.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Copies the intent extras into the activity's fields; ARouter finds this class by its name
class `AirConditionerActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val activity = target as AirConditionerActivity
    // The elvis fallback keeps the field's current value when the extra is absent, so a missing
    // extra never sets a field to null.
    activity.deviceData = activity.intent.getStringExtra("deviceData") ?: activity.deviceData
    activity.hallId = activity.intent.getStringExtra("hallId") ?: activity.hallId
    activity.tradeId = activity.intent.getStringExtra("tradeId") ?: activity.tradeId
  }
}

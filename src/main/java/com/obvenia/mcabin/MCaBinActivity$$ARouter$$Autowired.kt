package com.obvenia.mcabin

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the filmId, source1, source2, source3 and alias intent extras into the activity's fields
 * of the same names; an absent source or alias keeps the field's default.
 */
class `MCaBinActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
      this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
			(target 
 as MCaBinActivity).filmId = target.intent.getStringExtra("filmId")
			target.source1 = target.intent.getStringExtra("source1") ?: target.source1
			target.source2 = target.intent.getStringExtra("source2") ?: target.source2
			target.source3 = target.intent.getStringExtra("source3") ?: target.source3
			target.alias = target.intent.getStringExtra("alias") ?: target.alias
    }
}

/*
 * Copies the "source" intent extra into CityListActivity's source field on injection; if the extra
 * is absent, the field keeps its current value, which defaults to "cabin".
 */
package com.obvenia.mcabin

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CityListActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
      this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
			(target 
 as CityListActivity).source = target.intent.getStringExtra("source") ?: target.source
    }
}

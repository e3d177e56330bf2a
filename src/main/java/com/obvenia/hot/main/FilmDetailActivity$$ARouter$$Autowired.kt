package com.obvenia.hot.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FilmDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // Only a FilmDetailActivity target is accepted; any other type throws ClassCastException.
        val substitute = target as FilmDetailActivity
        // The extra key "film_id" differs from the field name, while the other keys match. Missing
        // extras yield null.
        substitute.filmId = substitute.intent.getStringExtra("film_id")
        substitute.dataType = substitute.intent.getStringExtra("dataType")
        substitute.source1 = substitute.intent.getStringExtra("source1")
        substitute.source2 = substitute.intent.getStringExtra("source2")
        substitute.source3 = substitute.intent.getStringExtra("source3")
        substitute.alias = substitute.intent.getStringExtra("alias")
    }
}

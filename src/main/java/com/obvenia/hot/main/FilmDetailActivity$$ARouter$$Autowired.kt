/*
 * Copies launch extras from the intent into FilmDetailActivity's public fields when ARouter
 * injects it. The target is cast to FilmDetailActivity, so any other target throws
 * ClassCastException. An extra missing from the intent sets its field to null, replacing the
 * field's empty-string default.
 */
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
        val activity = target as FilmDetailActivity
        // Only this extra's key, film_id, differs from its field name, matching its @Autowired
        // name.
        activity.filmId = activity.intent.getStringExtra("film_id")
        activity.dataType = activity.intent.getStringExtra("dataType")
        activity.source1 = activity.intent.getStringExtra("source1")
        activity.source2 = activity.intent.getStringExtra("source2")
        activity.source3 = activity.intent.getStringExtra("source3")
        activity.alias = activity.intent.getStringExtra("alias")
    }
}

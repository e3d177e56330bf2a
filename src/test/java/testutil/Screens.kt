package testutil

import android.app.Activity
import android.content.Intent
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Opens activities and destroys them after the test, so their screens leave the EventBus (it outlives a test). */
class Screens : ExternalResource() {
    private val opened = ArrayList<ActivityController<*>>()

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

    override fun after() {
        opened.reversed().forEach { runCatching { it.pause().stop() }; runCatching { it.destroy() } }
    }
}

/*
 * Walks the app's start chain by repeatedly building whichever activity the previous one started,
 * beginning with the launcher Intent. At each step it waits for timed work and the main looper,
 * and on GuideActivity it also accepts the consent dialog. It then saves a PNG of the window,
 * skips the guide, and takes the next started Intent. The loop ends when MainActivity is reached
 * and nothing further was started.
 */
package com.obvenia.host

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import testutil.waitUntil
import java.io.File

/**
 * The start (not a test: `mvn test -Dtest=AppStart`): the Application starts the local server, then
 * the manifest's launcher activity runs as on a first launch, the user agreeing and skipping the
 * guide, and each screen it reaches is saved under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        // Every permission the manifest requests is granted up front, so no screen stops at a
        // runtime permission prompt.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // The real sleep lets time-based work on other threads advance; idling the main looper
            // then runs whatever they posted.
            Thread.sleep(1500)
            ShadowLooper.idleMainLooper()
            if (activity is GuideActivity) {
                activity.supportFragmentManager.findFragmentByTag("access_private")!!.requireView().findViewById<View>(R.id.confirm).performClick()
                ShadowLooper.idleMainLooper()
            }
            save(activity, type.simpleName)
            if (activity is GuideActivity) activity.findViewById<View>(R.id.dumpToActivity).performClick()
            // Either the chain has reached MainActivity, or the current screen has started another
            // one to follow.
            waitUntil { activity is MainActivity || shadowOf(app).peekNextStartedActivity() != null }
            intent = shadowOf(app).nextStartedActivity
        }
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    private fun save(activity: Activity, name: String) {
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size from the @Config qualifiers: 360x640 dp
        // at xhdpi, twice the density, gives 720x1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument of 100 has no effect.
        File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: target/screens/$name.png")
    }
}

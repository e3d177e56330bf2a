package com.obvenia.common.base

import android.graphics.Bitmap
import android.provider.Settings
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import stubserver.LocalServer

/**
 * Robolectric runs this instead of BaseApplication (its Test<Name> rule): the whole BaseApplication
 * start-up, on a host that lacks two things. Bugly's crash handler would end the JVM on any
 * background exception, so the previous handler is put back; Fresco's native code doesn't load, so
 * it starts again on Java memory. The local server is started first, so the app talks to it.
 */
class TestBaseApplication : BaseApplication() {
    override fun onCreate() {
        LocalServer.start()
        // a device always has one; the host leaves it unset
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        Fresco.shutDown()
        val config = ImagePipelineConfig.newBuilder(this)
            .setDownsampleEnabled(true)
            .setResizeAndRotateEnabledForNetwork(true)
            .setBitmapsConfig(Bitmap.Config.RGB_565)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .build()
        Fresco.initialize(this, config, null, false)
    }
}

package com.obvenia.common.base

import android.graphics.Bitmap
import android.provider.Settings
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import stubserver.LocalServer
import java.io.File

/**
 * Robolectric runs this instead of BaseApplication (its Test<Name> rule): the whole BaseApplication
 * start-up, on a host that lacks a few things a device has. The local server is started first, so
 * the app talks to it.
 */
class TestBaseApplication : BaseApplication() {
    override fun onCreate() {
        LocalServer.start()
        // a device always has one; the host leaves it unset
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        handRoutesToARouter()
        // utilcode keeps the Application and its preferences in statics, which outlive a test;
        // its own start-up (a content provider on a device) hands it this one
        Utils.init(this)
        (SPUtils::class.java.getDeclaredField("SP_UTILS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Bugly's crash handler would end the JVM on any background exception
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // Fresco's native code doesn't load here: start it again on Java memory
        Fresco.shutDown()
        val config = ImagePipelineConfig.newBuilder(this)
            .setDownsampleEnabled(true)
            .setResizeAndRotateEnabledForNetwork(true)
            .setBitmapsConfig(Bitmap.Config.RGB_565)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .build()
        Fresco.initialize(this, config, null, false)
    }

    /**
     * ARouter lists its route classes from the app's dex files, which this host doesn't have: it is
     * given the list its scan would keep (read from the class path), and starts anew for this
     * Application (its state is static and outlives a test).
     */
    private fun handRoutesToARouter() {
        LogisticsCenter.suspend()
        for (c in arrayOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter"))) {
            c.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        }
        val pkg = "com.alibaba.android.arouter.routes"
        val routes = classLoader.getResources(pkg.replace('.', '/')).toList()
            .flatMap { File(it.toURI()).list()!!.map { name -> pkg + "." + name.removeSuffix(".class") } }
        val info = packageManager.getPackageInfo(packageName, 0)
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", routes.toSet())
            .putString("LAST_VERSION_NAME", info.versionName)
            .putInt("LAST_VERSION_CODE", info.versionCode)
            .apply()
    }
}

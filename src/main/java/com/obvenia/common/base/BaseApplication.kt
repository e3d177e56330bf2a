/*
 * Sets up process-wide libraries once per process: onCreate starts routing, Umeng sharing and
 * statistics, the LitePal database, Fresco, Bugly, JPush and the default pull-to-refresh header,
 * each through a private helper. attachBaseContext runs before onCreate and installs MultiDex
 * first. The class is open, so an app module can extend it and add its own startup steps after
 * calling super.
 */
package com.obvenia.common.base

import android.content.Context
import android.graphics.Bitmap
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.util.ByteConstants
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.R
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import org.litepal.LitePal

open class BaseApplication : MultiDexApplication() {
    /**
     * 整个应用Application
     */
    override fun onCreate() {
        super.onCreate()
        // ARouter
        ARouter.init(this)
        // Umeng
        initUmeng()
        // LitePal 数据库
        initLitePal()
        // Fresco 图片缓存
        initFresco()
        // Bugly
        initBugly()
        // JPush
        initJPush()
        // 刷新样式
        initRefreshLayout()
    }

    private fun initRefreshLayout() {
        // The creator is registered globally, so refresh layouts created later get this header
        // unless they set their own. It also stops content from moving along with the header, and
        // tints the header tomato.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            layout.setEnableHeaderTranslationContent(false)
            MaterialHeader(context).setColorSchemeResources(R.color.tomato)
        }
    }

    private fun initBugly() {
        // 初始化腾讯Bugly异常捕获
        Bugly.init(applicationContext, ObveNiaConstants.BUGLY_KEY, false)
        // Both Bugly calls pass the same key, with debug output turned off.
        CrashReport.initCrashReport(applicationContext, ObveNiaConstants.BUGLY_KEY, false)
    }

    private fun initLitePal() {
        // 初始化Litepal
        LitePal.initialize(this)
    }

    private fun initUmeng() {
        // 友盟统计
        val shareConfig = UMShareConfig()
        // With this set, fetching user info from a platform also asks for authorization.
        shareConfig.isNeedAuthOnGetUserInfo = true
        UMShareAPI.get(this).setShareConfig(shareConfig)
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(this, "", "", UMConfigure.DEVICE_TYPE_PHONE, "")
        // 微信
        PlatformConfig.setWeixin(ObveNiaConstants.WX_APPID, ObveNiaConstants.WX_APPSECURE)
        // QQ
        PlatformConfig.setQQZone(ObveNiaConstants.QQ_APPID, ObveNiaConstants.QQ_APPSECURE)
        //新浪微博
        PlatformConfig.setSinaWeibo(
            ObveNiaConstants.WB_APPID,
            ObveNiaConstants.WB_APPSECURE,
            "https://api.weibo.com/oauth2/default.html"
        )
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs before onCreate, so classes in secondary dex files can be loaded before any of
        // the initialisation code touches them.
        MultiDex.install(this)
    }

    private fun initFresco() {
        // configure disk cache
        val diskCacheConfig = DiskCacheConfig.newBuilder(this)
            .setMaxCacheSize(80 * ByteConstants.MB.toLong()) // 80M
            .setMaxCacheSizeOnLowDiskSpace(100 * ByteConstants.MB.toLong()) // 100M
            .setMaxCacheSizeOnVeryLowDiskSpace(50 * ByteConstants.MB.toLong()) // 50M
            .setBaseDirectoryName("movie_cabin")
            .setBaseDirectoryPathSupplier { applicationContext.cacheDir }
            .build()
        // configure pipeline
        val imagePipelineConfig = ImagePipelineConfig.newBuilder(this)
            .setMainDiskCacheConfig(diskCacheConfig)
            .setDownsampleEnabled(true)
            .setResizeAndRotateEnabledForNetwork(true)
            .setBitmapsConfig(Bitmap.Config.RGB_565)
            .build()
        Fresco.initialize(this, imagePipelineConfig)
    }

    private fun initJPush() {
        //JPush
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        // Only the latest notification is kept in the tray, and each new one replaces the previous
        // one.
        JPushInterface.setLatestNotificationNumber(this, 1)
    }
}

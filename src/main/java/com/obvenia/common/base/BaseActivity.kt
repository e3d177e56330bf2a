/*
 * Base for swipe-back activities: onCreate runs a fixed setup sequence, then hands over to the
 * subclass through getLayoutId, getLoadingView and initView. Class annotations switch on optional
 * behaviour: ARouterAnnotation injects routed fields, EventBusAnnotation registers for events, and
 * ActivityAddAnnotation adds the activity to MCActivityManager. The order matters: the content
 * view is set before getLoadingView is called, so a subclass can look up the loading view there.
 * Router injection happens before initView, so UI setup can read injected fields.
 */
package com.obvenia.common.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.obvenia.common.R
import com.obvenia.common.constant.RefreshConstants
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.manager.ActivityAddAnnotation
import com.obvenia.common.manager.MCActivityManager
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.view.loading.MCLoadStateView
import me.imid.swipebacklayout.lib.app.SwipeBackActivity

abstract class BaseActivity : SwipeBackActivity() {
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //重置刷新样式
        RefreshConstants.default()
        mContext = this
        // 竖屏
        try {
            // Any exception from requesting a fixed orientation is ignored, so creation still
            // continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {

        }
        // xml视图
        setContentView(getLayoutId())
        // 设置状态栏颜色
        setBarColor(R.color.white)
        // 浅色状态栏
        BarUtils.setStatusBarLightMode(this, true)
        // 设置动画
        isStartAnime(getLoadingView())
        // 注入Router
        if (javaClass.isAnnotationPresent(ARouterAnnotation::class.java)) {
            ARouter.getInstance().inject(this)
        }
        // 初始化UI
        initView()
        // 初始化EventBus
        if (javaClass.isAnnotationPresent(EventBusAnnotation::class.java)) {
            EventBusHelper.register(this)
        }
        // Activity控制
        if (javaClass.isAnnotationPresent(ActivityAddAnnotation::class.java)) {
            LogUtils.e(this)
            MCActivityManager.addActivity(this)
        }
    }

    /**
     * 无网络时显示错误状态
     */
    private fun isStartAnime(loadingView: MCLoadStateView?) {
        // The view is changed only when it exists and the device is offline. With a connection,
        // the loading view keeps whatever visibility its layout gives it.
        if (loadingView != null) {
            if (!NetworkUtils.isConnected()) {
                loadingView.visibility = View.VISIBLE
                loadingView.error(1)
            }
        }
    }

    /**
     * 设置状态栏颜色
     */
    fun setBarColor(colorRes: Int) {
        // colorRes is a color resource id, not a color value.
        BarUtils.setStatusBarColor(this, resources.getColor(colorRes))
    }

    /**
     * 获取布局ID
     */
    abstract fun getLayoutId(): Int

    /**
     * 获取加载View,若无,则设置为null
     */
    abstract fun getLoadingView(): MCLoadStateView?

    /**
     * 初始化View
     */
    abstract fun initView()

    /**
     * 销毁界面
     */
    override fun onDestroy() {
        super.onDestroy()
        // This uses the same annotation check as registration in onCreate, so registering and
        // unregistering stay paired for each class.
        if (javaClass.isAnnotationPresent(EventBusAnnotation::class.java)) {
            EventBusHelper.unRegister(this)
        }
    }
}

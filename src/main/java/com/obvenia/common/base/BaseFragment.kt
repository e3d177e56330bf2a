/*
 * Base for fragments: onCreateView inflates getLayoutId without attaching it and passes the root
 * to the subclass's initView, whose return value becomes the fragment's view. onViewCreated then
 * resets the refresh style, applies annotation-driven EventBus registration and router injection,
 * and shows the loading view when offline. It calls initViewGrated last, after injection. EventBus
 * registration is undone in onDestroy, not onDestroyView.
 */
package com.obvenia.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.obvenia.common.constant.RefreshConstants
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.view.loading.MCLoadStateView

abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the fragment is not attached to an activity when its view is created.
        mContext = activity!!
        val view = inflater.inflate(getLayoutId(), container, false)
        // The layout's root must be a ViewGroup, otherwise this cast throws a ClassCastException.
        return initView(view as ViewGroup)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //重置刷新样式
        RefreshConstants.default()
        // 初始化EventBus
        if (javaClass.isAnnotationPresent(EventBusAnnotation::class.java)) {
            EventBusHelper.register(this)
        }
        // 注入Router
        if (javaClass.isAnnotationPresent(ARouterAnnotation::class.java)) {
            ARouter.getInstance().inject(this)
        }
        // 设置旋转动画
        isStartAnime(getLoadingView(view))
        // 初始化UI
        initViewGrated(view)
    }

    /**
     * 开启旋转动画
     */
    private fun isStartAnime(loadingView: MCLoadStateView?) {
        if (loadingView != null) {
            // Unlike BaseActivity, this acts only when offline and the view is currently GONE, so
            // a loading view that is already visible is left alone. It starts the animation
            // instead of showing an error.
            if (!NetworkUtils.isConnected() && loadingView.visibility == View.GONE) {
                loadingView.visibility = View.VISIBLE
                loadingView.startAnimation()
            }
        }
    }

    /**
     * 获取布局
     */
    abstract fun getLayoutId(): Int

    /**
     * 获取加载View,若无,则设置为null
     */
    abstract fun getLoadingView(view: View): MCLoadStateView?

    /**
     * 创建视图
     */
    abstract fun initView(container: ViewGroup): View

    /**
     * 创建逻辑
     */
    abstract fun initViewGrated(view: View)

    override fun onDestroy() {
        super.onDestroy()
        if (javaClass.isAnnotationPresent(EventBusAnnotation::class.java)) {
            EventBusHelper.unRegister(this)
        }
    }
}

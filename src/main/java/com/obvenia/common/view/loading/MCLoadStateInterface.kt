package com.obvenia.common.view.loading

/**
 * error takes one of MCLoadStateView's STATE_ constants, and there any other value is treated as
 * empty data.
 */
interface MCLoadStateInterface {

    /**
     * 正在加载
     * 设置正在加载状态，当网络访问时，视图进入等待状态，显示loading效果
     */
    fun loading()
    /**
     * 异常
     * 设置空数据或者网络错误状态，出现页面加载异常、出错、或者空数据的异常事由时，视图显示错误或者空提示
     * @param state 状态码，[MCLoadStateView.STATE_DATA_NULL]、[MCLoadStateView.STATE_NET_ERROR]、[MCLoadStateView.STATE_DATA_NOT_LOGIN]
     * @param tips 提示，默认：null
     */
    fun error(state: Int, tips: String? = null)
    /**
     * 完成
     * 设置加载完成状态，当加载完成后，视图切换为数据显示状态，并隐藏所有辅助视图
     */
    fun complete()

}

// Stand-in for OnRefreshLoadMoreListener (SmartRefreshLayout 1.x): both 1.x callbacks in one
// listener, accepted by the 2.x setOnRefreshLoadMoreListener.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener,
        com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener {
}

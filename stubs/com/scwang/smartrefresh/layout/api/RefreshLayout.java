// Stand-in for RefreshLayout (SmartRefreshLayout 1.x, com.scwang.smartrefresh.layout.api): the
// served 2.x RefreshLayout under its 1.x name; the 1.x SmartRefreshLayout implements it and the
// 1.x listeners receive it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}

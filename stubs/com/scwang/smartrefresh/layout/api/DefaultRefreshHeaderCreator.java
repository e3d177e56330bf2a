// Stand-in for DefaultRefreshHeaderCreator (SmartRefreshLayout 1.x): builds the header of every
// layout that declares none; SmartRefreshLayout.setDefaultRefreshHeaderCreator hands it to 2.x.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;

public interface DefaultRefreshHeaderCreator {
    @NonNull
    RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout);
}

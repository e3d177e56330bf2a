// Stand-in for ClassicsFooter (SmartRefreshLayout 1.x): the served 2.x ClassicsFooter whose texts
// come from the 1.x static fields, read each time the footer changes state, so an assignment
// applies to every footer in the process.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {
    public static String REFRESH_FOOTER_PULLING;
    public static String REFRESH_FOOTER_RELEASE;
    public static String REFRESH_FOOTER_NOTHING;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTexts();
    }

    private void applyTexts() {
        if (REFRESH_FOOTER_PULLING != null) mTextPulling = REFRESH_FOOTER_PULLING;
        if (REFRESH_FOOTER_RELEASE != null) mTextRelease = REFRESH_FOOTER_RELEASE;
        if (REFRESH_FOOTER_NOTHING != null) mTextNothing = REFRESH_FOOTER_NOTHING;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        applyTexts();
        return super.setNoMoreData(noMoreData);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        applyTexts();
        super.onStateChanged(refreshLayout, oldState, newState);
    }
}

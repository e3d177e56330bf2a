// Stand-in for IHeaderView (TwinklingRefreshLayout, com.lcodecore.tkrefreshlayout): the header a
// TwinklingRefreshLayout shows above its content while it is pulled down.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** fraction is the pulled distance over the header height: 1 or more means a release refreshes. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void reset();
}

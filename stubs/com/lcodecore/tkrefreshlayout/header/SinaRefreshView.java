// Stand-in for SinaRefreshView (TwinklingRefreshLayout, com.lcodecore.tkrefreshlayout.header): a
// header with an arrow and a text that turn from "pull down" to "release" once pulled far enough.
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

public class SinaRefreshView extends LinearLayout implements IHeaderView {
    private static final String PULL_DOWN = "下拉刷新", RELEASE = "释放刷新";
    private final TextView arrow, text;

    public SinaRefreshView(Context context) {
        this(context, null);
    }

    public SinaRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinimumHeight(Math.round(60 * getResources().getDisplayMetrics().density));
        arrow = new TextView(context);
        text = new TextView(context);
        arrow.setText("↓");
        text.setText(PULL_DOWN);
        text.setPadding(Math.round(8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(arrow);
        addView(text);
    }

    public void setTextColor(int color) {
        arrow.setTextColor(color);
        text.setTextColor(color);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        arrow.setRotation(fraction >= 1 ? 180 : 0);
        text.setText(fraction >= 1 ? RELEASE : PULL_DOWN);
    }

    @Override
    public void reset() {
        arrow.setRotation(0);
        text.setText(PULL_DOWN);
    }
}

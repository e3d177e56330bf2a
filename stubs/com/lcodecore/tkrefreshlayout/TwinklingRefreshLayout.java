// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a frame around one content
// view that can be pulled down, when the content is scrolled to its top, to uncover the header
// view; on release the content springs back and the header resets.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final FrameLayout headContainer;
    private final int touchSlop;
    private final float headHeight, maxHeadHeight;
    private IHeaderView header;
    private float downY;
    private boolean dragging;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        headHeight = 80 * density;
        maxHeadHeight = 150 * density;
        headContainer = new FrameLayout(context);
        addView(headContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setHeaderView(IHeaderView headerView) {
        header = headerView;
        headContainer.removeAllViews();
        if (headerView != null) headContainer.addView(headerView.getView());
    }

    /** The last child: the header frame comes first, the view from the layout after it. */
    private View content() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                dragging = ev.getY() - downY > touchSlop && !content.canScrollVertically(-1);
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) dragging = ev.getY() - downY > touchSlop && !content.canScrollVertically(-1);
                if (dragging) {
                    float offset = Math.max(0, Math.min((ev.getY() - downY) / 2, maxHeadHeight));
                    content.setTranslationY(offset);
                    headContainer.setTranslationY(offset - headContainer.getHeight());
                    if (header != null) header.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                content.animate().translationY(0).setDuration(250).start();
                headContainer.animate().translationY(-headContainer.getHeight()).setDuration(250)
                        .withEndAction(() -> {
                            if (header != null) header.reset();
                        }).start();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = content();
        headContainer.setTranslationY((content == null ? 0 : content.getTranslationY()) - headContainer.getHeight());
    }
}

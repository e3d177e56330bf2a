// Stand-in for SwipeBackActivity (SwipeBackLayout, me.imid.swipebacklayout.lib.app): an
// AppCompatActivity whose window content can be dragged right from the left edge; let go past a
// third of the width (or flung), it slides out and the activity finishes.
package me.imid.swipebacklayout.lib.app;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Imitates the library's swipe-back activity with a left-edge drag and setSwipeBackEnable only.
 * The library's getSwipeBackLayout and scrollToFinishActivity, its other drag edges and its edge
 * shadow have no counterpart; a plain dark scrim takes the shadow's place.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private boolean swipeBackEnable = true;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SwipeBackLayout) return;
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeBackLayout layout = new SwipeBackLayout(this);
        layout.addView(content);
        decor.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class SwipeBackLayout extends FrameLayout {
        private final int edgeSize, touchSlop, minFlingVelocity;
        private VelocityTracker velocityTracker;
        private float downX, downY;
        private boolean fromEdge, dragging;

        SwipeBackLayout(Context context) {
            super(context);
            ViewConfiguration config = ViewConfiguration.get(context);
            edgeSize = Math.round(20 * getResources().getDisplayMetrics().density);
            touchSlop = config.getScaledTouchSlop();
            minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        }

        private View content() {
            return getChildAt(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!swipeBackEnable || getChildCount() == 0) return false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    fromEdge = downX < edgeSize;
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    dragging = startsDrag(ev);
                    return dragging;
                default:
                    return false;
            }
        }

        private boolean startsDrag(MotionEvent ev) {
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            return fromEdge && dx > touchSlop && dx > Math.abs(dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!swipeBackEnable || !fromEdge) return false;
            if (!dragging) {
                dragging = ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev);
                if (!dragging) return true;
            }
            if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content().setTranslationX(Math.max(0, ev.getX() - downX));
                    setBackgroundColor(scrim(content().getTranslationX()));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (content().getTranslationX() > getWidth() / 3f || velocityTracker.getXVelocity() > minFlingVelocity);
                    velocityTracker.recycle();
                    velocityTracker = null;
                    dragging = false;
                    settle(close);
                    return true;
                default:
                    return true;
            }
        }

        private void settle(boolean close) {
            content().animate().translationX(close ? getWidth() : 0).setDuration(200)
                    .setUpdateListener(animation -> setBackgroundColor(scrim(content().getTranslationX())))
                    .withEndAction(() -> {
                        if (close) {
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }).start();
        }

        /** Dark shade left behind the content, fading out as the content leaves. */
        private int scrim(float translation) {
            float visible = getWidth() == 0 ? 0 : 1f - translation / getWidth();
            return Math.round(0x99 * visible) << 24;
        }
    }
}

// Stand-in for BasePopupWindow (BasePopup 2.x, razerdp.basepopup): a full-window PopupWindow over
// the activity that dims the screen, places the subclass's content view by the popup gravity,
// plays its show and dismiss animations and closes on an outside touch or the back key.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Context context;
    private final FrameLayout container;
    private final View contentView;
    private final FramePopup window;
    private int popupGravity = Gravity.CENTER;
    private boolean allowDismissWhenTouchOutside = true;
    private boolean dismissing;

    public BasePopupWindow(Context context) {
        this.context = context;
        container = new FrameLayout(context);
        container.setBackgroundColor(0x8F000000);
        container.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && allowDismissWhenTouchOutside && !isOnContent(event)) {
                dismiss();
            }
            return true;
        });
        contentView = onCreateContentView();
        if (contentView.getLayoutParams() == null) {
            container.addView(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            container.addView(contentView);
        }
        window = new FramePopup(container);
    }

    /** The popup's content, usually from {@link #createPopupById(int)}. */
    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Whether the back key dismisses the popup. */
    public boolean onBackPressed() {
        return true;
    }

    /** Inflates a layout with the popup's frame as parent, so its root keeps its layout size. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, container, false);
    }

    /** Slides vertically by fractions of the content's own height. */
    public Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public int getPopupGravity() {
        return popupGravity;
    }

    public void setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
    }

    public void setAllowDismissWhenTouchOutside(boolean allow) {
        allowDismissWhenTouchOutside = allow;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void showPopupWindow() {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || window.isShowing()) return;
        View decor = activity.getWindow().getDecorView();
        if (decor.getWindowToken() == null) {
            decor.post(this::showPopupWindow);
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        lp.gravity = popupGravity;
        contentView.setLayoutParams(lp);
        dismissing = false;
        window.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        Animation show = onCreateShowAnimation();
        if (show != null) contentView.startAnimation(show);
    }

    public void dismiss() {
        if (!window.isShowing() || dismissing) return;
        Animation exit = onCreateDismissAnimation();
        if (exit == null) {
            window.close();
            return;
        }
        dismissing = true;
        contentView.startAnimation(exit);
        // closed by the clock, not by the animation's end, which needs the view to be drawn
        container.postDelayed(window::close, exit.computeDurationHint());
    }

    private boolean isOnContent(MotionEvent event) {
        Rect bounds = new Rect();
        contentView.getHitRect(bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The system dismisses a focusable popup on the back key: that goes through onBackPressed. */
    private class FramePopup extends PopupWindow {
        FramePopup(View view) {
            super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        @Override
        public void dismiss() {
            if (onBackPressed()) BasePopupWindow.this.dismiss();
        }

        void close() {
            dismissing = false;
            super.dismiss();
        }
    }
}

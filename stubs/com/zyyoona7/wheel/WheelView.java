// Stand-in for WheelView (com.zyyoona7.wheel): a vertical wheel that draws its items as text,
// scrolls and flings them by touch, snaps to the item under the centre and reports the selection.
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the library's wheel as flat text rows. Five rows, 16sp text and the grey colours are
 * fixed here, so the library's setters and XML attributes for visible count, text size, text
 * colours and curved drawing have nothing to act on in this stub.
 */
public class WheelView<T> extends View {
    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    public interface OnWheelChangedListener {
        void onWheelScroll(int scrollOffsetY);

        void onWheelItemChanged(int oldPosition, int newPosition);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private static final int VISIBLE_ITEMS = 5;
    private static final int STATE_IDLE = 0, STATE_DRAGGING = 1, STATE_SCROLLING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity, maxFlingVelocity;
    private final int itemHeight;
    private VelocityTracker velocityTracker;
    private List<T> data = new ArrayList<>();
    private Typeface typeface = Typeface.DEFAULT;
    private boolean showDivider;
    private float dividerHeight = 1f;
    private boolean cyclic;
    private int offsetY;
    private int selectedPosition;
    private int centerPosition;
    private int state = STATE_IDLE;
    private float lastY;
    private OnItemSelectedListener<T> onItemSelectedListener;
    private OnWheelChangedListener onWheelChangedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        // Only View sees the attributes. The library's WheelView also reads its own wheel
        // attributes from them, and this stub ignores them.
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = Math.round(paint.getTextSize() * 2.5f);
    }

    public List<? extends T> getData() {
        return data;
    }

    /** Keeps the selected position when the new data still has it, else selects the last item. */
    public void setData(List<? extends T> data) {
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
        stopScrolling();
        scrollToPosition(Math.max(0, Math.min(selectedPosition, this.data.size() - 1)));
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, false);
    }

    /** Without smooth scrolling the selection changes silently; a smooth scroll reports it when it settles. */
    public void setSelectedItemPosition(int position, boolean isSmoothScroll) {
        if (data.isEmpty()) return;
        position = Math.max(0, Math.min(position, data.size() - 1));
        stopScrolling();
        if (isSmoothScroll) {
            int raw = Math.round((float) offsetY / itemHeight);
            int target = (raw + position - positionAt(offsetY)) * itemHeight;
            scroller.startScroll(0, offsetY, 0, target - offsetY, 250);
            startScrolling();
        } else {
            scrollToPosition(position);
        }
    }

    public T getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selectedPosition);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        requestLayout();
        invalidate();
    }

    public OnItemSelectedListener<T> getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        onItemSelectedListener = listener;
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        onWheelChangedListener = listener;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        invalidate();
    }

    public void setDividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    private void scrollToPosition(int position) {
        selectedPosition = position;
        centerPosition = position;
        offsetY = position * itemHeight;
        invalidate();
    }

    private int positionAt(int offset) {
        int raw = Math.round((float) offset / itemHeight);
        return data.isEmpty() ? 0 : Math.floorMod(raw, data.size());
    }

    private void setOffset(int offset) {
        if (!cyclic) offset = Math.max(0, Math.min(offset, (data.size() - 1) * itemHeight));
        if (offset == offsetY) return;
        offsetY = offset;
        if (onWheelChangedListener != null) onWheelChangedListener.onWheelScroll(offsetY);
        int center = positionAt(offsetY);
        if (center != centerPosition) {
            int old = centerPosition;
            centerPosition = center;
            if (onWheelChangedListener != null) onWheelChangedListener.onWheelItemChanged(old, center);
        }
        invalidate();
    }

    private void setState(int newState) {
        if (newState == state) return;
        state = newState;
        if (onWheelChangedListener != null) onWheelChangedListener.onWheelScrollStateChanged(newState);
    }

    /** Reached when a drag, fling or smooth scroll comes to rest on an item. */
    private void settle() {
        setState(STATE_IDLE);
        if (data.isEmpty()) return;
        int position = positionAt(offsetY);
        if (position == selectedPosition) return;
        selectedPosition = position;
        if (onWheelChangedListener != null) onWheelChangedListener.onWheelSelected(position);
        if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(this, data.get(position), position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTypeface(typeface);
        float textWidth = 0;
        for (T item : data) textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        paint.setTypeface(typeface);
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int first = (int) Math.floor((float) offsetY / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int raw = first; raw <= first + VISIBLE_ITEMS + 2; raw++) {
            if (!cyclic && (raw < 0 || raw >= data.size())) continue;
            float y = centerY + raw * itemHeight - offsetY;
            float distance = Math.abs(y - centerY) / itemHeight;
            paint.setColor(distance < 0.5f ? 0xFF333333 : 0xFF999999);
            paint.setAlpha(Math.round(255 * Math.max(0.2f, 1f - distance / (VISIBLE_ITEMS / 2f + 1))));
            canvas.drawText(String.valueOf(data.get(Math.floorMod(raw, data.size()))), centerX, y + baseline, paint);
        }
        if (showDivider) {
            paint.setColor(0xFFDDDDDD);
            paint.setAlpha(255);
            float top = centerY - itemHeight / 2f, bottom = centerY + itemHeight / 2f;
            canvas.drawRect(getPaddingLeft(), top - dividerHeight, getWidth() - getPaddingRight(), top, paint);
            canvas.drawRect(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom + dividerHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return super.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                stopScrolling();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                setState(STATE_DRAGGING);
                setOffset(offsetY + Math.round(lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = Math.round(velocityTracker.getYVelocity());
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * itemHeight;
                    scroller.fling(0, offsetY, 0, -velocity, 0, 0, min, max);
                    scroller.setFinalY(Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight);
                } else {
                    int target = Math.round((float) offsetY / itemHeight) * itemHeight;
                    scroller.startScroll(0, offsetY, 0, target - offsetY, 200);
                }
                startScrolling();
                break;
        }
        return true;
    }

    /** Steps a fling or settling scroll once per frame until it rests. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_SCROLLING) return;
            if (scroller.computeScrollOffset()) {
                setOffset(scroller.getCurrY());
                postOnAnimation(this);
            } else {
                setOffset(scroller.getFinalY());
                settle();
            }
        }
    };

    private void stopScrolling() {
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
        setState(STATE_IDLE);
    }

    private void startScrolling() {
        setState(STATE_SCROLLING);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }
}

/*
 * FrameLayout that paints a drawable over the system window inset bands, on top of its children.
 * fitSystemWindows stores a copy of the insets and enables drawing; draw then fills the top,
 * bottom, left and right bands. The drawable comes from the insetForeground XML attribute and is
 * attached to the view only while it is in a window.
 */
package com.mivorio.dev805384.app930949;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {

    private Rect insets;          // The rect used to cache the system window insets.
    private Drawable insetForeground;    // The scrim to draw in the inset areas.
    private Rect scrimRect = new Rect();  // Temporary rect used for intermediate calculations.

    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * With no attributes the drawable stays null and no scrim is drawn. Drawing starts off because
     * no insets exist yet, and fitSystemWindows turns it on once a drawable exists.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);

        if (attributes == null) {
            return;
        }

        insetForeground = attributes.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        attributes.recycle();

        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children draw first so the scrim lies over them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && insetForeground != null) {
            int sc = canvas.save();
            // Translating by the scroll offset keeps the bands at the visible edges when the
            // content scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            scrimRect.set(0, 0, width, insets.top);
            insetForeground.setBounds(scrimRect);
            insetForeground.draw(canvas);

            // Bottom
            scrimRect.set(0, height - insets.bottom, width, height);
            insetForeground.setBounds(scrimRect);
            insetForeground.draw(canvas);

            // Left
            scrimRect.set(0, insets.top, insets.left, height - insets.bottom);
            insetForeground.setBounds(scrimRect);
            insetForeground.draw(canvas);

            // Right
            scrimRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            insetForeground.setBounds(scrimRect);
            insetForeground.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copied so later changes to the caller's Rect don't move the bands. Returning true
        // consumes the insets, so children don't receive them.
        this.insets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        // Redraws on the next animation frame to show the new bands.
        postInvalidateOnAnimation();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetForeground != null) {
            // The drawable can ask this view to redraw only while attached; the callback is
            // cleared on detach so the drawable no longer refers to the view.
            insetForeground.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) {
            insetForeground.setCallback(null);
        }
    }

    /**
     * Has no methods; setOnInsetsCallback only stores the listener.
     */
    public interface OnInsetsCallback {
    }

    public void setOnInsetsCallback(OnInsetsCallback callback) {
        this.insetsCallback = callback;
    }
}

/*
 * Checks that ScrimInsetsFrameLayout turns drawing on only when it has an insetForeground and has
 * received window insets, and then paints that foreground as four strips around the inset content
 * area. A Canvas subclass records each drawRect call in painted so the strips can be compared as
 * rectangles, in drawing order.
 */
package com.mivorio.dev805384.app930949;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrimInsetsFrameLayoutTest {

    /**
     * JUnit builds a new test instance per test, so painted starts empty each time.
     */
    private final List<Rect> painted = new ArrayList<Rect>();

    /** A canvas that records the rectangles that colour drawables paint. */
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawRect(Rect rect, Paint paint) {
            // Copied because the caller may reuse the same Rect object for the next strip.
            painted.add(new Rect(rect));
        }
    };

    /**
     * Measured and laid out at exactly 100 by 200 so the strip coordinates are fixed.
     */
    private ScrimInsetsFrameLayout layout(boolean withForeground) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (withForeground) {
            attrs.addAttribute(R.attr.insetForeground, "#80000000");
        }
        ScrimInsetsFrameLayout layout = new ScrimInsetsFrameLayout(RuntimeEnvironment.getApplication(), attrs.build());
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 200);
        return layout;
    }

    @Test
    public void paintsTheForegroundOverEachInsetStripOnceInsetsArrive() {
        ScrimInsetsFrameLayout layout = layout(true);
        // Drawing stays off until insets arrive, even with a foreground set.
        assertTrue(layout.willNotDraw());
        // Insets of 5 left, 10 top, 15 right and 20 bottom on a 100 by 200 view give a full-width
        // top strip from 0 to 10, a bottom strip from 180 to 200, a left strip from 0 to 5 and a
        // right strip from 85 to 100, the side strips spanning 10 to 180.
        assertTrue(layout.fitSystemWindows(new Rect(5, 10, 15, 20)));
        assertFalse(layout.willNotDraw());
        layout.draw(canvas);
        assertEquals(List.of(new Rect(0, 0, 100, 10), new Rect(0, 180, 100, 200), new Rect(0, 10, 5, 180),
                new Rect(85, 10, 100, 180)), painted);
    }

    @Test
    public void withoutForegroundDrawingStaysOff() {
        ScrimInsetsFrameLayout layout = layout(false);
        assertTrue(layout.fitSystemWindows(new Rect(5, 10, 15, 20)));
        // The insets are still reported as consumed, but with no foreground drawing never turns
        // on.
        assertTrue(layout.willNotDraw());
        layout.draw(canvas);
        assertTrue(painted.isEmpty());
    }
}

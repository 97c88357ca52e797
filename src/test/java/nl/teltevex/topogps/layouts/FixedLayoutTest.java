/*
 * Checks how FixedLayout places its children by anchor, offsets, width scale and
 * width-from-height, and that TranslationLayout measures itself large enough to hold its children.
 * Children are added, then the layout is measured and laid out at exactly 400 × 300, and each
 * child's bounds are compared with values worked out by hand.
 */
package nl.teltevex.topogps.layouts;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.layouts.FixedLayout.LayoutParams;

@RunWith(RobolectricTestRunner.class)
public class FixedLayoutTest {

    private static View child(FixedLayout layout, LayoutParams params) {
        View view = new View(layout.getContext());
        view.setLayoutParams(params);
        layout.addView(view);
        return view;
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void placesAnchoredChildren() {
        FixedLayout layout = new FixedLayout(RuntimeEnvironment.getApplication(), true);
        View leftTop = child(layout, new LayoutParams(40, 20, 5, 6));
        View center = child(layout, LayoutParams.createAnchorCenter(100, 50, 10, 0));
        LayoutParams bottomParams = LayoutParams.createAnchorRightBottom(LayoutParams.MATCH_PARENT, 30, 8, 4);
        bottomParams.widthScale = 0.5f;
        bottomParams.widthOffset = 12;
        View rightBottom = child(layout, bottomParams);
        LayoutParams stripParams = LayoutParams.createAnchorLeftBottom(LayoutParams.MATCH_PARENT, 60, 10, 0);
        stripParams.widthOffset = 30;
        View strip = child(layout, stripParams);
        // As the menu strip places its buttons: width from the height, centred at a fraction.
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WIDTH_FROM_HEIGHT, LayoutParams.MATCH_PARENT, 0, 0);
        buttonParams.widthScale = 1.2f;
        buttonParams.relativeHorizontalPosition = 0.25f;
        buttonParams.relativeVerticalPosition = 0.5f;
        buttonParams.setAnchorPosition(FixedLayout.AnchorPosition.CENTER);
        View button = child(layout, buttonParams);

        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 300);

        // A 40 × 20 child at offset (5, 6) from the top left gives 5..45 and 6..26.
        assertEquals(new Rect(5, 6, 45, 26), bounds(leftTop));
        // A 100 × 50 child centred in 400 × 300 gives left 200 − 50 + 10 = 160 and top 150 − 25 =
        // 125.
        assertEquals(new Rect(160, 125, 260, 175), bounds(center));
        // The width is 400 × 0.5 − 12 = 188, so widthOffset is subtracted after scaling; the right
        // edge is 400 − 8 = 392, the left edge 392 − 188 = 204, and the child spans 300 − 4 − 30 =
        // 266 to 296.
        assertEquals(new Rect(204, 266, 392, 296), bounds(rightBottom));
        // The width is 400 − 30 = 370 from left 10, and the 60-high strip touches the bottom edge
        // at 300.
        assertEquals(new Rect(10, 240, 380, 300), bounds(strip));
        // The height is the full 300, so the width is 1.2 × 300 = 360, centred at 0.25 × 400 =
        // 100: 100 − 180 = −80 to 280. A child may reach past the layout's edge.
        assertEquals(new Rect(-80, 0, 280, 300), bounds(button));
    }

    @Test
    public void translationLayoutWrapsItsChildrenWhole() {
        TranslationLayout layout = new TranslationLayout(RuntimeEnvironment.getApplication());
        layout.setScale(1.5);
        View view = new View(layout.getContext());
        view.setLayoutParams(new AnchorLayout.LayoutParams(40, 30, 100, 20, -0.5f, 0f));
        layout.addView(view);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(unspecified, unspecified);
        // The expected size works out as the position scaled by 1.5 plus the part of the unscaled
        // child lying past it: 100 × 1.5 + 40 × 0.5 = 170 and 20 × 1.5 + 30 = 60.
        assertEquals(170, layout.getMeasuredWidth());
        assertEquals(60, layout.getMeasuredHeight());
    }
}

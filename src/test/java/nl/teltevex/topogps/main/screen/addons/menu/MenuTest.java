/*
 * Robolectric test of the slide-out Menu inside a FixedLayout. The menu is laid out in a 600 × 400
 * container, every button in its strip is clicked and the first one long-clicked, and the reported
 * ids are checked. The test then steps through the menu's states. An animated close passes through
 * CLOSING to CLOSED with only the handle showing, a tap on the handle opens it again, and a tap on
 * the open strip beside the buttons starts closing. open and close without animation set the state
 * at once.
 */
package nl.teltevex.topogps.main.screen.addons.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * A down and an up at the same point 50 ms apart, which a view handles as a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensClosesAndReportsItsButtons() {
        FixedLayout container = new FixedLayout(RuntimeEnvironment.getApplication(), true);
        Menu menu = new Menu(container.getContext(), 1f);
        container.addView(menu);
        menu.setDimensions(52, 10, 20, 24);
        container.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 600, 400);
        // Laid out in a 600 px wide container, the menu is 570 px wide and starts open.
        assertEquals(570, menu.getWidth());
        assertEquals(MenuState.OPEN, menu.getState());

        List<Integer> clicked = new ArrayList<>();
        List<Integer> longClicked = new ArrayList<>();
        menu.setTopoButtonListener(new TopoButtonListener() {
            @Override
            public void onTopoButtonClicked(int buttonId) {
                clicked.add(buttonId);
            }

            @Override
            public void onTopoButtonLongClicked(int buttonId) {
                longClicked.add(buttonId);
            }
        });
        ViewGroup strip = (ViewGroup) menu.getChildAt(0);
        // Clicks every button in the strip, left to right.
        for (int i = 0; i < strip.getChildCount(); i++) strip.getChildAt(i).performClick();
        strip.getChildAt(0).performLongClick();
        // Maps, layers, waypoints, search, plan, (camera), more.
        List<Integer> ids = strip.getChildCount() == 7 ? Arrays.asList(2, 13, 3, 4, 5, 7, 12) : Arrays.asList(2, 13, 3, 4, 5, 12);
        assertEquals(ids, clicked);
        // The long click on the first button reports its id, 2.
        assertEquals(Arrays.asList(2), longClicked);

        // The menu key's form: animated, CLOSING until the slide ends, then only the handle shows.
        menu.close(true);
        assertEquals(MenuState.CLOSING, menu.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MenuState.CLOSED, menu.getState());
        // Closed, the strip has slid 558 px to the right, so the handle is all that shows.
        assertEquals(558f, strip.getTranslationX(), 0.5f);

        // Closed, a tap left of the handle is the map's; one on the handle opens the menu.
        tap(menu, 300, 26);
        assertEquals(MenuState.CLOSED, menu.getState());
        // x = 563 lies past 558, on the handle.
        tap(menu, 563, 26);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MenuState.OPEN, menu.getState());
        assertEquals(0f, strip.getTranslationX(), 0f);
        // Opening through the handle reports no button click.
        assertEquals(ids.size(), clicked.size());

        // A tap on the open strip beside the buttons closes it.
        strip.performClick();
        assertEquals(MenuState.CLOSING, menu.getState());
        // open() without animation is OPEN at once, and close() without an argument goes straight
        // to CLOSED.
        menu.open();
        assertEquals(MenuState.OPEN, menu.getState());
        menu.close();
        assertEquals(MenuState.CLOSED, menu.getState());
    }
}

/*
 * Robolectric test that the introduction's tour button starts TourActivity, and that the tour
 * pages through one screen per AppScreenshotType. On the last page the title is the import page,
 * the button reads done, and a final click finishes the activity.
 */
package nl.teltevex.topogps.main.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.IntroductionActivity;
import nl.teltevex.topogps.main.screenshotmaker.AppScreenshotType;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    @Test
    public void theIntroductionOpensTheTourWhichPagesToItsEnd() {
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        introduction.findViewById(R.id.introduction_tour_button).performClick();
        // The tour is built from the intent the introduction started, as the system would launch
        // it.
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, Shadows.shadowOf(introduction).getNextStartedActivity()).setup().get();
        assertEquals("Belgium", tour.getSupportActionBar().getSubtitle());

        // The tour page is the first child of the content view; its child 0 is the title and child
        // 3 is the button.
        LinearLayout page = (LinearLayout) ((ViewGroup) tour.findViewById(android.R.id.content)).getChildAt(0);
        Button next = (Button) page.getChildAt(3);
        // One click fewer than the number of screenshot types reaches the last page.
        for (int i = 1; i < AppScreenshotType.values().length; i++) next.performClick();
        assertEquals(tour.getString(R.string.tour_importTitle), ((TextView) page.getChildAt(0)).getText().toString());
        assertEquals(tour.getString(R.string.tour_done), next.getText().toString());
        // On the last page the button ends the tour.
        next.performClick();
        assertTrue(tour.isFinishing());
    }
}

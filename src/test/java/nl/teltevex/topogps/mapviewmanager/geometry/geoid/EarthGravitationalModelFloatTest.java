/*
 * Loads the geoid model from the app's assets under Robolectric and checks heightOffset against
 * reference values. It also checks interpolation halfway between grid rows and wrapping across the
 * antimeridian. Arguments go longitude first, then latitude, then a third value.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.geoid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EarthGravitationalModelFloatTest {

    @Test
    public void geoidHeightIsInterpolatedFromTheGrid() throws Exception {
        EarthGravitationalModelFloat model = new EarthGravitationalModelFloat(RuntimeEnvironment.getApplication().getAssets());
        // EGM96: about 43.4 m at 52 N 5 E, 17.2 m at 0 N 0 E.
        assertEquals(43.4, model.heightOffset(5f, 52f, 0f), 0.05);
        // The third argument is 100 here rather than 0, yet the same 0.05 tolerance must hold.
        assertEquals(17.2, model.heightOffset(0f, 0f, 100f), 0.05);
        // At 52.5 the result must be the mean of the 52 and 53 values, which holds when values
        // between rows are interpolated linearly in latitude.
        assertEquals((43.4 + model.heightOffset(5f, 53f, 0f)) / 2, model.heightOffset(5f, 52.5f, 0f), 0.05);
        // -175 and 185 name the same meridian; the 1e-9 tolerance demands the same result, not
        // merely a close one.
        assertEquals(model.heightOffset(-175f, 40f, 0f), model.heightOffset(185f, 40f, 0f), 1e-9);
    }
}

/*
 * Checks that a Waypoint written to an Android Parcel and read back through Waypoint.CREATOR keeps
 * every field the test sets, and that the fields it leaves unset come back unset. Robolectric runs
 * the test so that Parcel works on the JVM. The roundTrip helper does the write and read; the test
 * then compares field by field.
 */
package nl.teltevex.topogps.waypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

@RunWith(RobolectricTestRunner.class)
public class WaypointParcelTest {

    /**
     * Writes value into a fresh parcel and builds a new object from it with creator. Writing
     * leaves the read position at the end of the data, so setDataPosition(0) must come before
     * createFromParcel, or the read finds nothing. The parcel is recycled in finally even when
     * writing or reading throws.
     */
    public static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void waypointSurvivesParcel() {
        Waypoint w = new Waypoint(new DBPoint(52.1, 5.2));
        w.waypointType = WaypointType.ROUTE;
        w.setLID(7);
        w.setUniqueID("w7");
        w.setFolderLID(3);
        w.setTitle("Tower");
        // Any projection serves here; the test only checks that the id comes back unchanged beside
        // the point.
        w.setTruePosition(new GPoint(new DBPoint(155000, 463000), ProjectionID.values()[0]));
        w.setAltitude(12.5);
        w.setCreationDate(new Date(1000));
        w.setURL("https://example.org");
        w.setAddress("Main 1\n1234 AB Town");
        ImageItem image = new ImageItem();
        image.setPath("/a.jpg");
        image.setOrder(2);
        w.getImageItems().add(image);

        Waypoint r = roundTrip(w, Waypoint.CREATOR);
        assertEquals(WaypointType.ROUTE, r.waypointType);
        assertEquals(7, r.getLID());
        assertEquals("w7", r.getUniqueID());
        assertEquals(3, r.getFolderLID());
        assertEquals("Tower", r.getTitle());
        // The description, elevation and updated date are never set, so they must survive as
        // unset: null, NaN and null, not as an empty string, 0 or a date.
        assertNull(r.getDescription());
        assertEquals(new DBPoint(52.1, 5.2), r.getPositionWGS());
        assertEquals(new DBPoint(155000, 463000), r.getTruePosition().point);
        assertEquals(ProjectionID.values()[0], r.getTruePosition().srsID);
        assertEquals(12.5, r.getAltitude(), 0);
        // JUnit's double assertEquals treats NaN as equal to NaN, so this passes only when the
        // elevation is still NaN.
        assertEquals(Double.NaN, r.getElevation(), 0);
        assertEquals(new Date(1000), r.getCreationDate());
        assertNull(r.getUpdatedDate());
        assertEquals("https://example.org", r.getUrl());
        // The address was stored with a line break; the single-line form must give "Main 1, 1234
        // AB Town", with ", " in place of the break.
        assertEquals("Main 1, 1234 AB Town", r.getFormattedAddressOnSingleLine());
        assertEquals("/a.jpg", r.getImageItems().get(0).getPath());
        assertEquals(2, r.getImageItems().get(0).getOrder());
    }
}

/*
 * Shadows Geocoder with fixed answers: isPresent always reports true, and both blocking
 * getFromLocationName forms ignore the name, the limit and the bounding box.
 */
package be.rdzl.topo.gps.launch;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder in a run (a stand-in for a device, added to the sandbox by
 * {@link RobolectricMain}): present, and it knows no addresses. Robolectric's own shadow answers
 * only the asynchronous lookups; without this the blocking forward lookup would time out and the
 * app would fall back to its web lookup, which a run must not reach.
 */
@Implements(Geocoder.class)
public class RunGeocoder {
  @Implementation
  protected static boolean isPresent() {
    return true;
  }

  @Implementation
  protected List<Address> getFromLocationName(String name, int max) {
    // Returns a new empty list on each call, so nothing is shared between callers.
    return new ArrayList<>();
  }

  @Implementation
  protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
    return new ArrayList<>();
  }
}

/*
 * Maps a geocoder result list to waypoints and skips entries without both a latitude and a
 * longitude. For each address it joins the non-null address lines with newlines into the
 * waypoint's address. It then takes the title from the first non-blank name, from most specific to
 * most general, and falls back to the address on one line.
 */
package nl.teltevex.topogps.positionsearch;

import android.location.Address;

import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Turns geocoder addresses into waypoints titled by the place's name, with the address lines. */
public class AddressProcessor {

    /** One waypoint per address with a position; null only for a null list. */
    public static FList<Waypoint> processAddresses(List<Address> addresses) {
        // An empty list gives an empty FList, so null only means there was no list.
        if (addresses == null) return null;
        FList<Waypoint> waypoints = new FList<>();
        for (Address address : addresses) {
            if (address == null || !address.hasLatitude() || !address.hasLongitude()) continue;
            Waypoint waypoint = new Waypoint(new DBPoint(address.getLatitude(), address.getLongitude()));
            StringBuilder lines = new StringBuilder();
            // The bound is inclusive; when getMaxAddressLineIndex is -1 the loop does not run and
            // the address stays null.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                // The newline goes only between lines, never before the first.
                if (address.getAddressLine(i) != null) lines.append(lines.length() > 0 ? "\n" : "").append(address.getAddressLine(i));
            }
            waypoint.setAddress(lines.length() > 0 ? lines.toString() : null);
            // Runs after setAddress because the single-line fallback is built from that address.
            waypoint.setTitle(title(address, waypoint.getFormattedAddressOnSingleLine()));
            waypoints.add(waypoint);
        }
        return waypoints;
    }

    private static String title(Address address, String singleLine) {
        // Order goes from specific to general: feature, street, town, district, region, country,
        // then the one-line address.
        String[] names = {address.getFeatureName(), address.getThoroughfare(), address.getLocality(),
                address.getSubAdminArea(), address.getAdminArea(), address.getCountryName(), singleLine};
        for (String name : names) {
            if (name != null && !name.trim().isEmpty()) return name.trim();
        }
        // If every candidate is blank, the title is empty rather than null.
        return "";
    }
}

/*
 * Checks the first line's signature, takes the title from line five, skips the rest of the header,
 * then turns each valid point line into a RouteItem on the current track. The route is reported
 * only when it holds points.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.ozi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.dataimpexp.tools.ProgressInputStream;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.DoubleTools;

/**
 * Reads an OziExplorer track file (.plt) into one route. Six header lines (the fifth holds the
 * track name in its fourth field), then one point per line:
 * "lat,lon,new segment flag,altitude in feet (-777 = none),days since 30 Dec 1899,date,time".
 * A flag of 1 starts a new track. Lines that are not valid points are skipped.
 */
public class OziTrackFileParser extends BaseParser {

    /**
     * Counts the signature line too, so points start on line seven.
     */
    private static final int HEADER_LINES = 6;
    private static final double METRES_PER_FOOT = 0.3048;
    private static final double NO_ALTITUDE = -777;
    /**
     * Day 25569 in this count is 1 January 1970, so 25570.5 days become 1.5 days, 129600000 ms,
     * after the epoch.
     */
    private static final double DAYS_FROM_1899_12_30_TO_1970 = 25569;

    @Override
    protected void parse(ProgressInputStream inputStream) throws Exception {
        // ISO-8859-1 maps every byte to a character, so no byte can make decoding fail.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1));
        String header = reader.readLine();
        if (header == null || !header.startsWith("OziExplorer Track Point File")) {
            throw new Exception("Not an OziExplorer track file");
        }
        Route route = new Route();
        route.setTitle(getSuggestedTitle());
        String line;
        // Starts at 2 because the signature line was already read.
        for (int lineNumber = 2; (line = reader.readLine()) != null; lineNumber++) {
            String[] fields = line.split(",");
            // Checked before the header skip, since line five is itself a header line.
            if (lineNumber == 5 && fields.length > 3 && !fields[3].trim().isEmpty()) {
                route.setTitle(fields[3].trim());
            }
            if (lineNumber <= HEADER_LINES || fields.length < 4) continue;
            Double lat = DoubleTools.parseNullableDouble(fields[0].trim());
            Double lon = DoubleTools.parseNullableDouble(fields[1].trim());
            if (lat == null || lon == null || !WGSPoint.isValid(new DBPoint(lat, lon))) continue;
            RouteItem item = new RouteItem(lat, lon);
            Double feet = DoubleTools.parseNullableDouble(fields[3].trim());
            // Heights come in feet, e.g. 100 becomes 30.48 m; -777 leaves the item without
            // altitude.
            if (feet != null && feet != NO_ALTITUDE) item.setAltitude(feet * METRES_PER_FOOT);
            Double days = fields.length > 4 ? DoubleTools.parseNullableDouble(fields[4].trim()) : null;
            // A missing, zero or negative day count leaves the point without a time.
            if (days != null && days > 0) {
                item.setTimeStamp(new Date(Math.round((days - DAYS_FROM_1899_12_30_TO_1970) * 86400000.0)));
            }
            // The first point starts a track even when its flag is 0, so no point lands outside a
            // track.
            if ("1".equals(fields[2].trim()) || route.getTracks().getTracks().isEmpty()) {
                route.getTracks().startTrack();
            }
            route.getTracks().addTrackPoint(item);
        }
        if (route.getTracks().containsNonEmptyTracks()) {
            didReadRoute(route);
        }
    }
}

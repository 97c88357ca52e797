/*
 * Formats a one-line route subtitle from a route type and a length in kilometres, for stored
 * routes and route-server metadata alike.
 */
package nl.teltevex.topogps.route.routeimport;

import android.content.res.Resources;

import be.rdzl.topo.gps.R;

import java.util.Locale;

import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.tools.DoubleTools;

/**
 * The subtitle of a route on details screens: its type (when known) and its length, e.g.
 * "Cycling · 12.3 km".
 */
public class RouteSubtitleCreator {

    private final Resources r;

    public RouteSubtitleCreator(Resources r) {
        this.r = r;
    }

    public String makeSubtitleForRouteDetails(Route route, SystemOfMeasurementFormatter formatter) {
        return makeSubtitle(route.getType(), route.getLength(), formatter);
    }

    public String makeSubtitleForTopoRouteDetails(TopoRouteMetaData metaData, SystemOfMeasurementFormatter formatter) {
        return makeSubtitle(metaData.type, metaData.lengthInKM, formatter);
    }

    private String makeSubtitle(RouteType type, double lengthInKM, SystemOfMeasurementFormatter formatter) {
        StringBuilder subtitle = new StringBuilder();
        String[] typeTitles = r.getStringArray(R.array.routeSubtitle_types);
        // The raw type value indexes the localized type array; an UNKNOWN type, or a value beyond
        // the array, adds no type text.
        if (type != RouteType.UNKNOWN && type.getRawValue() < typeTitles.length) {
            subtitle.append(typeTitles[type.getRawValue()]);
        }
        // A NaN length adds nothing, so when both type and length are missing the result is an
        // empty string. The dot separator is only added after a type.
        if (!Double.isNaN(lengthInKM)) {
            double length = formatter.lengthInMainUnit(lengthInKM);
            if (subtitle.length() > 0) subtitle.append(" · ");
            // Lengths under 100 main units get one decimal and larger ones none: 12.34 shows as
            // 12.3 and 123.4 as 123. The number is formatted in the default locale and followed by
            // the formatter's unit name.
            subtitle.append(DoubleTools.roundToString(length, length < 100 ? 1 : 0, Locale.getDefault()))
                    .append(' ').append(formatter.getMainLengthUnit());
        }
        return subtitle.toString();
    }
}

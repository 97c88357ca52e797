/*
 * Sets up a single transverse Mercator zone centred on longitude 9 over a German extent, then
 * narrows which WGS84 points are valid, supplies conversion samples and names the projection. The
 * constructor passes the parameters from makeProjPars to the transverse Mercator base, which does
 * all coordinate conversion. This class only overrides the validity check and descriptive data.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

public class ProjectionUTMGermany extends ProjectionTransverseMercator {

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------------------------------------

    public ProjectionUTMGermany() {
        super(ProjectionID.UTM_GERMANY,makeProjPars());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private static methods
    // -----------------------------------------------------------------------------------------------------------------

    private static ProjectionParameters makeProjPars() {
        ProjectionParameters pars = new ProjectionParameters();
        // Central longitude of 9 degrees east, the middle of the zone labelled 32 in the
        // description below.
        pars.lambda0=9;
        // Projected bounds in metres: eastings 200000 to 1000000 and northings 5200000 to 6100000.
        // Only these fields and lambda0 are set, so every other parameter keeps the parameter
        // class's default.
        pars.minX=200000;
        pars.maxX=1000000;
        pars.minY=5200000;
        pars.maxY=6100000;
        return pars;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public instance methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isValidWGS84(DBPoint latlon) {
        // DBPoint holds latitude in x and longitude in y here. After the general WGS84 check, only
        // latitude 47–55 and longitude 5.5–15.5 are accepted, with inclusive bounds: 55.0 passes
        // and 55.01 fails.
        if (!WGSPoint.isValid(latlon)) return false;
        if (latlon.x<47) return false;
        if (latlon.x>55) return false;
        if (latlon.y<5.5) return false;
        if (latlon.y>15.5) return false;
        return true;
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Each string is latitude, longitude, easting and northing separated by spaces; for
        // example 53, 7.5 pairs with 399337.60, 5873322.97. A new list is built on every call.
        ArrayList<String> samples = new ArrayList<>();
        samples.add("53 7.5 399337.60 5873322.97");
        samples.add("54.4 9.6 538951.49 6028193.18");
        samples.add("52.3 12.4 731814.10 5799850.81");
        samples.add("47.9 12.5 761572.10 5311117.10");
        samples.add("47.8 8.1 432605.24 5294463.58");
        return samples;
    }


    @Override
    public ProjectionDescription getProjectionDescription() {
        ProjectionDescription desc = new ProjectionDescription();
        desc.veryShortDescription = "UTM32";
        desc.shortDescription = "UTM 32";
        desc.longDescription = "UTM zone 32";
        desc.localizedCountryNameResourceID = R.string.countryName_DE;
        return desc;
    }

}

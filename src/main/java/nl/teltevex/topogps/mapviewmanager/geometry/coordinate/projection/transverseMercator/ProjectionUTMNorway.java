/*
 * Same pattern as the German UTM setup, but centred on longitude 15 with a wider and more
 * northerly extent. The constructor hands these parameters to the transverse Mercator base, which
 * does the conversions. This class only restricts valid WGS84 input and names the projection, and
 * it supplies no conversion samples.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

public class ProjectionUTMNorway extends ProjectionTransverseMercator {

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------------------------------------

    public ProjectionUTMNorway() {
        super(ProjectionID.UTM_NORWAY,makeProjPars());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private static methods
    // -----------------------------------------------------------------------------------------------------------------

    private static ProjectionParameters makeProjPars() {
        ProjectionParameters pars = new ProjectionParameters();
        // Central longitude 15. Eastings may run from -200000 to 1200000, so points well west and
        // east of the centre still fall inside the bounds, with northings from 6400000 to 9000000.
        pars.lambda0=15;
        pars.minX=-200000;
        pars.maxX=1200000;
        pars.minY=6400000;
        pars.maxY=9000000;
        return pars;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public instance methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isValidWGS84(DBPoint latlon) {
        // Latitude (x) must lie in 57–85 and longitude (y) in 0–32, inclusive, after the general
        // WGS84 check passes.
        if (!WGSPoint.isValid(latlon)) return false;
        if (latlon.x<57) return false;
        if (latlon.x>85) return false;
        if (latlon.y<0) return false;
        if (latlon.y>32) return false;
        return true;
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Returns a fresh empty list, so anything iterating the samples finds nothing to check for
        // this projection.
        return new ArrayList<>();
    }


    @Override
    public ProjectionDescription getProjectionDescription() {
        ProjectionDescription desc = new ProjectionDescription();
        desc.veryShortDescription = "UTM33";
        desc.shortDescription = "UTM 33";
        desc.longDescription = "UTM zone 33";
        desc.localizedCountryNameResourceID = R.string.countryName_NO;
        return desc;
    }

}

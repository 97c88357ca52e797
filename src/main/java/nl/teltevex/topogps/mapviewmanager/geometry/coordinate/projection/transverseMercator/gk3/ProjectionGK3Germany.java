/*
 * Sets up one 3-degree Gauss-Krüger strip on the Bessel 1841 ellipsoid for a given zone number,
 * and hands all conversion to the transverse Mercator base through the parameters built in
 * makeProjPars. The caller supplies the zone, datum and display coordinate order, so one class
 * serves every strip. The zone is kept so that validity checks and labels can use it, and the
 * merged German GK3 projection reads it through getZone.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.gk3;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.AxisTitles;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionTransverseMercator;

public class ProjectionGK3Germany extends ProjectionTransverseMercator {

    // -----------------------------------------------------------------------------------------------------------------
    // Private members
    // -----------------------------------------------------------------------------------------------------------------

    private final int zone;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------------------------------------

    public ProjectionGK3Germany(ProjectionID projectionID, DatumID datumID, int zone, CoordinateOrder displayCoordinateOrder) {
        super(projectionID,makeProjPars(zone,datumID,displayCoordinateOrder));
        this.zone = zone;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private static methods
    // -----------------------------------------------------------------------------------------------------------------

    private static ProjectionParameters makeProjPars(int zone, DatumID datumID, CoordinateOrder displayCoordinateOrder) {
        ProjectionParameters pars = new ProjectionParameters();
        // The zone number sets both the central longitude and the leading million of the easting.
        // Zone 3, for example, yields lambda0 9, a false easting of 3_500_000 and valid eastings
        // from 3_200_000 to 3_800_000.
        pars.lambda0 = zone*3;
        pars.X0 = 1_000_000.0*zone+500_000;
        pars.Y0 = 0;
        pars.minX=1_000_000.0*zone+200_000;
        pars.maxX=1_000_000.0*zone+800_000;
        // Northing bounds are the same for every zone.
        pars.minY=5_000_000;
        pars.maxY=6_200_000;
        // Scale factor 1 leaves the central meridian unscaled.
        pars.k0 = 1;
        pars.phi0 = 0;
        pars.ellipsoidType = EllipsoidType.BESSEL_1841;
        pars.displayCoordinateOrder = displayCoordinateOrder;
        pars.datumID = datumID;
        return pars;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public instance methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isValidWGS84(DBPoint latlon) {
        // Accepts latitude 47–55 and longitude within 1.5 degrees of the central meridian,
        // inclusive. Zone 4, for example, allows 10.5 to 13.5.
        if (latlon.x<47) return false;
        if (latlon.x>55) return false;
        if (latlon.y<3*zone-1.5) return false;
        if (latlon.y>3*zone+1.5) return false;
        return true;
    }


    @Override
    public ProjectionDescription getProjectionDescription() {
        ProjectionDescription desc = new ProjectionDescription();
        // Labels carry the zone number, for example "GK3_3" and "Gauß-Krüger 3 Zone 3".
        desc.veryShortDescription = "GK3_"+zone;
        desc.shortDescription = "GK3 Zone "+zone;
        desc.longDescription = "Gauß-Krüger 3 Zone "+zone;
        desc.localizedCountryNameResourceID = R.string.countryName_DE;
        return desc;
    }

    @Override
    public AxisTitles getAxisTitles() {
        // Returns the same fixed title pair R and H for every zone.
        return new AxisTitles("R","H");
    }

    /**
     * Read by the merged GK3 projection to clamp and check longitudes against this strip's band.
     */
    public final int getZone() {
        return zone;
    }

}

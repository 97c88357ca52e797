/*
 * Turns the single-zone transverse Mercator base into a worldwide UTM projection by packing the
 * zone number into the millions of the easting. rd picks the zone from the longitude, shifts the
 * point into the zone-31 frame the base is configured for, converts it, and adds zone × 1,000,000
 * to the easting. latlon reverses this: it reads the zone from the millions, strips them, converts
 * with the base and shifts the longitude back. Text formatting instead goes through the shared
 * UTM_WGS_Convertor, and a UTM grid is offered for the standard grid type.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTM_WGS_Convertor;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.UTMGrid;
import nl.teltevex.topogps.tools.DoubleTools;

public class ProjectionUTMWorld extends ProjectionTransverseMercator {

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------------------------------------

    public ProjectionUTMWorld() {
        super(ProjectionID.UTM_WORLD,makeProjPars());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private static methods
    // -----------------------------------------------------------------------------------------------------------------

    private static ProjectionParameters makeProjPars() {
        ProjectionParameters pars = new ProjectionParameters();
        // Central longitude 3 lies in the middle of the band 0–6 that rd assigns to zone 31; both
        // conversion methods shift points into this frame.
        pars.lambda0=3;
        pars.minX=0;
        pars.maxX=64_900_000;
        pars.minY=-10_000_000;
        pars.maxY=10_000_000;
        return pars;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public instance methods
    // -----------------------------------------------------------------------------------------------------------------


    @Override
    public DBPoint latlon(DBPoint pointRD) {
        // the zone number is encoded in the millions of the easting
        int UTMZone = (int) Math.floor(pointRD.x/1_000_000);
        // Removes the zone millions before calling the base. For example, easting 32_538_951 gives
        // zone 32 and a base easting of 538_951.
        DBPoint shifted = new DBPoint(pointRD.x - 1_000_000*UTMZone, pointRD.y);
        DBPoint out = super.latlon(shifted);
        double lat = out.x;
        // Clamps the base longitude to the zone-31 band 0–6 so a result cannot leave its zone,
        // then moves it to the real zone: zone 32 adds 6 degrees and zone 30 subtracts 6.
        double lon = DoubleTools.bound(out.y,0,6) + 6*(UTMZone-31);
        return new DBPoint(lat,lon);
    }


    @Override
    public DBPoint rd(DBPoint pointLL) {
        // Zones are 6-degree bands counted from -180. Longitude 9.6 gives floor(189.6/6)+1 = 32,
        // so the base converts 9.6-6 = 3.6 and 32_000_000 is then added to the easting.
        int UTMZone = (int) Math.floor((pointLL.y + 180.0)/6.0) + 1;
        DBPoint pointRDWithoutEastingOffset = super.rd(new DBPoint(pointLL.x, pointLL.y - 6*(UTMZone-31) ));
        return new DBPoint(pointRDWithoutEastingOffset.x + UTMZone*1_000_000, pointRDWithoutEastingOffset.y);
    }

    @Override
    public boolean isValidWGS84(DBPoint latlon) {
        if (!WGSPoint.isValid(latlon)) return false;
        // Latitude runs from -80 inclusive up to but excluding 84; longitude is left to the
        // general WGS84 check.
        return (latlon.x >= -80) && (latlon.x < 84);
    }


    @Override
    public ProjectionDescription getProjectionDescription() {
        ProjectionDescription desc = new ProjectionDescription();
        desc.veryShortDescription = "UTM";
        desc.shortDescription = "UTM";
        desc.longDescription = "UTM";
        // Country resource ID is 0, unlike the country-specific UTM projections.
        desc.localizedCountryNameResourceID = 0;
        return desc;
    }

    @Override
    public String formatWGS(DBPoint point) {
        // Text output uses the converter's own UTM point rather than this class's packed easting;
        // a null from the converter yields null.
        UTMPoint utmPoint = UTM_WGS_Convertor.getInstance().utm(point);
        return utmPoint == null ? null : utmPoint.toString();
    }

    @Override
    public Grid getGrid(GridType gridType) {
        // Only the standard grid type has a grid here; every other type returns null.
        switch (gridType){
            case STANDARD: return new UTMGrid(getProjectionID());
            default: return null;
        }
    }

}

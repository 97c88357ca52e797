/*
 * Presents the four German Gauss-Krüger strips, zones 2 to 5, as one projection by delegating
 * every conversion to the strip that owns the point. Going to projected coordinates, the strip is
 * picked from the longitude in 3-degree bands. Going back, it is picked from the leading million
 * of the easting, which each strip sets to its zone number. Two flags shape the result:
 * mergeToZoneBorders clamps converted longitudes to the chosen strip's band, and
 * isRDValidOutsideZoneBorders decides whether projected points that convert outside that band
 * still count as valid.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.gk3;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.AxisTitles;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.GK3Grid;
import nl.teltevex.topogps.tools.DoubleTools;

public class ProjectionGK3GermanyMerged extends ProjectionBase {

    // -----------------------------------------------------------------------------------------------------------------
    // Private members
    // -----------------------------------------------------------------------------------------------------------------

    private final boolean isRDValidOutsideZoneBorders;
    /**
     * When true, latlon clamps the longitude to the band of the strip chosen for the point.
     */
    private final boolean mergeToZoneBorders;
    /**
     * The four strip projections are the easting-northing DHDN variants. They are looked up once
     * from ProjectionSelector in the constructor and shared by every later conversion.
     */
    private final ProjectionBase projectionGK3_2;
    private final ProjectionBase projectionGK3_3;
    private final ProjectionBase projectionGK3_4;
    private final ProjectionBase projectionGK3_5;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------------------------------------

    public ProjectionGK3GermanyMerged(ProjectionID projectionID, boolean mergeToZoneBorders, boolean isRDValidOutsideZoneBorders) {
        super(
                projectionID,
                DatumID.WGS84,
                EllipsoidType.BESSEL_1841,
                2_300_000,5_600_000,
                5_200_000,6_200_000,
                false,
                CoordinateOrder.EASTING_NORTHING);
        this.mergeToZoneBorders = mergeToZoneBorders;
        this.isRDValidOutsideZoneBorders = isRDValidOutsideZoneBorders;
        projectionGK3_2 = ProjectionSelector.getProjection(ProjectionID.GK3_ZONE_2_DHDN_EASTING_NORTHING);
        projectionGK3_3 = ProjectionSelector.getProjection(ProjectionID.GK3_ZONE_3_DHDN_EASTING_NORTHING);
        projectionGK3_4 = ProjectionSelector.getProjection(ProjectionID.GK3_ZONE_4_DHDN_EASTING_NORTHING);
        projectionGK3_5 = ProjectionSelector.getProjection(ProjectionID.GK3_ZONE_5_DHDN_EASTING_NORTHING);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public instance methods
    // -----------------------------------------------------------------------------------------------------------------


    @Override
    public DBPoint latlon(DBPoint pointRD) {
        // The strip is chosen from the easting's millions; for example, 3_476_981 uses zone 3. The
        // conversion then goes through that strip's toWGS84 rather than its latlon.
        ProjectionBase projectionGK3 = getGK3ProjectionWithRD(pointRD);
        DBPoint latlonGK3 = projectionGK3.toWGS84(pointRD); // translate using GK3

        // The instanceof check guards the cast needed to read the zone; a strip of any other type
        // gets no clamping.
        if (mergeToZoneBorders && (projectionGK3 instanceof ProjectionGK3Germany)) {
            // if mergeToZoneBorders == true, modify longitude according to zone.
            double zone = ((ProjectionGK3Germany) projectionGK3).getZone();
            // For zone 3 the longitude is clamped to 7.5–10.5, so a strip result east of 10.5 is
            // returned as exactly 10.5.
            double lon = DoubleTools.bound(latlonGK3.y, 3f * zone - 1.5f, 3f * zone + 1.5f);
            return new DBPoint(latlonGK3.x, lon);
        } else {
            // identical to global GK3 projection
            return latlonGK3;
        }
    }


    @Override
    public DBPoint rd(DBPoint pointLL) {
        // Converts with the strip picked from the longitude through fromWGS84, so the easting
        // carries that strip's zone as its leading million.
        return getGK3ProjectionWithLatLon(pointLL).fromWGS84(pointLL);
    }

    private ProjectionBase getGK3ProjectionWithLatLon(DBPoint pointLL){
        // select corresponding specific GK3 projection
        if (pointLL.y < 7.5) return projectionGK3_2;
        if (pointLL.y < 10.5) return projectionGK3_3;
        if (pointLL.y < 13.5) return projectionGK3_4;
        return projectionGK3_5;
    }

    private ProjectionBase getGK3ProjectionWithRD(DBPoint pointRD){
        // select corresponding specific GK3 projection
        if (pointRD.x < 3_000_000) return projectionGK3_2;
        if (pointRD.x < 4_000_000) return projectionGK3_3;
        if (pointRD.x < 5_000_000) return projectionGK3_4;
        return projectionGK3_5;
    }


    @Override
    public AxisTitles getAxisTitles() {
        // Uses the same R and H titles as the single strips.
        return new AxisTitles("R","H");
    }

    @Override
    public boolean isValidWGS84(DBPoint latlon) {
        // Accepts latitude 47–55 and longitude 4.5–16.5, inclusive, which are the outer edges of
        // zones 2 and 5.
        if (latlon.x<47) return false;
        if (latlon.x>55) return false;
        if (latlon.y<4.5) return false;
        if (latlon.y>16.5) return false;
        return true;
    }

    @Override
    public boolean isValidRD(DBPoint rd) {
        // Closed-range checks against the inherited bounds come first, so points outside them fail
        // before any conversion is done.
        if (!DoubleTools.inClosedRange(rd.x,minX,maxX)) return false;
        if (!DoubleTools.inClosedRange(rd.y,minY,maxY)) return false;
        // When points outside zone borders are not allowed, the point is converted with its strip
        // and kept only if its longitude lies in that strip's band; zone 2, for example, needs
        // 4.5–7.5. A strip that is not a ProjectionGK3Germany makes the point invalid.
        if (!isRDValidOutsideZoneBorders) {
            ProjectionBase projectionGK3 = getGK3ProjectionWithRD(rd);
            DBPoint latlon = projectionGK3.toWGS84(rd); // translate using GK3
            if (projectionGK3 instanceof ProjectionGK3Germany) {
                double zone = ((ProjectionGK3Germany) projectionGK3).getZone();
                return DoubleTools.inClosedRange(latlon.y, 3f * zone - 1.5f, 3f * zone + 1.5f);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    @Override
    public ProjectionDescription getProjectionDescription() {
        ProjectionDescription desc = new ProjectionDescription();
        desc.veryShortDescription = "GK3";
        desc.shortDescription = "GK3";
        desc.longDescription = "Gauß-Krüger 3";
        desc.localizedCountryNameResourceID = R.string.countryName_DE;
        return desc;
    }

    @Override
    public Grid getGrid(GridType gridType) {
        switch (gridType){
            // Only the standard grid type yields a GK3 grid; every other type returns null.
            case STANDARD: return new GK3Grid(getProjectionID());
            default: return null;
        }
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Twelve samples, three per strip, each giving latitude, longitude, easting and northing.
        // The leading digit of each easting matches the strip picked from the longitude; for
        // example, 8.67712 falls in zone 3 and maps to 3476981.51.
        ArrayList<String> samples = new ArrayList<>();
        samples.add("52.68551 7.25681 2585029.13 5839925.81");
        samples.add("51.69805 6.17734 2512302.46 5729322.98");
        samples.add("49.42237 6.74939 2554412.38 5476432.06");
        samples.add("48.02315 8.17786 3438751.44 5320888.02");
        samples.add("50.11698 8.67712 3476981.51 5553468.56");
        samples.add("53.59635 9.95050 3563001.34 5940970.19");
        samples.add("52.76550 12.47577 4532217.92 5848189.07");
        samples.add("50.47102 11.62002 4473129.74 5592867.36");
        samples.add("48.14768 11.57449 4468444.63 5334493.75");
        samples.add("52.51845 13.62448 5406764.53 5821476.54");
        samples.add("54.34751 13.74817 5418730.79 6024873.69");
        samples.add("48.59630 13.87091 5416856.09 5384903.80");
        return samples;
    }

}

/*
 * Converts between WGS84 latitude/longitude and the spherical Mercator plane of web map tiles,
 * with the WGS84 semi-major axis as the sphere's radius and no flattening. Longitude maps linearly
 * to x and latitude through the Mercator log-tangent to y. getGrid offers no grid of any kind.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;

import java.util.ArrayList;

/** Spherical (web) Mercator of the tile servers: WGS84 latitude/longitude on a sphere of radius a. */
public class ProjectionWebMercator extends ProjectionBase {

    private static final double R = EllipsoidType.WGS84.a;
    /**
     * πR, about 20037508.34 m, is the x at longitude ±180; using it for the y bounds too makes the
     * plane a square.
     */
    private static final double MAX = Math.PI * R;

    public ProjectionWebMercator() {
        super(ProjectionID.WEBMERCATOR, DatumID.WGS84, EllipsoidType.WGS84, -MAX, MAX, -MAX, MAX, false, CoordinateOrder.EASTING_NORTHING);
    }

    @Override
    public DBPoint latlon(DBPoint pointRD) {
        // Inverse of rd: latitude = 2·atan(e^(y/R)) − π/2 and longitude = x/R, both back in
        // degrees and returned latitude first.
        return new DBPoint(Math.toDegrees(2 * Math.atan(Math.exp(pointRD.y / R)) - Math.PI / 2), Math.toDegrees(pointRD.x / R));
    }

    @Override
    public DBPoint rd(DBPoint pointLL) {
        // x = R·λ and y = R·ln tan(π/4 + φ/2); for the sample's 5.38720621° east, λ ≈ 0.0940 rad,
        // so x ≈ 599701 m.
        return new DBPoint(R * Math.toRadians(pointLL.y), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(pointLL.x) / 2)));
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("WebMerc", "Web Mercator", "Web Mercator", 0);
    }

    /** A metric grid is meaningless on the stretched Mercator plane. */
    @Override
    public Grid getGrid(GridType gridType) {
        return null;
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        ArrayList<String> samples = new ArrayList<>();
        // Each string holds latitude, longitude, x and y, and the first shows the origin mapping
        // to (0, 0).
        samples.add("0 0 0.00 0.00");
        samples.add("52.15517440 5.38720621 599701.05 6828231.75");
        samples.add("-33.8688 151.2093 16832542.28 -4011198.65");
        return samples;
    }
}

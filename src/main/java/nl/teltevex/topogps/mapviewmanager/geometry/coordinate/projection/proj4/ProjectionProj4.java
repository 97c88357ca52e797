/*
 * Wraps a proj4j Projection built once from a parameter string and adapts between this program's
 * points and proj4j's coordinates. latlon and rd run only the map projection. The datum and
 * ellipsoid handed to the base class come from the DatumID, not from the string. Subclasses supply
 * the string, bounds, titles and samples.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.Projection;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;

/**
 * A projection whose math comes from proj4j, given as proj parameters without datum; the datum
 * shift is the DatumID's, as for every other projection.
 */
public abstract class ProjectionProj4 extends ProjectionBase {

    private final Projection projection;

    protected ProjectionProj4(ProjectionID projectionID, DatumID datumID, String projParameters,
                              double minX, double maxX, double minY, double maxY) {
        // The base ellipsoid is always the datum's, whatever +ellps the string names.
        super(projectionID, datumID, datumID.ellipsoidType, minX, maxX, minY, maxY, false, CoordinateOrder.EASTING_NORTHING);
        // The enum name serves as the CRS name passed to the factory.
        projection = new CRSFactory().createFromParameters(projectionID.name(), projParameters).getProjection();
    }

    @Override
    public DBPoint latlon(DBPoint pointRD) {
        // proj4j takes and returns longitude in x and latitude in y, in degrees, so the fields are
        // swapped on both sides of the call.
        ProjCoordinate lonLat = projection.inverseProject(new ProjCoordinate(pointRD.x, pointRD.y), new ProjCoordinate());
        return new DBPoint(lonLat.y, lonLat.x);
    }

    @Override
    public DBPoint rd(DBPoint pointLL) {
        ProjCoordinate xy = projection.project(new ProjCoordinate(pointLL.y, pointLL.x), new ProjCoordinate());
        return new DBPoint(xy.x, xy.y);
    }
}

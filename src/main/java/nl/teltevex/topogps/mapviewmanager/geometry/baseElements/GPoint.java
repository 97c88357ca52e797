/*
 * Tags a point with the projection it is expressed in, so its coordinates are read in that
 * projection's units; both fields are fixed at construction.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.baseElements;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * A point in the native coordinates of a projection (its "true position").
 */
public class GPoint {
    public final DBPoint point;
    public final ProjectionID srsID;

    public GPoint(DBPoint point, ProjectionID srsID) {
        this.point = point;
        this.srsID = srsID;
    }
}

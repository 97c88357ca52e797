/*
 * Value key that names a grid by its projection and grid type, so the chosen grid can be compared
 * with the one shown. equals compares both fields by identity, which is value equality for enum
 * constants. hashCode hashes the same two fields, so equal IDs hash alike.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

import java.util.Objects;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * Identity of a grid: the projection it is drawn in and its type.
 */
public class GridID {
    public final ProjectionID projectionID;
    public final GridType gridType;

    public GridID(ProjectionID projectionID, GridType gridType) {
        this.projectionID = projectionID;
        this.gridType = gridType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GridID)) {
            return false;
        }
        GridID other = (GridID) o;
        return other.projectionID == projectionID && other.gridType == gridType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(projectionID, gridType);
    }
}

/*
 * Maps each CSV column to a fixed header text, stored with the enum constant and returned
 * unchanged.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;

/**
 * The columns of a waypoint CSV file. The header names written here are among the names that
 * WaypointCSVParser recognises, so an exported file reads back.
 */
public enum CSVField {
    ID("ID"),
    TITLE("Title"),
    DESCRIPTION("Description"),
    CREATION_DATE("Creation date"),
    MODIFICATION_DATE("Modification date"),
    LATITUDE("Latitude"),
    LONGITUDE("Longitude"),
    EASTING("Easting"),
    NORTHING("Northing"),
    GRID_ID("Grid ID"),
    ALTITUDE("Altitude"),
    SPATIAL_REFERENCE_SYSTEM("SRS"),
    /**
     * OTHER carries an empty header string.
     */
    OTHER("");

    private final String name;

    CSVField(String name) {
        this.name = name;
    }

    /** The header text; the same for every projection. */
    public String getName(ProjectionBase projection) {
        // The projection is never read, so null works as well.
        return name;
    }
}

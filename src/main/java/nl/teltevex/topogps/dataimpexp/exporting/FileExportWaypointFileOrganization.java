/*
 * Whether exported waypoints go into one file or into one file per folder.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

public enum FileExportWaypointFileOrganization {
    COMBINE_TO_SINGLE_FILE,
    SEPARATE_FILE_FOR_EACH_FOLDER
}

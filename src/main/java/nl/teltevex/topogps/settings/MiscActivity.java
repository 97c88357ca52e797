/*
 * Builds a list of spinner rows, one per preference. Each row opens on the stored value and writes
 * the choice back through its listener. It relies on the base activity's `app`, `r`, `rows` and
 * `adapter`. Rows are appended in display order, aligned once all exist, and the adapter is then
 * told the list changed. Most rows map spinner position to a value by index, so each string
 * array's order must match the enum or array it stands for.
 */
package nl.teltevex.topogps.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.table.KeyRow;
import nl.teltevex.topogps.table.SpinnerRowListener;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleSpinnerRow;

/**
 * The settings the app reads: units, coordinate notation, direction format, screen orientation,
 * screen lock, saving search results as waypoints and where the tile cache lives. Each choice is stored at once; the main screen
 * applies it when it shows again.
 */
public class MiscActivity extends TableRowActivity {
    /**
     * Spinner position indexes this array, so it must follow the order of
     * `settings_orientationValues`.
     */
    static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
    /**
     * The notations offered by default; the coordinate row may extend a copy of this list.
     */
    static final List<ProjectionID> COORDINATE_FORMATS = Arrays.asList(ProjectionID.WGS84, ProjectionID.WGS84_DEGREE_MINUTES,
            ProjectionID.WGS84_DEGREE_MINUTES_SECONDS, ProjectionID.UTM_WORLD, ProjectionID.MGRS_WORLD);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        Preferences preferences = app.getPreferences();
        DisplayProperties displayProperties = new DisplayProperties(this);
        // The stored orientation applies to this screen too.
        setRequestedOrientation(preferences.getDisplayOrientation());

        addRow(displayProperties, R.string.settings_units, r.getStringArray(R.array.settings_unitsValues),
                preferences.getSystemOfMeasurement().ordinal(), (position, id) -> preferences.setSystemOfMeasurement(FormatSystemOfMeasurement.values()[position]));
        // A notation chosen in the coordinate search stays on offer, so showing it doesn't change it.
        List<ProjectionID> coordinateFormats = new ArrayList<>(COORDINATE_FORMATS);
        // A stored notation outside the default list is appended, so the list has six entries and
        // the sixth is selected.
        if (!coordinateFormats.contains(preferences.getDefaultCoordinateInputProjectionID())) coordinateFormats.add(preferences.getDefaultCoordinateInputProjectionID());
        String[] coordinateTitles = new String[coordinateFormats.size()];
        for (int i = 0; i < coordinateTitles.length; i++) {
            String title = DisplayCoordinates.getInstance().veryLongDescription(coordinateFormats.get(i));
            // Falls back to the enum name when no description exists.
            coordinateTitles[i] = title != null ? title : coordinateFormats.get(i).name();
        }
        // `indexOf` always finds the stored notation here, because it was added above if missing.
        addRow(displayProperties, R.string.settings_coordinates, coordinateTitles, coordinateFormats.indexOf(preferences.getDefaultCoordinateInputProjectionID()),
                (position, id) -> preferences.setDefaultCoordinateInputProjectionID(coordinateFormats.get(position)));
        addRow(displayProperties, R.string.settings_angles, r.getStringArray(R.array.settings_anglesValues),
                preferences.getAngleFormat().ordinal(), (position, id) -> preferences.setAngleFormat(AngleFormat.values()[position]));
        // When the stored orientation is not in `ORIENTATIONS`, the row falls back to position 0.
        int orientation = 0;
        for (int i = 0; i < ORIENTATIONS.length; i++) if (ORIENTATIONS[i] == preferences.getDisplayOrientation()) orientation = i;
        addRow(displayProperties, R.string.settings_orientation, r.getStringArray(R.array.settings_orientationValues), orientation, (position, id) -> {
            preferences.setDisplayOrientation(ORIENTATIONS[position]);
            // The change also takes effect on this screen at once.
            setRequestedOrientation(ORIENTATIONS[position]);
        });
        addRow(displayProperties, R.string.settings_screenLock, r.getStringArray(R.array.settings_screenLockValues),
                preferences.shouldAutoLockDisplay() ? 1 : 0, (position, id) -> preferences.setAutoLockDisplay(position == 1));
        addRow(displayProperties, R.string.settings_saveSearchResults, r.getStringArray(R.array.settings_saveSearchResultsValues),
                preferences.getSaveSearchResultsAsWaypoint() ? 1 : 0, (position, id) -> preferences.setSaveSearchResultsAsWaypoint(position == 1));
        addRow(displayProperties, R.string.settings_cacheStorage, r.getStringArray(R.array.settings_cacheStorageValues),
                preferences.getCacheStorageType(), (position, id) -> app.setCacheStorageType(position));
        // Aligns the titles of all rows with a 16-point spacing, so it must follow the last
        // `addRow`.
        KeyRow.alignKeyRows(rows, displayProperties.pointsToPixels(16));
        adapter.notifyDataSetChanged();
    }

    private void addRow(DisplayProperties displayProperties, int titleID, String[] values, int selectedIndex, SpinnerRowListener listener) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, values);
        // Uses the platform dropdown layout for the open list and the app's own layout for the
        // closed spinner.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rows.add(new TitleSpinnerRow(displayProperties, getString(titleID), adapter, selectedIndex, listener));
    }
}

/*
 * Lets the user type a position in one of several coordinate systems, turns it into a waypoint and
 * either collects it in the waypoint cache for repeated entry or closes after a single entry. The
 * constructor builds the title and description rows, an ordered list of supported coordinate
 * types, then input rows for the starting type, then the type spinner, and finally the table rows.
 * Choosing a spinner entry swaps in fresh input rows and rebuilds the table. OK reads the current
 * input rows through getWaypoint and hands the result to process, which fills the waypoints list.
 * Once that list has entries, Cancel shows them on the map. The fields titleRow,
 * currentCoordinateInputRows and waypoints are shared by all these steps.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import be.rdzl.topo.gps.R;

import java.util.Date;
import java.util.Random;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.coordinateinputrows.BaseCoordinateInputRows;
import nl.teltevex.topogps.positionsearch.coordinateinputrows.DecimalInputRows;
import nl.teltevex.topogps.positionsearch.coordinateinputrows.DegreeMinutesInputRows;
import nl.teltevex.topogps.positionsearch.coordinateinputrows.DegreeMinutesSecondsInputRows;
import nl.teltevex.topogps.positionsearch.coordinateinputrows.EastingNorthingInputRows;
import nl.teltevex.topogps.positionsearch.coordinateinputrows.MGRSInputRows;
import nl.teltevex.topogps.positionsearch.coordinateinputrows.OSNGInputRows;
import nl.teltevex.topogps.positionsearch.coordinateinputrows.UTMInputRows;
import nl.teltevex.topogps.table.FragmentListActivity;
import nl.teltevex.topogps.table.KeyRow;
import nl.teltevex.topogps.table.SpinnerRowListener;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.table.TitleLongEditRow;
import nl.teltevex.topogps.table.TitleSpinnerRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

public class PositionSearchCoordinateTab extends PositionSearchTab implements CancelOkActionBarListener, SpinnerRowListener {

    /**
     * These switches are read when OK, focus and type changes are handled, so a subclass can
     * change them in its constructor after this constructor returns.
     */
    protected boolean allowMultipleCoordinateInput = true;
    protected boolean saveResultsIntoWaypointCache = true;
    protected boolean useFirstResponderInEditMode = false;
    protected boolean saveInputCoordinateTypeIntoPreferences = true;

    private final DisplayCoordinates displayCoordinates = DisplayCoordinates.getInstance();
    /**
     * The order of this list is the spinner order: spinner position i always stands for
     * supportedCoordinateTypes.get(i).
     */
    private final FList<ProjectionID> supportedCoordinateTypes = new FList<>();
    /**
     * A type may have no entry here when no description could be found; the spinner then shows "?"
     * for it.
     */
    private final FMap<ProjectionID, String> coordinateTitles = new FMap<>();

    private TitleEditRow titleRow;
    private TitleLongEditRow descriptionRow;
    private TitleSpinnerRow typeRow;
    private ProjectionID currentCoordinateType;
    private BaseCoordinateInputRows currentCoordinateInputRows;

    /**
     * Waypoints accepted in this session; Cancel puts them on the map and the Cancel label shows
     * their count.
     */
    private FList<Waypoint> waypoints = new FList<>();

    private CancelOkActionBar cancelOkActionBar;

    private Waypoint initialWaypoint = null;
    /**
     * If the waypoint has a true position whose projection has input rows that accept it, that
     * exact position is shown and the method returns early. Otherwise it falls back to the WGS
     * position and tries to read the title as a coordinate.
     */
    public void setInitialWaypoint(Waypoint initialWaypoint) {
        this.initialWaypoint = initialWaypoint;
        if (this.initialWaypoint == null) {
            return;
        }
        GPoint truePositionGP = initialWaypoint.getTruePosition();
        if (truePositionGP != null) {
            setCurrentCoordinateInputRows(truePositionGP.srsID);
            if (currentCoordinateInputRows.supportsTruePosition()) {
                currentCoordinateInputRows.setTruePosition(truePositionGP);
                String waypointTitle = this.initialWaypoint.getTitle();
                // The title is copied only when it is not read as a coordinate in the same
                // projection, so a title that is just the coordinate text is not repeated in the
                // title field.
                if (waypointTitle != null && displayCoordinates.projectionID(waypointTitle) != truePositionGP.srsID) {
                    titleRow.setInput(waypointTitle);
                }
                setupCoordinateTypeCell();
                setupRows(true);
                return;
            }
        }
        String waypointTitle = this.initialWaypoint.getTitle();
        // The title field is cleared first; if the title parses as a coordinate of some
        // projection, the rows switch to that projection and the field stays empty, otherwise the
        // title is kept as plain text.
        titleRow.setInput("");
        if (waypointTitle != null) {
            ProjectionID proj = displayCoordinates.projectionID(waypointTitle);
            if (proj != null) {
                setCurrentCoordinateInputRows(proj);
            } else {
                titleRow.setInput(waypointTitle);
            }
        }
        DBPoint positionWGS = this.initialWaypoint.getPositionWGS();
        if (WGSPoint.isValid(positionWGS)) {
            currentCoordinateInputRows.setWGS(positionWGS, false);
        }
        if (showDescriptionTextView) {
            String waypointDescription = this.initialWaypoint.getDescription();
            if (waypointDescription != null) {
                descriptionRow.setInput(waypointDescription);
            }
        }
        // The spinner row is rebuilt because the current type may have changed above, and it needs
        // the new selected index.
        setupCoordinateTypeCell();
        setupRows(true);
    }

    /**
     * Starting position for newly created input rows when there is no initial waypoint; it begins
     * at the map centre, and didPressOk moves it to the last accepted waypoint, so the next entry
     * starts near the previous one.
     */
    private DBPoint currentStartPositionWGS = null;
    private DBPoint getWGSCenter() {
        return app.getMapViewManager().getBaseLayerManager().getMapView().getWGSCenter();
    }

    private final boolean showDescriptionTextView;

    public PositionSearchCoordinateTab(
            Bundle savedInstanceState,
            Activity activity,
            DisplayProperties displayProperties,
            TopoGPSApp app,
            boolean showDescriptionTextView) {
        // The starting coordinate type is read from the preferences, where
        // setCurrentCoordinateInputRows stores the last choice.
        this(savedInstanceState, activity, displayProperties, app, app.getPreferences().getDefaultCoordinateInputProjectionID(), showDescriptionTextView);
    }

    public PositionSearchCoordinateTab(
            Bundle savedInstanceState,
            Activity activity,
            DisplayProperties displayProperties,
            TopoGPSApp app,
            ProjectionID initialCoordinateType,
            boolean showDescriptionTextView) {
        // The order matters: titleRow must exist before input rows are created because they
        // receive it, the supported types must exist because an unknown type falls back to the
        // first one, and the start position must be known because new rows are prefilled with it.
        super(savedInstanceState, activity, displayProperties, app);
        this.showDescriptionTextView = showDescriptionTextView;
        setupTitleCell();
        setupDescriptionCell();
        setupCoordinateTypes();
        setCoordinateTitles();
        currentStartPositionWGS = getWGSCenter();
        setCurrentCoordinateInputRows(initialCoordinateType);
        if (savedInstanceState != null) {
            // Saved state is applied after the rows are created and prefilled, so it overrides the
            // map-centre position.
            currentCoordinateInputRows.applySavedInstanceState(savedInstanceState);
        }
        setupCoordinateTypeCell();
        // No adapter notification is needed while the tab is still being constructed; later
        // callers pass true.
        setupRows(false);
        adapter.setAllEnabled(true);
    }

    private void setupTitleCell() {
        String title = r.getString(R.string.general_Title);
        titleRow = new TitleEditRow(displayProperties, title, "", false);
    }

    private void setupDescriptionCell() {
        String title = r.getString(R.string.general_Description);
        descriptionRow = new TitleLongEditRow(title, "", false, 1235L);
    }

    /**
     * A new spinner row is created on each call. Its adapter is filled in supportedCoordinateTypes
     * order so that positions match the list indexes used by getCurrentCoordinateTypeIndex and
     * didSelectSpinnerItemPosition.
     */
    private void setupCoordinateTypeCell() {
        String title = r.getString(R.string.addWaypoint_type);
        ArrayAdapter<String> coordinateTypesAdapter = new ArrayAdapter<>(
                activity,
                R.layout.spinner_item);
        coordinateTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeRow = new TitleSpinnerRow(
                displayProperties,
                title,
                coordinateTypesAdapter,
                getCurrentCoordinateTypeIndex(),
                this);
        for (ProjectionID coordinateType : supportedCoordinateTypes) {
            String coordinateTitle = coordinateTitles.get(coordinateType);
            if (coordinateTitle == null) {
                coordinateTitle = "?";
            }
            coordinateTypesAdapter.add(coordinateTitle);
        }
    }

    /**
     * WGS-based types always come first in a fixed order. The projected types are reordered so
     * that the systems tied to the default map lead the list.
     */
    private void setupCoordinateTypes() {
        FList<ProjectionID> wgsCoordinateProjectionList = new FList<>();
        FList<ProjectionID> projectedCoordinateProjectionList = new FList<>();

        // WGS
        wgsCoordinateProjectionList.add(ProjectionID.WGS84);
        wgsCoordinateProjectionList.add(ProjectionID.WGS84_DEGREE_MINUTES);
        wgsCoordinateProjectionList.add(ProjectionID.WGS84_DEGREE_MINUTES_SECONDS);
        wgsCoordinateProjectionList.add(ProjectionID.UTM_WORLD);
        wgsCoordinateProjectionList.add(ProjectionID.MGRS_WORLD);

        // other own-country related projections
        projectedCoordinateProjectionList.add(ProjectionID.RD);
        projectedCoordinateProjectionList.add(ProjectionID.LAMBERT93);
        projectedCoordinateProjectionList.add(ProjectionID.LAMBERT2008);
        projectedCoordinateProjectionList.add(ProjectionID.SWEREF99TM);
        projectedCoordinateProjectionList.add(ProjectionID.SWEREF99TM_REVERSED);
        projectedCoordinateProjectionList.add(ProjectionID.UTM_DENMARK);
        projectedCoordinateProjectionList.add(ProjectionID.UTM_NORWAY);
        projectedCoordinateProjectionList.add(ProjectionID.UTM_FINLAND);
        projectedCoordinateProjectionList.add(ProjectionID.UTM_GERMANY);
        projectedCoordinateProjectionList.add(ProjectionID.LUXEMBOURG1930);
        projectedCoordinateProjectionList.add(ProjectionID.OSNG);
        projectedCoordinateProjectionList.add(ProjectionID.NZTM2000);
        projectedCoordinateProjectionList.add(ProjectionID.NZTM2000_REVERSED);
        projectedCoordinateProjectionList.add(ProjectionID.SWITZERLAND_LV95);
        projectedCoordinateProjectionList.add(ProjectionID.SWITZERLAND_LV03);
        projectedCoordinateProjectionList.add(ProjectionID.GK3_DHDN_MERGED_INPUT);
        projectedCoordinateProjectionList.add(ProjectionID.RT90_2D5_GON_V);

        BaseMap currentBasemap = MapSelector.getMapWithID(App.getDefaultMapID());
        if (App.getDefaultMapID() == MapID.SE_TOPO) {
            // Each moveToFrontIfExists call puts its item ahead of earlier ones, so the calls run
            // in reverse. For SE_TOPO the result starts SWEREF99TM, SWEREF99TM_REVERSED,
            // RT90_2D5_GON_V, followed by RD and the rest.
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.RT90_2D5_GON_V);
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.SWEREF99TM_REVERSED);
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.SWEREF99TM);
        }
        if (App.getDefaultMapID() == MapID.NZ_TOPO) {
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.NZTM2000_REVERSED);
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.NZTM2000);
        }
        if (App.getDefaultMapID() == MapID.CH_TOPO) {
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.SWITZERLAND_LV03);
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.SWITZERLAND_LV95);
        }
        if (App.getDefaultMapID() == MapID.DE_TOPO) {
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.GK3_DHDN_MERGED_INPUT);
            projectedCoordinateProjectionList.moveToFrontIfExists(ProjectionID.UTM_GERMANY);
        }

        // the projection of the default map comes first
        projectedCoordinateProjectionList.moveToFrontIfExists(currentBasemap.getProjectionParameters().projectionID);

        // Because the WGS list goes first, index 0 is WGS84, which is the fallback type in
        // setCurrentCoordinateInputRows.
        supportedCoordinateTypes.addAll(wgsCoordinateProjectionList);
        supportedCoordinateTypes.addAll(projectedCoordinateProjectionList);
    }

    /**
     * The title from DisplayCoordinates is preferred, with the projection's own description as the
     * fallback. If both are null, no entry is stored.
     */
    private void setCoordinateTitles() {
        for (ProjectionID coordinateType : supportedCoordinateTypes) {
            String title = displayCoordinates.veryLongDescription(coordinateType);
            if (title == null) {
                ProjectionDescription projectionDescription = ProjectionSelector.getProjection(coordinateType).getProjectionDescription();
                if (projectionDescription != null) {
                    title = projectionDescription.veryLongDescription(r);
                }
            }
            if (title != null) {
                coordinateTitles.put(coordinateType, title);
            }
        }
    }

    /**
     * Four types have dedicated input rows: the three WGS formats, UTM, MGRS and OSNG. Every other
     * projected type uses generic easting/northing rows configured with that type.
     */
    private BaseCoordinateInputRows coordinateInputRows(ProjectionID coordinateType) {
        switch (coordinateType) {
            case WGS84:
                return new DecimalInputRows(activity, displayProperties);
            case WGS84_DEGREE_MINUTES:
                return new DegreeMinutesInputRows(activity, displayProperties);
            case WGS84_DEGREE_MINUTES_SECONDS:
                return new DegreeMinutesSecondsInputRows(activity, displayProperties);
            case UTM_WORLD:
                return new UTMInputRows(displayProperties);
            case MGRS_WORLD:
                return new MGRSInputRows(displayProperties);
            case OSNG:
                return new OSNGInputRows(displayProperties);
            default:
                return new EastingNorthingInputRows(coordinateType, displayProperties);
        }
    }

    /**
     * A type that is not in supportedCoordinateTypes is replaced by the first supported type.
     * Fresh rows are built on every call, so values typed in the previous rows are discarded. The
     * caller must still run setupRows to place the new rows in the table.
     */
    private void setCurrentCoordinateInputRows(ProjectionID currentCoordinateType) {
        if (supportedCoordinateTypes.contains(currentCoordinateType)) {
            this.currentCoordinateType = currentCoordinateType;
        } else {
            this.currentCoordinateType = supportedCoordinateTypes.get(0);
        }
        if (saveInputCoordinateTypeIntoPreferences) {
            app.getPreferences().setDefaultCoordinateInputProjectionID(this.currentCoordinateType);
        }
        // create new rows of the chosen type
        currentCoordinateInputRows = coordinateInputRows(this.currentCoordinateType);
        currentCoordinateInputRows.setTitleEditRow(titleRow);
        // if there is a preset position, set the position
        if (initialWaypoint != null) {
            DBPoint wgs = initialWaypoint.getPositionWGS();
            if (wgs != null) {
                currentCoordinateInputRows.setWGS(wgs, false);
            }
        } else {
            if (WGSPoint.isValid(currentStartPositionWGS)) {
                currentCoordinateInputRows.setWGS(currentStartPositionWGS, true);
            }
        }
    }

    /**
     * This always finds a match, because currentCoordinateType is only ever taken from
     * supportedCoordinateTypes.
     */
    private int getCurrentCoordinateTypeIndex() {
        return supportedCoordinateTypes.indexOf(currentCoordinateType);
    }

    /**
     * Indexes outside the list are ignored, and the current rows stay as they are.
     */
    private void setCurrentCoordinateInputRows(int coordinateTypeIndex) {
        if (coordinateTypeIndex < 0) {
            return;
        }
        if (coordinateTypeIndex >= supportedCoordinateTypes.size()) {
            return;
        }
        setCurrentCoordinateInputRows(supportedCoordinateTypes.get(coordinateTypeIndex));
    }

    public String getTabTitle() {
        return r.getString(R.string.general_Coordinate);
    }

    public void updateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.empty_menu, menu);
    }

    public void open() {

    }

    /**
     * cancelOkActionBar is created here, so updateActionBar relies on didOpen having run first.
     */
    public void didOpen() {
        //set the Cancel and Save button in the toolbar;
        setupActionBar();
        activateFirstResponder();
    }

    private void setupActionBar() {
        cancelOkActionBar = new CancelOkActionBar(this);
        String cancelText = r.getString(R.string.general_Cancel);
        String saveText = r.getString(R.string.general_Save);
        // The bar is attached only when the host activity is a FragmentListActivity; otherwise the
        // object exists but is not shown.
        if (activity instanceof FragmentListActivity) {
            FragmentListActivity flActivity = (FragmentListActivity) activity;
            ActionBar actionBar = flActivity.getSupportActionBar();
            cancelOkActionBar.setup(actionBar, activity, cancelText, saveText);
        }
    }

    public void close() {
        resetActionBar();
    }

    /**
     * Once waypoints exist, the Cancel button acts as a map button. It switches to the best map,
     * adds the waypoints and zooms to them. Any exception is swallowed, so the activity always
     * finishes.
     */
    public void didPressCancel() {
        // show the results on map
        try {
            if (waypoints.size() > 0) {
                app.getMapViewManager().getBaseLayerManager().changeToBestMapForWaypoints(waypoints);
                // Put the waypoints on the map
                app.getMapViewManager().getWaypointManager().addWaypoints(new FList<>(waypoints), true);
                // set the position
                app.getMapViewManager().getBaseLayerManager().getMapView().zoomToWaypoints(waypoints);
            }
        } catch (Exception e) {
        }
        activity.finish();
    }

    /**
     * Focus and field clearing below run even when the coordinate was invalid. In single-entry
     * mode, process has already finished the activity on success.
     */
    public void didPressOk() {
        Waypoint w = getWaypoint();
        if (w != null) {
            currentStartPositionWGS = w.getPositionWGS();
            process(w);
        } else {
            showInvalidCoordinateMessage();
        }
        if (allowMultipleCoordinateInput) {
            currentCoordinateInputRows.requestFocus();
            titleRow.setInput("");
        }
        if (showDescriptionTextView) {
            descriptionRow.setInput("");
        }
    }

    /**
     * Returns null when the entered coordinate does not give a valid WGS point. The creation and
     * update dates are set from one Date instance, so they are equal.
     */
    protected Waypoint getWaypoint() {
        DBPoint waypointLatLon = currentCoordinateInputRows.getWGS();
        if (!WGSPoint.isValid(waypointLatLon)) {
            return null;
        }
        Waypoint w = new Waypoint(waypointLatLon);
        if (currentCoordinateInputRows.supportsTruePosition()) {
            w.setTruePosition(currentCoordinateInputRows.getTruePosition());
        }

        //set the title
        w.setTitle(getCurrentTitle());
        if (showDescriptionTextView) {
            w.setDescription(descriptionRow.getInput());
        }
        Date date = new Date();
        w.setCreationDate(date);
        w.setUpdatedDate(date);
        return w;
    }

    /**
     * An empty title falls back to the row's hint. For example, leaving the field blank saves the
     * hint text as the title.
     */
    protected String getCurrentTitle() {
        String title = titleRow.getInput();
        if (title == null || title.isEmpty()) {
            title = titleRow.getHint();
        }
        return title;
    }

    /**
     * In cache mode the waypoint is saved as NORMAL; if saving fails, the method returns without
     * adding it to the list or clearing the inputs. Otherwise it becomes a SEARCH waypoint with a
     * random local id. In multi-entry mode the coordinate rows are emptied and the Cancel label is
     * updated; in single-entry mode the activity is finished.
     */
    private void process(Waypoint aWaypoint) {
        if (saveResultsIntoWaypointCache) {
            aWaypoint.waypointType = WaypointType.NORMAL;
            boolean error = !saveWaypointIntoCache(aWaypoint);
            if (error) {
                return;
            }
        } else {
            aWaypoint.waypointType = WaypointType.SEARCH;
            aWaypoint.setLID(new Random().nextInt());
        }
        waypoints.add(aWaypoint);
        if (allowMultipleCoordinateInput) {
            currentCoordinateInputRows.truncate();
            updateActionBar();
        } else {
            activity.finish();
        }
    }

    /**
     * Returns false when saving throws. The cache is opened for the current folder and closed in
     * finally whenever it was created.
     */
    protected boolean saveWaypointIntoCache(Waypoint waypoint) {
        boolean result = false;
        WaypointCache waypointCache = null;
        try {
            waypointCache = new WaypointCache(activity, app.getCurrentFolder().waypointFolderLID);
            result = waypointCache.saveItem(waypoint);
        } catch (Exception ignored) {
        } finally {
            if (waypointCache != null) waypointCache.close();
        }
        return result;
    }

    /**
     * With two waypoints the Cancel button reads " Map (2)" and shows the map icon; while the list
     * is empty the button is left unchanged.
     */
    public void updateActionBar() {
        String mapText = r.getString(R.string.general_Map);
        if (waypoints.size() > 0) {
            cancelOkActionBar.setCancelText(" " + mapText + " (" + waypoints.size() + ")");
            cancelOkActionBar.setCancelIcon(R.drawable.vic_map_24dp);
        }
    }

    protected void showInvalidCoordinateMessage() {
        showToast(r.getString(R.string.addWaypoint_invalid_coordinate));
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        // The toast sits near the top, offset by a fifth of the display height; on a 2000 px
        // display that is 400 px.
        toast.setGravity(Gravity.TOP, 0, displayProperties.getDisplayHeight() / 5);
        toast.show();
    }

    public void didSelectSpinnerItemPosition(int position, long id) {
        // Selecting the type that is already current is ignored, because rebuilding would replace
        // the rows and lose the typed coordinate.
        if (position == getCurrentCoordinateTypeIndex()) {
            return;
        }
        setCurrentCoordinateInputRows(position);
        setupRows(true);
    }

    /**
     * The rows are always placed in this order: type spinner, coordinate rows, title, and the
     * description when it is shown. The list is rebuilt from scratch, so it must be called again
     * after the input rows are swapped.
     */
    public void setupRows(boolean notify) {
        items.clear();
        // 1. Type
        items.add(typeRow);
        // 2. coordinateRows
        items.addAll(currentCoordinateInputRows.getTableRows());
        // 3. title
        items.add(titleRow);
        // 4. description
        if (showDescriptionTextView) {
            items.add(descriptionRow);
            // When the description row is shown, the title's next button moves focus to it instead
            // of leaving the table.
            titleRow.setNextButtonListener(row -> descriptionRow.requestFocus());
        }
        KeyRow.alignKeyRows(items, 12f);
        currentCoordinateInputRows.updatePlaceHolder();
        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The description row is cleared even when it is not shown, which has no visible effect in
     * that case.
     */
    public void clearInputRows() {
        titleRow.setInput("");
        descriptionRow.setInput("");
        currentCoordinateInputRows.truncate();
        currentCoordinateInputRows.updatePlaceHolder();
    }

    /**
     * Only the coordinate input state is saved; the title and description are not. The constructor
     * restores this state through applySavedInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        currentCoordinateInputRows.onSaveInstanceState(outState);
    }

    public void activateFirstResponder() {
        if (useFirstResponderInEditMode) {
            currentCoordinateInputRows.requestFocusInEditMode();
        } else {
            currentCoordinateInputRows.requestFocus();
        }
    }
}

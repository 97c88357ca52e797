/*
 * Collects a WGS84 position as two degree-minute-second rows: latitude with N/S labels and
 * longitude with E/W labels, each split into degrees, minutes and seconds text fields plus a
 * hemisphere spinner. Typed text is parsed into a DMSPoint, which getWGS converts and
 * updatePlaceHolder shows as a summary. setWGS and truncate write values back into the fields.
 * Every keystroke or spinner change refreshes the placeholder. A field that can take no more input
 * passes focus to the next field in the fixed order latitude, longitude, then the title row. The
 * six field strings are written to and read back from a Bundle under fixed keys.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import be.rdzl.topo.gps.R;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DegreeMinutesSeconds;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.table.DegreeMinutesSecondsRow;
import nl.teltevex.topogps.table.InputChangeListener;
import nl.teltevex.topogps.table.SpinnerRowListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.TextInputFilterPredicate;
import nl.teltevex.topogps.tools.functional.FList;

public class DegreeMinutesSecondsInputRows extends BaseCoordinateInputRows implements InputChangeListener,SpinnerRowListener {

    /**
     * Latitude row; getDMSPoint stores its value in DMSPoint.x, while the longitude row below goes
     * to y.
     */
    public DegreeMinutesSecondsRow latRow;
    public DegreeMinutesSecondsRow lonRow;

    /**
     * Bundle keys shared by onSaveInstanceState and applySavedInstanceState; both sides must use
     * the same constant for each field.
     */
    private static final String LAT_DEG_KEY = "dmslatdeg";
    private static final String LAT_MIN_KEY = "dmslatmin";
    private static final String LAT_SEC_KEY = "dmslatsec";
    private static final String LON_DEG_KEY = "dmslondeg";
    private static final String LON_MIN_KEY = "dmslonmin";
    private static final String LON_SEC_KEY = "dmslonsec";

    private Resources resources;

    public DegreeMinutesSecondsInputRows(Context context, DisplayProperties displayProperties) {
        super(ProjectionID.WGS84_DEGREE_MINUTES_SECONDS);
        setupRows(context, displayProperties);
    }

    /**
     * Builds both rows, registers this object for text and spinner events, and attaches per-field
     * input filters. Degrees are capped at 90 with two characters for latitude and at 180 with
     * three characters for longitude. Minutes are capped at 59 with two characters. Seconds use a
     * decimal predicate bounded by 60 with one decimal. These same predicates later decide in
     * canAddInput when a field counts as full.
     */
    private void setupRows(Context context, DisplayProperties displayProperties) {
        this.resources = context.getResources();
        String latitudeTitle  = resources.getString(R.string.addCoordinate_latitude);
        String longitudeTitle  = resources.getString(R.string.addCoordinate_longitude);
        latRow = new DegreeMinutesSecondsRow(displayProperties, context, latitudeTitle ,"N","S");
        lonRow = new DegreeMinutesSecondsRow(displayProperties, context, longitudeTitle,"E","W");

        latRow.setInputChangeListener(this);
        lonRow.setInputChangeListener(this);
        latRow.setSpinnerRowListener(this);
        lonRow.setSpinnerRowListener(this);

        latRow.degreesInputPredicate  = TextInputFilterPredicate.unsignedIntegerPredicate(90).and(TextInputFilterPredicate.maxLengthPredicate(2));
        latRow.minutesInputPredicate  = TextInputFilterPredicate.unsignedIntegerPredicate(59).and(TextInputFilterPredicate.maxLengthPredicate(2));
        latRow.secondsInputPredicate  = TextInputFilterPredicate.unsignedDoublePredicateExclusive(60.,1);
        lonRow.degreesInputPredicate = TextInputFilterPredicate.unsignedIntegerPredicate(180).and(TextInputFilterPredicate.maxLengthPredicate(3));
        lonRow.minutesInputPredicate = TextInputFilterPredicate.unsignedIntegerPredicate(59).and(TextInputFilterPredicate.maxLengthPredicate(2));
        lonRow.secondsInputPredicate = TextInputFilterPredicate.unsignedDoublePredicateExclusive(60.,1);

    }

    // --------------------------------------------------------------------------------------------
    // Override Virtual BaseCoordinateInputRows - Rows
    // --------------------------------------------------------------------------------------------

    @Override
    public void applySavedInstanceState(Bundle savedInstanceState){
        // A null bundle means nothing to restore. For each missing key the row's current text is
        // used as the default, so that field keeps its value.
        if (savedInstanceState == null)
            return;
        latRow.setDegrees(savedInstanceState.getString(LAT_DEG_KEY, latRow.getDegrees()));
        latRow.setMinutes(savedInstanceState.getString(LAT_MIN_KEY, latRow.getMinutes()));
        latRow.setSeconds(savedInstanceState.getString(LAT_SEC_KEY, latRow.getSeconds()));
        lonRow.setDegrees(savedInstanceState.getString(LON_DEG_KEY, lonRow.getDegrees()));
        lonRow.setMinutes(savedInstanceState.getString(LON_MIN_KEY, lonRow.getMinutes()));
        lonRow.setSeconds(savedInstanceState.getString(LON_SEC_KEY, lonRow.getSeconds()));
    }

    @Override
    public FList<TableRow> getTableRows() {
        // Latitude comes before longitude, which matches the LAT_* to LON_* focus order in
        // nextInputType.
        FList<TableRow> rows = new FList<>();
        rows.add(latRow);
        rows.add(lonRow);
        return rows;
    }

    // --------------------------------------------------------------------------------------------
    // Override Virtual BaseCoordinateInputRows - WGS
    // --------------------------------------------------------------------------------------------

    @Override
    public DBPoint getWGS() {
        // Returns null when any field fails to parse or the point is invalid; otherwise DMSPoint
        // does the conversion to decimal WGS84.
        DMSPoint dmsPoint = getDMSPoint();
        if (dmsPoint == null)
            return null;
        if (!dmsPoint.isValid())
            return null;
        return dmsPoint.getWGS();
    }

    @Override
    public void setWGS(DBPoint wgsCoordinate, boolean truncate) {
        // Invalid input empties all text fields instead of writing partial values.
        if (!WGSPoint.isValid(wgsCoordinate)) {
            clear();
            return;
        }
        DMSPoint dmsCoordinate = new DMSPoint(wgsCoordinate);
        setDMSPoint(dmsCoordinate, truncate);
    }

    // --------------------------------------------------------------------------------------------
    // Get
    // --------------------------------------------------------------------------------------------

    public DMSPoint getDMSPoint() {
        // Both rows must parse; if either one yields null, or the combined point fails isValid,
        // the method returns null. updatePlaceHolder, truncate and getWGS all treat null as no
        // usable input.
        DMSPoint dmsPoint = new DMSPoint();
        DegreeMinutesSeconds latDMS = getDegreeMinutesSeconds(latRow);
        DegreeMinutesSeconds lonDMS = getDegreeMinutesSeconds(lonRow);
        if (latDMS == null || lonDMS == null)
            return null;
        dmsPoint.x = latDMS;
        dmsPoint.y = lonDMS;
        if (!dmsPoint.isValid())
            return null;
        return dmsPoint;
    }


    /**
     * Blank fields count as zero. For example, degrees "", minutes "30" and seconds "" parse to
     * 0°30'0". Text that Integer.parseInt or stringToDouble rejects, such as "4.5" in the minutes
     * field, is caught and makes the method return null. The sign comes only from the hemisphere
     * spinner and never from the digits.
     */
    private DegreeMinutesSeconds getDegreeMinutesSeconds(DegreeMinutesSecondsRow row){
        String degrees  = emptyIsZeroValue(row.getDegrees());
        String minutes  = emptyIsZeroValue(row.getMinutes());
        String seconds  = emptyIsZeroValue(row.getSeconds());
        try {
            int degreesValue  = Integer.parseInt(degrees);
            int minutesValue  = Integer.parseInt(minutes);
            double secondsValue = stringToDouble(seconds);
            DegreeMinutesSeconds dms = new DegreeMinutesSeconds();
            dms.degrees = degreesValue;
            dms.minutes = minutesValue;
            dms.seconds = secondsValue;
            dms.isNegative = (row.getHemisphereSign() == -1);
            return dms;
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns a null or empty field into "0" so a half-filled row still parses.
     */
    private String emptyIsZeroValue(String input){
        if (input == null)
            return "0";
        if (input.isEmpty())
            return "0";
        return input;
    }

    // --------------------------------------------------------------------------------------------
    // Set / Clear
    // --------------------------------------------------------------------------------------------


    protected void setDMSRow(DegreeMinutesSecondsRow row, DegreeMinutesSeconds dms, boolean truncate){
        // Writes the sign first, then pads degrees by row identity: "%02d" for latitude and "%03d"
        // for longitude. For example, 5 degrees shows as "05" in the latitude row and "005" in the
        // longitude row.
        row.setHemisphereSign(dms.isNegative ? -1 : 1);
        if (row == latRow) {
            row.setDegrees(String.format(Locale.US, "%02d", dms.degrees));
        }
        if (row == lonRow) {
            row.setDegrees(String.format(Locale.US, "%03d", dms.degrees));
        }
        // In truncate mode the minutes are cut to their tens digit and the seconds are blanked.
        // For example, 47 minutes gives floor(4.7) = 4, shown as "4". Otherwise minutes are
        // zero-padded to two digits and seconds are rounded to one decimal.
        if (truncate) {
            row.setMinutes(DoubleTools.roundToString(Math.floor(dms.minutes/10.), 0));
            row.setSeconds("");
        } else {
            row.setMinutes(String.format(Locale.US, "%02d", dms.minutes));
            row.setSeconds(DoubleTools.roundToString(dms.seconds, 1));
        }
    }

    public void setDMSPoint(DMSPoint dmsPoint, boolean truncate) {
        setDMSRow(latRow, dmsPoint.x, truncate);
        setDMSRow(lonRow, dmsPoint.y, truncate);
    }

    @Override
    public void truncate() {
        // Works only when the current text forms a valid point; otherwise the fields are left as
        // they are.
        DMSPoint dmsPoint = getDMSPoint();
        if (dmsPoint != null)
            setDMSPoint(dmsPoint, true);
    }

    @Override
    public void clear() {
        // Only the text fields are emptied; the hemisphere spinners keep their selection.
        latRow.setSeconds("");
        lonRow.setSeconds("");
        latRow.setMinutes("");
        lonRow.setMinutes("");
        latRow.setDegrees("");
        lonRow.setDegrees("");
    }

    // --------------------------------------------------------------------------------------------
    // InputChangeListener and SpinnerRowListener
    // --------------------------------------------------------------------------------------------

    @Override
    public void didSelectSpinnerItemPosition(int row, long id) {
        // A hemisphere change flips the sign, so the summary is rebuilt even though no text
        // changed.
        updatePlaceHolder();
    }

    @Override
    public void inputDidChange(TableRow row, int resourceID, CharSequence input) {
        // The placeholder is refreshed before the focus logic, so it also updates for the title
        // row and for unknown fields. If the edited field accepts another candidate character,
        // focus stays; otherwise it moves on to the next field that still has room.
        updatePlaceHolder();
        DegreeMinutesSecondsInputType inputRowType = getDegreeMinutesSecondsInputType(row, resourceID);
        if (inputRowType == null)
            return;
        if (canAddInput(inputRowType))
            return;
        requestFocusOfNextAddableEditText(inputRowType);
    }

    /**
     * Seconds try "0", "." and ",", so a field that can still take a decimal separator is not yet
     * considered full. Degrees and minutes try only "0". TITLE always counts as open, which ends
     * the skip loop in requestFocusOfNextAddableEditText.
     */
    private boolean canAddInput(DegreeMinutesSecondsInputType inputType){
        switch (inputType){
            case TITLE: return true;
            case LAT_DEGREES: return canAddCharacter(latRow.degreesInputPredicate, latRow.getDegrees(), "0");
            case LAT_MINUTES: return canAddCharacter(latRow.minutesInputPredicate, latRow.getMinutes(), "0");
            case LAT_SECONDS: return canAddCharacter(latRow.secondsInputPredicate, latRow.getSeconds(), "0.,");
            case LON_DEGREES: return canAddCharacter(lonRow.degreesInputPredicate, lonRow.getDegrees(), "0");
            case LON_MINUTES: return canAddCharacter(lonRow.minutesInputPredicate, lonRow.getMinutes(), "0");
            case LON_SECONDS: return canAddCharacter(lonRow.secondsInputPredicate, lonRow.getSeconds(), "0.,");
        }
        return true;
    }

    /**
     * The same resource IDs occur in both rows, so the row reference decides between latitude and
     * longitude. Returns null for any row this object does not own.
     */
    private DegreeMinutesSecondsInputType getDegreeMinutesSecondsInputType(TableRow row, int resourceID){
        if (row == latRow) {
            if (resourceID == R.id.row_dms_degrees) return DegreeMinutesSecondsInputType.LAT_DEGREES;
            if (resourceID == R.id.row_dms_minutes) return DegreeMinutesSecondsInputType.LAT_MINUTES;
            if (resourceID == R.id.row_dms_seconds) return DegreeMinutesSecondsInputType.LAT_SECONDS;
        }
        if (row == lonRow) {
            if (resourceID == R.id.row_dms_degrees) return DegreeMinutesSecondsInputType.LON_DEGREES;
            if (resourceID == R.id.row_dms_minutes) return DegreeMinutesSecondsInputType.LON_MINUTES;
            if (resourceID == R.id.row_dms_seconds) return DegreeMinutesSecondsInputType.LON_SECONDS;
        }
        if (row == titleEditRow)
            return DegreeMinutesSecondsInputType.TITLE;
        return null;
    }

    @Override
    public void requestFocus() {
        // Focus is cleared everywhere first, then a null start makes nextInputType begin at
        // LAT_DEGREES, so focus lands on the first field that still has room.
        if (titleEditRow != null)
            titleEditRow.clearFocus();
        latRow.clearFocus();
        lonRow.clearFocus();
        requestFocusOfNextAddableEditText(null);
    }

    @Override
    public void requestFocusInEditMode() {
        if (titleEditRow != null)
            titleEditRow.clearFocus();
        latRow.clearFocus();
        lonRow.clearFocus();
        // Edit mode skips the search and goes directly to the latitude seconds field.
        requestFocus(DegreeMinutesSecondsInputType.LAT_SECONDS);
    }

    public void requestFocusOfNextAddableEditText(DegreeMinutesSecondsInputType currentType) {
        // Walks the order LAT_DEGREES, LAT_MINUTES, LAT_SECONDS, LON_DEGREES, LON_MINUTES,
        // LON_SECONDS, TITLE and skips full fields. TITLE or null ends the walk, so the loop
        // always terminates; when the title row is missing, focus simply goes nowhere.
        DegreeMinutesSecondsInputType nextInputType = nextInputType(currentType);
        while (nextInputType != null && !canAddInput(nextInputType) && nextInputType != DegreeMinutesSecondsInputType.TITLE)
            nextInputType = nextInputType(nextInputType);
        if (nextInputType != null)
            requestFocus(nextInputType);
    }

    private void requestFocus(DegreeMinutesSecondsInputType type) {
        if (type == null)
            return;
        switch (type) {
            case TITLE       : if (titleEditRow != null) titleEditRow.requestFocus(); break;
            case LAT_DEGREES : latRow.requestFocusForResourceID(R.id.row_dms_degrees); break;
            case LAT_MINUTES : latRow.requestFocusForResourceID(R.id.row_dms_minutes); break;
            case LAT_SECONDS : latRow.requestFocusForResourceID(R.id.row_dms_seconds); break;
            case LON_DEGREES : lonRow.requestFocusForResourceID(R.id.row_dms_degrees); break;
            case LON_MINUTES : lonRow.requestFocusForResourceID(R.id.row_dms_minutes); break;
            case LON_SECONDS : lonRow.requestFocusForResourceID(R.id.row_dms_seconds); break;
        }
    }

    private DegreeMinutesSecondsInputType nextInputType(DegreeMinutesSecondsInputType currentInputType){
        // null means no current field yet, so the sequence starts at latitude degrees. TITLE is
        // the last step and returns null.
        if (currentInputType == null)
            return DegreeMinutesSecondsInputType.LAT_DEGREES;
        switch (currentInputType){
            case TITLE: return null;
            case LAT_DEGREES: return DegreeMinutesSecondsInputType.LAT_MINUTES;
            case LAT_MINUTES: return DegreeMinutesSecondsInputType.LAT_SECONDS;
            case LAT_SECONDS: return DegreeMinutesSecondsInputType.LON_DEGREES;
            case LON_DEGREES: return DegreeMinutesSecondsInputType.LON_MINUTES;
            case LON_MINUTES: return DegreeMinutesSecondsInputType.LON_SECONDS;
            case LON_SECONDS: return DegreeMinutesSecondsInputType.TITLE;
        }
        return null;
    }

    @Override
    public void updatePlaceHolder() {
        DMSPoint dmsPoint = getDMSPoint();
        // An unparsable or invalid entry passes null to the base class instead of a stale
        // description.
        String description = dmsPoint != null ? dmsPoint.toString() : null;
        updatePlaceHolderWithText(description);
    }

    // --------------------------------------------------------------------------------------------
    //  SAVE
    // --------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the six text fields are stored; the hemisphere selection is not among them. Any
        // exception is swallowed so that saving state never throws.
        try {
            outState.putString(LAT_DEG_KEY, latRow.getDegrees());
            outState.putString(LAT_MIN_KEY, latRow.getMinutes());
            outState.putString(LAT_SEC_KEY, latRow.getSeconds());
            outState.putString(LON_DEG_KEY, lonRow.getDegrees());
            outState.putString(LON_MIN_KEY, lonRow.getMinutes());
            outState.putString(LON_SEC_KEY, lonRow.getSeconds());
        } catch (Exception e) {
        }
    }



}

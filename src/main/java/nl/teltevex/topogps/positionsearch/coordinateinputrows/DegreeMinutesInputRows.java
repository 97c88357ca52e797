/*
 * Turns two degree-and-decimal-minutes rows, for latitude and longitude, into a WGS84 point and
 * back. Reading goes through getDegreeMinutes for each row, then getDMPoint, which yields null on
 * unreadable or invalid input, and getWGS converts that result. Writing goes from setWGS to
 * setDMPoint to setDMRow, which formats each field. Both rows report back to this object, so each
 * keystroke or spinner change refreshes the placeholder, and a field that can take no more
 * characters passes focus along latitude degrees, latitude minutes, longitude degrees, longitude
 * minutes, then title.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import be.rdzl.topo.gps.R;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DegreeMinutes;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.table.DegreeMinutesRow;
import nl.teltevex.topogps.table.InputChangeListener;
import nl.teltevex.topogps.table.SpinnerRowListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.TextInputFilterPredicate;
import nl.teltevex.topogps.tools.functional.FList;

public class DegreeMinutesInputRows extends BaseCoordinateInputRows implements
        InputChangeListener,
        SpinnerRowListener {

    /**
     * Bundle keys for the four text fields; onSaveInstanceState writes them and
     * applySavedInstanceState reads them back.
     */
    private static final String LAT_DEG_KEY = "dmlatdeg";
    private static final String LAT_MIN_KEY = "dmlatmin";
    private static final String LON_DEG_KEY = "dmlondeg";
    private static final String LON_MIN_KEY = "dmlonmin";

    /**
     * setDMRow and the input-type lookup tell these rows apart by identity (==), so they must not
     * be replaced after setupRows.
     */
    public DegreeMinutesRow latRow, lonRow;

    private Resources resources;

    public DegreeMinutesInputRows(Context context, DisplayProperties displayProperties) {

        // Fixes the projection as WGS84 degree-minutes before the rows are built.
        super(ProjectionID.WGS84_DEGREE_MINUTES);

        setupRows(context, displayProperties);
    }

    private void setupRows(Context context, DisplayProperties displayProperties) {
        this.resources = context.getResources();

        String latDescription = resources.getString(R.string.addCoordinate_latitude);
        String lonDescription = resources.getString(R.string.addCoordinate_longitude);

        // The two letters label the hemispheres; the chosen one is read back through
        // getHemisphereSign, where -1 means negative.
        latRow = new DegreeMinutesRow(displayProperties, context, latDescription, "N", "S");
        lonRow = new DegreeMinutesRow(displayProperties, context, lonDescription, "E", "W");

        // Registering this object on both rows routes text edits to inputDidChange and spinner
        // picks to didSelectSpinnerItemPosition.
        latRow.setInputChangeListener(this);
        lonRow.setInputChangeListener(this);

        latRow.setSpinnerRowListener(this);
        lonRow.setSpinnerRowListener(this);

        // The predicates get limits of 90 and 180 for degrees and 60.0 (exclusive) with 3 for
        // minutes; canAddInput later probes them to decide when a field is full.
        latRow.degreesInputPredicate = TextInputFilterPredicate.unsignedIntegerPredicate(90L);
        latRow.minutesInputPredicate = TextInputFilterPredicate.unsignedDoublePredicateExclusive(60.0, 3);
        lonRow.degreesInputPredicate = TextInputFilterPredicate.unsignedIntegerPredicate(180L);
        lonRow.minutesInputPredicate = TextInputFilterPredicate.unsignedDoublePredicateExclusive(60.0, 3);
    }

    @Override
    public void applySavedInstanceState(Bundle savedInstanceState) {
        // A fresh start leaves the rows as they were built.
        if (savedInstanceState == null) {
            return;
        }

        // Each missing key falls back to the row's current text, so a partial Bundle overwrites
        // only what it holds.
        latRow.setDegrees(savedInstanceState.getString(LAT_DEG_KEY, latRow.getDegrees()));
        latRow.setMinutes(savedInstanceState.getString(LAT_MIN_KEY, latRow.getMinutes()));
        lonRow.setDegrees(savedInstanceState.getString(LON_DEG_KEY, lonRow.getDegrees()));
        lonRow.setMinutes(savedInstanceState.getString(LON_MIN_KEY, lonRow.getMinutes()));
    }

    @Override
    public FList<TableRow> getTableRows() {
        FList<TableRow> result = new FList<>();
        result.add(latRow);
        result.add(lonRow);

        return result;
    }

    private void setDMRow(DegreeMinutesRow row, DegreeMinutes degreeMinutes, boolean truncate) {
        // Only the sign goes to the spinner; degrees and minutes are written without a sign.
        row.setHemisphereSign(degreeMinutes.isNegative ? -1 : 1);

        // Latitude degrees are padded to two digits and longitude degrees to three, so 5 becomes
        // "05" or "005".
        if (row == latRow) {
            row.setDegrees(String.format(Locale.US, "%02d", degreeMinutes.degrees));
        }
        if (row == lonRow) {
            row.setDegrees(String.format(Locale.US, "%03d", degreeMinutes.degrees));
        }

        if (truncate) {
            // Only the tens digit of the minutes stays, as a prefix the next entry is typed on
            // (45.5 leaves "4"), as the decimal rows keep one decimal.
            row.setMinutes(DoubleTools.roundToString(Math.floor(degreeMinutes.minutes / 10.0), 0));
        }
        else {
            // Passes 3 as the decimal count, the same number given to the minutes predicate.
            row.setMinutes(DoubleTools.roundToString(degreeMinutes.minutes, 3));
        }
    }

    @Override
    public DBPoint getWGS() {
        // Null when either row fails to parse or the point is not valid; callers treat null as no
        // position.
        DMPoint dmPoint = getDMPoint();
        if (dmPoint == null) {
            return null;
        }

        if (!dmPoint.isValid()) {
            return null;
        }

        return dmPoint.getWGS();
    }

    @Override
    public void setWGS(DBPoint newWGSPoint, boolean truncate) {
        // An invalid point empties the text fields instead of leaving old values in place.
        if (!WGSPoint.isValid(newWGSPoint)) {
            clear();
            return;
        }

        setDMPoint(new DMPoint(newWGSPoint), truncate);
    }

    public void setDMPoint(DMPoint dmPoint, boolean truncate) {
        // x carries latitude and y longitude, the same as in getDMPoint.
        setDMRow(latRow, dmPoint.x, truncate);
        setDMRow(lonRow, dmPoint.y, truncate);

        // Refreshes the placeholder from the text just written.
        updatePlaceHolder();
    }

    public void setDMPoint(DMPoint dmPoint) {
        setDMPoint(dmPoint, false);
    }

    private DegreeMinutes getDegreeMinutes(DegreeMinutesRow row) {
        // Null or empty fields count as 0, so a half-filled row such as degrees "52" with no
        // minutes still yields 52 degrees 0 minutes.
        String degreesStr = emptyIsZeroValue(row.getDegrees());
        String minutesStr = emptyIsZeroValue(row.getMinutes());

        try {
            int degreesInt = Integer.parseInt(degreesStr);
            double minutesDouble = stringToDouble(minutesStr);

            DegreeMinutes result = new DegreeMinutes();
            result.degrees = degreesInt;
            result.minutes = minutesDouble;
            // The sign comes from the hemisphere spinner, not from the text.
            result.isNegative = (row.getHemisphereSign() == -1);
            return result;

        } catch (Exception ignored) {
            // Any parse failure makes the whole row unreadable, and getDMPoint turns that into a
            // null point.
            return null;
        }
    }

    private String emptyIsZeroValue(String input) {

        if (input == null) {
            return "0";
        }

        if (input.isEmpty()) {
            return "0";
        }

        return input;

    }

    public DMPoint getDMPoint() {
        DMPoint result = new DMPoint();

        DegreeMinutes latitude = getDegreeMinutes(latRow);
        DegreeMinutes longitude = getDegreeMinutes(lonRow);

        if (latitude == null || longitude == null) {
            return null;
        }

        result.x = latitude;
        result.y = longitude;

        // Parsing does not check ranges, so the point's own isValid decides, and an invalid point
        // is reported as null like an unreadable one.
        if (!result.isValid()) {
            return null;
        }

        return result;
    }


    @Override
    public void clear() {
        // Only the text is cleared; the hemisphere sign stays as it was.
        latRow.setMinutes("");
        lonRow.setMinutes("");

        latRow.setDegrees("");
        lonRow.setDegrees("");

    }

    @Override
    public void truncate() {

        // Truncation starts from the current text, so nothing happens while the input is
        // unreadable or invalid.
        DMPoint dmPoint = getDMPoint();

        if (dmPoint != null) {
            setDMPoint(dmPoint, true);
        }

    }



    /**************************************
     * Input change events
     */


    @Override
    public void inputDidChange(TableRow row, int viewResourceID, CharSequence cs) {
        // The placeholder is refreshed on every change, even for rows or views that the lookup
        // below does not map.
        updatePlaceHolder();

        DegreeMinutesSecondsInputType inputType = getDegreeMinutesSecondsInputType(row, viewResourceID);
        if (inputType == null) {
            return;
        }

        // Focus moves on only once the edited field can take no further character.
        if (canAddInput(inputType)) {
            return;
        }

        requestFocusOfNextAddableEditText(inputType);
    }

    private boolean canAddInput(DegreeMinutesSecondsInputType inputType) {

        switch (inputType) {
            case LAT_DEGREES:
                // Each field is tested with its predicate, its current text and probe characters:
                // only "0" for degrees, and "0", "." and "," for minutes.
                return canAddCharacter(latRow.degreesInputPredicate, latRow.getDegrees(), "0");
            case LAT_MINUTES:
                return canAddCharacter(latRow.minutesInputPredicate, latRow.getMinutes(), "0.,");
            // There are no seconds fields here, so these types always count as full.
            case LAT_SECONDS:
                return false;
            case LON_DEGREES:
                return canAddCharacter(lonRow.degreesInputPredicate, lonRow.getDegrees(), "0");
            case LON_MINUTES:
                return canAddCharacter(lonRow.minutesInputPredicate, lonRow.getMinutes(), "0.,");
            case LON_SECONDS:
                return false;
        }

        // TITLE falls through to here and counts as open, so editing the title never moves focus.
        return true;

    }

    private DegreeMinutesSecondsInputType getDegreeMinutesSecondsInputType(TableRow row, int viewResourceID) {

        if (row == latRow) {

            if (viewResourceID == R.id.row_dm_degrees) {
                return DegreeMinutesSecondsInputType.LAT_DEGREES;
            }

            if (viewResourceID == R.id.row_dm_minutes) {
                return DegreeMinutesSecondsInputType.LAT_MINUTES;
            }

        }

        if (row == lonRow) {

            if (viewResourceID == R.id.row_dm_degrees) {
                return DegreeMinutesSecondsInputType.LON_DEGREES;
            }

            if (viewResourceID == R.id.row_dm_minutes) {
                return DegreeMinutesSecondsInputType.LON_MINUTES;
            }

        }

        // The title row comes from the base class; any row or view not matched here yields null,
        // and inputDidChange then stops early.
        if (row == titleEditRow) {
            return DegreeMinutesSecondsInputType.TITLE;
        }

        return null;

    }


    /**************************************
     * Requesting focus
     */

    @Override
    public void requestFocus() {
        // Initial focus goes to latitude minutes, not latitude degrees.
        requestFocus(DegreeMinutesSecondsInputType.LAT_MINUTES);
    }

    public void requestFocusOfNextAddableEditText(DegreeMinutesSecondsInputType inputType) {

        DegreeMinutesSecondsInputType nextInputType = inputType;

        // Walks the fixed order, skips full fields and stops at TITLE whatever its state; for
        // example, with latitude minutes just filled and longitude degrees already full, focus
        // lands on longitude minutes.
        do {
            nextInputType = nextInputType(nextInputType);
        } while (nextInputType != null && !canAddInput(nextInputType) && nextInputType != DegreeMinutesSecondsInputType.TITLE);

        // The result is null only when the walk starts from TITLE, and then focus stays where it
        // is.
        if (nextInputType != null) {
            requestFocus(nextInputType);
        }

    }


    private void requestFocus(DegreeMinutesSecondsInputType inputType) {

        if (inputType == null) {
            return;
        }

        switch (inputType) {
            case LAT_DEGREES:
                latRow.requestFocusForResourceID(R.id.row_dm_degrees);
                break;
            case LAT_MINUTES:
                latRow.requestFocusForResourceID(R.id.row_dm_minutes);
                break;
            case LON_DEGREES:
                lonRow.requestFocusForResourceID(R.id.row_dm_degrees);
                break;
            case LON_MINUTES:
                lonRow.requestFocusForResourceID(R.id.row_dm_minutes);
                break;
            case TITLE:
                // The title row is optional, so focus is requested only when it exists.
                if (titleEditRow != null) {
                    titleEditRow.requestFocus();
                }
                break;
        }

    }


    private DegreeMinutesSecondsInputType nextInputType(DegreeMinutesSecondsInputType inputType) {

        // A null start begins the cycle at latitude degrees.
        if (inputType == null) {
            return DegreeMinutesSecondsInputType.LAT_DEGREES;
        }

        switch (inputType) {
            case LAT_DEGREES:
                return DegreeMinutesSecondsInputType.LAT_MINUTES;
            case LAT_MINUTES:
                return DegreeMinutesSecondsInputType.LON_DEGREES;
            case LON_DEGREES:
                return DegreeMinutesSecondsInputType.LON_MINUTES;
            case LON_MINUTES:
                return DegreeMinutesSecondsInputType.TITLE;
        }

        // TITLE and the seconds types have no successor.
        return null;
    }


    @Override
    public void updatePlaceHolder() {
        DMPoint dmPoint = getDMPoint();
        if (dmPoint == null) {
            // Null text is passed when the input is unreadable or invalid.
            updatePlaceHolderWithText(null);
        }
        else {
            updatePlaceHolderWithText(dmPoint.toString());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Any failure while writing is swallowed, so saving state never throws from here.
        try {
            savedInstanceState.putString(LAT_DEG_KEY, latRow.getDegrees());
            savedInstanceState.putString(LAT_MIN_KEY, latRow.getMinutes());
            savedInstanceState.putString(LON_DEG_KEY, lonRow.getDegrees());
            savedInstanceState.putString(LON_MIN_KEY, lonRow.getMinutes());
        } catch (Exception ignored) {
        }

    }


    @Override
    public void didSelectSpinnerItemPosition(int position, long rowId) {
        // A spinner change, such as switching hemisphere, alters the point without any text edit,
        // so the placeholder must be refreshed here.
        updatePlaceHolder();
    }
}

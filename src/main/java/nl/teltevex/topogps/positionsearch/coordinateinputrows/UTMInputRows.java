/*
 * Presents a UTM position as table rows for a zone (number plus letter), an easting and a
 * northing, and converts between the typed text and WGS coordinates through the shared
 * UTM_WGS_Convertor. getUTMPoint parses the rows, and getWGS, truncate and the placeholder logic
 * all build on it; setWGS and setUTMPoint go the other way and write formatted strings back into
 * the rows. The class listens to its own rows: each input change refreshes the placeholder and may
 * move focus forward, and Next walks through zone, easting, northing and then the title row. Row
 * text is saved to and restored from a Bundle under four fixed keys.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

import android.os.Bundle;
import android.text.InputType;

import be.rdzl.topo.gps.R;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTM_WGS_Convertor;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.table.InputChangeListener;
import nl.teltevex.topogps.table.NextButtonListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.table.TitleZoneRow;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.TextInputFilterPredicate;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Predicate;

public class UTMInputRows extends BaseCoordinateInputRows implements InputChangeListener, NextButtonListener {

    private static final String ZONE_CHAR_KEY   = "utmzonechar";
    private static final String ZONE_NUMBER_KEY = "utmzonenumber";
    private static final String EASTING_KEY     = "utmeasting";
    private static final String NORTHING_KEY    = "utmnorthing";

    public TitleZoneRow zoneRow;
    public TitleEditRow zoneNumberRow;
    public TitleEditRow zoneCharRow;
    public TitleEditRow eastingRow;
    public TitleEditRow northingRow;


    public UTMInputRows(DisplayProperties displayProperties) {
        super(ProjectionID.UTM_WORLD);
        setupRows(displayProperties);
    }

    /**
     * Builds the rows and registers this object as input and Next listener on zone, easting and
     * northing. It then installs input filters: a character predicate built from the string C to X
     * for the zone letter, an unsigned integer bounded to 1..60 for the zone number, and value
     * bounds for easting and northing.
     */
    private void setupRows(DisplayProperties displayProperties) {
        zoneRow      = new TitleZoneRow(displayProperties, "Zone");
        zoneNumberRow = new TitleEditRow(displayProperties, "Zone nr.", "", false);
        eastingRow   = new TitleEditRow(displayProperties, "E", "", false);   eastingRow.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        northingRow  = new TitleEditRow(displayProperties, "N", "", false);   northingRow.setEditInputType(InputType.TYPE_CLASS_NUMBER);

        eastingRow.setInputChangeListener(this);
        northingRow.setInputChangeListener(this);
        zoneRow.setInputChangeListener(this);

        eastingRow.setNextButtonListener(this);
        northingRow.setNextButtonListener(this);
        zoneRow.setNextButtonListener(this);

        FList<String> zoneChars = new FList<>();
        zoneChars.add("CDEFGHJKLMNPQRSTUVWX");
        zoneRow.zoneCharsInputPredicate = TextInputFilterPredicate.characterPredicate(zoneChars);
        zoneRow.zoneNumberInputPredicate = (TextInputFilterPredicate.unsignedIntegerPredicate(1, 60));
        eastingRow.inputPredicate = inputPredicate(999999);
        northingRow.inputPredicate = inputPredicate(9999999);
     }

    /**
     * Combines a value bound with a length bound of ceil(log10(maxValue)) characters. For 999999,
     * log10 is about 5.9999996, so 6 characters are allowed; for 9999999 the limit is 7.
     */
    private Predicate<String> inputPredicate(int maxValue) {
        int maxCharacters = (int)Math.ceil(Math.log10(maxValue));
        return TextInputFilterPredicate.unsignedIntegerPredicate(maxValue)
                .and(TextInputFilterPredicate.maxLengthPredicate(maxCharacters));
    }

    @Override
    public void applySavedInstanceState(Bundle inState) {
        // Each key falls back to the row's current text, so a key missing from the bundle leaves
        // that row unchanged.
        if (inState == null) return;
        zoneRow.setZoneChars(inState.getString(ZONE_CHAR_KEY, zoneRow.getZoneChars()));
        zoneRow.setZoneNumber(inState.getString(ZONE_NUMBER_KEY, zoneRow.getZoneNumber()));
        eastingRow.setInput(inState.getString(EASTING_KEY, eastingRow.getInput()));
        northingRow.setInput(inState.getString(NORTHING_KEY, northingRow.getInput()));
    }

    /**
     * @return Whole list of rows
     */
    @Override
    public FList<TableRow> getTableRows() {
        FList<TableRow> rows = new FList<>();
        rows.add(zoneRow);
        rows.add(eastingRow);
        rows.add(northingRow);
        return rows;
    }

    /**
     * @return WGS coordinates if valid, else null
     */
    @Override
    public DBPoint getWGS() {
        // Null at any stage gives null: unparsable input, a failed conversion, or a result that
        // WGSPoint.isValid rejects.
        UTMPoint utmPoint = getUTMPoint();
        if (utmPoint == null) return null;
        DBPoint wgsPoint = UTM_WGS_Convertor.getInstance().wgs(utmPoint);
        if (wgsPoint == null) {
            return null;
        }
        if (WGSPoint.isValid(wgsPoint)) {
            return wgsPoint;
        } else {
            return null;
        }
    }

    @Override
    public void setWGS(DBPoint coordinate, boolean fillTruncated) {
        // An invalid or unconvertible coordinate clears only easting and northing, so the zone
        // fields keep their previous text.
        if (!WGSPoint.isValid(coordinate)) {
            clear();
        } else {
            UTMPoint point = UTM_WGS_Convertor.getInstance().utm(coordinate);
            if (point == null) {
                clear();
            } else {
                setUTMPoint(point, fillTruncated);
            }
        }
    }

    /**
     * Any parse error is caught and becomes null, including an empty zone letter field, where
     * charAt(0) throws. A point failing isValid also gives null. Only the first character after
     * trimming is used as the zone letter.
     */
    public UTMPoint getUTMPoint() {
        try {
            int zoneNumber = Integer.parseInt(zoneRow.getZoneNumber());
            String zoneChars = zoneRow.getZoneChars().trim();
            char zoneChar = zoneChars.charAt(0);
            UTMPoint utmPoint = new UTMPoint(zoneChar, zoneNumber);
            double easting = Double.parseDouble(eastingRow.getInput());
            double northing = Double.parseDouble(northingRow.getInput());
            utmPoint.easting = easting;
            utmPoint.northing = northing;
            if (utmPoint.isValid()) {
                return utmPoint;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void setUTMPoint(UTMPoint coordinate, boolean fillTruncated) {
        // zone number + char
        zoneRow.setZoneNumber(String.format(Locale.US, "%d", coordinate.zoneNumber));
        zoneRow.setZoneChars(String.format(Locale.US, "%c", coordinate.zoneChar));
        // compute easting + northing
        double easting  = coordinate.easting;
        double northing = coordinate.northing;
        // With fillTruncated both values are divided by 10000 and floored: easting 512345.7
        // becomes 51 and northing 5712345 becomes 571. Otherwise they are written with 0 decimals.
        if (fillTruncated) {
            easting = Math.floor(easting / 10000);
            northing = Math.floor(northing / 10000);
        }
        eastingRow.setInput(DoubleTools.roundToString(easting, 0));
        northingRow.setInput(DoubleTools.roundToString(northing, 0));
        updatePlaceHolder();
    }

    @Override
    public void clear() {
        eastingRow.setInput("");
        northingRow.setInput("");
    }

    @Override
    public void truncate() {
        // Re-reads the current input and writes it back in truncated form; unparsable or invalid
        // input clears easting and northing instead.
        UTMPoint utmPoint = getUTMPoint();
        if (utmPoint == null) {
            clear();
        } else {
            setUTMPoint(utmPoint, true);
        }
    }

    @Override
    public void didPressNextButton(TableRow fromRow) {
        // titleEditRow comes from the base class and may be null, in which case Next on the
        // northing row does nothing.
        if (fromRow == zoneRow) {
            eastingRow.requestFocus();
        }
        if (fromRow == eastingRow) {
            northingRow.requestFocus();
        }
        if (fromRow == northingRow && titleEditRow != null) {
            titleEditRow.requestFocus();
        }
    }

    @Override
    public void inputDidChange(TableRow row, int textResourceID, CharSequence input) {
        // The placeholder is refreshed before the null check, so it updates even when the input is
        // null.
        updatePlaceHolder();
        if (input == null) return;
        String str = input.toString();

        // add zone char/number: request focus if last input was full
        if (row == zoneRow) {
            // canAddCharacter is asked with the probe "0". When it reports false, the field counts
            // as full and focus jumps ahead. With the easting predicate, for example, six
            // characters already reach its length limit.
            if (textResourceID == R.id.row_title_zone_number) {
                if (!canAddCharacter(zoneRow.zoneNumberInputPredicate, str, "0")) {
                    zoneRow.requestFocusForResourceID(R.id.row_title_zone_chars);
                }
            }
            if (textResourceID == R.id.row_title_zone_chars) {
                // One zone letter completes the zone, so any non-empty letter field moves focus to
                // easting.
                if (str.length() >= 1) {
                    eastingRow.requestFocus();
                }
            }
        }

        // add character to easting row
        if (row == eastingRow) {
            if (!canAddCharacter(eastingRow.inputPredicate, str, "0")) {
                northingRow.requestFocus();
            }
        }

        // add character to northing row
        if (row == northingRow) {
            if (!canAddCharacter(northingRow.inputPredicate, str, "0")) {
                if (titleEditRow != null) {
                    titleEditRow.requestFocus();
                }
            }
        }
    } // inputDidChange

    /**
     * Round-trips the typed point through WGS and back, so the result is the converter's own UTM
     * form of the position, which can differ from the typed zone. It is null when parsing or the
     * first conversion fails.
     */
    public UTMPoint getTrueUTMPoint() {
        UTMPoint utmPoint = getUTMPoint();
        if (utmPoint == null) {
            return null;
        }
        DBPoint wgsPoint = UTM_WGS_Convertor.getInstance().wgs(utmPoint);
        if (wgsPoint == null) {
            return null;
        }
        return UTM_WGS_Convertor.getInstance().utm(wgsPoint);
    }

    /**
     * Show valid point description if any, else show current input
     */
    @Override
    public void updatePlaceHolder() {
        // add valid UTM point to placeholder as light description
        UTMPoint pointForDescription = getTrueUTMPoint();
        // Without a valid point, the raw inputs are joined instead, with null fields shown as
        // empty. For example, zone "31", letter "U", easting "512" and an empty northing give "31U
        // 512 ".
        if (pointForDescription != null) {
            String placeholder = pointForDescription.toString();
            updatePlaceHolderWithText(placeholder);
        } else {
            // add current input as light description
            updatePlaceHolderWithText(
                    StringTools.nonNull(zoneRow.getZoneNumber(), "") +
                            StringTools.nonNull(zoneRow.getZoneChars(), "") + " " +
                            StringTools.nonNull(eastingRow.getInput(), "") + " " +
                            StringTools.nonNull(northingRow.getInput(), ""));
        }
    }


    @Override
    public void requestFocus() {
        eastingRow.requestFocus();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Exceptions while writing the bundle are caught and ignored, so this method does not
        // propagate them.
        try {
            outState.putString(ZONE_CHAR_KEY, zoneRow.getZoneChars());
            outState.putString(ZONE_NUMBER_KEY, zoneRow.getZoneNumber());
            outState.putString(EASTING_KEY, eastingRow.getInput());
            outState.putString(NORTHING_KEY, northingRow.getInput());
        } catch (Exception e) {
        }
    }

} // UTMInputRows

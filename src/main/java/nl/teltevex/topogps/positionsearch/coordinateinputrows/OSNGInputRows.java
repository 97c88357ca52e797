/*
 * Handles an Ordnance Survey National Grid entry split over three rows: a two-letter grid square,
 * easting digits and northing digits. Values move through a per-instance ProjectionOSNG, which
 * checks validity and converts grid points to and from WGS84. getRD and setRD pass the grid point
 * as a DBPoint, and OSNGPoint splits it into the square letters and digit strings. Edits refresh
 * an "OSNG …" placeholder and move focus from row to row, as the keyboard Next button also does.
 * Saved-state keys carry getPlaceHolderLabel as a suffix, so they change whenever the label does.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

import android.os.Bundle;
import android.text.InputType;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.OSNGPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionOSNG;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.table.InputChangeListener;
import nl.teltevex.topogps.table.NextButtonListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.tools.TextInputFilterPredicate;
import nl.teltevex.topogps.tools.functional.FList;

public class OSNGInputRows extends BaseCoordinateInputRows implements InputChangeListener, NextButtonListener {

    private final static String E_KEY = "easting";
    private final static String N_KEY = "northing";
    private final static String GS_KEY = "gridsq";
    private ProjectionBase proj;
    private OSNGPoint osngPoint;

    /// Rows ////////////////////////////////////////////////////////////////////////////////////////
    public TitleEditRow gridSqRow;
    public TitleEditRow eastingRow;
    public TitleEditRow northingRow;

    public OSNGInputRows(DisplayProperties displayProperties){
        super(ProjectionID.OSNG);
        proj = new ProjectionOSNG();
        this.gridSqRow = new TitleEditRow(displayProperties, "Grid sq.", "", false);
        // A capital-letters keyboard suits the grid-square letters.
        this.gridSqRow.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        this.eastingRow = new TitleEditRow(displayProperties, "E", "", false);
        this.eastingRow.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        this.northingRow = new TitleEditRow(displayProperties, "N", "", false);
        this.northingRow.setEditInputType(InputType.TYPE_CLASS_NUMBER);

        this.eastingRow.setInputChangeListener(this);
        this.northingRow.setInputChangeListener(this);
        this.gridSqRow.setInputChangeListener(this);
        this.eastingRow.setNextButtonListener(this);
        this.northingRow.setNextButtonListener(this);
        this.gridSqRow.setNextButtonListener(this);

        // The first letter must come from HJNOST, and the second may be any letter except I.
        FList<String> char12Predicate = new FList<String>();
        char12Predicate.add("HJNOST");
        char12Predicate.add("ABCDEFGHJKLMNOPQRSTUVWXYZ");
        this.gridSqRow.inputPredicate = TextInputFilterPredicate.characterPredicate(char12Predicate);
        // Easting and northing are each limited to five digits, up to 99999.
        this.eastingRow.inputPredicate = TextInputFilterPredicate.unsignedIntegerPredicate(99999L);
        this.northingRow.inputPredicate= TextInputFilterPredicate.unsignedIntegerPredicate(99999L);

    }

    //////// Saved instance state ////////////////////////////////////////////////////////////////

    @Override
    public void applySavedInstanceState(Bundle savedInstanceState){
        if (savedInstanceState == null){
            return;
        }
        // Keys must be built exactly as in onSaveInstanceState, label suffix included, or the
        // saved values are not found.
        eastingRow.setInput(savedInstanceState.getString(E_KEY + getPlaceHolderLabel(),eastingRow.getInput()));
        northingRow.setInput(savedInstanceState.getString(N_KEY + getPlaceHolderLabel(),northingRow.getInput()));
        gridSqRow.setInput(savedInstanceState.getString(GS_KEY + getPlaceHolderLabel(),gridSqRow.getInput()));
    }

    ///////////// Main ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public FList<TableRow> getTableRows(){
        FList<TableRow> rows = new FList<TableRow>();
        rows.add(gridSqRow);
        rows.add(eastingRow);
        rows.add(northingRow);
        return rows;
    }

    ///////////// Set/getWGS ///////////////////////////////////////////////////////////////////////////////

    @Override
    public DBPoint getWGS() {
        // Incomplete input makes getRD return null. Any exception from validating or converting is
        // swallowed, and null is returned.
        try {
            DBPoint rd = getRD();
            if (proj.isValidRD(rd)){
                return proj.toWGS84(rd);
            }
        } catch (Exception e){
        }
        return null;
    }

    @Override
    public void setWGS(DBPoint wgsPoint, boolean forceUpdate){
        if (!WGSPoint.isValid(wgsPoint)){
            clear();
            return;
        }
        // Points outside the projection's WGS84 range empty the rows.
        if (proj.isValidWGS84(wgsPoint)){
            DBPoint rd = proj.fromWGS84(wgsPoint);
            // forceUpdate shows only the grid square and the first digit of each coordinate.
            if (forceUpdate){
                truncateWithRD(rd);
            } else {
                setRD(rd);
            }
        } else {
            clear();
        }
    }

    /**
     * Fills all three rows from one grid point and refreshes the placeholder.
     */
    public void setRD(DBPoint rdPoint){
        OSNGPoint osng = new OSNGPoint();
        osng.setRD(rdPoint);
        this.gridSqRow.setInput(osng.getZone());
        this.eastingRow.setInput(osng.getEastingString());
        this.northingRow.setInput(osng.getNorthingString());
        this.updatePlaceHolder();
    }

    /// Get RD point ///////////////////////////////////////////////////////////////////////////////

    public DBPoint getRD(){
        OSNGPoint osng = new OSNGPoint();
        String easting = eastingRow.getInput().trim();
        String northing= northingRow.getInput().trim();
        // set returns false when the letters and digits do not form a reference, and null is
        // returned then.
        if (!osng.set(gridSqRow.getInput().trim(), easting, northing)) return null;
        return osng.getRD();
    }

    /// Truncate ////////////////////////////////////////////////////////////////////////////////////

    public void truncateWithRD(DBPoint rdPoint){
        // Keeps the grid square and the first digit of each coordinate. For example, easting
        // "12345" and northing "67890" become "1" and "6". An empty digit string leaves that row
        // as it was.
        OSNGPoint osng = new OSNGPoint();
        osng.setRD(rdPoint);
        this.gridSqRow.setInput(osng.getZone());
        String easting  = osng.getEastingString();
        String northing = osng.getNorthingString();
        if (easting.length() > 0){
            this.eastingRow.setInput(easting.substring(0,1));
        }
        if (northing.length() > 0){
            this.northingRow.setInput(northing.substring(0,1));
        }
        this.updatePlaceHolder();

    }

    @Override
    public void truncate() {
        // Re-reads the current rows and cuts them back in the same way.
        truncateWithRD(getRD());
    }

    /// Clear ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void clear(){
        this.eastingRow.setInput("");
        this.northingRow.setInput("");
        this.gridSqRow.setInput("");
        this.updatePlaceHolder();
    }

    /// Request focus ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void requestFocus(){
        // Focus starts on the easting field, not the grid square.
        eastingRow.requestFocus();
    }

    /// Save instance state ////////////////////////////////////////////////////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try{
            outState.putString(E_KEY + getPlaceHolderLabel(),this.eastingRow.getInput());
            outState.putString(N_KEY + getPlaceHolderLabel(),this.northingRow.getInput());
            outState.putString(GS_KEY + getPlaceHolderLabel(),this.gridSqRow.getInput());
        } catch(Exception e){
        }
    }

    /// Next button pressed /////////////////////////////////////////////////////////////////////////

    @Override
    public void didPressNextButton(TableRow row){
        // The Next button moves through grid square, easting, northing, and then titleEditRow if
        // it exists.
        if (row == gridSqRow){
            eastingRow.requestFocus();
        }
        if (row == eastingRow){
            northingRow.requestFocus();
        }
        if ((row == northingRow) && (titleEditRow != null)){
            titleEditRow.requestFocus();
        }
    }

    /// Input did change ////////////////////////////////////////////////////////////////////////////

    @Override
    public void inputDidChange(TableRow row, int rID, CharSequence s) {
        TL.v(this,"Input did change: " + s);
        updatePlaceHolder();
        if (s == null) return;
        String chars = s.toString();
        if (row == gridSqRow){
            // Two letters complete the grid square, so focus moves to the easting.
            if (chars.length() >= 2){
                eastingRow.requestFocus();
            }
        }
        // Once no further "0" fits under the 99999 limit, the easting is full and focus moves on
        // to the northing.
        if ((row == eastingRow) && !canAddCharacter(eastingRow.inputPredicate,chars,"0")){
            northingRow.requestFocus();
        }
        if ((row == northingRow) && !canAddCharacter(northingRow.inputPredicate,chars,"0") && (titleEditRow != null)){
            titleEditRow.requestFocus();
        }
    }

    /// Update placeholder //////////////////////////////////////////////////////////////////////////

    @Override
    public void updatePlaceHolder() {
        // Unlike a valid entry, incomplete input shows an empty placeholder rather than the raw
        // text.
        DBPoint rd = getRD();
        if (rd == null){
            updatePlaceHolderWithText("");
            return;
        }
        updatePlaceHolderWithText(generatePlaceHolderText(rd));
    }

    /**
     * Prefixes the label to the OSNGPoint text. Because the method is protected, subclasses can
     * change the format.
     */
    protected String generatePlaceHolderText(DBPoint rd){
        OSNGPoint osng = new OSNGPoint();
        osng.setRD(rd);
        return this.getPlaceHolderLabel() + " " + osng.toString();
    }

    public String getPlaceHolderLabel(){
        return "OSNG";
    }
}

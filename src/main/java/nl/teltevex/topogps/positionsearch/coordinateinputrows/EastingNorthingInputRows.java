/*
 * Lets the user type a position as whole-number easting and northing in a projected coordinate
 * system chosen by ProjectionID. The ProjectionBase from ProjectionSelector supplies the axis
 * titles, the maximum values behind the input filters, the display order, and the conversions to
 * and from WGS84. When the display order is northing-first, the row order, the initial focus and
 * the next-button chain all reverse. Text is read back through getRD, which feeds getWGS, the
 * placeholder summary and getTruePosition. Saved Bundle keys carry the projection's EPSG code.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

import android.os.Bundle;
import android.text.InputType;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.table.InputChangeListener;
import nl.teltevex.topogps.table.NextButtonListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.TextInputFilterPredicate;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Predicate;

public class EastingNorthingInputRows extends BaseCoordinateInputRows implements InputChangeListener, NextButtonListener {

    public final TitleEditRow eastingRow;
    public final TitleEditRow northingRow;
    /**
     * True when the projection displays northing before easting.
     */
    private final boolean reversedOrder;

    private static final String E_KEY = "rd_X";
    private static final String N_KEY = "rd_Y";

    /**
     * setRD writes coordinates rounded to whole units.
     */
    private final int numberOfDecimals = 0;

    protected ProjectionBase projection;

    // --------------------------------------------------------------------------------------------
    // Construct
    // --------------------------------------------------------------------------------------------

    public EastingNorthingInputRows(ProjectionID projectionID, DisplayProperties displayProperties){
        super(projectionID);
        projection = ProjectionSelector.getProjection(projectionID);
        // Row order and focus flow read this flag instead of asking the projection again.
        reversedOrder = (projection.getDisplayCoordinateOrder() == CoordinateOrder.NORTHING_EASTING);
        eastingRow = new TitleEditRow(displayProperties,projection.getAxisTitles().easting,"", false);
        northingRow = new TitleEditRow(displayProperties,projection.getAxisTitles().northing,"", false);
        eastingRow.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        northingRow.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        eastingRow.setInputChangeListener(this);
        northingRow.setInputChangeListener(this);
        eastingRow.setNextButtonListener(this);
        northingRow.setNextButtonListener(this);
        // Each axis allows whole numbers up to the projection's rounded maximum on that axis.
        eastingRow.inputPredicate = inputPredicate((int)Math.round(projection.getMaxX()));
        northingRow.inputPredicate = inputPredicate((int)Math.round(projection.getMaxY()));
    }

    private Predicate<String> inputPredicate(int maxValue){
        // The character limit is the number of digits in the maximum. For example, a maximum of
        // 300000 gives log10 ≈ 5.48, which rounds up to 6 characters.
        int maxNrOfInputCharacters = (int)Math.ceil(Math.log10(maxValue));
        return TextInputFilterPredicate.unsignedIntegerPredicate(maxValue).and(TextInputFilterPredicate.maxLengthPredicate(maxNrOfInputCharacters));
    }

    // --------------------------------------------------------------------------------------------
    // Override Virtual BaseCoordinateInputRows - Rows
    // --------------------------------------------------------------------------------------------

    @Override
    public void applySavedInstanceState(Bundle savedInstanceState){
        if (savedInstanceState == null)
            return;
        // Keys include the EPSG code, so only values saved for this same projection are restored.
        // A missing key keeps the current text.
        eastingRow.setInput(savedInstanceState.getString(savedInstanceStateKey(E_KEY),  eastingRow.getInput()));
        northingRow.setInput(savedInstanceState.getString(savedInstanceStateKey(N_KEY), northingRow.getInput()));
    }

    @Override
    public FList<TableRow> getTableRows() {
        FList<TableRow> rows = new FList<>();
        if (reversedOrder) {
            rows.add(northingRow);
            rows.add(eastingRow);
        } else {
            rows.add(eastingRow);
            rows.add(northingRow);
        }
        return rows;
    }

    // --------------------------------------------------------------------------------------------
    // Get / Set
    // --------------------------------------------------------------------------------------------

    @Override
    public DBPoint getWGS() {
        DBPoint rdPoint = getRD();
        // The projected point must pass the projection's own range check, and the converted point
        // must be a valid WGS84 point; otherwise the result is null.
        if (!projection.isValidRD(rdPoint))
            return null;
        DBPoint wgsPoint = projection.toWGS84(rdPoint);
        if (!WGSPoint.isValid(wgsPoint))
            return null;
        return wgsPoint;
    }

    @Override
    public void setWGS(DBPoint wgs, boolean truncate) {
        // A point that is invalid or outside the projection's area clears both fields instead of
        // showing out-of-range numbers.
        if (!WGSPoint.isValid(wgs) || !projection.isValidWGS84(wgs)){
            clear();
            return;
        }
        DBPoint rdPoint = projection.fromWGS84(wgs);
        if (truncate)
            truncateWithRD(rdPoint);
        else
            setRD(rdPoint);
    }

    public void setRD(DBPoint rd){
        eastingRow.setInput(DoubleTools.roundToString(rd.x,numberOfDecimals));
        northingRow.setInput(DoubleTools.roundToString(rd.y, numberOfDecimals));
        updatePlaceHolder();
    }

    public DBPoint getRD(){
        double easting  = stringToDouble(eastingRow.getInput());
        double northing = stringToDouble(northingRow.getInput());
        return new DBPoint(easting,northing);
    }

    public void truncateWithRD(DBPoint rdPoint){
        // Keeps only the part of each coordinate above 10000. For example, 155000 / 10000 = 15.5
        // floors to 15, shown as "15". Unlike setRD, this does not refresh the placeholder.
        double truncatedEasting  = Math.floor(rdPoint.x/10000.); //floor(0) = 0, floor(-0) = -0
        double truncatedNorthing = Math.floor(rdPoint.y/10000.);
        eastingRow.setInput(DoubleTools.roundToString(truncatedEasting,0));
        northingRow.setInput(DoubleTools.roundToString(truncatedNorthing,0));
    }

    @Override
    public void truncate() {
       // Applies to whatever values are currently typed.
       truncateWithRD(getRD());
    }

    @Override
    public void clear() {
        eastingRow.setInput("");
        northingRow.setInput("");
        updatePlaceHolder();
    }


    @Override
    public void requestFocus() {
        if (reversedOrder)
            northingRow.requestFocus();
        else
            eastingRow.requestFocus();
    }

    /**
     * Both null counts as empty, but exactly one null counts as not empty. Otherwise both strings
     * must be empty. For example, "" and "12" return false.
     */
    public boolean hasEmptyInput() {
        String x = eastingRow.getInput();
        String y = northingRow.getInput();
        if (x == null && y == null)
            return true;
        if (x == null || y == null)
            return false;
        return x.isEmpty() && y.isEmpty();
    }

    // --------------------------------------------------------------------------------------------
    //  SAVE
    // --------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString(savedInstanceStateKey(E_KEY), eastingRow.getInput());
            outState.putString(savedInstanceStateKey(N_KEY), northingRow.getInput());
        } catch (Exception e) {
        }
    }

    /**
     * For example, E_KEY plus the code of coordinateType. Instances for different projections
     * therefore do not overwrite each other's saved text.
     */
    private String savedInstanceStateKey(String key){
        return key + coordinateType.getEPSGCode();
    }

    @Override
    public void didPressNextButton(TableRow row) {
        if (row == eastingRow)
            requestFocusAfterEasting();
        if (row == northingRow)
            requestFocusAfterNorthing();
    }

    /**
     * In normal order focus goes from easting to northing to the title row. In reversed order it
     * goes from northing to easting to the title row.
     */
    private void requestFocusAfterEasting() {
        if (reversedOrder)
            requestTitleEditFocus();
        else
            northingRow.requestFocus();
    }
    private void requestFocusAfterNorthing() {
        if (reversedOrder)
            eastingRow.requestFocus();
        else
            requestTitleEditFocus();
    }


    @Override
    public void inputDidChange(TableRow row, int resourceID, CharSequence input) {
        updatePlaceHolder();
        // The placeholder is updated first. If the field cannot take another "0" or ".", it is
        // treated as full and focus advances as if Next had been pressed.
        if (input == null)
            return;
        String inputString = input.toString();
        if (row == eastingRow && !canAddCharacter(eastingRow.inputPredicate, inputString, "0.")){
            requestFocusAfterEasting();
        }
        if (row == northingRow && !canAddCharacter(northingRow.inputPredicate, inputString, "0.")){
            requestFocusAfterNorthing();
        }
    }

    @Override
    public void updatePlaceHolder() {
        // Empty fields show an empty summary. Otherwise the raw projected values are formatted
        // with no decimals.
        if (hasEmptyInput()) {
            updatePlaceHolderWithText("");
            return;
        }else{
            DBPoint rd = getRD();
            updatePlaceHolderWithText(projection.formatWithShortDescriptionRD(rd,0));
        }
    }

    @Override
    public void setTruePosition(GPoint truePosition) {
        if (truePosition == null)
            return;
        // Positions from another coordinate type are ignored, so only values already in this
        // projection are copied into the fields.
        if (truePosition.srsID != coordinateType)
            return;
        setRD(truePosition.point);
    }

    @Override
    public GPoint getTruePosition() {
        // Returns the typed projected coordinates unconverted, tagged with coordinateType, or null
        // when the projection rejects them.
        DBPoint rdPoint = getRD();
        if (!projection.isValidRD(rdPoint))
            return null;
        return new GPoint(rdPoint, coordinateType);
    }

    @Override
    public boolean supportsTruePosition() {
        return true;
    }


}

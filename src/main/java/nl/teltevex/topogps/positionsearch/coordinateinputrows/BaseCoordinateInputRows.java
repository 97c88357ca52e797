/*
 * Base class for a set of coordinate input fields tied to one projection. Subclasses supply the
 * table rows, read and write a WGS84 point, clear and truncate their input, and save and restore
 * state. The base keeps an optional title row: subclasses use its hint to preview the entered
 * point and move focus to it once their fields are done. It also provides lenient number parsing
 * and a check for whether a field can still accept another character under its input predicate.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

import android.os.Bundle;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Predicate;

public abstract class BaseCoordinateInputRows {
    protected final ProjectionID coordinateType;
    /**
     * Optional and set through setTitleEditRow. The hint and focus helpers below do nothing while
     * it is null.
     */
    protected TitleEditRow      titleEditRow;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public BaseCoordinateInputRows(final ProjectionID coordinateType){
        this.coordinateType = coordinateType;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ProjectionID getCoordinateType(){
        return coordinateType;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setTitleEditRow(final TitleEditRow row){ this.titleEditRow = row; }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void updatePlaceHolderWithText(final String text){
        if(titleEditRow == null)
            return;
        titleEditRow.setHint(text);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void requestTitleEditFocus(){
        if(titleEditRow == null)
            return;
        titleEditRow.requestFocus();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public abstract void requestFocus();

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void requestFocusInEditMode(){
        // Defaults to ordinary focus. Subclasses can override this when edit mode needs a
        // different first field.
        requestFocus();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public abstract void updatePlaceHolder();

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public abstract FList<TableRow> getTableRows();

    // WGS84  ////////////////////////////////////////////////////////////////////////////////////////////////

    public abstract DBPoint getWGS();

    public void setWGS(DBPoint d){
        // The one-argument form always writes the point as real input, never as a placeholder.
        setWGS(d, false);
    }

    /**
     * With isPlaceHolder true, DecimalInputRows writes a coarser value, one decimal truncated
     * toward zero, instead of full precision.
     */
    public abstract void setWGS(final DBPoint wgs, final boolean isPlaceHolder);

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // input fields can be truncated to a meaningful number of digits

    public abstract void truncate();

    // doesn't clear placeholder

    public abstract void clear();

    // SAVE INSTANCE  ////////////////////////////////////////////////////////////////////////////////////////

    public abstract void applySavedInstanceState(Bundle savedInstanceState);

    public abstract void onSaveInstanceState(Bundle outState);

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean supportsTruePosition(){
        // The default keeps no separate true position: supportsTruePosition is false,
        // setTruePosition ignores its argument and getTruePosition returns null. A subclass that
        // needs one overrides all three.
        return false;
    }

    public void setTruePosition(GPoint truePosition){
    }

    public GPoint getTruePosition(){
        return null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected double stringToDouble(final String s){
        // Null, empty and unparseable text all yield 0, the same as a typed "0". Commas become
        // dots first, so "52,1" parses as 52.1.
        if(s == null)
            return 0;
        if(s.length() == 0)
            return 0;
        try{
            return Double.parseDouble(s.replace(",", "."));
        }
        catch(Exception e){
            return 0;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean canAddCharacter(final Predicate<String> inputPredicate, final String string, final String insertCharacters){
        // Reports whether appending any single character of insertCharacters to string still
        // passes the predicate. A missing predicate or a null string counts as having room.
        if(inputPredicate == null)
            return true;

        if(string == null)
            return true;

        for(char c : insertCharacters.toCharArray()){
            // Each candidate is tested on its own, and the first that passes gives true. The
            // result is false only when every candidate fails, or when insertCharacters is empty.
            final String input = string + c;
            if(inputPredicate.test(input))
                return true;
        }

        return false;
    }
}

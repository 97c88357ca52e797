/*
 * Provides latitude and longitude fields for entering a WGS84 point in decimal degrees. Every edit
 * goes through inputDidChange, which refreshes the title row's hint with the formatted point. Once
 * a field can take no further '0', '.' or ',', focus moves from latitude to longitude and then to
 * the title row; the Next button follows the same chain. Points are written at five decimals, or
 * as a one-decimal placeholder truncated toward zero. The raw field text is saved to and restored
 * from a Bundle.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.table.InputChangeListener;
import nl.teltevex.topogps.table.NextButtonListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.TextInputFilterPredicate;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Inputfields for decimal coordinates
 */
public class DecimalInputRows extends BaseCoordinateInputRows implements InputChangeListener, NextButtonListener {

  /**
   * Bundle keys for the raw text of each field. onSaveInstanceState and applySavedInstanceState
   * must use the same keys.
   */
  private static final String LAT_KEY = "dec-lat";
  private static final String LON_KEY = "dec-lon";
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private Resources r;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public TitleEditRow latRow;
  public TitleEditRow lonRow;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public DecimalInputRows(final Context context, final DisplayProperties displayProperties){
    super(ProjectionID.WGS84);
    setupRows(context, displayProperties);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private void setupRows(final Context context, final DisplayProperties displayProperties){
    r = context.getResources();
    final String latitude  = r.getString(R.string.addCoordinate_latitude);
    final String longitude = r.getString(R.string.addCoordinate_longitude);
    // Both fields start empty. The resource strings only label the rows.
    latRow = new TitleEditRow(displayProperties, latitude, "", false);
    latRow.setEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    lonRow = new TitleEditRow(displayProperties, longitude, "", false);
    lonRow.setEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    latRow.setInputChangeListener(this);
    lonRow.setInputChangeListener(this);
    latRow.setNextButtonListener(this);
    lonRow.setNextButtonListener(this);
    // These predicates are what inputDidChange passes to canAddCharacter to decide when a field is
    // full and focus should move on.
    latRow.inputPredicate = TextInputFilterPredicate.doublePredicate(-90, 90, 5);
    lonRow.inputPredicate = TextInputFilterPredicate.doublePredicate(-180, 180, 5);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void applySavedInstanceState(Bundle savedInstanceState){
    if(savedInstanceState == null)
      return;
    // A missing key falls back to the field's current text, so a Bundle without these keys leaves
    // the fields unchanged.
    latRow.setInput(savedInstanceState.getString(LAT_KEY, latRow.getInput()));
    lonRow.setInput(savedInstanceState.getString(LON_KEY, lonRow.getInput()));
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public FList<TableRow> getTableRows(){
    FList<TableRow> result = new FList<>();
    result.add(latRow);
    result.add(lonRow);
    return result;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private double getLatitude(){
    // Empty or unparseable text reads as 0 through stringToDouble.
    return stringToDouble(latRow.getInput());
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private double getLongitude(){
    return stringToDouble(lonRow.getInput());
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public DBPoint getWGS(){
    // x holds latitude and y holds longitude. Because unparsed text becomes 0, empty fields
    // produce the point (0, 0). The point is returned whenever WGSPoint.isValid accepts it;
    // otherwise the method returns null.
    DBPoint result = new DBPoint(getLatitude(), getLongitude());
    if(WGSPoint.isValid(result))
      return result;
    return null;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public void setWGS(DBPoint wgs, final boolean isPlaceHolder){
    // A point that WGSPoint.isValid rejects empties both fields instead of being shown.
    if(!WGSPoint.isValid(wgs)){
      clear();
      return;
    }
    if(isPlaceHolder){
      // Truncates toward zero at one decimal, using floor for positive values and ceil for
      // negative ones. For example, 52.37 gives 52.3 and -4.56 gives -4.5, where floor would give
      // -4.6.
      double latitude  = wgs.x >= 0.0 ? Math.floor(wgs.x * 10) / 10.0 : Math.ceil(wgs.x * 10) / 10.0;
      double longitude = wgs.y >= 0.0 ? Math.floor(wgs.y * 10) / 10.0 : Math.ceil(wgs.y * 10) / 10.0;
      latRow.setInput(DoubleTools.roundToString(latitude, 1));
      lonRow.setInput(DoubleTools.roundToString(longitude, 1));
    }
    else{
      // Real values are written with five decimals.
      latRow.setInput(DoubleTools.roundToString(wgs.x, 5));
      lonRow.setInput(DoubleTools.roundToString(wgs.y, 5));
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public void truncate(){
    // Rewrites a valid entry in the one-decimal placeholder form. Input that gives no valid point
    // is left as typed.
    DBPoint wgs = getWGS();
    if(wgs != null)
      setWGS(wgs, true);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public void clear(){
    latRow.setInput("");
    lonRow.setInput("");
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // NextButtonListener

  @Override
  public void didPressNextButton(final TableRow tableRow){
    // Next on latitude moves focus to longitude. Next on longitude moves it to the title row, if
    // one is set.
    if(tableRow == latRow)
      lonRow.requestFocus();
    if(tableRow == lonRow)
      requestTitleEditFocus();

  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void inputDidChange(final TableRow tableRow, final int identifier, final CharSequence oldText){
    // The hint is refreshed before the early return, so it follows every change, including those
    // that arrive without oldText.
    updatePlaceHolder();

    // The focus check tests oldText, so it is skipped when oldText is null.
    if(oldText == null)
      return;
    String oldString = oldText.toString();
    // If appending '0', '.' or ',' would each fail the predicate, the field counts as full and
    // focus moves on: from latitude to longitude, and from longitude to the title row.
    if(tableRow == latRow)
      if(!canAddCharacter(latRow.inputPredicate, oldString, "0.,"))
        lonRow.requestFocus();
    if(tableRow == lonRow)
      if(!canAddCharacter(lonRow.inputPredicate, oldString, "0.,"))
        requestTitleEditFocus();

  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public void updatePlaceHolder(){
    // The hint shows the formatted point when the fields give a valid point. Otherwise it is
    // cleared.
    DBPoint wgs = getWGS();
    if(wgs == null)
      updatePlaceHolderWithText("");
    else
      updatePlaceHolderWithText(DisplayCoordinates.formatDecimal(wgs));

  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public void requestFocus(){
    latRow.requestFocus();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public void onSaveInstanceState(Bundle outState){
    // The raw text is stored rather than a parsed value, so partial input such as "52." survives a
    // restore. Any exception while writing is ignored.
    try{
      outState.putString(LAT_KEY, latRow.getInput());
      outState.putString(LON_KEY, lonRow.getInput());
    }
    catch(Exception ignored){
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////
}

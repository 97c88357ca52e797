/*
 * Turns an MGRS reference typed into two table rows into a WGS84 point and back. One row holds the
 * zone number and three zone letters, and the other holds the digits. Reading goes from
 * getMGRSPoint to the centre of the grid square as UTM, then to WGS through the shared converter
 * instance. Writing goes from WGS to UTM to MGRS and then to row text. Each edit callback first
 * refreshes the placeholder and then may move focus forward. Row text is saved to and restored
 * from a Bundle under three fixed keys, and restoring relies on the rows the constructor builds.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

import android.os.Bundle;
import android.text.InputType;

import be.rdzl.topo.gps.R;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.MGRSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTM_WGS_Convertor;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.table.InputChangeListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.table.TitleZoneRow;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.TextInputFilterPredicate;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Provides input rows for MGRS coordinates.
 *
 */
public class MGRSInputRows extends BaseCoordinateInputRows implements InputChangeListener {


    private final static String NUMLOC_KEY = "mgrsnumloc";
    private final static String ZONE_CHARS_KEY = "mgrszonechar";
    private final static String ZONE_NUMBER_KEY = "mgrszonenumber";
    private UTM_WGS_Convertor utm;
    //////// Rows ////////////////////////////////////////////////////////////////////////////////
    public TitleZoneRow zoneRow;
    public TitleEditRow eastingNorthingRow;

    public MGRSInputRows(DisplayProperties displayProperties){
        super(ProjectionID.MGRS_WORLD);
        this.setupRows(displayProperties);
    }

    //////// Initialize /////////////////////////////////////////////////////////////////////////////

    private void setupRows(DisplayProperties displayProperties){
        // This row carries two inputs, a number and letters, which inputDidChange tells apart by
        // resource ID.
        zoneRow = new TitleZoneRow(displayProperties,"Zone");

        eastingNorthingRow = new TitleEditRow(displayProperties,"Num loc.","", false);
        eastingNorthingRow.setEditInputType(InputType.TYPE_CLASS_NUMBER);

        eastingNorthingRow.setInputChangeListener(this);
        zoneRow.setInputChangeListener(this);

        final FList<String> rowChars = new FList<String>();
        rowChars.add("CDEFGHJKLMNPQRSTUVWX");
        rowChars.add("ABCDEFGHJKLMNPQRSTUVWXYZ");
        rowChars.add("ABCDEFGHJKLMNPQRSTUV");
        zoneRow.zoneCharsInputPredicate = TextInputFilterPredicate.characterPredicate(rowChars);
        zoneRow.zoneNumberInputPredicate = TextInputFilterPredicate.unsignedIntegerPredicate(1,60);

        // An upper bound of 9999999999 lets the digits field take up to ten digits.
        eastingNorthingRow.inputPredicate = TextInputFilterPredicate.unsignedIntegerPredicate(9999999999L);

    }

    //////// Saved instance state ////////////////////////////////////////////////////////////////

    @Override
    public void applySavedInstanceState(Bundle savedInstanceState){
        // With no bundle, the rows keep whatever the constructor gave them.
        if (savedInstanceState == null){
            return;
        }
        // Each getString falls back to the row's current text, so a missing key leaves that field
        // unchanged.
        zoneRow.setZoneChars(savedInstanceState.getString(ZONE_CHARS_KEY,zoneRow.getZoneChars()));
        zoneRow.setZoneNumber(savedInstanceState.getString(ZONE_NUMBER_KEY,zoneRow.getZoneNumber()));
        eastingNorthingRow.setInput(savedInstanceState.getString(NUMLOC_KEY,eastingNorthingRow.getInput()));
    }

    @Override
    public FList<TableRow> getTableRows(){
        FList<TableRow> rows = new FList<TableRow>();
        rows.add(zoneRow);
        rows.add(eastingNorthingRow);
        return rows;
    }

    ///////////// Set/getWGS84 point ///////////////////////////////////////////////////////////////////////////

    @Override
    public DBPoint getWGS()
    {
        // Any failed stage ends in null, so callers only get a usable point or nothing.
        MGRSPoint mgrs = getMGRSPoint();
        if (mgrs == null) return null;
        // The digits name a square rather than a point, so its centre is used; fewer digits give a
        // larger square around the same centre.
        UTMPoint utm = mgrs.utmCenterOfSquare();
        if (utm == null) return null;
        DBPoint wgs = UTM_WGS_Convertor.getInstance().wgs(utm);
        // Converter output outside the WGS range is rejected here instead of being passed on.
        if (WGSPoint.isValid(wgs)){
            return wgs;
        } else{
            return null;
        }
    }

    /**
     * Builds a point from the rows, or returns null. A non-numeric zone number, fewer than three
     * letters (charAt throws), rejected digits or an invalid result all give null, because
     * exceptions are caught below. Example: number "31", letters "UDQ" and digits "4823" give zone
     * 31 with letters U, D and Q.
     */
    public MGRSPoint getMGRSPoint(){
        MGRSPoint mgrs = new MGRSPoint();
        try{
            mgrs.zoneNumber = Integer.parseInt(zoneRow.getZoneNumber());
            // The letters are trimmed before indexing, so leading spaces do not shift which letter
            // lands in which field.
            mgrs.zoneChar = zoneRow.getZoneChars().trim().charAt(0);
            mgrs.colChar = zoneRow.getZoneChars().trim().charAt(1);
            mgrs.rowChar = zoneRow.getZoneChars().trim().charAt(2);
            if (!mgrs.setEastingNorthing(eastingNorthingRow.getInput().trim())) return null;
            if (mgrs.isValid()) return mgrs;
        }catch (Exception e){
        }
        return null;
    }

    @Override
    public void setWGS(DBPoint wgs, boolean forceUpdate) {
        if (!WGSPoint.isValid(wgs)) {
            clear();
            return;
        }
        UTMPoint utm = UTM_WGS_Convertor.getInstance().utm(wgs);
        if (utm == null){
            clear();
            return;
        }
        MGRSPoint mgrs = MGRSPoint.mgrs(utm);
        if (mgrs == null){
            clear();
            return;
        }
        this.setMGRSPoint(mgrs, forceUpdate);
    }

    /**
     * Locale.US keeps the digits ASCII. With forceUpdate the zone is filled but the digits are
     * left empty, so the user types them fresh.
     */
    public void setMGRSPoint(MGRSPoint mgrs, boolean forceUpdate){
        zoneRow.setZoneNumber(String.format(Locale.US,"%d",mgrs.zoneNumber));
        zoneRow.setZoneChars(String.format(Locale.US,"%c%c%c",mgrs.zoneChar,mgrs.colChar,mgrs.rowChar));
        if (forceUpdate){
            eastingNorthingRow.setInput("");
        } else {
            eastingNorthingRow.setInput(mgrs.getEastingNorthingString());
        }
        updatePlaceHolder();
    }

    @Override
    public void truncate() {
        // Keeps the zone number and letters and drops only the digits.
        eastingNorthingRow.setInput("");
    }

    /// Clear ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void clear(){
        zoneRow.setZoneChars("");
        zoneRow.setZoneNumber("");
        eastingNorthingRow.setInput("");
    }

    /// Input did change ////////////////////////////////////////////////////////////////////////////

    @Override
    public void inputDidChange(TableRow row, int rID, CharSequence s) {
        updatePlaceHolder();
        if (s == null) return;
        String chars = s.toString();
        if (row == zoneRow){
            // The zone number counts as complete once canAddCharacter rejects a further "0" under
            // the 1–60 predicate. For example, "7" cannot become "70", so focus moves on to the
            // letters, while "6" stays because "60" is allowed.
            if ((rID == R.id.row_title_zone_number) &&
                    !canAddCharacter(zoneRow.zoneNumberInputPredicate,chars,"0")){
                zoneRow.requestFocusForResourceID(R.id.row_title_zone_chars);
            }
            if (rID == R.id.row_title_zone_chars){
                // Three letters complete the zone, so focus moves to the digits.
                if (chars.length() >= 3){
                    eastingNorthingRow.requestFocus();
                }
            }
        }
        // titleEditRow may be absent, so focus only moves on when it exists and the digits field
        // is full.
        if ((row == eastingNorthingRow) && !canAddCharacter(eastingNorthingRow.inputPredicate,chars,"0") && (titleEditRow != null)){
            titleEditRow.requestFocus();
        }
    }

    /// Update placeholder //////////////////////////////////////////////////////////////////////////

    @Override
    public void updatePlaceHolder(){
        // A valid point is shown in its own format. Otherwise the raw pieces are joined with
        // spaces, with null text shown as empty.
        MGRSPoint mgrs = getMGRSPoint();
        if (mgrs == null){
            this.updatePlaceHolderWithText(StringTools.nonNull(zoneRow.getZoneNumber(), "")  + " " +
                                           StringTools.nonNull(zoneRow.getZoneChars(), "") + " " +
                                           StringTools.nonNull(eastingNorthingRow.getInput(),""));
        } else {
            this.updatePlaceHolderWithText(mgrs.toString());
        }
    }

    /// Request focus ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void requestFocus(){
        // Focus goes to the digits field and not to the zone row.
        eastingNorthingRow.requestFocus();
    }

    /// Save instance state and restore instance state //////////////////////////////////////////////


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any exception while writing the bundle is swallowed, so saving state does not abort.
        try {
            outState.putString(ZONE_CHARS_KEY,zoneRow.getZoneChars());
            outState.putString(ZONE_NUMBER_KEY,zoneRow.getZoneNumber());
            outState.putString(NUMLOC_KEY, eastingNorthingRow.getInput());
        } catch(Exception e){
        }
    }

}

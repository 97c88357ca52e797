/*
 * Writes waypoints as CSV text and hands each finished line to a listener instead of building a
 * file itself. The public export picks the columns from the chosen projection, then the private
 * overloads write one header row and one row per waypoint. Each cell comes from getValue, which
 * formats the waypoint's WGS84 position or reuses its stored true position, and each cell passes
 * through csvEscape. Set the listener and the parameters before calling export, since both are
 * read while rows are written.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.OSNGPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.tools.DateFormatterTools;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.IndexedWaypoint;
import nl.teltevex.topogps.waypoint.Waypoint;

public class CSVExporter<E extends Exception>
{
	/**
	 * Receives the header and every data row, each already ending in the line separator; the type
	 * parameter E lets the receiver throw its own checked exception through export.
	 */
	public  interface Listener<E extends Exception> { public abstract void addToCSV(String inString) throws E; }
	private Listener<E> listener;
	/**
	 * Read during export for the projection choice, the line separator and the decimal counts for
	 * altitude, WGS84 and easting/northing values.
	 */
	public CSVExportParameters parameters = new CSVExportParameters();

	public CSVExporter() {}

	public void setListener(Listener<E> inListener) { listener = inListener; }

	/**
	 * Fixed columns come first, coordinate columns follow the projection, and altitude and SRS
	 * come last. Example: for a non-WGS84 projection with interchanged coordinate order the
	 * columns are ID, TITLE, DESCRIPTION, CREATION_DATE, MODIFICATION_DATE, NORTHING, EASTING,
	 * ALTITUDE, SPATIAL_REFERENCE_SYSTEM.
	 */
	public void export(final FList<IndexedWaypoint> inWaypoints) throws E
	{
		ProjectionBase lProjection;
		FList<CSVField> headers = new FList<CSVField>();
		headers.add(CSVField.ID);
		headers.add(CSVField.TITLE);
		headers.add(CSVField.DESCRIPTION);
		headers.add(CSVField.CREATION_DATE);
		headers.add(CSVField.MODIFICATION_DATE);

		// WGS84 decimal degrees is used when no preferred projection is set.
		lProjection = ProjectionSelector.getProjection(ProjectionID.WGS84);
		if(parameters.preferredProjectionID != null) { lProjection = ProjectionSelector.getProjection(parameters.preferredProjectionID); }
		// The three WGS84 variants share latitude/longitude columns, and formatLatLong chooses
		// decimal, degree-minutes or degree-minutes-seconds text.
		if(lProjection.getProjectionID() == ProjectionID.WGS84 || lProjection.getProjectionID() == ProjectionID.WGS84_DEGREE_MINUTES || lProjection.getProjectionID() == ProjectionID.WGS84_DEGREE_MINUTES_SECONDS )
		{
			headers.add(CSVField.LATITUDE);
			headers.add(CSVField.LONGITUDE);
		}
		else
		{
			// For OSNG the grid zone gets its own column ahead of the coordinate columns.
			if(lProjection.getProjectionID() == ProjectionID.OSNG) { headers.add(CSVField.GRID_ID); }
			// The column order follows the projection's own coordinate order.
			if(lProjection.isInterChangedCoordinateOrder()) { headers.add(CSVField.NORTHING); headers.add(CSVField.EASTING);}
			else										  		 		{ headers.add(CSVField.EASTING); headers.add(CSVField.NORTHING); }
		}
		headers.add(CSVField.ALTITUDE);
		headers.add(CSVField.SPATIAL_REFERENCE_SYSTEM);

		export(inWaypoints, headers, lProjection);
	}

	//-----

	private void append(String inS) throws E
	{
		// With no listener set, output is silently dropped.
		if(listener!=null) listener.addToCSV(inS);
	}

	//-----

	private void export(final FList<IndexedWaypoint> inWaypoints, FList<CSVField> inHeaders, ProjectionBase inProjection) throws E
	{
		// The header row is written even when the waypoint list is empty.
		append(createHeader(inHeaders, inProjection) + parameters.lineSeparator);
		for(IndexedWaypoint iwpt: inWaypoints) { export(iwpt, inHeaders, inProjection); }
	}

	/**
	 * Folders and waypoints without a WGS84 position produce no row, so there can be fewer rows
	 * than list entries. Cells are looked up in header order, which keeps every row aligned with
	 * the header.
	 */
	private void export(IndexedWaypoint iwpt, FList<CSVField> inHeaders, ProjectionBase inProjection) throws E
	{
		Waypoint wpt = iwpt.waypoint;
		if(wpt.isFolder()) { return; }
		if(wpt.getPositionWGS()==null) { return; }
		String outString = inHeaders.map(
				name -> csvEscape(
						getValue(iwpt, name, inProjection),
						alwaysAddQuotes(name, inProjection)
				)
		).collapse(",");
		append(outString + parameters.lineSeparator);
	}
	/**
	 * Only OSNG easting and northing are quoted on every row; other cells are quoted only when
	 * csvEscape finds a quote, comma or newline.
	 */
	private boolean alwaysAddQuotes(CSVField inField, ProjectionBase inProjection)
	{
		if(inProjection.getProjectionID() != ProjectionID.OSNG) { return false; }
		if(inField == CSVField.EASTING) return true;
		if(inField == CSVField.NORTHING) return true;
		return false;
	}
	/**
	 * A value with a quote, comma or newline is wrapped in quotes and each inner quote is doubled,
	 * e.g. say "A" becomes "say ""A""".
	 */
	private String csvEscape(String inValue, boolean inAlwaysAddQuotes)
	{
		if(!inValue.contains("\"") &&  // in case inValue contains a quote
		    !inValue.contains(",") &&	// in case inValue contains a comma
		    !inValue.contains("\n")) 	// in case inValue contains a new-line
		{
			// no quote, no comma and no new-line
			if(inAlwaysAddQuotes) return "\"" + inValue + "\"";
			return inValue;
		}
		// replaceAll takes a regex, but a lone quote has no special meaning there, so this works
		// as a plain replace.
		return "\"" + inValue.replaceAll("\"","\"\"") + "\"";
	}

	//--------

	private String getGridID(DBPoint inPosition, GPoint inTruePosition, ProjectionBase inProjection)
	{
		// Returns the OSNG zone, or null for other projections or when conversion fails; getValue
		// turns null into an empty cell. A stored OSNG true position is used directly, without a
		// round trip through WGS84.
		if(inProjection.getProjectionID() != ProjectionID.OSNG) { return null; }
		// Osng only
		OSNGPoint lOsngPoint = new OSNGPoint();
		if(inTruePosition==null || inTruePosition.srsID != ProjectionID.OSNG)
		{
			if(!inProjection.isValidWGS84(inPosition)) return null;
			if(!lOsngPoint.setRD(inProjection.fromWGS84(inPosition))) return null;
		}
		else
		{
			if(!lOsngPoint.setRD(inTruePosition.point)) return null;
		}
		return lOsngPoint.getZone();
	}

	/**
	 * Returns the stored true position when it was recorded in this same projection, otherwise
	 * converts from WGS84, or null when the WGS84 point is not valid for the projection.
	 */
	private DBPoint getRD(DBPoint inPosition, GPoint inTruePosition, ProjectionBase inProjection)
	{
		if(inTruePosition==null || inTruePosition.srsID != inProjection.getProjectionID())
		{
			if(!inProjection.isValidWGS84(inPosition)) return null;
			return inProjection.fromWGS84(inPosition);
		}
		else
			return inTruePosition.point;
	}

	/**
	 * OSNG uses OSNGPoint's own easting text; other projections round x to
	 * eastingNorthingDecimals.
	 */
	private String getEasting(final DBPoint inPosition, final GPoint inTruePosition, final ProjectionBase inProjection)
	{
		DBPoint rdPoint = getRD(inPosition, inTruePosition, inProjection);
		if(rdPoint==null) return null;
		if(inProjection.getProjectionID()==ProjectionID.OSNG)
		{
			OSNGPoint osngPoint = new OSNGPoint();
			if(!osngPoint.setRD(rdPoint)) return null;
			return osngPoint.getEastingString();
		}
		return  DoubleTools.roundToString(rdPoint.x, parameters.eastingNorthingDecimals);
	}

	/**
	 * Mirrors getEasting but uses y and OSNGPoint's northing text.
	 */
	private String getNorthing(final DBPoint inPosition, final GPoint inTruePosition, final ProjectionBase inProjection)
	{
		DBPoint rdPoint = getRD(inPosition, inTruePosition, inProjection);
		if(rdPoint==null) return null;
		if(inProjection.getProjectionID()==ProjectionID.OSNG)
		{
			OSNGPoint osngPoint = new OSNGPoint();
			if(!osngPoint.setRD(rdPoint)) return null;
			return osngPoint.getNorthingString();
		}
		return  DoubleTools.roundToString(rdPoint.y, parameters.eastingNorthingDecimals);
	}

	/**
	 * Maps one column to its cell text, turning missing values into empty strings so csvEscape
	 * receives a string.
	 */
	private String getValue(IndexedWaypoint inIwpt, CSVField inName, ProjectionBase inProjection)
	{
		Waypoint wpt = inIwpt.waypoint;
		switch (inName) {
		case ID: return String.valueOf(inIwpt.index);
		case ALTITUDE: {
			double lAltitude = wpt.getAltitude();
			// NaN marks an unknown altitude and gives an empty cell.
			if(Double.isNaN(lAltitude)) { return ""; }
			return DoubleTools.roundToString(lAltitude, parameters.altitudeDecimals);
		}
		case DESCRIPTION: return StringTools.nonNull(wpt.getDescription(), "");
		case TITLE: return StringTools.nonNull(wpt.getTitle(), "");
		case CREATION_DATE: return StringTools.nonNull(getStringFromDate(wpt.getCreationDate()),"");
		case MODIFICATION_DATE: return StringTools.nonNull(getStringFromDate(wpt.getUpdatedDate()),"");
		// Uses the export projection, not the projection of the waypoint's stored true position.
		case SPATIAL_REFERENCE_SYSTEM: return "EPSG:" +  inProjection.getProjectionID().getEPSGCode();
		case GRID_ID: {
			DBPoint lPosition = wpt.getPositionWGS();
			if(lPosition==null) { return ""; }
			return StringTools.nonNull(getGridID(lPosition, wpt.getTruePosition(), inProjection), "");
		}
		case EASTING: {
			DBPoint lPosition = wpt.getPositionWGS();
			if(lPosition==null) { return ""; }
			return NT.nonNull(getEasting(lPosition, wpt.getTruePosition(), inProjection), "");
		}
		case NORTHING: {
			DBPoint lPosition = wpt.getPositionWGS();
			if(lPosition==null) { return ""; }
			return NT.nonNull(getNorthing(lPosition, wpt.getTruePosition(), inProjection), "");
		}
		// Empty when the export projection is not a WGS84 variant, because formatLatLong then
		// returns null.
		case LATITUDE: {
			FPair<String, String> lFormatted = formatLatLong(wpt.getPositionWGS(), inProjection);
			String out = "";
			if(lFormatted != null) { out = lFormatted.first; }
			return out;
		}
		case LONGITUDE: {
			FPair<String, String> lFormatted = formatLatLong(wpt.getPositionWGS(), inProjection);
			String out = "";
			if(lFormatted != null) { out = lFormatted.second; }
			return out;
		}
		default: return "";
		}
	}

	//----

	private FPair<String, String> formatLatLong(DBPoint inPosition, ProjectionBase inProjection)
	{
		// x is taken as latitude and y as longitude; a null position or non-WGS84 projection gives
		// null.
		if(inPosition == null) return null;
		switch (inProjection.getProjectionID())
		{
		case WGS84:
		{
			String lat = DoubleTools.roundToString(inPosition.x,parameters.wgsDecimals);
			String lng = DoubleTools.roundToString(inPosition.y,parameters.wgsDecimals);
			return new FPair<>(lat, lng);
		}
		case WGS84_DEGREE_MINUTES:
		{
			DMPoint dmPos = new DMPoint(inPosition);
			String lat =  dmPos.x.format("N", "S");
			String lng =  dmPos.y.format("E", "W");
			return new FPair<>(lat, lng);
		}
		case WGS84_DEGREE_MINUTES_SECONDS:
		{
			DMSPoint dmsPos = new DMSPoint(inPosition);
			String lat =  dmsPos.x.format("N", "S");
			String lng =  dmsPos.y.format("E", "W");
			return new FPair<>(lat, lng);
		}
		default:
			return null;
		}
	}

	//---------

	private SimpleDateFormat dateFormatter = DateFormatterTools.iso8601_secondsAccuracy();
	private String getStringFromDate(Date inDate)
	{
		String outString;
		// A null date gives null, which getValue turns into an empty cell.
		if(inDate==null)
		{
			outString = null;
		}
		else
		{
			outString = dateFormatter.format(inDate);
		}
		return outString;
	}

	private String createHeader(FList<CSVField> inHeaders, ProjectionBase inProjection)
	{
		// Header names come from CSVField.getName for the export projection, joined with commas
		// and not passed through csvEscape.
		return inHeaders.map(field -> field.getName(inProjection)).collapse(",");
	}

	//---------

	private FMap<File,String> archiveImagePaths = new FMap<File,String>();


}

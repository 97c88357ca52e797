/*
 * Reads a UTF-8 CSV stream and turns its rows into waypoints. The whole stream is buffered into a
 * string and given to CSVParser, which calls processCSV back for each row. The first row fixes the
 * column mapping in fields, and each later row becomes a waypoint or is dropped. A row is placed
 * by latitude/longitude when these give a valid WGS84 point and the SRS is absent or WGS84;
 * otherwise it is placed by easting/northing in its SRS, with OSNG rows also using the grid ID.
 * When an ID and baseImageFilePath are present, files in the matching folder are attached as
 * images, and the collected waypoints are reported once at the end.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.dataimpexp.tools.ProgressInputStream;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.EPSGParser;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DegreeMinutes;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DegreeMinutesSeconds;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.OSNGPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.positionsearch.CoordinateParser;
import nl.teltevex.topogps.tools.DateFormatterTools;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.IntTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public class WaypointCSVParser extends  BaseParser implements CSVParser.Listener
{

	/**
	 * getField lowercases each header before looking it up in these lists.
	 */
	private static String[] latitudeKeys = {"lat","lat.","latitude","latitude (degrees)","lat (deg)","lat. (deg.)","lat. (deg)"};
	private static String[] longitudeKeys = {"lon","lon.","longitude","longitude (degrees)","lon (deg)","lon. (deg.)","lon. (deg)"};
	private static String[] eastingKeys = {"e", "easting", "e (m)", "easting (m)"};
	private static String[] northingKeys = {"n", "northing", "n (m)", "northing (m)"};
	/**
	 * Headers x and y are mapped to EASTING and NORTHING as well.
	 */
	private static String[] xKeys = {"x", "x (m)"};
	private static String[] yKeys = {"y", "y (m)"};
	private static String[] titleKeys = {"title","titel","name","naam"};
	private static String[] descriptionKeys = {"description","desc.","omschrijving"};
	private static String[] srsKeys = {"srs","crs"};
	private static String[] idKeys = {"id","index"};
	private static String[] dateKeys = {"date","creation date", "creation", "created"};
	private static String[] altitudeKeys = {"alt.","altitude"};
	private static String[] gridIDKeys = {"grid id.","grid identifier","grid","grid id"};

	public WaypointCSVParser() {	}

	@Override
	protected void parse(ProgressInputStream inputStream) throws Exception
	{
		// The whole input is buffered before parsing; read returns -1 at end of stream, which ends
		// the loop.
		char [] buffer = new char[1024];
		int read;
		StringBuilder builder = new StringBuilder();
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
		while((read = reader.read(buffer,0,buffer.length))>0)
		{
			builder.append(buffer,0,read);
		}
		String lCSVData = builder.toString();

		// PARSING HERE
		this.waypoints.clear();
		// Clearing fields also makes the next row count as the header, so an instance can parse
		// another stream.
		this.fields.clear();

		CSVParser parser = new CSVParser();
		parser.setListener(this);
		parser.process(lCSVData);
		parser.finish();

		// didReadWaypoints is not called when no row yields a waypoint.
		if(this.waypoints.size()>0)
		{
			didReadWaypoints(this.waypoints,null);
		}
	}

	// Parser class creates strings. WaypointCSVParser uses the strings to create waypoints.

	private FList<Waypoint> waypoints = new FList<Waypoint>();
	/**
	 * Column-to-field mapping built from the header row; it stays empty until a header is seen.
	 */
	private FList<CSVField> fields = new FList<CSVField>();

	@Override
	public void processCSV(FList<String> inValues, int inRowNumber) throws Exception
	{
		// A header row with no cells would leave fields empty, so the next row would also be taken
		// as the header.
		if(fields.size()==0) //assume first line is header
		{
			processHeader(inValues);
			return;
		}
		Waypoint wpt = processData(inValues, inRowNumber);
		waypoints.addIfNotNull(wpt);
	}

	/**
	 * Accepts latitude with longitude, or easting with northing plus an SRS, and otherwise throws.
	 * Example: "name,x,y" maps to TITLE, EASTING, NORTHING and fails for the missing SRS;
	 * "name,lat" fails with "Missing fields: LONGITUDE".
	 */
	private void processHeader(FList<String> inHeader) throws Exception
	{
		fields = inHeader.map(s -> getField(s));
		if(fields.contains(CSVField.LATITUDE) && fields.contains(CSVField.LONGITUDE)) return; //WGS
		FList<CSVField> missingFields = new FList<CSVField>();
		if(fields.contains(CSVField.EASTING) && fields.contains(CSVField.NORTHING))
		{
			if(!fields.contains(CSVField.SPATIAL_REFERENCE_SYSTEM)) throw new WaypointCSVParserException("Missing fields: spatial reference system");
			return; // Projection
		}
		if(!fields.contains(CSVField.LONGITUDE)) missingFields.add(CSVField.LONGITUDE);
		if(!fields.contains(CSVField.LATITUDE)) missingFields.add(CSVField.LATITUDE);
		String strField = missingFields.map(Enum::name).collapse(", ");
		throw new WaypointCSVParserException("Missing fields: " + strField);
	}

	private Waypoint processData(FList<String> inRow, int inRowNumber) throws Exception
	{
		// A row with a different cell count than the header aborts the import with its row number.
		if(inRow.size()!=this.fields.size())
		{
			throw new CSVParserException(inRowNumber);
		}
		Waypoint wpt = new Waypoint();
		Integer id = null;
		String lat = null;
		String lon = null;
		Double e = null;
		Double n = null;
		String rawEasting=null;
		String rawNorthing=null;
		Integer srs = null;
		String gridID = null;

		for(int i=0; i<Math.min(this.fields.size(), inRow.size()); i++)
		{
			CSVField field = this.fields.get(i);
			String value = inRow.get(i);
			switch (field) {
			case ID: {
				id = IntTools.parseNullableInteger(value);
				break;
			}
			case TITLE: {
				wpt.setTitle(value);
				break;
			}
			case DESCRIPTION: {
				wpt.setDescription(value);
				break;
			}
			case LATITUDE: {
				lat = value;
				break;
			}
			case LONGITUDE: {
				lon = value;
				break;
			}
			// The raw text is kept as well as the number because OSNG parsing needs the text as
			// written.
			case EASTING: {
				e = DoubleTools.parseNullableDouble(value);
				rawEasting = value;
				break;
			}
			case NORTHING: {
				n = DoubleTools.parseNullableDouble(value);
				rawNorthing = value;
				break;
			}
			case SPATIAL_REFERENCE_SYSTEM: {
				srs = EPSGParser.extractEPSGCode(value);
				// An SRS cell without a recognisable EPSG code aborts the whole import, not only
				// this row.
				if(srs==null) throw new WaypointCSVParserException("Unknown SRS: " + value + " linenumber: " + inRowNumber);
				break;
			}
			case ALTITUDE: {
				// An empty or unparsable altitude leaves the waypoint's altitude unset.
				if(!value.isEmpty()) {
					Double dblAltitude = DoubleTools.parseNullableDouble(value);
					if(dblAltitude!=null) {
						wpt.setAltitude(dblAltitude);
					}
				}
				break;
			}
			case CREATION_DATE: {
				// parseDate returns null for an unparsable date, so the creation date is then set
				// to null.
				wpt.setCreationDate(parseDate(value));
				break;
			}
			case GRID_ID: {
				gridID = value;
				break;
			}
			default:
				break;
			}
		}
		// Every file in the folder named by the ID becomes an ImageItem, sorted by absolute path.
		if(id != null && baseImageFilePath != null) {
			try {
				File imageDir = new File(baseImageFilePath,String.valueOf(id));
				File[] files = imageDir.listFiles();
				FList<String> imagePaths = new FList<String>();
				for(File file : files) {
					imagePaths.add(file.getAbsolutePath());
				}
				imagePaths.fsort(String::compareTo);
				FList<ImageItem> imageItems = imagePaths.map(path -> {
					ImageItem imageItem = new ImageItem();
					imageItem.setPath(path);
					return imageItem;
				});
				wpt.setImageItems(imageItems);
			} catch(Exception e1) {
				// images are optional; a missing or unreadable folder is skipped
			}
		}
		// Latitude/longitude win when they give a valid WGS84 point and the SRS is absent or
		// WGS84; otherwise the row falls through to easting/northing.
		if(lat != null && lon != null)
		{
			DBPoint latLonPoint = parse(lat,lon);
			if(srs == null || srs == ProjectionID.WGS84.getEPSGCode()) { // WGS
				if(WGSPoint.isValid(latLonPoint)) {
					wpt.setPositionWGS(latLonPoint);
					return wpt;
				}
			}
		}
		if(e != null && n != null && srs != null) {
			// The projection is cached across rows and fetched again only when the EPSG code
			// changes.
			if(this.projection==null || this.projection.getProjectionID().getEPSGCode()!=srs) {
				this.projection = ProjectionSelector.getProjection(ProjectionID.withEPSGCode(srs));
			}
			DBPoint point = new DBPoint(e,n);
			// For OSNG with a grid ID, the grid and the raw easting/northing text are combined by
			// OSNGPoint, and any failure drops the row; without a grid ID the plain numbers are
			// used.
			if(this.projection.getProjectionID()==ProjectionID.OSNG)  {
				if(rawEasting !=null && rawNorthing != null && gridID != null) {
					gridID = gridID.toUpperCase();
					OSNGPoint osng = new OSNGPoint();
					if(osng.set(gridID,rawEasting, rawNorthing)) {
						if(osng.isValid()) {
							point = osng.getRD();
							if(point == null) { // Not a valid point
								return null;
							}
						} else {
							// invalid value
							return null;
						}
					} else {
						return null;
					}
				}
			}
			// The point must convert to a valid WGS84 position; the true position keeps the
			// projected point and its projection.
			DBPoint latLonPoint = this.projection.toWGS84(point);
			if((!WGSPoint.isValid(latLonPoint))) {
				return null;
			}
			wpt.setTruePosition(new GPoint(point,this.projection.getProjectionID()));
			wpt.setPositionWGS(latLonPoint);
			return wpt;
		}
		// Rows with no usable coordinate pair return null, and addIfNotNull then skips them.
		return null;
	}

	private CSVField getField(String inField)
	{
		String field = inField.toLowerCase();
		if(StringTools.containsInArray(WaypointCSVParser.latitudeKeys,field)) { return CSVField.LATITUDE; }
		if(StringTools.containsInArray(WaypointCSVParser.longitudeKeys,field)) { return CSVField.LONGITUDE; }
		if(StringTools.containsInArray(WaypointCSVParser.eastingKeys,field)) { return CSVField.EASTING; }
		if(StringTools.containsInArray(WaypointCSVParser.northingKeys,field)) { return CSVField.NORTHING; }
		if(StringTools.containsInArray(WaypointCSVParser.xKeys,field)) { return CSVField.EASTING; }
		if(StringTools.containsInArray(WaypointCSVParser.yKeys, field)) { return CSVField.NORTHING; }
		if(StringTools.containsInArray(WaypointCSVParser.titleKeys, field)) { return CSVField.TITLE; }
		if(StringTools.containsInArray(WaypointCSVParser.descriptionKeys, field)) { return CSVField.DESCRIPTION; }
		if(StringTools.containsInArray(WaypointCSVParser.srsKeys, field)) { return CSVField.SPATIAL_REFERENCE_SYSTEM; }
		if(StringTools.containsInArray(WaypointCSVParser.dateKeys, field)) { return CSVField.CREATION_DATE; }
		if(StringTools.containsInArray(WaypointCSVParser.idKeys, field)) { return CSVField.ID; }
		if(StringTools.containsInArray(WaypointCSVParser.altitudeKeys, field)) { return CSVField.ALTITUDE; }
		if(StringTools.containsInArray(WaypointCSVParser.gridIDKeys, field)) { return CSVField.GRID_ID; }
		return CSVField.OTHER;
	}

	private SimpleDateFormat secondsDateFormat = DateFormatterTools.iso8601_secondsAccuracy();
	private SimpleDateFormat dateDateFormat = DateFormatterTools.iso8601_dateAccuracy();
	/**
	 * Seconds precision is tried first, then date only; null when neither parses.
	 */
	private Date parseDate(String inDateString) {
		try {
			return secondsDateFormat.parse(inDateString);
		} catch(Exception e1) {
			try {
				return dateDateFormat.parse(inDateString);
			} catch(Exception e2) {
				return null;
			}
		}
	}

	private ProjectionBase projection = null;

	/**
	 * Commas are turned into dots so decimal commas parse, e.g. "52,1" becomes 52.1.
	 * Degree-minutes-seconds is tried first, then degree-minutes, then plain decimal numbers; null
	 * is returned when none of them parses.
	 */
	private DBPoint parse(String inLatitude, String inLongitude)
	{
		inLatitude = inLatitude.replaceAll(",",".");
		inLongitude = inLongitude.replaceAll(",",".");

		DegreeMinutesSeconds dmsLat = CoordinateParser.parseNS_dmsPoint(inLatitude);
		DegreeMinutesSeconds dmsLng = CoordinateParser.parseEW_dmsPoint(inLongitude);
		if(dmsLat != null && dmsLng != null)
		{
			DMSPoint dms = new DMSPoint(dmsLat, dmsLng);
			if(dms.isValid())
				return dms.getWGS();
		}

		DegreeMinutes dmLat = CoordinateParser.parseNS_dmPoint(inLatitude);
		DegreeMinutes dmLng = CoordinateParser.parseEW_dmPoint(inLongitude);
		if(dmLat != null && dmLng != null)
		{
			DMPoint dm = new DMPoint(dmLat, dmLng);
			if(dm.isValid())
				return dm.getWGS();
		}

		try {
			double dblLatitude = Double.parseDouble(inLatitude);
			double dblLongitude = Double.parseDouble(inLongitude);
			return new DBPoint(dblLatitude, dblLongitude);
		}
		catch(Exception e)
		{
			// not a decimal coordinate pair
		}

		return null;
	}
}

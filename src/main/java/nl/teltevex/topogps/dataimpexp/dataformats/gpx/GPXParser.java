/*
 * Turns a GPX document into routes and waypoints by reacting to BaseXMLParser's element start and
 * end callbacks. Document-level metadata is gathered in baseRoute. Each trk or rte starts a fresh
 * route built from baseRoute. Points are created in routeItem and waypoint when their element
 * starts, filled in from child elements, and committed when their end tag arrives. A finished
 * track or route holding at least one point is handed to didReadRoute. If none was handed over,
 * the collected waypoints are reported at the end through didReadWaypoints. didStartParsing clears
 * all of this state, so one parser can be reused for several files.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.BaseXMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLElement;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

public class GPXParser extends BaseXMLParser
{
	/**
	 * Holds document-level metadata and all waypoints; each trk and rte route is constructed from
	 * it when that element starts.
	 */
	private Route baseRoute = new Route();
	/**
	 * The route currently being read; it is replaced at each trk or rte start and passed on as a
	 * new Route built from it when that element ends.
	 */
	private Route route = new Route();
	private Waypoint waypoint = new Waypoint();
	/**
	 * The point being read; it is created from the lat and lon attributes at trkpt or rtept start
	 * and added to the route's tracks at its end.
	 */
	private RouteItem routeItem = new RouteItem(0.0,0.0);

	/**
	 * Set once any track or route with points has been reported; if it is still false at the end,
	 * waypoints are reported on their own instead.
	 */
	private boolean didReadTrack = false;
	/**
	 * Whether the current trk or rte received a point; it is reset at each trk and rte start so an
	 * empty one is not reported.
	 */
	private boolean didReadTrackPoint = false;
	
	/**
	 * The 'Z' is a quoted literal, not a zone pattern, so these formats read the time in their own
	 * time zone; the constructor sets that zone to UTC.
	 */
	private final SimpleDateFormat secondsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
	/**
	 * Fallback for timestamps with a milliseconds fraction, such as 2003-12-13T18:30:02.500Z,
	 * which the seconds format rejects at the dot.
	 */
	private final SimpleDateFormat miliSecondsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.US);
	
	
	public GPXParser()
	{
		super("gpx");
		
		// Without UTC the quoted 'Z' would be ignored and parsed times would be read in the
		// device's default zone.
		secondsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		miliSecondsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	@Override
	public void didStartParsing()
	{
		baseRoute     = new Route();
		route         = new Route();
		baseRoute.setType(RouteType.UNKNOWN);
		routeItem     = new RouteItem(0.0, 0.0);
		waypoint      = new Waypoint();
		// A file without a metadata name keeps the suggested title, which is also used to title
		// waypoints reported without any track.
		baseRoute.setTitle(this.getSuggestedTitle());
		didReadTrack        = false;
		didReadTrackPoint   = false;
	}
	
	@Override
	public void didStartElement(String name, FMap<String,String> attributes) throws Exception
	{
		// A point of either a track segment or a route; getWGS throws on missing, unparsable or
		// invalid lat and lon.
		if( isTreeTop(new String[]{"gpx", "trk", "trkseg", "trkpt"}) ||
			isTreeTop(new String[]{"gpx", "rte", "rtept"})              )
		{
			routeItem = new RouteItem(getWGS(attributes));
		}
		else if( isTreeTop(new String[]{"gpx", "wpt"}) )
		{
			waypoint = new Waypoint(getWGS(attributes));
		}
		else if( isTreeTop(new String[]{"gpx", "trk"}) )
		{
			// A trk only starts a route; its point lists are started per trkseg below.
			route = new Route(baseRoute);
			didReadTrackPoint     = false;
		}
		else if( isTreeTop(new String[]{"gpx", "rte"}) )
		{
			route = new Route(baseRoute);
			didReadTrackPoint     = false;
			// A rte has no segment element, so startTrack is called once right here.
			route.getTracks().startTrack();
		}
		else if( isTreeTop(new String[]{"gpx", "trk", "trkseg"}) )
		{
			// startTrack is called once per trkseg, so the segments of one trk stay separate
			// within the route's tracks.
			route.getTracks().startTrack();
		}
		else if( isTreeTop(new String[]{"gpx", "metadata", "link"}) )
		{
			String href = attributes.get("href");
			baseRoute.setUrl(href);
		}
		else if( isTreeTop(new String[]{"gpx", "metadata", "author", "email"}) )
		{
			String id     = attributes.get("id");
			String domain = attributes.get("domain");
			if(id != null && domain != null)
			{
				String email = id+"@"+domain;
				baseRoute.setAuthorEmail(email);
			}
		}
		else if( isTreeTop(new String[]{"gpx", "metadata", "author", "link"}) )
		{
			String href = attributes.get("href");
			baseRoute.setAuthorUrl(href);
		}
		else if( isTreeTop(new String[]{"gpx", "metadata", "copyright"}) )
		{
			String author = attributes.get("author");
			// The author attribute wins when present; otherwise holder is used, and null is stored
			// if neither exists.
			String holder = (author == null) ? attributes.get("holder") : author;
			baseRoute.setCopyrightHolder(holder);
		}
		else if( isTreeTop(new String[]{"gpx", "metadata", "extensions", "routetype"}) )
		{
			String typeText = attributes.get("type");
			try 
			{
				// A missing or non-numeric type makes parseInt throw; the exception is swallowed,
				// so the type set earlier stays, which is UNKNOWN by default.
				RouteType type = RouteType.createWithRawValue( Integer.parseInt(typeText), RouteType.UNKNOWN);
				baseRoute.setType(type);
			} 
			catch (Exception e) {}
		}
		else if( isTreeTop(new String[]{"trk", "link"}) ||
				 isTreeTop(new String[]{"rte", "link"})    )
		{
			String href = attributes.get("href");
			route.setUrl(href);			
		}
		else if( isTreeTop(new String[]{"wpt", "link"}) )
		{
			String href = attributes.get("href");
			waypoint.setURL(href);			
		}
	}
	
	@Override
	public void didEndElement(XMLElement element) throws Exception
	{
		// Track includes
		if( isTreeTop(new String[]{"gpx", "trk", "trkseg", "trkpt"}) ||
		    isTreeTop(new String[]{"gpx", "rte", "rtept"})              )
		{
			// End routeitem
			route.getTracks().addTrackPoint(routeItem);
			// Marks the enclosing trk or rte as non-empty so that its end tag reports it.
			didReadTrackPoint = true;
		}
		else if( isTreeTop(new String[]{"trkpt", "ele"}) ||
			     isTreeTop(new String[]{"rtept", "ele"})  )
		{
			// Double.parseDouble throws on empty or non-numeric text, and the exception propagates
			// out of the callback.
			routeItem.setAltitude(Double.parseDouble(element.value));
		}
		else if( isTreeTop(new String[]{"trkpt", "time"}) ||
			     isTreeTop(new String[]{"rtept", "time"}) )
		{
			// timestamp as specified by ISO 8601. Example: 2003-12-13T18:30:02Z.
			Date date = parseDate(element.value);
			// parseDate yields null for text in neither accepted format, so null is stored as the
			// timestamp.
			routeItem.setTimeStamp(date);
		}
		else if( isTreeTop(new String[]{"trkpt", "geoidheight"}) ||
			     isTreeTop(new String[]{"rtept", "geoidheight"})  )
		{
			routeItem.setElevation(Double.parseDouble(element.value));
		}
		else if( isTreeTop(new String[]{"trk", "trkseg"}) )
		{
			// end track segment
		}
		else if( "trk".equals(element.name) )
		{
			// Matched by element name rather than by path; only a trk that received a point is
			// passed to didReadRoute, as a new Route built from route.
			if(didReadTrackPoint)
			{
				didReadTrack = true;
				didReadRoute( new Route(route) );
			}
		}
		else if( "rte".equals(element.name) )
		{
			if(didReadTrackPoint)
			{
				didReadTrack = true;
				didReadRoute( new Route(route) );
			}
		}
		// Waypoint includes
		else if( isTreeTop(new String[]{"wpt","name"}) )
		{
			waypoint.setTitle(element.value);
		}
		else if( isTreeTop(new String[]{"wpt","desc"}) )
		{
			waypoint.setDescription(element.value);
		}
		else if( isTreeTop(new String[]{"wpt", "ele"}) )
		{
			waypoint.setAltitude(Double.parseDouble(element.value));
		}
		else if( isTreeTop(new String[]{"wpt", "geoidheight"}) )
		{
			waypoint.setElevation(Double.parseDouble(element.value));
		}
		else if( isTreeTop(new String[]{"wpt", "time"}) )
		{
			waypoint.setCreationDate(parseDate(element.value));
		}
		else if( isTreeTop(new String[]{"wpt"}) )
		{
			// The waypoint is added when its end tag arrives, after its name, desc, ele, time and
			// media children have been applied.
			baseRoute.addWaypoint(waypoint);
		}
		else
		{
			// Metadata includes
			if( isTreeTop(new String[]{"gpx", "metadata", "name"}) )
			{
				baseRoute.setTitle(element.value);
			}
			else if( isTreeTop(new String[]{"gpx", "metadata", "desc"}) )
			{
				baseRoute.setDescription(element.value);
			}
			else if( isTreeTop(new String[]{"gpx", "metadata", "description"}) )
			{
				baseRoute.setDescription(element.value);
			}
			else if( isTreeTop(new String[]{"gpx", "metadata", "author", "name"}) )
			{
				baseRoute.setAuthor(element.value);
			}
			else if( isTreeTop(new String[]{"gpx", "metadata", "link", "text"}) )
			{
				baseRoute.setUrlName(element.value);
			}
			else if( isTreeTop(new String[]{"gpx", "metadata", "copyright", "year"}) )
			{
				// A non-numeric year throws NumberFormatException out of the callback.
				baseRoute.setCopyrightYear(Integer.parseInt(element.value));
			}
			else if( isTreeTop(new String[]{"gpx", "metadata", "copyright", "license"}) )
			{
				baseRoute.setCopyrightLicense(element.value);
			}
			else if( isTreeTop(new String[]{"gpx", "metadata", "time"}) )
			{
				// The single metadata time fills both the creation date and the updated date.
				Date date = parseDate(element.value);
				baseRoute.setCreationDate(date);
				baseRoute.setUpdatedDate(date);
			}
			else if( isTreeTop(new String[]{"gpx", "metadata", "keywords"}) )
			{
				baseRoute.setKeyWords(element.value);
			}
			else if( isTreeTop(new String[]{"extensions", "topogpsversion"}) )
			{
				baseRoute.setTopoGPSversion(element.value);
			}

			// TopoGPS specific tags
			if("topogps".equals(element.prefix))
			{
				if( isTreeTop(new String[]{"wpt", "extensions", "media", "filename"}) )
				{
					// The file name is resolved against baseImageFilePath and kept only when the
					// resulting path stays inside that folder.
					File imageFile = new File(baseImageFilePath, element.value);
					if(isInsideFolder(new File(baseImageFilePath, "."), imageFile))
					{
						ImageItem imageItem = new ImageItem();								
						imageItem.setPath(imageFile.toString());
						waypoint.getImageItems().add(imageItem);
					}
				}
				else if( isTreeTop(new String[]{"extensions", "version"}) )
				{
					baseRoute.setTopoGPSversion(element.value);
				}
				else if( isTreeTop(new String[]{"extensions", "uid"}) )
				{
					// uid and uidversion must be integers; any other text throws
					// NumberFormatException.
					baseRoute.setUID(Integer.parseInt(element.value));
				}
				else if( isTreeTop(new String[]{"extensions", "uidsources"}) )
				{
					baseRoute.setUIDSources(element.value);
				}
				else if( isTreeTop(new String[]{"extensions", "uidversion"}) )
				{
					baseRoute.setVersion(Integer.parseInt(element.value));
				}
			}
			else if( isTreeTop(new String[]{"link", "text"}) )
			{
				route.setUrlName(element.value);
			}
			else if( isTreeTop(new String[]{"trk", "name"}) ||
					 isTreeTop(new String[]{"rte", "name"})    )
			{
				route.setTitle(element.value);
			}
			else if( isTreeTop(new String[]{"trk", "desc"}) ||
					 isTreeTop(new String[]{"rte", "desc"})    )
			{
				route.setDescription(element.value);
			}
		}
	}
	
	@Override
	public void didFinishParsing()
	{
		// Waypoints are reported here only when no track or route was reported.
		if(!didReadTrack)
		{
			if(!baseRoute.containsWaypoints())
			{
				// No track, no waypoints - nothing to do;
				return;
			}
			// Passes a new FList of the waypoints together with the document title.
			didReadWaypoints( new FList<>(baseRoute.getWaypoints()), baseRoute.getTitle());
		}
	}

	
	// Private methods
	
	private DBPoint getWGS(FMap<String,String> attributes) throws Exception
	{
		// Builds the point from the lat and lon attributes. A missing attribute, an unparsable
		// number or a point rejected by WGSPoint.isValid throws out of the calling callback.
		String latText = attributes.get("lat");
		String lonText = attributes.get("lon");
		
		if(latText==null || lonText==null)
		{
			throw new Exception("Missing lat or lon");
		}
		
		double lat = Double.parseDouble(latText);
		double lon = Double.parseDouble(lonText);

		DBPoint point = new DBPoint(lat,lon);
		if(!WGSPoint.isValid(point))
			throw new Exception("Invalid point: "+point);
		return point;
	}
	
	
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		// Canonical paths resolve ".." segments before comparing, so base/../x.jpg becomes a path
		// outside base and fails the test.
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator keeps folder /data/img from matching /data/img2/a.jpg; a path
		// equal to the folder itself also fails.
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	private Date parseDate(String dateStr)
	{
		Date date = null;
		try
		{
			// Any exception from parsing leaves date null and falls through to the milliseconds
			// format; if that also fails, null is returned.
			date = secondsDateFormat.parse(dateStr);
		}
		catch(Exception ignored)
		{
		}
		
		try
		{
			if(date==null)
			{
				// try anotherformat
				date = miliSecondsDateFormat.parse(dateStr);
			}
		}
		catch (Exception ignored)
		{
		}
		return date;
	}
	
}

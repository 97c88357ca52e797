/*
 * Writes KML markup through XMLBuilder's tag methods for the styles, placemarks, network links and
 * folders that callers pass in. A caller opens the document with appendHeader, appends content
 * while pairing each pushFolder with a popFolder, and closes with appendFooter, because every
 * start tag here relies on a matching finish. Placemarks fan out into points, route tracks, line
 * strings and polygons. These end either in appendCoordinates or, for gx:Track, in one gx:coord
 * line per point. routeTracksMode decides whether route tracks become gx:MultiTrack elements or
 * LineStrings inside a MultiGeometry.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLAttribute;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLBuilder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.DateFormatterTools;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

public class KMLBuilder<E extends Exception> extends XMLBuilder<E>
{
	private SimpleDateFormat dateFormatter = DateFormatterTools.iso8601_secondsAccuracy();
	
	/**
	 * Defaults to TRACKS; set it before appending placemarks, because it is read each time a
	 * placemark's route tracks are written.
	 */
	private KMLRouteTracksMode routeTracksMode = KMLRouteTracksMode.TRACKS;

	public void setRouteTracksMode(KMLRouteTracksMode routeTracksMode)
	{
		this.routeTracksMode = routeTracksMode;
	}


	public void appendHeader() throws E
	{
		appendXMLHeader();
		
		// Declares the KML, Atom and gx namespaces, which the atom: and gx: elements written later
		// rely on.
		FList<XMLAttribute> attr = new FList<>();
		attr.add( new XMLAttribute("xmlns", "http://www.opengis.net/kml/2.2"));
		attr.add( new XMLAttribute("xmlns:atom", "http://www.w3.org/2005/Atom"));
		attr.add( new XMLAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2"));
		startTag("kml", attr, true);

		// Document and kml stay open until appendFooter finishes them in reverse order.
		startTag("Document", null, true);		
	}

	public void pushFolder(String folderName) throws E
	{
		startTag("Folder", null, true);		
		// The folder name becomes its first child; everything appended until popFolder is nested
		// inside the folder.
		append("name",folderName);
	}

	public void popFolder() throws E
	{
		finishTag("Folder");
	}
	
	public void appendFooter() throws E
	{
		finishTag("Document");
		
		finishTag("kml");
	}
	
	public void append(KMLStyles styles) throws E
	{
		// Styles are written in the map's value order; empty ones are skipped by the single-style
		// append.
		for( KMLStyle style : styles.getStyles().values())
		{
			append(style);
		}
	}
	
	public void append(KMLStyle style) throws E
	{
		// don't add empty styles
		if(style.isEmpty()) return;
		
		FList<XMLAttribute> attr = new FList<>();
		// The id lets placemarks refer to this style through styleUrl.
		attr.add( new XMLAttribute("id", style.id));

		startTag("Style",attr,true);
		
		KMLIconStyle iconStyle = style.iconStyle;
		KMLLineStyle lineStyle = style.lineStyle;
		KMLPolyStyle polyStyle = style.polyStyle;
				
		// Each sub-style is written only when set, so a style can carry any combination of icon,
		// line and polygon parts.
		if(iconStyle != null)
		{
			startTag("IconStyle", null,true);
			append("color",iconStyle.color.getKMLColorString());
			finishTag("IconStyle");
		}

		if(lineStyle != null)
		{
			startTag("LineStyle", null,true);
			append("color",lineStyle.color.getKMLColorString());
			append("width", DoubleTools.roundToString(lineStyle.width,0));
			finishTag("LineStyle");
		}

		if(polyStyle != null)
		{
			startTag("PolyStyle", null,true);
			append("color",polyStyle.color.getKMLColorString());
			finishTag("PolyStyle");
		}

		finishTag("Style");
	}
	
	public void append(KMLPlacemark placemark) throws E
	{
		startTag("Placemark", null,true);
		
		append("name",placemark.name);
		append("description", placemark.getDescriptionWithImageTags());
		append("styleUrl", placemark.styleURL);
		
		// TimeStamp is left out entirely when the placemark has no time.
		if(placemark.timeStamp != null)
		{
			startTag("TimeStamp",null,true);
			append("when", dateFormatter.format( placemark.timeStamp));
			finishTag("TimeStamp");
		}
		
		append("phoneNumber", placemark.phoneNumber);
		appendURL(placemark.url);
		appendAuthor(placemark.author);
		append(placemark.extendedData);
		
		// Points, route tracks, line strings and polygons all go into the same Placemark; the last
		// three are written only when non-empty.
		for( KMLPoint point : placemark.points)
		{
			append(point);
		}
		if( placemark.routeTracks.getTracks().size() > 0)
		{
			appendRouteTracks(placemark.routeTracks.getTracks());
		}
		if( placemark.lineStrings.size() > 0 )
		{
			appendLineStrings(placemark.lineStrings);
		}
		if( placemark.polygons.size() > 0 )
		{
			appendPolygons(placemark.polygons);
		}
		
		finishTag("Placemark");
	}
	
	private void append(KMLExtendedData extendedData) throws E
	{
		// An empty map writes nothing, not even an empty ExtendedData element.
		if(extendedData.elements.size() == 0)
		{
			return;
		}
		
		startTag("ExtendedData",null,true);
		for ( KMLExtendedDataElement element : extendedData.elements.values())
		{
			FList<XMLAttribute> attr = new FList<>();
			attr.add( new XMLAttribute("name", element.name));
			// Each entry becomes a Data element keyed by its name attribute, holding value and
			// displayName children.
			startTag("Data", attr, true);
			append("value", element.value);
			append("displayName", element.displayName);
			finishTag("Data");
		}
		finishTag("ExtendedData");
	}

	private void appendURL(String url) throws E
	{
		if(url==null)
		{
			return;
		}
		
		FList<XMLAttribute> attr = new FList<>();
		attr.add(new XMLAttribute("href", url));
		// Written as a single self-closing atom:link with the URL in href; a null URL writes
		// nothing.
		startAndFinishTag("atom:link",attr);
	}
	
	private void appendAuthor(KMLAuthor author) throws E
	{
		if(author==null)
		{
			return;
		}
		// A null author writes nothing; otherwise name, email and uri go inside atom:author.
		startTag("atom:author", null, true);
		append("atom:name",author.name);
		append("atom:email",author.emailAddress);
		append("atom:uri",author.url);
		finishTag("atom:author");		
	}
	
	private void append(KMLPoint point) throws E
	{
		startTag("Point", null,true);
		append(point.altitudeMode);
		// The point is wrapped in a one-element list so it shares the coordinate formatting used
		// for lines and polygons.
		FList<WGSPoint3D> coordinates = new FList<>();
		coordinates.add(point.coordinates);
		appendCoordinates(coordinates);
		finishTag("Point");
	}
	
	private void appendCoordinates(FList<WGSPoint3D> coordinates) throws E
	{
		if(coordinates.size() == 0) return;
		// With more than one coordinate, the entries are joined by newlines and a trailing newline
		// comes before the closing tag; a single coordinate stays inline. An empty list writes no
		// coordinates element at all.
		startTag("coordinates",null, (coordinates.size() > 1));
		appendToXML(coordinates.map( d-> formatCoordinate(d)).collapse("\n"));
		if(coordinates.size() > 1)
		{
			appendToXML("\n");
		}
		finishTag("coordinates");
	}
	
	private String formatCoordinate(WGSPoint3D coordinate)
	{
		// KML expects longitude first; latitude and longitude are rounded to six decimals and
		// altitude to zero decimals.
		String latText = DoubleTools.roundToString(coordinate.lat, 6);
		String lonText = DoubleTools.roundToString(coordinate.lon, 6);

		double altitude = coordinate.altitude;

		// A NaN altitude drops the third field, giving lon,lat instead of lon,lat,alt.
		if(!Double.isNaN(altitude))
		{
			String altitudeText = DoubleTools.roundToString(altitude, 0);		
			return String.format(Locale.US, "%s,%s,%s", lonText, latText, altitudeText);
		}
		else
		{		
			return String.format(Locale.US,"%s,%s",lonText,latText);
		}
	}
 
	private void append(KMLAltitudeMode altitudeMode) throws E
	{
		append("altitudeMode",altitudeMode.getRawValue());
	}
	
	private void appendRouteTracks(FList<RouteTrack> tracks) throws E
	{
		// TRACKS keeps per-point timestamps through gx:Track, while LINESTRINGS writes geometry
		// only.
		switch(routeTracksMode)
		{
		case TRACKS:
			appendAsMultiTrack(tracks);
			break;
		case LINESTRINGS:
			appendAsMultiLineString(tracks);
			break;
		}
	}


	private void appendAsMultiTrack(FList<RouteTrack> tracks) throws E
	{
		if(tracks.size() == 0)
		{
			return;
		}
		
		startTag("gx:MultiTrack", null, true);
		for(RouteTrack track : tracks)
		{
			appendTrack(track);
		}
		finishTag("gx:MultiTrack");
	}

	private void appendAsMultiLineString(FList<RouteTrack> tracks) throws E
	{
		if(tracks.size() == 0)
		{
			return;
		}
		// Each track becomes its own LineString, so separate tracks stay unconnected inside one
		// MultiGeometry.
		FList<KMLLineString> lineStrings = tracks.map(t -> routeTrackToLineString(t)); 
		appendLineStrings(lineStrings);
	}

	private KMLLineString routeTrackToLineString(RouteTrack t)
	{
		FList<WGSPoint3D> points = t.getTrackPoints().map( p -> p.getWGSPoint3D());
		// Always ABSOLUTE, unlike gx:Track, which switches to CLAMP_TO_GROUND when no point has
		// height data.
		return new KMLLineString(points, KMLAltitudeMode.ABSOLUTE);
	}
	

	/**
	 * True when any point has an altitude or an elevation. This decides between ABSOLUTE and
	 * CLAMP_TO_GROUND for the whole track.
	 */
	private boolean hasAltitudeOrElevation(RouteTrack track)
	{
		for(RouteItem point : track.getTrackPoints())
		{
			if(!Double.isNaN(point.getAltitude()) || !Double.isNaN(point.getElevation()))
				return true;
		}
	 	return false;
	}
	
	
	private boolean doAllTrackPointsHaveTimeStamp(RouteTrack track)
	{
		// A track with no points returns true.
		for(RouteItem point : track.getTrackPoints())
		{
			if(point.getTimeStamp() == null)
				return false;
		}
		return true;
	}
	
	private void appendTrack(RouteTrack track) throws E
	{
		startTag("gx:Track",null,true);
		
		// AltitudeMode
		append( hasAltitudeOrElevation(track) ? KMLAltitudeMode.ABSOLUTE : KMLAltitudeMode.CLAMP_TO_GROUND);
		
		// TimeStamps
		if(doAllTrackPointsHaveTimeStamp(track))
		{
			// when values are written only if every point has a timestamp, so the number of when
			// elements matches the number of gx:coord elements that follow. A single missing time
			// drops all of them.
			for(RouteItem point : track.getTrackPoints())
			{
				Date timeStamp = point.getTimeStamp();
				if(timeStamp != null)
					append("when", dateFormatter.format( timeStamp));
			}
		}
		
		// Coordinates
		for(RouteItem point : track.getTrackPoints())
		{
			// gx:coord separates lon, lat and altitude with spaces, unlike the commas used in
			// coordinates.
			String latText = DoubleTools.roundToString(point.getLat(),6);
			String lonText = DoubleTools.roundToString(point.getLon(),6);
						
			// Height falls back from altitude to elevation to 0 because every gx:coord carries
			// three values; a point with NaN altitude and elevation 12 is written with 12.
			double altitude = 0;
			if(!Double.isNaN(point.getAltitude()))
				altitude = point.getAltitude(); 
			else if(!Double.isNaN(point.getElevation()))
				altitude = point.getElevation();
			
			String altitudeText = DoubleTools.roundToString(altitude,0);
			
			append("gx:coord",String.format(Locale.US,"%s %s %s",lonText,latText,altitudeText));
		}
		finishTag("gx:Track");		
	}
	
	public void append(KMLNetworkLink networkLink) throws E
	{
		// Writes the name, then a Link whose href holds the linked address.
		startTag("NetworkLink",null,true);

		append("name",networkLink.name);
		startTag("Link", null, true);
		append("href", networkLink.href);
		finishTag("Link");
		
		finishTag("NetworkLink");
	}
	

	
	private void appendLineStrings(FList<KMLLineString> lineStrings) throws E
	{
		// Even a single line string is wrapped in a MultiGeometry.
		startTag("MultiGeometry", null, true);
		for( KMLLineString lineString : lineStrings)
		{
			append(lineString);
		}
		finishTag("MultiGeometry");
	}
	
	private void append(KMLLineString lineString) throws E
	{
		startTag("LineString", null, true);
		append(lineString.altitudeMode);
		appendCoordinates(lineString.points);
		finishTag("LineString");
	}


	private void appendPolygons(FList<KMLPolygon> polygons) throws E
	{
		startTag("MultiGeometry", null, true);
		for( KMLPolygon polygon : polygons)
		{
			append(polygon);
		}
		finishTag("MultiGeometry");
	}

	private void append(KMLPolygon polygon) throws E
	{
		startTag("Polygon", null, true);
		append(polygon.altitudeMode);
		
		// The exterior ring goes in outerBoundaryIs; each interior ring gets its own
		// innerBoundaryIs and LinearRing, written in list order.
		startTag("outerBoundaryIs", null, true);
		startTag("LinearRing", null, true);
		appendCoordinates(polygon.exteriorRing.points);
		finishTag("LinearRing");
		finishTag("outerBoundaryIs");
		for(KMLLineString interiorRing : polygon.interiorRings)
		{
			startTag("innerBoundaryIs", null, true);
			startTag("LinearRing", null, true);
			appendCoordinates(interiorRing.points);
			finishTag("LinearRing");
			finishTag("innerBoundaryIs");
		}
		finishTag("Polygon");
	}
}

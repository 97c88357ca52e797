/*
 * Turns WGS84 positions into display text in a chosen notation and reads typed coordinate text
 * back into a WGS84 position. Reading tries the notations in a fixed order (MGRS, UTM, OSNG,
 * degrees with minutes, decimal degrees, then the national grids) and takes the first that matches
 * and gives a valid WGS84 point. A bare pair of numbers is only read in a grid from the preferred
 * list, which preferredRDProjectionIDs builds from reference grids and positions. The single
 * instance holds no state of its own.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DegreeMinutes;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DegreeMinutesSeconds;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.MGRSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.OSNGPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTM_WGS_Convertor;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.positionsearch.CoordinateParser;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Names, formats and reads coordinates in the notations the app offers: WGS84 decimal, degrees
 * and minutes (and seconds), UTM, MGRS, OSNG grid references and the national grids, either with
 * their short name ("RD 155000 463000") or, for a bare pair of numbers, in one of the preferred
 * national grids.
 */
public class DisplayCoordinates {

    /** The national grids, each read in its display order. */
    private static final ProjectionID[] NATIONAL_GRIDS = {ProjectionID.RD, ProjectionID.LAMBERT93,
            ProjectionID.LAMBERT2008, ProjectionID.SWEREF99TM, ProjectionID.SWEREF99TM_REVERSED,
            ProjectionID.UTM_DENMARK, ProjectionID.UTM_NORWAY, ProjectionID.UTM_FINLAND, ProjectionID.UTM_GERMANY,
            ProjectionID.LUXEMBOURG1930, ProjectionID.OSNG, ProjectionID.NZTM2000, ProjectionID.NZTM2000_REVERSED,
            ProjectionID.SWITZERLAND_LV95, ProjectionID.SWITZERLAND_LV03, ProjectionID.GK3_DHDN_MERGED_INPUT,
            ProjectionID.RT90_2D5_GON_V};

    /**
     * A signed integer or a decimal with a dot, captured as one group; readDecimal turns decimal
     * commas into dots before matching.
     */
    private static final String NUMBER = "(-?\\d+(?:\\.\\d+)?)";
    /**
     * Two numbers split by spaces, commas or semicolons, for example "155000 463000" or
     * "155000;463000".
     */
    private static final Pattern PAIR = Pattern.compile(NUMBER + "[\\s,;]+" + NUMBER);
    /**
     * Groups 1 and 3 are an N or S before or after the latitude, groups 4 and 6 an E or W before
     * or after the longitude; for example "N 52.1 E 5.2" or "52.1N, 5.2E".
     */
    private static final Pattern DECIMAL = Pattern.compile(
            "([NS])?\\s*" + NUMBER + "\\s*([NS])?[\\s,;]+([EW])?\\s*" + NUMBER + "\\s*([EW])?");
    /**
     * Zone number and band letter, then easting and northing separated by spaces, for example "31U
     * 500000 5800000".
     */
    private static final Pattern UTM = Pattern.compile("(\\d{1,2})\\s*([C-X])\\s+(\\d+(?:\\.\\d+)?)\\s+(\\d+(?:\\.\\d+)?)");
    /**
     * Zone, band, column and row letters, then the digits: either all in group 5 or split over
     * groups 5 and 6, with at most five in group 6.
     */
    private static final Pattern MGRS = Pattern.compile("(\\d{1,2})\\s*([C-X])\\s*([A-Z])\\s*([A-Z])\\s*(\\d{0,10})\\s*(\\d{0,5})");
    /**
     * An optional "OSNG " prefix, two grid letters, then digits either in one run (split into
     * halves later) or in two runs, the second at most five long.
     */
    private static final Pattern OSNG = Pattern.compile("(?:OSNG\\s+)?([A-Z]{2})\\s*(\\d{1,10})\\s*(\\d{0,5})");

    private static DisplayCoordinates instance;

    public static synchronized DisplayCoordinates getInstance() {
        // Created on first use; synchronized so that parallel first calls share one instance.
        if (instance == null) instance = new DisplayCoordinates();
        return instance;
    }

    /** For example "52.100000 5.200000". */
    public static String formatDecimal(DBPoint wgs) {
        // Always WGS84, whatever notation the user chose.
        return ProjectionSelector.getProjection(ProjectionID.WGS84).formatWGS(wgs);
    }

    /** With the notation's short name, for example "UTM 31U ..."; in WGS84 outside its area. */
    public String format(ProjectionID projectionID, DBPoint wgs) {
        ProjectionBase projection = ProjectionSelector.getProjection(projectionID);
        // A null text is taken to mean the point is out of area; the projection is swapped as
        // well, so the prefix names WGS84 and not the requested grid.
        String text = projection.formatWGS(wgs);
        if (text == null) {
            projection = ProjectionSelector.getProjection(ProjectionID.WGS84);
            text = projection.formatWGS(wgs);
        }
        ProjectionDescription description = projection.getProjectionDescription();
        // Without a description the text is returned with no prefix.
        return description == null ? text : description.shortDescription + " " + text;
    }

    /** The name of a world-wide notation (WGS84, UTM, MGRS); null for a national grid. */
    public String veryLongDescription(ProjectionID projectionID) {
        ProjectionDescription description = ProjectionSelector.getProjection(projectionID).getProjectionDescription();
        // A world-wide notation is told apart from a national grid by a country name resource ID
        // of 0.
        return description != null && description.localizedCountryNameResourceID == 0 ? description.longDescription : null;
    }

    /**
     * The national grids to read a bare pair of numbers in: the grid of a given ProjectionID first,
     * then those whose area holds one of the given WGS84 points, in the order given.
     */
    public FList<ProjectionID> preferredRDProjectionIDs(FList<Object> referencePoints) {
        // Order follows referencePoints first and NATIONAL_GRIDS second: a ProjectionID selects
        // just that grid, a DBPoint every grid whose area holds it, other objects add nothing, and
        // a grid already listed is not added again; example: [LAMBERT93, a point valid in RD and
        // LAMBERT93] gives LAMBERT93, then RD.
        FList<ProjectionID> result = new FList<>();
        for (Object reference : referencePoints) {
            for (ProjectionID grid : NATIONAL_GRIDS) {
                boolean preferred = reference instanceof ProjectionID ? reference == grid
                        : reference instanceof DBPoint && ProjectionSelector.getProjection(grid).isValidWGS84((DBPoint) reference);
                if (preferred && !result.contains(grid)) result.add(grid);
            }
        }
        return result;
    }

    /** The notation a coordinate text is written in, or null when it is no coordinate. */
    public ProjectionID projectionID(String text) {
        // With an empty preferred list a bare pair of numbers is never read, so such text gives
        // null here.
        Reading reading = read(text, new FList<>());
        return reading == null ? null : reading.projectionID;
    }

    /** The WGS84 position a coordinate text gives, or null when it is no coordinate. */
    public DBPoint wgs(String text, FList<ProjectionID> preferredRDProjectionIDs) {
        Reading reading = read(text, preferredRDProjectionIDs);
        return reading == null ? null : reading.wgs;
    }

    // ---- Reading

    private static class Reading {
        final ProjectionID projectionID;
        final DBPoint wgs;

        Reading(ProjectionID projectionID, DBPoint wgs) {
            this.projectionID = projectionID;
            this.wgs = wgs;
        }
    }

    private Reading read(String text, FList<ProjectionID> preferred) {
        if (text == null) return null;
        // Collapses whitespace to single spaces and upper-cases with Locale.US, so the patterns
        // and the split in readDegrees see one form: "  n 52.1   e 5.2 " becomes "N 52.1 E 5.2".
        String t = text.trim().replaceAll("\\s+", " ").toUpperCase(Locale.US);
        if (t.isEmpty()) return null;
        // The grid pair comes last, so a pair that also reads as valid decimal degrees is never
        // taken as grid coordinates.
        Reading reading = readMGRS(t);
        if (reading == null) reading = readUTM(t);
        if (reading == null) reading = readOSNG(t);
        if (reading == null) reading = readDegrees(t);
        if (reading == null) reading = readDecimal(t);
        if (reading == null) reading = readGrid(t, preferred);
        return reading;
    }

    private static Reading reading(ProjectionID projectionID, DBPoint wgs) {
        // Every reader ends here: a point failing WGSPoint.isValid counts as no match, so read
        // goes on to the next notation.
        return WGSPoint.isValid(wgs) ? new Reading(projectionID, wgs) : null;
    }

    private Reading readMGRS(String t) {
        Matcher m = MGRS.matcher(t);
        // Split digits must be the same length, so "12345 6789" is rejected; with group 6 empty
        // the single run goes to setEastingNorthing as it is.
        if (!m.matches() || (!m.group(6).isEmpty() && m.group(5).length() != m.group(6).length())) return null;
        MGRSPoint mgrs = new MGRSPoint();
        mgrs.zoneNumber = Integer.parseInt(m.group(1));
        mgrs.zoneChar = m.group(2).charAt(0);
        mgrs.colChar = m.group(3).charAt(0);
        mgrs.rowChar = m.group(4).charAt(0);
        if (!mgrs.setEastingNorthing(m.group(5) + m.group(6)) || !mgrs.isValid()) return null;
        // The text names a square, not a point, so its centre is used; a null centre gives no
        // reading.
        UTMPoint utm = mgrs.utmCenterOfSquare();
        return utm == null ? null : reading(ProjectionID.MGRS_WORLD, UTM_WGS_Convertor.getInstance().wgs(utm));
    }

    private Reading readUTM(String t) {
        Matcher m = UTM.matcher(t);
        if (!m.matches()) return null;
        // The constructor takes the band letter, then the zone number, the reverse of the text
        // order.
        UTMPoint utm = new UTMPoint(m.group(2).charAt(0), Integer.parseInt(m.group(1)));
        utm.easting = Double.parseDouble(m.group(3));
        utm.northing = Double.parseDouble(m.group(4));
        return utm.isValid() ? reading(ProjectionID.UTM_WORLD, UTM_WGS_Convertor.getInstance().wgs(utm)) : null;
    }

    private Reading readOSNG(String t) {
        Matcher m = OSNG.matcher(t);
        if (!m.matches()) return null;
        String e = m.group(2), n = m.group(3);
        // A single run is split into equal halves, so "12345678" gives easting 1234 and northing
        // 5678; an odd length cannot be split and is rejected.
        if (n.isEmpty()) {
            if (e.length() % 2 != 0) return null;
            n = e.substring(e.length() / 2);
            e = e.substring(0, e.length() / 2);
        }
        OSNGPoint osng = new OSNGPoint();
        // An easting longer than five digits is rejected, matching the five-digit limit the
        // pattern puts on a separate northing.
        if (e.length() > 5 || !osng.set(m.group(1), e, n)) return null;
        ProjectionBase projection = ProjectionSelector.getProjection(ProjectionID.OSNG);
        // The point is checked against the OSNG projection's own area before it is converted.
        DBPoint rd = osng.getRD();
        return projection.isValidRD(rd) ? reading(ProjectionID.OSNG, projection.toWGS84(rd)) : null;
    }

    /** Degrees with minutes (and seconds), split into a latitude and a longitude part. */
    private Reading readDegrees(String t) {
        // Tries each split of the words into a latitude part and a longitude part, moving the
        // split right one word at a time; the first split where both parts parse wins, for example
        // "N" against the rest, then "N 52" against the rest.
        String[] parts = t.split(" ");
        for (int i = 1; i < parts.length; i++) {
            // A trailing comma on the latitude part is dropped, so a comma between latitude and
            // longitude does not spoil the parse.
            String lat = String.join(" ", Arrays.copyOfRange(parts, 0, i)).replaceAll(",$", "");
            String lon = String.join(" ", Arrays.copyOfRange(parts, i, parts.length));
            // At each split, degrees-minutes-seconds is tried before degrees-minutes.
            DegreeMinutesSeconds latDMS = CoordinateParser.parseNS_dmsPoint(lat);
            DegreeMinutesSeconds lonDMS = CoordinateParser.parseEW_dmsPoint(lon);
            if (latDMS != null && lonDMS != null) {
                return reading(ProjectionID.WGS84_DEGREE_MINUTES_SECONDS, new DBPoint(latDMS.getDoubleValue(), lonDMS.getDoubleValue()));
            }
            DegreeMinutes latDM = CoordinateParser.parseNS_dmPoint(lat);
            DegreeMinutes lonDM = CoordinateParser.parseEW_dmPoint(lon);
            if (latDM != null && lonDM != null) {
                return reading(ProjectionID.WGS84_DEGREE_MINUTES, new DBPoint(latDM.getDoubleValue(), lonDM.getDoubleValue()));
            }
        }
        return null;
    }

    /**
     * Only when both words have a digit, comma, digits form, as in "52,1 5,2", are commas turned
     * into dots; in "52.1, 5.2" the comma separates the numbers and is left alone.
     */
    private Reading readDecimal(String t) {
        // "52,1 5,2": decimal commas.
        Matcher m = DECIMAL.matcher(t.matches("\\S*\\d,\\d+\\S* \\S*\\d,\\d+\\S*") ? t.replace(',', '.') : t);
        // An N or S on both sides of the latitude, or an E or W on both sides of the longitude, is
        // rejected, for example "N 52.1N 5.2".
        if (!m.matches() || (m.group(1) != null && m.group(3) != null) || (m.group(4) != null && m.group(6) != null)) return null;
        double lat = Double.parseDouble(m.group(2));
        double lon = Double.parseDouble(m.group(5));
        // A minus sign and an S or W both apply, so "S -33.9 E 18.4" gives latitude +33.9.
        if ("S".equals(m.group(1)) || "S".equals(m.group(3))) lat = -lat;
        if ("W".equals(m.group(4)) || "W".equals(m.group(6))) lon = -lon;
        return reading(ProjectionID.WGS84, new DBPoint(lat, lon));
    }

    /** "RD 155000 463000" in any national grid, or a bare pair in the first preferred grid that holds it. */
    private Reading readGrid(String t, FList<ProjectionID> preferred) {
        // Grids named in the text come first, by either of their two short names followed by a
        // space; a name that matches but whose pair is invalid lets the search go on.
        for (ProjectionID grid : NATIONAL_GRIDS) {
            ProjectionDescription description = ProjectionSelector.getProjection(grid).getProjectionDescription();
            for (String name : new String[]{description.shortDescription, description.veryShortDescription}) {
                String prefix = name.toUpperCase(Locale.US) + " ";
                Reading reading = t.startsWith(prefix) ? readPair(t.substring(prefix.length()), grid) : null;
                if (reading != null) return reading;
            }
        }
        // Bare pairs then go through the preferred grids in order, and the first whose area holds
        // the point wins.
        for (ProjectionID grid : preferred) {
            Reading reading = readPair(t, grid);
            if (reading != null) return reading;
        }
        return null;
    }

    private Reading readPair(String t, ProjectionID grid) {
        Matcher m = PAIR.matcher(t.trim());
        if (!m.matches()) return null;
        ProjectionBase projection = ProjectionSelector.getProjection(grid);
        double first = Double.parseDouble(m.group(1));
        double second = Double.parseDouble(m.group(2));
        // The typed order follows the grid's display order: for NORTHING_EASTING grids the first
        // number typed goes into the second coordinate.
        DBPoint rd = projection.getDisplayCoordinateOrder() == CoordinateOrder.NORTHING_EASTING
                ? new DBPoint(second, first) : new DBPoint(first, second);
        return projection.isValidRD(rd) ? reading(grid, projection.toWGS84(rd)) : null;
    }
}

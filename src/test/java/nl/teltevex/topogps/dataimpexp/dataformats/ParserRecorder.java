/*
 * Writes a text to a file and runs a parser on it as the import does, with this object as all
 * three listeners. Every callback is appended in order to events, and routes and waypoints are
 * kept in their own lists. Tests can then compare both the objects and the order of folder, route,
 * waypoint and link callbacks.
 */
package nl.teltevex.topogps.dataimpexp.dataformats;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Runs a parser on a text as the import does and records what it reports, in order. */
public class ParserRecorder implements ParserListener, ParserFolderManagerListener, ParserArchiveManagerListener {
    /**
     * Routes in the order reported.
     */
    public final FList<Route> routes = new FList<>();
    /**
     * Every waypoint from every report, flattened into one list.
     */
    public final FList<Waypoint> waypoints = new FList<>();
    /** "push A", "pop", "route T", "waypoints N", "link path name". */
    public final FList<String> events = new FList<>();

    public ParserRecorder run(BaseParser parser, File file, String text, File baseFolder) throws Exception {
        // The file may sit in a folder that does not exist yet, so its parents are created before
        // writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // All listeners and paths are set before parse, so no callback can be missed.
        parser.setListener(this);
        parser.setFolderManagerListener(this);
        parser.setArchiveManagerListener(this);
        parser.setBaseImageFilePath(baseFolder);
        parser.setSourceFilePath(file);
        parser.parse(file);
        return this;
    }

    /**
     * Progress is ignored and leaves no event.
     */
    @Override public void parserDidUpdateProgress(double progress) { }

    @Override public void parserDidReadRoute(Route route) {
        routes.add(route);
        events.add("route " + route.getTitle());
    }

    /**
     * Only the count goes into events; the folder path is not recorded.
     */
    @Override public void parserDidReadWaypoints(FList<Waypoint> list, String folderPath) {
        waypoints.addAll(list);
        events.add("waypoints " + list.size());
    }

    @Override public void parserDidPushFolder(String folderName, String folderAttributeTitle) { events.add("push " + folderName); }

    @Override public void parserDidPopFolder() { events.add("pop"); }

    @Override public void parserDidFoundLinkToOtherFilesInArchive(String path, String proposedName) { events.add("link " + path + " " + proposedName); }
}

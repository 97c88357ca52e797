/*
 * Progress can arrive many times, each as a separate main-thread post; didReadRoutes is posted
 * last.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Told on the main thread how a TopoRoutePreviewImportTask goes: parse progress (0..1), then the
 * routes read (empty when the download or the parse failed).
 */
public interface TopoRoutePreviewImportListener {
    void didUpdateProgress(double progress);

    void didReadRoutes(FList<Route> routes);
}

package nl.teltevex.topogps.main.screenshotmaker;

import be.rdzl.topo.gps.R;

/** The scenes of the app's main functions, each with the title and text that present it (the tour's pages). */
public enum AppScreenshotType {
    MAP(R.string.tour_mapTitle, R.string.tour_mapText),
    ROUTES(R.string.tour_routesTitle, R.string.tour_routesText),
    RECORD(R.string.tour_recordTitle, R.string.tour_recordText),
    PLAN(R.string.tour_planTitle, R.string.tour_planText),
    IMPORT(R.string.tour_importTitle, R.string.tour_importText);

    public final int titleResourceID;
    public final int textResourceID;

    AppScreenshotType(int titleResourceID, int textResourceID) {
        this.titleResourceID = titleResourceID;
        this.textResourceID = textResourceID;
    }
}

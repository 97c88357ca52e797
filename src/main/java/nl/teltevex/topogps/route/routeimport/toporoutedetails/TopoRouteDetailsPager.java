/*
 * Tracks which route of a fixed list is shown, and saves the list and position so
 * TopoRouteDetailsActivityParameters.createFromBundle can rebuild them.
 */
package nl.teltevex.topogps.route.routeimport.toporoutedetails;

import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.route.routeimport.TopoRouteMetaData;

/**
 * The current position in a list of routes of the route server.
 */
public class TopoRouteDetailsPager {

    private final ArrayList<TopoRouteMetaData> routes;
    private int index;

    public TopoRouteDetailsPager(int initialIndex, ArrayList<TopoRouteMetaData> routes) {
        this.routes = routes;
        this.index = initialIndex;
    }

    public int getCount() {
        return routes.size();
    }

    /** The current route, or null when the index lies outside the list. */
    public TopoRouteMetaData getItem() {
        return index >= 0 && index < routes.size() ? routes.get(index) : null;
    }

    public boolean hasNext() {
        // With an empty list neither hasNext nor hasPrevious is true; on the last index hasNext is
        // false.
        return index < routes.size() - 1;
    }

    public boolean hasPrevious() {
        return index > 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // There is no range check: an out-of-range index makes getItem return null until a valid
        // index is set.
        this.index = index;
    }

    /** Read back by TopoRouteDetailsActivityParameters.createFromBundle. */
    public void saveState(Bundle outState) {
        outState.putInt(TopoRouteDetailsActivityParameters.KEY_INDEX, index);
        outState.putParcelableArrayList(TopoRouteDetailsActivityParameters.KEY_ROUTES, routes);
    }
}

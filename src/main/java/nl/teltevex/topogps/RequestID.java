/*
 * Named kinds of requests, from NONE to camera, permission and activity launches, one constant
 * each.
 */
package nl.teltevex.topogps;

public enum RequestID {
    NONE,
    CAMERA,
    POSITION_ACTIVITY,
    MAPSELECTOR_ACTIVITY,
    CACHE_ACTIVITY,
    LOCATION_PERMISSION,
    PHOTO_LIBRARY,
    ITEM_PURCHASER,
    WRITE_GALLERY_PERMISSION_REQUEST,
    WRITE_GALLERY_PERMISSION_INFO,
    RECORD_SERVICE_PERMISSION,
    ROUTE_POINT_POSITION_SEARCH
}

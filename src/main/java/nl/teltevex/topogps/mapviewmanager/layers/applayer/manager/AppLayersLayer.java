/*
 * Draws the app layers on each pass. It turns the drawing rect into WGS84 bounds, then asks the
 * database of every active layer with data for its line strings and junctions inside those bounds.
 * Each WGS84 point is converted to screen pixels through the map view's coordinate. Lines and
 * markers have separate zoom limits from AppLayerLayout, so markers can vanish while lines stay.
 * The constructor registers the layer with both the data manager and the map view, and remove
 * undoes both.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.NetworkLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.network.NetworkNode;
import nl.teltevex.topogps.mapviewmanager.layers.BaseDrawableLayer;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

/**
 * Draws the active app layers on a map view: the line strings of a layer up to AppLayerLayout's
 * maximum layer level and its labelled junction markers up to the maximum marker level (level 0
 * is the most detailed).
 */
public class AppLayersLayer extends BaseDrawableLayer {
    private final MapView mapView;
    private final AppLayerDataManager dataManager;
    /**
     * One instance, so removeListener finds the one that addListener got. Any change in data or
     * visibility triggers a redraw.
     */
    private final Runnable redraw = this::invalidate;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Adds itself to the map view. */
    public AppLayersLayer(MapView mapView, AppLayerDataManager dataManager) {
        // The tile width comes from the map's layer parameters, like the other settings, which all
        // come from the map view.
        super(mapView.getContext(), mapView.getDetailManager(), mapView.getPixelDensity(), mapView.getMap().getLayerParameters().tileWidth);
        this.mapView = mapView;
        this.dataManager = dataManager;
        linePaint.setStyle(Paint.Style.STROKE);
        // Widths and the text size scale with pixelDensity, so lines and markers keep their size
        // on screen across densities.
        linePaint.setStrokeWidth(3 * pixelDensity);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * pixelDensity);
        textPaint.setTextSize(11 * pixelDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        dataManager.addListener(redraw);
        mapView.addLayer(this);
    }

    /** Leaves the map view. */
    public void remove() {
        dataManager.removeListener(redraw);
        mapView.removeLayer(this);
    }

    /**
     * WGS84 to map xy, then to pixels relative to the layer's offsets at the current scale.
     */
    private DBPoint screenPoint(DBPoint wgs, double scale) {
        DBPoint xy = mapView.getCoordinate().xyFromWGS(wgs);
        return new DBPoint((xy.x - horizontalOffset) * scale, (xy.y - verticalOffset) * scale);
    }

    @Override
    protected void drawLayer(Canvas canvas, DBRect drawingRect, int zoomLevel, double scale, float layerRotationAngle) {
        // Computed once per draw and shared by every layer's queries.
        WGSBounds bounds = mapView.getCoordinate().wgsBoundsWithXYRect(drawingRect);
        for (AppLayerID id : AppLayerID.values()) {
            // A larger zoomLevel means less detail here. With a maximum of 3, for example, lines
            // are drawn at levels 0 to 3.
            if (!dataManager.isActive(id) || zoomLevel > AppLayerLayout.getMaxLayerLevel(id, mapView)) continue;
            AppLayerPlanner planner = dataManager.getPlanner(id);
            // Null while the layer has no downloaded data.
            if (planner == null) continue;
            linePaint.setColor(AppLayerLayout.getLineStringColor(id));
            for (NetworkLineString lineString : planner.getDatabase().getNetworkLineStringDAO().findLineStringsInBounds(bounds)) {
                Path path = new Path();
                for (DBPoint wgs : lineString.points) {
                    DBPoint p = screenPoint(wgs, scale);
                    if (path.isEmpty()) path.moveTo((float) p.x, (float) p.y);
                    else path.lineTo((float) p.x, (float) p.y);
                }
                canvas.drawPath(path, linePaint);
            }
            // A separate, lower-or-equal limit for markers. The continue skips only this layer's
            // markers, since its lines are already drawn.
            if (zoomLevel > AppLayerLayout.getMaxMarkerLevel(id, mapView)) continue;
            fillPaint.setColor(AppLayerLayout.getMarkerIconFillColor(id));
            strokePaint.setColor(AppLayerLayout.getMarkerIconStrokeColor(id));
            // The digits share the stroke colour of the icon outline.
            textPaint.setColor(AppLayerLayout.getMarkerIconStrokeColor(id));
            for (NetworkNode junction : planner.getDatabase().getNetworkNodeDAO().findJunctionsInBounds(bounds)) {
                DBPoint p = screenPoint(junction.wgs, scale);
                // The icon size comes from AppLayerLayout for this number, is scaled by
                // pixelDensity and is halved so the icon spans out from the centre.
                float halfWidth = AppLayerLayout.getIconWidth(id, junction.number) * pixelDensity / 2;
                float halfHeight = AppLayerLayout.getIconHeight(id, junction.number) * pixelDensity / 2;
                RectF icon = new RectF((float) p.x - halfWidth, (float) p.y - halfHeight, (float) p.x + halfWidth, (float) p.y + halfHeight);
                // Markers stay upright on a turned map.
                canvas.save();
                canvas.rotate(-layerRotationAngle, (float) p.x, (float) p.y);
                // A corner radius of half the height rounds the short ends fully, giving a pill
                // shape when the icon is at least as wide as it is high.
                canvas.drawRoundRect(icon, halfHeight, halfHeight, fillPaint);
                canvas.drawRoundRect(icon, halfHeight, halfHeight, strokePaint);
                // Placing the baseline textSize / 3 below the centre puts the digits near the
                // middle of the icon.
                canvas.drawText(junction.number, (float) p.x, (float) p.y + textPaint.getTextSize() / 3, textPaint);
                canvas.restore();
            }
        }
    }
}

/*
 * A list screen with a section of app layer rows and a section of grid rows. fillRows rebuilds
 * every row after each click and after each purchase change. Clicks are decoded from the row IDs.
 * The list of grid choices is fixed once in onCreate from the position and centre that start puts
 * into the intent. accessListener is added in onCreate and must be removed in onDestroy, or the
 * purchase handler keeps calling a closed screen.
 */
package nl.teltevex.topogps.mapviewmanager.layers.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.Objects;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerSelector;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDataManager;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.table.ButtonRowListener;
import nl.teltevex.topogps.table.SectionHeaderRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleSubTitleButtonRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The layers screen: switches the app layers the map access allows on and off and offers the
 * purchase of the others, and chooses the coordinate grid of the map: none or a grid of a
 * projection that covers the map centre or the position.
 */
public class LayerActivity extends TableRowActivity implements ButtonRowListener {
    /**
     * Intent extra keys. Each carries a WGS point as a two-element array of x and y.
     */
    private static final String POSITION_WGS = "positionWGS", CENTRE_WGS = "centreWGS";
    /**
     * Row ID bases: an app layer row has APP_LAYER_ROW_ID plus its ordinal, and a grid row has
     * GRID_ROW_ID plus its index in gridIDs. The third grid entry, for example, is 1002. The two
     * ranges stay apart while there are fewer than 900 app layers.
     */
    private static final long APP_LAYER_ROW_ID = 100, GRID_ROW_ID = 1000;

    private AppLayerDataManager dataManager;
    private MapView mapView;
    /**
     * Kept in a field so that removeListener gets the same instance that addListener got. A
     * completed purchase turns the layer's buy row into a check row.
     */
    private final Runnable accessListener = this::fillRows;
    /** The grids to choose from; null is no grid. */
    private final FList<GridID> gridIDs = new FList<>();

    public static void start(Activity activity, DBPoint positionWGS, DBPoint centreWGS) {
        Intent intent = new Intent(activity, LayerActivity.class);
        // A null point is left out of the intent and arrives as a null array.
        if (positionWGS != null) intent.putExtra(POSITION_WGS, new double[]{positionWGS.x, positionWGS.y});
        if (centreWGS != null) intent.putExtra(CENTRE_WGS, new double[]{centreWGS.x, centreWGS.y});
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.layers_title);
        dataManager = app.getAppLayerDataManager();
        mapView = app.getMapViewManager().getBaseLayerManager().getMapView();
        app.getPurchaseManager().getStoreDetailsManager().requestDetailsIfNecessary();
        app.getPurchaseManager().getPurchasedPurchaseHandler().addListener(accessListener);
        double[] position = getIntent().getDoubleArrayExtra(POSITION_WGS), centre = getIntent().getDoubleArrayExtra(CENTRE_WGS);
        // Index 0 is the no-grid choice. It is checked when the map view's grid ID is null.
        gridIDs.add(null);
        for (ProjectionID id : ProjectionID.values()) {
            ProjectionBase projection = ProjectionSelector.getProjection(id);
            // Projections without a description are skipped, because fillRows builds the grid
            // title from it. A projection is listed only when it contains the centre or the
            // position.
            if (projection.getProjectionDescription() == null || !(covers(projection, centre) || covers(projection, position))) continue;
            for (GridType type : GridType.values()) {
                // One entry per grid type the projection implements, in GridType order.
                if (projection.getGrid(type) != null) gridIDs.add(new GridID(id, type));
            }
        }
        fillRows();
    }

    @Override
    protected void onDestroy() {
        app.getPurchaseManager().getPurchasedPurchaseHandler().removeListener(accessListener);
        super.onDestroy();
    }

    private static boolean covers(ProjectionBase projection, double[] wgs) {
        // A missing extra means the projection does not count as covering that point.
        return wgs != null && projection.isValidWGS84(new DBPoint(wgs[0], wgs[1]));
    }

    private void fillRows() {
        // Everything is rebuilt from scratch, so check marks, prices and access always match the
        // current state.
        rows.clear();
        rows.add(new SectionHeaderRow(r.getString(R.string.layers_appLayers)));
        for (AppLayerID id : AppLayerID.values()) {
            String title = AppLayerSelector.getLayer(id).getTitle(r);
            if (app.getMapAccess().hasAccess(id)) {
                // The check mark comes from isActive, which also requires access.
                rows.add(new CheckRow(title, dataManager.isActive(id), APP_LAYER_ROW_ID + id.ordinal()));
            } else {
                String price = app.getPurchaseManager().getStoreDetailsManager().getPrice(PurchaseManager.productIDOfAppLayer(id));
                // A null price, as before the store details arrive, shows the unavailable text in
                // its place.
                rows.add(new TitleSubTitleButtonRow(title, price != null ? price : r.getString(R.string.mapBuy_priceUnavailable),
                        r.getString(R.string.mapBuy_buy), this, APP_LAYER_ROW_ID + id.ordinal()));
            }
        }
        rows.add(new SectionHeaderRow(r.getString(R.string.layers_grid)));
        for (int i = 0; i < gridIDs.size(); i++) {
            GridID gridID = gridIDs.get(i);
            // A grid title is the projection's long description followed by the grid type's name,
            // taken from the string array at the enum ordinal.
            String title = gridID == null ? r.getString(R.string.layers_noGrid)
                    : ProjectionSelector.getProjection(gridID.projectionID).getProjectionDescription().veryLongDescription(r)
                    + r.getStringArray(R.array.layers_gridTypes)[gridID.gridType.ordinal()];
            // Objects.equals also matches the null no-grid entry against a null map grid.
            rows.add(new CheckRow(title, Objects.equals(gridID, mapView.getGridLayerGridID()), GRID_ROW_ID + i));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The grid range is tested first, because its IDs lie above the app layer IDs.
        if (id >= GRID_ROW_ID) {
            // A null entry switches the grid off.
            mapView.setGridLayer(gridIDs.get((int) (id - GRID_ROW_ID)));
        } else if (id >= APP_LAYER_ROW_ID) {
            AppLayerID appLayerID = AppLayerID.values()[(int) (id - APP_LAYER_ROW_ID)];
            // A row without access is a buy row; clicking it does nothing, and the purchase goes
            // through its button.
            if (!app.getMapAccess().hasAccess(appLayerID)) return;
            dataManager.setActive(appLayerID, !dataManager.isActive(appLayerID));
        } else {
            // Any lower ID changes nothing and skips the rebuild.
            return;
        }
        // Rebuilt so the check marks show the new state.
        fillRows();
    }

    /** The buy button of an app layer without access starts its purchase. */
    @Override
    public void didPressButton(TableRow row) {
        // The row ID minus the base gives the AppLayerID ordinal. In this class only the buy rows
        // get this listener, so the ID always lies in the app layer range.
        app.getPurchaseManager().getPurchaseInitiator().initiatePurchaseOfAppLayer(AppLayerID.values()[(int) (row.getID() - APP_LAYER_ROW_ID)], this);
    }

    /** A title with a check mark. */
    private static class CheckRow extends TableRow {
        private final String title;
        private final boolean checked;

        CheckRow(String title, boolean checked, long id) {
            super(id);
            this.title = title;
            this.checked = checked;
        }

        @Override
        protected int getLayoutResourceID() {
            // Android's built-in layout, which holds a CheckedTextView with the ID text1.
            return android.R.layout.simple_list_item_checked;
        }

        @Override
        protected void bind() {
            CheckedTextView textView = view.findViewById(android.R.id.text1);
            textView.setText(title);
            textView.setChecked(checked);
        }
    }
}

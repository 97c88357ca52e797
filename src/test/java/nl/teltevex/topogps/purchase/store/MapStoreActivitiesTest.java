/*
 * Drives the map selector and map buy screens from a host activity. It checks their rows, what
 * their buttons and items open, and how a purchase reported by the BillingClient test store grants
 * access. Each screen is started through a static start method with the host; open then reads the
 * intent the host launched and builds that activity with it. texts flattens a list into
 * "title|subtitle" lines, so row order and state can be checked with string searches.
 * pressRowButton clicks the button of the row with a given title.
 */
package nl.teltevex.topogps.purchase.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.table.FragmentListActivity;
import nl.teltevex.topogps.table.TableRowActivity;

@RunWith(RobolectricTestRunner.class)
public class MapStoreActivitiesTest {

    private final TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
    /**
     * JUnit makes a new instance for each test, so each test gets its own host activity.
     */
    private final FragmentListActivity host = Robolectric.buildActivity(FragmentListActivity.class).setup().get();

    @After
    public void clearStore() {
        BillingClient.clearPurchasesForTest();
    }

    private <T extends TableRowActivity> T open(Class<T> type) {
        // Only the next started activity is taken, so each open must match one start call, in
        // order; the class check fails the test if another screen was launched.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row texts of the screen, "title|subtitle" per row. */
    private static String texts(TableRowActivity activity) {
        ListView list = activity.getListView();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.row_title);
            // Each getView call builds a fresh view, so the title and the subtitle come from
            // separate views. A row with no subtitle view gives an empty subtitle.
            TextView subtitle = list.getAdapter().getView(i, null, list).findViewById(R.id.row_subtitle);
            texts.append(title.getText()).append('|').append(subtitle == null ? "" : subtitle.getText()).append('\n');
        }
        return texts.toString();
    }

    /** Presses the row button of the list screen's row with the title. */
    public static void pressRowButton(TableRowActivity screen, String title) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView rowTitle = row.findViewById(R.id.row_title);
            // Rows without a title view are passed over.
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                row.findViewById(R.id.row_button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row has that title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void mapSelectorMarksAccessAndOpensOwnedMapsOrTheirOffers() {
        MapSelectorActivity.start(host, null, new DBPoint(46.8, 8.2)); // Switzerland
        MapSelectorActivity selector = open(MapSelectorActivity.class);
        String texts = texts(selector);
        // A row with an empty subtitle comes first. Switzerland, marked not owned, and France,
        // marked available, must both come before the "Other maps" section.
        assertTrue(texts, texts.startsWith("Maps at this location|\n"));
        assertTrue(texts, texts.indexOf("Switzerland|Not owned") < texts.indexOf("Other maps"));
        assertTrue(texts, texts.indexOf("France|Available") < texts.indexOf("Other maps"));

        // Item ids here are the map's ordinal plus one. Clicking a map without access opens its
        // buy screen, where the test store has no price to show.
        selector.onListItemClick(null, null, 0, MapID.CH_TOPO.ordinal() + 1);
        MapBuyActivity buy = Robolectric.buildActivity(MapBuyActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        assertTrue(texts(buy), texts(buy).contains("Switzerland|Price not available"));

        selector.onListItemClick(null, null, 0, MapID.FR_TOPO.ordinal() + 1);
        // Clicking a map with access closes the selector and switches the base layer to that map.
        assertTrue(selector.isFinishing());
        assertEquals(MapID.FR_TOPO, app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
    }

    @Test
    public void theWorldMapsPurchaseFlowEndsUnpaidAndAReportedPurchaseOpensIt() throws Exception {
        // An empty route list is passed.
        MapBuyActivity.startWithRouteLIDs(host, MapID.OSM, new nl.teltevex.topogps.tools.functional.FList<>());
        MapBuyActivity buy = open(MapBuyActivity.class);
        assertTrue(texts(buy), texts(buy).contains("OpenStreetMap|Price not available"));
        // Row 1's button starts the purchase. With nothing in the store the flow ends unpaid, so
        // there is no access and the buy screen stays open.
        buy.getListView().getAdapter().getView(1, null, buy.getListView()).findViewById(R.id.row_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getMapAccess().hasAccess(MapID.OSM));
        assertFalse(buy.isFinishing());

        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP,
                new Purchase("{\"productId\":\"osm\",\"purchaseToken\":\"t\"}", ""));
        // Once the store reports the "osm" purchase, retrieval grants it, finishes the open buy
        // screen and opens that map.
        app.getPurchaseManager().getPurchasesRetriever().retrieve();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(buy.isFinishing());
        assertEquals(MapID.OSM, app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
    }

    @Test
    public void regionOffersComeNearestFirstOrByName() {
        app.getMapViewManager().getBaseLayerManager().changeMap(MapID.DE_TOPO);
        // With the map centred on Munich and offers ordered by distance from the map view, Bavaria
        // comes first after the Germany row.
        app.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(new DBPoint(48.1, 11.6), false); // Munich
        MapBuyActivity.start(host, MapID.DE_TOPO, app.getMapViewManager());
        assertTrue(texts(open(MapBuyActivity.class)).startsWith("Germany|\nBavaria|"));
        MapBuyActivity.start(host, MapID.DE_TOPO, MapBuyActivity.MapBuyActivityOrder.BY_NAME);
        // Ordered by name, Bavaria comes next, with Lower Saxony directly after it; (?s) lets the
        // final .* match across the remaining lines.
        assertTrue(texts(open(MapBuyActivity.class)).matches("(?s)Germany\\|\nBavaria\\|[^\n]*\nLower Saxony\\|.*"));
    }

    @Test
    public void germanyIsBoughtByRegionFromItsOffersAndOpensThatRegionOnly() throws Exception {
        app.getPurchaseManager().getPurchasedPurchaseHandler().setParentActivity(host);
        MapSelectorActivity.start(host, null, new DBPoint(50.94, 6.96)); // Cologne
        MapSelectorActivity selector = open(MapSelectorActivity.class);
        // The Germany row button on the selector opens its region offers, nearest to Cologne
        // first.
        pressRowButton(selector, "Germany");
        MapBuyActivity buy = Robolectric.buildActivity(MapBuyActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        assertTrue(texts(buy), texts(buy).startsWith("Germany|\nNorth Rhine-Westphalia|"));
        pressRowButton(buy, "North Rhine-Westphalia");
        // The first press finds no purchase in the store, so access stays off.
        assertFalse(app.getMapAccess().hasAccess(MapID.DE_NW_TOPO));

        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP, new Purchase("{\"productId\":\"de_nw_topo\",\"purchaseToken\":\"t\"}", ""));
        // With the purchase now in the store, pressing again grants the region and shows the
        // completion dialog on the host, which is set as the parent activity.
        pressRowButton(buy, "North Rhine-Westphalia");
        assertTrue(app.getMapAccess().hasAccess(MapID.DE_NW_TOPO));
        DialogFragment message = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("purchaseCompleted");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("North Rhine-Westphalia is now available.", ((TextView) message.getDialog().findViewById(android.R.id.message)).getText().toString());

        BaseLayerManager baseLayerManager = app.getMapViewManager().getBaseLayerManager();
        baseLayerManager.changeMap(MapID.DE_TOPO);
        MapView view = baseLayerManager.getMapView();
        for (DBPoint city : new DBPoint[]{new DBPoint(50.94, 6.96), new DBPoint(48.14, 11.58)}) { // Cologne, Munich
            DBPoint xy = view.getCoordinate().xyFromWGS(city);
            // Pixel coordinates divided by 256 give level-0 tile indices. Only the Cologne tile,
            // inside the bought region, may be shown; the Munich tile may not.
            assertEquals(city.x == 50.94, baseLayerManager.mayShow((int) xy.x / 256, (int) xy.y / 256, 0));
        }
    }
}

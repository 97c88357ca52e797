/*
 * Hosts the main map screen and connects the app-wide managers from TopoGPSApp to it. onCreate
 * builds the root FixedLayout and MainScreen, sends location and compass updates to both the map
 * position manager and the screen, and restores saved map and screen state. onStart and onStop
 * mostly mirror each other: they attach and detach this activity from the location, purchase, map
 * view and record managers and save state. onDestroy drops the remaining references and deletes
 * temporary directories. Incoming intents are kept by onNewIntent and handled once in onResume.
 * Activity and permission results go to the camera manager first.
 */
package nl.teltevex.topogps;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.database.DefaultRouteCreator;
import nl.teltevex.topogps.database.DefaultWaypointCreator;
import nl.teltevex.topogps.database.image.RouteWaypointImagesCache;
import nl.teltevex.topogps.database.image.WaypointImagesCache;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceCore;
import nl.teltevex.topogps.dataimpexp.share.ShareFileManager;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.provider.GooglePlayServicesChecker;
import nl.teltevex.topogps.location.record.BackgroundBatteryDialogLoader;
import nl.teltevex.topogps.location.record.RecordManagerListener;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.main.MainPopupManager;
import nl.teltevex.topogps.main.StatusBarManager;
import nl.teltevex.topogps.main.screen.MainScreen;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.main.screen.addons.menu.Menu;
import nl.teltevex.topogps.mapviewmanager.MapViewState;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterer;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageSubmitter;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.MyLicenseChecker;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.misc.WebsiteIntentProcessor;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.tools.GeoUriIntentProcessor;
import nl.teltevex.topogps.tools.network.NetworkConnection;

public class MainActivity extends AppCompatActivity implements RecordManagerListener{

	//------------------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------------------

	// Authentication:
	private MyLicenseChecker licenseChecker;

	// Src for location data:
	private LocationServiceConnector locationServiceConnector;

	// Elements:

	private MainScreen mainScreen;

	/**
	 * Created in onCreate and asked to show popups on each onResume; onDestroy clears its parent
	 * activity.
	 */
	private MainPopupManager popupManager;

	/**
	 * Shared with processIntent for geo URIs and destroyed in onDestroy.
	 */
	private GeoUriIntentProcessor geoUriIntentProcessor;

	// Aux members:
	private StatusBarManager statusBarManager = new StatusBarManager();

	/**
	 * processIntent sets it before any handler runs and onNewIntent resets it, so a single intent
	 * is handled at most once across many resumes.
	 */
	private boolean didProcessIntent = false; //indication if the processIntent has been processed. This flag is used to prevent another attempt when the activity resumes ...
	private boolean isFirstStart = true;

	//------------------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		DisplayProperties displayProperties = new DisplayProperties(this);

		TopoGPSApp topoGPSApplication = TopoGPSApp.getInstance(this);

		// Each onCreate adds a global layout listener to the application-wide map view container.
		topoGPSApplication.getMapViewManager().getMapViewContainer().addOnGlobalLayoutListener();

		this.statusBarManager.setTransparentStatusBar(this);

		// Location service connector:

		this.locationServiceConnector = new LocationServiceConnector(this);
		// The compass flag is set before activate() so that it applies when the connector starts;
		// the compass is then used below to register the position manager.
		this.locationServiceConnector.setActivateCompass(true);
		this.locationServiceConnector.activate();

		// Register MapViewPositionManager to receive location:
		this.locationServiceConnector.addLocationListener(topoGPSApplication.getMapViewManager().getPositionManager(), false);

		// Register MapViewPositionManager to receive compass:
		this.locationServiceConnector.getCompass().addCompassListener(topoGPSApplication.getMapViewManager().getPositionManager());

		// Setup elements:
		FixedLayout rootView = new FixedLayout(this,true /* Don't fit the system image, we do offsets ourselves */);
		// The root view fills the whole window; the system bar offsets are applied separately
		// below.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// MainScreen receives the shared managers from TopoGPSApp plus a dashboard mode based on
		// the display's shape.
		this.mainScreen = new MainScreen(rootView,displayProperties.getPixelDensity(),
				getDashboardPanelModus(displayProperties),
				topoGPSApplication.getPreferences(),
				this.locationServiceConnector,
				topoGPSApplication.getMapViewManager(),
				topoGPSApplication.getPurchaseManager(),
				topoGPSApplication.getRecordManager(),
				topoGPSApplication.getCameraManager(),
				topoGPSApplication.getNodeNetworkTrackCache(),
				DisplayCoordinates.getInstance());

		// Holds a reference to this activity; onDestroy sets it back to null.
		this.mainScreen.setParentActivity(this);

		// Restores the screen state that onStop saves to preferences.
		this.mainScreen.setState(topoGPSApplication.getPreferences().getMainScreenState());

		// Register MainScreen to receive location:
		this.locationServiceConnector.addLocationListener(this.mainScreen, false);

		// Set offsets based on system bars:
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// From Android Q on, the layout extends under the navigation bar, and the window
			// insets listener passes the real bar sizes to MainScreen each time the insets change.
			// On older versions only the status bar height is used as a top offset, and left,
			// right and bottom stay at 0.
			this.getWindow().setNavigationBarColor(0xbf323232); //Color value with transparancy

			rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
				this.mainScreen.setOffsets(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetBottom());
				// Returns the insets with the stable parts consumed, since MainScreen has already
				// applied them as offsets.
				return windowInsets.consumeStableInsets();
			});
		}else{
			this.mainScreen.setOffsets(0,0, this.statusBarManager.getTopOffset(),0);
		}

		// The view is attached only after the offset handling is set up, so the first insets pass
		// reaches the listener.
		setContentView(rootView);

		// Update progress bar in case of import is ongoing:
		DataImportManager.getInstance().setProgressBarManager(this.mainScreen.getProgressBarManager());
		// DataImportManager is a singleton shared with imports that may already be running, so
		// each new activity hands it fresh references; onDestroy clears the progress bar and
		// fragment manager.
		DataImportManager.getInstance().setMapViewManager(topoGPSApplication.getMapViewManager());
		DataImportManager.getInstance().setFragmentManager(getSupportFragmentManager());

		// Licensing of app:

		this.licenseChecker = new MyLicenseChecker(this, NetworkConnection.getInstance(this));
		// Set up once per activity; onDestroy calls destroy on it.
		this.licenseChecker.setup();

		// Uses the application start-up time and map access to decide which popups to show; the
		// decision is made in onResume.
		this.popupManager = new MainPopupManager(topoGPSApplication.getPreferences(),
				NetworkConnection.getInstance(this),topoGPSApplication.getStartUpTimeInMS(),topoGPSApplication.getMapAccess());

		this.popupManager.setParentActivity(this);

		// MapView:

		MapViewState.MapCenterPreference mapCenterPreference;
		// A non-null bundle means the activity is being recreated, so the map stays where it was.
		// A fresh start tries to centre on the last known position instead.
		if(savedInstanceState != null){
			mapCenterPreference = MapViewState.MapCenterPreference.LAST_KNOWN_MAP_CENTER;
		}else{
			mapCenterPreference = MapViewState.MapCenterPreference.LAST_KNOWN_POSITION;   // First time we should try to find the current position, not the last known center

		}

		// Applies the saved map view state together with the centring preference chosen above.
		topoGPSApplication.getMapViewManager().setState(topoGPSApplication.getPreferences().getMapViewState(), mapCenterPreference);

		this.geoUriIntentProcessor = new GeoUriIntentProcessor(topoGPSApplication.getMapViewManager(), this);
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Paired with deactivate() in onStop, so location updates run only while the activity is
		// visible.
		if(this.locationServiceConnector != null)this.locationServiceConnector.activate();

		TopoGPSApp topoGPSApplication = TopoGPSApp.getInstance(this);

		// Lets purchase handling show UI on this activity; onStop sets it back to null.
		topoGPSApplication.getPurchaseManager().getPurchasedPurchaseHandler().setParentActivity(this);

		// Paired with clear() on the map view in onStop.
		topoGPSApplication.getMapViewManager().getBaseLayerManager().getMapView().resume();

  		// Inform the RecordManager about start of application

		topoGPSApplication.getRecordManager().addListener(this);
		// Registering as a listener routes didDetectBackgroundRecordingProblem here; onStop
		// removes the listener and reports the app as inactive.
		topoGPSApplication.getRecordManager().applicationDidBecomeActive();

		new GooglePlayServicesChecker(this).checkAvailablity();

		// Check if current cache directory is available,
		// because it's possible that is has been removed.
		if(!topoGPSApplication.getCacheDirectoriesManager().getCacheDirectories().checkIfCurrentCacheDirectoryIsWriteable()){
			// The chosen cache directory can disappear, for example removable storage. In that
			// case the app falls back to internal storage, saves that choice in preferences, and
			// gives the new directories to the base layer manager so tiles are written there.
			TL.v(this,"Current cache directory not writable... - Changing to internal storage.");
			// Current cache directory not writable... - Change to internal
			topoGPSApplication.getCacheDirectoriesManager().getCacheDirectories().setBaseCacheDirectoryInternal();
			topoGPSApplication.getPreferences().setCacheStorageType(CacheDirectories.STORAGE_INTERNAL);
			topoGPSApplication.getMapViewManager().getBaseLayerManager().setCacheDirectories(topoGPSApplication.getCacheDirectoriesManager().getCacheDirectories());
		}

		// Screen lock setting is required when activity becomes visible:
		if(topoGPSApplication.getPreferences().shouldAutoLockDisplay()){
			// Auto-lock clears the keep-screen-on flag; otherwise the flag keeps the display awake
			// while this activity is visible.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Both creators check preferences themselves, so calling them on every start is expected.
		DefaultRouteCreator.createDefaultRoutesIfNecessary(topoGPSApplication.getPreferences(), this);
		DefaultWaypointCreator.createDefaultWaypointsIfNecessary(topoGPSApplication.getPreferences(), this);

		setRequestedOrientation(topoGPSApplication.getPreferences().getDisplayOrientation());

		// Check and download layer data if necessary
		topoGPSApplication.getAppLayerDataManager().fetchUpdateInformationAndDownloadNecessaryUpdates();

		// Also called from onStop, so pending UK tile usage gets a submission attempt on both
		// transitions.
		registerUKUsageIfNecessary();

		topoGPSApplication.loadInitialWaypointsAndRoutesIfNecessary(this);

		// Update orientation of compassView on main activity
		updateCompassInterfaceOrientation();

		// Only the CH_TOPO flavour shows the introduction, and only until a map is bought. Here
		// App returns BE_TOPO, so the condition is false.
		if (App.getDefaultMapID() == MapID.CH_TOPO && !topoGPSApplication.getMapAccess().hasPurchasedAMap()) {
			IntroductionActivity.startFromActivity(this);
		}
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Inform MainScreen that it will appear again:
		if(this.mainScreen != null)this.mainScreen.screenWillAppear();

		// Without this flag, every resume would run the same intent again, for example
		// re-importing a file.
		if (!didProcessIntent) processIntent(getIntent());

  		// Checks whether purchases already made were made recently.
  		TopoGPSApp.getInstance(this).getPurchaseManager().getPurchasesRetriever().retrieve(); // check if purchased purchases are recently purchased

		TopoGPSApp.getInstance(this).getPurchaseManager().getStoreDetailsManager().requestDetailsIfNecessary();

		// Runs after intent handling and purchase retrieval in each resume.
		if (this.popupManager != null) this.popupManager.showPopupsIfNecessary();
	}

	private void updateCompassInterfaceOrientation(){
		if(this.locationServiceConnector != null){
			// Uses this activity to read the current interface orientation.
			this.locationServiceConnector.getCompass().updateInterfaceOrientation(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Stops location updates while the activity is not visible.
		if(this.locationServiceConnector != null)this.locationServiceConnector.deactivate();

		TopoGPSApp topoGPSApplication = TopoGPSApp.getInstance(this);

		topoGPSApplication.saveMapState();

		Cache baseLayerCache = topoGPSApplication.getMapViewManager().getBaseLayerManager().getBaseLayerCache();

		if(baseLayerCache != null){
			// Writes pending tile updates; the cache can be null, and then nothing is flushed.
			baseLayerCache.flushToBeUpdatedTiles();
		}

		// Save the state of the main screen
		if	(this.mainScreen != null) topoGPSApplication.getPreferences().save(this.mainScreen.getState());

		// Drops the activity reference that onStart gave to the purchase handler, so it does not
		// show UI on a stopped activity.
		topoGPSApplication.getPurchaseManager().getPurchasedPurchaseHandler().setParentActivity(null);

		topoGPSApplication.getMapViewManager().getBaseLayerManager().getMapView().clear();

		topoGPSApplication.getRecordManager().removeListener(this);

		// Inform the RecordManager about stop of application (not visible anymore)
		topoGPSApplication.getRecordManager().applicationDidBecomeInActive();

		registerUKUsageIfNecessary();

		// Called last, after state has been saved and listeners removed.
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Use this function to clean up unneeded resources.

		DataImportManager.getInstance().setProgressBarManager(null);

		// Clears the activity-bound references given to the import singleton in onCreate, so
		// running imports do not touch a destroyed screen.
		DataImportManager.getInstance().setFragmentManager(null);

		// Saves the map state again, in addition to the save in onStop.
		TopoGPSApp.getInstance(this).saveMapState();

		// Make sure references to the activity are removed:

		if (this.popupManager != null) this.popupManager.setParentActivity(null);

		// Detaches and destroys the screen, then removes it from location updates; the connector
		// is checked separately because either object can be null.
		if (this.mainScreen != null) {
			this.mainScreen.setParentActivity(null);
			this.mainScreen.destroy();
			if (this.locationServiceConnector != null) {
				this.locationServiceConnector.removeLocationListener(this.mainScreen);
			}
		}

		if (this.licenseChecker != null) this.licenseChecker.destroy();

		if (this.geoUriIntentProcessor != null) this.geoUriIntentProcessor.destroy();

		// Clean up possible share directories:
		ShareFileManager.cleanShareDirectory(this);
		// Removes temporary files left by sharing and image handling during this activity's life.
		RouteWaypointImagesCache.cleanTempDirectory(this);
		WaypointImagesCache.cleanTempDirectory(this);

		// Closes the billing connection once the main activity is gone.
		TopoGPSApp.getInstance(this).getPurchaseManager().getBillingClientManager().endServiceConnection();

		// Removes the base temporary directory used by the import service.
		DataImportServiceCore.cleanBaseTemporaryDirectory(this);

		super.onDestroy();
	}

	/**
	 * Landscape always gets LONG. In portrait, LONG is used only when the width is over 600
	 * points: a 411-point-wide phone gets TALL and an 800-point-wide tablet gets LONG.
	 */
	private DashboardPanel.Modus getDashboardPanelModus(DisplayProperties displayProperties) {
		if (displayProperties.getDisplayWidth() > displayProperties.getDisplayHeight()){
			return DashboardPanel.Modus.LONG;
		}else{
			if(displayProperties.getDisplayWidthInPoints() > 600){
				return DashboardPanel.Modus.LONG;
			}else{
				return DashboardPanel.Modus.TALL;
			}
		}
	}

	/**
	 * Only the menu key is handled here: it toggles the menu between OPEN and CLOSED and leaves
	 * any other state unchanged. It returns true even when mainScreen is null, so the key is
	 * always consumed; all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent){
		// override this method instead of onKeyDown

		if(keyCode == KeyEvent.KEYCODE_MENU){

			// Only open/close menu:
			if(this.mainScreen != null){
				Menu menu = this.mainScreen.getElements().getMenu();
				switch(menu.getState()){
					case OPEN:
						menu.close(true);
						break;
					case CLOSED:
						menu.open(true);
						break;
					default:
						break;
				}
			}

			return true;
		}

		return super.onKeyUp(keyCode, keyEvent);
	}


	//------------------------------------------------------------------------------------
	// Processing external intents
	//------------------------------------------------------------------------------------

	// Intents from external sources (website links, geo URIs, files to import) are received
	// through onNewIntent and processed when the activity resumes.

	@Override
	public void onNewIntent(Intent intent) {
		// With FLAG_ACTIVITY_SINGLE_TOP an existing instance receives new intents here instead of
		// being recreated.
		super.onNewIntent(intent);
		this.didProcessIntent = false; //set didProcessIntent to false so processIntent will do its work
		// The intent is stored first and then read through getIntent() in onResume.
		setIntent(intent); //important to set the intent, because getIntent() will be used to obtain it
	}

	/**
	 * Handlers are tried in a fixed order: website links, then geo URIs, then data import. Each
	 * returns true when it has handled the intent, which stops the chain; an intent none of them
	 * accepts is simply ignored. Null intents are skipped without changing the flag.
	 */
	private void processIntent(Intent intent){
		if(intent == null) return;

		TopoGPSApp topoGPSApplication = TopoGPSApp.getInstance(this);

		// The flag is set before any handler runs, so an intent that fails is not tried again on
		// the next resume.
		this.didProcessIntent = true; //set true, because the intent should be processed in this round
		TL.v(this,"PROCESS INTENT" + intent.toString());

		if (WebsiteIntentProcessor.canHandleIntent(intent)){
			if(new WebsiteIntentProcessor(topoGPSApplication.getMapViewManager()).processIntent(intent,this)){
				return; // Intent has processed correctly
			}
		}

		if (GeoUriIntentProcessor.canHandleIntent(intent)) {
			if (this.geoUriIntentProcessor != null && this.geoUriIntentProcessor.processIntent(intent, this)) {
				return;// Intent has processed correctly
			}
		}

		// Other intents, for instance the import of external files:
		if(DataImportManager.getInstance().procesIntent(intent)){
			return; // Intent has processed correctly
		}
	}


	//------------------------------------------------------------------------------------
	// Processing results from external activities that are launched from other activities:
	//------------------------------------------------------------------------------------

	@Override
	protected  void onActivityResult(int requestType, int resultCode, Intent data){
		super.onActivityResult(requestType, resultCode, data);

		// The camera manager is asked first; if it returns true the result is done, otherwise the
		// route plan view gets it along with the location connector.
		if(TopoGPSApp.getInstance(this).getCameraManager().onActivityResult(this, requestType, resultCode, data))return;

		if (this.mainScreen != null) {
			if (this.mainScreen.getElements().getRoutePlanView().onActivityResult(requestType, resultCode, data, this.locationServiceConnector)) return;
		}
	}

	//------------------------------------------------------------------------------------
	// Permissions:
	//------------------------------------------------------------------------------------

	@Override
	public void onRequestPermissionsResult(int requestType, @NonNull String permissions[], @NonNull int[] grantResults) {
		// The same order as for activity results applies: the camera manager first, then the
		// location permissions manager when the screen and connector exist.
		super.onRequestPermissionsResult(requestType, permissions, grantResults);
		TL.v(this,"MAIN ACTIVITY ON PERMISSIONS RESULT");
		if(TopoGPSApp.getInstance(this).getCameraManager().onRequestPermissionsResult(this, requestType, permissions, grantResults))return;

		if (this.mainScreen != null && this.locationServiceConnector != null) {
			this.mainScreen.getLocationPermissionsManager().onRequestPermissionsResult(this,
						this.locationServiceConnector,
						requestType,
						permissions,
						grantResults);
		}
	}

	//------------------------------------------------------------------------------------
	// Static methods
	//------------------------------------------------------------------------------------

	public static void startFromSourceActivity(Activity sourceActivity){
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, finishing the
		// activities above it, and delivers the intent to onNewIntent instead of creating a second
		// instance.
		Intent intent = new Intent(sourceActivity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		sourceActivity.startActivity(intent);
	}

	//------------------------------------------------------------------------------------
	// Record manager listener
	//------------------------------------------------------------------------------------

	@Override
	public void didDetectBackgroundRecordingProblem(){
		// Shows the battery dialog right away, then records in preferences that the dialog may be
		// shown.
		new BackgroundBatteryDialogLoader(this).showDialog(this,null,false);
		TopoGPSApp.getInstance(this).getPreferences().setCanShowBackgroundRecordingBatteryDialog(true);
	}

	//------------------------------------------------------------------------------------
	// Manage UK map usage:
	//------------------------------------------------------------------------------------
	private void registerUKUsageIfNecessary(){
		MapID mapID = MapID.UK_TOPO;

		TopoGPSApp topoGPSApplication = TopoGPSApp.getInstance(this);

		// Does nothing unless the current base layer is the UK map.
		if(topoGPSApplication.getMapViewManager().getBaseLayerManager().getBaseLayerMapID() != mapID) return;

		MapUsageRegisterer mapUsageRegisterer = topoGPSApplication.getMapUsageRegisterers().getMapUsageRegisterer(mapID);
		if(mapUsageRegisterer == null) return;

		// The registerer saves its tables first. Only more than 10 switched-on tiles lead to a
		// submission: 10 tiles return without any network call, 11 go ahead.
		mapUsageRegisterer.saveIfNecessary();

        // If new table is larger then minimum tiles, then try to register tiles.
        if(mapUsageRegisterer.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles() > 10){

            // Join this table with the download table
            BoughtTable addedTable = new BoughtTable(mapID,mapUsageRegisterer.getToBeRegisteredDownloadTable().getBaseLevel());
            addedTable.joinTable(mapUsageRegisterer.getToBeRegisteredDownloadTable());

            // A UK subscription purchase is needed; without one the pending tiles stay in the
            // table and are tried again on the next onStart or onStop.
            Purchase subscriptionPurchase = topoGPSApplication.getPurchaseManager().getPurchasesRetriever().getSubscriptionPurchaseInfo(mapID);
            if(subscriptionPurchase == null){
                return;
            }

            MapUsageSubmitter mapUsageSubmitter = new MapUsageSubmitter();
            // Submits the tiles waiting to be registered together with the downloaded table and
            // the subscription purchase; the callback receives a boolean result.
            mapUsageSubmitter.submit(this,
                            mapUsageRegisterer.getToBeRegisteredDownloadTable(),
                            mapUsageRegisterer.getDownloadedTable(),
                            subscriptionPurchase,
                            (result) ->{
                                TL.v(this, "Registration result: " + result);
                                // Only a successful result empties the pending table and saves it;
                                // a failure keeps the tiles so a later call submits them again.
                                if(result){
                                    mapUsageRegisterer.getToBeRegisteredDownloadTable().resetTable();
                                    mapUsageRegisterer.save();
                                }
                            });
        }
    }

	//------------------------------------------------------------------------------------
	// Miscellaneous:
	//------------------------------------------------------------------------------------

	private void checkForAppUpdate(){
    }

}

/*
 * Builds a Robolectric application by hand from the manifest and resource paths in a properties
 * file, then points the app at a LocalServer serving a temporary copy of sample data. run() is the
 * only entry point. It sets up the application, starts MainActivity and calls settle(). It follows
 * at most one screen that the main screen opened, describes and renders whatever is shown, then
 * tears down in reverse order. settle() and runStartedServices() share the server field and the
 * main looper, and settle() treats a steady count of server requests as the sign that the screen
 * has finished loading.
 */
package be.rdzl.topo.gps.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import localserver.LocalServer;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportService;
import nl.teltevex.topogps.location.service.LocationTestSupport;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.main.screen.addons.menu.Menu;
import nl.teltevex.topogps.mapaddons.MapLabel;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.waypoint.Waypoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.config.Configurer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.inject.Injector;

/**
 * Runs inside the Robolectric sandbox (loaded by its class loader): starts the local server that
 * plays the app's servers, then MainActivity (with the VIEW intent of args[1], if given: a file to
 * import, a geo: URI or a link to the app's website), lets the main looper run until the screen
 * settles, prints what the screen shows and writes a PNG of it to args[0].
 */
public final class AppSession implements Runnable {
  /**
   * settle() returns once the server's request count has stayed unchanged for SETTLE_MS. MAX_MS
   * caps a single settle at two minutes, even while requests keep arriving.
   */
  private static final long SETTLE_MS = 1500, MAX_MS = 120000;
  private final AndroidSandbox sandbox;
  private final String[] args;
  /**
   * Assigned in run() before the first settle(), which reads its request log, so settle() must not
   * run before the server has started.
   */
  private LocalServer server;

  public AppSession(AndroidSandbox sandbox, String[] args) {
    this.sandbox = sandbox;
    this.args = args;
  }

  @Override
  public void run() {
    try {
      Properties test = new Properties();
      // If the resource is absent, getResourceAsStream returns null, so load fails and the catch
      // at the end rethrows the error.
      try (InputStream in = getClass().getClassLoader()
          .getResourceAsStream("com/android/tools/test_config.properties")) {
        test.load(in);
      }
      AndroidManifest manifest = new AndroidManifest(
          Path.of(test.getProperty("android_merged_manifest")), null, null, List.of(),
          test.getProperty("android_custom_package"), Path.of(test.getProperty("android_resource_apk")));

      // every Robolectric setting at its default (as for a test), except native graphics
      Map<Class<?>, Object> settings = new HashMap<>();
      // The injector is bound to the system properties and yields every Configurer it can find.
      // putIfAbsent keeps the first default when two configurers serve the same config class.
      Injector injector = new Injector.Builder().bind(Properties.class, System.getProperties()).build();
      for (Configurer<?> c : injector.getInstance(Configurer[].class)) {
        settings.putIfAbsent(c.getConfigClass(), c.defaultConfig());
      }
      // Native graphics mode is set so that drawing the decor view into the bitmap below produces
      // rendered pixels.
      settings.put(GraphicsMode.Mode.class, GraphicsMode.Mode.NATIVE);
      // Rebuilds the default Config with the screen qualifiers from the "qualifiers" system
      // property, defaulting to a 360 by 640 dp xhdpi screen.
      settings.put(Config.class, new Config.Builder((Config) settings.get(Config.class))
          .setQualifiers(System.getProperty("qualifiers", "w360dp-h640dp-xhdpi")).build());
      // This must come before anything that uses the application: it creates the Application that
      // RuntimeEnvironment.getApplication() returns further down.
      sandbox.getTestEnvironment().setUpApplicationState("RobolectricMain", new Settings(settings), manifest);

      // The app's servers: the local server on a free loopback port, on a copy of its sample data.
      Path data = Files.createTempDirectory("app-server");
      // A relative path is resolved against the working directory, unless the server.data property
      // names another path.
      Path sample = Path.of(System.getProperty("server.data", "stubs/server/data"));
      // Files.walk lists the root first and each directory before its contents, so directories
      // exist before their files are copied. The root relativizes to an empty path and resolves to
      // data itself. REPLACE_EXISTING lets that first copy land on the already-created empty temp
      // directory. For example, stubs/server/data/layerdata/x.json becomes data/layerdata/x.json.
      try (Stream<Path> files = Files.walk(sample)) {
        for (Path p : (Iterable<Path>) files::iterator) {
          Files.copy(p, data.resolve(sample.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
      }
      // The server uses the copy, so a run leaves the sample files untouched. The base URL is
      // switched to the server before any activity starts.
      server = LocalServer.start(data.toFile());
      AppServer.setBaseURL(server.getBaseURL());
      System.out.println("App server: " + server.getBaseURL());

      // Robolectric creates no bound service itself: the location service is created here.
      LocationTestSupport.startService(false);
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
      String open = args.length > 1 ? args[1].trim() : "";
      if (!open.isEmpty()) {
        // The string is treated as a URI when it begins with a scheme, such as geo:50,4, and no
        // file of that name exists. Anything else, such as walk.gpx, becomes a file: URI of its
        // absolute path. A Windows path like C:\walk.gpx matches the scheme pattern but is still
        // read as a file, because the file exists.
        Uri uri = open.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") && !new File(open).exists()
            ? Uri.parse(open) : Uri.fromFile(new File(open).getAbsoluteFile());
        intent.setAction(Intent.ACTION_VIEW).setData(uri);
        System.out.println("Intent: VIEW " + uri);
      }
      // setup() takes the activity through create, start and resume and makes it visible before
      // the looper runs.
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
      settle();
      Activity shown = controller.get();
      // Only the first activity the main screen started is followed. Screens that this one opens
      // in turn are not launched.
      ActivityController<? extends Activity> next = startNextActivity(shown);
      if (next != null) {
        settle();
        shown = next.get();
      }
      describe(shown);
      View decor = shown.getWindow().getDecorView();
      // The bitmap takes the decor view's laid-out size, which follows from the qualifiers chosen
      // above.
      Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bitmap));
      // Without arguments the PNG goes to target/app-main.png, and with no second argument no
      // intent data is set.
      File png = new File(args.length > 0 ? args[0] : "target/app-main.png");
      try (OutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: " + png.getAbsolutePath());
      // The opened screen is destroyed before the main one, reversing the start order. The server
      // stops only after both, then the application state is torn down.
      if (next != null) next.pause().stop().destroy();
      controller.pause().stop().destroy();
      server.stop();
      sandbox.getTestEnvironment().tearDownApplication();
    } catch (Exception e) {
      // run() cannot throw checked exceptions, so every failure is rethrown unchecked with the
      // original as its cause.
      throw new RuntimeException(e);
    }
  }

  /** Runs the main looper (and any import the app started) until no tile was asked for a while. */
  private void settle() throws Exception {
    long start = System.currentTimeMillis(), quietSince = start;
    // -1 never equals a real count, so the first pass always records the count and restarts the
    // quiet timer.
    int requests = -1;
    while (System.currentTimeMillis() - start < MAX_MS) {
      // Each pass advances the main looper's clock by 100 ms, runs any import the app started,
      // then sleeps 100 ms of real time so the server's threads can answer.
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      runStartedServices();
      Thread.sleep(100);
      int now = server.getRequestedPaths().size();
      // Any new request restarts the quiet period. At roughly 200 ms per pass, about eight passes
      // with an unchanged count exceed SETTLE_MS of 1500 and end the wait. If MAX_MS runs out
      // first, the method returns with no error.
      if (now != requests) {
        requests = now;
        quietSince = System.currentTimeMillis();
      } else if (System.currentTimeMillis() - quietSince > SETTLE_MS) {
        return;
      }
    }
  }

  /** Robolectric starts no service by itself: an import the app started runs here. */
  private static void runStartedServices() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Drains the queue of started-service intents. Each intent is taken off once, so services
    // other than the import are dropped, not run.
    for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
      if (!DataImportService.class.getName().equals(started.getComponent().getClassName())) continue;
      // The import service is created and given one start command, with flags 0 and start id 1.
      ServiceController<DataImportService> service = Robolectric.buildService(DataImportService.class, started).create().startCommand(0, 1);
      // Waits up to 3000 × 20 ms, about 60 seconds, for the service to stop itself, then destroys
      // it either way.
      for (int i = 0; i < 3000 && !Shadows.shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(20);
      service.destroy();
      // Runs the work the import posted back to the main thread, so its results are on screen
      // before the next pass.
      Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The screen the main screen opened (a route link opens the route's details), started as Android would. */
  @SuppressWarnings("unchecked")
  private static ActivityController<? extends Activity> startNextActivity(Activity activity) throws Exception {
    // Takes the next queued started intent. An empty queue, or an intent without an explicit
    // component, means no further screen.
    Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
    if (started == null || started.getComponent() == null) return null;
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
    System.out.println("The main screen opened " + type.getSimpleName());
    // The started intent is reused unchanged, so the new screen receives the extras and data the
    // main screen put in it.
    return Robolectric.buildActivity(type, started).setup();
  }

  private static void describe(Activity activity) {
    System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.getTitle() != null ? " '" + activity.getTitle() + "'" : ""));
    View decor = activity.getWindow().getDecorView();
    if (activity instanceof MainActivity) {
      // Map, route, waypoint, panel and menu details are read only when the main screen is the one
      // shown.
      MapViewManager map = TopoGPSApp.getInstance(activity).getMapViewManager();
      MapView mapView = map.getBaseLayerManager().getMapView();
      System.out.println("Map: " + map.getBaseLayerManager().getBaseLayerMapID() + " (" + mapView.getMap().getTitle(activity.getResources())
          + "), centre " + DisplayCoordinates.formatDecimal(mapView.getWGSCenter()) + ", tile level " + mapView.getZoomLevel()
          + ", " + mapView.getWidth() + " x " + mapView.getHeight() + " px");
      System.out.println("Routes on the map: " + map.getRouteManager().getRoutes().map(Route::getTitle));
      System.out.println("Waypoints on the map: " + map.getWaypointManager().getWaypoints().map(Waypoint::getTitle));
      DashboardPanelManager panels = find(decor, DashboardPanelManager.class);
      // panelNames is indexed by getPanelIndex(), so its order must match the panel manager's
      // indices; index 2 is the recording panel, as MainActivityTest also relies on.
      String[] panelNames = {"position", "route distance to go", "recording"};
      System.out.println("Dashboard panel: " + panelNames[panels.getPanelIndex()] + ": " + panels.getPanel().getValue());
      System.out.println("Menu: " + find(decor, Menu.class).getState());
      printLabels(decor);
    }
    // Dialogs that were shown but have since closed are skipped. A dialog without a standard
    // message view is named by its class.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (!dialog.isShowing()) continue;
      TextView message = dialog.findViewById(android.R.id.message);
      System.out.println("Dialog: " + (message != null ? message.getText() : dialog.getClass().getSimpleName()));
    }
  }

  private static void printLabels(View view) {
    // Only the label's own visibility is checked, so a visible label inside a hidden parent is
    // still printed.
    if (view instanceof MapLabel && view.getVisibility() == View.VISIBLE) System.out.println("Label: " + ((MapLabel) view).getText());
    if (view instanceof ViewGroup) {
      // Walks the tree depth-first, so labels print in view-tree order.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printLabels(((ViewGroup) view).getChildAt(i));
    }
  }

  /**
   * Depth-first and pre-order, returning the first match, or null when none exists. describe()
   * calls methods on the result directly, so a missing view ends the run with a
   * NullPointerException.
   */
  private static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Presents the settings map through Robolectric's Configuration interface. The map is held, not
   * copied, and get returns null for a config class the map lacks.
   */
  private static final class Settings implements ConfigurationStrategy.Configuration {
    private final Map<Class<?>, Object> map;

    Settings(Map<Class<?>, Object> map) {
      this.map = map;
    }

    @Override
    public <T> T get(Class<T> type) {
      return type.cast(map.get(type));
    }

    @Override
    public Collection<Class<?>> keySet() {
      return map.keySet();
    }

    @Override
    public Map<Class<?>, Object> map() {
      return map;
    }
  }
}

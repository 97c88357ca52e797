/*
 * Shows a profile plot of a route's tracks (altitude, elevation or speed against distance) with a
 * table of summary values below it. onCreate reads the profile type from the intent, sets the bar
 * title and hooks a TableAdapter to the list view; subclasses then pass tracks to updateData.
 * updateData builds the plot data and the summary on one background thread and posts both to the
 * handler. There, updateScreen fills the plot and chooses the table rows by the summary's runtime
 * type. onDestroy shuts the executor down.
 */
package nl.teltevex.topogps.route.profile;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import be.rdzl.topo.gps.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.MetricFormatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.plot.Plot;
import nl.teltevex.topogps.plot.PlotData;
import nl.teltevex.topogps.plot.PlotDataFactory;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.route.track.height.RouteHeightSummary;
import nl.teltevex.topogps.route.track.height.RouteTracksHeightSummaryComputer;
import nl.teltevex.topogps.route.track.speed.RouteSpeedSummary;
import nl.teltevex.topogps.route.track.speed.RouteSpeedSummaryComputer;
import nl.teltevex.topogps.table.TableAdapter;
import nl.teltevex.topogps.tools.functional.FList;

public class BaseProfileActivity extends AppCompatActivity {

	protected final static String INTENT_KEY_PROFILE_TYPE = "profileType";

	private ProfileType profileType = ProfileType.ALTITUDE;
	private SystemOfMeasurementFormatter formatter = new MetricFormatter();

	private TableAdapter tableAdapter = null;

	/**
	 * With a single thread, at most one plot computation runs at a time, and tasks run in
	 * submission order.
	 */
	private final ExecutorService plotExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Created while the activity is constructed on the main thread, so posted Runnables run where
	 * views may be touched.
	 */
	private Handler handler = new Handler();
	private Future<?> lastSubmittedTask = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The formatter follows the user's system-of-measurement preference and is set before any
		// updateData task can read it.
		formatter = Formatter.createSystemOfMeasureFormatter(TopoGPSApp.getInstance(this).getPreferences().getSystemOfMeasurement());

		// A missing extra gives 0, which maps to ALTITUDE. An unknown value yields null and closes
		// the activity before any view is set up, which leaves tableAdapter null.
		int profileTypeRaw = getIntent().getIntExtra(INTENT_KEY_PROFILE_TYPE, 0);
		ProfileType profileType = ProfileType.createFromRawValue(profileTypeRaw);
		if (profileType == null) {
			finish();
			return;
		}
		this.profileType = profileType;

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setTitle(getBarTitle());
		}
		tableAdapter = new TableAdapter(this, new FList<>());
		setContentView(R.layout.profile_activity);
		ListView listView = getListView();
		if (listView != null) {
			listView.setAdapter(tableAdapter);
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts a running plot task and drops any queued one once the screen is
		// gone.
		plotExecutor.shutdownNow();
	}

	protected void updateData(RouteTracks tracks) {
		// Cancelling the previous task drops it if it has not started yet and interrupts it if it
		// is running, so new tracks don't wait behind older ones.
		if (lastSubmittedTask != null) {
			lastSubmittedTask.cancel(true);
		}
		lastSubmittedTask = plotExecutor.submit(() -> {
			PlotData plotData = getPlotData(tracks);
			Object summary = computeSummary(tracks);
			// Plot data and summary are both computed off the main thread; only applying them to
			// the views is posted back.
			handler.post(() -> updateScreen(plotData,summary));
		});
	}

	private void updateScreen(PlotData plotData, Object summary) {
		Plot plot = getPlot();
		if (plot != null) {
			plot.setPlotData(plotData);
		}
		// The summary's runtime type picks the table: a height summary for altitude and elevation,
		// a speed summary for both speed types. A null summary leaves the table as it was.
		if (summary instanceof RouteHeightSummary) {
			updateHeightInfoTable((RouteHeightSummary)summary);
		}
		if (summary instanceof RouteSpeedSummary) {
			// The speed table also takes plotData, because its maximum-speed row is read from the
			// plot's vertical bounds.
			updateSpeedInfoTable((RouteSpeedSummary)summary, plotData);
		}
	}

	private Object computeSummary(RouteTracks routeTracks) {
		switch (profileType) {
			case ALTITUDE:
				return new RouteTracksHeightSummaryComputer(routeTracks).computeAltitudeSummary();
			case ELEVATION:
				return new RouteTracksHeightSummaryComputer(routeTracks).computeElevationSummary();
			case SPEED:
			case COMPUTED_SPEED:
				return RouteSpeedSummaryComputer.computeSpeedSummary(routeTracks);
			default:
				return null;
		}
	}

	/**
	 * @param summary to show in table
	 */
	private void updateHeightInfoTable(RouteHeightSummary summary) {
		DisplayProperties displayProperties = new DisplayProperties(this);
		HeightProfileRows heightProfileRows = new HeightProfileRows(displayProperties,getResources(),formatter);
		// Covers the case where onCreate finished early and no adapter was created.
		if (tableAdapter== null) return;
		tableAdapter.setItems(heightProfileRows.createRows(this,summary));
	}

	private void updateSpeedInfoTable(RouteSpeedSummary summary, PlotData plotData) {
		DisplayProperties displayProperties = new DisplayProperties(this);
		SpeedProfileRows speedProfileRows = new SpeedProfileRows(displayProperties,getResources(),formatter);
		if (tableAdapter== null) return;
		tableAdapter.setItems(speedProfileRows.createRows(this,summary,plotData));
	}

	protected Plot getPlot() {
		return findViewById(R.id.profile_plot);
	}

	protected ListView getListView() {
		return findViewById(R.id.profile_listview);
	}

	public ProfileType getProfileType() {
		return profileType;
	}



	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Returns true for every item, so each selection counts as handled; only the home (up)
		// button acts, by behaving like back.
		int itemID = item.getItemId();
		if (itemID == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	protected String getBarTitle() {
		switch (profileType) {
			case ALTITUDE:
				return getString(R.string.route_altitudeProfile);
			case ELEVATION:
				return getString(R.string.route_elevationProfile);
			case SPEED:
				return getString(R.string.positionMarkerInfo_speed);
			case COMPUTED_SPEED:
				// COMPUTED_SPEED shares the SPEED title.
				return getString(R.string.positionMarkerInfo_speed);
			default:
				return "";
		}
	}

	protected boolean hasImmutableRouteTracks() {
		return true;
	}

	private PlotData getPlotData(RouteTracks tracks) {
		switch (profileType) {
			case ALTITUDE:
				return getAltitudePlotData(tracks);
			case ELEVATION:
				return getElevationPlotData(tracks);
			case SPEED:
				return getSpeedPlotData(tracks);
			case COMPUTED_SPEED:
				return getComputedSpeedPlotData(tracks);
			default:
				return null;
		}
	}

	private PlotData getAltitudePlotData(RouteTracks routeTracks) {
		PlotData plotData = PlotDataFactory.createAltitudeDistanceData(routeTracks, formatter);
		// Fewer than three points gives null; for example, a two-point track yields no plot data,
		// and updateScreen hands that null to setPlotData.
		if (plotData.pointCount() > 2) {
			return plotData;
		} else {
			return null;
		}
	}

	private PlotData getElevationPlotData(RouteTracks routeTracks) {
		PlotData plotData = PlotDataFactory.createElevationDistanceData(routeTracks, formatter);
		if (plotData.pointCount() > 2) {
			return plotData;
		} else {
			return null;
		}
	}

	private PlotData getSpeedPlotData(RouteTracks routeTracks) {
		PlotData plotData = PlotDataFactory.createSpeedDistanceData(routeTracks, formatter);
		// Speed plots are judged by isPresentable instead of by a point count.
		if (plotData.isPresentable()) {
			return plotData;
		} else {
			return null;
		}
	}

	private PlotData getComputedSpeedPlotData(RouteTracks routeTracks) {
		PlotData plotData = PlotDataFactory.createComputedSpeedDistanceData(routeTracks, formatter);
		if (plotData.isPresentable()) {
			return plotData;
		} else {
			return null;
		}
	}



}

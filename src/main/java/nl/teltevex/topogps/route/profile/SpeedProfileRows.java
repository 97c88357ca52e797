/*
 * Builds table rows for the speed profile: the average speed from the summary and, when a plot
 * exists, the maximum speed taken from the plot's vertical range. The maximum is shown in the
 * plot's own unit. The rows are aligned to a shared key column before being returned.
 */
package nl.teltevex.topogps.route.profile;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.StringRes;

import be.rdzl.topo.gps.R;

import java.util.Locale;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.plot.PlotData;
import nl.teltevex.topogps.route.track.speed.RouteSpeedSummary;
import nl.teltevex.topogps.table.KeyValueRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

public class SpeedProfileRows {

	private final Resources r;
	private final DisplayProperties displayProperties;
	private final SystemOfMeasurementFormatter formatter;

	public SpeedProfileRows(DisplayProperties displayProperties, Resources resources, SystemOfMeasurementFormatter formatter) {
		this.r = resources;
		this.displayProperties = displayProperties;
		this.formatter = formatter;
	}

	public FList<TableRow> createRows(Context context, RouteSpeedSummary summary, PlotData plotData) {
		FList<TableRow> rows = new FList<>();
		rows.add(createKV(R.string.route_averageSpeed,formatter.formatSpeed(summary.averageSpeedInMetersPerSecond).getDescription()));
		// Without plot data, which happens when the speed plot was not presentable, no maximum row
		// is shown.
		if (plotData != null) {
			// The maximum is the top of the plot's Y bounds, so it is paired with the plot's
			// Y-axis unit rather than run through the formatter.
			double maximum = plotData.getBounds().getY().max;
			StringBuilder builder = new StringBuilder();
			// Values below 99.95 get one decimal and larger ones none, so 12.34 shows as 12.3 and
			// 123.4 as 123.
			builder.append(DoubleTools.roundToString(maximum, maximum < 99.95 ? 1 : 0, Locale.getDefault()));
			builder.append(' ');
			builder.append(plotData.getYAxisUnit());
			rows.add(createKV(R.string.route_maximalSpeed,builder.toString()));
		}

		KeyValueRow.alignKeyRows(rows,displayProperties.pointsToPixels(5));
		return rows;
	}

	private KeyValueRow createKV(@StringRes int stringID, String value) {
		String key = r.getString(stringID);
		return new KeyValueRow(displayProperties,key,value,0);
	}




}

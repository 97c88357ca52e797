/*
 * Turns a RouteHeightSummary into key-value table rows for the height profile screen: total ascent
 * and descent with their average grades, then maximum, minimum and average height. Each row is
 * added only when its summary value is non-null. createKV takes the row keys from string
 * resources. The finished rows are aligned to a shared key column before being returned.
 */
package nl.teltevex.topogps.route.profile;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.StringRes;

import be.rdzl.topo.gps.R;

import java.util.Locale;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.track.height.RouteHeightSource;
import nl.teltevex.topogps.route.track.height.RouteHeightSummary;
import nl.teltevex.topogps.table.KeyValueRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.tools.functional.FList;

public class HeightProfileRows {

	private final Resources r;
	private final DisplayProperties displayProperties;
	private final SystemOfMeasurementFormatter formatter;

	public HeightProfileRows(DisplayProperties displayProperties, Resources resources, SystemOfMeasurementFormatter formatter) {
		this.r = resources;
		this.displayProperties = displayProperties;
		this.formatter = formatter;
	}

	public FList<TableRow> createRows(Context context, RouteHeightSummary summary) {
		FList<TableRow> rows = new FList<>();
		// The ascent rows depend on the ascent object as a whole: when it is null, neither the
		// total nor the grade row appears.
		if (summary.ascent!=null) {
			// With a known error estimate, the total is shown with its accuracy; a NaN estimate
			// falls back to the plain formatted altitude.
			if (!Double.isNaN(summary.ascent.estimatedErrorInMeters)) {
				rows.add(createKV(R.string.route_totalAscent,formatter.formatAltitudeWithAccuracy(summary.ascent.totalInMeters,summary.ascent.estimatedErrorInMeters)));
			} else {
				rows.add(createKV(R.string.route_totalAscent,formatter.formatAltitude(summary.ascent.totalInMeters).getDescription()));
			}
			// The grade is rounded to a whole percent, so 4.6 becomes "5 %"; "%%" yields the
			// literal percent sign.
			rows.add(createKV(R.string.route_averageAscentGrade,String.format(Locale.getDefault(),"%d %%",Math.round(summary.ascent.aveageGradeInPercentage))));
		}
		if (summary.descent!=null) {
			if (!Double.isNaN(summary.descent.estimatedErrorInMeters)) {
				rows.add(createKV(R.string.route_totalDescent,formatter.formatAltitudeWithAccuracy(summary.descent.totalInMeters,summary.descent.estimatedErrorInMeters)));
			} else {
				rows.add(createKV(R.string.route_totalDescent,formatter.formatAltitude(summary.descent.totalInMeters).getDescription()));
			}
			rows.add(createKV(R.string.route_averageDescentGrade,String.format(Locale.getDefault(),"%d %%",Math.round(summary.descent.aveageGradeInPercentage))));
		}
		if (summary.maxHeightInMeters!=null) {
			// The label depends on the summary's source, so the same value reads as an altitude or
			// an elevation row.
			rows.add(createKV(getMaxHeightKeyResourceID(summary.getSource()),formatter.formatAltitude(summary.maxHeightInMeters).getDescription()));
		}
		if (summary.minHeightInMeters!=null) {
			rows.add(createKV(getMinHeightKeyResourceID(summary.getSource()),formatter.formatAltitude(summary.minHeightInMeters).getDescription()));
		}
		if (summary.averageHeightInMeters!=null) {
			rows.add(createKV(getAvgHeightKeyResourceID(summary.getSource()),formatter.formatAltitude(summary.averageHeightInMeters).getDescription()));
		}

		// Alignment runs after every row exists, since it spans all of them; 5 points is converted
		// to pixels for this display before being passed.
		KeyValueRow.alignKeyRows(rows,displayProperties.pointsToPixels(5));
		return rows;
	}

	/**
	 * Maps the height source to the matching label resource; any source other than ALTITUDE or
	 * ELEVATION gives 0.
	 */
	@StringRes private int getMaxHeightKeyResourceID(RouteHeightSource routeHeightSource) {
		switch (routeHeightSource) {
			case ALTITUDE:
				return R.string.route_maxAltitude;
			case ELEVATION:
				return R.string.route_maxElevation;
			default:
				return 0;
		}
	}

	@StringRes private int getMinHeightKeyResourceID(RouteHeightSource routeHeightSource) {
		switch (routeHeightSource) {
			case ALTITUDE:
				return R.string.route_minAltitude;
			case ELEVATION:
				return R.string.route_minElevation;
			default:
				return 0;
		}
	}

	@StringRes private int getAvgHeightKeyResourceID(RouteHeightSource routeHeightSource) {
		switch (routeHeightSource) {
			case ALTITUDE:
				return R.string.route_avgAltitude;
			case ELEVATION:
				return R.string.route_avgElevation;
			default:
				return 0;
		}
	}

	/**
	 * The label is looked up in resources when the row is made, so the key text follows the
	 * current resource configuration.
	 */
	private KeyValueRow createKV(@StringRes int stringID, String value) {
		String key = r.getString(stringID);
		return new KeyValueRow(displayProperties,key,value,0);
	}


}

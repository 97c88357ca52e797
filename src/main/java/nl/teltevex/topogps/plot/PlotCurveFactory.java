/*
 * Turns recorded route tracks into plot curves whose x value is the distance travelled across the
 * tracks, in the formatter's main length unit. The altitude, elevation and speed curves all use
 * createDistanceCurve. They differ only in a mapper that reads and converts each point's y value,
 * or returns null to skip the point. createComputedSpeedDistanceCurve instead derives speed from
 * the distances and time stamps of neighboring points. Both skip steps shorter than the track's
 * recommended threshold, so small position jitter does not inflate the distance.
 */
package nl.teltevex.topogps.plot;

import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Mapper;

public class PlotCurveFactory {

  public static PlotCurve createAltitudeDistanceCurve(
      RouteTracks tracks, SystemOfMeasurementFormatter formatter) {
    return createDistanceCurve(
        tracks,
        formatter,
        routeItem -> {
          double altitude = routeItem.getAltitude();
          if (Double.isNaN(altitude)) {
            return null;
          }

          altitude = formatter.altitudeInMainUnit(altitude);
          return new PlotNumber(altitude, null);
        });
  }

  public static PlotCurve createElevationDistanceCurve(
      RouteTracks tracks, SystemOfMeasurementFormatter formatter) {
    return createDistanceCurve(
        tracks,
        formatter,
        routeItem -> {
          double elevation = routeItem.getElevation();
          if (Double.isNaN(elevation)) {
            return null;
          }
          // Elevation uses the same altitude unit conversion as altitude.
          elevation = formatter.altitudeInMainUnit(elevation);
          return new PlotNumber(elevation, null);
        });
  }

  public static PlotCurve createSpeedDistanceCurve(
      RouteTracks tracks, SystemOfMeasurementFormatter formatter) {
    return createDistanceCurve(
        tracks,
        formatter,
        routeItem -> {
          double speed = routeItem.getSpeed();
          if (Double.isNaN(speed)) {
            return null;
          }
          speed = formatter.speedInMainUnit(speed);
          return new PlotNumber(speed, null);
        });
  }

  public static PlotCurve createDistanceCurve(
      RouteTracks tracks,
      SystemOfMeasurementFormatter formatter,
      Mapper<RouteItem, PlotNumber> toY) {
    // Sizing the curve to the total point count covers the case where every point yields a value.
    int maxCount = 0;
    for (RouteTrack track : tracks.getTracks()) {
      FList<RouteItem> routeItems = track.getTrackPoints();
      maxCount += routeItems.size();
    }

    PlotCurve curve = new PlotCurve(maxCount);
    double distanceInKM = 0;

    for (RouteTrack track : tracks.getTracks()) {
      // Tracks without a start position are skipped and add no distance. Each track measures from
      // its own start, so the gap between one track's end and the next track's start is not
      // counted.
      DBPoint lastPositionWGS = track.getStartPositionWGS();

      if (lastPositionWGS == null) {
        continue;
      }

      double recommendedMinimalDistanceThresholdInKM =
          track.getRecommendedMinimalDistanceThresholdInKM();

      for (RouteItem routeItem : track.getTrackPoints()) {
        DBPoint positionWGS = routeItem.getPositionWGS();

        double distToPreviousInKM = Distance.wgs(lastPositionWGS, positionWGS);

        // A short step leaves lastPositionWGS in place, so distance is measured from the last
        // accepted point, and slow drift is counted once it passes the threshold.
        if (distToPreviousInKM >= recommendedMinimalDistanceThresholdInKM) {
          distanceInKM += distToPreviousInKM;
          lastPositionWGS = positionWGS;
        }

        // A null y skips the point only after its distance was counted, so later x values stay
        // correct.
        PlotNumber y = toY.map(routeItem);
        if (y == null) {
          continue;
        }

        double distanceInMainUnit = formatter.lengthInMainUnit(distanceInKM);

        PlotNumber x = new PlotNumber(distanceInMainUnit, null);
        curve.getPoints().add(new PlotPoint(x, y));
      }
    }

    return curve;
  }

  public static PlotCurve createComputedSpeedDistanceCurve(
      RouteTracks tracks, SystemOfMeasurementFormatter formatter) {
    int pointCount = 0;
    for (RouteTrack track : tracks.getTracks()) {
      FList<RouteItem> routeItems = track.getTrackPoints();
      pointCount += routeItems.size();
    }
    PlotCurve speedCurve = new PlotCurve(pointCount);

    double trackStartDistanceInKM = 0d;

    for (RouteTrack track : tracks.getTracks()) {
      RouteItem initialRouteItem = track.getTrackPoints().getFirst();
      if (initialRouteItem == null) {
        continue;
      }

      DBPoint previousWGSPoint = initialRouteItem.getPositionWGS();

      double recommendedMinimalDistanceThresholdInKM =
          track.getRecommendedMinimalDistanceThresholdInKM();

      Date initialTimeStamp = initialRouteItem.getTimeStamp();

      // The first point's time stamp is the zero for the whole track. Without it, the track's
      // length is still added so that later tracks keep their correct x positions.
      if (initialTimeStamp == null) {
        // if no time stamps are present, no speed can be calculated
        trackStartDistanceInKM += track.computeLengthInKM();
        continue;
      }

      // Each entry holds the cumulative distance and the seconds since the track's first time
      // stamp at an accepted point. The first entry is the track start at time 0.
      FList<FPair<Double /*distanceInKM*/, Double /*seconds*/>> pathToPreviousPoint =
          new FList<>(track.getTrackPoints().size());

      pathToPreviousPoint.add(new FPair<>(trackStartDistanceInKM, (double) 0));

      double distanceInKM = trackStartDistanceInKM;

      for (RouteItem currentRouteItem : track.getTrackPoints()) {
        DBPoint currentWGSPoint = currentRouteItem.getPositionWGS();
        double segmentDistance = Distance.wgs(previousWGSPoint, currentWGSPoint);
        // Distance grows for every accepted step, but an entry is added only when the point has a
        // time stamp.
        if (segmentDistance >= recommendedMinimalDistanceThresholdInKM) {
          distanceInKM += segmentDistance;

          Date timeStamp = currentRouteItem.getTimeStamp();
          if (timeStamp != null) {
            double seconds = (timeStamp.getTime() - initialTimeStamp.getTime()) / 1000d;
            pathToPreviousPoint.add(new FPair<>(distanceInKM, seconds));
          }
          previousWGSPoint = currentWGSPoint;
        }
      }
      // Carries the distance into the next track so its x values continue from here.
      trackStartDistanceInKM = distanceInKM;

      // Fewer than three entries cannot give a speed from both neighbors of any point, so such a
      // track adds no points.
      int minimalInputCount = 3;
      if (pathToPreviousPoint.size() < minimalInputCount) {
        continue;
      }

      // The loop stops before the last entry, so that entry gets no point. The speed at entry i
      // uses entries i-1 and i+1, or entries 0 and 1 for the first entry.
      for (int i = 0; i < pathToPreviousPoint.size() - 1; i++) {
        FPair<Double, Double> p0; // distanceInKM, time
        FPair<Double, Double> p1; // distanceInKM, time

        // find 2 points
        if (i > 0) {
          // for each point distance-duration of previous point need to be known, so point0
          // needs an index of list-point > 0
          p0 = pathToPreviousPoint.get(i - 1);
        } else {
          p0 = pathToPreviousPoint.get(0);
        }

        if (i < pathToPreviousPoint.size() - 1) {
          // for each point distance-duration of next point need to be known, so point1 +1 not
          // last point of list
          p1 = pathToPreviousPoint.get(i + 1);
        } else {
          p1 = pathToPreviousPoint.get(pathToPreviousPoint.size() - 1);
        }

        double timeDiff = p1.second - p0.second;

        // An equal or decreasing time would divide by zero or give a negative speed, so the point
        // is left out.
        if (timeDiff <= 0) {
          continue;
        }
        // Kilometres times 1000 over seconds gives metres per second. From 1.0 km at 100 s to 1.2
        // km at 140 s, that is 1000 × 0.2 / 40 = 5 m/s.
        double speedInMPS = 1000d * (p1.first - p0.first) / timeDiff;
        FPair<Double, Double> point = pathToPreviousPoint.get(i);

        double x = point.first; //distanceInKM
        double y = speedInMPS;

        x = formatter.lengthInMainUnit(x);
        y = formatter.speedInMainUnit(y);

        speedCurve.getPoints().add(new PlotPoint(new PlotNumber(x, null), new PlotNumber(y, null)));
      }
    }
    return speedCurve;
  }
}

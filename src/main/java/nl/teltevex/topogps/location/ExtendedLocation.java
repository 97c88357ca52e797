/*
 * Wraps a copy of an Android Location together with an altitude above mean sea level. That
 * altitude is either given directly or derived from the location's own altitude and a geoid model.
 * A flag records whether the altitude is known: the first constructor and the setter set it to
 * true, while the second constructor sets it only when the computation succeeds.
 */
package nl.teltevex.topogps.location;

import android.location.Location;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.geoid.EarthGravitationalModelFloat;

public class ExtendedLocation {

    @SuppressWarnings("FieldCanBeLocal")
    private Location location;
    private double altitudeAboveMeanSeaLevel = 0.0d;
    private boolean hasAltitudeAboveMeanSeaLevel = false;

    public ExtendedLocation(Location location,double altitudeAboveMeanSeaLevel){
        this.location = new Location(location);
        this.hasAltitudeAboveMeanSeaLevel = true;
        this.altitudeAboveMeanSeaLevel = altitudeAboveMeanSeaLevel;
    }

    public ExtendedLocation(Location location,EarthGravitationalModelFloat earthGravitationalModelFloat){
        this.location = new Location(location);
        // With no GPS altitude or no model, the defaults stay in place: altitude 0 and flag false.
        if (location.hasAltitude() && earthGravitationalModelFloat != null) {
            try {
                // The model takes longitude before latitude. Example: a GPS altitude of 100 m with
                // a returned offset of 47 m gives 53 m above mean sea level.
                double heightOffsetFromMeanSeaLevel = earthGravitationalModelFloat.heightOffset((float) location.getLongitude(), (float) location.getLatitude(),  (float) location.getAltitude());
                this.altitudeAboveMeanSeaLevel = location.getAltitude() - heightOffsetFromMeanSeaLevel;
                this.hasAltitudeAboveMeanSeaLevel = true;
            }catch (Exception e){
                this.altitudeAboveMeanSeaLevel = 0.0d;
                this.hasAltitudeAboveMeanSeaLevel = false;
            }
        }
    }

    public Location getLocation() {
        return location;
    }

    public double getAltitudeAboveMeanSeaLevel() {
        return altitudeAboveMeanSeaLevel;
    }

    public boolean hasAltitudeAboveMeanSeaLevel(){
        return hasAltitudeAboveMeanSeaLevel;
    }

    public void setAltitudeAboveMeanSeaLevel(double altitudeAboveMeanSeaLevel){
        this.altitudeAboveMeanSeaLevel = altitudeAboveMeanSeaLevel;
        this.hasAltitudeAboveMeanSeaLevel = true;
    }

    /**
     * Latitude is passed first here, unlike the order in the geoid call.
     */
    public DBPoint getPositionWGS() {
        return new DBPoint(location.getLatitude(), location.getLongitude());
    }
}

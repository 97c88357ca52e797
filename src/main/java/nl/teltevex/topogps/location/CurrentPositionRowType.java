/*
 * Lists the rows of a current-position display, each with a fixed integer raw value and a string
 * resource for its label.
 */
package nl.teltevex.topogps.location;

import android.content.res.Resources;

import be.rdzl.topo.gps.R;

public enum CurrentPositionRowType {

        COORDINATES (0),
        ADDRESS (1),
        LOCATION_ACCURACY (2),
        ALTITUDE (3),
        SPEED (4),
        COURSE (5),
        HEADING(6),
        TIMESTAMP (7);

        private int rawValue;
        CurrentPositionRowType(int value){
            this.rawValue = value;
        }
        /**
         * Raw values 0 to 7 follow declaration order, so they equal ordinal() as long as that
         * order is kept.
         */
        public int getRawValue(){return this.rawValue;}

        public String getLabel(Resources resources){
            return resources.getString(this.getLabelResourceID());
        }

        @SuppressWarnings("WeakerAccess")
        public int getLabelResourceID(){
            switch (this){
                case COORDINATES: return R.string.general_Coordinates;
                case ADDRESS: return R.string.general_Address;
                case LOCATION_ACCURACY: return R.string.positionMarkerInfo_accuracy;
                case ALTITUDE: return R.string.positionMarkerInfo_altitude;
                case SPEED: return R.string.positionMarkerInfo_speed;
                case COURSE: return R.string.positionMarkerInfo_course;
                case HEADING: return R.string.positionMarkerInfo_deviceHeading;
                case TIMESTAMP: return R.string.positionMarkerInfo_timestamp;
            }
            // Every constant returns inside the switch. This fallback exists because Java requires
            // a return after a switch on an enum that has no default.
            return -1;
        }
}

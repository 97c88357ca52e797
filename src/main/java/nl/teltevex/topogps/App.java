/*
 * Flavour defaults: the Belgian topo map opens first, units are metric, and the launcher icon is
 * fixed; IntroductionActivity and MainActivity read getDefaultMapID.
 */
package nl.teltevex.topogps;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

// Flavour configuration

public class App {
    public static MapID getDefaultMapID(){
        return MapID.BE_TOPO;
    }

    public static FormatSystemOfMeasurement getDefaultSystemOfMeasurement(){
        return FormatSystemOfMeasurement.METRIC;
    }

    public static final int LAUNCHER_ICON = R.drawable.ic_tgps;
}

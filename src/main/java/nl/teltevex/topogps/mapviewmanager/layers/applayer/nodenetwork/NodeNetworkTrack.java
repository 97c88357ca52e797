/*
 * Holds parallel lists of junction numbers and their distances, where the same index means the
 * same junction, plus the full track length. It formats them for display and joins tracks end to
 * start. The finder builds these tracks and the route merges them. join builds new lists and
 * leaves both input tracks unchanged.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

/** The numbered junctions of a node network along a track, each with its distance along the track. */
public class NodeNetworkTrack {
    private final AppLayerID appLayerID;
    private final FList<String> numbers;
    private final FList<Double> distancesInKM;
    /**
     * The length of the whole track, which can exceed the distance of its last junction.
     */
    private final double lengthInKM;

    public NodeNetworkTrack(AppLayerID appLayerID, FList<String> numbers, FList<Double> distancesInKM, double lengthInKM) {
        this.appLayerID = appLayerID;
        this.numbers = numbers;
        this.distancesInKM = distancesInKM;
        this.lengthInKM = lengthInKM;
    }

    public FList<String> getNumbers() {
        return numbers;
    }

    /** The distance of each junction along the track. */
    public FList<Double> getDistancesInKM() {
        return distancesInKM;
    }

    /**
     * The junction numbers and the track's length, for example "10 - 11 - 21 (4.6 km)"; with
     * distances each junction gets its distance along the track instead: "10 (0.0 km) - 11 (1.3 km)".
     */
    public String getDescription(boolean withDistances, SystemOfMeasurementFormatter formatter) {
        StringBuilder text = new StringBuilder();
        // When distances are shown, both lists must have the same size.
        for (int i = 0; i < numbers.size(); i++) {
            if (i > 0) text.append(" - ");
            text.append(numbers.get(i));
            if (withDistances) text.append(" (").append(length(distancesInKM.get(i), formatter)).append(')');
        }
        if (!withDistances) text.append(" (").append(length(lengthInKM, formatter)).append(')');
        return text.toString();
    }

    private static String length(double km, SystemOfMeasurementFormatter formatter) {
        // Converts km into the formatter's main unit and rounds to one decimal using the device
        // locale, so the decimal separator follows that locale.
        return DoubleTools.roundToString(formatter.lengthInMainUnit(km), 1, Locale.getDefault()) + " " + formatter.getMainLengthUnit();
    }

    /** This track followed by next, when next is of the same layer and starts at the junction where this one ends; else null. */
    NodeNetworkTrack join(NodeNetworkTrack next) {
        // Assumes both tracks have at least one junction, which holds for tracks from
        // computeNodeNetworkTrack. The layers are compared by reference.
        if (next.appLayerID != appLayerID || !numbers.getLast().equals(next.numbers.getFirst())) return null;
        FList<String> joinedNumbers = new FList<>(numbers);
        FList<Double> joinedDistances = new FList<>(distancesInKM);
        // Starting at 1 keeps the shared junction once, with this track's distance for it; next's
        // distances are shifted by this track's length. For example, 10 (0.0) - 11 (1.3) with
        // length 1.5, joined with 11 (0.2) - 21 (2.0), gives 10 (0.0) - 11 (1.3) - 21 (3.5).
        for (int i = 1; i < next.numbers.size(); i++) {
            joinedNumbers.add(next.numbers.get(i));
            joinedDistances.add(lengthInKM + next.distancesInKM.get(i));
        }
        return new NodeNetworkTrack(appLayerID, joinedNumbers, joinedDistances, lengthInKM + next.lengthInKM);
    }
}

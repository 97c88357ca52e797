/*
 * TopoButton calls both methods; MapLabel calls only onTopoButtonClicked, with its button type.
 */
package nl.teltevex.topogps.mapaddons;

/** Told of taps on the main screen's buttons and labels, by their numeric id. */
public interface TopoButtonListener {
    void onTopoButtonClicked(int buttonId);

    void onTopoButtonLongClicked(int buttonId);
}

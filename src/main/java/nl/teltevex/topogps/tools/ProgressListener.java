/*
 * Callback that receives a progress value, as a double, from the code it observes.
 */
package nl.teltevex.topogps.tools;

public interface ProgressListener {
    void didUpdateProgress(double progress);
}

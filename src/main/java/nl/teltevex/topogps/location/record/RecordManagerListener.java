package nl.teltevex.topogps.location.record;

/** Hears of the recording. */
public interface RecordManagerListener {

    /** The recording stopped or paused in the background (the system ended the app or held back its fixes). */
    void didDetectBackgroundRecordingProblem();

    /** A recording started or stopped, or got a point. */
    default void recordManagerDidUpdate(RecordManager recordManager) {
    }
}

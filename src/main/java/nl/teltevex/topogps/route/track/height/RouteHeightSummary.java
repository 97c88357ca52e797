/*
 * A plain result holder filled in by RouteTracksHeightSummaryComputer. Its public fields are
 * mutable, and source records which height was summarized.
 */
package nl.teltevex.topogps.route.track.height;

/**
 * Height statistics of a set of tracks. ascent and descent are null without two heights in one
 * track; the heights are null without any height.
 */
public class RouteHeightSummary {

    /** Total climb (or drop) in metres, its estimated error (NaN if unknown) and its average grade. */
    public static class Climb {
        public double totalInMeters;
        public double estimatedErrorInMeters;
        public double aveageGradeInPercentage;

        public Climb(double totalInMeters, double estimatedErrorInMeters, double aveageGradeInPercentage) {
            this.totalInMeters = totalInMeters;
            this.estimatedErrorInMeters = estimatedErrorInMeters;
            this.aveageGradeInPercentage = aveageGradeInPercentage;
        }
    }

    private final RouteHeightSource source;

    /**
     * These stay null until the computer sets them; ascent and descent are either both set or both
     * left null.
     */
    public Climb ascent = null;
    public Climb descent = null;
    /**
     * Boxed so that null can mean no height was found.
     */
    public Double maxHeightInMeters = null;
    public Double minHeightInMeters = null;
    public Double averageHeightInMeters = null;

    public RouteHeightSummary(RouteHeightSource source) {
        this.source = source;
    }

    public RouteHeightSource getSource() {
        return source;
    }
}

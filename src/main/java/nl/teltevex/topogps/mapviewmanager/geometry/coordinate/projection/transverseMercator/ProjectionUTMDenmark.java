/*
 * Configures UTM zone 32 by setting only the central meridian to 9 degrees and a bounds box. The
 * scale factor, false easting, ellipsoid and datum keep the ProjectionParameters defaults. It also
 * supplies a description and sample conversions.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/** UTM zone 32 (ETRS89, taken as WGS84) over all of Denmark, Bornholm included. */
public class ProjectionUTMDenmark extends ProjectionTransverseMercator {

    public ProjectionUTMDenmark() {
        super(ProjectionID.UTM_DENMARK, makeProjPars());
    }

    /**
     * The easting range reaches 950000, far east of the usual zone width, so that points on
     * Bornholm stay inside the bounds.
     */
    private static ProjectionParameters makeProjPars() {
        ProjectionParameters pars = new ProjectionParameters();
        pars.lambda0 = 9;
        pars.minX = 400_000;
        pars.maxX = 950_000;
        pars.minY = 6_000_000;
        pars.maxY = 6_450_000;
        return pars;
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("UTM32", "UTM 32", "UTM zone 32", R.string.countryName_DK);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Each string holds four space-separated numbers: latitude, longitude, easting and
        // northing.
        ArrayList<String> samples = new ArrayList<>();
        // Copenhagen, Aarhus and Rønne on Bornholm (east of zone 32).
        samples.add("55.6761 12.5683 724351.93 6175804.02");
        samples.add("56.1629 10.2039 574766.39 6224862.65");
        samples.add("55.1009 14.7066 863917.84 6120903.69");
        return samples;
    }
}

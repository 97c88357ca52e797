/*
 * Configures UTM zone 35 by setting only the central meridian to 27 degrees and the bounds. The
 * other parameters keep the UTM-on-WGS84 defaults. It also supplies a description and sample
 * conversions for Finland.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/** ETRS-TM35FIN (ETRS89, taken as WGS84): UTM zone 35 over all of Finland. */
public class ProjectionUTMFinland extends ProjectionTransverseMercator {

    public ProjectionUTMFinland() {
        super(ProjectionID.UTM_FINLAND, makeProjPars());
    }

    private static ProjectionParameters makeProjPars() {
        ProjectionParameters pars = new ProjectionParameters();
        pars.lambda0 = 27;
        // The eastings start at 0 so that the west of Finland, well outside the zone, still lies
        // inside the bounds.
        pars.minX = 0;
        pars.maxX = 800_000;
        pars.minY = 6_500_000;
        pars.maxY = 7_800_000;
        return pars;
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("TM35FIN", "TM35FIN", "ETRS-TM35FIN", R.string.countryName_FI);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Each sample reads latitude, longitude, easting and northing, separated by spaces.
        ArrayList<String> samples = new ArrayList<>();
        // Helsinki, Oulu and Rovaniemi.
        samples.add("60.1699 24.9384 385611.32 6672118.38");
        samples.add("65.0121 25.4651 427657.55 7210681.47");
        samples.add("66.5039 25.7294 443475.10 7376652.83");
        return samples;
    }
}

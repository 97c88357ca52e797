/*
 * Loads the whole geoid grid from an asset into memory when it is constructed. heightOffset then
 * interpolates bilinearly between the four surrounding grid nodes. value wraps the column so that
 * longitudes just below 360 blend with column 0.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.geoid;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Height of the EGM96 geoid above the WGS84 ellipsoid, interpolated in a 1 degree grid: the asset
 * holds 181 rows from 90 S to 90 N of 360 columns from 0 E eastwards, big-endian 16-bit values in
 * cm, sampled once from the 15' EGM96 grid of Debian's proj-data.
 */
public class EarthGravitationalModelFloat {
    public static final String ASSET = "geoid/egm96_1deg.bin";
    /**
     * 181 rows cover -90 through 90 inclusive; 360 columns cover one full turn of longitude.
     */
    private static final int ROWS = 181, COLS = 360;
    private final short[] grid = new short[ROWS * COLS];

    public EarthGravitationalModelFloat(AssetManager assets) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(assets.open(ASSET)))) {
            // Reads exactly ROWS · COLS values. An asset that is too short makes readShort throw
            // an EOFException, which is an IOException.
            for (int i = 0; i < grid.length; i++) {
                grid[i] = in.readShort();
            }
        }
    }

    /** Geoid height in metres (the altitude does not change it); throws for a point off the earth. */
    public double heightOffset(float longitude, float latitude, float altitude) {
        // The check is written as a negation so that a NaN latitude is rejected too.
        if (!(latitude >= -90 && latitude <= 90) || !Float.isFinite(longitude)) {
            throw new IllegalArgumentException("no position: " + latitude + ", " + longitude);
        }
        double y = latitude + 90.0;
        // The second modulo maps negative longitudes into [0, 360); for example, -10 becomes 350.
        double x = ((longitude % 360.0) + 360.0) % 360.0;
        // Clamping makes latitude 90 (y = 180) use rows 179 and 180 with fy = 1, rather than
        // reading a row 181.
        int r = Math.min((int) y, ROWS - 2);
        // For latitude 52.5 and longitude 5.25 this gives r = 142, fy = 0.5, c = 5 and fx = 0.25.
        int c = (int) x % COLS;
        double fy = y - r, fx = x - (int) x;
        // At c = 359, column c + 1 wraps to column 0 inside value.
        double south = value(r, c) * (1 - fx) + value(r, c + 1) * fx;
        double north = value(r + 1, c) * (1 - fx) + value(r + 1, c + 1) * fx;
        // Divides by 100 to turn the stored centimetres into metres.
        return (south * (1 - fy) + north * fy) / 100.0;
    }

    private int value(int row, int col) {
        return grid[row * COLS + col % COLS];
    }
}

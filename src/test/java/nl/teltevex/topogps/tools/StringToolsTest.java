/*
 * Checks the path text helpers for extensions, last components, splitting and trimming, including
 * dots in directory names, names ending in a dot and repeated slashes.
 */
package nl.teltevex.topogps.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringToolsTest {

    @Test
    public void pathHelpersSplitNamesAndExtensions() {
        // The dot in "tracks.v2" is in a directory, so only the file name counts, and the
        // extension is lowercased.
        assertEquals("gpx", StringTools.getLowercasedExtension("tracks.v2/Route.GPX"));
        assertNull(StringTools.getExtension("tracks.v2/README"));
        // A trailing dot gives no extension, so null is returned, not an empty string.
        assertNull(StringTools.getExtension("name."));
        // Only the last extension is stripped, leaving "c.d".
        assertEquals("c.d", StringTools.stripExtension(StringTools.lastPathComponent("a/b/c.d.kml")));
        // The leading slash and the double slash give no empty components.
        assertArrayEquals(new String[]{"a", "b", "c.kml"}, StringTools.splitPathIntoComponents("/a//b/c.kml"));
        assertEquals("a/b", StringTools.trimStringByString("//a/b/", "/"));
        // Trimming takes off every leading and trailing separator, so a string made of one
        // separator becomes empty.
        assertEquals("", StringTools.trimStringByString("/", "/"));
    }
}

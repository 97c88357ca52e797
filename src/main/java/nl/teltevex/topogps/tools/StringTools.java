/*
 * String helpers for null-safe tests and for '/'-separated paths; the extension, last-component
 * and strip functions all build on splitPathIntoComponents.
 */
package nl.teltevex.topogps.tools;

import java.util.ArrayList;

public class StringTools {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static String nonNull(String string, String fallback) {
        return string != null ? string : fallback;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean containsInArray(String[] array, String string) {
        // Uses the null-safe equals above, so a null entry matches a null string.
        for (String element : array) {
            if (equals(element, string)) return true;
        }
        return false;
    }

    // ---- Paths ('/'-separated)

    // The non-empty components of path, e.g. "a//b/c.gpx" gives [a, b, c.gpx].
    public static String[] splitPathIntoComponents(String path) {
        ArrayList<String> components = new ArrayList<>();
        // String.split gives a leading empty piece for '/a' and a single empty piece for ''. Both
        // are dropped here, so '' yields an empty array.
        for (String component : path.split("/")) {
            if (!component.isEmpty()) components.add(component);
        }
        return components.toArray(new String[0]);
    }

    // "a/b/c.gpx" gives "c.gpx"; "" when path has no components.
    public static String lastPathComponent(String path) {
        String[] components = splitPathIntoComponents(path);
        return components.length == 0 ? "" : components[components.length - 1];
    }

    // The text after the last dot of the last path component, e.g. "gpx" for "a/route.GPX.gpx";
    // null when there is no dot or nothing after it.
    public static String getExtension(String path) {
        String name = lastPathComponent(path);
        int dot = name.lastIndexOf('.');
        // A name such as '.gpx' gives 'gpx' because a dot at index 0 counts, while 'route.' gives
        // null.
        if (dot < 0 || dot == name.length() - 1) return null;
        return name.substring(dot + 1);
    }

    public static String getLowercasedExtension(String path) {
        String extension = getExtension(path);
        // Locale.ROOT keeps the lowercasing independent of the device language.
        return extension == null ? null : extension.toLowerCase(java.util.Locale.ROOT);
    }

    // Drops the last extension of the last path component: "a/route.gpx" gives "a/route".
    public static String stripExtension(String path) {
        String extension = getExtension(path);
        return extension == null ? path : path.substring(0, path.lastIndexOf('.'));
    }

    // Removes every leading and trailing occurrence of trim: ("//a/b/", "/") gives "a/b".
    public static String trimStringByString(String string, String trim) {
        // An empty trim would never move the loops below forward, so the string is returned
        // unchanged.
        if (trim.isEmpty()) return string;
        int start = 0;
        int end = string.length();
        while (string.startsWith(trim, start) && start + trim.length() <= end) start += trim.length();
        while (end - trim.length() >= start && string.startsWith(trim, end - trim.length())) end -= trim.length();
        // The second loop stops at start, so the two ends never cross: trimming 'xx' from 'xxx'
        // leaves 'x'.
        return string.substring(start, end);
    }
}

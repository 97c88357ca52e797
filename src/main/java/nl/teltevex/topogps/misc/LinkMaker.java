/*
 * Builds an HTML anchor string and HTML-escapes both the address and the text, so quotes and angle
 * brackets in them come out as entities.
 */
package nl.teltevex.topogps.misc;

import android.text.TextUtils;

public class LinkMaker {

    // An HTML anchor to url showing title (or the url itself when title is empty).
    public static String makeLink(String url, String title) {
        String text = TextUtils.isEmpty(title) ? url : title;
        return "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(text) + "</a>";
    }
}

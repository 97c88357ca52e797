/*
 * Builds XML as a series of string fragments that go straight to the listener, so the text ends up
 * wherever the listener sends it. The tag methods emit markup exactly as given. The append methods
 * wrap one value in a complete element and pass element text through xmlEncode. Nesting isn't
 * tracked: each startTag needs its own finishTag from the caller.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.xml;

import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Writes XML piece by piece to its listener; E is the listener's exception. Element text is
 * encoded here, attribute values are written as given (see XMLAttribute).
 */
public class XMLBuilder<E extends Exception> {

    private XMLBuilderListener<E> listener = null;

    public void setListener(XMLBuilderListener<E> listener) {
        this.listener = listener;
    }

    /** Text goes nowhere while no listener is set. */
    public void appendToXML(String text) throws E {
        if (listener != null) listener.addToXML(text);
    }

    public void appendXMLHeader() throws E {
        appendToXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    public void startTag(String name, FList<XMLAttribute> attributes, boolean newLine) throws E {
        // Each attribute gets a space before it; with newLine false, text can follow on the same
        // line as the tag.
        appendToXML("<" + name + attributesText(attributes) + ">" + (newLine ? "\n" : ""));
    }

    public void startTag(String name, boolean newLine) throws E {
        startTag(name, null, newLine);
    }

    public void finishTag(String name) throws E {
        appendToXML("</" + name + ">\n");
    }

    public void startAndFinishTag(String name, FList<XMLAttribute> attributes) throws E {
        appendToXML("<" + name + attributesText(attributes) + "/>\n");
    }

    /** A null value writes nothing. */
    public void append(String tagName, String value) throws E {
        if (value == null) return;
        // Only the value is escaped, e.g. "a<b" is written as "a&lt;b"; the tag name goes in
        // unchanged.
        appendToXML("<" + tagName + ">" + xmlEncode(value) + "</" + tagName + ">\n");
    }

    /** NaN writes nothing. */
    public void append(String tagName, double value, int decimals) throws E {
        if (Double.isNaN(value)) return;
        // The value is rounded by DoubleTools, then escaped by the String overload like any other
        // text.
        append(tagName, DoubleTools.roundToString(value, decimals));
    }

    public void append(String tagName, int value) throws E {
        append(tagName, String.valueOf(value));
    }

    public static String xmlEncode(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The five XML-reserved characters become their predefined entities, e.g. Tom &
            // "Jerry" becomes Tom &amp; &quot;Jerry&quot;; every other character, control
            // characters included, passes through.
            switch (c) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&apos;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }

    private static String attributesText(FList<XMLAttribute> attributes) {
        // Null gives ""; e.g. name "id" with value "7" gives ` id="7"`, and two attributes give
        // two such parts in list order.
        if (attributes == null) return "";
        StringBuilder builder = new StringBuilder();
        for (XMLAttribute attribute : attributes) {
            builder.append(' ').append(attribute.name).append("=\"").append(attribute.value).append('"');
        }
        return builder.toString();
    }
}

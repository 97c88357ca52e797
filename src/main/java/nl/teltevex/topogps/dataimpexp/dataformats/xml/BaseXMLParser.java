/*
 * Drives the subclass hooks from a pull-parse loop: didStartParsing once, didStartElement after
 * each element is pushed, didEndElement with its trimmed text before it is popped, then
 * didFinishParsing. Two parallel stacks, one of names and one of text buffers, track the open
 * elements, and isTreeTop lets hooks match the innermost names without keeping their own path.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.InputStream;

import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.dataimpexp.tools.ProgressInputStream;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * Runs Android's XmlPullParser over the file and calls the hooks per element. Names are local
 * names (the prefix is split off by hand, so undeclared prefixes do not stop the parse), and
 * attribute maps are keyed by local name. A wrong root element throws
 * InvalidXMLRootElementException; malformed XML throws XmlPullParserException with its line.
 */
public abstract class BaseXMLParser extends BaseParser {

    private final String expectedRootName;
    /**
     * Parallel to openTexts: index i of both belongs to the same open element.
     */
    private final FList<String> openElements = new FList<>();
    private final FList<StringBuilder> openTexts = new FList<>();
    /**
     * Set before the pull parser runs, so it holds even when parsing then throws.
     */
    private boolean isXML = false;

    public BaseXMLParser(String expectedRootName) {
        this.expectedRootName = expectedRootName;
    }

    public void didStartParsing() {
    }

    public void didStartElement(String name, FMap<String, String> attributes) throws Exception {
    }

    public void didEndElement(XMLElement element) throws Exception {
    }

    public void didFinishParsing() {
    }

    /** True when the last parsed file starts like XML (its first character is '<'). */
    public boolean isXML() {
        return isXML;
    }

    /**
     * True when the innermost open elements are the given names, the last one being the current
     * element (during didEndElement, the element that ends).
     */
    protected boolean isTreeTop(String[] names) {
        // Compares against the top of the stack, e.g. open kml, Document, Placemark, name with
        // names Placemark, name gives offset 2 and true; more names than open elements gives
        // false.
        int offset = openElements.size() - names.length;
        if (offset < 0) return false;
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(openElements.get(offset + i))) return false;
        }
        return true;
    }

    @Override
    protected void parse(ProgressInputStream progressInputStream) throws Exception {
        openElements.clear();
        openTexts.clear();
        InputStream inputStream = new BufferedInputStream(progressInputStream);
        isXML = startsWithTag(inputStream);

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the pull parser detect it from the input.
        parser.setInput(inputStream, null);
        didStartParsing();
        boolean isRoot = true;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = localName(parser.getName());
                // Only the first start tag is checked against the expected root.
                if (isRoot && !expectedRootName.equals(name)) {
                    throw new InvalidXMLRootElementException(expectedRootName, name);
                }
                isRoot = false;
                FMap<String, String> attributes = new FMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    attributes.put(localName(parser.getAttributeName(i)), parser.getAttributeValue(i));
                }
                openElements.add(name);
                openTexts.add(new StringBuilder());
                didStartElement(name, attributes);
            } else if (event == XmlPullParser.TEXT && !openTexts.isEmpty()) {
                // Text before the root or after it closes has no buffer and is dropped; text goes
                // only to the innermost element, not its parents.
                openTexts.getLast().append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String qualifiedName = parser.getName();
                String name = localName(qualifiedName);
                String prefix = name.equals(qualifiedName) ? null : qualifiedName.substring(0, qualifiedName.indexOf(':'));
                didEndElement(new XMLElement(name, prefix, openTexts.getLast().toString().trim()));
                // Popped only after the hook, so during didEndElement the ending element is still
                // the stack top for isTreeTop.
                openElements.removeLast();
                openTexts.removeLast();
            }
        }
        didFinishParsing();
    }

    private static String localName(String name) {
        // With no colon indexOf gives -1 and the whole name is kept; "gx:coord" gives "coord".
        return name.substring(name.indexOf(':') + 1);
    }

    // Skips a byte order mark and white space, then looks at the first character.
    private static boolean startsWithTag(InputStream inputStream) throws Exception {
        // Marked so reset rewinds the stream and the pull parser still sees the first bytes.
        inputStream.mark(1024);
        try {
            for (int i = 0; i < 1024; i++) {
                int b = inputStream.read();
                if (b == '<') return true;
                // End of stream or any byte outside the skip set means no tag comes first; reading
                // stops after 1024 bytes, the mark's limit.
                if (b < 0 || " \t\r\n\0\u00ef\u00bb\u00bf\u00fe\u00ff".indexOf(b) < 0) return false;
            }
            return false;
        } finally {
            inputStream.reset();
        }
    }
}

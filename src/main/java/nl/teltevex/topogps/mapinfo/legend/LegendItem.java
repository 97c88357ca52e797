/*
 * Holds a legend cell's resources and picks its text. getLocalizedDescription returns a plain
 * string by order of preference; getLocalizedDescriptionSpannable joins the texts with spaces and
 * links those that have a URL. The three public constructors fix the type and pass defaults for
 * what that type does not use, all through one private constructor.
 */
package nl.teltevex.topogps.mapinfo.legend;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * One cell of a legend: a section header (a title), a normal item (an icon with a text, sizes in
 * points) or a footer (texts, each linked to the URL at the same index of its strings when given).
 */
public class LegendItem {

    private final LegendItemType type;
    private final int iconResourceID;
    /**
     * Filled after the private constructor has run: a header gets one ID, the other items the
     * given list or array in order.
     */
    private final FList<Integer> textResourceIDs = new FList<>();
    private final String englishDescription;
    private final FMap<LanguageCode, String> translations;
    /**
     * Indexed like textResourceIDs; null entries and missing tail entries mean no link. Empty for
     * normal and header items.
     */
    private final String[] strings;
    private final int iconWidth, width, height;

    public LegendItem(int iconResourceID, FList<Integer> textResourceIDs, String englishDescription,
                      FMap<LanguageCode, String> translations, int iconWidth, int width, int height) {
        this(LegendItemType.NORMAL, iconResourceID, englishDescription, translations, new String[0], iconWidth, width, height);
        this.textResourceIDs.addAll(textResourceIDs);
    }

    public LegendItem(int sectionTitleResourceID) {
        this(LegendItemType.HEADER, 0, null, new FMap<>(), new String[0], 0, 0, 0);
        textResourceIDs.add(sectionTitleResourceID);
    }

    public LegendItem(LegendItemType type, int[] resourceIDs, String[] strings) {
        this(type, 0, null, new FMap<>(), strings, 0, 0, 0);
        for (int resourceID : resourceIDs) textResourceIDs.add(resourceID);
    }

    private LegendItem(LegendItemType type, int iconResourceID, String englishDescription, FMap<LanguageCode, String> translations,
                       String[] strings, int iconWidth, int width, int height) {
        this.type = type;
        this.iconResourceID = iconResourceID;
        this.englishDescription = englishDescription;
        this.translations = translations;
        this.strings = strings;
        this.iconWidth = iconWidth;
        this.width = width;
        this.height = height;
    }

    public LegendItemType getType() { return type; }
    public int getIconResourceID() { return iconResourceID; }
    public int getIconWidth() { return iconWidth; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * The official translation into the language when the map has one, else the official English
     * text on an English device, else the app's texts joined.
     */
    public String getLocalizedDescription(Resources resources, LanguageCode languageCode) {
        String translation = languageCode == null ? null : translations.get(languageCode);
        if (translation != null) return translation;
        // A null language skips both the translation and the English text. With only a Dutch
        // translation on a German device the result is the app's texts joined, such as "Road,
        // Path".
        if (languageCode == LanguageCode.ENGLISH && englishDescription != null) return englishDescription;
        StringBuilder text = new StringBuilder();
        for (int resourceID : textResourceIDs) {
            // The separator goes before every text but the first; an item with no resource IDs
            // gives an empty string.
            if (text.length() > 0) text.append(", ");
            text.append(resources.getString(resourceID));
        }
        return text.toString();
    }

    public SpannableStringBuilder getLocalizedDescriptionSpannable(Resources resources) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < textResourceIDs.size(); i++) {
            if (i > 0) text.append(' ');
            int start = text.length();
            text.append(resources.getString(textResourceIDs.get(i)));
            // IDs [a, b] with strings ["u"] give "A B" with only A linked to u; strings past the
            // last text are ignored.
            if (i < strings.length && strings[i] != null) {
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing over the space and the text
                // appended right after it.
                text.setSpan(new URLSpan(strings[i]), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}

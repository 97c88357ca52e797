/*
 * Holds the ordered entries of a map legend, which subclasses build through protected calls:
 * section entries, normal items and footers. Each addSection call sets the icon width, item width
 * and item height that later normal items use when they give no size of their own, and it raises
 * the running maximum width and height, so a section must be added before the items it governs.
 * Every addItem overload ends in the seven-argument form, which turns the text resource array into
 * a list and pairs each translation with the language code at the same index. Readers fetch
 * entries by position and get null outside the range.
 */
package nl.teltevex.topogps.mapinfo.legend;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * A Legend is a series of icons with textual information that explains the symbols on a map.
 */
public class Legend {

    /**
     * Icon width for overloads that pass none; each addSection replaces it.
     */
    private int maxIconWidth = 80;
    /**
     * Both start at 0, so an item added before any addSection gets width 0 and, through overloads
     * without a height, height 0.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * Largest itemWidth and itemHeight seen across all sections; they stay 0 if no section is ever
     * added.
     */
    private int maxItemWidth = 0;
    private int maxItemHeight = 0;

    /**
     * Subclasses fill this; its order defines the meaning of translation arrays, where element i
     * belongs to entry i here.
     */
    protected FList<LanguageCode> languageCodesForOfficialTranslations = new FList<>();

    private ArrayList<LegendItem> items = new ArrayList<>();

    protected void addItem(int iconResourceID, int resourceID){
        // Takes the current section height and stores no description and no translations.
        addItem(iconResourceID, new int[]{resourceID}, null, new String[0], itemHeight);
    }

    protected void addItem(int iconResourceID, int resourceID, int height){
        addItem(iconResourceID, new int[]{resourceID}, null, new String[0], height);
    }

    protected void addItem(int iconResourceID, int resourceID, int iconWidth, int width, int height){
        addItem(iconResourceID, new int[]{resourceID}, null, new String[0], iconWidth, width, height);
    }

    protected void addItem(int iconResourceID, int resourceID, String description){
        // The single string goes into the translations slot while the description stays null, so
        // it becomes the translation for the first official language code, and it is dropped if
        // that list is empty.
        addItem(iconResourceID, new int[]{resourceID}, null, new String[]{description}, itemHeight);
    }

    protected void addItem(int iconResourceID, int resourceID, String description, String translation){
        // Unlike the overload above, the description is kept and the second string becomes the
        // first translation.
        addItem(iconResourceID, new int[]{resourceID}, description, new String[]{translation}, itemHeight);
    }

    protected void addItem(int iconResourceID, int[] resourceIDs, int iconWidth, int width, int height){
        addItem(iconResourceID, resourceIDs, null, new String[0], iconWidth, width, height);
    }


    protected void addItem(int iconResourceID, int resourceID, String description, String translation, int iconWidth, int width, int height){
        addItem(iconResourceID, new int[]{resourceID}, description, new String[]{translation}, iconWidth, width, height);
    }

    /**
     * Same routing as the three-argument string overload, but with an explicit height.
     */
    protected void addItem(int iconResourceID, int resourceID, String description, int height){
        addItem(iconResourceID, new int[]{resourceID}, null, new String[]{description}, height);
    }

    protected void addItem(int iconResourceID, int resourceID, String description, int iconWidth, int width, int height){
        addItem(iconResourceID, new int[]{resourceID}, null, new String[]{description}, iconWidth, width, height);
    }


    protected void addItem(int iconResourceID, int[] resourceIDs, String description){
        addItem(iconResourceID, resourceIDs, null, new String[]{description}, itemHeight);
    }

    protected void addItem(int iconResourceID, int[] resourceIDs, String description, int iconWidth, int width, int height){
        addItem(iconResourceID, resourceIDs, null, new String[]{description}, iconWidth, width, height);
    }

    protected void addItem(int iconResourceID, int[] resourceIDs, String description, String translation){
        addItem(iconResourceID, resourceIDs, description, new String[]{translation}, itemHeight);
    }

    protected void addItem(int iconResourceID, int[] resourceIDs, String description, String translation, int iconWidth, int width, int height){
        // A null translation becomes an empty array, so the map gets no entry for it rather than a
        // null value.
        if (translation != null){
            addItem(iconResourceID, resourceIDs, description, new String[]{translation}, iconWidth, width, height);
        } else {
            addItem(iconResourceID, resourceIDs, description, new String[0], iconWidth, width, height);
        }
    }

    protected void addItem(int iconResourceID, int[] resourceIDs, String description, String[] translations){
        addItem(iconResourceID, resourceIDs, description, translations, itemHeight);
    }

    /**
     * @param iconResourceID resource for the icon
     * @param resourceIDs multiple resources for the text.
     * @param description english description
     * @param translations official translations.
     *                     First string = translation for first languagecode in languageCodesForOfficialTranslations, etc.
     * @param height height in points
     */
    protected void addItem(int iconResourceID, int[] resourceIDs, String description, String[] translations, int height) {
        // Picks up the section defaults as they are at call time, so later addSection calls do not
        // change items already added.
        addItem(iconResourceID, resourceIDs, description, translations, this.maxIconWidth, this.itemWidth, height);
    }

    protected void addItem(int iconResourceID, int[] resourceIDs, String description, String[] translations, int iconWidth, int width, int height){
        FList<Integer> resourceIDList = new FList<>();
        for (int resourceID : resourceIDs) {
            resourceIDList.add(resourceID);
        }
        FMap<LanguageCode, String> translationsMap = new FMap<>();
        // The bound is the shorter of the two lists. Example: 3 translations and 2 codes store
        // only the first two; 1 translation and 2 codes leave the second code without an entry.
        for (int i = 0; i < Math.min(translations.length, this.languageCodesForOfficialTranslations.size()); i++){
            String translation = translations[i];
            translationsMap.put(languageCodesForOfficialTranslations.get(i), translation);
        }
        LegendItem legendItem = new LegendItem(iconResourceID, resourceIDList, description, translationsMap, iconWidth, width, height);
        this.items.add(legendItem);
    }

    /**
     * Example: sections with widths 100 and then 150 leave maxItemWidth at 150, while items added
     * between them still use 100.
     */
    protected void addSection(int resourceID, int maxIconWidth, int itemWidth, int itemHeight){
        LegendItem legendItem = new LegendItem(resourceID);
        this.items.add(legendItem);
        this.maxIconWidth = maxIconWidth;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // The maxima only grow, so a narrower later section never shrinks them.
        if (itemWidth > this.maxItemWidth){
            this.maxItemWidth = itemWidth;
        }
        if (itemHeight > this.maxItemHeight) {
            this.maxItemHeight = itemHeight;
        }
    }

    protected void addSectionFooter(int[] resourceIDs, String[] strings){
        LegendItem item = new LegendItem(LegendItemType.FOOTER, resourceIDs, strings);
        this.items.add(item);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public int getMaxItemWidth(){ return this.maxItemWidth; }

    public int getMaxItemHeight(){return this.maxItemHeight; }

    @Nullable
    public LegendItem getItem(int position){
        // Out-of-range positions, including negative ones, yield null instead of throwing.
        if (position < 0){
            return null;
        }
        if (position >= this.items.size()){
            return null;
        }
        return this.items.get(position);
    }
}

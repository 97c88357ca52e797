package nl.teltevex.topogps.mapinfo.legend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.rdzl.topo.gps.R;

public enum LegendItemType {

    /**
     * Raw values 0, 1, 2 equal the ordinals. LegendAdapter relies on this, so keep them in step
     * when adding types.
     */
    NORMAL(0),
    HEADER(1),
    FOOTER(2);

    private int rawValue;

    private LegendItemType(int rawValue){
        this.rawValue = rawValue;
    }

    public int getRawValue(){
        return this.rawValue;
    }

    @Nullable
    public static LegendItemType createWithRawValue(int value){
        for (LegendItemType candidate : LegendItemType.values()){
            if (candidate.getRawValue() == value){
                return candidate;
            }
        }
        // Returns null for an unknown value. Use the overload with a default where null is not
        // wanted.
        return null;
    }

    /**
     * Create a LegendItemType with a rawValue, but fall back to a specified defaultValue if the rawValue can not be recognized.
     */
    @NonNull
    public static LegendItemType createWithRawValue(int rawValue, LegendItemType defaultValue){
        LegendItemType result = createWithRawValue(rawValue);
        if (result != null){
            return result;
        } else {
            return defaultValue;
        }
    }

    /**
     * getLayoutResourceID returns the resource for this type of legendItem
     * @return resourceID
     */
    public int getLayoutResourceID(){
        switch (this){
            case NORMAL:
                return R.layout.legend_item;
            case HEADER:
                return R.layout.legend_header;
            case FOOTER:
                return R.layout.legend_footer;
        }
        // Reached only if a new constant is added without a case above.
        return R.layout.legend_item; // default
    }
}

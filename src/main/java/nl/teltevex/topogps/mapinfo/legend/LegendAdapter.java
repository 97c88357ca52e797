/*
 * Binds legend entries to RecyclerView rows, with a layout for each entry type. getItemViewType
 * reports the entry type's raw value. onCreateViewHolder maps that value back to a type, falling
 * back to NORMAL for unknown values such as -1, and inflates the type's layout, after which the
 * view holder looks up that layout's views. onBindViewHolder sets the text and, for normal items,
 * sets the icon and sizes the row, label container and icon in pixels from the item's point sizes,
 * the display width and spanCount.
 */
package nl.teltevex.topogps.mapinfo.legend;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;

public class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.LegendViewHolder> {

    private Legend legend;
    private Resources resources;
    private int spanCount;
    private DisplayProperties displayProperties;
    /**
     * Read once when the adapter is built and used for every normal item's text.
     */
    private final LanguageCode deviceLanguageCode = LanguageCode.deviceLanguageCode();

    public LegendAdapter(Legend legend, Resources resources, DisplayProperties displayProperties, int spanCount) {
        this.legend = legend;
        this.resources = resources;
        this.displayProperties = displayProperties;
        this.spanCount = spanCount;
    }

    @NonNull
    @Override
    public LegendAdapter.LegendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LegendItemType type = LegendItemType.createWithRawValue(viewType, LegendItemType.NORMAL);
        int resourceID = type.getLayoutResourceID();
        View view = LayoutInflater.from(parent.getContext()).inflate(resourceID, parent, false);
        // The holder gets the raw viewType, not the resolved type, and matches it against enum
        // ordinals, which equal the raw values 0, 1 and 2.
        return new LegendViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull LegendViewHolder holder, int position) {
        // Positions with no entry leave the holder as it is.
        final LegendItem item = this.legend.getItem(position);
        if (item == null) {
            return;
        }
        if (item.getType() == LegendItemType.HEADER){
            if (holder.title == null) {
                return;
            }
            // Headers pass null in place of the device language code.
            holder.title.setText(item.getLocalizedDescription(resources, null));
        }
        if (item.getType() == LegendItemType.FOOTER){
            if (holder.title == null) {
                return;
            }
            holder.title.setText(item.getLocalizedDescriptionSpannable(resources));
            // LinkMovementMethod makes link spans in the footer text respond to taps.
            holder.title.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (item.getType() == LegendItemType.NORMAL){
            if (holder.title == null) {
                return;
            }
            if (holder.image == null) {
                return;
            }
            holder.title.setText(item.getLocalizedDescription(this.resources, this.deviceLanguageCode));
            Drawable drawable = this.resources.getDrawable(item.getIconResourceID());
            holder.image.setImageDrawable(drawable);

            int displayWidth = this.displayProperties.getDisplayWidth();

            // Integer division splits the display width evenly across columns. Example: 1080 px
            // with 3 spans gives 360 px cells.
            int cellWidth = displayWidth / this.spanCount;
            int minimumHeight = Math.round(displayProperties.scaledPointsToPixels(20));
            int itemHeight = displayProperties.pointsToPixels(item.getHeight());
            // The row is never shorter than 20 scaled points, which also covers items whose height
            // is 0 because they were added before any section.
            int normalizedItemHeight = (minimumHeight > itemHeight) ? minimumHeight : itemHeight;
            holder.setItemSize(cellWidth, normalizedItemHeight);

            int itemWidth = displayProperties.pointsToPixels(item.getWidth());
            // The label container is held to the cell minus 15 points on each side. Example: if 15
            // points convert to 30 px, a 360 px cell allows 300 px, so a 200 px item width is kept
            // and a 400 px item width is cut to 300 px.
            holder.setImageTitleContainerWidth(Math.min(cellWidth - displayProperties.pointsToPixels(15) * 2, itemWidth));

            int iconWidth = displayProperties.pointsToPixels(item.getIconWidth());
            if (holder.image != null) {
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                // Only the width is set; the image keeps its layout height.
                params.width = iconWidth;
                holder.image.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.legend.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        LegendItem item = this.legend.getItem(position);
        if (item == null){
            // Becomes the NORMAL fallback in onCreateViewHolder.
            return -1; // invalid
        }
        return item.getType().getRawValue();
    }

    /**
     * Fields that the view type does not use stay null, which is why binding checks each view
     * before use.
     */
    public class LegendViewHolder extends RecyclerView.ViewHolder {

        private int viewType;
        public TextView title;
        public LinearLayout imageTitleContainer;
        public ImageView image;

        public LegendViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;

            if (viewType == LegendItemType.HEADER.ordinal()) {
                title = v.findViewById(R.id.legend_header_title);
            }
            if (viewType == LegendItemType.NORMAL.ordinal()) {
                title = v.findViewById(R.id.legend_item_title);
                image = v.findViewById(R.id.legend_item_image);
                imageTitleContainer = v.findViewById((R.id.legend_image_title_container));
                if (title != null) {
                    // Label text scales between 10 and 15 in steps of 2, where unit 2 is
                    // TypedValue.COMPLEX_UNIT_SP.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 10, 15, 2, 2);
                }
            }
            if (viewType == LegendItemType.FOOTER.ordinal()) {
                title = v.findViewById(R.id.legend_footer_title);
            }
        }

        /**
         * Replaces the row's layout size, overriding what the inflated layout declared.
         */
        public void setItemSize(int width, int height) {
            ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
            params.width = width;
            params.height = height;
            this.itemView.setLayoutParams(params);
        }

        public void setImageTitleContainerWidth(int width) {
            // Only normal rows have this container.
            if (imageTitleContainer == null) {
                return;
            }
            ViewGroup.LayoutParams params = this.imageTitleContainer.getLayoutParams();
            params.width = width;
            this.imageTitleContainer.setLayoutParams(params);
        }
    }
}

/*
 * Builds the whole legend in its constructor through Legend's addSection and addItem, in a fixed
 * order: roads, water, land cover and landmarks, each followed by its symbols. Every item pairs a
 * drawable with a string resource.
 */
package nl.teltevex.topogps.mapinfo.legend;

import be.rdzl.topo.gps.R;

/** The plainest legend of a topographic map: sections of common symbols (placeholder icons). */
public class TopographicLegend extends Legend {

    public TopographicLegend() {
        // The roads section passes 40 as its first number where the other three pass 32; the other
        // two numbers are the same in every section.
        addSection(R.string.legend_section_roads, 40, 160, 32);
        addItem(R.drawable.legend_motorway, R.string.legend_motorway);
        addItem(R.drawable.legend_main_road, R.string.legend_mainRoad);
        addItem(R.drawable.legend_road, R.string.legend_road);
        addItem(R.drawable.legend_path, R.string.legend_path);
        addItem(R.drawable.legend_railway, R.string.legend_railway);
        addSection(R.string.legend_section_water, 32, 160, 32);
        addItem(R.drawable.legend_river, R.string.legend_river);
        addItem(R.drawable.legend_lake, R.string.legend_lake);
        addItem(R.drawable.legend_marsh, R.string.legend_marsh);
        addSection(R.string.legend_section_landCover, 32, 160, 32);
        addItem(R.drawable.legend_forest, R.string.legend_forest);
        addItem(R.drawable.legend_meadow, R.string.legend_meadow);
        addItem(R.drawable.legend_built_up_area, R.string.legend_builtUpArea);
        addSection(R.string.legend_section_landmarks, 32, 160, 32);
        addItem(R.drawable.legend_church, R.string.legend_church);
        addItem(R.drawable.legend_summit, R.string.legend_summit);
        addItem(R.drawable.legend_viewpoint, R.string.legend_viewpoint);
    }
}

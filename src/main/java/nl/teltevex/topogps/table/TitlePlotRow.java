/*
 * Shows a title above a Plot view in row_title_plot, handing it the same PlotData on every bind;
 * the data is fixed at construction.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.plot.Plot;
import nl.teltevex.topogps.plot.PlotData;

/**
 * A title above a plot.
 */
public class TitlePlotRow extends TitleRow {

    private final PlotData plotData;

    public TitlePlotRow(String title, PlotData plotData, long id) {
        super(title, id);
        this.plotData = plotData;
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_plot;
    }

    @Override
    protected void bind() {
        super.bind();
        ((Plot) view.findViewById(R.id.row_plot)).setPlotData(plotData);
    }
}

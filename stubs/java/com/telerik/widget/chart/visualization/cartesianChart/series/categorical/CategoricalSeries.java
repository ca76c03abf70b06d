// Stand-in for the Telerik chart library: base of bar and line series; keeps the category
// binding, legend title and combine mode.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import com.telerik.widget.chart.engine.databinding.DataPointBinding;
import com.telerik.widget.chart.engine.series.combination.ChartSeriesCombineMode;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoricalSeries extends ChartSeries {
	private DataPointBinding categoryBinding;
	private String legendTitle;
	private ChartSeriesCombineMode combineMode;

	public void setCategoryBinding(DataPointBinding binding) {
		categoryBinding = binding;
	}

	public DataPointBinding getCategoryBinding() {
		return categoryBinding;
	}

	public void setLegendTitle(String title) {
		legendTitle = title;
	}

	public String getLegendTitle() {
		return legendTitle;
	}

	public void setCombineMode(ChartSeriesCombineMode mode) {
		combineMode = mode;
	}

	public ChartSeriesCombineMode getCombineMode() {
		return combineMode;
	}

	/** The palette family that a PaletteEntryCollection names to colour this kind of series. */
	public abstract String paletteFamily();

	@Override
	public List<String> legendTitles() {
		List<String> titles = new ArrayList<String>();
		if (legendTitle != null) titles.add(legendTitle);
		return titles;
	}
}

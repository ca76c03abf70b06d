// Stand-in for the Telerik chart library: base of the series; keeps its data and value binding.
// No drawing.
package com.telerik.widget.chart.visualization.common;

import com.telerik.widget.chart.engine.databinding.DataPointBinding;

import java.util.List;

public abstract class ChartSeries {
	private Iterable<?> data;
	private DataPointBinding valueBinding;
	private boolean showLabels = true;

	public void setData(Iterable<?> data) {
		this.data = data;
	}

	public Iterable<?> getData() {
		return data;
	}

	public void setValueBinding(DataPointBinding binding) {
		valueBinding = binding;
	}

	public DataPointBinding getValueBinding() {
		return valueBinding;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public boolean getShowLabels() {
		return showLabels;
	}

	/** The texts a legend shows for this series. */
	public abstract List<String> legendTitles();
}

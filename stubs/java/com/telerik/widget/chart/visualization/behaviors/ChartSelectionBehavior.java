// Stand-in for the Telerik chart library: selection settings and listener, kept only; with no
// touch handling nothing gets selected.
package com.telerik.widget.chart.visualization.behaviors;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;

import java.util.ArrayList;
import java.util.List;

public class ChartSelectionBehavior extends ChartBehavior {
	private ChartSelectionMode dataPointsSelectionMode;
	private ChartSelectionMode seriesSelectionMode;
	private ChartSelectionChangeListener listener;
	private final List<DataPoint> selected = new ArrayList<DataPoint>();

	public void setDataPointsSelectionMode(ChartSelectionMode mode) {
		dataPointsSelectionMode = mode;
	}

	public void setSeriesSelectionMode(ChartSelectionMode mode) {
		seriesSelectionMode = mode;
	}

	public void setSelectionChangeListener(ChartSelectionChangeListener listener) {
		this.listener = listener;
	}

	public List<DataPoint> selectedDataPoints() {
		return selected;
	}
}

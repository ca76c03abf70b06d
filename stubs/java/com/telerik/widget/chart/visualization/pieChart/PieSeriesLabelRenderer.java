// Stand-in for the Telerik chart library: gives the text of a slice label (labels are not drawn).
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;

public class PieSeriesLabelRenderer {
	private final PieSeries owner;

	public PieSeriesLabelRenderer(PieSeries owner) {
		this.owner = owner;
	}

	protected String getLabelText(DataPoint dataPoint) {
		return String.valueOf(owner.valueOf(dataPoint.getDataItem()));
	}
}

// Stand-in for the Telerik chart library: base of the chart axes; keeps its label settings.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public abstract class CartesianAxis {
	private boolean showLabels = true;
	private int labelTextColor;
	private float labelSize;

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public void setLabelTextColor(int color) {
		labelTextColor = color;
	}

	public void setLabelSize(float size) {
		labelSize = size;
	}
}

// Stand-in for the Telerik chart library: the colour of one pie slice.
package com.telerik.widget.chart.visualization.pieChart;

public class SliceStyle {
	private int fillColor;

	public void setFillColor(int color) {
		fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}
}

// Stand-in for the Telerik chart library: a line series; keeps its stroke settings, no drawing.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class LineSeries extends CategoricalSeries {
	private float strokeThickness;
	private int strokeColor;

	public void setStrokeThickness(float thickness) {
		strokeThickness = thickness;
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	@Override
	public String paletteFamily() {
		return "Line";
	}
}

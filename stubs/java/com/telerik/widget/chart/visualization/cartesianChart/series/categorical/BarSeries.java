// Stand-in for the Telerik chart library: a bar series; no drawing.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class BarSeries extends CategoricalSeries {
	private boolean barsRounded;
	private int roundBarsRadius;

	public void setAreBarsRounded(boolean rounded) {
		barsRounded = rounded;
	}

	public void setRoundBarsRadius(int radius) {
		roundBarsRadius = radius;
	}

	@Override
	public String paletteFamily() {
		return "Bar";
	}
}

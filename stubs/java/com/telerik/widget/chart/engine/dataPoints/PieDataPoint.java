// Stand-in for the Telerik chart library: a pie slice point, its data item and its value.
package com.telerik.widget.chart.engine.dataPoints;

public class PieDataPoint extends DataPoint {
	private final double value;

	public PieDataPoint(Object dataItem, double value) {
		super(dataItem);
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}

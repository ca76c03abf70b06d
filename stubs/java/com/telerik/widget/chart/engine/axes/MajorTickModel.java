// Stand-in for the Telerik chart library: an axis tick, handed to an axis label converter.
package com.telerik.widget.chart.engine.axes;

public class MajorTickModel {
	private final double value;

	public MajorTickModel(double value) {
		this.value = value;
	}

	public double value() {
		return value;
	}
}

// Stand-in for the Telerik chart library: the value axis; keeps its label converter.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.android.common.Function;

public class LinearAxis extends CartesianAxis {
	private Function<Object, String> labelConverter;

	public void setLabelValueToStringConverter(Function<Object, String> converter) {
		labelConverter = converter;
	}

	public Function<Object, String> getLabelValueToStringConverter() {
		return labelConverter;
	}
}

// Stand-in for the Telerik chart library: the bar/line chart view; keeps series and axes, no
// drawing.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.content.Context;

import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;
import com.telerik.widget.chart.visualization.common.RadChartViewBase;

public class RadCartesianChartView extends RadChartViewBase {
	private CartesianAxis horizontalAxis;
	private CartesianAxis verticalAxis;

	public RadCartesianChartView(Context context) {
		super(context);
	}

	public void setHorizontalAxis(CartesianAxis axis) {
		horizontalAxis = axis;
	}

	public CartesianAxis getHorizontalAxis() {
		return horizontalAxis;
	}

	public void setVerticalAxis(CartesianAxis axis) {
		verticalAxis = axis;
	}

	public CartesianAxis getVerticalAxis() {
		return verticalAxis;
	}
}

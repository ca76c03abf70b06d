// Stand-in for the Telerik chart library: the pie chart view; keeps its series, no drawing.
package com.telerik.widget.chart.visualization.pieChart;

import android.content.Context;

import com.telerik.widget.chart.visualization.common.RadChartViewBase;

public class RadPieChartView extends RadChartViewBase {
	public RadPieChartView(Context context) {
		super(context);
	}
}

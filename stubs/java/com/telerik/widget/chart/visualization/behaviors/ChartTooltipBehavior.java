// Stand-in for the Telerik chart library: the tooltip behaviour; shows nothing.
package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;

public class ChartTooltipBehavior extends ChartBehavior {
	public ChartTooltipBehavior(Context context) {
	}
}

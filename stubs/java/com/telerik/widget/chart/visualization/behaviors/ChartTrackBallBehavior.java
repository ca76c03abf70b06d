// Stand-in for the Telerik chart library: the trackball behaviour; shows nothing.
package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;

public class ChartTrackBallBehavior extends ChartBehavior {
	public ChartTrackBallBehavior(Context context) {
	}
}

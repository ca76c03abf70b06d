// Stand-in for the Telerik chart library: base of the chart behaviours (touch handling is not done).
package com.telerik.widget.chart.visualization.behaviors;

public abstract class ChartBehavior {
}

// Stand-in for the Telerik chart library: how many points or series can be selected.
package com.telerik.widget.chart.visualization.behaviors;

public enum ChartSelectionMode {
	SINGLE
}

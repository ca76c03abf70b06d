// Stand-in for the Telerik chart library: how series of one category are placed.
package com.telerik.widget.chart.engine.series.combination;

public enum ChartSeriesCombineMode {
	CLUSTER
}

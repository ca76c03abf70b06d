// Stand-in for the Telerik chart library: told when the selection changes.
package com.telerik.widget.chart.visualization.behaviors;

public interface ChartSelectionChangeListener {
	void onSelectionChanged(ChartSelectionContext context);
}

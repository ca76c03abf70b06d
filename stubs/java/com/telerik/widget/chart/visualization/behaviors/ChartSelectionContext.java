// Stand-in for the Telerik chart library: what a selection listener receives.
package com.telerik.widget.chart.visualization.behaviors;

public class ChartSelectionContext {
	private final ChartSelectionBehavior behavior;

	public ChartSelectionContext(ChartSelectionBehavior behavior) {
		this.behavior = behavior;
	}

	public ChartSelectionBehavior selectionBehavior() {
		return behavior;
	}
}

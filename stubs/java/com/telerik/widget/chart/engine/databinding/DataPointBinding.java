// Stand-in for the Telerik chart library: reads a category or a value from a data item.
package com.telerik.widget.chart.engine.databinding;

public abstract class DataPointBinding {
	public abstract Object getValue(Object instance) throws IllegalArgumentException;
}

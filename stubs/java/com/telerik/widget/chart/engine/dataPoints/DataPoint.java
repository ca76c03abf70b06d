// Stand-in for the Telerik chart library: a chart point that wraps one data item.
package com.telerik.widget.chart.engine.dataPoints;

public class DataPoint {
	private final Object dataItem;

	public DataPoint(Object dataItem) {
		this.dataItem = dataItem;
	}

	public Object getDataItem() {
		return dataItem;
	}
}

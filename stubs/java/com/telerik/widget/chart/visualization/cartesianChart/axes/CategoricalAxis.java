// Stand-in for the Telerik chart library: the category (horizontal) axis.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public class CategoricalAxis extends CartesianAxis {
}

// Stand-in for the Telerik chart library: a pie series; keeps data, binding, label renderer and
// slice styles. Its legend has one entry per data item, titled by getLegendTitle. No drawing.
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public class PieSeries extends ChartSeries {
	private PieSeriesLabelRenderer labelRenderer;
	private List<SliceStyle> sliceStyles;
	private float sliceOffset;

	public void setLabelRenderer(PieSeriesLabelRenderer renderer) {
		labelRenderer = renderer;
	}

	public PieSeriesLabelRenderer getLabelRenderer() {
		return labelRenderer;
	}

	public void setSliceStyles(List<SliceStyle> styles) {
		sliceStyles = styles;
	}

	public List<SliceStyle> getSliceStyles() {
		return sliceStyles;
	}

	public void setSliceOffset(float offset) {
		sliceOffset = offset;
	}

	protected String getLegendTitle(PieDataPoint dataPoint) {
		return String.valueOf(dataPoint.getValue());
	}

	/** The slice value of a data item, read through the value binding (0 without one). */
	double valueOf(Object dataItem) {
		if (getValueBinding() == null) return 0;
		Object value = getValueBinding().getValue(dataItem);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	/** One PieDataPoint per data item. */
	public List<PieDataPoint> dataPoints() {
		List<PieDataPoint> points = new ArrayList<PieDataPoint>();
		if (getData() != null) {
			for (Object item : getData()) points.add(new PieDataPoint(item, valueOf(item)));
		}
		return points;
	}

	@Override
	public List<String> legendTitles() {
		List<String> titles = new ArrayList<String>();
		for (PieDataPoint point : dataPoints()) titles.add(getLegendTitle(point));
		return titles;
	}
}

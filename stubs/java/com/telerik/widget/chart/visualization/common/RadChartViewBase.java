// Stand-in for the Telerik chart library: a chart view that holds its series, behaviours and
// palette. Draws nothing.
package com.telerik.widget.chart.visualization.common;

import android.content.Context;
import android.view.View;

import com.telerik.widget.chart.visualization.behaviors.ChartBehavior;
import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;
import java.util.List;

public abstract class RadChartViewBase extends View {
	private final List<ChartSeries> series = new ArrayList<ChartSeries>();
	private final List<ChartBehavior> behaviors = new ArrayList<ChartBehavior>();
	private ChartPalette palette;

	public RadChartViewBase(Context context) {
		super(context);
	}

	public List<ChartSeries> getSeries() {
		return series;
	}

	public List<ChartBehavior> getBehaviors() {
		return behaviors;
	}

	public void setPalette(ChartPalette palette) {
		this.palette = palette;
	}

	public ChartPalette getPalette() {
		return palette;
	}
}

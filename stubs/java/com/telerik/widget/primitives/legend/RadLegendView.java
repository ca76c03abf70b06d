// Stand-in for the Telerik chart library: a legend shown as text, one TextView per legend title
// of its provider's series (for a pie, one per slice). No colour swatches.
package com.telerik.widget.primitives.legend;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telerik.widget.chart.visualization.common.ChartSeries;
import com.telerik.widget.chart.visualization.common.RadChartViewBase;

public class RadLegendView extends LinearLayout {
	private RadChartViewBase provider;

	public RadLegendView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setLegendProvider(RadChartViewBase provider) {
		this.provider = provider;
		removeAllViews();
		if (provider == null) return;
		for (ChartSeries series : provider.getSeries()) {
			for (String title : series.legendTitles()) {
				TextView text = new TextView(getContext());
				text.setText(title);
				addView(text);
			}
		}
	}

	public RadChartViewBase getLegendProvider() {
		return provider;
	}
}

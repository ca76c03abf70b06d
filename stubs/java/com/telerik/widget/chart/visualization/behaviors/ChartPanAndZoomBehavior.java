// Stand-in for the Telerik chart library: pan and zoom settings, kept only; no gestures.
package com.telerik.widget.chart.visualization.behaviors;

public class ChartPanAndZoomBehavior extends ChartBehavior {
	private int panMode;
	private int zoomMode;
	private boolean handleDoubleTap;

	public void setPanMode(int panMode) {
		this.panMode = panMode;
	}

	public void setZoomMode(int zoomMode) {
		this.zoomMode = zoomMode;
	}

	public void setHandleDoubleTap(boolean handleDoubleTap) {
		this.handleDoubleTap = handleDoubleTap;
	}
}

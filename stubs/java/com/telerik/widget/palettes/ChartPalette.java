// Stand-in for the Telerik chart library: a chart palette, a list of colour collections.
package com.telerik.widget.palettes;

import java.util.ArrayList;
import java.util.List;

public class ChartPalette {
	private final List<PaletteEntryCollection> seriesEntries = new ArrayList<PaletteEntryCollection>();

	public List<PaletteEntryCollection> seriesEntries() {
		return seriesEntries;
	}
}

// Stand-in for the Telerik chart library: one palette colour.
package com.telerik.widget.palettes;

public class PaletteEntry {
	private final int fill;

	public PaletteEntry(int fill) {
		this.fill = fill;
	}

	public int getFill() {
		return fill;
	}
}

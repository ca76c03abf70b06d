// Stand-in for the Telerik chart library: the palette colours of one series family.
package com.telerik.widget.palettes;

import java.util.ArrayList;

public class PaletteEntryCollection extends ArrayList<PaletteEntry> {
	private String family;

	public void setFamily(String family) {
		this.family = family;
	}

	public String getFamily() {
		return family;
	}
}

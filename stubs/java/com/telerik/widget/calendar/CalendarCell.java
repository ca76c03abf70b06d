// Stand-in for the Telerik calendar: one day cell, its date in milliseconds.
package com.telerik.widget.calendar;

public class CalendarCell {
	private final long date;

	public CalendarCell(long date) {
		this.date = date;
	}

	public long getDate() {
		return date;
	}
}

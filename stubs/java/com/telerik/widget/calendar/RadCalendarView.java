// Stand-in for the Telerik calendar: a View holding the shown date, a text per day and the cell
// click listener; performCellClick(date) "taps" a day. No drawing.
package com.telerik.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RadCalendarView extends View {

	public interface OnCellClickListener {
		void onCellClick(CalendarCell cell);
	}

	private OnCellClickListener cellClickListener;
	private long displayDate = System.currentTimeMillis();
	private final Map<String, String> dayTexts = new HashMap<String, String>();

	public RadCalendarView(Context context) {
		super(context);
	}

	public RadCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCellClickListener(OnCellClickListener listener) {
		cellClickListener = listener;
	}

	public OnCellClickListener getOnCellClickListener() {
		return cellClickListener;
	}

	/** Taps the cell of the given date: the listener gets a CalendarCell for it. */
	public void performCellClick(long date) {
		if (cellClickListener != null) cellClickListener.onCellClick(new CalendarCell(date));
	}

	public void setDisplayDate(long date) {
		displayDate = date;
	}

	public long getDisplayDate() {
		return displayDate;
	}

	/** Text shown in the cell of the day of the given date (any time of that day). */
	public void setDayText(long date, String text) {
		dayTexts.put(dayKey(date), text);
	}

	public String getDayText(long date) {
		return dayTexts.get(dayKey(date));
	}

	private static String dayKey(long date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}
}
